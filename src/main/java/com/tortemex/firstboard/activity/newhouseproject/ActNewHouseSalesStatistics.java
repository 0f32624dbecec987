/*
 * Shows one project's sales statistics as a line chart that can switch between two periods and
 * among three categories. Each request goes through ActionNewHouse, and its answer returns as the
 * local broadcast "getprojectsaleresult", handled by GetProjectSaleDataReceiver while the activity
 * is started. The receiver closes the waiting dialog, applies any pending period switch and calls
 * drawChart, or shows the error message. isByWeek, isChange and category are shared by the click
 * handler, getData and the receiver. Tapping a chart point opens ActNewHouseTable for that point's
 * date.
 */
package com.tortemex.firstboard.activity.newhouseproject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionNewHouse;
import com.tortemex.firstboard.model.SaleData;
import com.tortemex.mu.widget.MU_Dialog;
import com.tortemex.mu.widget.MU_Title_Style2;
import com.tortemex.mu.widget.MU_Toast;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 新盘成交统计页面
 * */
public class ActNewHouseSalesStatistics extends Activity {
	/**楼盘id*/
	private String idProject;
	/**标题*/
	private MU_Title_Style2 title;
	/**图表展示页面*/
	private RelativeLayout chartLayout;
	/**广播接收器*/
	private GetProjectSaleDataReceiver getSaleDataBR = new GetProjectSaleDataReceiver();
	/**图形工具类*/
	private GraphicalView chart;
	
	/**是否按周展示；是否正在切换展示方式*/
	private boolean isByWeek,isChange;
	/**
	 * Category buttons for values 0, 1 and 2; the selected one gets the btnright_focus background
	 * and the others style_btn_right.
	 */
	private Button btn1,btn2,btn3;
	/**当前选中的分类（0、1、2 对应三个切换按钮）*/
	private int category = 0;
	/**等待提示框*/
	private AlertDialog waitingDlg;
	/**图表相关*/
	private XYMultipleSeriesDataset dataset;
	private XYMultipleSeriesRenderer renderer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_newhouse_salesstatistics);
		// Order matters: pageFrom sets idProject and init creates waitingDlg, and getData needs
		// both.
		pageFrom();
		init();
		getData();
	}
	/**
	 * 获取页面传递数据
	 */
	private void pageFrom() {
		idProject = getIntent().getStringExtra("idProject");
	}
	/**
	 * 初始化
	 */
	private void init() {
		title = (MU_Title_Style2) findViewById(R.id.act_newhouse_salesstatistics_title);
		chartLayout = (RelativeLayout) findViewById(R.id.act_newhouse_salesstatistics_chart);
		// The right text starts as "按周查看" because isByWeek starts false; the receiver swaps it
		// after each successful switch.
		title.init("", R.drawable.style_btn_title_back, R.drawable.style_btn_title_home_left, "按周查看", true, true, true);
		// Each listener is a separate OCL instance, but all of them dispatch on the clicked view's
		// id, so they behave the same.
		title.setLeftBtnOnClickListener(new OCL());
		title.setRightBtnOnClickListener(new OCL());
		title.setRightTxtOnClickListener(new OCL());
		btn1 = (Button) findViewById(R.id.act_newhouse_salesstatistics_1);
		btn2 = (Button) findViewById(R.id.act_newhouse_salesstatistics_2);
		btn3 = (Button) findViewById(R.id.act_newhouse_salesstatistics_3);
		btn1.setOnClickListener(new OCL());
		btn2.setOnClickListener(new OCL());
		btn3.setOnClickListener(new OCL());
		btn1.setBackgroundResource(R.drawable.btnright_focus);
		isByWeek = false;
		isChange = false;
		waitingDlg = MU_Dialog.makeProgressDialog(this, "正在获取数据，请稍候~", "提示", 1);
	}
	/**
	 * 请求数据，结果通过广播接收器返回后绘制图表
	 */
	private void  getData(){
		// The second argument selects the period: 0 while isByWeek is false, 1 while it is true.
		// category is passed unchanged.
		waitingDlg.show();
		if(!isByWeek){
			new ActionNewHouse(this).getNewProjectSaleDatabyMonth(idProject, 0, category);
		}else{
			new ActionNewHouse(this).getNewProjectSaleDatabyMonth(idProject, 1, category);
		}
	}
	/**
	 * Rebuilds the chart from scratch. The old view is removed, then list entry i is plotted at x
	 * = i+1, with its count as y and its date as the x label. The axes run from 0.5 to size+0.5
	 * and from ymin-5 to ymax+100. With 4 entries, ymin 20 and ymax 300, the view spans x 0.5..4.5
	 * and y 15..400, leaving half a unit beside the end points.
	 */
	private void drawChart(final String tableTitle, double ymin, double ymax,String yrange,final ArrayList<SaleData> list) {
		if(chartLayout != null){
			chartLayout.removeAllViews();
			chartLayout.destroyDrawingCache();
			chart = null;
			renderer = new XYMultipleSeriesRenderer();
			dataset = new XYMultipleSeriesDataset();
		}
		String[] titles = new String[] {"月存量套数" };// 表示的数据名称
		List<double[]> years = new ArrayList<double[]>();// 每组数据的时间
		List<double[]> datas = new ArrayList<double[]>();// 每组数据的数值
		double[] X = new double[list.size()];
		double[] Y = new double[list.size()];
		for(int i=0;i<list.size();i++){
			String count = list.get(i).getCount();
			X[i] = i+1;
			// Each count string is parsed with Double.valueOf; a non-numeric count throws
			// NumberFormatException.
			Y[i] = Double.valueOf(count);
		}
		years.add(X);
		datas.add(Y);
		dataset = buildDataset(titles, years, datas);
		int[] colors ;
		// Red marks data drawn while isByWeek is true, blue otherwise.
		if(isByWeek){
			colors =  new int[] { Color.RED };
		}else{
			colors =  new int[] { Color.BLUE };
		}
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
		renderer = buildRenderer(colors, styles, true);
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setYLabelsColor(0, Color.BLACK);
		// With the numeric ticks hidden, the only x labels are the dates added below at the same x
		// positions.
		renderer.setXLabels(0);// 不显示x轴上默认的刻度
		renderer.setYLabels(8);
		renderer.setShowGrid(true);
		renderer.setGridColor(Color.GRAY);
		renderer.setMarginsColor(getResources().getColor(R.color.bg));
		renderer.setBackgroundColor(getResources().getColor(R.color.bg));
		// The slanted labels apply only while isByWeek is true.
		if(isByWeek)renderer.setXLabelsAngle(-13);// 设定x轴坐标的旋转角度
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.CENTER);
		renderer.setZoomButtonsVisible(true);
		renderer.setClickEnabled(true);  
		// Clicks within this buffer of a point count as selecting it, which the click listener
		// below relies on.
		renderer.setSelectableBuffer(20);
		renderer.setShowLegend(false);//不显示图例
		for(int i=0;i<list.size();i++){
			renderer.addXTextLabel(i+1, list.get(i).getDate());//X文本标签
		}
		setChartSettings(renderer, tableTitle, 0.5, list.size()+0.5, ymin-5, ymax+100,
				Color.BLACK, Color.BLACK);
		chart = ChartFactory.getLineChartView(this, dataset, renderer);
		chartLayout.addView(chart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		chart.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                // 获得被点击的点  
                SeriesSelection seriesSelection = chart.getCurrentSeriesAndPoint();  
                int type = 0;  
                chart.toRealPoint(0);  
                // getCurrentSeriesAndPoint gives null when the touch was not near a point, so taps
                // between points open nothing.
                if (seriesSelection != null) {  
                	Intent intent = new Intent(ActNewHouseSalesStatistics.this,ActNewHouseTable.class);
                	intent.putExtra("idProject", idProject);
                	// The x value maps back to the list index, so a click on x = 3 reads
                	// list.get(2). list is the final parameter captured when this chart was built,
                	// so it matches the points drawn.
                	intent.putExtra("date", list.get((int)seriesSelection.getXValue()-1).getDate());
                	type = isByWeek?1:0;
                	// Passes 1 while isByWeek is true and 0 otherwise, the same coding as the
                	// request in getData; category travels as a String.
                	intent.putExtra("type", type);
                	intent.putExtra("pageType", 0);
                	intent.putExtra("category", String.valueOf(category));
                	startActivity(intent);
                }  
            }  
        });
	}
	@Override
	protected void onStart() {
		// Registered in onStart and removed in onStop, so results arriving while the activity is
		// stopped are not received.
		LocalBroadcastManager.getInstance(this).registerReceiver(getSaleDataBR, new IntentFilter("getprojectsaleresult"));
		super.onStart();
	}

	@Override
	protected void onStop() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(getSaleDataBR);
		super.onStop();
	}
	
	/**
	 * 实时获取楼盘销售数据广播接收器，并绘制图表
	 * */
	class GetProjectSaleDataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The dialog is dismissed first, so it closes on failures as well.
			waitingDlg.dismiss();
			String state = intent.getStringExtra("state");
			String msg = intent.getStringExtra("msg");
			// The chart title arrives under the key "tite".
			String tableTitle = intent.getStringExtra("tite");
			// ymin and ymax are parsed before the state check, so every broadcast must carry them
			// as numeric strings, failures included.
			double ymin = Double.valueOf(intent.getStringExtra("ymin"));
			double ymax = Double.valueOf(intent.getStringExtra("ymax"));
			String yrange = intent.getStringExtra("yrange");
			ArrayList<SaleData> list =  intent.getParcelableArrayListExtra("list");
			if(state.equals("1")){
				// isChange means this answer is for a period switch. The mode flips only now,
				// after success, and the right text then names the other mode.
				if(isChange){
					isByWeek = !isByWeek;
					if(!isByWeek){
						title.setRightTxt("按周查看");
					}else{
						title.setRightTxt("按月查看");
					}
				}
				drawChart(tableTitle,ymin, ymax, yrange, list);
			}else{
				new MU_Toast(ActNewHouseSalesStatistics.this).showBottomShortToast(msg);
			}
			// Cleared in both outcomes, so a failed switch leaves isByWeek and the label
			// unchanged.
			isChange = false;
		}
	}

	class OCL implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_style2_leftbtn:
				finish();
				break;
			// 改变数据显示方式
			case R.id.titlebar_style2_righttxt:
				// Requests the opposite period's data but leaves isByWeek as it is until the
				// receiver confirms success.
				waitingDlg.show();
				isChange = true;
				if(!isByWeek){
					new ActionNewHouse(ActNewHouseSalesStatistics.this).getNewProjectSaleDatabyMonth(idProject, 1, category);
				}else{
					new ActionNewHouse(ActNewHouseSalesStatistics.this).getNewProjectSaleDatabyMonth(idProject, 0, category);
				}
				break;
			case R.id.act_newhouse_salesstatistics_1:
				// category is set before getData because getData reads it for the request;
				// isByWeek is kept.
				category = 0;
				getData();
				btn1.setBackgroundResource(R.drawable.btnright_focus);
				btn2.setBackgroundResource(R.drawable.style_btn_right);
				btn3.setBackgroundResource(R.drawable.style_btn_right);
				break;
			case R.id.act_newhouse_salesstatistics_2:
				category = 1;
				getData();
				btn1.setBackgroundResource(R.drawable.style_btn_right);
				btn2.setBackgroundResource(R.drawable.btnright_focus);
				btn3.setBackgroundResource(R.drawable.style_btn_right);
				break;
			case R.id.act_newhouse_salesstatistics_3:
				category = 2;
				getData();
				btn1.setBackgroundResource(R.drawable.style_btn_right);
				btn2.setBackgroundResource(R.drawable.style_btn_right);
				btn3.setBackgroundResource(R.drawable.btnright_focus);
				break;
			}
		}
		
	}
	/**
	 * 根据所传递的数值构建图表数据集
	 * @param titles
	 * @param years
	 * @param yValues
	 * @return
	 */
	private XYMultipleSeriesDataset buildDataset(String[] titles,
			List<double[]> years, List<double[]> yValues) {
		// Builds one XYSeries per title, pairing years.get(i)[k] with yValues.get(i)[k]. Both
		// lists need at least titles.length arrays, and each y array needs at least as many values
		// as its x array.
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			XYSeries series = new XYSeries(titles[i]);
			double[] xV = years.get(i);
			double[] yV = yValues.get(i);
			int seriesLength = xV.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

	private XYMultipleSeriesRenderer buildRenderer(int[] colors,
			PointStyle[] styles, boolean fill) {
		// Adds one XYSeriesRenderer per colour, in the same order as the dataset's series, so
		// styles must be at least as long as colors. The fill flag fills the point markers, and
		// each point's value is drawn beside it.
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			r.setFillPoints(fill);
			r.setPointStrokeWidth(6);
			r.setLineWidth(5);
			r.setDisplayChartValues(true);
			r.setChartValuesTextSize(25);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	private void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, double xMin, double xMax, double yMin, double yMax,
			int axesColor, int labelsColor) {
		// Applies the title, text sizes, fixed axis ranges and colours; drawChart passes the
		// padded ranges.
		renderer.setChartTitle(title);// 设置图表标题
		renderer.setChartTitleTextSize(25);
		renderer.setLegendTextSize(20);// 设置图表图例的文字大小
		renderer.setLabelsTextSize(15);// 设置坐标轴文字大小
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}
	
}
