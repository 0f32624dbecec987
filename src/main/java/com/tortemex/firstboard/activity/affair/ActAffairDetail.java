/*
 * Shows one affair whose id arrives in the "id" intent extra. It fills four text views and a list
 * from the "getItemProcess" local broadcast that answers ActionAffair.getItemProcess. A progress
 * dialog opens before the request, and the receiver closes it on any reply, whether it failed or
 * not. The receiver is registered before the request is sent, so a reply broadcast right after the
 * request still finds a listener.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionAffair;
import com.tortemex.mu.widget.MU_Dialog;
import com.tortemex.mu.widget.MU_Title_Style1;
import com.tortemex.mu.widget.MU_Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActAffairDetail extends Activity {
	private ActionAffair action;
	private BroadcastReceiver receiver;

	private MU_Title_Style1 title;
	private SimpleAdapter adapter;
	/**
	 * Backing list shared with the adapter: the receiver appends row maps here and then calls
	 * notifyDataSetChanged, so the adapter must keep this same instance.
	 */
	private List<Map<String, String>> listData;

	private ListView listView;
	private TextView tv1, tv2, tv3, tv4;
	private String affairId;
	private ProgressDialog waitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_affair_detail);
		affairId = getIntent().getStringExtra("id");
		title = (MU_Title_Style1) findViewById(R.id.act_title);
		title.init("详情", R.drawable.style_btn_title_back, -1, true, false,
				true);
		title.setLeftBtnOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActAffairDetail.this.finish();
			}
		});
		tv1 = (TextView) findViewById(R.id.TextView01);
		tv2 = (TextView) findViewById(R.id.TextView02);
		tv3 = (TextView) findViewById(R.id.TextView03);
		tv4 = (TextView) findViewById(R.id.TextView04);
		listView = (ListView) findViewById(R.id.listView1);
		listData = new ArrayList<Map<String, String>>();
		// Each row map's "title" value goes to textView2 and its "date" value to textView3 of
		// item_affair_detail_list.
		adapter = new SimpleAdapter(this, listData,
				R.layout.item_affair_detail_list, new String[] { "title",
						"date" }, new int[] { R.id.textView2, R.id.textView3 });
		listView.setAdapter(adapter);

		waitingDialog = MU_Dialog.showProgressDialog(this, "请稍候", "正在加载数据",
				1);
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				waitingDialog.cancel();
				// A failed reply carries only state and msg.
				if (intent.getStringExtra("state").equals("0")) {
					new MU_Toast(ActAffairDetail.this).showBottomShortToast(intent.getStringExtra("msg"));
					return;
				}
				// A successful reply uses capitalised keys "Id", "Title", "Buy" and "Sail", unlike
				// the lowercase "state" and "msg".
				tv1.setText(intent.getStringExtra("Id"));
				tv2.setText(intent.getStringExtra("Title"));
				tv3.setText(intent.getStringExtra("Buy"));
				tv4.setText(intent.getStringExtra("Sail"));
				ArrayList<String> listTitle = intent
						.getStringArrayListExtra("ListTitle");
				ArrayList<String> listDate = intent
						.getStringArrayListExtra("ListDate");
				// The row count comes from ListTitle, and ListDate is read at the same index, so
				// it needs at least as many entries; for example, three titles need three dates.
				for (int i = 0; i < listTitle.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("title", listTitle.get(i));
					map.put("date", listDate.get(i));
					// Rows are appended, so a second reply would add its rows after the first
					// instead of replacing them.
					listData.add(map);
				}
				adapter.notifyDataSetChanged();
			}
		};
		// Registered until onDestroy, so a reply that comes while the activity is stopped still
		// closes the waiting dialog and fills the screen.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("getItemProcess"));
		action = new ActionAffair(this);
		action.getItemProcess(affairId);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

}
