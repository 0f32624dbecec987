/*
 * Shows stored chat messages on a two-page ViewPager, one page for the "TiXing" type and one for
 * "XiTong", with two tab labels that follow the selected page. onCreate reads the messages from
 * DaoChat into a map, builds one FragmentChatMsgCenter per page, and links tabs, pager and title
 * buttons; the right title button switches the current page's check mode on or off. While the
 * activity is started, two local broadcast receivers reload a page from the database: action "1"
 * reloads page 0 and action "0" reloads page 1. currIndex holds the selected page and is read by
 * the tab highlighting.
 */
package com.tortemex.firstboard.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.dao.DaoChat;
import com.tortemex.firstboard.fragment.FragmentChatMsgCenter;
import com.tortemex.firstboard.model.ChatMsg;
import com.tortemex.mu.widget.MU_Title_Style2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActChatMsgCenter extends FragmentActivity {

	/**
	 * Created in onCreate; registered only between onStart and onStop.
	 */
	BroadcastReceiver receiverResult;
	BroadcastReceiver receiverOther;

	/**
	 * Position in this list equals pager position (0 is text2, 1 is text3); onPageSelected relies
	 * on that order.
	 */
	private List<TextView> listTv;

	private TextView textView2;
	private TextView textView3;

	/**
	 * Keyed by the message type string that was passed to DaoChat.getMsg; filled once in onCreate.
	 */
	private HashMap<String, List<ChatMsg>> msgsByType;
	List<Fragment> fragmentList = new ArrayList<Fragment>();
	List<String> titleList = new ArrayList<String>();
	ViewPager vp;
	/**
	 * Starts at 0, so InitTextView highlights the first tab before the pager exists.
	 */
	private int currIndex = 0;

	private void InitTextView() {
		textView2 = (TextView) findViewById(R.id.text2);
		textView3 = (TextView) findViewById(R.id.text3);

		listTv = new ArrayList<TextView>();
		listTv.add(textView2);
		listTv.add(textView3);
		// currIndex is still 0 here, so text2 gets the focus background first.
		listTv.get(currIndex).setBackgroundResource(R.drawable.tab_focus);

		textView2.setOnClickListener(new MyOnClickListener(0));
		textView3.setOnClickListener(new MyOnClickListener(1));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_chat_msgcenter);
		MU_Title_Style2 title = (MU_Title_Style2) findViewById(R.id.title);
		// 设置标题
		title.init("消息中心", R.drawable.style_btn_back, R.drawable.style_btn_editmsg, "", true, true, true);
		// 设置左侧按钮的动作
		title.setLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 收到本地广播后重新从数据库加载对应页的消息
		receiverResult = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				((FragmentChatMsgCenter) fragmentList.get(0)).reloadDataFromDB("TiXing");
			}
		};
		// Registered for action "0" in onStart; unlike the receiver above it refreshes page 1.
		receiverOther = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				((FragmentChatMsgCenter) fragmentList.get(1)).reloadDataFromDB("XiTong");
			}
		};

		// Must run before the page listener is set, because onPageSelected indexes listTv.
		InitTextView();

		msgsByType = loadDataFromDB();

		vp = (ViewPager) findViewById(R.id.viewPager);

		// The order of these adds fixes the page positions that the receivers, tab listeners and
		// titleList rely on.
		fragmentList.add(new FragmentChatMsgCenter(msgsByType.get("TiXing")));
		fragmentList.add(new FragmentChatMsgCenter(msgsByType.get("XiTong")));

		titleList.add("新房项目");
		titleList.add("系统消息");

		// The adapter keeps these same list objects, not copies.
		vp.setAdapter(new myPagerAdapter(getSupportFragmentManager(), fragmentList, titleList));
		vp.setCurrentItem(currIndex);
		vp.setOnPageChangeListener(new MyOnPageChangeListener());

		// 切换当前页的编辑（勾选）状态
		title.setRightBtnOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Acts only on the visible page: a page showing checks hides them, otherwise it
				// shows them.
				int i = vp.getCurrentItem();
				boolean check = ((FragmentChatMsgCenter) fragmentList.get(i)).isShowCheck();
				if (check) {
					((FragmentChatMsgCenter) fragmentList.get(i)).setShowCheck(false);
				} else {
					((FragmentChatMsgCenter) fragmentList.get(i)).setShowCheck(true);
				}
			}
		});

		try {
			// A "TYPE" extra of 1 opens page 1; a missing extra reads as 0 and any value other
			// than 1 stays on page 0. Since the page listener is already set, moving to page 1
			// also moves the tab highlight to text3.
			if (getIntent().getIntExtra("TYPE", 0) == 1) {
				vp.setCurrentItem(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The pages are built anew above, so the saved ones are not restored: the framework could only
		// recreate them empty, through a constructor they do not have.
		super.onCreate(null);
	}

	@Override
	protected void onStart() {
		// Action "1" goes to receiverResult (page 0) and action "0" to receiverOther (page 1);
		// unregistering in onStop pairs each registration, so no reload reaches a stopped screen.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiverResult, new IntentFilter("1"));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiverOther, new IntentFilter("0"));
		super.onStart();
	}

	@Override
	protected void onStop() {
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiverOther);
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiverResult);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * One DaoChat per query; each key matches the type string it was read with.
	 */
	private HashMap<String, List<ChatMsg>> loadDataFromDB() {
		HashMap<String, List<ChatMsg>> data = new HashMap<String, List<ChatMsg>>();
		data.put("HuDong", new DaoChat(this).getMsg("HuDong"));
		data.put("TiXing", new DaoChat(this).getMsg("TiXing"));
		data.put("XiTong", new DaoChat(this).getMsg("XiTong"));
		return data;
	}

	/**
	 * The "hh" pattern is a 12-hour clock with no am/pm marker, so 14:05 is stored as "02:05".
	 * Three rows get "1" as the third argument and one gets "0".
	 */
	void test() {

		String time = DateFormat.format("yyyy-MM-dd hh:mm", System.currentTimeMillis()).toString();

		new DaoChat(this).insertMsg("", "XXXXXXXXX over", "1", "", time);
		new DaoChat(this).insertMsg("", "XXXXXXXXX result", "1", "", time);
		new DaoChat(this).insertMsg("", "XXXXXXXXX result2", "1", "", time);
		new DaoChat(this).insertMsg("", "XXXXXXXXX other", "0", "", time);
	}

	class myPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragmentList;
		private List<String> titleList;

		public myPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList, List<String> titleList) {
			super(fragmentManager);
			this.fragmentList = fragmentList;
			this.titleList = titleList;
		}

		@Override
		public Fragment getItem(int position) {
			// With an empty or null list getCount is 0, so the pager does not ask for an item.
			return (fragmentList == null || fragmentList.size() == 0) ? null : fragmentList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// A position past the end of titleList gives an empty title; with two titles, position
			// 2 returns "".
			return titleList.size() > position ? titleList.get(position) : "";
		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}

	}

	/**
	 * Selecting a different page through setCurrentItem also triggers onPageSelected, which moves
	 * the tab highlight.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			vp.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Exactly one tab gets tab_focus; every other tab is reset to style_btn_newstab.
		 */
		public void onPageSelected(int position) {
			currIndex = position;
			for (int i = 0; i < listTv.size(); i++) {
				if (i == currIndex) {
					listTv.get(i).setBackgroundResource(R.drawable.tab_focus);
				} else {
					listTv.get(i).setBackgroundResource(R.drawable.style_btn_newstab);
				}
			}
		}

	}
}
