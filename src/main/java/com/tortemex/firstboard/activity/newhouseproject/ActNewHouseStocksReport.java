/*
 * Lists a project's reports with thumbnails and opens the detail screen for a tapped row. onCreate
 * binds StocksReportAdapter to the shared data list of maps and asks ActionNewHouse for the report
 * list. The result comes back as a "getstockreportresult" broadcast, and SetData turns it into
 * rows. Thumbnails arrive separately as "getnewreportpicresult" broadcasts, and PicRece stores
 * each path on the matching row and saves it through ActionReport. Both receivers listen only
 * between onStart and onStop.
 */
package com.tortemex.firstboard.activity.newhouseproject;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionNewHouse;
import com.tortemex.firstboard.action.ActionReport;
import com.tortemex.firstboard.activity.report.ActReportDetail;
import com.tortemex.firstboard.model.Report;
import com.tortemex.mu.util.MULog;
import com.tortemex.mu.widget.MU_Title_Style1;
import com.tortemex.mu.widget.MU_Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActNewHouseStocksReport extends Activity {

	private MU_Title_Style1 title;

	private String projectId;
	private ListView lvList;
	private StocksReportAdapter adapter;
	private TextView tip;

	private List<HashMap<String, Object>> data;
	private List<Report> newData;

	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.act_newhouse_stocksreport);

		title = (MU_Title_Style1) findViewById(R.id.title);
		lvList = (ListView) findViewById(R.id.lv_list);
		tip = (TextView) findViewById(R.id.lv_tip);
		title.init("开盘报告", R.drawable.style_btn_title_back, -1, true, false,
				true);
		title.setLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// One toast instance is reused, so a later error message replaces its text instead of
		// stacking a new toast.
		toast = MU_Toast.makeText(this, "", Toast.LENGTH_LONG);
		data = new ArrayList<HashMap<String, Object>>();
		// The adapter holds a reference to this same list, so rows appended by SetData and paths
		// changed by PicRece show up after a notify call.
		adapter = new StocksReportAdapter(this, data);
		lvList.setAdapter(adapter);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The three values come from the map SetData built for this position, under the
				// same key names.
				String detailUrl = data.get(position).get("itemDetailUrl")
						.toString();
				String attachUrl = data.get(position).get("itemAttachUrl")
						.toString();
				String attachName = data.get(position).get("itemAttachName")
						.toString();
				Intent i = new Intent(ActNewHouseStocksReport.this,
						ActReportDetail.class);
				i.putExtra("detailUrl", detailUrl);
				i.putExtra("attachUrl", attachUrl);
				i.putExtra("attachName", attachName);
				startActivity(i);
			}
		});
		// The tip view shows whenever the adapter reports zero rows, including before the first
		// result arrives.
		lvList.setEmptyView(tip);
		projectId = this.getIntent().getStringExtra("projectId");
		ActionNewHouse act = new ActionNewHouse(this);
		act.getStocksReportList(projectId);
	}

	private StocksReportRece stocksReportRece = new StocksReportRece();

	public class StocksReportRece extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("state");
			String msg = intent.getStringExtra("msg");
			// newData is replaced on every broadcast. Only state "0" counts as failure and shows
			// msg; any other state appends the rows.
			newData = intent.getParcelableArrayListExtra("data");

			if (state.equals("0")) {
				toast.setText(msg);
				toast.show();
			} else {
				SetData();
			}
		}
	}

	public class StocksReportAdapter extends BaseAdapter {

		Context c;
		List<HashMap<String, Object>> data;

		public StocksReportAdapter(Context context,
				List<HashMap<String, Object>> data) {
			this.c = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			// A null list is treated as empty.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Child views are inflated and looked up only for a new row; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(c).inflate(
						R.layout.item_report_open, null);

				vh.itemPic = (ImageView) convertView
						.findViewById(R.id.item_report_open_pic);
				vh.itemTitle = (TextView) convertView
						.findViewById(R.id.item_report_open_title);
				vh.itemBrief = (TextView) convertView
						.findViewById(R.id.item_report_open_brief);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			/** 加载item缩略图 */
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 2 decodes the file at half width and half height, a quarter of the
			// pixels. itemThumbUrl is used as a local file path, and a null decode result falls
			// back to the default image.
			options.inSampleSize = 2;
			Bitmap bm = BitmapFactory.decodeFile(data
					.get(position).get("itemThumbUrl").toString(), options);
			if (bm == null) {
				vh.itemPic.setImageResource(R.drawable.pic_default);
			} else {
				vh.itemPic.setImageBitmap(bm);
			}
			vh.itemPic.setVisibility(View.VISIBLE);
			vh.itemTitle.setText(data.get(position).get(
					"itemTitle").toString());
			vh.itemBrief.setText(data.get(position).get(
					"itemBrief").toString());
			return convertView;
		}

		public class ViewHolder {
			public ImageView itemPic;
			public TextView itemTitle, itemBrief;
		}

	}

	private void SetData() {
		// Each Report becomes one map keyed by the names the adapter and click handler read. Rows
		// are appended to the existing ones, and notifyDataSetInvalidated makes the list rebuild.
		for (Report info : newData) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemId", info.getId());
			map.put("itemTitle", info.getTitle());
			map.put("itemBrief", info.getBrief());
			map.put("itemThumbUrl", info.getThumbUrl());
			map.put("itemDetailUrl", info.getDetailUrl());
			map.put("itemAttachUrl", info.getAttachUrl());
			map.put("itemAttachName", info.getAttachName());
			data.add(map);
		}
		adapter.notifyDataSetInvalidated();
	}

	@Override
	protected void onStart() {
		LocalBroadcastManager.getInstance(this).registerReceiver(
				stocksReportRece,
				new IntentFilter("getstockreportresult"));
		LocalBroadcastManager.getInstance(this).registerReceiver(getPicBR,
				new IntentFilter("getnewreportpicresult"));
		super.onStart();
	}

	private PicRece getPicBR = new PicRece();

	/**
	 * 获取头图
	 */
	class PicRece extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("id");
			String path = intent.getStringExtra("path");
			MULog.d("OP", id + "\t" + path);
			/** 当头图加载出来时 */
			if (data == null) {
				return;
			} else {
				for (int i = 0; i < data.size(); i++) {
					// 寻找相应的item位置
					if (data.get(i).get("itemId").equals(id)) {
						data.get(i).put("itemThumbUrl", path);
						adapter.notifyDataSetChanged();

						String openId = data.get(i).get("itemId").toString();
						ActionReport act = new ActionReport(ActNewHouseStocksReport.this);
						act.saveOpenPic(openId,path);
						return;
					}
				}
				return;
			}
		}
	}

	@Override
	protected void onStop() {
		// Both receivers are unregistered together, matching onStart, so list and thumbnail
		// results that arrive while the screen is stopped are not handled.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				stocksReportRece);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(getPicBR);
		super.onStop();
	}
}
