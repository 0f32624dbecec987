/*
 * Fetches a project's monthly count series and shows it as a line chart whose points open a detail
 * table. onCreate reads idProject from the intent, builds the title bar and progress dialog, shows
 * the dialog and asks ActionNewHouse for the data. The answer arrives as a local broadcast with
 * action "getprojectsaveresult", which GetProjectSaveDataReceiver only hears between onStart and
 * onStop. The receiver closes the dialog and either builds the chart through buildDataset,
 * buildRenderer and setChartSettings, or shows the message in a toast. Tapping a plotted point
 * opens ActNewHouseTable for that point's year and month.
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
import android.widget.RelativeLayout;

import com.tortemex.firstboard.R;
import com.tortemex.firstboard.action.ActionNewHouse;
import com.tortemex.firstboard.model.SaleData;
import com.tortemex.mu.widget.MU_Dialog;
import com.tortemex.mu.widget.MU_Title_Style1;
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

public class ActNewHouseSaveStatistics extends Activity
{
	private MU_Title_Style1					title;
	private RelativeLayout					chartLayout;

	private GraphicalView					chart;
	private XYMultipleSeriesDataset			dataset;
	private XYMultipleSeriesRenderer		renderer;

	private String							idProject;

	private GetProjectSaveDataReceiver		getSaveDataBR	= new GetProjectSaveDataReceiver();

	private AlertDialog						waitingDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_newhouse_surplusstatistics);

		// Order matters: pageFrom sets idProject and init creates waitingDlg, and getData uses
		// both.
		pageFrom();

		init();

		getData();
	}

	/**
	 * Reads the project id given by the caller; it is null if the extra is absent, and is passed
	 * both to the fetch request and to the detail screen.
	 */
	private void pageFrom()
	{
		idProject = getIntent().getStringExtra("idProject");
	}

	/* 绘制图形 */
	private void draw(String tableTitle, double ymin, double ymax, String yrange, final ArrayList<SaleData> list)
	{
		// 图例文字
		String[] titles = new String[] { "月存量套数" };

		List<double[]> years = new ArrayList<double[]>();
		List<double[]> datas = new ArrayList<double[]>();

		// Each record becomes one point: x is its 1-based position and y is its count string
		// parsed as a double, so counts must be numeric text. Three records give x values 1, 2 and
		// 3.
		double[] X = new double[list.size()];
		double[] Y = new double[list.size()];
		String y;
		for (int i = 0; i < list.size(); i++ )
		{
			y = list.get(i).getCount();
			X[i] = i + 1;
			Y[i] = Double.valueOf(y);
		}

		years.add(X);
		datas.add(Y);

		// One title, one x array and one y array, so the dataset holds a single series.
		dataset = buildDataset(titles, years, datas);

		int[] colors = new int[] { Color.rgb(255, 165, 0) };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
		renderer = buildRenderer(colors, styles, false);

		renderer.setXLabelsColor(Color.BLACK);
		renderer.setYLabelsColor(0, Color.BLACK);
		// Zero numeric x labels leaves only the date text labels added below at x = 1..n.
		renderer.setXLabels(0);
		renderer.setYLabels(8);
		renderer.setShowGrid(true);
		renderer.setGridColor(Color.LTGRAY);
		renderer.setMarginsColor(getResources().getColor(R.color.bg));
		renderer.setBackgroundColor(getResources().getColor(R.color.bg));
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setZoomButtonsVisible(true);
		renderer.setClickEnabled(true);
		// Sets the tap tolerance around each point, used when the click handler asks which point
		// was hit.
		renderer.setSelectableBuffer(20);
		for (int i = 0; i < list.size(); i++ )
		{
			renderer.addXTextLabel(i + 1, list.get(i).getDate());
		}
		// The x range pads half a unit on each side so the end points sit off the border: three
		// records give 0.5 to 3.5. The y range is widened to ymin - 5 up to ymax + 100, so ymin 20
		// and ymax 300 give 15 to 400.
		setChartSettings(renderer, tableTitle, 0.5, list.size() + 0.5, ymin - 5, 100 + ymax, Color.BLACK, Color.BLACK);

		chart = ChartFactory.getLineChartView(this, dataset, renderer);

		chartLayout.addView(chart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		chart.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SeriesSelection seriesSelection = chart.getCurrentSeriesAndPoint();
				chart.toRealPoint(0);

				if (seriesSelection != null)
				{
					// The selected x value is the 1-based position set above, so subtracting one
					// gives the list index. The record's date must hold a hyphen, with the year
					// before the first one and the month after it.
					String date = list.get((int) seriesSelection.getXValue() - 1).getDate();
					String year = date.split("-")[0];
					String month = date.split("-")[1];
					Intent i = new Intent(ActNewHouseSaveStatistics.this, ActNewHouseTable.class);
					i.putExtra("idProject", idProject);
					i.putExtra("year", year);
					i.putExtra("month", month);
					i.putExtra("pageType", 1);
					startActivity(i);
				}
			}
		});
	}

	/**
	 * Sets up the title bar with a back button on the left and creates the progress dialog that
	 * getData shows and the receiver closes.
	 */
	private void init()
	{
		title = (MU_Title_Style1) findViewById(R.id.act_newhouse_surplusstatistics_title);
		chartLayout = (RelativeLayout) findViewById(R.id.act_newhouse_surplusstatistics_chart);

		title.init("存量统计详情", R.drawable.style_btn_title_back, -1, true, false, true);

		title.setLeftBtnOnClickListener(new OCL());

		waitingDlg = MU_Dialog.makeProgressDialog(this, "正在获取数据，请稍候~", "提示", 1);
	}

	private void getData()
	{
		waitingDlg.show();
		ActionNewHouse act = new ActionNewHouse(this);
		act.getNewProjectSaveData(idProject);
	}

	class OCL implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Only the left title button is handled; clicks from any other view are ignored.
			switch (v.getId())
			{
				case R.id.titlebar_style1_leftbtn:
				{
					finish();
				}
				break;
			}
		}
	}

	class GetProjectSaveDataReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The dialog is closed before the state is checked, so it goes away on both success
			// and failure.
			waitingDlg.dismiss();

			// The state decides the outcome: "1" draws the chart from the other extras, and any
			// other value shows msg in a toast.
			String state = intent.getStringExtra("state");
			String msg = intent.getStringExtra("msg");
			String tableTitle = intent.getStringExtra("title");
			double ymin = Double.valueOf(intent.getStringExtra("ymin"));
			double ymax = Double.valueOf(intent.getStringExtra("ymax"));
			String yrange = intent.getStringExtra("yrange");
			ArrayList<SaleData> list = intent.getParcelableArrayListExtra("list");

			// 若获取数据成功 , 解析成功
			if (state.equals("1"))
			{
				draw(tableTitle, ymin, ymax, yrange, list);
			}
			else
			{
				new MU_Toast(ActNewHouseSaveStatistics.this).showBottomShortToast(msg);
			}
		}

	}

	@Override
	protected void onStart()
	{
		// Registering here and unregistering in onStop means the result broadcast is handled only
		// while the screen is started.
		LocalBroadcastManager.getInstance(this).registerReceiver(getSaveDataBR, new IntentFilter("getprojectsaveresult"));
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(getSaveDataBR);
		super.onStop();
	}

	/***************************************************************************************************
	 * 画图
	 **************************************************************************************************/
	/**
	 * 构造数据集
	 */
	private XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> years, List<double[]> yValues)
	{
		// Builds one XYSeries per title and pairs the i-th x array with the i-th y array. The x
		// array's length sets the point count, so each y array needs at least as many values.
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;
		for (int i = 0; i < length; i++ )
		{
			XYSeries series = new XYSeries(titles[i]);
			double[] xV = years.get(i);
			double[] yV = yValues.get(i);
			int seriesLength = xV.length;
			for (int k = 0; k < seriesLength; k++ )
			{
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

	/**
	 * 构造图形样式渲染器
	 */
	private XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles, boolean fill)
	{
		// Creates one series renderer per colour and reads styles at the same index, so styles
		// must be at least as long as colors; fill applies to every point marker.
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		int length = colors.length;
		for (int i = 0; i < length; i++ )
		{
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

	/**
	 * 设置图形的相关属性
	 */
	private void setChartSettings(XYMultipleSeriesRenderer renderer, String title, double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor)
	{
		// Applies the title, text sizes, fixed axis bounds and colours; draw passes in the padded
		// ranges worked out there.
		renderer.setChartTitle(title);
		renderer.setChartTitleTextSize(25);
		renderer.setLegendTextSize(20);
		renderer.setLabelsTextSize(15);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}
}
