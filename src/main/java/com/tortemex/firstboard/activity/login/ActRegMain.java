/*
 * Registration entry screen with two choices, both of which open ActReg1 and finish this screen.
 * button2 adds the vip extra set to true; button1 leaves it out, so ActReg1 reads its false
 * default. The title's back button simply finishes.
 */
package com.tortemex.firstboard.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.tortemex.firstboard.R;
import com.tortemex.mu.widget.MU_Title_Style1;

public class ActRegMain extends Activity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_reg_main);
		LinearLayout btn1=(LinearLayout) this.findViewById(R.id.button1);
		btn1.setOnClickListener(this);
		LinearLayout btn2=(LinearLayout) this.findViewById(R.id.button2);
		btn2.setOnClickListener(this);
		MU_Title_Style1 title=(MU_Title_Style1) this.findViewById(R.id.act_reg_title);
		title.init("注册", R.drawable.style_btn_title_back, -1, true, false,true);
		title.setLeftBtnOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActRegMain.this.finish();
			}
		});
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// One listener serves both layouts, told apart by view id; any other id is ignored.
		switch (v.getId()) {
		case R.id.button1:
			Intent intent=new Intent(ActRegMain.this,ActReg1.class);
			startActivity(intent);
			ActRegMain.this.finish();
			break;
		case R.id.button2:			
			Intent intent2=new Intent(ActRegMain.this,ActReg1.class);
			// This extra selects the vip branch of ActReg1, which passes it on to ActReg2.
			intent2.putExtra("vip", true);
			startActivity(intent2);
			ActRegMain.this.finish();
			break;
		default:
			break;
		}
	}
	
}
