/*
 * Shows a pull-to-refresh, paged list of news items and opens the detail screen for a tapped item.
 * Requests go out through ActionInformation.getNewsList with a page type of "pre", keyed by the
 * first item's timestamp, or "more", keyed by the last item's. Replies come back as local
 * broadcasts to NewsListRece, which sends them to getRefreshReply or loadMoreReply. SetData keeps
 * allData, the model objects, and listdata, one map per item for the adapter, in the same order
 * and length, and PicRece later writes a thumbnail path into both at the same index.
 */
package com.tortemex.firstboard.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionInformation;
import com.tortemex.firstboard.activity.information.ActNewsDetail;
import com.tortemex.firstboard.constant.ConstantCommon;
import com.tortemex.firstboard.constant.ConstantInformation;
import com.tortemex.firstboard.model.Information;
import com.tortemex.mu.util.MULog;
import com.tortemex.mu.widget.MU_TipView;
import com.tortemex.mu.widget.MU_Toast;
import com.tortemex.mu.widget.MU_XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentNews extends Fragment {

	private MU_XListView lv_newsList;
	private MU_TipView tip;
	/**
	 * Model objects in display order; index i matches listdata entry i, which the click handler,
	 * the adapter's picNum check and PicRece all rely on.
	 */
	ArrayList<Information> allData;
	/**
	 * Items of the latest reply, overwritten by every broadcast; null when the reply has no "data"
	 * extra.
	 */
	ArrayList<Information> newData;
	/**
	 * Shared by reference with the adapter, so it is cleared and appended in place and never
	 * replaced.
	 */
	private List<HashMap<String, Object>> listdata;
	private NewsListAdapter adapter;
	private NewsListRece newsListRece = new NewsListRece();
	private PicRece picRece = new PicRece();
	/**
	 * Set while a "pre" request is pending; any list reply clears it, and a second pull during a
	 * pending request sends nothing.
	 */
	private boolean isrefresh;
	/**
	 * Set while a "more" request is pending; cleared only by an error reply or by loadMoreReply.
	 */
	private boolean isloadmore;
	/**
	 * Created once and reused for error messages by changing its text.
	 */
	private Toast newsToast;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MULog.v("FragmentNews", "FragmentNews");
		View v = inflater.inflate(R.layout.fragment_news, container, false);

		lv_newsList = (MU_XListView) v.findViewById(R.id.lv_newslist);
		tip = (MU_TipView) v.findViewById(R.id.tip);
		allData = new ArrayList<Information>();
		listdata = new ArrayList<HashMap<String, Object>>();
		adapter = new NewsListAdapter(getActivity(), listdata);
		lv_newsList.setAdapter(adapter);
		lv_newsList.setPullLoadEnable(true);
		// The tip view shows whenever the adapter is empty, and tapping it retries a refresh.
		lv_newsList.setEmptyView(tip);
		lv_newsList
				.setXListViewListener(new MU_XListView.IXListViewListener() {
					@Override
					public void onRefresh() {
						refresh();
					}

					@Override
					public void onLoadMore() {
						loadMore();
					}
				});
		lv_newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(getActivity(), ActNewsDetail.class);
				// the list's header view takes position 0
				i.putExtra("detailUrl", allData.get(position - 1).getNewsDetailUrl());
				startActivity(i);
			}
		});
		tip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setListRefresh();
			}
		});

		newsToast = MU_Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
		// The first load runs as soon as the view exists; allData is still empty, so refresh sends
		// a null timestamp.
		setListRefresh();
		return v;
	}

	/**
	 * Puts the tip and the list into their refreshing states before sending the request; used for
	 * the first load and for taps on the tip.
	 */
	private void setListRefresh() {
		tip.setOnRefresh(true);
		lv_newsList.startRefresh();
		refresh();
	}

	/**
	 * Appends each item of newData to both lists in the same order, then redraws. It never clears,
	 * so a caller that wants to replace the list must clear allData and listdata first; newData
	 * must be non-null here.
	 */
	private void SetData() {

		for (Information info : newData) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("newsId", info.getNewsId());
			map.put("newsTitle", info.getNewsTitle());
			map.put("newsBrief", info.getBriefInfo());
			map.put("thumUrl", info.getThumUrl());
			map.put("newsDetailUrl", info.getNewsDetailUrl());
			map.put("picNum", info.getPicNum());
			map.put("timeStamp", info.getTimeStamp());
			listdata.add(map);
			allData.add(info);
		}
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * Asks for items newer than the first, newest item, or sends a null timestamp when the list is
	 * empty. If a refresh is already pending, nothing is sent, and the pull state ends when that
	 * pending reply arrives.
	 */
	private void refresh() {
		if(!isrefresh){
		new ActionInformation(getActivity()).getNewsList(
				"pre",
				(allData == null || allData.isEmpty()) ? null : String
						.valueOf(allData.get(0).getTimeStamp()));
		isrefresh = true;
		}
	}

	/**
	 * Handles a successful "pre" reply. For example, with a page size of 10, 3 new items and 20
	 * shown give 23 rows with the 3 new ones first; 10 or more new items replace the list,
	 * dropping the old rows.
	 */
	private void getRefreshReply() {
		isrefresh = false;
		tip.setOnRefresh(false);
		if (newData == null || newData.isEmpty()) {

			new MU_Toast(getActivity()).showBottomShortToast("没有更多刷新~");
		} else {
			new MU_Toast(getActivity()).showBottomShortToast("成功刷新"
					+ newData.size() + "条");
			// fewer than a full page: keep the old items after the new ones
			if (newData.size() < ConstantCommon.PAGESIZE) {
				// This copy has to happen before allData is cleared below, and newData comes first
				// so the newest items stay at the top.
				newData.addAll(allData);
			}
			// Both lists are emptied and rebuilt from newData, which now holds the whole list.
			allData.clear();
			listdata.clear();
			SetData();
		}
		lv_newsList.stopRefresh();
	}

	/**
	 * Asks for items older than the last item's timestamp; only one such request is pending at a
	 * time.
	 */
	private void loadMore() {
		if(!isloadmore){
		new ActionInformation(getActivity()).getNewsList(
				"more",
				(allData == null || allData.isEmpty()) ? null : String
						.valueOf(allData.get(allData.size() - 1).getTimeStamp()));
		isloadmore = true;
		}
	}

	private void loadMoreReply() {
		isloadmore = false;
		if (newData == null || newData.isEmpty()) {
			new MU_Toast(getActivity()).showBottomShortToast("无更多加载~");
		} else {
			new MU_Toast(getActivity()).showBottomShortToast("加载了"
					+ newData.size() + "条信息~");
			// A non-empty reply is appended after the rows already shown.
			SetData();
		}
		lv_newsList.stopLoadMore();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered until onDestroy, so a reply that arrives while the screen is stopped still
		// clears its pending flag.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				newsListRece,
				new IntentFilter(ConstantInformation.GET_NEWSLIST_RESULT));
		// The thumbnail receiver is registered for the same span as the list receiver.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				picRece,
				new IntentFilter(ConstantInformation.GET_NEWSPIC_RESULT));
	}

	@Override
	public void onDestroy() {
		// Unregisters both receivers, matching the registrations in onCreate.
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				newsListRece);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				picRece);
	}

	/**
	 * Handles list replies. With no state extra, any data is appended directly. State "0" is an
	 * error whose msg is shown in the toast. Any other state is sent on by pageType, where a null
	 * pageType counts as "pre".
	 */
	public class NewsListRece extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MULog.v("NewsListRece", "NewsListRece");
			String pageType = intent.getStringExtra("pageType");
			String state = intent.getStringExtra("state");
			String msg = intent.getStringExtra("msg");
			// Replaced on every reply, errors included, before any branch runs.
			newData = intent.getParcelableArrayListExtra("data");
			tip.setOnRefresh(false);
			// Any reply clears the refresh flag, whichever request it answers.
			isrefresh = false;
			if (state == null) {
				if (newData != null) {
					SetData();
				}
			} else {
				// 错误返回
				if (state.equals("0")) {
					// Only the error branch clears isloadmore here; a successful "more" reply
					// clears it in loadMoreReply.
					isloadmore = false;
					newsToast.setText(msg);
					newsToast.show();
					lv_newsList.stopRefresh();
					lv_newsList.stopLoadMore();
					if (pageType == null
							|| pageType.equals("pre")) {
						lv_newsList.stopRefresh();
					} else {
						lv_newsList.stopLoadMore();
					}
				} else {
					// 成功返回
					if (pageType == null
							|| pageType.equals("pre")) {
						getRefreshReply();
					} else {
						loadMoreReply();
					}
				}
			}

		}
	}

	public class NewsListAdapter extends BaseAdapter {

		private Context c;
		private List<HashMap<String, Object>> data;

		public NewsListAdapter(Context c, List<HashMap<String, Object>> data) {
			this.c = c;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data == null ? 0 : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Two layouts: position 0 uses the top layout and every other position uses the regular
		 * one. getViewTypeCount returns 2 so that the list recycles views within one type, and the
		 * holder cast below matches the layout.
		 */
		final int VIEW_TYPE = 2;
		final int TYPE_1 = 0;
		final int TYPE_2 = 1;

		@Override
		public int getItemViewType(int position) {

			return position == 0 ? TYPE_1 : TYPE_2;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 vh1 = null;
			ViewHolder2 vh2 = null;

			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case TYPE_1:
					vh1 = new ViewHolder1();
					convertView = LayoutInflater.from(c).inflate(
							R.layout.item_infomation_newslist_top, null);
					vh1.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
					vh1.tvTitle = (TextView) convertView
							.findViewById(R.id.tv_title);
					vh1.tvBrief = (TextView) convertView
							.findViewById(R.id.tv_brief);
					convertView.setTag(vh1);
					break;
				case TYPE_2:
					vh2 = new ViewHolder2();
					convertView = LayoutInflater.from(c).inflate(
							R.layout.item_infomation_newslist, null);
					vh2.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
					vh2.ivPic2 = (ImageView) convertView.findViewById(R.id.iv_pic2);
					vh2.tvTitle = (TextView) convertView
							.findViewById(R.id.tv_title);
					vh2.tvBrief = (TextView) convertView
							.findViewById(R.id.tv_brief);
					convertView.setTag(vh2);
					break;
				}
			} else {
				switch (type) {
				case TYPE_1:
					vh1 = (ViewHolder1) convertView.getTag();
					break;
				case TYPE_2:
					vh2 = (ViewHolder2) convertView.getTag();
					break;
				}
			}

			
			// Decodes the thumbnail file named by thumUrl on every call, at half width and height,
			// so a quarter of the pixels. An unreadable file gives null, and the default picture
			// is shown instead.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			Bitmap bm = BitmapFactory.decodeFile(data.get(position)
					.get("thumUrl").toString(),options);
			switch (type) {
			case TYPE_1:
				if (bm == null) {
					vh1.ivPic.setImageResource(R.drawable.pic_default);
				} else {
					vh1.ivPic.setImageBitmap(bm);
				}
				vh1.tvTitle
						.setText(data.get(position).get("newsTitle").toString());
				vh1.tvBrief
						.setText(data.get(position).get("newsBrief").toString());
				break;

			case TYPE_2:
				vh2.tvTitle
						.setText(data.get(position).get("newsTitle").toString());
				vh2.tvBrief
						.setText(data.get(position).get("newsBrief").toString());
				// picNum 0 hides the thumbnail and shows a file icon in the second image view; any
				// other count shows the thumbnail or the default picture.
				if(allData.get(position).getPicNum()==0){
					vh2.ivPic.setVisibility(View.GONE);
					vh2.ivPic2.setVisibility(View.VISIBLE);
					vh2.ivPic2.setImageResource(R.drawable.icon_file);
				}else{
					vh2.ivPic.setVisibility(View.VISIBLE);
					vh2.ivPic2.setVisibility(View.GONE);
					if (bm == null) {
					vh2.ivPic.setImageResource(R.drawable.pic_default);
				} else {
					vh2.ivPic.setImageBitmap(bm);
				}
				}
				break;
			}
			return convertView;
		}

		public class ViewHolder1 {
			public ImageView ivPic;
			public TextView tvTitle;
			public TextView tvBrief;
		}
		public class ViewHolder2 {
			public ImageView ivPic;
			public ImageView ivPic2;
			public TextView tvTitle;
			public TextView tvBrief;
		}
	}

	/**
	 * Takes a downloaded thumbnail's local path for a news id and stores it in both the model and
	 * the adapter map at the first matching index, then redraws. An id that matches no item is
	 * ignored.
	 */
	class PicRece extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("id");
			String path = intent.getStringExtra("path");
			MULog.v("getNewsId", id);
			if (listdata != null) {
				for (int i = 0; i < allData.size(); i++) {
					if (allData.get(i).getNewsId().equals(id)) {
						allData.get(i).setThumUrl(path);
						listdata.get(i).put("thumUrl", path);
						adapter.notifyDataSetChanged();
						return;
					}
				}
			} else {
				return;
			}

		}
	}

}
