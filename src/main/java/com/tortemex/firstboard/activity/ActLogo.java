/*
 * Splash screen that sets up the shared database helper and file utility and shows the app
 * version. After a three-second pause on a worker thread it opens ActHome and finishes itself.
 */
package com.tortemex.firstboard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionCommon;
import com.tortemex.firstboard.database.MU_SQLiteHelper;
import com.tortemex.mu.util.MUFileUtil;

public class ActLogo extends Activity {

	private TextView txtV;
	private String userName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_logo);
		
		// 初始化环境参数
		MU_SQLiteHelper.getInstance(getApplicationContext(),
				"firstboard");
		MUFileUtil.init();

		MUSoftApplication app = (MUSoftApplication) getApplication();
		// 定义默认版本号
		txtV = (TextView) findViewById(R.id.act_logo_version);
		txtV.setText("富思博得 v" + app.getAppVersion()+ "\n申请用户请拨打 000-55501234");
		
		userName = new ActionCommon().readPreference(this, "USERNAME", "");
		
		// The wait runs on its own thread so the splash layout keeps drawing during the three
		// seconds.
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
					// Back on the splash screen finishes it; the home screen then stays closed.
					if (!isFinishing()) {
						jumpToNextActivity(ActHome.class);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		th.start();
	}

	private void jumpToNextActivity(Class<?> cls) {
		Intent i = new Intent(this, cls);
		startActivity(i);
		// Finishing the splash removes it from the back stack, so Back on the home screen does not
		// return here.
		finish();
	}

}
