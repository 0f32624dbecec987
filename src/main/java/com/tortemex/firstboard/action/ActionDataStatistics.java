/*
 * Sends statistics requests to ServiceDataStatistics. getData asks for one page and getDetail asks
 * for a filtered, sorted detail list. Both start the service with an action string and extras.
 */
package com.tortemex.firstboard.action;

import android.content.Context;
import android.content.Intent;

import com.tortemex.firstboard.intentservice.ServiceDataStatistics;
import com.tortemex.mu.util.MULog;

public class ActionDataStatistics {

    private Context c;

    public ActionDataStatistics(Context c) {
        this.c = c;
    }

    /**
     * @param pageType 页码
     */
    public void getData(int pageType) {

        MULog.d("ActionDataStatistics", "ActionDataStatistics");

        Intent intent = new Intent(c, ServiceDataStatistics.class);
        intent.setAction("datastatisticsto");
        // pageType is an int here, so the service has to read it as an int extra. getDetail sends
        // its pageType as a String.
        intent.putExtra("pageType", pageType);
        c.startService(intent);
    }

    /**
     * @param isUp       0是降序/1是升序
     */
    public void getDetail(int type, String pageType, String timeStamp, String[] conditions, String searchType, int sortType,
                          int isUp) {
        Intent intent = new Intent(c, ServiceDataStatistics.class);

        intent.setAction("datastatisticsdetailto");
        intent.putExtra("type", type);
        intent.putExtra("pageType", pageType);
        intent.putExtra("timeStamp", timeStamp);
        // conditions is read by fixed position, 0 to 6, so it needs at least seven entries. For
        // example, index 2 becomes startTime and index 3 becomes endTime.
        intent.putExtra("statisticType", conditions[0]);
        intent.putExtra("planType", conditions[1]);
        intent.putExtra("startTime", conditions[2]);
        intent.putExtra("endTime", conditions[3]);
        intent.putExtra("resUsage", conditions[4]);
        intent.putExtra("nonResUsage", conditions[5]);
        // type 12 filters by project name, all others by zone
        if (type == 12)
            intent.putExtra("proName", conditions[6]);
        else
            intent.putExtra("zone", conditions[6]);
        intent.putExtra("searchType", searchType);
        intent.putExtra("sortType", sortType);
        intent.putExtra("isUp", isUp);
        c.startService(intent);
    }
}
