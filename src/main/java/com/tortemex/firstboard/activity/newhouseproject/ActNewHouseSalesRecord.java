/*
 * Shows the recent sales-record page: it sets its layout and a title bar whose left button closes
 * the activity, and loads no data.
 */
package com.tortemex.firstboard.activity.newhouseproject;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tortemex.firstboard.R;
import com.tortemex.mu.widget.MU_Title_Style1;

/**
 * 新盘成交记录页面
 * */
public class ActNewHouseSalesRecord extends Activity {
	private MU_Title_Style1 title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_newhouse_salesrecord);
		title = (MU_Title_Style1) findViewById(R.id.title);
		title.init("近期成交记录",R.drawable.style_btn_title_back,-1,
				true,false,true);
		title.setLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	/**
	 * onStart and onStop only call through to the superclass.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
