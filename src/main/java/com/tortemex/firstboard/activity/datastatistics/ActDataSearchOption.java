/*
 * Shows a checkable list of options for one statistics filter and hands the titles of the checked
 * entries back to the caller. The option kind comes from the "multipleType" extra. Kind 1 uses
 * three fixed entries built locally; any other kind asks ActionDataStatistics for data and waits
 * for a local "datastatisticsresult" broadcast, which GetDataStatisticsBR turns into rows through
 * setData. Each row is a map with itemId, itemTitle and itemCheck, kept in one list shared by the
 * activity and its adapter. The row checkboxes and the title's right button keep isCheckAll and
 * the right button image in step with how many rows are checked.
 */
package com.tortemex.firstboard.activity.datastatistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionDataStatistics;
import com.tortemex.firstboard.model.DataStatistics;
import com.tortemex.mu.widget.MU_Dialog;
import com.tortemex.mu.widget.MU_TipView;
import com.tortemex.mu.widget.MU_Title_Style1;
import com.tortemex.mu.widget.MU_Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类名称：ActDataSearchOption
 * 类描述：用于数据统计功能中选项内容页面
 */
public class ActDataSearchOption extends Activity{
	
	private MU_Title_Style1 title;
	private ListView listView;
	private MU_TipView tip;
	private ListAdapter adapter;
	private AlertDialog dlgWait;
	
	//页面类型
	private int pageType;
	/**
	 * Rows backing the list; the same list object is handed to ListAdapter, so rows added here
	 * appear after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>>data;
	/**
	 * True only while every row is checked; decides whether the right button checks all rows or
	 * clears them.
	 */
	private boolean isCheckAll;
	
	/**
	 * Registered only between onStart and onStop.
	 */
	private GetDataStatisticsBR getDataStatisticsBR = new GetDataStatisticsBR();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_data_search_option);
		// pageFrom must run first, because init and getData both branch on pageType.
		pageFrom();
		init();
		getData();
	}
	
	private void pageFrom() {
		// -1 when the extra is missing; such a value sets no title text and falls through to the
		// remote request in getData.
		pageType = getIntent().getIntExtra("multipleType", -1);
	}
	
	private void init() {
		title = (MU_Title_Style1)findViewById(R.id.act_data_search_option_title);
		listView = (ListView)findViewById(R.id.act_data_search_option_listview);
		tip = (MU_TipView) findViewById(R.id.act_data_search_option_tips);
		
		switch (pageType) {
		case 1: title.init("计划种类", R.drawable.style_btn_title_back, R.drawable.style_btn_title_checkall,
				true, true, true);
			break;
		case 4: title.init("住宅用途", R.drawable.style_btn_title_back, R.drawable.style_btn_title_checkall,
				true, true, true);
			break;
		case 5: title.init("非住宅用途", R.drawable.style_btn_title_back, R.drawable.style_btn_title_checkall,
				true, true, true);
			break;
		case 6: title.init("区域", R.drawable.style_btn_title_back, R.drawable.style_btn_title_checkall,
				true, true, true);
			break;
		}
		title.setLeftBtnOnClickListener(new OCL());
		title.setRightBtnOnClickListener(new OCL());
		tip.setOnClickListener(new OCL());
		data = new ArrayList<HashMap<String,Object>>();
		adapter = new ListAdapter(data, ActDataSearchOption.this);
		listView.setAdapter(adapter);
		// The tip shows only while data is empty, and clicking it calls getData again.
		listView.setEmptyView(tip);
		isCheckAll = false;
		
		dlgWait = MU_Dialog.makeProgressDialog(this,
				"正在获取数据，请稍候~", "提示", 1);
	}
	
	private void getData() {
		switch (pageType) {
		case 1:
			// Kind 1 needs no request: the three fixed entries are stored in the district fields,
			// which setData reads for kinds 1 and 6.
			ArrayList<DataStatistics> list = new ArrayList<DataStatistics>();
			DataStatistics d = new DataStatistics();
			d.setIdDistrict("0");
			d.setDistrictName("商品房");
			list.add(d);
			
			DataStatistics d1 = new DataStatistics();
			d1.setIdDistrict("1");
			d1.setDistrictName("限价房");
			list.add(d1);
			
			DataStatistics d2 = new DataStatistics();
			d2.setIdDistrict("2");
			d2.setDistrictName("经济适用房");
			list.add(d2);
			setData(list);
			break;

		default:
			// GetDataStatisticsBR dismisses this dialog when the result broadcast arrives, whether
			// or not the request succeeded.
			dlgWait.show();
			new ActionDataStatistics(this).getData(pageType);
			break;
		}
	}
	
	/**
	 * Appends one row per entry without clearing data. The id and title come from the fields that
	 * match pageType, and the check flag starts false; for a kind outside 1, 4, 5 and 6 only
	 * itemCheck is set.
	 */
	private void setData(ArrayList<DataStatistics> list) {
		for (DataStatistics d : list) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			switch (pageType) {
			case 1:
			case 6: map.put("itemId", d.getIdDistrict());
					map.put("itemTitle", d.getDistrictName());
				break;
			case 4: map.put("itemId", d.getIdResidentialUsage());
					map.put("itemTitle", d.getResidentialUsageName());
				break;
			case 5: map.put("itemId", d.getIdNonResidentialUsage());
					map.put("itemTitle", d.getNonResidentialUsageName());
				break;
			}
			map.put("itemCheck", false);
			data.add(map);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onStart() {
		// Results broadcast while the activity is stopped are not received here.
		LocalBroadcastManager.getInstance(this).registerReceiver(getDataStatisticsBR, new IntentFilter("datastatisticsresult"));
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(getDataStatisticsBR);
		super.onStop();
	}
	
	class GetDataStatisticsBR extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("state");
			String msg = intent.getStringExtra("msg");
			ArrayList<DataStatistics> list = intent.getParcelableArrayListExtra("list");
			dlgWait.dismiss();
			// State "1" marks success; any other state shows msg in a toast and leaves the list
			// unchanged.
			if (state.equals("1")) {
				setData(list);
			}else{
				new MU_Toast(ActDataSearchOption.this).showBottomShortToast(msg);
			}
		}
	}
	
	class ListAdapter extends BaseAdapter {
		private List<HashMap<String, Object>> data;
		private Context c;

		public ListAdapter(List<HashMap<String, Object>> data, Context c) {
			this.data = data;
			this.c = c;
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(c).inflate(
						R.layout.item_data_search_option, null);
				holder.itemTitle = (TextView) convertView
						.findViewById(R.id.item_data_search_option_title);
				holder.itemChk = (CheckBox) convertView.findViewById(R.id.item_data_search_option_checkBox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.itemTitle.setText(data.get(position).get("itemTitle").toString());
			// The listener is set before setChecked. setChecked fires it, so it writes this row's
			// own stored value back. A recycled view's older listener would otherwise write into
			// the row that view showed before.
			holder.itemChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					HashMap<String, Object> map = data.get(position);
					map.put("itemCheck", isChecked);
					
					//判断是否已经全选
					int n = 0;
					for (HashMap<String, Object> map2 : data) {
						if (map2.get("itemCheck").equals(true)) {
							n++;
						}
					}
					if (n == data.size()) {
						title.setRBtnImg(R.drawable.style_btn_title_checkall2);
						isCheckAll = true;
					}else{
						title.setRBtnImg(R.drawable.style_btn_title_checkall);
						isCheckAll = false;
					}
				}
			});
			if (data.get(position).get("itemCheck").equals(true)) {
				holder.itemChk.setChecked(true);
			}else{
				holder.itemChk.setChecked(false);
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView itemTitle;
			public CheckBox itemChk;
		}
	}
	
	class OCL implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_style1_leftbtn:
				// Collects the titles, not the ids, of the checked rows. For example, with 商品房 and
				// 限价房 checked, the caller gets those two strings plus option = pageType. The
				// result is RESULT_OK even when no row is checked.
				ArrayList<String> l = new ArrayList<String>();
				for (HashMap<String, Object> map : data) {
					if (map.get("itemCheck").equals(true)) {
						l.add(map.get("itemTitle").toString());
					}
				}
				Intent i = new Intent(ActDataSearchOption.this,
						ActDataSearch.class);
				i.putStringArrayListExtra("data", l);
				i.putExtra("option", pageType);
				setResult(RESULT_OK, i);
				finish();
				break;
			case R.id.titlebar_style1_rightbtn:
				// Flips every row to the opposite of the current all-checked state, then redraws
				// so each checkbox picks up its stored flag.
				if (!isCheckAll) {
					for (HashMap<String, Object> map : data) {
						map.put("itemCheck", true);
						title.setRBtnImg(R.drawable.style_btn_title_checkall2);
					}
				}else{
					for (HashMap<String, Object> map : data) {
						map.put("itemCheck", false);
						title.setRBtnImg(R.drawable.style_btn_title_checkall);
					}
				}
				isCheckAll = !isCheckAll;
				adapter.notifyDataSetChanged();
				break;
			case R.id.act_data_search_option_tips:
				getData();
				break;
			}
		}
	}
	
	class OICL implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int location,
				long id) {
			// Toggles the tapped row's flag, recomputes isCheckAll the same way the checkbox
			// listener does, then redraws the list.
			HashMap<String, Object> map = data.get(location);
			if (map.get("itemCheck").equals(true)) {
				map.put("itemCheck", false);
			}else{
				map.put("itemCheck", true);
			}
			
			//判断是否已经全选
			int n = 0;
			for (HashMap<String, Object> map2 : data) {
				if (map2.get("itemCheck").equals(true)) {
					n++;
				}
			}
			if (n == data.size()) {
				title.setRBtnImg(R.drawable.style_btn_title_checkall2);
				isCheckAll = true;
			}else{
				title.setRBtnImg(R.drawable.style_btn_title_checkall);
				isCheckAll = false;
			}
			
			adapter.notifyDataSetChanged();
		}
	}
}
