// Stand-in for achartengine's PointStyle (org.achartengine.chart); not the real library.
package org.achartengine.chart;

public enum PointStyle {
	/**
	 * Achartengine also has X, SQUARE, TRIANGLE, DIAMOND and POINT.
	 */
	CIRCLE
}
