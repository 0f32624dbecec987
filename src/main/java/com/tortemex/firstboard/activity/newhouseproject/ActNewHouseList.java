/*
 * Shows a paged list of new-house projects, with pull-to-refresh, load-more, a search screen that
 * sets filters, and each project's distance from the device. Requests go out through
 * ActionNewHouse and their results come back as local broadcasts: NewHouseListRece routes each
 * list result to getRefreshReply or loadMoreReply, and NewHousePicRece fills in thumbnail paths as
 * they arrive. Two lists are kept in step, allData holding NewHouse objects and data holding the
 * adapter's row maps, so the same index names the same project in both. A location fix from
 * LocationClient sets mylat and mylng and rebuilds every row so that distances are recomputed.
 */
package com.tortemex.firstboard.activity.newhouseproject;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionNewHouse;
import com.tortemex.firstboard.constant.ConstantCommon;
import com.tortemex.firstboard.constant.ConstantNewHouse;
import com.tortemex.firstboard.model.NewHouse;
import com.tortemex.mu.util.MULog;
import com.tortemex.mu.widget.MU_TipView;
import com.tortemex.mu.widget.MU_Title_Style2;
import com.tortemex.mu.widget.MU_Toast;
import com.tortemex.mu.widget.MU_XListView;
import com.tortemex.mu.widget.MU_XListView.IXListViewListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 新房子列表
 */
public class ActNewHouseList extends Activity {

	private MU_Title_Style2 title;
	private MU_XListView lvList;
	private NewHouseListAdapter adapter;
	/**
	 * Row maps read by the adapter; SetData, the clears and the picture receiver keep index i here
	 * matched with allData index i.
	 */
	private List<HashMap<String, Object>> data;
	private NewHouseListRece newHouseListRece;
	/**
	 * Set when a refresh or load-more request is sent and cleared when its reply arrives, so only
	 * one request of each kind is pending at a time.
	 */
	private boolean isrefresh, isloadmore;
	/**
	 * newData holds the batch that SetData will append: the last broadcast's list, or a copy of
	 * allData after a location fix.
	 */
	ArrayList<NewHouse> allData, newData;
	private MU_TipView tip;
	private Toast toast;
	/**
	 * pageFrom picks the request type: "ActHome" sends TYPE_HOME and any other value sends
	 * TYPE_CHECK with the zone, childZone and proName filters.
	 */
	private String pageFrom, zone, childZone, proName;

	// 百度地图
	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	private NewHousePicRece picRece;
	/**
	 * Both stay 0 until a location fix arrives, and the adapter treats 0 as "no location" and
	 * hides the distance.
	 */
	private double mylat, mylng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_newhouse_list);
		// The receivers registered below are created inside init, so init has to run before
		// registration.
		init();

		// 注册本地广播监听新房list通知
		LocalBroadcastManager.getInstance(ActNewHouseList.this)
				.registerReceiver(newHouseListRece,
						new IntentFilter("getnewhouselistresult"));

		// 注册本地广播监听新房图片通知
		LocalBroadcastManager.getInstance(ActNewHouseList.this)
				.registerReceiver(picRece,
						new IntentFilter("getnewhousepicresult"));
	}

	/**
	 * Wires the title buttons, list and empty view, sends the first list request for the current
	 * pageFrom, and starts location.
	 */
	private void init() {
		title = (MU_Title_Style2) findViewById(R.id.title);
		title.init("新房项目", R.drawable.style_btn_title_back,
				R.drawable.style_btn_right, "搜索", true, true, true);
		title.setLeftBtnOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setRightTxtOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActNewHouseList.this,
						ActNewHouseCheck.class);
				// The search screen's RESULT_OK reply is handled in onActivityResult, which
				// replaces the filters and reloads the list.
				startActivityForResult(i, 0);
			}
		});

		lvList = (MU_XListView) findViewById(R.id.lv_list);
		tip = (MU_TipView) findViewById(R.id.tip);
		data = new ArrayList<HashMap<String, Object>>();
		allData = new ArrayList<NewHouse>();
		adapter = new NewHouseListAdapter(this, data);
		lvList.setAdapter(adapter);
		lvList.setPullLoadEnable(true);
		lvList.setEmptyView(tip);
		lvList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(ActNewHouseList.this,
						ActNewHouseInfo.class);
				// The list position is one ahead of the allData index, so position 1 opens
				// allData.get(0).
				i.putExtra("projectId", allData.get(position - 1)
						.getProjectId());
				i.putExtra("proName", allData.get(position - 1).getProName());
				startActivity(i);
			}
		});

		lvList.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				refresh();
			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		// The tip is the list's empty view, so tapping it reruns refresh while nothing is listed.
		tip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tip.setOnRefresh(true);
				lvList.startRefresh();
				refresh();
			}
		});

		newHouseListRece = new NewHouseListRece();
		picRece = new NewHousePicRece();

		toast = MU_Toast.makeText(this, "", Toast.LENGTH_LONG);
		pageFrom = getIntent().getStringExtra("pageFrom");
		// The home path sends no filters and no timestamp; the other path first reads the filters
		// from the intent and empties both lists.
		if (pageFrom.equals("ActHome")) {
			tip.setOnRefresh(true);
			ActionNewHouse a = new ActionNewHouse(this);
			a.getNewHouseList(ConstantNewHouse.TYPE_HOME, null, null, null,
					ConstantNewHouse.REFRESH, null);
		} else {
			Intent i = getIntent();
			zone = i.getStringExtra("zone");
			childZone = i.getStringExtra("childZone");
			proName = i.getStringExtra("proName");
			data.clear();
			allData.clear();
			adapter.notifyDataSetInvalidated();
			tip.setOnRefresh(true);
			lvList.startRefresh();
			ActionNewHouse a = new ActionNewHouse(this);
			a.getNewHouseList(ConstantNewHouse.TYPE_CHECK, zone, childZone,
					proName, ConstantNewHouse.REFRESH, null);
		}

		// Zero marks "no fix yet" for the distance check in getView.
		mylat = 0;
		mylng = 0;
		mLocClient = new LocationClient(this); // 声明LocationClient类
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		setLocationOption();
		mLocClient.start();
		MULog.d("aaaa", mLocClient.isStarted() + "");
		if (mLocClient != null) {
			mLocClient.requestLocation();
			MULog.d("aaaa", mLocClient.isStarted() + "");
		}
	}

	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll"); // 设置坐标类型
		// The client keeps asking every 3000 ms until MyLocationListenner stops it after the first
		// non-null fix.
		option.setScanSpan(3000); // 设置发起定位请求的间隔时间为3000ms
		option.disableCache(true);
		option.setPoiDistance(50000);
		mLocClient.setLocOption(option);
	}

	/**
	 * Appends every entry of newData to both data and allData in the same order, precomputing each
	 * row's display values, including distance from the current mylat and mylng.
	 */
	private void SetData() {
		for (NewHouse nh : newData) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("projectId", nh.getProjectId());
			map.put("proName", nh.getProName());
			map.put("addr", nh.getAddr());
			map.put("avgPrice", nh.getAvgPrice());
			map.put("childZone", nh.getChildZone());
			map.put("thumUrl", nh.getThumUrl());
			map.put("openState", nh.getOpenState());
			map.put("timeStamp", nh.getTimeStamp());

			// 按经纬度差粗略估算距离（公里）
			double dis = Math.sqrt(Math.pow(nh.getLat() - mylat, 2)
					+ Math.pow(nh.getLng() - mylng, 2)) * 111;
			// The ".#" pattern keeps one decimal and drops a leading zero, so 0.5 formats as ".5",
			// which parseDouble still reads as 0.5.
			DecimalFormat decimalFormat = new DecimalFormat(".#");// 新的精度
			map.put("distance",
					Double.parseDouble(decimalFormat.format(dis)));

			data.add(map);
			allData.add(nh);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sends the first row's timestamp as the refresh anchor, or null when nothing is listed yet.
	 */
	private void refresh() {
		// This flag keeps a second refresh request from going out until a reply arrives, failed
		// or not.
		if (!isrefresh) {
			String type;
			if (pageFrom.equals("ActHome")) {
				type = ConstantNewHouse.TYPE_HOME;
			} else {
				type = ConstantNewHouse.TYPE_CHECK;
			}

			ActionNewHouse a = new ActionNewHouse(this);
			a.getNewHouseList(type, zone, childZone, proName,
					ConstantNewHouse.REFRESH, allData != null
							&& !allData.isEmpty() ? String.valueOf(allData
							.get(0).getTimeStamp()) : null);
			isrefresh = true;
		}
	}

	/**
	 * Rebuilds both lists from the reply: a full page replaces the old rows, while a shorter
	 * batch, say 3 rows, is put in front of the existing rows.
	 */
	private void getRefreshReply() {
		isrefresh = false;
		tip.setOnRefresh(false);
		if (newData != null && !newData.isEmpty()) {
			toast.setText("成功刷新" + newData.size() + "条");
			toast.show();
			if (newData.size() < ConstantCommon.PAGESIZE) {
				// newData is later iterated by SetData after allData is cleared, so the old rows
				// must be copied in before that clear.
				newData.addAll(allData);
			}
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
	 * Sends the last row's timestamp as the anchor; a non-empty reply is appended after the
	 * existing rows.
	 */
	private void loadMore() {
		if (!isloadmore) {
			String type;
			if (pageFrom.equals("ActHome")) {
				type = ConstantNewHouse.TYPE_HOME;
			} else {
				type = ConstantNewHouse.TYPE_CHECK;
			}

			ActionNewHouse a = new ActionNewHouse(this);
			a.getNewHouseList(type, zone, childZone, proName,
					ConstantNewHouse.LOADMORE, allData != null
							&& !allData.isEmpty() ? String.valueOf(allData.get(
							allData.size() - 1).getTimeStamp()) : null);
			isloadmore = true;
		}
	}

	/**
	 * Appends the batch without clearing, so earlier rows keep their indices in both lists.
	 */
	private void loadMoreReply() {
		isloadmore = false;
		if (newData != null && !newData.isEmpty()) {
			SetData();
			toast.setText("成功加载" + newData.size() + "条~");
			toast.show();
		} else {
			toast.setText("没有更多加载~");
			toast.show();
		}
		lvList.stopLoadMore();
	}

	/**
	 * State "0" is the failure path, which shows the message and just releases the pending flag; a
	 * pageType of null or "pre" means the reply answers a refresh, and any other value means
	 * load-more.
	 */
	public class NewHouseListRece extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String pageType = intent.getStringExtra("pageType");
			String state = intent.getStringExtra("state");
			String msg = intent.getStringExtra("msg");

			// newData is replaced before the state check, so a failed reply also overwrites it.
			newData = intent.getParcelableArrayListExtra("data");
			tip.setOnRefresh(false);
			if (state.equals("0")) {
				toast.setText(msg);
				toast.show();
				tip.setOnRefresh(false);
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
	 * Receivers are registered from onCreate to onDestroy, so list or picture results sent while
	 * another screen is in front are still applied.
	 */
	@Override
	protected void onDestroy() {
		// 取消监听新房list通知
		LocalBroadcastManager.getInstance(ActNewHouseList.this)
				.unregisterReceiver(newHouseListRece);

		// 取消监听新房图片通知
		LocalBroadcastManager.getInstance(ActNewHouseList.this)
				.unregisterReceiver(picRece);
		mLocClient.stop();
		super.onDestroy();
	}

	/**
	 * Finds the first project whose id matches and stores the new path in both lists at that
	 * index, since the adapter decodes the image from the row map.
	 */
	class NewHousePicRece extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("id");
			String path = intent.getStringExtra("path");
			if (data != null) {
				for (int i = 0; i < allData.size(); i++) {
					if (allData.get(i).getProjectId().equals(id)) {
						allData.get(i).setThumUrl(path);
						data.get(i).put("thumUrl",
								path);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	/**
	 * The search screen returns new filters and pageFrom; both lists are emptied and a fresh
	 * TYPE_CHECK request is sent with no anchor, and later refresh and load-more calls pick their
	 * type from the returned pageFrom.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			this.zone = data.getStringExtra("zone");
			childZone = data.getStringExtra("childZone");
			proName = data.getStringExtra("proName");
			pageFrom = data.getStringExtra("pageFrom");
			tip.setOnRefresh(true);
			// The data parameter hides the field here, so this.data is needed to reach the row
			// list.
			this.data.clear();
			allData.clear();
			adapter.notifyDataSetInvalidated();
			ActionNewHouse a = new ActionNewHouse(this);
			a.getNewHouseList(ConstantNewHouse.TYPE_CHECK, zone, childZone,
					proName, ConstantNewHouse.REFRESH, null);
			break;

		default:
			break;
		}
	}

	/**
	 * On the first non-null fix, stores the coordinates, rebuilds all rows so distances use them,
	 * and stops the client.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location != null) {
				MULog.d("position", location.getLatitude() + "\n"
						+ location.getLongitude());
				mylat = location.getLatitude();
				mylng = location.getLongitude();
				// Rows listed before this fix took their distance from 0, 0: SetData lists them
				// again with it.
				newData = new ArrayList<NewHouse>(allData);
				allData.clear();
				data.clear();
				SetData();
				// Stopping here means later periodic fixes no longer rebuild the list.
				mLocClient.stop();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Binds each row map to a recycled item view, reading allData at the same position for the
	 * coordinate check.
	 */
	public class NewHouseListAdapter extends BaseAdapter {

		Context c;
		List<HashMap<String, Object>> data;

		public NewHouseListAdapter(Context c,
				List<HashMap<String, Object>> data) {
			this.c = c;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data == null ? null : data
					.get(position);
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
						R.layout.item_newhouse_list, null);

				vh.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
				vh.ivMark = (ImageView) convertView.findViewById(R.id.iv_mark);
				vh.tvMark = (TextView) convertView.findViewById(R.id.tv_mark);
				vh.llMark = (LinearLayout) convertView
						.findViewById(R.id.ll_mark);
				vh.llAround = (LinearLayout) convertView
						.findViewById(R.id.ll_around);
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tvLocation = (TextView) convertView
						.findViewById(R.id.tv_location);
				vh.tvAvgPrice = (TextView) convertView
						.findViewById(R.id.tv_avgPrice);
				vh.tvAddress = (TextView) convertView
						.findViewById(R.id.tv_address);
				vh.tvDistance = (TextView) convertView
						.findViewById(R.id.tv_distance);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// A sample size of 2 decodes at half width and height; thumUrl is read as a file path,
			// and a failed decode shows the default picture.
			Options options = new Options();
			options.inSampleSize = 2;
			Bitmap bm = BitmapFactory.decodeFile(
					data.get(position).get("thumUrl").toString(), options);
			if (bm == null) {
				vh.ivPic.setImageResource(R.drawable.pic_default);
			} else {
				vh.ivPic.setImageBitmap(bm);
			}

			vh.tvName.setText(data.get(position).get("proName").toString());
			vh.tvLocation.setText(data.get(position).get("childZone")
					.toString());
			vh.tvAvgPrice.setText(data.get(position).get("avgPrice").toString());
			vh.tvAddress.setText(data.get(position).get("addr").toString());
			// Distance is shown only when both the device and the project have nonzero
			// coordinates.
			if (mylat != 0 && mylng != 0
					&& allData.get(position).getLat() != 0
					&& allData.get(position).getLng() != 0) {
				vh.tvDistance.setVisibility(View.VISIBLE);
				vh.tvDistance.setText(data.get(position).get("distance")
						.toString() + "km");
			} else {
				vh.tvDistance.setVisibility(View.GONE);
			}

			// openState is stored as an object and parsed from its text; a value matching no case
			// leaves both resource ids at 0 and the mark text empty.
			int openStateInt = Integer.valueOf(data.get(position)
					.get("openState").toString());

			String mark = "";
			int markResource = 0;
			int markBackground = 0;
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

			default:
				break;
			}

			vh.ivMark.setImageResource(markResource);
			vh.llMark.setBackgroundResource(markBackground);
			vh.tvMark.setText(mark);
			// A new listener is set on each bind so that a recycled view opens the row it now
			// shows, not the one it was built for.
			vh.llAround.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActNewHouseList.this,
							ActNewHouseAroundCheck.class);
					intent.putExtra("projectId", data.get(position)
							.get("projectId").toString());
					intent.putExtra("proName", data.get(position).get("proName")
							.toString());
					startActivity(intent);
				}
			});

			return convertView;
		}

		/**
		 * Caches the item's child views on the view's tag so that recycled rows skip findViewById.
		 */
		public class ViewHolder {
			ImageView ivPic, ivMark;
			TextView tvMark;
			LinearLayout llMark, llAround;
			TextView tvName, tvLocation, tvAvgPrice, tvAddress, tvDistance;
		}

	}
}
