/*
 * Subscribes to the affair whose id arrives in the "id" intent extra, sending that id and the text
 * typed by the user through ActionAffair.setItemFav. The reply comes back on the "setItemFav"
 * local broadcast, which this screen hears only between onStart and onStop. The progress dialog is
 * shown on each tap and cancelled by every reply.
 */
package com.tortemex.firstboard.activity.affair;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionAffair;
import com.tortemex.mu.widget.MU_Dialog;
import com.tortemex.mu.widget.MU_Title_Style1;
import com.tortemex.mu.widget.MU_Toast;

public class ActAffairSubscribe extends Activity {
	private ActionAffair action;
	private BroadcastReceiver receiver;

	private MU_Title_Style1 title;
	private ProgressDialog waitingDialog;
	private TextView textView;
	private Button btn;
	private EditText editText;
	private String affairId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_affair_subscribe);
		affairId = getIntent().getStringExtra("id");
		textView = (TextView) findViewById(R.id.TextView01);
		// The id is shown as received, with no lookup.
		textView.setText(affairId);
		title = (MU_Title_Style1) findViewById(R.id.act_title);
		title.init("流程订阅", R.drawable.style_btn_title_back, -1, true, false,
				true);
		title.setLeftBtnOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActAffairSubscribe.this.finish();
			}
		});

		editText = (EditText) findViewById(R.id.editText1);

		waitingDialog = MU_Dialog.makeProgressDialog(this, "请稍候", "正在加载数据",
				1);
		action = new ActionAffair(this);
		btn = (Button) findViewById(R.id.button1);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				waitingDialog.show();
				// Unlike the two-element array here, ActAffairMain sends five elements to
				// setItemFav: id, three keywords and user id.
				action.setItemFav(new String[] { affairId,
						editText.getText().toString() });

			}
		});
		// State "0" shows the failure and keeps the screen open. Any other state returns the id as
		// the result and closes the screen.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				waitingDialog.cancel();
				if (intent.getStringExtra("state").equals("0")) {
					new MU_Toast(ActAffairSubscribe.this)
							.showBottomShortToast("设置失败\n" + intent.getStringExtra("msg"));
					return;
				}
				new MU_Toast(ActAffairSubscribe.this)
						.showBottomShortToast("订阅成功");
				Intent resultData = new Intent();
				resultData.putExtra("id", affairId);
				// The caller receives ActAffairMain.REQUEST_SUB as the result code and the affair
				// id under "id".
				ActAffairSubscribe.this.setResult(ActAffairMain.REQUEST_SUB, resultData);
				ActAffairSubscribe.this.finish();

			}
		};
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		// Registered for the visible period only, matching the unregister in onStop.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("setItemFav"));
		super.onStart();
	}

	@Override
	protected void onStop() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onStop();
	}

}
