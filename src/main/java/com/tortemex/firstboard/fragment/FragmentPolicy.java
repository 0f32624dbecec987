/*
 * Shows a pull-to-refresh, paged list of policy items with a title and a brief, and opens the same
 * detail screen as the news list when an item is tapped. ActionInformation.getPolicyList sends a
 * "pre" request keyed by the first item's timestamp or a "more" request keyed by the last item's.
 * PolicyListRece sends each broadcast reply on to getRefreshReply or loadMoreReply, and SetData
 * appends policyData to allData and listdata in matching order. There is no thumbnail receiver,
 * and the adapter uses one text-only layout.
 */
package com.tortemex.firstboard.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

public class FragmentPolicy extends Fragment {

	private MU_XListView lv_policyList;
	private MU_TipView tip;
	ArrayList<Information> allData;
	/**
	 * Items of the latest reply, overwritten by every broadcast; null when the reply has no "data"
	 * extra.
	 */
	ArrayList<Information> policyData;
	/**
	 * Shared by reference with the adapter, so it is only cleared and appended in place.
	 */
	private List<HashMap<String, Object>> listdata;
	private PolicyListAdapter adapter;
	private PolicyListRece policyListRece = new PolicyListRece();
	/**
	 * Set while a "pre" request is pending; any list reply clears it.
	 */
	private boolean isrefresh;
	/**
	 * Set while a "more" request is pending; cleared by an error reply or by loadMoreReply.
	 */
	private boolean isloadmore;
	private Toast policyToast;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MULog.v("FragmentPolicy", "FragmentPolicy");
		View v = inflater.inflate(R.layout.fragment_policy, container, false);

		lv_policyList = (MU_XListView) v.findViewById(R.id.lv_policylist);
		tip = (MU_TipView) v.findViewById(R.id.tip);
		allData = new ArrayList<Information>();
		listdata = new ArrayList<HashMap<String, Object>>();
		adapter = new PolicyListAdapter(getActivity(), listdata);
		lv_policyList.setAdapter(adapter);
		lv_policyList.setPullLoadEnable(true);
		lv_policyList.setEmptyView(tip);
		lv_policyList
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
		lv_policyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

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

		policyToast = MU_Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
		// The first load runs as soon as the view exists, with a null timestamp because allData is
		// empty.
		setListRefresh();
		return v;
	}

	private void setListRefresh() {
		tip.setOnRefresh(true);
		lv_policyList.startRefresh();
		refresh();
	}

	/**
	 * Appends each item of policyData to both lists in the same order and redraws; callers that
	 * replace the list clear both lists first.
	 */
	private void SetData() {

		for (Information info : policyData) {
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
	 * Asks for items newer than the first item, or sends a null timestamp when the list is empty;
	 * does nothing while a refresh is pending.
	 */
	private void refresh() {
		if(!isrefresh){
		new ActionInformation(getActivity()).getPolicyList(
				"pre",
				(allData == null || allData.isEmpty()) ? null : String
						.valueOf(allData.get(0).getTimeStamp()));
		isrefresh = true;
		}

	}

	/**
	 * Handles a successful "pre" reply. For example, with a page size of 10, 4 new items and 15
	 * shown give 19 rows with the new ones first; a full page replaces the old rows.
	 */
	private void getRefreshReply() {
		isrefresh = false;
		tip.setOnRefresh(false);
		if (policyData == null || policyData.isEmpty()) {

			new MU_Toast(getActivity()).showBottomShortToast("没有更多刷新~");
		} else {
			new MU_Toast(getActivity()).showBottomShortToast("成功刷新"
					+ policyData.size() + "条");
			// fewer than a full page: keep the old items after the new ones
			if (policyData.size() < ConstantCommon.PAGESIZE) {
				// Must run before allData is cleared below, and keeps the new items at the top.
				policyData.addAll(allData);
			}
			allData.clear();
			listdata.clear();
			SetData();
		}
		lv_policyList.stopRefresh();
	}

	/**
	 * Asks for items older than the last item's timestamp; only one such request is pending at a
	 * time.
	 */
	private void loadMore() {
		if(!isloadmore){
		new ActionInformation(getActivity()).getPolicyList(
				"more", (allData == null || allData.isEmpty()) ? null : String
						.valueOf(allData.get(allData.size() - 1).getTimeStamp()));
		isloadmore = true;}
	}

	private void loadMoreReply() {
		isloadmore = false;
		if (policyData == null || policyData.isEmpty()) {
			new MU_Toast(getActivity()).showBottomShortToast("无更多加载~");
		} else {
			new MU_Toast(getActivity()).showBottomShortToast("加载了"
					+ policyData.size() + "条信息~");
			// A non-empty reply is appended after the rows already shown.
			SetData();
		}
		lv_policyList.stopLoadMore();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver stays registered until onDestroy, so a reply sent while the screen is
		// stopped still clears its pending flag.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				policyListRece,
				new IntentFilter(ConstantInformation.GET_POLICYLIST_RESULT));
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in onCreate.
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				policyListRece);
	}

	/**
	 * A state of "0" is an error whose msg is shown in the toast; any other state is a success
	 * sent on by pageType, where a null pageType counts as "pre".
	 */
	public class PolicyListRece extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MULog.v("PolicyListRece", "PolicyListRece");
			String pageType = intent.getStringExtra("pageType");
			String state = intent.getStringExtra("state");
			String msg = intent.getStringExtra("msg");
			// Replaced on every reply, errors included.
			policyData = intent.getParcelableArrayListExtra("data");
			tip.setOnRefresh(false);
			isrefresh = false;
			// 错误返回
			if (state.equals("0")) {
				// Only the error branch clears isloadmore here; a successful "more" reply clears
				// it in loadMoreReply.
				isloadmore = false;
				policyToast.setText(msg);
				policyToast.show();
				lv_policyList.stopRefresh();
				lv_policyList.stopLoadMore();
				if (pageType == null
						|| pageType.equals("pre")) {
					lv_policyList.stopRefresh();
				} else {
					lv_policyList.stopLoadMore();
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

	public class PolicyListAdapter extends BaseAdapter {

		private Context c;
		private List<HashMap<String, Object>> data;

		public PolicyListAdapter(Context c, List<HashMap<String, Object>> data) {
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
		 * Every row uses one layout with a title and a brief; a recycled view brings its holder
		 * back through getTag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;

			if (convertView == null) {

				vh = new ViewHolder();
				convertView = LayoutInflater.from(c).inflate(
						R.layout.item_infomation_policy, null);
				vh.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				vh.tvBrief = (TextView) convertView
						.findViewById(R.id.tv_brief);
				convertView.setTag(vh);

			} else {

				vh = (ViewHolder) convertView.getTag();

			}
			vh.tvTitle
					.setText(data.get(position).get("newsTitle").toString());
			vh.tvBrief
					.setText(data.get(position).get("newsBrief").toString());	
			return convertView;
		}

		public class ViewHolder {
			public TextView tvTitle;
			public TextView tvBrief;
		}
	}

}
