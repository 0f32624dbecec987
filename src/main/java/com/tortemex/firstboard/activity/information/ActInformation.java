/*
 * Shows the information center: a ViewPager with news, policy and rank fragments, plus three tabs
 * kept in step with it. A tab click moves the pager to that tab's page. Any page change, whether
 * by swipe or by click, re-highlights the matching tab. The title's back button closes the
 * activity.
 */
package com.tortemex.firstboard.activity.information;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.fragment.FragmentNews;
import com.tortemex.firstboard.fragment.FragmentPolicy;
import com.tortemex.firstboard.fragment.FragmentRank;
import com.tortemex.mu.widget.MU_Title_Style1;

import java.util.ArrayList;
import java.util.List;

public class ActInformation extends FragmentActivity {

	// 标题
	private MU_Title_Style1 title;
	// viewPager
	private ViewPager viewPager;
	// 最新新闻、政策法规等
	private TextView textView1, textView2, textView3;
	// 最新新闻、政策法规等 切换的view
	private Fragment viewNews, viewPolicy, viewRank;
	// 页签层
	private List<TextView> listTv;
	// 页面层
	private List<Fragment> views;
	// 当前选中的页面
	private int currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_news);

		title = (MU_Title_Style1) findViewById(R.id.act_news_title);
		title.init("资讯中心", R.drawable.style_btn_title_back, -1, true, false,
				true);
		title.setLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActInformation.this.finish();
			}
		});

		// Tabs come first because the page listener set in InitViewPager indexes listTv; the tab
		// click listeners read viewPager only when clicked.
		InitTextView();
		InitViewPager();
	}

	/**
	 * 初始化viewPager、添加pagerAdapter、添加滑动监听
	 */
	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<Fragment>();
		viewNews = new FragmentNews();
		viewPolicy = new FragmentPolicy();
		viewRank = new FragmentRank();
		views.add(viewNews);
		views.add(viewPolicy);
		views.add(viewRank);

		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(),
				views));
		viewPager.setCurrentItem(currIndex);
		// Set after the first setCurrentItem, so tab 0's starting highlight comes from
		// InitTextView, not from this listener.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * 初始化textView、添加点击事件
	 */
	private void InitTextView() {
		textView1 = (TextView) findViewById(R.id.text1);
		textView2 = (TextView) findViewById(R.id.text2);
		textView3 = (TextView) findViewById(R.id.text3);

		listTv = new ArrayList<TextView>();
		// listTv follows page order, not view id order: page 1 (policy) is textView3 and page 2
		// (rank) is textView2.
		listTv.add(textView1);
		listTv.add(textView3);
		listTv.add(textView2);

		// 给textView设置高亮bg
		listTv.get(currIndex).setBackgroundResource(R.drawable.tab_focus);

		// 添加点击事件
		textView1.setOnClickListener(new MyOnClickListener(0));
		// Indexes are page positions, matching listTv: textView2 opens rank at 2 and textView3
		// opens policy at 1.
		textView2.setOnClickListener(new MyOnClickListener(2));
		textView3.setOnClickListener(new MyOnClickListener(1));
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
			// For example, a swipe to page 2 highlights listTv.get(2), which is textView2, and
			// resets the other two tabs.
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
	 * The page count is the list size; an empty list makes getItem return null instead of indexing
	 * it.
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

}
