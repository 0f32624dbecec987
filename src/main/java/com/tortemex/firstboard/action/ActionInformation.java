/*
 * Requests news, policy and ranking lists from ServiceInformation. Each method builds the same
 * shape of intent: an action from ConstantInformation plus pageType and timeStamp as String
 * extras. It then starts the service through the stored Context, and only the action differs
 * between methods.
 */
package com.tortemex.firstboard.action;

import android.content.Context;
import android.content.Intent;

import com.tortemex.firstboard.constant.ConstantInformation;
import com.tortemex.firstboard.intentservice.ServiceInformation;
import com.tortemex.mu.util.MULog;

/**
 * 获取各个信息模块的数据
 */

public class ActionInformation {
    Context c;

    public ActionInformation(Context c) {
        this.c = c;
    }

    /**
     * 获取新闻列表
     *
     * @param pageType 页码
     * @param timeStamp 时间戳
     */
    public void getNewsList(String pageType, String timeStamp) {
        // Only the news request logs, at verbose level with a fixed tag.
        MULog.v("ActionInformation", "getNewsList");
        Intent intent = new Intent(c, ServiceInformation.class);
        intent.setAction(ConstantInformation.GET_NEWSLIST_TO);
        intent.putExtra("pageType", pageType);
        // Keys are case-sensitive, so the service has to read timeStamp with a capital S. This
        // differs from the timestamp key used in ActionReport.
        intent.putExtra("timeStamp", timeStamp);
        c.startService(intent);
    }

    /**
     * 获取政策列表
     *
     * @param pageType 页码
     * @param timeStamp 时间戳
     */
    public void getPolicyList(String pageType, String timeStamp) {
        Intent intent = new Intent(c, ServiceInformation.class);
        intent.setAction(ConstantInformation.GET_POLICYLIST_TO);
        intent.putExtra("pageType", pageType);
        intent.putExtra("timeStamp", timeStamp);
        c.startService(intent);
    }

    /**
     * 获取排行榜列表
     *
     * @param pageType 页码
     * @param timeStamp 时间戳
     */
    public void getRankList(String pageType, String timeStamp) {
        Intent intent = new Intent(c, ServiceInformation.class);
        intent.setAction(ConstantInformation.GET_RANKLIST_TO);
        intent.putExtra("pageType", pageType);
        intent.putExtra("timeStamp", timeStamp);
        c.startService(intent);
    }


}
