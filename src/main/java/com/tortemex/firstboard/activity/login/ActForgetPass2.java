/*
 * Second step of password reset. It collects the verification code and the new password entered
 * twice, sends them through ActionLogin, and waits for a local broadcast with action sendRegDone2
 * that carries state and msg extras. The receiver is created in onCreate, registered in onStart
 * and unregistered in onStop, so a reply is handled only while the screen is started. A state of 0
 * shows msg; any other state opens ActHome with the phone number carried over from ActForgetPass1.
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
import android.widget.Toast;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionLogin;
import com.tortemex.firstboard.activity.ActHome;
import com.tortemex.mu.widget.MU_Dialog;
import com.tortemex.mu.widget.MU_Title_Style1;
import com.tortemex.mu.widget.MU_Toast;

public class ActForgetPass2 extends Activity{

	private BroadcastReceiver receiver;
	private AlertDialog waitingDlg;
	/**
	 * Start of the current wait before a code may be requested again, in milliseconds. It is set
	 * when the screen is created and reset each time a new request is allowed.
	 */
	private long lastTime;
	private String phonenum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_reg2);
		MU_Title_Style1 title=(MU_Title_Style1) this.findViewById(R.id.act_reg_title);
		title.init("忘记密码", R.drawable.style_btn_title_back, -1, true, false,true);
		title.setLeftBtnOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(ActForgetPass2.this,ActLogin.class);
				startActivity(i);
				ActForgetPass2.this.finish();
				
			}
		});
		// Null if the activity was started without the phonenum extra.
		phonenum=this.getIntent().getStringExtra("phonenum");
		final EditText et0=(EditText) this.findViewById(R.id.step1content2);
		final EditText et1=(EditText) this.findViewById(R.id.step2content1);
		final EditText et2=(EditText) this.findViewById(R.id.step2content2);
		Button btnSend=(Button)this.findViewById(R.id.sendvirifycode);
		Button btnReget=(Button)this.findViewById(R.id.regetvirifycode);
		waitingDlg=MU_Dialog.makeProgressDialog(this, "正在验证，请稍候", "提示", 1);
		//创建广播接收器
		receiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Closes the dialog that btnSend showed before the request, whatever the outcome.
				waitingDlg.cancel();
				String state=intent.getStringExtra("state");
				String msg =intent.getStringExtra("msg");
				if (state.equals("0")) {
					new MU_Toast(ActForgetPass2.this).showBottomShortToast(msg);
				}else{					
					Intent i=new Intent(ActForgetPass2.this,ActHome.class);
					i.putExtra("phonenum", phonenum);
					startActivity(i);
					ActForgetPass2.this.finish();
				}
			}
		};
		
		lastTime=System.currentTimeMillis();
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					
				String strCode=et0.getText().toString();
				String pass=et1.getText().toString();
				String newpass=et2.getText().toString();
				// Both password fields must match exactly, with no trimming. On a mismatch nothing
				// is sent and the dialog stays hidden.
				if (pass.equals(newpass)) {
					new ActionLogin(ActForgetPass2.this).sendResetPassDone(strCode, pass, newpass);
					waitingDlg.show();
				}else {
					new MU_Toast(ActForgetPass2.this).showBottomShortToast("您输入的密码不一致，请重新输入");
				}
				
			}
		});
		btnReget.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new code is allowed only once 2 minutes (120000 ms) have passed since
				// lastTime; before that, the remaining whole seconds are shown. Example: after
				// 45900 ms, long division gives 45900/1000 = 45, so the toast says 120 - 45 = 75
				// seconds.
				if (System.currentTimeMillis()-lastTime>=2*60*1000) {
					MU_Toast.makeText(ActForgetPass2.this, "重新获取验证码", Toast.LENGTH_LONG).show();
					lastTime=System.currentTimeMillis();
				}else {
					MU_Toast.makeText(ActForgetPass2.this, "还有"+((2*60-(System.currentTimeMillis()-lastTime)/1000))+"秒哦，再耐心等等吧", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		//注册广播接收器
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("sendRegDone2"));
		super.onStart();
	}

	@Override
	protected void onStop() {
		//取消注册广播接收器
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		
		super.onStop();
	}
	
	
}
