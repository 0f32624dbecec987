// Stand-in for achartengine's XYMultipleSeriesRenderer (org.achartengine.renderer); not the real
// library. The setters only keep their values; GraphicalView reads the series renderers, the axis
// range (NaN = fit the data), backgroundColor, axesColor, labelsColor, labelsTextSize, chartTitle,
// chartTitleTextSize, xTextLabels and selectableBuffer.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	public List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	public Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	public double xAxisMin = Double.NaN, xAxisMax = Double.NaN, yAxisMin = Double.NaN, yAxisMax = Double.NaN;
	public String chartTitle = "";
	public float chartTitleTextSize = 15, legendTextSize, labelsTextSize = 10, xLabelsAngle;
	public int xLabelsColor, yLabelsColor, xLabels, yLabels, gridColor, marginsColor, backgroundColor,
			axesColor, labelsColor, selectableBuffer = 15;
	public boolean showGrid, zoomButtonsVisible, clickEnabled, showLegend = true;
	public Paint.Align xLabelsAlign, yLabelsAlign;

	public void addSeriesRenderer(XYSeriesRenderer r) { seriesRenderers.add(r); }
	public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
	public void setXAxisMin(double min) { xAxisMin = min; }
	public void setXAxisMax(double max) { xAxisMax = max; }
	public void setYAxisMin(double min) { yAxisMin = min; }
	public void setYAxisMax(double max) { yAxisMax = max; }
	public void setChartTitle(String title) { chartTitle = title; }
	public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
	public void setLegendTextSize(float size) { legendTextSize = size; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public void setXLabelsAngle(float angle) { xLabelsAngle = angle; }
	public void setXLabelsColor(int color) { xLabelsColor = color; }
	/**
	 * The scale argument is ignored: one colour for all Y scales, unlike achartengine's per-scale
	 * setting.
	 */
	public void setYLabelsColor(int scale, int color) { yLabelsColor = color; }
	public void setXLabels(int count) { xLabels = count; }
	public void setYLabels(int count) { yLabels = count; }
	public void setShowGrid(boolean show) { showGrid = show; }
	public void setGridColor(int color) { gridColor = color; }
	public void setMarginsColor(int color) { marginsColor = color; }
	public void setBackgroundColor(int color) { backgroundColor = color; }
	public void setAxesColor(int color) { axesColor = color; }
	public void setLabelsColor(int color) { labelsColor = color; }
	public void setXLabelsAlign(Paint.Align align) { xLabelsAlign = align; }
	public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
	public void setZoomButtonsVisible(boolean visible) { zoomButtonsVisible = visible; }
	public void setClickEnabled(boolean enabled) { clickEnabled = enabled; }
	public void setSelectableBuffer(int buffer) { selectableBuffer = buffer; }
	public void setShowLegend(boolean show) { showLegend = show; }
}
