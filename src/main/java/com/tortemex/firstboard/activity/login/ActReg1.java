/*
 * First registration step for both kinds of user, chosen by the boolean vip extra from ActRegMain.
 * An ordinary user enters only a phone number: a verification code is requested and ActReg2 opens
 * at once. A vip user also enters a code in MU_EditText01. That code is sent with
 * sendActivateCode, and the screen waits for the activateCode local broadcast before moving on.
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
import android.widget.LinearLayout;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionLogin;
import com.tortemex.mu.widget.MU_Dialog;
import com.tortemex.mu.widget.MU_Title_Style1;
import com.tortemex.mu.widget.MU_Toast;

public class ActReg1 extends Activity{

	/**
	 * False when the vip extra is absent, which is how the ordinary-user button in ActRegMain
	 * starts this screen.
	 */
	boolean vip=false;
	private BroadcastReceiver receiver;
	private ProgressDialog waitingDlg;
	/**
	 * Set by the button handler and read later by the receiver, so the vip reply uses the number
	 * that was entered at click time.
	 */
	private String phonenum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_reg1);
		waitingDlg=MU_Dialog.makeProgressDialog(this, "正在验证，请稍候", "提示", 1);
		MU_Title_Style1 title=(MU_Title_Style1) this.findViewById(R.id.act_reg_title);
		LinearLayout layout=(LinearLayout) this.findViewById(R.id.LinearLayout01);
		vip=this.getIntent().getBooleanExtra("vip", false);
		// LinearLayout01 is shown only for vip registration and is removed from the layout (GONE)
		// otherwise.
		if (vip) {
			title.init("开发商用户注册", R.drawable.style_btn_title_back, -1, true, false,true);
			layout.setVisibility(View.VISIBLE);
		}else {
			title.init("普通用户注册", R.drawable.style_btn_title_back, -1, true, false,true);
			layout.setVisibility(View.GONE);
		}
		title.setLeftBtnOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(ActReg1.this,ActLogin.class);
				startActivity(i);
				ActReg1.this.finish();
			}
		});
		final EditText et=(EditText) this.findViewById(R.id.step1content);
		final EditText et2=(EditText) this.findViewById(R.id.MU_EditText01);
		Button btn=(Button) this.findViewById(R.id.getvirifycode);
		btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				 phonenum=et.getText().toString();
				if (vip) {
					new ActionLogin(ActReg1.this).sendActivateCode(et2.getText().toString(), phonenum);
				}else {
					new ActionLogin(ActReg1.this).getVerifyCode(phonenum);
					Intent i=new Intent(ActReg1.this,ActReg2.class);
					i.putExtra("phonenum", phonenum);
					startActivity(i);	
					ActReg1.this.finish();
				}
									
			}
		});
		// On a non-zero state, the verification code is requested only now, after activation has
		// succeeded. ActReg2 then receives vip=true, the phone number and the entered code as
		// extras. A state of 0 just shows msg and keeps this screen open.
		receiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				waitingDlg.cancel();
				String state=intent.getStringExtra("state");
				String msg =intent.getStringExtra("msg");
				if (state.equals("0")) {
					new MU_Toast(ActReg1.this).showBottomShortToast(msg);
				}else {
					new ActionLogin(ActReg1.this).getVerifyCode(phonenum);
					Intent i=new Intent(ActReg1.this,ActReg2.class);
					i.putExtra("vip", true);
					i.putExtra("phonenum", phonenum);
					i.putExtra("code", et2.getText().toString());
					startActivity(i);	
					ActReg1.this.finish();
				}
			}
		};
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		//注册广播接收器
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("activateCode"));
		super.onStart();
	}

	@Override
	protected void onStop() {
		//取消注册广播接收器
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		
		super.onStop();
	}
	
	
}
