/*
 * Pages through a project's land records in a ViewPager, one FragmentLandInfo per LandInfo.
 * onCreate requests the list for the intent's projectId through ActionNewHouse.getLandInfoList.
 * The reply comes as the local broadcast "getlandinforesult", received only between onStart and
 * onStop; it replaces ls and refreshes the adapter. Page changes update curPos and the header,
 * which counts from one.
 */
package com.tortemex.firstboard.activity.newhouseproject;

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
import android.widget.TextView;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionNewHouse;
import com.tortemex.firstboard.fragment.FragmentLandInfo;
import com.tortemex.firstboard.model.LandInfo;
import com.tortemex.mu.util.MULog;
import com.tortemex.mu.widget.MU_Title_Style1;

import java.util.ArrayList;

public class ActNewHouseLandInfo extends FragmentActivity
{
	private MU_Title_Style1 title;
	private ViewPager viewPager;
	private LandInfoAdapter adapter;
	private String projectId;
	/**
	 * Starts empty so getCount returns 0 before the reply; LandInfoListReceiver replaces the whole
	 * list instead of changing it in place.
	 */
	private ArrayList<LandInfo> ls;
	private LandInfoListReceiver landInfoRece;
	private TextView tv_landinfo_title;
	/**
	 * Zero-based index of the shown page; the header displays curPos + 1, so page 0 reads
	 * "第1条土地信息".
	 */
	private int curPos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_newhouse_landinfo);

		title = (MU_Title_Style1) findViewById(R.id.title);
		title.init("土地资料", R.drawable.style_btn_title_back, -1, true, false, true);
		title.setLeftBtnOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		ls = new ArrayList<LandInfo>();
		landInfoRece = new LandInfoListReceiver();

		viewPager = (ViewPager) findViewById(R.id.vPager);
		tv_landinfo_title = (TextView) findViewById(R.id.tv_landinfo_title);
		adapter = new LandInfoAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PageChangeL());

		projectId = getIntent().getStringExtra("projectId");
		MULog.v("projectId", projectId);
		new ActionNewHouse(this).getLandInfoList(projectId);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		LocalBroadcastManager.getInstance(this).registerReceiver(landInfoRece,
				new IntentFilter("getlandinforesult"));
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(landInfoRece);
	}

	class LandInfoAdapter extends FragmentStatePagerAdapter
	{
		public LandInfoAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Each call builds a new fragment whose arguments hold the record and its zero-based
			// position; FragmentStatePagerAdapter keeps only saved state for pages out of view.
			FragmentLandInfo fLandInfo = new FragmentLandInfo();
			Bundle bundle = new Bundle();
			bundle.putParcelable("landInfo", ls.get(position));
			bundle.putInt("pos", position);
			fLandInfo.setArguments(bundle);
			return fLandInfo;
		}

		@Override
		public int getCount()
		{
			// The null check covers a reply without a "data" extra, because
			// getParcelableArrayListExtra then returns null and the receiver stores it in ls.
			return ls == null ? 0 : ls.size();
		}
	}

	class LandInfoListReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ls = intent.getParcelableArrayListExtra("data");
			// notifyDataSetChanged makes the pager re-read getCount and pages. curPos is not
			// reset, so the header keeps the page index shown before the reply.
			adapter.notifyDataSetChanged();
			tv_landinfo_title.setText("第" + (curPos + 1) + "条土地信息");
		}
	}

	class PageChangeL implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageSelected(int position)
		{
			curPos = position;
			// Keeps the header in step with the swipe, using the same one-based numbering as the
			// receiver.
			tv_landinfo_title.setText("第" + (curPos + 1) + "条土地信息");
			adapter.instantiateItem(viewPager,
					position);

		}

	}
}
