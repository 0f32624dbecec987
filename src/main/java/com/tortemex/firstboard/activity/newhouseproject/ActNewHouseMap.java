/*
 * Shows new-house locations on an AMap map in one of two modes, chosen by the "pageFrom" extra:
 * nearby projects inside a shaded radius circle, or a single project marker. onCreate forwards the
 * saved state to the MapView, wires the back button and calls init. init first obtains and
 * configures the map through setUpMapIfNeeded, then reads the mode's extras, adds markers and
 * moves the camera. posEstate is the shared target: init sets it and onMapLoaded recentres on it.
 * The marker field holds the single project marker or the last marker clicked, so a tap on empty
 * map can close its info window.
 */
package com.tortemex.firstboard.activity.newhouseproject;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.tortemex.firstboard.R;
import com.tortemex.firstboard.constant.ConstantNewHouse;
import com.tortemex.firstboard.model.NewHousePosition;
import com.tortemex.mu.util.AMapUtil;
import com.tortemex.mu.util.MULog;
import com.tortemex.mu.widget.MU_Title_Style1;
import com.tortemex.mu.widget.MU_Toast;

import java.util.ArrayList;

/**
 * 新盘位置地图页
 */
public class ActNewHouseMap extends Activity implements AMap.OnMapLoadedListener{
	private AMap aMap;
	private MapView aMapView;
	private UiSettings mUiSettings;
	private MU_Title_Style1 title;
	private MarkerOptions mOptions;
	private Marker marker;
	private LatLng posEstate;
	private String estateName;
	private String projectId;
	@SuppressWarnings("unused")
	private CameraPosition CP;
	// 传递过来的目标位置经纬度
	private double estateLat,estateLng;
	
	// 来自旁边楼盘的经纬度数组
	private ArrayList<NewHousePosition> aroundData;
	private String distance;
	private int pageFrom;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_newhouse_map);
		
		aMapView = (MapView) findViewById(R.id.map);
		// The MapView must receive onCreate with the saved state before getMap is called in init;
		// onResume, onPause and onDestroy below forward the rest of the lifecycle.
		aMapView.onCreate(savedInstanceState);
		title = (MU_Title_Style1) findViewById(R.id.title);
		title.init("位置地图",R.drawable.style_btn_title_back,-1,
				true,false,true);
		title.setLeftBtnOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		init();
	}

	private void init() {
		// posEstate starts at the default coordinates so it is never null; each mode below
		// overwrites it with the project's position.
		posEstate = new LatLng(ConstantNewHouse.DEFAULT_LAT, ConstantNewHouse.DEFAULT_LNG);// 设定中心点坐标
		CP =  new CameraPosition.Builder().target(posEstate).zoom(15).bearing(0).tilt(45).build();// 设定地图中心点/缩放级别/地图倾斜角度/地图视角
		Intent intent = getIntent();
		// A missing extra falls back to the single-project mode.
		pageFrom = intent.getIntExtra("pageFrom", ConstantNewHouse.FROM_NEWHOUSEINFO);
		// Runs before the switch because both branches call methods on aMap, which must already be
		// assigned.
		setUpMapIfNeeded();
		// 根据 pageFrom 显示相应的内容
		switch (pageFrom) {
			// pageFrom = 0 显示附近楼盘
			case ConstantNewHouse.FROM_NEWHOUSEAROUND:
				// 取出提供的附近小区的经纬度
				aroundData = intent.getParcelableArrayListExtra("data");
				distance = intent.getStringExtra("distance");
				// Each nearby entry carries its coordinates as strings; Double.valueOf throws
				// NumberFormatException on a non-numeric value and nothing in this branch catches
				// it.
				for(NewHousePosition d:aroundData){
					double lat = Double.valueOf(d.getLatitude());// 纬度
					double lng = Double.valueOf(d.getLongitude());// 经度
					LatLng temLatLng = new LatLng(lat,lng); 
					addMarkersToMap(temLatLng, d.getProName(), d.getPrice());
				}
				// The circle's centre comes from the "lat"/"lng" extras when "lat" is present,
				// otherwise from the first nearby entry, so in that case the list must be
				// non-empty.
				if(((getIntent().getStringExtra("lat"))!=null)){
					estateLat = Double.valueOf(getIntent().getStringExtra("lat"));
					estateLng = Double.valueOf(getIntent().getStringExtra("lng"));
				}else{
					estateLat = Double.valueOf(aroundData.get(0).getLatitude());
					estateLng = Double.valueOf(aroundData.get(0).getLongitude());
				}
				posEstate = new LatLng(estateLat, estateLng);
				CP =  new CameraPosition.Builder().target(posEstate).zoom(15).bearing(0).tilt(45).build();// 设定地图中心点/缩放级别/地图倾斜角度/地图视角
				// Alpha 76 of 255 gives about 30% opacity, and using the same colour for stroke
				// and fill blends the edge into the shading. The radius below reads distance as
				// whole kilometres times 1000, so "3" gives 3000 metres; a decimal string such as
				// "1.5" makes Integer.valueOf throw.
				int fillColor = Color.argb(76, 0, 150, 255);
				// Drawn around the project, now that posEstate holds its coordinates.
				aMap.addCircle(new CircleOptions()
					.center(posEstate)
					.radius(Integer.valueOf(distance)*1000)
					.strokeColor(fillColor)
					.fillColor(fillColor)
					.visible(true));
				// Zoom 16 is animated here; onMapLoaded later recentres on posEstate without
				// changing the zoom.
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(posEstate, 16));

				MULog.d("data", aroundData.size()+"");
				break;
			// pageFrom = 1 显示单个楼盘的位置
			case ConstantNewHouse.FROM_NEWHOUSEINFO:
				projectId = intent.getStringExtra("projectId");
				try {
					// Either coordinate sent as the string "0" means no location is known, so the
					// page shows a toast and closes.
					if(getIntent().getStringExtra("lat").equals("0")||getIntent().getStringExtra("lng").equals("0")){
						new MU_Toast(this).showBottomShortToast("暂时没有获取到位置信息~");
						finish();
					}else{
						estateLat = Double.valueOf(getIntent().getStringExtra("lat"));
						estateLng = Double.valueOf(getIntent().getStringExtra("lng"));
						estateName = getIntent().getStringExtra("proName");
						posEstate = new LatLng(estateLat, estateLng);
					}
					
				} catch (Exception e) {
					// Any exception, such as a missing "lat" extra making .equals throw
					// NullPointerException or a non-numeric coordinate, gets the same toast and
					// close as the "0" case.
					e.printStackTrace();
					new MU_Toast(this).showBottomShortToast("暂时没有获取到位置信息~");
					finish();
				}
				// Uses posEstate and estateName set above; this overload keeps the returned marker
				// in the marker field.
				addMarkersToMap();// 往地图上添加marker
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posEstate, 16));
				break;
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		aMapView.onResume();
		// aMap is assigned only while it is null, so after init this call does nothing. Because
		// aMap is assigned before the readiness check, a failed check is not retried here.
		setUpMapIfNeeded();
	}

	@Override
	protected void onPause() {
		super.onPause();
		aMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		aMapView.onDestroy();
	}

	private void setUpMapIfNeeded() {
		if (aMap == null) {
			aMap = aMapView.getMap();
			// setUpMap runs only when AMapUtil.checkReady accepts the map, so listeners and UI
			// controls are installed at most once.
			if (AMapUtil.checkReady(this, aMap)) {
				setUpMap();
			}
		}
	}
	
	/**
	 * 自定义 info window view
	 * 
	 * @param title
	 * @return view of info window
	 */
	private View getInfoView(String title) {
		// Builds the info-window body as a RelativeLayout holding one wrap-content TextView with
		// the marker title; getInfoContents calls it for each display.
		RelativeLayout view = new RelativeLayout(this);
		TextView textView = new TextView(this);
		textView.setText(title);
		view.addView(textView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		return view;
	}
	
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		mUiSettings = aMap.getUiSettings();
		// With this activity registered, AMap calls onMapLoaded after the map has rendered, which
		// recentres on posEstate.
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		// 设置自定义的InfoWindow
		aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

			// 自定义infowindow窗口
			@Override
			public View getInfoWindow(Marker marker) {
				// Returning null keeps AMap's default window frame and asks getInfoContents for
				// the body.
				return null;
			}

			// 自定义infowindow整体内容
			@Override
			public View getInfoContents(Marker marker) {
				
				return getInfoView(marker.getTitle());
				
			}
		});
		
		// 对marker添加点击监听
		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker EventMarker) {
				
				MULog.d("Marker", EventMarker.getTitle()+"\t"+EventMarker.getSnippet());
				
				EventMarker.showInfoWindow();
				// Remembers the clicked marker so the map-click listener can hide its window
				// later.
				marker = EventMarker;
				// Returning false lets AMap's default marker-click handling run as well.
				return false;
			}
		});
		
		// 对mapView添加点击监听
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				// Tapping empty map closes the remembered marker's info window if it is open.
				if (marker != null && marker.isInfoWindowShown()) {
					marker.hideInfoWindow();
				} 
			}
		});
		
		mUiSettings.setMyLocationButtonEnabled(true); // 设置默认定位按钮是否显示
		mUiSettings.setCompassEnabled(true);// 设置指南针
		mUiSettings.setScaleControlsEnabled(true);// 设置比例尺显示
	}
	
	
	/**
	 * 往地图上添加marker
	 */
	private void addMarkersToMap() {
		// Single-project marker at posEstate, with estateName as both title and snippet and
		// arrow.png from the assets.
		mOptions= new MarkerOptions();
		mOptions.position(posEstate);// 设置位置
		mOptions.title(estateName).snippet(estateName);// 设置title和snnipet
		mOptions.icon(BitmapDescriptorFactory.fromAsset("arrow.png"));
		marker = aMap.addMarker(mOptions);
	}
	/**
	 * 传递一个地址数据，以及相应的名称和价格，加上marker
	 */
	private void addMarkersToMap(LatLng temLatLng,String name,String price) {
		// Builds a nearby-entry marker the same way as the single one, but the returned Marker is
		// not stored.
		mOptions= new MarkerOptions();
		mOptions.position(temLatLng);// 设置位置
		mOptions.title(name).snippet(name);// 设置title和snnipet
		mOptions.icon(BitmapDescriptorFactory.fromAsset("arrow.png"));
		aMap.addMarker(mOptions);
	}
	/**
	 * 地图加载完成后，将视角移到目标位置
	 */
	@Override
	public void onMapLoaded() {
		// Centres on posEstate and keeps the zoom set in init.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(posEstate));
	}
	
}
