/*
 * Screen where a developer user enters an activation code during registration. Pressing the button
 * shows a waiting dialog, and the result comes back as a local broadcast with action
 * "activateCode". The receiver listens only between onStart and onStop. A state of "0" shows the
 * message as a toast, and any other state moves on to ActReg1 with a "vip" flag and closes this
 * screen.
 */
package com.tortemex.firstboard.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.tortemex.firstboard.action.ActionLogin;
import com.tortemex.mu.widget.MU_Dialog;
import com.tortemex.mu.widget.MU_Title_Style1;
import com.tortemex.mu.widget.MU_Toast;

public class ActRegVipActivate extends Activity {

	/**
	 * Built once in onCreate, shown by the button and cancelled by the receiver on every reply,
	 * whether it succeeded or failed.
	 */
	private ProgressDialog waitingDlg;
	private BroadcastReceiver receiver;
	private ActionLogin action;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_reg_activate);
		action=new ActionLogin(this);
		
		MU_Title_Style1 title=(MU_Title_Style1)findViewById(R.id.act_reg_title);
		title.init("开发商用户注册",R.drawable.style_btn_title_back,-1,true,false,true);
		title.setLeftBtnOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}});
		
		final EditText text = (EditText)findViewById(R.id.editText1);
		waitingDlg = MU_Dialog.makeProgressDialog(this, "正在验证，请稍候", "提示",
				1);
		Button btn = (Button)findViewById(R.id.button1);
		btn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// The click only shows the dialog; it stays up until the receiver below gets an
				// "activateCode" broadcast.
				waitingDlg.show();
			}});
		
		
		receiver= new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {					
				waitingDlg.cancel();
				
				// Senders must include a "state" extra; "0" is treated as failure with "msg"
				// shown, and any other value counts as success.
				String result = intent.getStringExtra("state");
				String msg = intent.getStringExtra("msg");
				if(result.equals("0"))
				{
	
					new MU_Toast(ActRegVipActivate.this).showBottomShortToast(msg);
				}
				else
				{
					Intent inte = new Intent(ActRegVipActivate.this,ActReg1.class);
					// Opens the next registration step with vip set to true, and finish() drops
					// this screen so Back does not return to it.
					inte.putExtra("vip", true);
					startActivity(inte);
					finish();
				}		
			}			
		};	
		super.onCreate(savedInstanceState);
	}
	


	@Override
	protected void onStart() {
		IntentFilter filter = new IntentFilter("activateCode");
		// Registered in onStart and removed in onStop, so each start/stop cycle adds and removes
		// the receiver exactly once.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
		super.onStart();
	}



	@Override
	protected void onStop() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onStop();
	}



	
	
}
