/*
 * Holds one report entry with its title, brief, picture, detail link and attachment, and moves it
 * between JSON, the object and an Android Parcel. Two static loaders read a named JSON array into
 * a list. getListFromJSON fills all eight fields, while getNewOpenFromJSON reads the same keys
 * except timeStamp, which it leaves null. writeToParcel and the Parcel constructor, reached
 * through CREATOR, copy the eight strings in one matching order.
 */
package com.tortemex.firstboard.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报告数据类
 */

public class Report implements Parcelable {
    /**
     * Filled from the JSON key idReport.
     */
    private String id;       //报告id
    private String title;    //标题
    private String brief;    //简介
    private String thumbUrl; //图片地址
    private String detailUrl; //跳转地址
    private String attachUrl; //附件地址
    private String attachName; //附件名
    private String timeStamp;  //时间戳

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getAttachUrl() {
        return attachUrl;
    }

    public void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
    }

    public String getAttachName() {
        return attachName;
    }

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }


    /**
     * All fields start null; the loaders or setters fill them.
     */
    public Report() {

    }

    /**
     * Reads the eight strings in the order writeToParcel writes them. Since every field is a
     * string, a swapped pair would not fail; it would silently swap the two values.
     */
    public Report(Parcel in) {
        id = in.readString();
        title = in.readString();
        brief = in.readString();
        thumbUrl = in.readString();
        detailUrl = in.readString();
        attachUrl = in.readString();
        attachName = in.readString();
        timeStamp = in.readString();
    }

    /**
     * Lets Android recreate Report objects and typed arrays from a Parcel.
     */
    public static final Creator<Report> CREATOR = new Creator<Report>() {
        @Override
        public Report createFromParcel(Parcel in) {
            return new Report(in);
        }

        @Override
        public Report[] newArray(int size) {
            return new Report[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the Parcel constructor.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(brief);
        dest.writeString(thumbUrl);
        dest.writeString(detailUrl);
        dest.writeString(attachUrl);
        dest.writeString(attachName);
        dest.writeString(timeStamp);
    }

    /**
     * Returns one Report per element of the array under jsonPointName, in array order. An empty
     * array gives an empty list, and a missing key or a non-object element throws JSONException.
     */
    public static ArrayList<Report> getListFromJSON(JSONObject jsonData, String jsonPointName) throws JSONException {
        ArrayList<Report> list = new ArrayList<Report>();
        JSONArray jo = jsonData.getJSONArray(jsonPointName);
        for (int i = 0; i < jo.length(); i++) {
            JSONObject js = jo.getJSONObject(i);
            Report info = new Report();
            // An absent or JSON-null key becomes an empty string, and getString turns numbers into
            // text.
            info.setId(js.isNull("idReport") ? "" : js.getString("idReport"));
            info.setTitle(js.isNull("title") ? "" : js.getString("title"));
            info.setBrief(js.isNull("brief") ? "" : js.getString("brief"));
            info.setThumbUrl(js.isNull("thumbUrl") ? "" : js.getString("thumbUrl"));
            info.setDetailUrl(js.isNull("detailUrl") ? "" : js.getString("detailUrl"));
            info.setAttachUrl(js.isNull("attachUrl") ? "" : js.getString("attachUrl"));
            info.setAttachName(js.isNull("attachName") ? "" : js.getString("attachName"));
            info.setTimeStamp(js.isNull("timeStamp") ? "" : js.getString("timeStamp"));
            list.add(info);
        }
        return list;
    }

    /**
     * Uses the same loop and key mapping as getListFromJSON but never reads timeStamp. Each
     * returned Report therefore keeps a null timeStamp, which writeToParcel writes and the
     * constructor reads back as null.
     */
    public static ArrayList<Report> getNewOpenFromJSON(JSONObject jsonData, String jsonPointName) throws JSONException {
        ArrayList<Report> list = new ArrayList<Report>();
        JSONArray jo = jsonData.getJSONArray(jsonPointName);
        for (int i = 0; i < jo.length(); i++) {
            JSONObject js = jo.getJSONObject(i);
            Report info = new Report();
            info.setId(js.isNull("idReport") ? "" : js.getString("idReport"));
            info.setTitle(js.isNull("title") ? "" : js.getString("title"));
            info.setBrief(js.isNull("brief") ? "" : js.getString("brief"));
            info.setThumbUrl(js.isNull("thumbUrl") ? "" : js.getString("thumbUrl"));
            info.setDetailUrl(js.isNull("detailUrl") ? "" : js.getString("detailUrl"));
            info.setAttachUrl(js.isNull("attachUrl") ? "" : js.getString("attachUrl"));
            info.setAttachName(js.isNull("attachName") ? "" : js.getString("attachName"));
            // Added without a timeStamp value.
            list.add(info);
        }
        return list;
    }

}
