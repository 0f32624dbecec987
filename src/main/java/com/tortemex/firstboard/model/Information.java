/*
 * Holds one news or policy item, passes it between components as a Parcelable and builds lists of
 * it from JSON. The Parcel constructor reads the seven fields in the order writeToParcel writes
 * them, so a field added to one must be added to the other at the same place. getDataFromJSON
 * replaces every missing or JSON-null key with a default, so its strings are never null. It throws
 * JSONException on a missing array, a non-object element or a non-numeric picNum or timeStamp.
 */
package com.tortemex.firstboard.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯/政策数据类
 */
public class Information implements Parcelable {
    private String newsId;//资讯ID
    private String newsTitle;//标题
    private String briefInfo;//简介
    private String thumUrl;//缩略图地址，下载后为本地路径
    private String newsDetailUrl;//详情地址
    private int picNum;//图片数，0 显示文件图标
    private long timeStamp;//时间戳

    public Information() {
    }

    /**
     * Strings come first, then picNum as an int and timeStamp as a long. Reading in any other
     * order would shift every later field.
     */
    public Information(Parcel in) {
        newsId = in.readString();
        newsTitle = in.readString();
        briefInfo = in.readString();
        thumUrl = in.readString();
        newsDetailUrl = in.readString();
        picNum = in.readInt();
        timeStamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newsId);
        dest.writeString(newsTitle);
        dest.writeString(briefInfo);
        dest.writeString(thumUrl);
        dest.writeString(newsDetailUrl);
        dest.writeInt(picNum);
        dest.writeLong(timeStamp);
    }

    /**
     * Lets Parcel and Intent extras rebuild Information objects and arrays.
     */
    public static final Creator<Information> CREATOR = new Creator<Information>() {
        @Override
        public Information createFromParcel(Parcel in) {
            return new Information(in);
        }

        @Override
        public Information[] newArray(int size) {
            return new Information[size];
        }
    };

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public String getBriefInfo() {
        return briefInfo;
    }

    public void setBriefInfo(String briefInfo) {
        this.briefInfo = briefInfo;
    }

    public String getThumUrl() {
        return thumUrl;
    }

    public void setThumUrl(String thumUrl) {
        this.thumUrl = thumUrl;
    }

    public String getNewsDetailUrl() {
        return newsDetailUrl;
    }

    public void setNewsDetailUrl(String newsDetailUrl) {
        this.newsDetailUrl = newsDetailUrl;
    }

    public int getPicNum() {
        return picNum;
    }

    public void setPicNum(int picNum) {
        this.picNum = picNum;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * One Information per element of the array under jsonPointName. Absent strings become "",
     * absent numbers 0.
     */
    public static ArrayList<Information> getDataFromJSON(JSONObject jsonData, String jsonPointName) throws JSONException {
        ArrayList<Information> data = new ArrayList<Information>();
        // getJSONArray throws JSONException when jsonPointName is missing, so an absent list is an
        // error, not an empty result. An empty array gives an empty list.
        JSONArray jo = jsonData.getJSONArray(jsonPointName);
        for (int i = 0; i < jo.length(); i++) {
            JSONObject js = jo.getJSONObject(i);
            Information info = new Information();
            info.setNewsId(js.isNull("newsId") ? "" : js.getString("newsId"));
            info.setNewsTitle(js.isNull("newsTitle") ? "" : js.getString("newsTitle"));
            info.setBriefInfo(js.isNull("briefInfo") ? "" : js.getString("briefInfo"));
            // The JSON key is thumbUrl, while the field is thumUrl.
            info.setThumUrl(js.isNull("thumbUrl") ? "" : js.getString("thumbUrl"));
            info.setNewsDetailUrl(js.isNull("newsDetailUrl") ? "" : js.getString("newsDetailUrl"));
            // getInt also accepts a numeric string, so "3" gives 3. A value such as "abc" throws
            // JSONException.
            info.setPicNum(js.isNull("picNum") ? 0 : js.getInt("picNum"));
            // timeStamp is read as a long, so a millisecond value beyond int range still fits.
            info.setTimeStamp(js.isNull("timeStamp") ? 0 : js.getLong("timeStamp"));
            data.add(info);
        }
        return data;
    }
}
