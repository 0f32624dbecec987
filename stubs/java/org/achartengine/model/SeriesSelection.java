// Stand-in for achartengine's SeriesSelection (org.achartengine.model); not the real library.
// The data point a tap hit.
package org.achartengine.model;

public class SeriesSelection {
	/**
	 * Lacks achartengine's series index, point index and value.
	 */
	private double xValue;

	public SeriesSelection(double xValue) {
		this.xValue = xValue;
	}

	public double getXValue() {
		return xValue;
	}
}
