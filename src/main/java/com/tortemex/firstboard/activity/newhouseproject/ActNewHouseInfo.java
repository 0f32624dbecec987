/*
 * Shows a project's hub screen: onCreate asks ActionNewHouse.getBasicInfo for the project from the
 * launching intent, and InfoClick opens detail screens using projectId plus the fields the
 * basic-info reply fills in. Four local broadcast receivers, registered in onStart and removed in
 * onStop, carry the async results: basic info, whether the project is a favorite, and the outcome
 * of adding or cancelling a favorite. The favorite button and several features work only when the
 * stored "USERSTATUS" preference equals "2"; for other users those buttons show a toast instead.
 * isFavorite and the title's right text are kept in step by the favorite receivers, and isFavorite
 * decides which favorite call a tap makes.
 */
package com.tortemex.firstboard.activity.newhouseproject;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionCommon;
import com.tortemex.firstboard.action.ActionFavorite;
import com.tortemex.firstboard.action.ActionNewHouse;
import com.tortemex.firstboard.constant.ConstantFavorite;
import com.tortemex.firstboard.constant.ConstantNewHouse;
import com.tortemex.firstboard.dao.DaoChat;
import com.tortemex.mu.util.MULog;
import com.tortemex.mu.widget.MU_Title_Style2;
import com.tortemex.mu.widget.MU_Toast;

public class ActNewHouseInfo extends Activity
{
	private MU_Title_Style2 title;
	private BasicInfoReceiver basicInfoRece = new BasicInfoReceiver();
	private IsFavoriteReceiver isFavoriteRece = new IsFavoriteReceiver();
	private SetFavoriteReceiver setFavoriteRece = new SetFavoriteReceiver();
	private CancelFavoriteReceiver cancelFavoriteRece = new CancelFavoriteReceiver();
	/**
	 * basicInfoUrl, longitude, latitude and price stay null until BasicInfoReceiver runs, so
	 * buttons pressed before then pass null extras. proName starts from the intent and is then
	 * overwritten by the broadcast value.
	 */
	private String projectId,proName,basicInfoUrl,longitude,latitude,price,userStates;
	/**
	 * Decides whether a tap cancels or adds the favorite; only IsFavoriteReceiver,
	 * SetFavoriteReceiver and CancelFavoriteReceiver change it.
	 */
	private boolean isFavorite = false;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_newhouse_info);
		
		// Marks the message that opened this screen as read. Any exception from reading the extra
		// or from DaoChat is caught and printed, so the screen still opens.
		try
		{
			String msgId = getIntent().getStringExtra("msgId");
			new DaoChat(this).readMsg(msgId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		projectId = getIntent().getStringExtra("projectId");
		proName = getIntent().getStringExtra("proName");
		// Status read with "" passed as the default; the value "2" enables the favorite button
		// here and the restricted buttons in InfoClick.
		userStates = new ActionCommon().readPreference(this,"USERSTATUS","");
		MULog.d("status", userStates+"");
		
		title = (MU_Title_Style2) findViewById(R.id.title);
		// For any status other than "2" the title has no right button, and neither the favorite
		// listener nor the isFavoriteDataByID query is set up.
		if(!userStates.equals("2"))
		{
			title.init("项目信息", 
					R.drawable.style_btn_title_back, -1, "", true, false, true);
		}
		else
		{
			title.init("项目信息", 
					R.drawable.style_btn_title_back, R.drawable.style_btn_right, 
					"收藏", 
					true, true, true);
			title.setRightTxtOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Cancel goes through ActionFavorite and add goes through ActionNewHouse. The
					// button text changes only when the matching result broadcast arrives, not on
					// the tap itself.
					if(isFavorite)
					{
						new ActionFavorite(ActNewHouseInfo.this).cancelFavoriteById(projectId);
					}
					else
					{
						new ActionNewHouse(ActNewHouseInfo.this).setFavoriteByID(projectId);
					}
				}
			});
			// The initial favorite state arrives asynchronously; until IsFavoriteReceiver handles
			// it, isFavorite is false and a tap tries to add the favorite.
			new ActionFavorite(this).isFavoriteDataByID(projectId);
		}
		
		title.setLeftBtnOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		// The reply arrives as "getbasicinforesult" and fills the fields that InfoClick passes to
		// the detail screens.
		new ActionNewHouse(this).getBasicInfo(projectId);
	}
	
	/**
	 * Dispatches every project button by view id; ids not listed do nothing. The sales and surplus
	 * statistics screens receive the id under "idProject", all others under "projectId".
	 */
	public void InfoClick(View view)
	{
		Intent intent;
		switch (view.getId()) 
		{
		case R.id.btn_basicinfo:
			intent = new Intent(this,ActNewHouseBasicInfo.class);
			intent.putExtra("projectId", projectId);
			intent.putExtra("basicInfoUrl", basicInfoUrl);
			startActivity(intent);
			break;
		case R.id.btn_landinfo:
			intent = new Intent(this,ActNewHouseLandInfo.class);
			intent.putExtra("projectId", projectId);
			MULog.v("projectId", projectId);
			startActivity(intent);
			break;
		case R.id.btn_scenery:
			intent = new Intent(this,ActNewHouseScenery.class);
			intent.putExtra("projectId", projectId);
			startActivity(intent);
			break;
		case R.id.btn_locationmap:
			// Example: longitude "0" or "  " shows the hint, while "113.2" and "23.1" open
			// ActNewHouseMap with price, proName and the source tag. A null coordinate throws
			// inside the check and lands in the catch, which shows the same hint.
			try 
			{
				// missing coordinates (including null ones) show a hint instead of the map
				if(longitude.equals("0") || longitude.replaceAll(" ", "").equals("")
						|| latitude.equals("0") || latitude.replaceAll(" ", "").equals(""))
				{
					new MU_Toast(ActNewHouseInfo.this).showBottomShortToast("暂时没有获取到位置信息~");
				}
				else
				{
					intent = new Intent(this,ActNewHouseMap.class);
					intent.putExtra("projectId", projectId);
					intent.putExtra("lng", longitude);
					intent.putExtra("lat", latitude);
					intent.putExtra("price", price);
					intent.putExtra("proName", proName);
					intent.putExtra("pageFrom", ConstantNewHouse.FROM_NEWHOUSEINFO);
					MULog.v("projectId", projectId);
					startActivity(intent);
				}
			} 
			catch (Exception e)
			{
				new MU_Toast(ActNewHouseInfo.this).showBottomShortToast("暂时没有获取到位置信息~");
			}
			break;
		case R.id.btn_supplyinfo:
			// Same status "2" gate as the favorite button; other users get a toast and no screen
			// is started.
			if(userStates.equals("2"))
			{
				intent = new Intent(this,ActNewHouseSupplyInfo.class);
				intent.putExtra("projectId", projectId);
				startActivity(intent);
			}
			else
			{
				new MU_Toast(ActNewHouseInfo.this).showBottomShortToast("此功能仅对开发商开放~");
			}
			break;
		case R.id.btn_salesstatistics:
			if(userStates.equals("2"))
			{
				intent = new Intent(this,ActNewHouseSalesStatistics.class);
				intent.putExtra("idProject", projectId);
				startActivity(intent);
			}
			else
			{
				new MU_Toast(ActNewHouseInfo.this).showBottomShortToast("此功能仅对开发商开放~");
			}
			break;
		case R.id.btn_aroundcontrast:
			intent = new Intent(this,ActNewHouseAroundCheck.class);
			intent.putExtra("projectId", projectId);
			intent.putExtra("proName", proName);
			intent.putExtra("lng", longitude);
			intent.putExtra("lat", latitude);
			startActivity(intent);
			break;
		case R.id.btn_samepricecontrast:
			intent = new Intent(this,ActNewHouseSamePriceCheck.class);
			intent.putExtra("projectId", projectId);
			intent.putExtra("proName", proName);
			intent.putExtra("price", price);
			startActivity(intent);
			break;
		case R.id.btn_surplusstatistics:
			if(userStates.equals("2"))
			{
				intent = new Intent(this,ActNewHouseSaveStatistics.class);
				intent.putExtra("idProject", projectId);
				startActivity(intent);
			}
			else
			{
				new MU_Toast(ActNewHouseInfo.this).showBottomShortToast("此功能仅对开发商开放~");
			}
			break;
		case R.id.btn_openreport:
			intent = new Intent(this,ActNewHouseStocksReport.class);
			intent.putExtra("projectId", projectId);
			startActivity(intent);
			break;
		case R.id.btn_salesrecord:
			// Both branches only show a toast, so this button never opens a screen.
			if(userStates.equals("2"))
			{
				new MU_Toast(ActNewHouseInfo.this).showBottomShortToast("近期成交记录尚未开放，敬请期待~");
			}
			else
			{
				new MU_Toast(ActNewHouseInfo.this).showBottomShortToast("此功能仅对开发商开放~");
			}
			break;
		}
	}
	
	protected void onStart()
	{
		super.onStart();

		// Registered per start and removed in onStop, so results broadcast while the activity is
		// stopped are not applied.
		LocalBroadcastManager.getInstance(this).registerReceiver(basicInfoRece,
	            new IntentFilter("getbasicinforesult"));
		LocalBroadcastManager.getInstance(this).registerReceiver(isFavoriteRece,
	            new IntentFilter(ConstantFavorite.GET_FAVORITE_ISFAVORITE_RESULT));
		LocalBroadcastManager.getInstance(this).registerReceiver(setFavoriteRece,
	            new IntentFilter("setfavoritebyidresult"));
		LocalBroadcastManager.getInstance(this).registerReceiver(cancelFavoriteRece,
	            new IntentFilter(ConstantFavorite.GET_FAVORITE_CANCELFAVORITEBYID_RESULT));
	}

	
	protected void onStop()
	{
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(basicInfoRece);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(isFavoriteRece);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(setFavoriteRece);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelFavoriteRece);
	}
	class BasicInfoReceiver extends BroadcastReceiver
	{
		/**
		 * Overwrites all five fields from the reply without checking any state extra, so a missing
		 * extra turns its field into null.
		 */
		public void onReceive(Context context, Intent intent)
		{
			proName = intent.getStringExtra("proName");
			basicInfoUrl = intent.getStringExtra("basicInfoUrl");
			longitude = intent.getStringExtra("longitude");
			latitude = intent.getStringExtra("latitude");
			price = intent.getStringExtra("price");
		}
	}
	class IsFavoriteReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Any state other than "1" is treated as not a favorite and restores the "收藏" text.
			String state = intent.getStringExtra("state");
			if(state.equals("1"))
			{
				isFavorite = true;
				title.setRightTxt("取消收藏");
			}
			else
			{
				isFavorite = false;
				title.setRightTxt("收藏");
			}
		}
	}
	class SetFavoriteReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String state = intent.getStringExtra("state");
			String msg = intent.getStringExtra("msg");
			// A failed add sets isFavorite back to false, the state the tap started from, and
			// shows the server msg.
			if(state.equals("1"))
			{
				new MU_Toast(ActNewHouseInfo.this).showBottomShortToast("收藏成功！");
				isFavorite = true;
				title.setRightTxt("取消收藏");
			}
			else
			{
				new MU_Toast(ActNewHouseInfo.this).showBottomShortToast(msg+"\n收藏失败！");
				isFavorite = false;
				title.setRightTxt("收藏");
			}
		}
	}
	class CancelFavoriteReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String msg = intent.getStringExtra("msg");
			String state = intent.getStringExtra("state");
			// A failed cancel sets isFavorite back to true, the state the tap started from, and
			// shows the server msg.
			if(state.equals("1"))
			{
				new MU_Toast(ActNewHouseInfo.this).showBottomShortToast("取消成功！");
				isFavorite = false;
				title.setRightTxt("收藏");
			}
			else
			{
				new MU_Toast(ActNewHouseInfo.this).showBottomShortToast(msg+"\n取消失败！");
				isFavorite = true;
				title.setRightTxt("取消收藏");
			}
		}
	}
}
