/*
 * Holds one new-development listing and moves it between JSON, the object and an Android Parcel.
 * getDataFromJSON turns each element of a named JSON array into a NewHouse. Absent or null text
 * keys become empty strings, and absent or blank coordinates become 0. writeToParcel and the
 * Parcel constructor, reached through CREATOR, copy the fourteen fields in one fixed order, so the
 * two must change together. Every value except the two coordinates is kept as the text the JSON
 * gave.
 */
package com.tortemex.firstboard.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新盘-楼盘数据类
 */
public class NewHouse implements Parcelable {
    /**
     * Filled from the JSON key idProject.
     */
    private String projectId;//项目ID
    private String proName;//项目名称
    private String openState;//开盘状态
    private String zone;//所属分区
    private String childZone;//所属板块
    private String addr;//详细地址
    private String avgPrice;//均价
    private String developer;//开发商
    private String openTime;//开盘日期
    /**
     * Filled from the JSON key thumbUrl.
     */
    private String thumUrl;//缩略图片地址
    private String collectNum;//关注人数
    private String timeStamp;//数据时间戳
    /**
     * Latitude and longitude are parsed to doubles on load, and 0 is used for a missing or empty
     * value, so a 0 here cannot be told apart from a real zero coordinate.
     */
    private double lat;//纬度
    private double lng;//经度

    public String getAvgPrice() {
        return avgPrice;
    }

    public void setAvgPrice(String avgPrice) {
        this.avgPrice = avgPrice;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled data carries no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the twelve strings first and the two doubles last, in the exact order the Parcel
        // constructor reads them. A field added or moved on one side only makes every later value
        // land in the wrong field.
        dest.writeString(projectId);
        dest.writeString(proName);
        dest.writeString(openState);
        dest.writeString(zone);
        dest.writeString(childZone);
        dest.writeString(addr);
        dest.writeString(avgPrice);
        dest.writeString(developer);
        dest.writeString(openTime);
        dest.writeString(thumUrl);
        dest.writeString(collectNum);
        dest.writeString(timeStamp);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }

    /**
     * Lets Android recreate NewHouse objects and typed arrays from a Parcel.
     */
    public static final Creator<NewHouse> CREATOR = new Creator<NewHouse>() {
        @Override
        public NewHouse createFromParcel(Parcel in) {
            return new NewHouse(in);
        }

        @Override
        public NewHouse[] newArray(int size) {
            return new NewHouse[size];
        }
    };

    /**
     * Leaves every string null and both coordinates 0 until the setters run, as getDataFromJSON
     * does.
     */
    public NewHouse() {
    }

    /**
     * Must read in the same sequence writeToParcel writes; a string that was null when written
     * comes back as null.
     */
    public NewHouse(Parcel in) {
        projectId = in.readString();
        proName = in.readString();
        openState = in.readString();
        zone = in.readString();
        childZone = in.readString();
        addr = in.readString();
        avgPrice = in.readString();
        developer = in.readString();
        openTime = in.readString();
        thumUrl = in.readString();
        collectNum = in.readString();
        timeStamp = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
    }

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

    public String getOpenState() {
        return openState;
    }

    public void setOpenState(String openState) {
        this.openState = openState;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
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

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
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

    public String getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(String collectNum) {
        this.collectNum = collectNum;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * Reads the array stored under jsonPointName and returns one NewHouse per element, in array
     * order. An empty array gives an empty list, and a missing key or a non-object element throws
     * JSONException.
     */
    public static ArrayList<NewHouse> getDataFromJSON(JSONObject jsonData, String jsonPointName) throws JSONException {
        ArrayList<NewHouse> data = new ArrayList<NewHouse>();
        JSONArray jo = jsonData.getJSONArray(jsonPointName);
        for (int i = 0; i < jo.length(); i++) {
            JSONObject js = jo.getJSONObject(i);
            NewHouse info = new NewHouse();
            // isNull is true both for an absent key and for JSON null, so either case yields an
            // empty string. getString also turns a numeric value into its text, e.g. 12 becomes
            // "12".
            info.setProjectId(js.isNull("idProject") ? "" : js.getString("idProject"));
            info.setProName(js.isNull("proName") ? "" : js.getString("proName"));
            info.setOpenState(js.isNull("openState") ? "" : js.getString("openState"));
            info.setZone(js.isNull("zone") ? "" : js.getString("zone"));
            info.setChildZone(js.isNull("childZone") ? "" : js.getString("childZone"));
            info.setAddr(js.isNull("addr") ? "" : js.getString("addr"));
            info.setAvgPrice(js.isNull("avgPrice") ? "" : js.getString("avgPrice"));
            info.setDeveloper(js.isNull("developer") ? "" : js.getString("developer"));
            info.setOpenTime(js.isNull("openTime") ? "" : js.getString("openTime"));
            info.setThumUrl(js.isNull("thumbUrl") ? "" : js.getString("thumbUrl"));
            info.setCollectNum(js.isNull("collectNum") ? "" : js.getString("collectNum"));
            info.setTimeStamp(js.isNull("timeStamp") ? "" : js.getString("timeStamp"));
            // A non-empty latitude is parsed with Double.valueOf, e.g. "31.23" gives 31.23 and ""
            // gives 0. Text that is not a number throws NumberFormatException, which is unchecked
            // and so is not covered by the declared JSONException.
            info.setLat((js.isNull("latitude") || js.getString("latitude").equals("")) ? 0 : Double.valueOf(js.getString("latitude")));
            // Longitude follows the same rule as latitude.
            info.setLng((js.isNull("longitude") || js.getString("longitude").equals("")) ? 0 : Double.valueOf(js.getString("longitude")));
            data.add(info);
        }
        return data;
    }
}
