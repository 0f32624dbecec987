// Stand-in for achartengine's GraphicalView (org.achartengine); not the real library.
// A View that draws each series as a line with round points, scaled to the renderer's X/Y axis
// range (or the data range where unset), and reports the point nearest the last touch.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public class GraphicalView extends View {
	private static final float MARGIN = 40;
	private XYMultipleSeriesDataset dataset;
	private XYMultipleSeriesRenderer renderer;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Last touch position, NaN before any touch. */
	private float touchX = Float.NaN, touchY = Float.NaN;
	/** Axis range in use: xMin, xMax, yMin, yMax. */
	private double[] range = new double[4];

	/**
	 * Takes the dataset and renderer directly, where achartengine's view wraps an AbstractChart.
	 */
	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/**
	 * Only records the touch: no pan or zoom, unlike achartengine's view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		return super.onTouchEvent(event);
	}

	/** The point within the renderer's selectable buffer of the last touch, nearest first; else null. */
	public SeriesSelection getCurrentSeriesAndPoint() {
		// The selection carries only the x value, not the series and point indexes achartengine
		// gives.
		updateRange();
		SeriesSelection best = null;
		double bestDist = renderer.selectableBuffer;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				double d = Math.hypot(toScreenX(series.getX(i)) - touchX, toScreenY(series.getY(i)) - touchY);
				if (d <= bestDist) {
					bestDist = d;
					best = new SeriesSelection(series.getX(i));
				}
			}
		}
		return best;
	}

	/** The last touch in chart values: {x, y}. */
	public double[] toRealPoint(int scale) {
		// scale is ignored: one range serves every series, where achartengine uses that scale's Y
		// range.
		updateRange();
		return new double[] {
				range[0] + (touchX - MARGIN) / (getWidth() - 2 * MARGIN) * (range[1] - range[0]),
				range[2] + (getHeight() - MARGIN - touchY) / (getHeight() - 2 * MARGIN) * (range[3] - range[2]) };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// No grid, legend, Y labels, margins colour or chart values are drawn, though the renderer
		// keeps those settings.
		updateRange();
		canvas.drawColor(renderer.backgroundColor);
		float left = MARGIN, bottom = getHeight() - MARGIN;
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		paint.setColor(renderer.axesColor);
		canvas.drawLine(left, bottom, getWidth() - MARGIN, bottom, paint);
		canvas.drawLine(left, MARGIN, left, bottom, paint);
		paint.setColor(renderer.labelsColor);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(renderer.chartTitleTextSize);
		canvas.drawText(renderer.chartTitle == null ? "" : renderer.chartTitle, getWidth() / 2f, MARGIN / 2 + renderer.chartTitleTextSize / 2, paint);
		paint.setTextSize(renderer.labelsTextSize);
		for (Map.Entry<Double, String> label : renderer.xTextLabels.entrySet()) {
			canvas.drawText(label.getValue(), toScreenX(label.getKey()), bottom + renderer.labelsTextSize + 4, paint);
		}
		for (int s = 0; s < dataset.getSeriesCount() && s < renderer.seriesRenderers.size(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer r = renderer.seriesRenderers.get(s);
			paint.setColor(r.color);
			paint.setStrokeWidth(r.lineWidth);
			for (int i = 1; i < series.getItemCount(); i++) {
				canvas.drawLine(toScreenX(series.getX(i - 1)), toScreenY(series.getY(i - 1)),
						toScreenX(series.getX(i)), toScreenY(series.getY(i)), paint);
			}
			paint.setStyle(r.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
			for (int i = 0; i < series.getItemCount(); i++) {
				canvas.drawCircle(toScreenX(series.getX(i)), toScreenY(series.getY(i)), r.pointStrokeWidth, paint);
			}
			paint.setStyle(Paint.Style.FILL);
		}
	}

	/** Takes the renderer's axis range, filling unset (NaN) ends from the data. */
	private void updateRange() {
		double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				data[0] = Math.min(data[0], series.getX(i));
				data[1] = Math.max(data[1], series.getX(i));
				data[2] = Math.min(data[2], series.getY(i));
				data[3] = Math.max(data[3], series.getY(i));
			}
		}
		double[] set = { renderer.xAxisMin, renderer.xAxisMax, renderer.yAxisMin, renderer.yAxisMax };
		for (int i = 0; i < 4; i++) {
			range[i] = Double.isNaN(set[i]) ? data[i] : set[i];
		}
	}

	private float toScreenX(double x) {
		return (float) (MARGIN + (x - range[0]) / span(range[0], range[1]) * (getWidth() - 2 * MARGIN));
	}

	private float toScreenY(double y) {
		return (float) (getHeight() - MARGIN - (y - range[2]) / span(range[2], range[3]) * (getHeight() - 2 * MARGIN));
	}

	private static double span(double min, double max) {
		return max > min ? max - min : 1;
	}
}
