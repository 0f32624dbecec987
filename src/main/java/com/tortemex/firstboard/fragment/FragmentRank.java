/*
 * Shows a ranking list that is filled by broadcasts, not by return values. refresh and loadMore
 * ask ActionInformation for a "pre" or "more" page, keyed by the timestamp of the first or last
 * shown row. RankListRece later stores the reply in newData and routes it to getRefreshReply or
 * loadMoreReply. The two pending flags allow one request of each kind at a time, and the receiver
 * clears them. listdata, which backs the adapter, and allData hold the same rows in the same
 * order, so a tapped row maps to its Ranking for ActReportDetail.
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
import com.tortemex.firstboard.activity.report.ActReportDetail;
import com.tortemex.firstboard.constant.ConstantCommon;
import com.tortemex.firstboard.constant.ConstantInformation;
import com.tortemex.firstboard.model.Ranking;
import com.tortemex.mu.widget.MU_TipView;
import com.tortemex.mu.widget.MU_Toast;
import com.tortemex.mu.widget.MU_XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**@category 排行榜Fragment
 * */
public class FragmentRank extends Fragment {
	/**
	 * Empty-list view; tapping it retries the first load.
	 */
	private MU_TipView tip;

	private RankListAdapter adapter;

	private RankListRece rankListRece = new RankListRece();

	/**
	 * One toast is reused for every failure message, so a new error replaces the one on screen.
	 */
	private Toast rankToast;

	/**
	 * True from sending a "pre" request until any reply arrives; further refreshes are dropped
	 * meanwhile.
	 */
	private boolean isrefresh;

	/**
	 * True from sending a "more" request until a load-more reply or a failure reply arrives.
	 */
	private boolean isloadmore;

	/**
	 * Row maps shown by the adapter, kept index-aligned with allData so click positions match.
	 */
	private List<HashMap<String, Object>> listdata;

	ArrayList<Ranking> allData;

	/**
	 * Rows from the latest reply, overwritten by every broadcast, failed ones included.
	 */
	ArrayList<Ranking> newData;

	boolean isFirst;

	private MU_XListView lv_rankList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isFirst = true;
		super.onCreate(savedInstanceState);
		// The receiver stays registered until onDestroy, so a reply sent while the screen is
		// stopped still clears its pending flag.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				rankListRece,
				new IntentFilter(ConstantInformation.GET_RANKLIST_RESULT));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_rank, container, false);
		lv_rankList=(MU_XListView)v.findViewById(R.id.lv_ranklist);
		
		tip = (MU_TipView) v.findViewById(R.id.tip);
		// Both lists are rebuilt with each new view, so a recreated view starts empty and its
		// first refresh is sent without a timestamp.
		listdata = new ArrayList<HashMap<String, Object>>();
		allData=new ArrayList<Ranking>();
		adapter = new RankListAdapter(getActivity(), listdata);
		lv_rankList.setAdapter(adapter);
		lv_rankList.setPullLoadEnable(true);
		lv_rankList.setEmptyView(tip);
		lv_rankList.setXListViewListener(new MU_XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refresh();
			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});

		lv_rankList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position is shifted by one because of the list header
				String detailUrl=allData.get(position-1).getDetailUrl();
				String attachUrl=allData.get(position-1).getAttachUrl();
				String attachName=allData.get(position-1).getAttachName();
				Intent detailIntent=new Intent(getActivity(),ActReportDetail.class);
				detailIntent.putExtra("detailUrl", detailUrl);
				detailIntent.putExtra("attachUrl", attachUrl);
				detailIntent.putExtra("attachName", attachName);
				startActivity(detailIntent);
			}
			
		});
		
		tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getrankListData();
			}
		});
		rankToast = MU_Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
		getrankListData();
		return v;
	}

	/**
	 * Starts a load with visible progress on both the tip view and the list header; also used as
	 * the tip's retry action.
	 */
	public void getrankListData() {
		tip.setOnRefresh(true);
		lv_rankList.startRefresh();
		refresh();
	}

	/**
	 * Appends newData to both lists in step and redraws; it never clears, so callers that replace
	 * the list must clear both lists first.
	 */
	private void SetData(){
		for (Ranking r:newData) {
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("rankingId", r.getRankingId());
			map.put("name", r.getRankingName());
			map.put("attachUrl", r.getAttachUrl());
			map.put("attachName", r.getAttachName());
			map.put("detailUrl", r.getDetailUrl());
			map.put("timeStamp", r.getTimeStamp());
			listdata.add(map);
			allData.add(r);
		}
		adapter.notifyDataSetInvalidated();
	}
	
	/**
	 * Asks for rows before the first shown row and sends null when nothing is shown; a call while
	 * one is pending is ignored.
	 */
	private void refresh() {
		if (!isrefresh) {
			new ActionInformation(getActivity())
					.getRankList(
							"pre",
							(allData == null || allData.isEmpty()) ? null : String.valueOf(allData.get(0).getTimeStamp()));
			isrefresh = true;
		}
	}

	private void getRefreshReply() {
		isrefresh = false;
		tip.setOnRefresh(false);
		// An empty or missing reply only shows a toast and keeps the current rows.
		if (newData == null || newData.isEmpty()) {
			new MU_Toast(getActivity()).showBottomShortToast("没有更多刷新~");
		} else {
			new MU_Toast(getActivity()).showBottomShortToast("成功刷新"
					+ newData.size() + "条");
			// A short page goes in front of the rows already shown: 3 new rows over 20 shown give
			// 23 rows, new ones first. A full page of PAGESIZE rows replaces the old rows
			// entirely.
			if (newData.size() < ConstantCommon.PAGESIZE) {
				newData.addAll(allData);
			}
			// Clearing is required because newData may already contain the old rows; without it
			// they would appear twice.
			allData.clear();
			listdata.clear();
			SetData();
		}
		lv_rankList.stopRefresh();
	}

	/**
	 * Asks for rows after the last shown row, again sending null on an empty list and ignoring
	 * calls while one is pending.
	 */
	private void loadMore() {
		if (!isloadmore) {
			new ActionInformation(getActivity())
					.getRankList(
							"more",
							(allData == null || allData.isEmpty()) ? null : String.valueOf(allData
									.get(allData.size() - 1).getTimeStamp()));
			isloadmore = true;
		}
	}

	/**
	 * Appends the page at the end; an empty page leaves the list as it was.
	 */
	private void loadMoreReply() {
		isloadmore = false;
		if (!(newData == null || newData.isEmpty())) {
			SetData();
		}
		lv_rankList.stopLoadMore();
	}
	
	/**
	 * @category 排行榜适配器
	 * */
	public class RankListAdapter extends BaseAdapter {
		Context context;
		private List<HashMap<String, Object>> data;

		public RankListAdapter(Context context,
				List<HashMap<String, Object>> data) {
			this.context = context;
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
		 * Reuses row views through the ViewHolder kept in the view tag, so findViewById runs only
		 * when a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (null==convertView) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_report_analysis, null);
				vh.tvTitle = (TextView) convertView
						.findViewById(R.id.item_report_analysis_title);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			// The title comes from the "name" key that SetData fills from getRankingName.
			vh.tvTitle.setText(data.get(position).get("name").toString());
			return convertView;
		}

		public class ViewHolder {
			public TextView tvTitle;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the fragment.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				rankListRece);
	}

	/**
	 * @category 排行榜广播接收
	 * */
	public class RankListRece extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String pageType = intent
					.getStringExtra("pageType");
			String state = intent.getStringExtra("state");
			String msg = intent.getStringExtra("msg");
			newData = intent
					.getParcelableArrayListExtra("data");

			// Any reply clears the refresh flag, even a load-more one.
			tip.setOnRefresh(false);
			isrefresh = false;
			// State "0" marks a failure: the server message is shown, both spinners stop and both
			// flags are cleared, whichever request failed.
			if (state.equals("0")) {
				isloadmore = false;
				rankToast.setText(msg);
				rankToast.show();
				lv_rankList.stopRefresh();
				lv_rankList.stopLoadMore();
				if (pageType!=null && !pageType.equals("pre")) {
					lv_rankList.stopLoadMore();
				} else {
					lv_rankList.stopRefresh();
				}
			} else {
				// A null pageType or "pre" counts as a refresh reply; any other value counts as a
				// load-more reply.
				if (pageType!=null && !pageType.equals("pre")) {
					loadMoreReply();
				} else {
					getRefreshReply();
				}
			}
		}
	}
}
