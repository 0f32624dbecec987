/*
 * Hosts two report fragments, ActReportProjectOpen and ActReportMarketAnalysis, in a ViewPager
 * with two tab TextViews above it. Tapping a tab sets the pager's current page. Selecting a page,
 * by a tap or a swipe, records currIndex and moves the focus background to the matching tab. The
 * tab list and the fragment list are built in the same order, so index i of one matches index i of
 * the other.
 */
package com.tortemex.firstboard.activity.report;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tortemex.firstboard.R;
import com.tortemex.mu.widget.MU_Title_Style1;

import java.util.ArrayList;
import java.util.List;

public class ActReport extends FragmentActivity {
	private ViewPager viewPager;
	private List<Fragment> views;
	private Fragment viewOpen,viewAnalysis;
	private TextView textView1;
	private TextView textView2;
	/**
	 * Shared by the initial tab highlight, the pager's start page and onPageSelected; it stays
	 * within 0..1 for the two tabs.
	 */
	private int currIndex = 0;
	private List<TextView> listTv;//页面切换文字集合
	private MU_Title_Style1 title;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_report);
		initTitle();
		// Tabs are built before the pager so listTv exists by the time the page-change listener
		// can use it.
		InitTextView();
		InitViewPager();
	}


	private void initTitle(){
		title=(MU_Title_Style1) findViewById(R.id.act_report_title);
		title.init("分析报告", R.drawable.style_btn_title_back, -1, true, false,
				true);
		title.setLeftBtnOnClickListener(new Oclick());
	}
	private void InitTextView() {
        textView1 = (TextView) findViewById(R.id.act_report_btn_open);
        textView2 = (TextView) findViewById(R.id.act_report_btn_analysis);
        listTv = new ArrayList<TextView>();
        listTv.add(textView1);
        listTv.add(textView2);
        // Highlights the tab for the start page; the other tab keeps its layout background until a
        // page change.
        listTv.get(currIndex).setBackgroundResource(R.drawable.tab_focus);

        textView1.setOnClickListener(new MyOnClickListener(0));
        textView2.setOnClickListener(new MyOnClickListener(1));
    }

	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.act_report_vp);
		views = new ArrayList<Fragment>();
		viewOpen =new ActReportProjectOpen();
		viewAnalysis =new ActReportMarketAnalysis();
		
		views.add(viewOpen);
		views.add(viewAnalysis);
		// FragmentStatePagerAdapter, so pages come from the fragments held in views rather than
		// being created on demand.
		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), views));
		viewPager.setCurrentItem(currIndex);
		// Set after setCurrentItem, so the tab highlight for the start page comes from
		// InitTextView, not from this listener.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	
	private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
        	viewPager.setCurrentItem(index);
        }
    }

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
		
			// Index 0 is the project-open report and index 1 is market analysis, matching the tab
			// order.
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

	public class MyViewPagerAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> mListViews;

		public MyViewPagerAdapter(FragmentManager fm, List<Fragment> mListViews) {
			super(fm);
			this.mListViews = mListViews;// 构造方法，参数是页卡
		}

		 
		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}


		@Override
		public Fragment getItem(int position) {
			// Returns null only for a null or empty list; for an empty list getCount reports 0
			// pages.
			return (mListViews == null || mListViews.size() == 0) ? null : mListViews.get(position);
		}
	}
	
	/**
	 * "返回"按钮监听
	 */
	class Oclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the title bar's left button finishes the activity; any other view id is
			// ignored.
			switch (v.getId()) {
			case R.id.titlebar_style1_leftbtn: {
				finish();
				break;
			}
			

			default:
				break;
			}
		}
	}
	
}
