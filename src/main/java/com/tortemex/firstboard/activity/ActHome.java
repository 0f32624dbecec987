/*
 * Home screen that sends taps on seven tiles and two title-bar buttons to other screens. It also
 * reacts to three local broadcasts: a version result, a logout result and a login result. onCreate
 * reads the saved USERNAME and USERSTATUS preferences once and uses them to pick the title-bar
 * layout and tile artwork. It then asks ActionConnect for a version check and, for a visitor,
 * tries to log in again with the saved credentials. The receivers are registered in onStart and
 * removed in onStop, so broadcasts sent while the screen is stopped are not handled here. Logout
 * runs through a confirm dialog, a progress dialog and ServiceLogin, and the logout receiver
 * clears stored credentials and closes the screen.
 */
package com.tortemex.firstboard.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionCommon;
import com.tortemex.firstboard.action.ActionConnect;
import com.tortemex.firstboard.action.ActionLogin;
import com.tortemex.firstboard.activity.affair.ActAffairWeb;
import com.tortemex.firstboard.activity.chat.ActChatMsgCenter;
import com.tortemex.firstboard.activity.datastatistics.ActDataStatistics;
import com.tortemex.firstboard.activity.favorite.ActFavorite;
import com.tortemex.firstboard.activity.information.ActInformation;
import com.tortemex.firstboard.activity.login.ActLogin;
import com.tortemex.firstboard.activity.newhouseproject.ActNewHouseList;
import com.tortemex.firstboard.activity.report.ActReport;
import com.tortemex.firstboard.constant.ConstantCommon;
import com.tortemex.firstboard.intentservice.ServiceLogin;
import com.tortemex.firstboard.notification.ServiceManager;
import com.tortemex.mu.util.MULog;
import com.tortemex.mu.widget.MU_Dialog;
import com.tortemex.mu.widget.MU_Title_Style1;
import com.tortemex.mu.widget.MU_Toast;

public class ActHome extends Activity {

	private MU_Title_Style1 title;
	/**
	 * Created once in the constructor and reused each time onStart registers it; the other two
	 * receivers are built in init.
	 */
	private VersionReceiver versionBR;
	/**
	 * Kept in a field so the dialog's own cancel button can dismiss it; a new dialog is built on
	 * every tap of the left title button.
	 */
	private AlertDialog dlg;

	private RelativeLayout type_lszx;
	private RelativeLayout type_xfxm;
	private RelativeLayout type_sjtj;
	private RelativeLayout type_fxbg;
	private RelativeLayout type_bjcx;
	private RelativeLayout type_zsscj;
	private RelativeLayout type_xx;
	private BroadcastReceiver logoutReceiver;
	private AlertDialog logoutDlg;
	/**
	 * Read once in init from USERSTATUS and not refreshed on resume; "2" unlocks the sjtj, fxbg
	 * and zsscj tiles, so a later change only takes effect after onCreate runs again.
	 */
	private String status;
	/**
	 * Set from USERNAME in init to choose the title layout, then overwritten with the
	 * application's nickname on every click, and that nickname is what a logout request sends.
	 */
	private String username;
	private LoginBR loginBR;

	public ActHome() {
		versionBR = new VersionReceiver();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home);
		// init must run here because it builds logoutReceiver and loginBR, which onStart
		// registers.
		init();
		// 升级活动
		loadVersion();
		// 自动登录
		MUSoftApplication app = (MUSoftApplication) getApplication();
		// The application object starts every process with VISITOR status, so a fresh start tries
		// auto-login.
		if (app.getUserStatus() == ConstantCommon.USER_STATUS_VISITOR) {
			autoLogin();
		}
	}

	/**
	 * 加载自动登录
	 */
	private void autoLogin() {
		String userName = new ActionCommon().readPreference(this, "USERNAME",
				"");
		String password = new ActionCommon().readPreference(this, "USERPWD", "");
		// Both stored values must be non-empty; a successful logout blanks USERPWD, so no
		// auto-login follows it.
		if (userName != null && password != null && !userName.equals("")
				&& !password.equals("")) {
			new ActionLogin(this).login(userName, password);
		}
	}

	/**
	 * The reply is handled by VersionReceiver, which onStart registers for "fbversionresult".
	 */
	private void loadVersion() {
		// 升级活动
		new ActionConnect(this).loadVersion();
	}

	private void init() {
		title = (MU_Title_Style1) findViewById(R.id.act_home_title);
		type_lszx = (RelativeLayout) findViewById(R.id.act_home_lszx);
		type_xfxm = (RelativeLayout) findViewById(R.id.act_home_xfxm);
		type_sjtj = (RelativeLayout) findViewById(R.id.act_home_sjtj);
		type_fxbg = (RelativeLayout) findViewById(R.id.act_home_fxbg);
		type_bjcx = (RelativeLayout) findViewById(R.id.act_home_bjcx);
		type_zsscj = (RelativeLayout) findViewById(R.id.act_home_zsscj);
		type_xx = (RelativeLayout) findViewById(R.id.act_home_xx);
		username = new ActionCommon().readPreference(this, "USERNAME", "");
		status = new ActionCommon().readPreference(this, "USERSTATUS", "");

		// 判断是否是登陆状态
		if (username == null || username.equals("")) {
			title.init("首页", -1, R.drawable.style_btn_loginright, false, true,
					true);
		} else {
			title.init("首页", R.drawable.style_btn_title_logout, -1, true,
					false, true);
		}
		title.setLeftBtnOnClickListener(new Ocl());
		title.setRightBtnOnClickListener(new Ocl());
		// 设置监听
		type_lszx.setOnClickListener(new Ocl());
		type_xfxm.setOnClickListener(new Ocl());
		type_sjtj.setOnClickListener(new Ocl());
		type_fxbg.setOnClickListener(new Ocl());
		type_bjcx.setOnClickListener(new Ocl());
		type_zsscj.setOnClickListener(new Ocl());
		type_xx.setOnClickListener(new Ocl());

		// 订阅/收藏
		MULog.v("status", status + "");
		// "2".equals(status) keeps this check from throwing when the preference read returns null.
		if ("2".equals(status)) {
			type_zsscj.setBackgroundResource(R.drawable.style_btn_home_favorites);
		} else {
			type_zsscj.setBackgroundResource(R.drawable.style_btn_home_mysub);
		}

		// 退出对话框
		logoutDlg = MU_Dialog.makeProgressDialog(this, "正在注销，请稍候~", "提示", 1);
		// 注销广播接收
		logoutReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String state = intent.getStringExtra("state");
				String msg = intent.getStringExtra("msg");
				// USERNAME was already deleted when logout was confirmed, so success only blanks
				// USERPWD and USERSTATUS. On any other state, USERNAME stays deleted and the
				// message is shown in a toast.
				if (state.equals("1")) {// 成功
					logoutDlg.cancel();
					new ActionCommon().writePreference(ActHome.this, "USERPWD",
							"");
					new ActionCommon().writePreference(ActHome.this, "USERSTATUS", "");
					// finish() only schedules the close, so the XMPP clean-up below still runs in
					// this call.
					ActHome.this.finish();

					// 设置XMPP登录名为空
					SharedPreferences prefs = getSharedPreferences(
							"client_preferences", MODE_PRIVATE);
					// The two values are written with two separate edits, each committed on its
					// own.
					prefs.edit().putString("XMPP_USERNAME", "").commit();
					prefs.edit().putString("XMPP_PASSWORD", "").commit();
					
					// 退出XMPP服务
					ServiceManager serviceManager = new ServiceManager(getApplicationContext());
					serviceManager.stopService();
				} else {// 失败
					logoutDlg.cancel();
					new MU_Toast(ActHome.this)
							.showBottomShortToast("注销失败\n" + msg);
				}
			}
		};

		// 登录广播接收
		loginBR = new LoginBR();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		// 注册广播接收
		LocalBroadcastManager.getInstance(this).registerReceiver(versionBR,
				new IntentFilter("fbversionresult"));
		// Registering in onStart and unregistering in onStop keeps the receivers paired with the
		// visible lifetime of the screen.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				logoutReceiver, new IntentFilter("sendlogout"));
		LocalBroadcastManager.getInstance(this).registerReceiver(loginBR,
				new IntentFilter("sendlogin"));
		super.onStart();
	}

	@Override
	protected void onStop() {
		// 取消广播接收
		LocalBroadcastManager.getInstance(this).unregisterReceiver(versionBR);
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(logoutReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(loginBR);
		super.onStop();
	}

	/**
	 * Time of the last Back press that showed the hint. Starting at 0 makes the first press always
	 * exceed the 2000 ms window.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at t=10000 shows the hint and stores 10000. A press at 11500 (1500
			// ms later) exits, while one at 12500 (2500 ms later) shows the hint again and
			// restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				this.finish();
				System.exit(0);
			}
			// Returning true consumes the key, so the default Back handling does not also close
			// the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reports only failures (state "0") with a toast; a successful login gets no visible reaction
	 * here.
	 */
	class LoginBR extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("state");
			String msg = intent.getStringExtra("msg");
			if (state.equals("0")) {
				new MU_Toast(ActHome.this).showBottomShortToast(msg);
			}
		}
	}

	class Ocl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent;
			MUSoftApplication app = (MUSoftApplication) getApplication();
			// Refreshed before every dispatch, so the logout branch sends the nickname current at
			// the moment of the tap.
			username = app.getNickname();
			switch (v.getId()) {
			case R.id.titlebar_style1_leftbtn:
				//退出按钮
				dlg = MU_Dialog.makeDoneCancelDialog(ActHome.this,
						"确认要退出当前账号吗？", "提示", "取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								dlg.cancel();
							}
						}, "退出",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Order: show the progress dialog, delete USERNAME, then start
								// ServiceLogin with the "sendlogout" action. The outcome comes
								// back to logoutReceiver, which is registered for the same action
								// name.
								logoutDlg.show();
								Intent intent = new Intent(ActHome.this,
										ServiceLogin.class);
								intent.setAction("sendlogout");
								intent.putExtra("username", username);
								new ActionCommon().deletePreference(ActHome.this,
										"USERNAME", "");
								startService(intent);
							}
						});
				dlg.show();
				break;
			case R.id.titlebar_style1_rightbtn:
				//	登录按钮
				intent = new Intent(ActHome.this, ActLogin.class);
				startActivity(intent);
				break;
			case R.id.act_home_lszx:
				intent = new Intent(ActHome.this, ActInformation.class);
				startActivity(intent);
				break;
			case R.id.act_home_xfxm:
				intent = new Intent(ActHome.this, ActNewHouseList.class);
				intent.putExtra("pageFrom", "ActHome");
				startActivity(intent);
				break;
			case R.id.act_home_sjtj:
				// The sjtj, fxbg and zsscj tiles all open only for status "2" and otherwise show
				// the same toast.
				if(status.equals("2")){
					intent = new Intent(ActHome.this, ActDataStatistics.class);
					startActivity(intent);
				}
				else{
					new MU_Toast(ActHome.this).showBottomShortToast("此功能仅对开发商开放~");
				}
				break;
			case R.id.act_home_fxbg:
				if(status.equals("2")){
					intent = new Intent(ActHome.this, ActReport.class);
					startActivity(intent);		
				}
				else{
					new MU_Toast(ActHome.this).showBottomShortToast("此功能仅对开发商开放~");
				}
				break;
			case R.id.act_home_bjcx:
				intent = new Intent(ActHome.this, ActAffairWeb.class);
				startActivity(intent);
				break;
			case R.id.act_home_zsscj:
				if(status.equals("2")){
					intent = new Intent(ActHome.this, ActFavorite.class);
					intent.putExtra("userType", "2");
					startActivity(intent);
				}
				else
				{
					new MU_Toast(ActHome.this).showBottomShortToast("此功能仅对开发商开放~");
				}
				break;
			case R.id.act_home_xx:
				intent = new Intent(ActHome.this, ActChatMsgCenter.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Acts only on state "1". Confirming opens the "url" extra and closes the home screen, while
	 * the cancel button has no listener and just dismisses the dialog.
	 */
	class VersionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("state");
			final String versionName = intent.getStringExtra("version");
			String versonBrief = intent.getStringExtra("introduce");
			final String apkUrl = intent.getStringExtra("url");

			if (state.equals("1")) {
				// Example: version "2.0" and introduce "x" give "发现新版本：2.0\n \n升级功能：\nx".
				String c1 = "发现新版本：" + versionName + "\n " + "\n升级功能：\n"
						+ versonBrief;
				MU_Dialog.showDoneCancelDialog(ActHome.this, c1, "版本升级",
						"确定", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// An ACTION_VIEW intent with the URL as data lets the system pick
								// the app that opens that link.
								Intent intent = new Intent();     
								intent.setAction("android.intent.action.VIEW");    
								Uri content_url = Uri.parse(apkUrl);   
								intent.setData(content_url);  
								startActivity(intent);
								ActHome.this.finish();
							}
						}, "取消", null);
			}
			// 无升级
		}
	}
}
