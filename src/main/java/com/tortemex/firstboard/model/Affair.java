/*
 * Holds one 办件 item, passes it between components as a Parcelable and builds lists of it from a
 * JSON array. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order. getDataFromJSON fills new instances through the setters.
 */
package com.tortemex.firstboard.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 办件数据类
 */
public class Affair implements Parcelable {
    private String id;//办件ID
    private String title;//办件名称
    private String timeStr;//显示时间
    private long timeLong;//时间戳
    private boolean subscribe;//是否已订阅

    public Affair() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: three strings, then the long, then
     * subscribe as an int in which any non-zero value is true.
     */
    public Affair(Parcel in) {
        id = in.readString();
        title = in.readString();
        timeStr = in.readString();
        timeLong = in.readLong();
        subscribe = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(timeStr);
        dest.writeLong(timeLong);
        // The boolean is written as 1 or 0 to match the readInt check in the constructor.
        dest.writeInt(subscribe ? 1 : 0);
    }

    /**
     * Lets Parcel and Intent extras rebuild Affair objects and arrays.
     */
    public static final Creator<Affair> CREATOR = new Creator<Affair>() {
        @Override
        public Affair createFromParcel(Parcel in) {
            return new Affair(in);
        }

        @Override
        public Affair[] newArray(int size) {
            return new Affair[size];
        }
    };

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

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public long getTimeLong() {
        return timeLong;
    }

    public void setTimeLong(long timeLong) {
        this.timeLong = timeLong;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    /**
     * Reads the same keys as AffairParser: idItem, itemName, time, isFav ("0" = not subscribed)
     * and timeStamp. Absent strings become "", an absent timeStamp 0.
     */
    public static ArrayList<Affair> getDataFromJSON(JSONObject jsonData, String jsonPointName) throws JSONException {
        ArrayList<Affair> data = new ArrayList<Affair>();
        JSONArray jo = jsonData.getJSONArray(jsonPointName);
        for (int i = 0; i < jo.length(); i++) {
            JSONObject js = jo.getJSONObject(i);
            Affair info = new Affair();
            info.setId(js.isNull("idItem") ? "" : js.getString("idItem"));
            info.setTitle(js.isNull("itemName") ? "" : js.getString("itemName"));
            info.setTimeStr(js.isNull("time") ? "" : js.getString("time"));
            // isFav "1" gives true and "0" gives false. A missing or null isFav becomes "", which
            // is not "0", so it counts as subscribed.
            info.setSubscribe(!(js.isNull("isFav") ? "" : js.getString("isFav")).equals("0"));
            // getLong throws JSONException when timeStamp is present but is not a number.
            info.setTimeLong(js.isNull("timeStamp") ? 0 : js.getLong("timeStamp"));
            data.add(info);
        }
        return data;
    }
}
