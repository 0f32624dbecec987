/*
 * Requests opening and analysis reports from ServiceAnalysisReport, either fetched by page or
 * loaded locally, and asks it to save a report picture. The isOpen flag picks between paired
 * action strings.
 */
package com.tortemex.firstboard.action;

import android.content.Context;
import android.content.Intent;

import com.tortemex.firstboard.intentservice.ServiceAnalysisReport;
import com.tortemex.mu.util.MULog;

public class ActionReport {

    private Context c;

    public ActionReport(Context c) {
        this.c = c;
    }

    /**
     * 获取报告详情
     *
     * @param isOpen    true为开盘报告，false为分析报告
     * @param pageType  页码
     * @param timeStamp 时间戳
     */
    public void getReport(boolean isOpen, String pageType, String timeStamp) {

        MULog.d("ActionReport", "ActionReport");

        Intent intent = new Intent(c, ServiceAnalysisReport.class);
        // For example, isOpen true sends reportopento and false sends reportanalysisto. Paging
        // uses the lowercase key timestamp.
        intent.setAction(isOpen ? "reportopento"
                : "reportanalysisto");
        intent.putExtra("pageType", pageType);
        intent.putExtra("timestamp", timeStamp);
        c.startService(intent);
    }

    /**
     * 获取本地报告
     */
    public void getDBReport(boolean isOpen) {

        MULog.d("ActionReport", "ActionReport");

        Intent intent = new Intent(c, ServiceAnalysisReport.class);
        // This makes the same isOpen choice but with the db actions and no paging extras, so the
        // request carries nothing but the action.
        intent.setAction(isOpen ? "reportopendbto"
                : "reportanalysisdbto");
        c.startService(intent);
    }

    /**
     * 保存图片
     *
     * @param id   报告id
     * @param path 报告图片路径
     */
    public void saveOpenPic(String id, String path) {

        Intent intent = new Intent(c, ServiceAnalysisReport.class);
        intent.setAction("reportsavepicto");
        intent.putExtra("id", id);
        intent.putExtra("path", path);
        c.startService(intent);
    }

}
