/*
 * Fragment that shows a pull-to-refresh, load-more list of reports with title, brief and
 * thumbnail, fetched through ActionReport with its flag set to true. Creating the view registers
 * three local-broadcast receivers, kept until onDestroyView, asks for stored reports and starts a
 * network refresh. Network "pre" pages go through getRefreshReply and other pages through
 * loadMoreReply, while stored results are appended directly to data. A fourth path fills in a
 * row's thumbnail file path by report id and saves it through ActionReport.saveOpenPic. The flags
 * isrefresh and isloadmore each allow one pending request, and tapping a row opens
 * ActReportDetail.
 */
package com.tortemex.firstboard.activity.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionReport;
import com.tortemex.firstboard.model.Report;
import com.tortemex.mu.widget.MU_TipView;
import com.tortemex.mu.widget.MU_Toast;
import com.tortemex.mu.widget.MU_XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActReportProjectOpen extends Fragment {
	
	private View v;
	
	private MU_XListView lv;
	
	private MU_TipView tip;
	
	private ListAdapter adapter;
	
	/**
	 * Rows as key/value maps, shared by reference with the adapter. The first row's itemTime
	 * anchors "pre" requests and the last row's anchors "more" requests.
	 */
	private List<HashMap<String, Object>> data;
	
	private Handler mHandler;
	
	/**
	 * Set when a "pre" request is sent and cleared by getRefreshReply or by a stored-results
	 * broadcast.
	 */
	private boolean isrefresh;
	
	/**
	 * Set when a "more" request is sent and cleared by loadMoreReply.
	 */
	private boolean isloadmore;
	
	private GetDbOpenRece getDBOpenBR = new GetDbOpenRece();
	
	private GetOpenReportListRece getOpenBR = new GetOpenReportListRece();
	
	/**
	 * Receives thumbnail paths for rows already in data.
	 */
	private PicRece getPicBR = new PicRece();
	
	/**
	 * Holds the most recent network batch.
	 */
	private ArrayList<Report> list;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		v = inflater.inflate(R.layout.fragment_report, container, false);
		
		init();
		
		// Results and thumbnail paths are received until onDestroyView, also while the screen is
		// stopped, so a reply to a pending request still clears isrefresh or isloadmore.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(getOpenBR, new IntentFilter("reportopenresult"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(getPicBR, new IntentFilter("getreportepicresult"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(getDBOpenBR, new IntentFilter("reportopendbresult"));
		
		getDbData();
				
		// data is still empty here, so this first refresh sends "null" as its anchor.
		setListRefresh();
		
		return v;
	}
	
	private void getDbData() {
		// The market-analysis screen makes the same calls with false.
		new ActionReport(getActivity()).getDBReport(true);
	}
	
	private void init() {
		
		lv = (MU_XListView)v.findViewById(R.id.fragment_report_lv);
		
		tip = (MU_TipView)v.findViewById(R.id.fragment_report_tip);
		
		tip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				setListRefresh();
			}
		});
		
		data = new ArrayList<HashMap<String,Object>>();
		
		adapter = new ListAdapter(data, getActivity());
		
		lv.setAdapter(adapter);
		
		lv.setEmptyView(tip);
		
		lv.setPullLoadEnable(true);
		
		lv.setXListViewListener(new XLS());
		
		lv.setOnItemClickListener(new ItemClick());
		
		// Created on the main thread, so runnables posted by XLS run there.
		mHandler = new Handler();
	}
	
	/**
	 * 刷新列表
	 */
	protected void setListRefresh() {
		tip.setOnRefresh(true);
		lv.startRefresh();
		refresh();
	}
	
	/**
	 * The string "null" stands in for a timestamp when no rows exist, and isrefresh blocks a
	 * second request until a reply arrives.
	 */
	private void refresh() {
		if (!isrefresh) {
			String s = data.isEmpty() ? "null" : data.get(0).get("itemTime").toString();
			new ActionReport(getActivity()).getReport(true, "pre", s);
			isrefresh = true;
		}
	}
	
	private void loadMore() {
		if (!isloadmore) {
			// The last row's itemTime is the anchor for older entries, so at least one row must
			// already be loaded.
			String time = data.get(data.size() - 1).get("itemTime").toString();
			new ActionReport(getActivity()).getReport(true, "more", time);
			isloadmore = true;
		}
	}
	
	/**
	 * Ten or more reports replace the list. Fewer go ahead of the old rows: with A,B shown and a
	 * reply of X the list becomes X,A,B. A null list only clears the refreshing state and stops
	 * the indicator.
	 */
	public void getRefreshReply(ArrayList<Report> list) {
		isrefresh = false;
		tip.setOnRefresh(false);
		
		if (list != null) {
			if (list.isEmpty()) {
				new MU_Toast(getActivity()).showBottomShortToast("暂无更新信息~");
			} else {
				new MU_Toast(getActivity()).showBottomShortToast("成功刷新" + list.size() + "条~");
				
				if (list.size() >= 10) {
					data.clear();
					setData(list);
				} else {
					// Old rows are kept aside so the new ones land first and the old ones follow.
					ArrayList<HashMap<String, Object>> olddata = new ArrayList<HashMap<String,Object>>();
					olddata.addAll(data);
					data.clear();
					setData(list);
					data.addAll(olddata);
					// setData notified before the old rows were restored, so the adapter is told
					// again.
					adapter.notifyDataSetChanged();
				}
			}
		}
		lv.stopRefresh();
	}
	
	private void loadMoreReply(ArrayList<Report> list) {
		// Non-empty pages are appended at the end. A null list only clears the flag and stops the
		// indicator.
		isloadmore = false;
		
		if (list != null) {
			if (list.isEmpty()) {
				new MU_Toast(getActivity()).showBottomShortToast("无更多加载~");
			} else {
				new MU_Toast(getActivity()).showBottomShortToast("成功加载" + list.size() + "条~");
				setData(list);
			}
		}
		lv.stopLoadMore();
	}
	
	/**
	 * Appends one map per Report in list order and notifies once. itemThumbUrl holds a file path
	 * that getView decodes, and PicRece may replace it later.
	 */
	private void setData(ArrayList<Report> list) {
		for (Report info : list) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			map.put("itemId", info.getId());
			map.put("itemTitle", info.getTitle());
			map.put("itemBrief", info.getBrief());
			map.put("itemThumbUrl", info.getThumbUrl());
			map.put("itemDetailUrl", info.getDetailUrl());
			map.put("itemAttachUrl", info.getAttachUrl());
			map.put("itemAttachName", info.getAttachName());
			map.put("itemTime", info.getTimeStamp());
			
			data.add(map);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 显示列表的适配器
	 */
	public class ListAdapter extends BaseAdapter {

		private Context context;

		private List<HashMap<String, Object>> data;

		public ListAdapter(List<HashMap<String, Object>> data, Context context) {
			this.data = data;
			this.context = context;
		}

		@Override
		public int getCount() {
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
			// A new row view is inflated and tagged with its holder only when none is offered for
			// reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_report_open, null);
				
				holder.itemPic = (ImageView) convertView.findViewById(R.id.item_report_open_pic);
				holder.itemTitle = (TextView) convertView.findViewById(R.id.item_report_open_title);
				holder.itemBrief = (TextView) convertView.findViewById(R.id.item_report_open_brief);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Only a non-blank path is decoded. With no path the image view is hidden, so a reused
			// row does not keep the previous row's picture.
			if ((data.get(position).get("itemThumbUrl").toString() != null) && !(data.get(position).get("itemThumbUrl").toString().trim().equals(""))) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at half width and height, a quarter of the pixels: a 400x300 file gives
				// a 200x150 bitmap.
				options.inSampleSize = 2;
				Bitmap bm = BitmapFactory.decodeFile(data.get(position).get("itemThumbUrl").toString(), options);
				// A path that cannot be decoded, such as a missing file, shows the default picture
				// instead.
				if (bm == null) {
					holder.itemPic.setImageResource(R.drawable.pic_default);
				} else {
				    holder.itemPic.setImageBitmap(bm);
				}
				holder.itemPic.setVisibility(View.VISIBLE);
			} else {
				holder.itemPic.setVisibility(View.GONE);
			}
			
			holder.itemTitle.setText(data.get(position).get("itemTitle").toString());
			holder.itemBrief.setText(data.get(position).get("itemBrief").toString());
			
			return convertView;
		}

		public class ViewHolder {
			public ImageView itemPic;
			public TextView itemTitle;
			public TextView itemBrief;
		}
	}
	
	class ItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Positions from the list are one above the data index, so position 1 reads data row
			// 0.
			String detailUrl = data.get(position - 1).get("itemDetailUrl").toString();
			String attachUrl = data.get(position - 1).get("itemAttachUrl").toString();
			String attachName = data.get(position - 1).get("itemAttachName").toString();
			
			Intent i = new Intent(getActivity(), ActReportDetail.class);
			
			i.putExtra("detailUrl", detailUrl);
			i.putExtra("attachUrl", attachUrl);
			i.putExtra("attachName", attachName);
			
			startActivity(i);
		}
		
	}
	
	class XLS implements MU_XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			// Posting runs refresh as a later main-thread message rather than inside the list's
			// callback.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					refresh();
				}
			});
		}

		@Override
		public void onLoadMore() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					loadMore();
				}
			});
		}
	}
	
	@Override
	public void onDestroyView() {
		// Undoes the three registrations made in onCreateView.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(getOpenBR);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(getDBOpenBR);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(getPicBR);
		super.onDestroyView();
	}
	
	public class GetOpenReportListRece extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("state");
			String msg = intent.getStringExtra("msg");
			String pageType = intent.getStringExtra("pageType");
			
			list = intent.getParcelableArrayListExtra("list");
			
			// A failure adds a toast, but the list still goes to the reply handler so the pending
			// state is cleared.
			if (state.equals("0")) { // 失败
				new MU_Toast(getActivity()).showBottomShortToast(msg);
			}
			
			// Any pageType other than "pre" is handled as a load-more reply.
			if (pageType.equals("pre")) {
				getRefreshReply(list);
			} else {
				loadMoreReply(list);
			}
		}
	}
	
	public class GetDbOpenRece extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("state");
			ArrayList<Report> list = intent.getParcelableArrayListExtra("list");
			// Stored results clear the refreshing state but are appended after any rows already
			// present instead of being merged ahead of them. If a network refresh of X,Y came
			// first, stored rows S1,S2 give X,Y,S1,S2.
			isrefresh = false;
			tip.setOnRefresh(false);
			setData(list);
			lv.stopRefresh();
		}
	}
	
	class PicRece extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Matches the incoming id against the rows shown. Only the first match is updated
			// because of the break.
			String id = intent.getStringExtra("id");
			String path = intent.getStringExtra("path");
			
			if (data != null) {
				for (int i = 0; i < data.size(); i++) {
					// Matches only when the stored itemId is a String equal to the incoming id.
					if (id.equals(data.get(i).get("itemId"))) {
						// The row map is changed in place, so the adapter is notified and the next
						// getView decodes the new path.
						data.get(i).put("itemThumbUrl", path);
						adapter.notifyDataSetChanged();
						
						String openId = data.get(i).get("itemId").toString();
						// The path is stored through ActionReport under the row's id.
						new ActionReport(getActivity()).saveOpenPic(openId, path);
						
						break;
					}
				}
			}
		}
	}
}
