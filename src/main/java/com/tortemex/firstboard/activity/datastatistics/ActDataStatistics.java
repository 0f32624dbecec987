/*
 * Shows the data statistics menu and opens ActDataSearch for the chosen search kind. The title's
 * left button closes the page. OClick maps each of three view ids to a ConstantDataStatistics
 * value and passes it as the "pageType" extra.
 */
package com.tortemex.firstboard.activity.datastatistics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.constant.ConstantDataStatistics;
import com.tortemex.mu.widget.MU_Title_Style1;

/**
 * 类名称：ActDataStatistics
 * 类描述：数据统计页面
 */
public class ActDataStatistics extends Activity {
	
	private MU_Title_Style1 title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_data_statistics);
		init();
	}
	
	private void init() {
		title = (MU_Title_Style1) findViewById(R.id.act_data_statisics_title);
		title.init("数据统计", R.drawable.style_btn_title_back, -1, true, false, true);
		
		title.setLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Any other view id builds the intent but starts nothing; each match starts a new
	 * ActDataSearch without waiting for a result.
	 */
	public void OClick(View v){
		Intent intent = new Intent(ActDataStatistics.this, ActDataSearch.class);
		switch (v.getId()) {
		case R.id.act_data_statisics_market: 
			intent.putExtra("pageType", ConstantDataStatistics.AREA_MARKET_SEARCH);
			startActivity(intent);
			break;
		case R.id.act_data_statisics_data:
			intent.putExtra("pageType", ConstantDataStatistics.PROJECT_DATA_SEARCH);
			startActivity(intent);
			break;
		case R.id.act_data_statisics_rank:
			intent.putExtra("pageType", ConstantDataStatistics.PROJECT_RANK_SEARCH);
			startActivity(intent);
			break;
		}
	}
}
