/*
 * Shows a pull-to-refresh, load-more list of projects that match the price band and zone received
 * from the previous screen. Every fetch goes through ActionNewHouse.getSamePriceProject, and
 * results come back as local broadcasts. SamePriceProjectRece routes each reply by its pageType to
 * the refresh or load-more handler, and SamePricePicRece fills in thumbnail paths later. The
 * handlers merge the received page (newData) into two parallel lists, allData of NewHouse objects
 * and data of maps read by SamePriceProjectAdapter, which must stay in the same order. The flags
 * isrefresh and isloadmore allow only one request of each kind at a time.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionNewHouse;
import com.tortemex.firstboard.constant.ConstantCommon;
import com.tortemex.firstboard.constant.ConstantNewHouse;
import com.tortemex.firstboard.model.NewHouse;
import com.tortemex.mu.widget.MU_TipView;
import com.tortemex.mu.widget.MU_Title_Style1;
import com.tortemex.mu.widget.MU_Toast;
import com.tortemex.mu.widget.MU_XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActNewHouseSamePriceContrast extends Activity{
	private MU_Title_Style1 title;
	private MU_XListView lvList;
	private MU_TipView tip;
	private SamePricePicRece samePricePicRece;
	/**
	 * Row maps for the adapter; index i here describes the same project as index i in allData, and
	 * SamePricePicRece relies on that match.
	 */
	private List<HashMap<String, Object>> data;
	private SamePriceProjectAdapter adapter;
	/**
	 * newData is the list carried by the latest project broadcast; SetData reads it after a reply
	 * handler decides whether to append it or rebuild.
	 */
	private List<NewHouse> allData,newData;
	private SamePriceProjectRece samePriceProjectRece;
	private Toast toast;
	/**
	 * Set when refresh() or loadMore() sends a request and cleared by the matching reply in
	 * SamePriceProjectRece, whether it succeeded or failed.
	 */
	private boolean isrefresh,isloadmore;
	private String projectId,price,name,zone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_newhouse_samepricecontrast);
		
		title = (MU_Title_Style1)findViewById(R.id.title);
		title.init("项目查询", R.drawable.style_btn_title_back, -1, true, false, true);
		title.setLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent intent = getIntent();
		projectId = intent.getStringExtra("projectId");
		price = intent.getStringExtra("price");
		zone = intent.getStringExtra("zone");
		
		lvList = (MU_XListView)findViewById(R.id.lv_list);
		tip = (MU_TipView)findViewById(R.id.tip);
		// Tapping the tip view, which is the list's empty view, reloads the first page: a REFRESH
		// request with a null timestamp anchor, the same one onCreate sends.
		tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tip.setOnRefresh(true);
				new ActionNewHouse(ActNewHouseSamePriceContrast.this).getSamePriceProject(projectId,price, ConstantNewHouse.REFRESH, null, zone);
			}
		});
		
		data = new ArrayList<HashMap<String,Object>>();
		allData = new ArrayList<NewHouse>();
		adapter = new SamePriceProjectAdapter(this, data);
		lvList.setAdapter(adapter);
		lvList.setPullLoadEnable(true);
		lvList.setEmptyView(tip);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(ActNewHouseSamePriceContrast.this, ActNewHouseInfo.class);
				// List positions run one ahead of data indices here, so position 1 reads
				// data.get(0).
				i.putExtra("name", data.get(position-1).get("proName").toString());
				i.putExtra("projectId", data.get(position-1).get("projectId").toString());
				startActivity(i);
			}		
		});
		lvList.setXListViewListener(new MU_XListView.IXListViewListener() {	
			@Override
			public void onRefresh() {
				refresh();
			}
			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		
		samePriceProjectRece = new SamePriceProjectRece();
		samePricePicRece = new SamePricePicRece();
		
		toast = MU_Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
		tip.setOnRefresh(true);
		new ActionNewHouse(ActNewHouseSamePriceContrast.this).getSamePriceProject(projectId, price, ConstantNewHouse.REFRESH, null, zone);
		
	}
	
	//将newData装入data，adapter设新数据
	public void SetData(){
		// Appends each project to both lists in the same step, which keeps data and allData
		// parallel; getRefreshReply clears both first for a rebuild, and loadMoreReply keeps them
		// so the rows are appended.
		for(NewHouse nh:newData){
			// These keys are the ones getView and the click listeners read back, so every key used
			// there must be written here.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("projectId", nh.getProjectId());
			map.put("proName", nh.getProName());
			map.put("timeStamp", nh.getTimeStamp());
			map.put("openState", nh.getOpenState());
			map.put("addr", nh.getAddr());
			map.put("avgPrice", nh.getAvgPrice());
			map.put("childZone", nh.getChildZone());
			map.put("thumUrl", nh.getThumUrl());
			data.add(map);
			allData.add(nh);
		}					
		adapter.notifyDataSetChanged();
	}
	
	private void refresh(){
		// The flag blocks a second request until any reply clears it; the timestamp of item
		// 0 anchors the request, or null when nothing is loaded.
		if (!isrefresh) {
			new ActionNewHouse(ActNewHouseSamePriceContrast.this).getSamePriceProject(
					projectId,
					price,
					ConstantNewHouse.REFRESH,
					(allData != null && !allData.isEmpty()) ? allData.get(0)
							.getTimeStamp() : null,
							zone);
			isrefresh = true;
		}	
	}
	/**
	 * Runs only for a successful refresh reply. The count in the toast is the number of new items,
	 * taken before any old items are merged in.
	 */
	private void getRefreshReply(){
		isrefresh = false;
		tip.setOnRefresh(false);
		if (newData != null && !newData.isEmpty()) {
			toast.setText("成功刷新"+newData.size()+"条");
			toast.show();
			// A short page is placed on top of what is already loaded. For example, with 3 new
			// items, 20 loaded and a PAGESIZE above 3, the list becomes 23 rows with the new 3
			// first. A full page replaces the whole list. The merge has to come before
			// allData.clear(), or the old items would be gone.
			if(newData.size() < ConstantCommon.PAGESIZE)
				newData.addAll(allData);
			allData.clear();
			data.clear();
			SetData();
		} else {
			toast.setText("没有更多刷新~");
			toast.show();
		}
		lvList.stopRefresh();
	}
	/**
	 * Uses the same guard as refresh, but anchors on the timestamp of the last loaded item, turned
	 * into a String, so the next page continues after it; with nothing loaded the anchor is null.
	 */
	private void loadMore(){
		if (!isloadmore) {
			new ActionNewHouse(ActNewHouseSamePriceContrast.this).getSamePriceProject(
					projectId,
					price,
					ConstantNewHouse.LOADMORE,
					(allData != null && !allData.isEmpty()) ? ""+allData.get(allData.size() - 1)
							.getTimeStamp() : null, zone);
			isloadmore = true;
		}
	}
	/**
	 * Unlike a refresh, a successful load-more only appends newData to the end of both lists
	 * through SetData.
	 */
	private void loadMoreReply(){
		isloadmore = false;
		if (newData != null && !newData.isEmpty()) {		
			SetData();
			toast.setText("成功加载"+newData.size()+"条~");
		} else {
			toast.setText("没有更多加载~");
		}
		toast.show();
		lvList.stopLoadMore();	
	}	
	
	
	@Override
	protected void onStart() {
		LocalBroadcastManager.getInstance(this).registerReceiver(samePriceProjectRece, new IntentFilter("getsamepriceprojectresult"));
		LocalBroadcastManager.getInstance(this).registerReceiver(samePricePicRece, new IntentFilter("getsamepricepicresult"));
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(samePriceProjectRece);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(samePricePicRece);
		super.onStop();
	}

	/**
	 * Compares the broadcast id with each project id in allData, writes the new path into both the
	 * NewHouse and the map at that index, and stops at the first match; an id that is not in the
	 * list changes nothing.
	 */
	class SamePricePicRece extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("id");
			String path = intent.getStringExtra("path");
			if (data != null) {
				for (int i = 0;i<allData.size();i++) {
					if (allData.get(i).getProjectId().equals(id)) {
						allData.get(i).setThumUrl(path);
						data.get(i).put("thumUrl", path);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}
	
	public class SamePriceProjectAdapter extends BaseAdapter {

		private List<HashMap<String, Object>> data;
		private Context c;
		public SamePriceProjectAdapter(Context c,
				List<HashMap<String, Object>> data) {
			this.data = data;
			this.c = c;
		}

		@Override
		public int getCount() {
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
		
		
		/**
		 * A row's child views are looked up once when it is inflated and cached in a ViewHolder in
		 * its tag; everything below is rebound on each call because a recycled row may have shown
		 * another project.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {			
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(c).inflate(R.layout.item_newhouse_list, null);
				vh.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
				vh.ivMark = (ImageView) convertView.findViewById(R.id.iv_mark);
				vh.tvMark = (TextView) convertView.findViewById(R.id.tv_mark);
				vh.llMark = (LinearLayout) convertView.findViewById(R.id.ll_mark);
				vh.llAround = (LinearLayout) convertView.findViewById(R.id.ll_around);
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
				vh.tvAvgPrice = (TextView) convertView.findViewById(R.id.tv_avgPrice);
				vh.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();				
			}
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 2 decodes the file at half its width and height, a quarter of the
			// pixels; when the path cannot be decoded, decodeFile returns null and the default
			// picture is shown.
			options.inSampleSize = 2;
			Bitmap bm = BitmapFactory.decodeFile(data.get(position).get("thumUrl").toString(), options);
			if (bm == null)
				vh.ivPic.setImageResource(R.drawable.pic_default);
			else
				vh.ivPic.setImageBitmap(bm);
			vh.tvName.setText(data.get(position).get("proName").toString());
			vh.tvLocation.setText(data.get(position).get("childZone").toString());
			vh.tvAvgPrice.setText(data.get(position).get("avgPrice").toString());
			vh.tvAddress.setText(data.get(position).get("addr").toString());
			
			// openState is stored as an Object and parsed from its text, so it must be a decimal
			// integer or valueOf throws NumberFormatException.
			int openStateInt = Integer.valueOf(data.get(position).get("openState").toString());
			int markResource = 0, markBackground = 0;
			String mark = "";
			switch (openStateInt) {
			case ConstantNewHouse.NO_OPENING:
				markResource = R.drawable.icon_nosale;
				markBackground = R.drawable.bg_situation1;
				mark = "未开盘";
				break;
			case ConstantNewHouse.IN_THE_SALE:
				markResource = R.drawable.icon_sale;
				markBackground = R.drawable.bg_situation2;
				mark = "在售";
				break;
			case ConstantNewHouse.SALE_LATE:
				markResource = R.drawable.icon_lastperiod;
				markBackground = R.drawable.bg_situation3;
				mark = "尾盘";
				break;
			case ConstantNewHouse.SOLD_OUT:
				markResource = R.drawable.icon_soldout;
				markBackground = R.drawable.bg_situation4;
				mark = "售罄";
				break;
			// An unknown state keeps 0 and "": resource 0 clears the icon and the background, and
			// the label is blank.
			default:
				break;
			}
			vh.ivMark.setImageResource(markResource);   
			vh.llMark.setBackgroundResource(markBackground);
			vh.tvMark.setText(mark);
			
			// The listener is replaced on every bind so a recycled row opens the project at its
			// current position, passing that project's id and name to ActNewHouseAroundCheck.
			vh.llAround.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(ActNewHouseSamePriceContrast.this, ActNewHouseAroundCheck.class);
					i.putExtra("projectId", data.get(position).get("projectId").toString());
					i.putExtra("proName", data.get(position).get("proName").toString());
					startActivity(i);
				}
			});
			
			return convertView;
		}

		public class ViewHolder {
			ImageView ivPic;
			ImageView ivMark;
			TextView tvMark;
			TextView tvName;
			TextView tvLocation;
			TextView tvAvgPrice;
			TextView tvAddress;
			LinearLayout llMark,llAround; 
		}
	}
	
	/**
	 * State "0" marks a failed request: the message is shown, only the matching flag and list
	 * indicator are reset, and the lists are left untouched. Any other state is a success and goes
	 * to getRefreshReply or loadMoreReply. A pageType of null or "pre" counts as a refresh;
	 * anything else counts as load-more.
	 */
	public class SamePriceProjectRece extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String pageType = intent.getStringExtra("pageType");
			String state = intent.getStringExtra("state");
			String msg = intent.getStringExtra("msg");
			// Kept in a field because the reply handlers and SetData read newData instead of
			// taking it as a parameter.
			newData = intent.getParcelableArrayListExtra("data");
			tip.setOnRefresh(false);
			if (state.equals("0")) {
				toast.setText(msg);
				toast.show();
				if (pageType == null || pageType.equals("pre")) { 
					isrefresh = false;
					lvList.stopRefresh();
				} else {
					isloadmore = false;
					lvList.stopLoadMore();
				}
			} else {
				if (pageType == null || pageType.equals("pre")) {
					getRefreshReply();
				} else {
					loadMoreReply();
				}
			}
		}
	}
}
