/*
 * Shows the user's favorited new-house projects in a pull-to-refresh list, with an edit mode for
 * removing favorites in bulk. Requests go out through ActionFavorite, and answers come back as
 * local broadcasts. ProjectListRece stores each page in newData and routes it to the refresh or
 * load-more handler, and both handlers feed SetData. SetData appends each project to allData (the
 * models) and to listdata (the maps the adapter draws), so the two lists share indexes, and
 * removals and thumbnail updates touch both at the same index. Each row's checkbox state lives in
 * its map as the string "0" or "1".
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionFavorite;
import com.tortemex.firstboard.activity.favorite.ActFavorite;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseAroundCheck;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseInfo;
import com.tortemex.firstboard.constant.ConstantCommon;
import com.tortemex.firstboard.constant.ConstantFavorite;
import com.tortemex.firstboard.model.NewHouse;
import com.tortemex.mu.util.MULog;
import com.tortemex.mu.widget.MU_TipView;
import com.tortemex.mu.widget.MU_Toast;
import com.tortemex.mu.widget.MU_XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentFavoriteProject extends Fragment {
	private MU_XListView lvList;
	/**
	 * Row maps drawn by the adapter, kept index-aligned with allData by SetData, the confirm
	 * button and PicRece.
	 */
	private List<HashMap<String, Object>> listdata;
	private ProjectListAdapter adapter;
	/**
	 * Each flag is set when its request is sent and cleared by the reply, so a second pull before
	 * the reply sends nothing.
	 */
	private boolean isrefresh, isloadmore;
	private ProjectListRece projectListRece;
	private PicRece picRece;
	private MU_TipView tip;
	private Button btnCheckall, btnOk;
	/**
	 * Read by the adapter on every bind to show or hide the row checkboxes.
	 */
	private boolean isEdit;
	private CancelFavoriteListRece cancelListRece;
	/**
	 * Page from the latest list reply. The reply handlers and SetData read it, and a short refresh
	 * page also gets the old rows appended to it.
	 */
	ArrayList<NewHouse> newData;
	ArrayList<NewHouse> allData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_favorite_project, container,
				false);
		isEdit = false;
		lvList = (MU_XListView) v.findViewById(R.id.lv_list);
		tip = (MU_TipView) v.findViewById(R.id.tip);
		btnCheckall = (Button) v.findViewById(R.id.btn_checkall);
		btnOk = (Button) v.findViewById(R.id.btn_ok);
		// Both lists are created once here and only cleared or changed in place later, because the
		// adapter keeps the listdata reference.
		allData=new ArrayList<NewHouse>();
		listdata = new ArrayList<HashMap<String, Object>>();
		adapter = new ProjectListAdapter(getActivity(), listdata);
		lvList.setAdapter(adapter);
		lvList.setPullLoadEnable(true);
		lvList.setEmptyView(tip);

		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(getActivity(),ActNewHouseInfo.class);
				// The click position is shifted down by one before indexing allData, so row
				// position 1 opens allData index 0.
				i.putExtra("projectId", allData.get(position-1).getProjectId());
				i.putExtra("proName", allData.get(position-1).getProName());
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

		// Tapping the empty view starts a manual refresh, with the same in-flight guard as a pull.
		tip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MULog.d("FavoriteProject","FavoriteProject");
				tip.setOnRefresh(true);
				lvList.startRefresh();
				refresh();
			}
		});

		btnCheckall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks every row while any is unchecked, else unchecks them all.
				String isCheck = "0";
				for (HashMap<String, Object> map : listdata) {
					if (map.get("isCheck").equals("0")) {
						isCheck = "1";
					}
				}
				// The icon is set inside this loop, so with an empty list it stays as it was.
				for (int i = 0; i < listdata.size(); i++) {
					HashMap<String, Object> map = listdata
							.get(i);
					if (isCheck.equals("1")) {
						map.put("isCheck", "1");
						btnCheckall
								.setCompoundDrawablesWithIntrinsicBounds(
										null,
										getResources()
												.getDrawable(
														R.drawable.tab_selectall_focus),
										null, null);
					} else {
						map.put("isCheck", "0");
						btnCheckall
								.setCompoundDrawablesWithIntrinsicBounds(
										null,
										getResources()
												.getDrawable(
														R.drawable.tab_selectall),
										null, null);
					}
				}
				adapter.notifyDataSetInvalidated();
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collects the checked rows' indexes and project ids in one pass.
				String projectIds = new String();
				ArrayList<Integer> positions = new ArrayList<Integer>();
				for (int i = 0; i < listdata.size(); i++) {
					HashMap<String, Object> map = listdata
							.get(i);
					if (map.get("isCheck").equals("1")) {
						// Inserting at the front leaves the indexes in descending order, so
						// checked rows 1 and 3 give [3, 1].
						positions.add(0, i);
						// Ids are joined with "|", so checked ids a and b give "a|b".
						projectIds += (projectIds.isEmpty() ? "" : "|") + map.get("projectId");
					}
				}
				// Removing the highest index first keeps the lower indexes valid, and the int cast
				// selects remove-by-index rather than remove-by-object on both lists.
				for (Integer i : positions) {
					listdata.remove((int) i);
					allData.remove((int) i);
				}
				// Rows leave the screen before the server answers. CancelFavoriteListRece only
				// shows the result and does not restore rows.
				ActionFavorite af = new ActionFavorite(getActivity());
				af.cancelFavoriteList(projectIds);
				setEditMode(false);
				adapter.notifyDataSetInvalidated();
			}
		});

		projectListRece = new ProjectListRece();
		picRece = new PicRece();
		cancelListRece=new CancelFavoriteListRece();
		// Puts the empty view in its loading state until ProjectListRece receives the first reply.
		tip.setOnRefresh(true);
		ActionFavorite af=new ActionFavorite(getActivity());
		// First page request: "pre" with no cursor. Its reply arrives through ProjectListRece.
		af.getFavoriteProjectList("pre", null);
		return v;
	}

	private void refresh() {
		if (!isrefresh) {
			// The cursor is the first row's timestamp, or null when nothing is loaded yet.
			new ActionFavorite(getActivity()).getFavoriteProjectList("pre", allData.isEmpty() ? null : allData.get(0).getTimeStamp());
			isrefresh = true;
		}
	}

	/**
	 * On a non-empty page, the list is rebuilt from newData. If the page is shorter than PAGESIZE,
	 * the old rows follow the new ones. If it is full, only the new page remains.
	 */
	private void getRefreshReply() {
		isrefresh = false;
		tip.setOnRefresh(false);
		if (newData != null && !newData.isEmpty()) {
			MU_Toast toast = new MU_Toast(getActivity());
			toast.showBottomShortToast("成功刷新" + newData.size() + "条");
			// For example, 3 new projects on a page shorter than PAGESIZE with 10 old rows give 13
			// rows, new ones first.
			if(newData.size()<ConstantCommon.PAGESIZE){
				newData.addAll(allData);
			}
			// Both lists are cleared before SetData, which only appends.
			allData.clear();
			listdata.clear();
			SetData();
		} else {
			MU_Toast toast = new MU_Toast(getActivity());
			toast.showBottomShortToast("没有更多刷新~");
		}
		// The refresh animation stops on both the data and the no-data path.
		lvList.stopRefresh();
	}

	/**
	 * 填充数据
	 */
	private void SetData() {
		// Rebuilds nothing on its own; getRefreshReply clears first, while loadMoreReply keeps
		// existing rows and adds these after them.
		for (NewHouse nh : newData) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("projectId", nh.getProjectId());
			map.put("proName", nh.getProName());
			map.put("addr", nh.getAddr());
			map.put("avgPrice", nh.getAvgPrice());
			map.put("childZone", nh.getChildZone());
			map.put("thumUrl", nh.getThumUrl());
			map.put("openState",nh.getOpenState());
			map.put("timeStamp",nh.getTimeStamp());
			// New rows start unchecked, whatever the check-all button shows.
			map.put("isCheck", "0");
			listdata.add(map);
			allData.add(nh);
		}
		adapter.notifyDataSetInvalidated();
	}

	private void loadMore() {
		if (!isloadmore) {
			ActionFavorite af=new ActionFavorite(getActivity());
			// The cursor is the last row's timestamp as a string, so the server pages on from the
			// oldest loaded entry.
			af.getFavoriteProjectList("more", allData==null?null:String.valueOf(allData.get(allData.size()-1).getTimeStamp()));
			isloadmore = true;
		}
	}

	/**
	 * Appends a non-empty page after the existing rows, or only shows a toast when the page is
	 * empty.
	 */
	private void loadMoreReply() {
		isloadmore = false;
		if (newData != null && !newData.isEmpty()) {
			MU_Toast toast = new MU_Toast(getActivity());
			toast.showBottomShortToast("加载了" + newData.size()
					+ "条信息~");
			SetData();
		} else {
			MU_Toast toast = new MU_Toast(getActivity());
			toast.showBottomShortToast("没有更多信息加载~");
		}
		lvList.stopLoadMore();
	}

	/**
	 * Holds the same list the fragment mutates, so the fragment only needs to notify the adapter
	 * after changing listdata.
	 */
	public class ProjectListAdapter extends BaseAdapter {
		private Context c;
		private List<HashMap<String, Object>> data;

		public ProjectListAdapter(Context c, List<HashMap<String, Object>> data) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A new row view is inflated only when none is recycled, and its child views are
			// cached in the tag for later binds.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(c).inflate(
						R.layout.item_newhouse_list, null);
				vh.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
				vh.ivMark=(ImageView) convertView.findViewById(R.id.iv_mark);
				vh.tvMark=(TextView) convertView.findViewById(R.id.tv_mark);
				vh.llMark=(LinearLayout) convertView.findViewById(R.id.ll_mark);
				
				vh.llAround=(LinearLayout) convertView.findViewById(R.id.ll_around);
				vh.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				vh.tvLocation = (TextView) convertView
						.findViewById(R.id.tv_location);
				vh.tvAvgPrice = (TextView) convertView
						.findViewById(R.id.tv_avgPrice);
				vh.tvAddress = (TextView) convertView
						.findViewById(R.id.tv_address);
				vh.cbEdit = (CheckBox) convertView.findViewById(R.id.cb_edit);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 decodes the file at half its width and height, a quarter of the
			// pixels.
			options.inSampleSize = 2;
			// thumUrl is read as a local file path, which PicRece replaces when a picture arrives.
			final Bitmap bm = BitmapFactory.decodeFile(data.get(position)
					.get("thumUrl").toString(), options);
			vh.ivPic.setImageBitmap(bm);
			vh.tvName.setText(data.get(position).get("proName")
					.toString());
			vh.tvLocation.setText(data.get(position).get("childZone")
					.toString());
			vh.tvAvgPrice.setText(data.get(position).get("avgPrice")
					.toString());
			vh.tvAddress.setText(data.get(position).get("addr")
					.toString());
			// openState values 1 to 4 each choose an icon, a background and a label.
			int openStateInt=Integer.valueOf(data.get(position)
					.get("openState").toString());
			String mark = "";
			int markResource = 0, markBackground=0;
			switch (openStateInt) {
			case 1:
				markResource = R.drawable.icon_nosale;
				markBackground =R.drawable.bg_situation1;
				mark = "未开盘";
				break;
			case 2:
				markResource = R.drawable.icon_sale;
				markBackground =R.drawable.bg_situation2;
				mark = "在售";
				break;
			case 3:
				markResource = R.drawable.icon_lastperiod;
				markBackground =R.drawable.bg_situation3;
				mark = "尾盘";
				break;
			case 4:
				markResource = R.drawable.icon_soldout;
				markBackground =R.drawable.bg_situation4;
				mark = "售罄";
				break;
			default:
				break;
			}
			// Any other openState leaves resource id 0 and an empty label, which clears the mark a
			// recycled row may still show.
			vh.ivMark.setImageResource(markResource);
			vh.llMark.setBackgroundResource(markBackground);
			vh.tvMark.setText(mark);
			
			// The listener captures this bind's position, so the around screen opens for the row
			// the view currently shows.
			vh.llAround.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(),ActNewHouseAroundCheck.class);
					i.putExtra("projectId", data.get(position).get("projectId").toString());
					i.putExtra("proName", data.get(position).get("proName").toString());
					startActivity(i);
				}
			});
			// The previous bind's listener goes first, so setChecked cannot write to that row.
			vh.cbEdit.setOnCheckedChangeListener(null);
			if (data.get(position).get("isCheck").equals("0")) {
				vh.cbEdit.setChecked(false);
			} else {
				vh.cbEdit.setChecked(true);
			}
			// Visibility follows isEdit on every bind, so setEditMode only has to notify the
			// adapter.
			if (isEdit) {
				vh.cbEdit.setVisibility(View.VISIBLE);
			} else {
				vh.cbEdit.setVisibility(View.GONE);
			}

			// Writes the checkbox state back into the row's map, where the check-all and confirm
			// buttons read it.
			vh.cbEdit
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								data.get(position)
										.put("isCheck", "1");
							} else {
								data.get(position)
										.put("isCheck", "0");
							}
						}
					});
			return convertView;
		}

		public class ViewHolder {
			ImageView ivPic, ivMark;
			TextView tvName, tvLocation, tvAvgPrice, tvAddress, tvMark;
			CheckBox cbEdit;
			LinearLayout llMark,llAround;
		}
	}

	/**
	 * Does nothing while allData is empty. Otherwise it shows or hides the bar holding the confirm
	 * button, sets isEdit, unchecks every row and resets the check-all icon.
	 */
	public void setEditMode(boolean flag) {
		if (allData.size()>0) {
			if (flag) {
				((LinearLayout) btnOk.getParent()).setVisibility(View.VISIBLE);
				isEdit = true;
			} else {
				((LinearLayout) btnOk.getParent()).setVisibility(View.GONE);
				isEdit = false;
			}
			for (int i = 0; i < listdata.size(); i++) {
				HashMap<String, Object> map = listdata
						.get(i);
				map.put("isCheck", "0");
				btnCheckall
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources()
										.getDrawable(
												R.drawable.tab_selectall),
								null, null);
			}
			adapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * Handles list replies for both request kinds. The reply's data is stored in newData before
	 * either handler runs.
	 */
	public class ProjectListRece extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String pageType = intent.getStringExtra("pageType");
			String state = intent.getStringExtra("state");
			String msg = intent.getStringExtra("msg");
			tip.setOnRefresh(false);
			newData = intent.getParcelableArrayListExtra("data");
			// State "0" is a failure. The message is shown, both in-flight flags are cleared and
			// both animations stop, so the next pull can send again.
			if (state.equals("0")) {
				ActFavorite.toast.setText(msg);
				ActFavorite.toast.show();
				isrefresh = false;
				isloadmore = false;
				lvList.stopLoadMore();
				lvList.stopRefresh();
			} else {
				// A null or "pre" page type goes to the refresh path, and any other value goes to
				// load-more.
				if (pageType != null && !pageType.equals("pre")) {
					loadMoreReply();
				} else {
					getRefreshReply();
				}
			}
		}
	}

	/**
	 * Stores a downloaded thumbnail path on the matching project and redraws the list.
	 */
	class PicRece extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("id");
			String path = intent.getStringExtra("path");
			if (listdata != null) {
				// Matches on projectId in allData, then writes the same index in listdata, which
				// relies on the two lists being aligned. Only the first match is updated.
				for (int i=0;i<allData.size();i++){
					if(allData.get(i).getProjectId().equals(id)){
						allData.get(i).setThumUrl(path);
						listdata.get(i).put("thumUrl", path);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Only reports the bulk cancel result, with the server message on failure or a fixed success
	 * text otherwise.
	 */
	public class CancelFavoriteListRece extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String state=intent.getStringExtra("state");
			if(state.equals(ConstantFavorite.FAIL)){
				String msg=intent.getStringExtra("msg");
				ActFavorite.toast.setText(msg);
			}else{
				ActFavorite.toast.setText("取消关注成功~");
			}
			ActFavorite.toast.show();
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Receivers stay active until onDestroyView, so a reply sent while the screen is stopped
		// still clears its pending flag.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				projectListRece,
				new IntentFilter(ConstantFavorite.GET_FAVORITE_PROJECTLIST_RESULT));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				picRece,
				new IntentFilter(ConstantFavorite.GET_FAVORITEPIC_RESULT));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				cancelListRece,
				new IntentFilter(ConstantFavorite.GET_FAVORITE_CANCELFAVORITELIST_RESULT));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each receiver registered in onActivityCreated is released here, so a recreated view
		// registers fresh receivers without doubling them.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				projectListRece);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				picRece);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				cancelListRece);
	}
}
