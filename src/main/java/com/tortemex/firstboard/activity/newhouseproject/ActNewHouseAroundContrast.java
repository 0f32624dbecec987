/*
 * Lists the projects around a given project within a distance, with pull-to-refresh and load-more
 * paging, and can hand every loaded row to a map screen. Requests go out through
 * ActionNewHouse.getAroundProject. Replies come back as local broadcasts, "getaroundprojectresult"
 * for pages and "getaroundpicresult" for thumbnail paths, and both receivers listen only between
 * onStart and onStop. Each page is stored in newData, and SetData appends it to two parallel
 * lists: allData holds the model objects and data holds the maps the adapter reads. The two lists
 * must stay index-aligned, because the picture receiver indexes both by the same position. The
 * isrefresh and isloadmore flags allow one refresh and one load-more request in flight at a time.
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
import com.tortemex.firstboard.model.NewHousePosition;
import com.tortemex.mu.widget.MU_TipView;
import com.tortemex.mu.widget.MU_Title_Style2;
import com.tortemex.mu.widget.MU_Toast;
import com.tortemex.mu.widget.MU_XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查看周边项目，并在地图上显示
 */
public class ActNewHouseAroundContrast extends Activity{
	/**
	 * Empty-state view of the list; tapping it asks for the first page again.
	 */
	private MU_TipView tip;
	private MU_Title_Style2 title;// 标题
	private MU_XListView lvList;
	private AroundProjectAdapter adapter;
	private String name;
	private String projectId;
	private String distance;
	private List<HashMap<String, Object>> data;
	private AroundProjectRece aroundProjectRece;
	private AroundPicRece aroundPicRece;
	private Toast toast;
	/**
	 * The latest page from a reply, set by AroundProjectRece before either reply handler runs and
	 * read by SetData.
	 */
	private ArrayList<NewHousePosition> newData;  // 获取到的数据
	/**
	 * Model objects in display order, parallel to data; its first and last timestamps are the
	 * refresh and load-more cursors.
	 */
	private ArrayList<NewHousePosition> allData;  // 数据
	private boolean isrefresh;   // 是否正在刷新
	private boolean isloadmore; // 是否正在加载更多
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_newhouse_aroundcontrast);
		
		tip=(MU_TipView) findViewById(R.id.tip);
        tip.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	// Sends a null timestamp, the same request onCreate makes, and does not set
            	// isrefresh.
            	tip.setOnRefresh(true);
            	ActionNewHouse action=new ActionNewHouse(ActNewHouseAroundContrast.this);
				action.getAroundProject(projectId,distance, ConstantNewHouse.REFRESH,null); 
            }
        });
		
		title = (MU_Title_Style2)findViewById(R.id.title);
        title.init("项目查询", R.drawable.style_btn_title_back, 
				R.drawable.style_btn_right, "地图", true, true, true);
        title.setLeftBtnOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}});
			
        title.setRightTxtOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {					
				// All displayed rows (allData) go to the map. The size check uses the displayed
				// list.
				if (data.size()<=0) {
					toast.setText("此范围内周边没有项目,换个范围试试~");
					toast.show();
				}else{
					Intent intent = new Intent(ActNewHouseAroundContrast.this,ActNewHouseMap.class);
					intent.putParcelableArrayListExtra("data",allData);
					intent.putExtra("distance", distance);
					intent.putExtra("pageFrom",ConstantNewHouse.FROM_NEWHOUSEAROUND);
					intent.putExtra("lng", getIntent().getStringExtra("lng"));
					intent.putExtra("lat", getIntent().getStringExtra("lat"));
					startActivity(intent);
				}
				
			}});
		allData = new ArrayList<NewHousePosition>();

		lvList = (MU_XListView) findViewById(R.id.lv_list);
		
		data = new ArrayList<HashMap<String,Object>>();
		adapter = new AroundProjectAdapter(this,data);
		lvList.setAdapter(adapter);
		lvList.setPullLoadEnable(true);
		lvList.setEmptyView(tip);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent intent = new Intent(ActNewHouseAroundContrast.this,ActNewHouseInfo.class);
				// Uses position-1 as the data index, so list position 1 maps to the first row.
				intent.putExtra("name", data.get(position-1).get("proName").toString());
				intent.putExtra("projectId", data.get(position-1).get("projectId").toString());
				startActivity(intent);
				
			}
		});
		
		lvList.setXListViewListener(new MU_XListView.IXListViewListener() {
			
			public void onRefresh() {
				refresh();
			}
			
			
			public void onLoadMore() {
				 loadMore();
			}
		});
		
		
		aroundProjectRece = new AroundProjectRece();
		aroundPicRece = new AroundPicRece();
		toast = MU_Toast.makeText(this, "", Toast.LENGTH_SHORT);
		Intent in = getIntent();
		projectId = in.getStringExtra("projectId");
		name = in.getStringExtra("name");
		distance = in.getStringExtra("distance");
		tip.setOnRefresh(true); // 默认刷新
		new ActionNewHouse(this).getAroundProject(projectId,distance, ConstantNewHouse.REFRESH,null);
		
	}
	
	/**
	 * 给data赋值
	 */
	public void SetData(){
		// Callers invoke this only after checking that newData is non-empty.
		for(NewHousePosition nh:newData){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("projectId", nh.getProjectId());
			map.put("proName", nh.getProName());
			map.put("lat", nh.getLatitude());
			map.put("lng", nh.getLongitude());
			map.put("openState", nh.getOpenState());
			
			map.put("addr", nh.getAddr());
			map.put("avgPrice", nh.getAvgPrice());
			map.put("childZone", nh.getChildZone());
			map.put("thumUrl", nh.getThumUrl());
			map.put("timeStamp", nh.getTimeStamp());

			// Both lists are appended in the same order, keeping index i of data and allData on
			// the same project.
			data.add(map);
			allData.add(nh);
		}
		// Redraws the list once after the whole page has been added.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 *下拉刷新
	 */
	private void refresh(){
		if(!isrefresh){
			ActionNewHouse action = new ActionNewHouse(ActNewHouseAroundContrast.this);
			// Sends the first row's timestamp, or null when the list is empty. isrefresh blocks
			// duplicate requests until a reply, failed or not, clears it.
			action.getAroundProject(projectId,distance, ConstantNewHouse.REFRESH, allData==null||allData.isEmpty()?null:String.valueOf(allData.get(0).getTimeStamp()));
			isrefresh = true;
		}
	}
	
	
	/**
	 * 刷新得到结果
	 */
	private void getRefreshReply(){
		// The flag is cleared before the content is checked, so an empty reply still allows the
		// next pull.
		isrefresh = false;
		tip.setOnRefresh(false);
		
		if(newData!=null&&!newData.isEmpty()){
			toast.setText("成功刷新"+newData.size()+"条");
			toast.show();
			// A short page is followed by the old rows; for example, 3 new rows with 20 already
			// shown gives 23 rows with the new ones first. A full page replaces the list, dropping
			// the older rows.
			if(newData.size()<ConstantCommon.PAGESIZE){
				newData.addAll(allData);
			}
			// Both lists are emptied before SetData rebuilds them from newData, so they stay
			// aligned.
			allData.clear();	
			data.clear();
			SetData();			
		}else{
			toast.setText("没有更多刷新~");
			toast.show();
		}
		// Ends the pull indicator in both branches.
		lvList.stopRefresh();
	}
	
	
	
	/**
	 *上拉加载更多
	 */
	private void loadMore(){
		if(!isloadmore){
			ActionNewHouse action = new ActionNewHouse(ActNewHouseAroundContrast.this);
			// Sends the last row's timestamp so the next page continues after it. isloadmore
			// blocks repeat requests until a reply, failed or not, clears it.
			action.getAroundProject(projectId,distance, ConstantNewHouse.LOADMORE, allData==null||allData.isEmpty()?null:String.valueOf(allData.get(allData.size()-1).getTimeStamp()));
			isloadmore = true;
		}	
	}
	
	/**
	 * 加载更多回复
	 */
	private void loadMoreReply(){
		// Cleared before the content is checked, so an empty page does not block the next load.
		isloadmore = false;
		if(newData!=null&&!newData.isEmpty()){	
			SetData();
			toast.setText("成功加载"+newData.size()+"条~");
			toast.show();
		}else{
			toast.setText("没有更多加载~");
			toast.show();
		}
		// Ends the load-more indicator whether or not rows were added.
		lvList.stopLoadMore();
	}

	

	public class AroundProjectAdapter extends BaseAdapter{

		private Context c;  // 上下文
		private List<HashMap<String, Object>> data;  // 适配项目列表所需的数据
		
		public AroundProjectAdapter(Context c,List<HashMap<String, Object>> data){
			this.data = data;
			this.c = c;
		}
		
		public int getCount() {		
			// Returns 0 for a null list so an adapter without data shows no rows.
			return data==null?0:data.size();
		}

		
		public Object getItem(int position) {
			
			return data==null?null:data.get(position);
		}

		
		//返回item的id
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}


		//item创建的时候会调用
		public View getView(final int position, View convertView, ViewGroup parent) {	
			final ViewHolder vh;
			
			// A view is inflated only when there is none to recycle; its holder is kept in the tag
			// so later binds skip the findViewById calls.
			if(convertView==null){
				vh=new ViewHolder(); 
				
				convertView=LayoutInflater.from(c).inflate(R.layout.item_newhouse_list, null);
								
				vh.ivPic = (ImageView)convertView.findViewById(R.id.iv_pic);
				vh.ivMark = (ImageView)convertView.findViewById(R.id.iv_mark);
				vh.tvMark = (TextView)convertView.findViewById(R.id.tv_mark);
				vh.llMark = (LinearLayout)convertView.findViewById(R.id.ll_mark);
				vh.llAround = (LinearLayout)convertView.findViewById(R.id.ll_around);
				vh.tvName = (TextView)convertView.findViewById(R.id.tv_name);
				vh.tvLocation = (TextView)convertView.findViewById(R.id.tv_location);
				vh.tvAvgPrice = (TextView)convertView.findViewById(R.id.tv_avgPrice);
				vh.tvAddress = (TextView)convertView.findViewById(R.id.tv_address);
								
				convertView.setTag(vh);			
			}else{
				vh=(ViewHolder)convertView.getTag();
			}
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 halves the width and height, giving a quarter of the pixels.
			options.inSampleSize = 2; // 缩小为原来1/2
			// thumUrl is read as a local file path, which AroundPicRece fills in; decodeFile
			// returns null when no image can be decoded, and then the default picture is used.
			Bitmap bm = BitmapFactory.decodeFile(data.get(position).get("thumUrl").toString(), options);
			if(bm==null){
				vh.ivPic.setImageResource(R.drawable.pic_default);
			}else{
				vh.ivPic.setImageBitmap(bm);
			}
			vh.tvName.setText(data.get(position).get("proName").toString());
			vh.tvLocation.setText(data.get(position).get("childZone").toString());
			vh.tvAvgPrice.setText(data.get(position).get("avgPrice").toString());
			vh.tvAddress.setText(data.get(position).get("addr").toString());
			// openState is parsed from its string form, so a non-numeric value throws
			// NumberFormatException.
			int openStateInt = Integer.valueOf(data.get(position).get("openState").toString());
			String mark="";
			int markResource=0,markBackground=0;
			// A value matching none of the four cases leaves both resources at 0 and the mark text
			// empty.
			switch (openStateInt) {
			case ConstantNewHouse.NO_OPENING:
				markResource = R.drawable.icon_nosale;
				markBackground = R.drawable.bg_situation1;
				mark="未开盘";
				break;
			case ConstantNewHouse.IN_THE_SALE:
				markResource = R.drawable.icon_sale;
				markBackground = R.drawable.bg_situation2;
				mark="在售";
				break;
			case ConstantNewHouse.SALE_LATE:
				markResource = R.drawable.icon_lastperiod;
				markBackground = R.drawable.bg_situation3;
				mark="尾盘";
				break;
			case ConstantNewHouse.SOLD_OUT:
				markResource = R.drawable.icon_soldout;
				markBackground = R.drawable.bg_situation4;
				mark="售罄";
				break;
			}
			vh.ivMark.setImageResource(markResource);
			vh.llMark.setBackgroundResource(markBackground);
			vh.tvMark.setText(mark);
			
            // A new listener is set on every bind and captures this position, so a recycled row
            // opens the around-check screen for the item it now shows.
            vh.llAround.setOnClickListener(new View.OnClickListener(){

				
				public void onClick(View v) {
					Intent intent = new Intent(ActNewHouseAroundContrast.this,ActNewHouseAroundCheck.class);
					intent.putExtra("projectId", data.get(position).get("projectId").toString());
					intent.putExtra("proName", data.get(position).get("proName").toString());
					intent.putExtra("lng", data.get(position).get("lng").toString());
					intent.putExtra("lat", data.get(position).get("lat").toString());
					startActivity(intent);
				}});
			
			return convertView;
		}
		
		public class ViewHolder{
			ImageView ivPic,ivMark;
            LinearLayout llMark;
            LinearLayout llAround;
            TextView tvMark, tvName, tvAvgPrice, tvAddress,tvLocation;
		}
	}
	
	public class AroundProjectRece extends BroadcastReceiver{

		
		public void onReceive(Context context, Intent intent) {
			// A null pageType or "pre" is handled as a refresh reply; any other value is handled
			// as load-more.
			String pageType = intent.getStringExtra("pageType");
			String state = intent.getStringExtra("state");
			String msg = intent.getStringExtra("msg");
			// Overwritten before state is checked, so a failed reply also replaces newData.
			newData = intent.getParcelableArrayListExtra("data");
						
			tip.setOnRefresh(false);
			// "0" means failure: the message is shown, only the matching flag and indicator are
			// reset, and the lists are not touched.
			if(state.equals("0"))
			{
				toast.setText(msg);
				toast.show();
				if(pageType!=null&&!pageType.equals("pre")){
					isloadmore = false;
					lvList.stopLoadMore();
				}else{
					isrefresh = false;
					lvList.stopRefresh();
				}
			}
			else
			{
				if(pageType!=null&&!pageType.equals("pre")){
					loadMoreReply();
				}else{
					getRefreshReply();
				}
			}			
		}
	}

	/**
	 * 获取图片后进行刷新
	 */
	class AroundPicRece extends BroadcastReceiver{
		
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("id");
			String path = intent.getStringExtra("path");
			
			// Thumbnail paths may arrive after rows are drawn; the redraw makes getView decode the
			// new file.
			if(data!=null){
				// Only the first allData entry whose id matches is updated. The same index is then
				// written into data, and the list is redrawn.
				for(int i=0;i<allData.size();i++){
					if(allData.get(i).getProjectId().equals(id)){
						allData.get(i).setThumUrl(path);
						data.get(i).put("thumUrl", path);
						adapter.notifyDataSetChanged();
						return;
					}
				}
			}
		}
	}

	@Override
	protected void onStart() {
		// Both receivers are registered here and removed in onStop, so replies that arrive while
		// the screen is stopped are not delivered.
		IntentFilter filter = new IntentFilter("getaroundprojectresult");
		LocalBroadcastManager.getInstance(this).registerReceiver(aroundProjectRece, filter);
		IntentFilter filter1 = new IntentFilter("getaroundpicresult");
		LocalBroadcastManager.getInstance(this).registerReceiver(aroundPicRece, filter1);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(aroundProjectRece);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(aroundPicRece);
		super.onStop();
	}	
	
}
