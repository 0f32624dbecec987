/*
 * Sends favorite requests to ServiceFavorite, one method per request. Each method takes its action
 * from ConstantFavorite, adds any extras and starts the service with the stored Context. The three
 * list methods send the same paging extras, pageType and timeStamp, and differ only in the action.
 */
package com.tortemex.firstboard.action;

import android.content.Context;
import android.content.Intent;

import com.tortemex.firstboard.constant.ConstantFavorite;
import com.tortemex.firstboard.intentservice.ServiceFavorite;
import com.tortemex.mu.util.MULog;

public class ActionFavorite {

    /**
     * Set once by the constructor; every intent is built and started with it.
     */
    Context c;

    public ActionFavorite(Context c) {
        this.c = c;
    }


    public void getFavoriteAffairList(String pageType, String timeStamp) { // 获取收藏事务列表
        MULog.d("AFFAIRLIST", "AFFAIRLIST");
        Intent intent = new Intent(c, ServiceFavorite.class);
        intent.setAction(ConstantFavorite.GET_FAVORITE_AFFAIRLIST_TO);
        intent.putExtra("pageType", pageType);
        intent.putExtra("timeStamp", timeStamp);
        c.startService(intent);
    }

    public void getFavoriteSalesRecordList(String pageType, String timeStamp) { // 获取收藏销售记录列表
        Intent intent = new Intent(c, ServiceFavorite.class);
        intent.setAction(ConstantFavorite.GET_FAVORITE_SALERECORDLIST_TO);
        intent.putExtra("pageType", pageType);
        intent.putExtra("timeStamp", timeStamp);
        c.startService(intent);

    }

    public void getFavoriteProjectList(String pageType, String timeStamp) {    // 获取收藏楼盘列表
        Intent intent = new Intent(c, ServiceFavorite.class);
        intent.setAction(ConstantFavorite.GET_FAVORITE_PROJECTLIST_TO);
        intent.putExtra("pageType", pageType);
        intent.putExtra("timeStamp", timeStamp);
        c.startService(intent);
    }

    public void cancelFavoriteById(String id) {   // 取消收藏
        Intent intent = new Intent(c, ServiceFavorite.class);
        intent.setAction(ConstantFavorite.GET_FAVORITE_CANCELFAVORITEBYID_TO);
        // The id is sent under the key projectId, the same key isFavoriteDataByID uses.
        intent.putExtra("projectId", id);
        c.startService(intent);
    }

    public void cancelFavoriteList(String s) {  // 批量取消收藏
        Intent intent = new Intent(c, ServiceFavorite.class);
        intent.setAction(ConstantFavorite.GET_FAVORITE_CANCELFAVORITELIST_TO);
        // The whole batch travels as one String under cancelList. This class does not split or
        // check it, so its format is set by the caller and the service.
        intent.putExtra("cancelList", s);
        c.startService(intent);
    }

    public void isFavoriteDataByID(String projectId) {
        Intent intent = new Intent(c, ServiceFavorite.class);
        intent.setAction(ConstantFavorite.GET_FAVORITE_ISFAVORITE_TO);
        intent.putExtra("projectId", projectId);
        c.startService(intent);
    }

    public void getDataSummaryAddress() {
        Intent intent = new Intent(c, ServiceFavorite.class);
        // No extras are sent; the action alone selects the request.
        intent.setAction(ConstantFavorite.GET_FAVORITE_GETSUMMARY_TO);
        c.startService(intent);
    }

}
