/*
 * Login screen. It checks the username and password, starts the login request through ActionLogin,
 * and reacts to the reply, which arrives as a local broadcast with action sendlogin. The fields
 * are pre-filled from the USERNAME and USERPWD preferences. This screen writes those after a
 * successful login, and ActReg2 writes them after registration. LoginBR is registered in onStart
 * and removed in onStop, so replies are handled only while the screen is started. The register
 * button leaves for ActRegMain.
 */
package com.tortemex.firstboard.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionCommon;
import com.tortemex.firstboard.action.ActionLogin;
import com.tortemex.firstboard.activity.ActHome;
import com.tortemex.mu.widget.MU_Dialog;
import com.tortemex.mu.widget.MU_Title_Style1;
import com.tortemex.mu.widget.MU_Toast;

public class ActLogin extends Activity{
	private MU_Title_Style1 title;
	private EditText etUsername;
	private EditText etPassword;
	private Button btnLogin;
	private Button btnReg;
	private AlertDialog waitingDlg;//进度条对话框
	/**
	 * Created along with the activity, so onStart and onStop register and remove the same
	 * instance.
	 */
	private LoginBR loginBR = new LoginBR();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_login);
		init();
		initData();
	}
	
	//初始化界面id
	private void init(){
		// Must run after setContentView in onCreate, since every lookup here reads the act_login
		// layout.
		title=(MU_Title_Style1) findViewById(R.id.act_login_title);
		etUsername=(EditText) findViewById(R.id.act_login_et_username);
		etPassword=(EditText)findViewById(R.id.act_login_et_password);
		btnLogin=(Button)findViewById(R.id.act_login_btn_login);
		btnReg=(Button)findViewById(R.id.act_login_btn_reg);		
		waitingDlg=MU_Dialog.makeProgressDialog(this, "正在登录，请稍候", "提示", 1);//初始化进度条
		
		title.init("登录", R.drawable.style_btn_title_back, -1, true, false,true);// title初始化
		
		//为title左键赋予点击事件
		title.setLeftBtnOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActLogin.this.finish();
				
			}
		});
		
		//为btnLogin赋予点击事件
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//拿到用户名和密码
				String username=etUsername.getText().toString();
				// Both fields are checked after trimming, so input of only spaces counts as empty.
				// The username is checked first, and only the first empty field gets the toast and
				// the focus.
				String password=etPassword.getText().toString();
				//判断用户名和密码是否为空
				if (username.trim().equals("")) {
					new MU_Toast(ActLogin.this).showBottomShortToast("用户名不能为空，请重试");
					etUsername.setFocusable(true);//设置获取焦点
					etUsername.requestFocus();// 设置请求焦点
				}else if (password.trim().equals("")) {
					new MU_Toast(ActLogin.this).showBottomShortToast("密码不能为空，请重试");
					etPassword.setFocusable(true);//设置获取焦点
					etPassword.requestFocus();// 设置请求焦点
				}else {
					//发起联网请求
					waitingDlg.show();
					// The dialog is shown before the request starts and is cancelled by LoginBR
					// when the sendlogin reply arrives.
					new ActionLogin(ActLogin.this).login(username, password);
				}
								
			}
		});
		
		btnReg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				Intent i=new Intent(ActLogin.this,ActRegMain.class);
				startActivity(i);
				ActLogin.this.finish();
			}
		});
		
		
	}
	
	private void initData(){
		//登录自动填写显示已经登录的用户名和密码
		String userName=new ActionCommon().readPreference(this, "USERNAME", "");
		String password=new ActionCommon().readPreference(this,"USERPWD","");		
		// The fields are set only when both stored values are non-null and non-empty. If either
		// key is missing, both fields are left as they are.
		if (userName!=null&&password!=null&&!userName.equals("")&&!password.equals("")) {
			etUsername.setText(userName);
			etPassword.setText(password);
		}
	}
			
	@Override
	protected void onStart() {
		//注册广播接收器
		LocalBroadcastManager.getInstance(this).registerReceiver(loginBR, new IntentFilter("sendlogin"));
		super.onStart();
	}

	@Override
	protected void onStop() {
		//取消注册广播接收器
		LocalBroadcastManager.getInstance(this).unregisterReceiver(loginBR);
		super.onStop();
	}



	/**
	 * Handles the sendlogin reply. A state of 0 means failure and msg is shown; any other state is
	 * treated as success.
	 */
	class LoginBR extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			waitingDlg.cancel();
			//得到数据
			String state=intent.getStringExtra("state");
			String msg =intent.getStringExtra("msg");
			//判断数据
			if (state.equals("0")) {
				new MU_Toast(ActLogin.this).showBottomShortToast(msg);
			} else {
				new MU_Toast(ActLogin.this).showBottomShortToast("登录成功~");
				//记录保存登陆成功的用户名和密码				
				String username = etUsername.getText().toString();
				String password = etPassword.getText().toString();
				// Saves what the fields hold when the reply arrives. initData reads these keys
				// back the next time this screen is created.
				new ActionCommon().writePreference(ActLogin.this, "USERNAME", username);
				new ActionCommon().writePreference(ActLogin.this, "USERPWD", password);
				//登录成功之后跳转到其他界面
				Intent i = new Intent(ActLogin.this,ActHome.class);
				startActivity(i);
				//当前界面结束
				ActLogin.this.finish();
			}
			
		}
		
	}	
}
