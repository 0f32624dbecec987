/*
 * Hosts three picture pages in a ViewPager under a row of three tab labels, and keeps the
 * highlighted label in step with the visible page. Tapping label i moves the pager to page i. Any
 * page change, whether by swipe or by tap, goes through onPageSelected, which repaints every
 * label. listTv and views are index-aligned: label 0 belongs to FragmentNewHouseSceneryRendering,
 * 1 to FragmentNewHouseSceneryFloorPlan and 2 to FragmentNewHouseScenerySitePhoto.
 */
package com.tortemex.firstboard.activity.newhouseproject;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.fragment.FragmentNewHouseSceneryRendering;
import com.tortemex.firstboard.fragment.FragmentNewHouseSceneryFloorPlan;
import com.tortemex.firstboard.fragment.FragmentNewHouseScenerySitePhoto;
import com.tortemex.mu.widget.MU_Title_Style1;

import java.util.ArrayList;
import java.util.List;

/**
 * 楼盘图片：效果图、户型图、实景图三个页签。每个页面自己读取 intent 的 projectId 并请求图片。
 */
public class ActNewHouseScenery extends FragmentActivity {

	// 标题
	private MU_Title_Style1 title;
	// viewPager
	private ViewPager viewPager;
	// 页签层，下标与页面一致
	private List<TextView> listTv;
	// 页面层
	private List<Fragment> views;
	// 当前选中的页面
	private int currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_newhouse_scenery);

		title = (MU_Title_Style1) findViewById(R.id.title);
		title.init("楼盘图片", R.drawable.style_btn_title_back, -1, true, false,
				true);
		title.setLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActNewHouseScenery.this.finish();
			}
		});

		// InitTextView runs first because the page listener attached in InitViewPager reads
		// listTv, so the labels must exist before any page change can be reported.
		InitTextView();
		InitViewPager();
	}

	/**
	 * 初始化viewPager、添加pagerAdapter、添加滑动监听
	 */
	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<Fragment>();
		views.add(new FragmentNewHouseSceneryRendering());
		views.add(new FragmentNewHouseSceneryFloorPlan());
		views.add(new FragmentNewHouseScenerySitePhoto());

		// The adapter hands out the instances built above rather than new ones, so each page is
		// always the same fragment object.
		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(),
				views));
		// The listener is attached only after this call, so it repaints nothing; the first label's
		// highlight was already set in InitTextView to match page 0.
		viewPager.setCurrentItem(currIndex);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化textView、添加点击事件
	 */
	private void InitTextView() {
		listTv = new ArrayList<TextView>();
		listTv.add((TextView) findViewById(R.id.text1));
		listTv.add((TextView) findViewById(R.id.text2));
		listTv.add((TextView) findViewById(R.id.text3));

		// 给textView设置高亮bg
		listTv.get(currIndex).setBackgroundResource(R.drawable.tab_focus);

		for (int i = 0; i < listTv.size(); i++) {
			listTv.get(i).setOnClickListener(new MyOnClickListener(i));
		}
	}

	/**
	 * 点击页签的监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			// Only moves the pager; the label highlight changes when onPageSelected fires for the
			// new page.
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
			// For example, on position 2 labels 0 and 1 get style_btn_newstab and label 2 gets
			// tab_focus, so exactly one label is ever highlighted.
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

	public class MyViewPagerAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> mListViews;

		public MyViewPagerAdapter(FragmentManager fm, List<Fragment> mListViews) {
			super(fm);
			this.mListViews = mListViews;
		}

		@Override
		public int getCount() {
			// Three, which matches the three labels in listTv, so every page has a label to
			// highlight.
			return mListViews.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mListViews.get(position);
		}

	}

}
