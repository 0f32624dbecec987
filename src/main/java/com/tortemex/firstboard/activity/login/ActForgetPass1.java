/*
 * First step of password reset. It reads a phone number, asks ActionLogin to send a reset
 * verification code to it, and passes the number to ActForgetPass2 without waiting for any reply.
 * The title's back button goes back to ActLogin.
 */
package com.tortemex.firstboard.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionLogin;
import com.tortemex.mu.widget.MU_Title_Style1;

public class ActForgetPass1 extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_reg1);
		MU_Title_Style1 title =(MU_Title_Style1) this.findViewById(R.id.act_reg_title);
		title.init("忘记密码", R.drawable.style_btn_title_back, -1, true, false,true);
		title.setLeftBtnOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the login screen explicitly and then finishes, so this screen does not
				// stay on the back stack.
				Intent i=new Intent(ActForgetPass1.this,ActLogin.class);
				startActivity(i);
				
				ActForgetPass1.this.finish();
				
			}
		});
		final EditText et=(EditText) this.findViewById(R.id.step1content);
		Button btn=(Button) this.findViewById(R.id.getvirifycode);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String phonenum=et.getText().toString();
				// The request is fired and the screen moves on at once. The number travels as the
				// phonenum extra, which ActForgetPass2 reads back under that same key.
				new ActionLogin(ActForgetPass1.this).getVerifyCodeResetPass(phonenum);
				Intent i=new Intent(ActForgetPass1.this,ActForgetPass2.class);
				i.putExtra("phonenum", phonenum);
				startActivity(i);	
				ActForgetPass1.this.finish();
				
			}
		});
		super.onCreate(savedInstanceState);
	}

}
