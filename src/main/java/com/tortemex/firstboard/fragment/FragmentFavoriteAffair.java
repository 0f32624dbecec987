/*
 * Shows the user's favorited affairs in a pull-to-refresh, load-more list. Requests go out through
 * ActionFavorite, and each result comes back as a local broadcast that AffairListRece routes, by
 * pageType, to the refresh or load-more handler. The receiver is registered only between onStart
 * and onStop. Loaded items are held twice: as Affair objects in allData and as display maps in
 * listdata. SetData appends to both together and a cancel removes from both together, so their
 * indexes stay aligned. The isrefresh and isloadmore flags block a second request of the same kind
 * until its reply arrives.
 */
package com.tortemex.firstboard.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionFavorite;
import com.tortemex.firstboard.constant.ConstantCommon;
import com.tortemex.firstboard.constant.ConstantFavorite;
import com.tortemex.firstboard.model.Affair;
import com.tortemex.mu.util.MULog;
import com.tortemex.mu.widget.MU_Dialog;
import com.tortemex.mu.widget.MU_TipView;
import com.tortemex.mu.widget.MU_Toast;
import com.tortemex.mu.widget.MU_XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 收藏楼盘动态fragment
 * 
 */
public class FragmentFavoriteAffair extends Fragment {

	private List<HashMap<String, Object>> listdata;
	private AffairListAdapter adapter;

	private Toast toast;
	private MU_XListView lvList;
	private MU_TipView tip;
	/**
	 * Set by each broadcast and read by the reply handlers that broadcast triggers, so it only
	 * holds the latest page.
	 */
	ArrayList<Affair> newData;
	ArrayList<Affair> allData;
	private boolean isrefresh;
	private boolean isloadmore;
	private AffairListRece affairListRece;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_favorite_affair, container,
				false);
		lvList = (MU_XListView) v.findViewById(R.id.lv_list);
		tip = (MU_TipView) v.findViewById(R.id.tip);
		allData = new ArrayList<Affair>();
		listdata = new ArrayList<HashMap<String, Object>>();
		adapter = new AffairListAdapter(getActivity(), listdata);
		lvList.setAdapter(adapter);
		lvList.setPullLoadEnable(true);
		lvList.setEmptyView(tip);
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
		tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MULog.d("FavoriteAffair", "FavoriteAffair");
				// Shows the tip's busy state and the list's refresh header, then requests; refresh
				// does nothing if one is already in flight.
				tip.setOnRefresh(true);
				lvList.startRefresh();
				refresh();
			}
		});
		toast = MU_Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
		affairListRece = new AffairListRece();
		tip.setOnRefresh(true);
		// The initial load asks for the first page with no timestamp, the same request refresh
		// sends when the list is empty. isrefresh is not set here.
		new ActionFavorite(FragmentFavoriteAffair.this.getActivity())
				.getFavoriteAffairList("pre", null);
		return v;
	}

	public class AffairListRece extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String pageType = intent.getStringExtra("pageType");
			String state = intent.getStringExtra("state");
			String msg = intent.getStringExtra("msg");
			newData = intent.getParcelableArrayListExtra("data");
			tip.setOnRefresh(false);
			// State "0" is the failure path: the message is shown, the matching in-flight flag is
			// cleared and the list's spinner is stopped without touching the data. A missing
			// pageType counts as a refresh.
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

	/**
	 * Appends every item of newData to both lists, mapping id, title, time text and time value
	 * into the keys the adapter and cancel handler read.
	 */
	private void SetData() {
		for (Affair info : newData) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", info.getId());
			map.put("name", info.getTitle());
			map.put("time", info.getTimeStr());
			map.put("timeStamp", info.getTimeLong());
			listdata.add(map);
			allData.add(info);
		}
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		// Refresh sends the timeLong of the first held item as its cursor and load more sends that
		// of the last. Either sends null when nothing is loaded yet.
		if (!isrefresh) {
			new ActionFavorite(FragmentFavoriteAffair.this.getActivity())
					.getFavoriteAffairList("pre",
							allData == null || allData.isEmpty() ? null
									: String.valueOf(allData.get(0)
											.getTimeLong()));
			isrefresh = true;
		}
	}

	// 更新数据
	private void getRefreshReply() {
		isrefresh = false;
		tip.setOnRefresh(false);
		if (newData == null || newData.isEmpty()) { // 无更多刷新
			new MU_Toast(FragmentFavoriteAffair.this.getActivity())
					.showBottomShortToast("没有更多刷新~");
		} else { // 成功刷新
			new MU_Toast(FragmentFavoriteAffair.this.getActivity())
					.showBottomShortToast("成功刷新" + newData.size() + "条");
			// Order matters here: old items are appended to newData before allData is cleared.
			// With 3 new items and 20 held, the list is rebuilt with 23. A page of PAGESIZE or
			// more items replaces the old items entirely.
			if (newData.size() < ConstantCommon.PAGESIZE) { // 如果新数据比一页默认条数量少则追加原有数据
				newData.addAll(allData);
			}
			// 更新数据
			allData.clear();
			listdata.clear();
			SetData();
		}
		lvList.stopRefresh();
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		if (!isloadmore) {
			new ActionFavorite(FragmentFavoriteAffair.this.getActivity())
					.getFavoriteAffairList(
							"more",
							allData == null || allData.isEmpty() ? null : String.valueOf(allData
									.get(allData.size() - 1).getTimeLong()));
			isloadmore = true;
		}
	}

	// 加载更多回调
	private void loadMoreReply() {
		// Clears the flag first, so a later load more is allowed even when this one brought
		// nothing.
		isloadmore = false;
		if (newData == null || newData.isEmpty()) { // 无更多加载
			new MU_Toast(FragmentFavoriteAffair.this.getActivity())
					.showBottomShortToast("无更多加载~");
		} else {
			new MU_Toast(FragmentFavoriteAffair.this.getActivity())
					.showBottomShortToast("加载了" + newData.size() + "条信息~");
			SetData();
		}
		lvList.stopLoadMore();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop, so replies that arrive while the fragment
		// is stopped are not delivered here.
		LocalBroadcastManager.getInstance(FragmentFavoriteAffair.this
				.getActivity()).registerReceiver(
				affairListRece,
				new IntentFilter(ConstantFavorite.GET_FAVORITE_AFFAIRLIST_RESULT));
	}

	@Override
	public void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(FragmentFavoriteAffair.this
				.getActivity()).unregisterReceiver(affairListRece);
	}

	public class AffairListAdapter extends BaseAdapter {
		private Context c;
		private List<HashMap<String, Object>> data;

		public AffairListAdapter(Context c, List<HashMap<String, Object>> data) {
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(c).inflate(
						R.layout.item_favorite_affairlist, null);
				vh.tvName = (TextView) convertView
						.findViewById(R.id.tv_affairname);
				vh.tvCreateTime = (TextView) convertView
						.findViewById(R.id.tv_createtime);
				vh.btnCancelFavorite = (Button) convertView
						.findViewById(R.id.btn_cancelfavorite);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tvName.setText(data.get(position).get("name").toString());
			vh.tvCreateTime.setText(data.get(position).get("time").toString());
			vh.btnCancelFavorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MU_Dialog.showDoneCancelDialog(FragmentFavoriteAffair.this
							.getActivity(), "您确定取消关注此条信息吗？", "提示", "确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The cancel request takes the Affair id from allData, which
									// shares indexes with the adapter's maps.
									new ActionFavorite(
											FragmentFavoriteAffair.this
													.getActivity())
											.cancelFavoriteById(allData.get(
													position).getId());
									// Removes the same index from both lists to keep them aligned;
									// position is the one captured when this row was bound.
									allData.remove(position);
									data.remove(position);
									adapter.notifyDataSetInvalidated();
								}
							}, "取消", null);
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public TextView tvName;
			public TextView tvCreateTime;
			public Button btnCancelFavorite;
		}
	}
}
