/*
 * Returns whether a map instance is ready; a null AMap shows a short toast and gives false, so
 * callers can return before touching the map.
 */
package com.tortemex.mu.util;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.maps.AMap;

/**
 * 高德地图工具
 */
public class AMapUtil {

	public static boolean checkReady(Context context, AMap aMap) {
		if (aMap == null) {
			Toast.makeText(context, "地图未准备好", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
