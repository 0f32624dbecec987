/*
 * Shows a pull-to-refresh list of statistics rows for the type, searchType and condition taken
 * from the starting Intent, and for type 13 lets the user sort it by four columns. Every request
 * goes through ActionDataStatistics.getDetail, and the answer arrives as a local broadcast that
 * GetDataListReceiver routes by pageType to getRefreshReply or loadMoreReply. Those turn each
 * DataStatistics into a map in the shared data list that ListAdapter draws. The isrefresh and
 * isloadmore flags allow one request of each kind at a time, and the old and new sort fields let a
 * failed reply restore the last confirmed sort.
 */
package com.tortemex.firstboard.activity.datastatistics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionDataStatistics;
import com.tortemex.firstboard.model.DataStatistics;
import com.tortemex.mu.util.MULog;
import com.tortemex.mu.widget.MU_TipView;
import com.tortemex.mu.widget.MU_Title_Style1;
import com.tortemex.mu.widget.MU_Toast;
import com.tortemex.mu.widget.MU_XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ActDataDetail extends Activity{
	private MU_Title_Style1 title;
	private MU_TipView tip;
	private MU_XListView listView;
	private ListAdapter adapter;
	private List<HashMap<String, Object>> data;
	/**
	 * isrefresh and isloadmore are set when a "pre" or "more" request is sent and cleared by its
	 * reply; issort marks a "pre" request started by a sort button, so its reply replaces the list
	 * instead of merging.
	 */
	private boolean isrefresh,isloadmore,issort;
	private Handler mHandler;
	private Button btn1,btn2,btn3,btn4;
	
	private GetDataListReceiver getDataListBR = new GetDataListReceiver();
	private String searchType;
	/**
	 * Passed unchanged to every getDetail call; pageFrom reads its length, so the starting Intent
	 * must supply it.
	 */
	private String[] condition;
	/**
	 * Value 13 shows the sort bar, and each row gets a project name and a zone line instead of a
	 * time title.
	 */
	private int type;
	private int sortType;
	/**
	 * oldType and oldSort hold the last sort the server confirmed, and a failed reply restores
	 * them.
	 */
	private int oldType;
	private int[] oldSort={2,2,2,2};
	/**
	 * Per-column direction: 0 shows a down arrow and 1 an up arrow; 2 is the reset value for an
	 * unselected column, so its next click starts at 0.
	 */
	private int[] newSort={2,2,2,2};
	/**
	 * List index matches sortType, so sortButtons.get(sortType) is the button for that column.
	 */
	private ArrayList<Button> sortButtons=new ArrayList<Button>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_data_search_detail);
		this.pageFrom();
		this.init();
		// Registered until onDestroy, so a reply that comes while the activity is stopped still
		// clears isrefresh, isloadmore and the disabled buttons.
		LocalBroadcastManager.getInstance(this).registerReceiver(getDataListBR, new IntentFilter("datastatisticsdetailresult"));
		this.getData();
	}

	/**
	 * Starts on column 0 with direction 0 in both arrays, so a failed first reply rolls back to
	 * the same state instead of to the initial 2.
	 */
	private void getData(){
		sortType=0;
		oldType=0;
		
		newSort[sortType]=0;
		oldSort[sortType]=0;
		this.setListRefresh();
	}
	private void pageFrom(){
		Intent intent=this.getIntent();
		this.type=intent.getIntExtra("type", -1);
		this.searchType=intent.getStringExtra("searchType");
		this.condition=intent.getStringArrayExtra("condition");
		MULog.v(searchType, condition.length+"");
		for(int i=0;i<condition.length;i++){
			MULog.v(searchType,i+":"+condition[i]+"\t");
		}
	}
	
	private void init(){
		this.title=(MU_Title_Style1) this.findViewById(R.id.act_data_search_detail_title);
		this.listView=(MU_XListView) this.findViewById(R.id.act_data_search_detail_listview);
		this.tip=(MU_TipView) this.findViewById(R.id.act_data_search_detail_tips);

		LinearLayout ll= (LinearLayout) this.findViewById(R.id.act_data_search_detail_layout);
		btn1=(Button) this.findViewById(R.id.act_data_search_detail_btn1);
		btn2=(Button) this.findViewById(R.id.act_data_search_detail_btn2);
		btn3=(Button) this.findViewById(R.id.act_data_search_detail_btn3);
		btn4=(Button) this.findViewById(R.id.act_data_search_detail_btn4);
		// Buttons stay disabled until the first broadcast reply enables them, so no sort can start
		// before the initial load has answered.
		btn1.setEnabled(false);
		btn2.setEnabled(false);
		btn3.setEnabled(false);
		btn4.setEnabled(false);
		this.sortButtons.add(btn1);
		this.sortButtons.add(btn2);
		this.sortButtons.add(btn3);
		this.sortButtons.add(btn4);
		
		if(this.searchType.equals("all")){
			this.title.init("普通查询",R.drawable.style_btn_title_back, -1, true, false,true);
		}
		else{
			this.title.init("分类查询",R.drawable.style_btn_title_back, -1, true, false,true);
		}
		
		this.title.setLeftBtnOnClickListener(new OCL());
		this.title.setLeftBtnOnClickListener(new OCL());
		this.tip.setOnClickListener(new OCL());
		// The sort bar is only shown for type 13; for other types the buttons stay hidden.
		if(this.type==13){
			ll.setVisibility(View.VISIBLE);
		}
		// The adapter gets this same list instance, so later edits to data appear once
		// notifyDataSetChanged is called.
		this.data = new ArrayList<HashMap<String,Object>>();
		this.adapter = new ListAdapter(data, this);
		this.listView.setAdapter(adapter);
		this.listView.setEmptyView(tip);
		this.listView.setPullLoadEnable(true);
		this.listView.setXListViewListener(new XLS());
		
		this.mHandler = new Handler();
	}	
	/**
	 * Handles a sort-button click by highlighting that button, flipping its direction, drawing the
	 * arrow and sending a fresh "pre" request; all four buttons stay disabled until the reply
	 * arrives.
	 */
	public void OC(View v){
		btn1.setBackgroundResource(R.drawable.style_btn_newstab);
		btn2.setBackgroundResource(R.drawable.style_btn_newstab);
		btn3.setBackgroundResource(R.drawable.style_btn_newstab);
		btn4.setBackgroundResource(R.drawable.style_btn_newstab);
		
		btn1.setEnabled(false);
		btn2.setEnabled(false);
		btn3.setEnabled(false);
		btn4.setEnabled(false);
		
		switch (v.getId()) {
		case R.id.act_data_search_detail_btn1:
			btn1.setBackgroundResource(R.drawable.tab_focus);
			this.sortType=0;
			break;
		case R.id.act_data_search_detail_btn2:
			btn2.setBackgroundResource(R.drawable.tab_focus);
			this.sortType=1;
			break;
		case R.id.act_data_search_detail_btn3:
			btn3.setBackgroundResource(R.drawable.tab_focus);
			this.sortType=2;
			break;
		case R.id.act_data_search_detail_btn4:
			btn4.setBackgroundResource(R.drawable.tab_focus);
			this.sortType=3;
			break;
		default:
			break;
		}
		// Switching columns resets the old column to 2. Example: after column 0 with 0, clicking
		// button 3 sets newSort[0]=2 and newSort[2] goes from 2 to 0 (down arrow); clicking it
		// again gives 1 (up arrow).
		if(oldType!=sortType){
			newSort[oldType]=2;
		}

		newSort[sortType]=(newSort[sortType]==0)?1:0;
		
		for(int i=0;i<4;i++){
			if(sortType!=i){
				sortButtons.get(i).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			else {
				if(newSort[i]==1){
					sortButtons.get(i).setCompoundDrawablesWithIntrinsicBounds(null, null,
							this.getResources().getDrawable(R.drawable.arrow_up), null);
				}
				else {
					sortButtons.get(i).setCompoundDrawablesWithIntrinsicBounds(null, null, 
							this.getResources().getDrawable(R.drawable.arrow_down), null);
				}
					
			}
		}
		
		tip.setOnRefresh(true);
		listView.startRefresh();
		// Sort requests always use the "null" anchor and bypass the isrefresh guard in refresh;
		// the disabled buttons are what keep sorts from overlapping.
		new ActionDataStatistics(this).getDetail(type, "pre", "null", condition,searchType,sortType,newSort[sortType]);
		isrefresh=true;
		issort=true;
	}
	private void setListRefresh(){
		tip.setOnRefresh(true);
		listView.startRefresh();
		this.refresh();
	}
	/**
	 * Asks for rows newer than the first row's itemTime, or sends "null" when the list is empty;
	 * it is skipped while a "pre" request is pending.
	 */
	private void refresh(){
		if(!isrefresh){
			String first="null";
			if(data == null || data.size() == 0){
				first="null";
			}else{
				first=data.get(0).get("itemTime").toString();
			}
			new ActionDataStatistics(this).getDetail(type, "pre", first, condition,searchType,sortType,newSort[sortType]);
			isrefresh = true;
		}	
	}
	/**
	 * Asks for rows after the last row's itemTime, or sends "null" when empty; it is skipped while
	 * a "more" request is pending.
	 */
	private void loadMore(){
		if(!isloadmore){
			String last="null";
			if(data == null || data.size() == 0){
				last="null";
			}else{
				last=data.get(data.size() - 1).get("itemTime").toString();
			}
			new ActionDataStatistics(this).getDetail(type, "more", last, condition,searchType,sortType,newSort[sortType]);
			isloadmore = true;
		}		
	}

	/**
	 * A null list only clears the flags and stops the refresh animation, so the shown rows stay
	 * unchanged.
	 */
	public void getRefreshReply(ArrayList<DataStatistics> list){
		isrefresh = false;
		tip.setOnRefresh(false);
		if(list != null){
			if(list.isEmpty()){
				new MU_Toast(this).showBottomShortToast("没有新信息~");
				// An empty sort reply means the sorted list has no rows.
				if(issort){
					this.data.clear();
					adapter.notifyDataSetChanged();
				}
			}else{
				new MU_Toast(this).showBottomShortToast("成功刷新"+list.size()+"条~");
				// Ten or more rows, or a sort reply, replace the list. Fewer rows are put before
				// the old rows, so the newest stay on top.
				if(list.size()>=10||issort){
					this.data.clear();
					this.setData(list);
				}
				else{
					ArrayList<HashMap<String, Object>> olddata=new ArrayList<HashMap<String,Object>>();
					olddata.addAll(data);
					this.data.clear();
					this.setData(list);
					// setData already notified the adapter before the old rows were appended, so
					// another notify is needed for them.
					this.data.addAll(olddata);
					adapter.notifyDataSetChanged();
				}
			}
		}
		// Cleared on every reply, so the next pull refresh merges again instead of replacing.
		issort=false;
		listView.stopRefresh();
	}
	
	/**
	 * New rows are appended at the end through setData; an empty list only shows a toast.
	 */
	private void loadMoreReply(ArrayList<DataStatistics> list){
		isloadmore=false;
		if(list != null){
			if(list.isEmpty()){
				new MU_Toast(this).showBottomShortToast("无更多加载~");
			}else{
				new MU_Toast(this).showBottomShortToast("成功加载"+list.size()+"条~");
				this.setData(list);
			}
		}
		listView.stopLoadMore();		
	}
	
	/**
	 * Appends one map per item and notifies once at the end. itemTime holds the timestamp that
	 * refresh and loadMore send as their anchor.
	 */
	private void setData(ArrayList<DataStatistics> templist){
		Iterator<DataStatistics> iter = templist.iterator();
		while(iter.hasNext()){	
			DataStatistics info = iter.next();
			HashMap<String, Object> map = new HashMap<String, Object>();
			if(this.type==13){
				map.put("itemTitle", info.getProjectName());
			}
			else {
				map.put("itemTitle", info.getTimeInfo());
			}
			
			map.put("itemZone", info.getZone());
			map.put("itemCount", info.getCount());
			map.put("itemArea", info.getArea());
			map.put("itemCost", info.getCost());
			map.put("itemAvgPrice", info.getAvgPrice());
			map.put("itemTime", info.getTimeStamp());

			this.data.add(map);
		}
		this.adapter.notifyDataSetChanged();
	}
	/**
	 * The title's left button closes the activity; tapping the empty-list tip sends a new refresh.
	 */
	private class OCL implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_style1_leftbtn:
				ActDataDetail.this.finish();
				break;
			case R.id.act_data_search_detail_tips:
				ActDataDetail.this.setListRefresh();
				break;
			default:
				break;
			}
		}
		
	}
	class XLS implements MU_XListView.IXListViewListener{
		@Override
		public void onRefresh() {
			// Posting to the main Handler runs refresh on a later message, after the list's own
			// pull handling has returned.
			mHandler.post(new Runnable(){
				public void run(){
					ActDataDetail.this.refresh();
				}
			});
		}
		@Override
		public void onLoadMore() {
			mHandler.post(new Runnable(){
				public void run(){
					ActDataDetail.this.loadMore();
				}							
			});	
		}		
	}
	public class ListAdapter extends BaseAdapter{
		private List<HashMap<String, Object>> data;
		private Context context;
		public ListAdapter(List<HashMap<String, Object>> data, Context context){
			this.data = data;
			this.context = context;
		}
		@Override
		public int getCount() {
			// Reads the activity's data list directly, so the row count follows every clear and
			// add after a notify.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_data_detail, null);
				holder.itemTitle =  ( TextView )convertView.findViewById(R.id.item_data_detail_title);
				holder.itemCount =  ( TextView )convertView.findViewById(R.id.item_data_detail_count);
				holder.itemArea  =  ( TextView )convertView.findViewById(R.id.item_data_detail_area);
				holder.itemCost =  ( TextView )convertView.findViewById(R.id.item_data_detail_cost);
				holder.itemAvgPrice  =  ( TextView )convertView.findViewById(R.id.item_data_detail_avgproce);
				
				// itemZone is only looked up for type 13 and stays null otherwise; type does not
				// change during the activity's life, so recycled rows always match the branch
				// below.
				if(ActDataDetail.this.type==13){
					holder.itemZone =  ( TextView )convertView.findViewById(R.id.item_data_detail_zone);
					holder.itemZone.setVisibility(View.VISIBLE);
				}
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();		
			}
			
			if(ActDataDetail.this.type==13)
			{
				holder.itemTitle.setText("项目："+data.get(position).get("itemTitle").toString());
				holder.itemZone.setText("区域："+data.get(position).get("itemZone").toString());
				holder.itemCost.setText("销售额："+data.get(position).get("itemCost").toString());
				holder.itemArea.setText("总面积："+data.get(position).get("itemArea").toString());
			}
			else {
				holder.itemTitle.setText(data.get(position).get("itemTitle").toString());
				holder.itemCost.setText("金额："+data.get(position).get("itemCost").toString());
				holder.itemArea.setText("面积："+data.get(position).get("itemArea").toString());
			}
			
			holder.itemCount.setText("套数："+data.get(position).get("itemCount").toString());
			
			holder.itemAvgPrice.setText("均价："+data.get(position).get("itemAvgPrice").toString());
			return convertView;
		}
		
		public class ViewHolder {
			public TextView itemTitle;
			public TextView itemArea;
			public TextView itemCost;
			public TextView itemCount;
			public TextView itemZone;
			public TextView itemAvgPrice;
		}
	}
	//-----------------------------------广播注册、起停-------------------------------------------
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with the registration in onCreate; replies that arrive after this
		// are not delivered here.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(getDataListBR);
	}
	
	class GetDataListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("state");
			String msg = intent.getStringExtra("msg");
			String pageType = intent.getStringExtra("pageType");
			ArrayList<DataStatistics> list =  intent.getParcelableArrayListExtra("list");
			
			// Any reply, success or failure, re-enables the sort buttons disabled by init or OC.
			btn1.setEnabled(true);
			btn2.setEnabled(true);
			btn3.setEnabled(true);
			btn4.setEnabled(true);
			// On state "0" the pending sort is undone. Example: confirmed column 0 (down arrow),
			// then button 3 clicked and failed: button 3 loses focus, button 1 regains it with its
			// down arrow, and sortType returns to 0.
			if(state.equals("0")){
				new MU_Toast(ActDataDetail.this).showBottomShortToast(msg);
				sortButtons.get(sortType).setBackgroundResource(R.drawable.style_btn_newstab);
				sortButtons.get(oldType).setBackgroundResource(R.drawable.tab_focus);
				for(int i=0;i<4;i++){
					if(oldType!=i){
						sortButtons.get(i).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					}
					else {
						
						if(oldSort[i]==1){
							sortButtons.get(i).setCompoundDrawablesWithIntrinsicBounds(null, null,
									ActDataDetail.this.getResources().getDrawable(R.drawable.arrow_up), null);
						}
						else {
							sortButtons.get(i).setCompoundDrawablesWithIntrinsicBounds(null, null, 
									ActDataDetail.this.getResources().getDrawable(R.drawable.arrow_down), null);
						}
							
					}
				}
				sortType=oldType;
				// A clone, so later toggles of newSort in OC cannot change the saved oldSort, and
				// the other way round.
				newSort=oldSort.clone();
			}
			else {
				oldType=sortType;
				// Success makes the sent sort the new rollback point.
				oldSort=newSort.clone();
			}
			// pageType echoes the value passed to getDetail, so "pre" covers refresh and sort
			// replies, and any other value goes to load-more.
			if(pageType.equals("pre")){
				
				ActDataDetail.this.getRefreshReply(list);
			}else{
				ActDataDetail.this.loadMoreReply(list);
			}
		}
	}
}
