// Stand-in for achartengine's XYSeriesRenderer (org.achartengine.renderer); not the real library.
// Keeps the style of one series; GraphicalView reads color, lineWidth, pointStrokeWidth, fillPoints.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
	public int color;
	public PointStyle pointStyle;
	public boolean fillPoints, displayChartValues;
	public float pointStrokeWidth = 1, lineWidth = 1, chartValuesTextSize;

	public void setColor(int color) { this.color = color; }
	/**
	 * Stored only: points are always drawn as circles and chart values are never shown.
	 */
	public void setPointStyle(PointStyle pointStyle) { this.pointStyle = pointStyle; }
	public void setFillPoints(boolean fillPoints) { this.fillPoints = fillPoints; }
	public void setPointStrokeWidth(float pointStrokeWidth) { this.pointStrokeWidth = pointStrokeWidth; }
	public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
	public void setDisplayChartValues(boolean displayChartValues) { this.displayChartValues = displayChartValues; }
	public void setChartValuesTextSize(float chartValuesTextSize) { this.chartValuesTextSize = chartValuesTextSize; }
}
