/*
 * Shows a detail table of either sales figures (pageType 0) or stock figures (pageType 1) for one
 * project. onCreate reads the launching intent's extras, sets up the title bar and a progress
 * dialog, then asks ActionNewHouse for the data. The reply comes back as a local broadcast, caught
 * by one of two GetDataTableReceiver instances that live between onStart and onStop. On success,
 * setData turns the SaleData list into a string grid with a header row and adds a MyTableView
 * built from it to the layout.
 */
package com.tortemex.firstboard.activity.newhouseproject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionNewHouse;
import com.tortemex.firstboard.model.SaleData;
import com.tortemex.mu.widget.MU_Dialog;
import com.tortemex.mu.widget.MU_Title_Style1;
import com.tortemex.mu.widget.MU_Toast;

import java.util.ArrayList;

/**
 * 存量和销售的每一项下的表格显示项
 * pageType意义：
 * 0-销售统计表格
 * 1-存量统计表格
 *
 */
public class ActNewHouseTable extends Activity
{
	private MU_Title_Style1 title;
	/**
	 * Defaults to -1 when the extra is absent; any value other than 0 or 1 falls through every
	 * switch below, so no extras, title text or request are set.
	 */
	private int pageType;
	private String date;
	private String idProject;
	private String category,month,year;
	/**
	 * Read only for pageType 0 and passed straight to the sales request; -1 when absent.
	 */
	private int type;
	
	private AlertDialog waitingDlg;
	
	private TextView tableTitle;     //页面表格标题
	private RelativeLayout table;
	/**
	 * Both receivers share one class and differ only in the action each is registered under in
	 * onStart.
	 */
	private GetDataTableReceiver getSalesTableBR = new GetDataTableReceiver();  //获得销售表格详情
	private GetDataTableReceiver getSaveTableBR = new GetDataTableReceiver();  //获得存量表格详情

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_newhouse_table2);

		// Order matters. pageFrom sets pageType, which init and getData both switch on. init
		// creates waitingDlg, which getData shows.
		pageFrom();
		init();
		getData();
	}

	private void pageFrom()
	{
		Intent intent=getIntent();
		idProject=intent.getStringExtra("idProject");
		pageType=intent.getIntExtra("pageType", -1);
		switch (pageType) {
		case 0:
			date=intent.getStringExtra("date");
			category=intent.getStringExtra("category");
			type=intent.getIntExtra("type", -1);
			break;
		case 1:
			year=intent.getStringExtra("year");
			month=intent.getStringExtra("month");
			break;
		default:
			break;
		}
	}

	private void init()
	{
		title = (MU_Title_Style1) findViewById(R.id.act_newhouse_table2_title);
		switch (pageType) {
		case 0:
			title.init("销售统计详情", R.drawable.style_btn_title_back, -1, true,
					false, true);
			break;
		case 1:
			title.init("存量统计详情",
					R.drawable.style_btn_title_back, -1, true, false, true);
			break;
		default:
			break;
		}
		title.setLeftBtnOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}

		});
		
		// Created here so getData can show it; GetDataTableReceiver dismisses it when any result
		// broadcast arrives.
		waitingDlg=MU_Dialog.makeProgressDialog(this, "正在获取数据，请稍候~", "提示", 1);
	}
	
	private void getData()
	{
		waitingDlg.show();
		switch (pageType) {
		case 0:
			new ActionNewHouse(ActNewHouseTable.this).getNewProjectSalesDatabyDate(idProject, date, type, category);
			break;
		case 1:
			new ActionNewHouse(ActNewHouseTable.this).getNewProjectSaveDatabyMonth(idProject, year, month);
			break;
		default:
			break;
		}
	}
     
	/**
	 * Builds a (list size + 1) by col grid: row 0 holds the column headers, and row n holds the
	 * nth SaleData.
	 */
	private void setData(ArrayList<SaleData> list)
	{

		tableTitle=(TextView)findViewById(R.id.act_newhouse_table_chart_title);
		table = (RelativeLayout)findViewById(R.id.act_newhouse_table_chart);
		// Sales tables get 6 columns and stock tables 5; for example, 3 sales items give a 4 by 6
		// array.
		int row=list.size(),col=pageType==0?6:5;
		String[][] data = new String[row+1][col];   //表格的人工加入了列头
		int curRow=0;  //用来计数当前是"数据"的哪一行
		data[curRow][0]="房型";
		data[curRow][1]="用途";
		data[curRow][2]="套数";
		data[curRow][3]="总面积";
		data[curRow][4]=pageType==0?"总金额":"平均面积";
		if(pageType==0)
		{
			data[curRow][5]="平均单价";
			tableTitle.setText(date+"销售统计");
		}
		else if(pageType==1) {
			tableTitle.setText(year+"年"+month+"月 存量统计");
		}
		for(SaleData saleData:list)
		{
			// Incremented before writing, so the first item lands in row 1 under the header.
			curRow++;
			data[curRow][0]=saleData.getHouseType();
			data[curRow][1]=saleData.getUsage();
			data[curRow][2]=saleData.getCount();
			data[curRow][3]=saleData.getTotalArea();
            // Column 4 holds total cost for sales and average area for stock; column 5 exists only
            // for sales.
            data[curRow][4]=pageType==0?saleData.getTotalCost():saleData.getAvgArea();
            if(pageType==0)
            {
            	data[curRow][5]=saleData.getAvgArea();
            }
		}
		// Passes the data-row count, not the array length; MyTableView adds one for the header row
		// itself.
		MyTableView mTableView = new MyTableView(this, row, col, data);
		table.addView(mTableView);
	}
	
	class GetDataTableReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Dismissed first, so the dialog closes whether the result is a success or a failure.
			waitingDlg.dismiss();
			String state = intent.getStringExtra("state");
			String msg = intent.getStringExtra("msg");
			ArrayList<SaleData> list = intent.getParcelableArrayListExtra("list");
			// "1" means success; any other state shows the server's msg as a toast and leaves the
			// table empty.
			if (state.equals("1"))
			{
				setData(list);
			}
			else
			{
				new MU_Toast(ActNewHouseTable.this).showBottomShortToast(msg);
			}
		}
	}

	@Override
	protected void onStart()
	{
		// Registration lasts only from onStart to onStop, so a result broadcast while the activity
		// is stopped does not reach it.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				getSaveTableBR,
				new IntentFilter("getprojectsavebymonthresult"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				getSalesTableBR,
				new IntentFilter("getprojectsalebydateresult"));
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(getSaveTableBR);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(getSalesTableBR);
		super.onStop();
	}
}
