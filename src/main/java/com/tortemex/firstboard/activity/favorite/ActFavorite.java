/*
 * Shows the favorites screen: a title bar, a ViewPager with a single FragmentFavoriteProject page,
 * and a tab strip that ends up hidden. The title's edit text switches that fragment's edit mode.
 * Its summary text opens ActNewsDetail on a summary address, which onCreate requests through
 * ActionFavorite. Two local-broadcast receivers are registered in onCreate and unregistered in
 * onDestroy: one reports the result of cancelling a favorite, and the other stores the summary url
 * that the summary button needs. Both receivers and the summary button report to the user through
 * the shared static toast.
 */
package com.tortemex.firstboard.activity.favorite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionFavorite;
import com.tortemex.firstboard.activity.information.ActNewsDetail;
import com.tortemex.firstboard.constant.ConstantFavorite;
import com.tortemex.firstboard.fragment.FragmentFavoriteProject;
import com.tortemex.mu.widget.MU_Title_Style3;
import com.tortemex.mu.widget.MU_Toast;

import java.util.ArrayList;
import java.util.List;

public class ActFavorite extends FragmentActivity {

	// 标题
	private MU_Title_Style3 title;
	// viewPager
	private ViewPager viewPager;
	// 切换用的页签
	private TextView textView1, textView2;
	// 页签对应的页面
	private Fragment viewProject, viewAffair;
	/**
	 * Tabs kept in page order, so index i is the tab highlighted when page i is selected.
	 */
	private List<TextView> listTv;
	private List<Fragment> views;
	// 当前选中的页面
	private int currIndex = 0;

	private CancelFavoriteRece cancelFavoriteRece;
	private GetSummaryRece getSummaryRece;
	/**
	 * Summary address set by GetSummaryRece on success; until then it is null and the summary
	 * button shows a wait message instead.
	 */
	private String url;

	/**
	 * Static, so the listeners and receivers reach one instance; it is created at the end of
	 * onCreate and reused by changing its text.
	 */
	public static Toast toast;

	// 是否在编辑状态
	private boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_favorite);

		title = (MU_Title_Style3) findViewById(R.id.act_title);
		title.init("专属收藏夹", R.drawable.style_btn_title_back,
				R.drawable.style_btn_editmsg, "编辑", "汇总", true, false, true);
		title.setRightTxtOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((FragmentFavoriteProject) viewProject).setEditMode(!isEdit);
				// Flipped after the call, so the flag matches what the fragment was last told;
				// starting from false, the first click sends true and then stores true.
				isEdit = !isEdit;
			}
		});
		title.setRight2TxtOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both null and empty mean the summary address has not arrived yet.
				if (url != null && !url.equals("")) {
					Intent intent = new Intent(ActFavorite.this,
							ActNewsDetail.class);
					intent.putExtra("detailUrl", url);
					startActivity(intent);
				} else {
					toast.setText("稍等,再过一会再点我~");
					toast.show();
				}

			}
		});

		// Tabs are built first because the page listener added in InitViewPager indexes listTv.
		InitTextView();
		InitViewPager();

		title.setLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActFavorite.this.finish();
			}
		});

		cancelFavoriteRece = new CancelFavoriteRece();
		getSummaryRece = new GetSummaryRece();
		// The result comes back through GetSummaryRece, which listens from here to onDestroy, so
		// a reply that comes while the activity is stopped still sets the url.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				cancelFavoriteRece,
				new IntentFilter(
						ConstantFavorite.GET_FAVORITE_CANCELFAVORITEBYID_RESULT));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				getSummaryRece,
				new IntentFilter(
						ConstantFavorite.GET_FAVORITE_GETSUMMARY_RESULT));
		// Issued after both receivers are registered, so a listener is already in place when the
		// reply is broadcast.
		new ActionFavorite(this).getDataSummaryAddress();

		toast = MU_Toast.makeText(this, "", Toast.LENGTH_LONG);
	}

	/**
	 * 初始化viewPager、添加pagerAdapter、添加滑动监听
	 */
	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		viewPager.setVisibility(View.VISIBLE);
		views = new ArrayList<Fragment>();
		// The only page, so the pager count is one; the edit button casts this field to
		// FragmentFavoriteProject.
		viewProject = new FragmentFavoriteProject();
		views.add(viewProject);

		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(),
				views));
		viewPager.setCurrentItem(currIndex);
		// Attached after setCurrentItem, so the first selection does not pass through the
		// listener; InitTextView has already highlighted tab currIndex.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * 初始化textView、添加点击事件
	 */
	private void InitTextView() {
		textView1 = (TextView) findViewById(R.id.text1);
		textView2 = (TextView) findViewById(R.id.text2);
		LinearLayout ll = (LinearLayout) textView1.getParent();
		ll.setVisibility(View.VISIBLE);

		listTv = new ArrayList<TextView>();
		listTv.add(textView1);
		listTv.add(textView2);
		// The parent row was shown above and is hidden again here along with both tabs, so the tab
		// strip is not visible on this screen.
		textView1.setVisibility(View.GONE);
		textView2.setVisibility(View.GONE);
		ll.setVisibility(View.GONE);

		// 给textView设置高亮bg
		listTv.get(currIndex).setBackgroundResource(R.drawable.tab_focus);

		// 添加点击事件
		textView1.setOnClickListener(new MyOnClickListener(0));
		textView2.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * Unregisters the receivers registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		// Pairs with the registrations in onCreate; after this, result broadcasts no longer reach
		// this activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				cancelFavoriteRece);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				getSummaryRece);
		super.onDestroy();
	}

	/**
	 * 点击页签的监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Pager position this tab moves to.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	};

	/**
	 * 滑动页面的监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Tracks the selected page so the highlight follows swipes as well as tab clicks; for
			// example, position 0 gives textView1 tab_focus and textView2 style_btn_newstab.
			currIndex = position;
			for (int i = 0; i < listTv.size(); i++) {
				if (i == currIndex) {
					listTv.get(i).setBackgroundResource(R.drawable.tab_focus);
				} else {
					listTv.get(i).setBackgroundResource(
							R.drawable.style_btn_newstab);
				}
			}
		}
	}

	/**
	 * Serves the given fragment list; the count is the list size, and getItem returns null for an
	 * empty list instead of indexing it.
	 */
	public class MyViewPagerAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> mListViews;

		public MyViewPagerAdapter(FragmentManager fm, List<Fragment> mListViews) {
			super(fm);
			this.mListViews = mListViews;
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Fragment getItem(int position) {
			if (mListViews == null || mListViews.size() == 0) {
				return null;
			}
			return mListViews.get(position);
		}

	}

	public class CancelFavoriteRece extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("state");
			// Any state other than FAIL counts as success; on failure the text comes from the msg
			// extra.
			if (state.equals(ConstantFavorite.FAIL)) {
				String msg = intent.getStringExtra("msg");
				toast.setText(msg);
			} else {
				toast.setText("取消关注成功~");
			}
			toast.show();
		}
	}

	public class GetSummaryRece extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("state");
			if (state.equals(ConstantFavorite.FAIL)) {
				String msg = intent.getStringExtra("msg");
				toast.setText(msg);
				toast.show();
			} else {
				// Success only stores the address; nothing is shown until the summary button is
				// pressed.
				url = intent.getStringExtra("url");
			}
		}
	}

}
