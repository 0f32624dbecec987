/*
 * Searches for an affair by three keywords and lets the user subscribe to it or cancel the
 * subscription. Search sends the keywords plus the stored USERID through ActionAffair.getData. The
 * reply on "loadAffairDataP" stores the Affair in data and reveals a result row; tapping that row
 * opens ActAffairDetail for its id. The subscribe button asks for confirmation and then calls
 * setItemFav or setItemUnFav, and those replies flip data's subscribe flag and redraw through
 * setData. One progress dialog is shown before each request and cancelled by each receiver. All
 * three receivers listen only between onStart and onStop.
 */
package com.tortemex.firstboard.activity.affair;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionAffair;
import com.tortemex.firstboard.action.ActionCommon;
import com.tortemex.firstboard.model.Affair;
import com.tortemex.mu.widget.MU_Dialog;
import com.tortemex.mu.widget.MU_Title_Style1;
import com.tortemex.mu.widget.MU_Toast;

public class ActAffairMain extends Activity {
	/**
	 * ActAffairSubscribe passes this value as its result code to setResult.
	 */
	public static final int REQUEST_SUB = 0;
	protected static final String TAG = "ActAffairMain";
	private ActionAffair action;
	private BroadcastReceiver getDataBR, setFavReceiver, setUnfavReceiver;
	/**
	 * Holds the Affair from the latest "loadAffairDataP" reply; the row click and the subscribe
	 * button both read it.
	 */
	private Affair data;
	private MU_Title_Style1 title;
	private Button subscribe;
	private LinearLayout linearLayout;
	private TextView textViewTitle, textViewTime;
	private ProgressDialog waitingDialog;
	private EditText[] editTexts = new EditText[3];
	private Button search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.act_affair_main);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		linearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActAffairMain.this,
						ActAffairDetail.class);
				intent.putExtra("id", data.getId());
				startActivity(intent);

			}
		});
		// The result row stays hidden until a reply with a state other than "0" arrives.
		linearLayout.setVisibility(View.GONE);
		textViewTitle = (TextView) findViewById(R.id.textView1);
		textViewTime = (TextView) findViewById(R.id.textView2);
		subscribe = (Button) findViewById(R.id.button2);
		subscribe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The current subscribe flag picks the dialog: subscribed leads to the cancel
				// confirmation and setItemUnFav, otherwise to the subscribe confirmation and
				// setItemFav.
				if (data.isSubscribe()) {
					MU_Dialog.showDoneCancelDialog(
							ActAffairMain.this,
							"取消订阅，您将不再接受关于该合同的任何消息推送，您确定取消订阅吗？",
							"提示", "确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int i) {
									waitingDialog.show();
									action.setItemUnFav(data.getId());
								}

							}, "取消", null);
				} else {
					MU_Dialog
							.showDoneCancelDialog(
									ActAffairMain.this,
									"友情提示：订阅成功后，可获得与该合同有关的消息的推送。\n您确定订阅此条消息？",
									"提示", "确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int i) {
											waitingDialog.show();
											// Array order is affair id, the three keyword fields
											// as they are now, then the stored USERID read with ""
											// as the default.
											action.setItemFav(new String[] {
													data.getId(),
													editTexts[0].getText()
															.toString(),
													editTexts[1].getText()
															.toString(),
													editTexts[2].getText()
															.toString(),
													new ActionCommon()
															.readPreference(
																	ActAffairMain.this,
																	"USERID", "") });
										}

									}, "取消", null);
				}

			}
		});
		title = (MU_Title_Style1) findViewById(R.id.act_title);
		title.init("办件查询", R.drawable.style_btn_title_back, -1, true, false,
				true);
		title.setLeftBtnOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});

		waitingDialog = MU_Dialog.makeProgressDialog(this, "请稍候", "正在处理",
				1);
		action = new ActionAffair(this);

		// On success, clears the subscribe flag and redraws through setData; on state "0", shows
		// the message and leaves data unchanged.
		setUnfavReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				waitingDialog.cancel();
				String state = intent.getStringExtra("state");
				String msg = intent.getStringExtra("msg");
				if (state.equals("0")) {
					new MU_Toast(ActAffairMain.this)
							.showBottomShortToast("设置失败\n" + msg);
				} else {
					data.setSubscribe(false);
					setData(data);
					new MU_Toast(ActAffairMain.this)
							.showBottomShortToast("取消订阅成功");
					subscribe.setTextColor(Color.BLACK);
					subscribe.setBackgroundResource(R.drawable.style_btn_y);
				}
			}
		};
		getDataBR = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				waitingDialog.cancel();
				String state = intent.getStringExtra("state");
				String msg = intent.getStringExtra("msg");

				// data is replaced before the state check, so a failed reply also overwrites the
				// previously shown affair with whatever "data" extra it carries.
				data = intent.getParcelableExtra("data");
				if (state.equals("0")) {
					new MU_Toast(ActAffairMain.this)
							.showBottomShortToast("获取数据失败\n" + msg);
				} else {
					linearLayout.setVisibility(View.VISIBLE);
					setData(data);
				}
			}
		};
		// On success, sets the subscribe flag and redraws; setData then turns the button into
		// "取消订阅" in white on style_btn_r.
		setFavReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				waitingDialog.cancel();
				String state = intent.getStringExtra("state");
				String msg = intent.getStringExtra("msg");
				if (state.equals("0")) {
					new MU_Toast(ActAffairMain.this)
							.showBottomShortToast("设置失败\n" + msg);
				} else {
					new MU_Toast(ActAffairMain.this)
							.showBottomShortToast("订阅成功");
					data.setSubscribe(true);
					subscribe.setTextColor(Color.WHITE);
					subscribe.setBackgroundResource(R.drawable.style_btn_r);
					setData(data);
				}
			}
		};
		editTexts[0] = (EditText) findViewById(R.id.editText1);
		editTexts[1] = (EditText) findViewById(R.id.editText2);
		editTexts[2] = (EditText) findViewById(R.id.editText3);
		search = (Button) findViewById(R.id.button1);
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// All three fields must be non-empty; for example, if only the third is blank, a
				// toast appears and no request is sent.
				if (editTexts[0].getText().toString().equals("")
						|| editTexts[1].getText().toString().equals("")
						|| editTexts[2].getText().toString().equals("")) {
					new MU_Toast(ActAffairMain.this)
							.showBottomShortToast("关键字不能为空");
				} else {
					// Same order as the subscribe request minus the id: the three keywords, then
					// the stored USERID.
					action.getData(new String[] {
							editTexts[0].getText().toString(),
							editTexts[1].getText().toString(),
							editTexts[2].getText().toString(),
							new ActionCommon().readPreference(
									ActAffairMain.this, "USERID", "") });
					waitingDialog.show();
				}
			}
		});
		super.onCreate(savedInstanceState);
	}

	/**
	 * Writes time and title, then styles the button from the subscribe flag: true gives "取消订阅"
	 * white on style_btn_r, false gives "订阅" black on style_btn_y.
	 */
	private void setData(Affair data) {
		textViewTime.setText(data.getTimeStr());
		textViewTitle.setText(data.getTitle());
		if (data.isSubscribe()) {
			subscribe.setText("取消订阅");
			subscribe.setTextColor(Color.WHITE);
			subscribe.setBackgroundResource(R.drawable.style_btn_r);
		} else {
			subscribe.setText("订阅");
			subscribe.setTextColor(Color.BLACK);
			subscribe.setBackgroundResource(R.drawable.style_btn_y);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Replies that arrive while the activity is stopped reach none of these receivers, so they
		// neither update the screen nor cancel the dialog.
		LocalBroadcastManager.getInstance(this).registerReceiver(getDataBR,
				new IntentFilter("loadAffairDataP"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				setUnfavReceiver, new IntentFilter("setItemUnFav"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				setFavReceiver, new IntentFilter("setItemFav"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(getDataBR);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				setUnfavReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				setFavReceiver);
	}
}
