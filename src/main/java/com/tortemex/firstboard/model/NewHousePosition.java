/*
 * Holds the position and summary of one new-development listing and moves it between JSON, the
 * object and an Android Parcel. Unlike NewHouse, latitude and longitude stay as the raw strings
 * from the JSON, and the opening state is an int. getDataFromJSON builds one object per element of
 * a named JSON array. writeToParcel and the Parcel constructor, reached through CREATOR, copy all
 * eleven fields in one matching order.
 */
package com.tortemex.firstboard.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新盘-楼盘位置信息类
 */
public class NewHousePosition implements Parcelable {
    private String projectId;//项目ID
    private String proName;//项目名称
    /**
     * Kept as text. Nothing here checks that it is numeric, and getDataFromJSON stores an empty
     * string when the key is absent or null.
     */
    private String latitude;//纬度
    private String longitude;//经度
    private String price;//均价
    /**
     * Integer code read with getInt; an absent or null key becomes 0.
     */
    private int openState;//开盘状态
    private String childZone; //所在板块
    private String addr; //地址
    private String avgPrice;//均价
    private String thumUrl;//缩略图地址
    private String timeStamp; //时间戳

    public int getOpenState() {
        return openState;
    }

    public void setOpenState(int openState) {
        this.openState = openState;
    }

    public String getChildZone() {
        return childZone;
    }

    public void setChildZone(String childZone) {
        this.childZone = childZone;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getAvgPrice() {
        return avgPrice;
    }

    public void setAvgPrice(String avgPrice) {
        this.avgPrice = avgPrice;
    }

    public String getThumUrl() {
        return thumUrl;
    }

    public void setThumUrl(String thumUrl) {
        this.thumUrl = thumUrl;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Leaves every string null and openState 0 until the setters run.
     */
    public NewHousePosition() {
    }

    /**
     * Reads in the same sequence writeToParcel writes. openState is the only int, sitting between
     * price and childZone, so both methods must move it together.
     */
    public NewHousePosition(Parcel in) {
        projectId = in.readString();
        proName = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        price = in.readString();
        openState = in.readInt();
        childZone = in.readString();
        addr = in.readString();
        avgPrice = in.readString();
        thumUrl = in.readString();
        timeStamp = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the Parcel layout the constructor expects; reordering one side only
        // shifts every later field.
        dest.writeString(projectId);
        dest.writeString(proName);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(price);
        dest.writeInt(openState);
        dest.writeString(childZone);
        dest.writeString(addr);
        dest.writeString(avgPrice);
        dest.writeString(thumUrl);
        dest.writeString(timeStamp);
    }

    /**
     * Lets Android recreate NewHousePosition objects and typed arrays from a Parcel.
     */
    public static final Creator<NewHousePosition> CREATOR = new Creator<NewHousePosition>() {
        @Override
        public NewHousePosition createFromParcel(Parcel in) {
            return new NewHousePosition(in);
        }

        @Override
        public NewHousePosition[] newArray(int size) {
            return new NewHousePosition[size];
        }
    };

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Walks the array under jsonPointName and returns one NewHousePosition per element, in array
     * order. An empty array gives an empty list, and a missing key or a non-object element throws
     * JSONException.
     */
    public static ArrayList<NewHousePosition> getDataFromJSON(JSONObject jsonData, String jsonPointName) throws JSONException {
        ArrayList<NewHousePosition> data = new ArrayList<NewHousePosition>();
        JSONArray jo = jsonData.getJSONArray(jsonPointName);
        for (int i = 0; i < jo.length(); i++) {
            JSONObject js = jo.getJSONObject(i);
            NewHousePosition info = new NewHousePosition();
            info.setProjectId(js.isNull("idProject") ? "" : js.getString("idProject"));
            info.setProName(js.isNull("proName") ? "" : js.getString("proName"));
            // Coordinates are copied as text without parsing, so "31.2" stays "31.2" and a
            // non-numeric value is not caught here.
            info.setLatitude(js.isNull("latitude") ? "" : js.getString("latitude"));
            info.setLongitude(js.isNull("longitude") ? "" : js.getString("longitude"));
            // getInt accepts a number or numeric text, e.g. 1 or "1", while other text throws
            // JSONException. An absent or null key gives 0.
            info.setOpenState(js.isNull("openState") ? 0 : js.getInt("openState"));
            info.setChildZone(js.isNull("childZone") ? "" : js.getString("childZone"));
            info.setAddr(js.isNull("addr") ? "" : js.getString("addr"));
            info.setAvgPrice(js.isNull("avgPrice") ? "" : js.getString("avgPrice"));
            // Reads the JSON key thumbUrl into the thumUrl field.
            info.setThumUrl(js.isNull("thumbUrl") ? "" : js.getString("thumbUrl"));
            info.setTimeStamp(js.isNull("timeStamp") ? "" : js.getString("timeStamp"));
            data.add(info);
        }
        return data;
    }
}
