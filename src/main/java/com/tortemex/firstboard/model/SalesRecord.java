/*
 * Holds one completed sale and moves it between JSON, the object and an Android Parcel.
 * getDataFromJSON reads each element of a named JSON array into a SalesRecord. Absent or null text
 * keys become empty strings, and an absent or null timeStamp becomes 0. writeToParcel and the
 * Parcel constructor, reached through CREATOR, copy seven strings followed by one long in matching
 * order.
 */
package com.tortemex.firstboard.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成交记录数据类
 */


public class SalesRecord implements Parcelable {
    /**
     * Filled from the JSON key idProject.
     */
    private String projectId;//楼盘ID
    /**
     * Filled from the JSON key idFocus.
     */
    private String focusId;//房源ID
    private String proName;//楼盘名称
    private String product; //房源信息
    private String houseType;//户型
    private String time; //成交时间
    private String price; //成交价格
    /**
     * Unlike time, this is a long read with getLong, and it is 0 when the JSON gives none.
     */
    private long timeStamp;//时间戳

    /**
     * All strings start null and timeStamp 0 until the setters run.
     */
    public SalesRecord() {

    }

    /**
     * Reads seven strings and then one long, mirroring writeToParcel exactly; changing one side
     * only misreads every later field.
     */
    public SalesRecord(Parcel in) {
        projectId = in.readString();
        focusId = in.readString();
        proName = in.readString();
        product = in.readString();
        houseType = in.readString();
        time = in.readString();
        price = in.readString();
        timeStamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(projectId);
        dest.writeString(focusId);
        dest.writeString(proName);
        dest.writeString(product);
        dest.writeString(houseType);
        dest.writeString(time);
        dest.writeString(price);
        dest.writeLong(timeStamp);
    }

    /**
     * Lets Android recreate SalesRecord objects and typed arrays from a Parcel.
     */
    public static final Creator<SalesRecord> CREATOR = new Creator<SalesRecord>() {
        @Override
        public SalesRecord createFromParcel(Parcel in) {
            return new SalesRecord(in);
        }

        @Override
        public SalesRecord[] newArray(int size) {
            return new SalesRecord[size];
        }
    };

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getFocusId() {
        return focusId;
    }

    public void setFocusId(String focusId) {
        this.focusId = focusId;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getHouseType() {
        return houseType;
    }

    public void setHouseType(String houseType) {
        this.houseType = houseType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Returns one SalesRecord per element of the array under jsonPointName, in array order. An
     * empty array gives an empty list, and a missing key or a non-object element throws
     * JSONException.
     */
    public static ArrayList<SalesRecord> getDataFromJSON(JSONObject jsonData, String jsonPointName) throws JSONException {
        ArrayList<SalesRecord> data = new ArrayList<SalesRecord>();
        JSONArray jo = jsonData.getJSONArray(jsonPointName);
        for (int i = 0; i < jo.length(); i++) {
            JSONObject js = jo.getJSONObject(i);
            SalesRecord info = new SalesRecord();
            // An absent or JSON-null key becomes an empty string, and getString turns numbers into
            // text.
            info.setFocusId(js.isNull("idFocus") ? "" : js.getString("idFocus"));
            info.setProjectId(js.isNull("idProject") ? "" : js.getString("idProject"));
            info.setProName(js.isNull("proName") ? "" : js.getString("proName"));
            info.setProduct(js.isNull("product") ? "" : js.getString("product"));
            info.setHouseType(js.isNull("houseType") ? "" : js.getString("houseType"));
            info.setTime(js.isNull("time") ? "" : js.getString("time"));
            info.setPrice(js.isNull("price") ? "" : js.getString("price"));
            // getLong accepts a number or numeric text, e.g. 12345 or "12345", while other text
            // throws JSONException.
            info.setTimeStamp(js.isNull("timeStamp") ? 0 : js.getLong("timeStamp"));
            data.add(info);
        }
        return data;
    }
}
