/*
 * Holds one supply history record, passes it between components as a Parcelable and builds lists
 * of it from JSON. Every field is a string, timestamp included. The Parcel code writes and reads
 * seven strings in the same order, and getDataFromJSON stores numbers as their text. The class has
 * getters only, so parsing assigns the fields directly.
 */
package com.tortemex.firstboard.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供应历史数据类
 */
public class SupplyInfo implements Parcelable {
    private String idMsg;//供应ID
    private String intro;//说明
    private String time;//供应时间
    private String amount;//供应量
    private String scope;//供应范围
    private String licenseNum;//预售许可证号
    private String timestamp;//时间戳

    public SupplyInfo() {
    }

    /**
     * Reading in any order other than writeToParcel's would swap values without any error, since
     * every field has the same type.
     */
    public SupplyInfo(Parcel in) {
        idMsg = in.readString();
        intro = in.readString();
        time = in.readString();
        amount = in.readString();
        scope = in.readString();
        licenseNum = in.readString();
        timestamp = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idMsg);
        dest.writeString(intro);
        dest.writeString(time);
        dest.writeString(amount);
        dest.writeString(scope);
        dest.writeString(licenseNum);
        dest.writeString(timestamp);
    }

    /**
     * Lets Parcel and Intent extras rebuild SupplyInfo objects and arrays.
     */
    public static final Creator<SupplyInfo> CREATOR = new Creator<SupplyInfo>() {
        @Override
        public SupplyInfo createFromParcel(Parcel in) {
            return new SupplyInfo(in);
        }

        @Override
        public SupplyInfo[] newArray(int size) {
            return new SupplyInfo[size];
        }
    };

    public String getIdMsg() {
        return idMsg;
    }

    public String getIntro() {
        return intro;
    }

    public String getTime() {
        return time;
    }

    public String getAmount() {
        return amount;
    }

    public String getScope() {
        return scope;
    }

    public String getLicenseNum() {
        return licenseNum;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * One SupplyInfo per element of the array under jsonPointName. Absent values become "". The
     * JSON key is timeStamp, while the field is timestamp.
     */
    public static ArrayList<SupplyInfo> getDataFromJSON(JSONObject jsonData, String jsonPointName) throws JSONException {
        ArrayList<SupplyInfo> data = new ArrayList<SupplyInfo>();
        // A missing array throws JSONException. An empty array gives an empty list.
        JSONArray jo = jsonData.getJSONArray(jsonPointName);
        for (int i = 0; i < jo.length(); i++) {
            JSONObject js = jo.getJSONObject(i);
            SupplyInfo info = new SupplyInfo();
            info.idMsg = js.isNull("idMsg") ? "" : js.getString("idMsg");
            info.intro = js.isNull("intro") ? "" : js.getString("intro");
            info.time = js.isNull("time") ? "" : js.getString("time");
            // amount is kept as text, so a JSON number 300 becomes "300".
            info.amount = js.isNull("amount") ? "" : js.getString("amount");
            info.scope = js.isNull("scope") ? "" : js.getString("scope");
            info.licenseNum = js.isNull("licenseNum") ? "" : js.getString("licenseNum");
            // A numeric timeStamp such as 1500 is kept as the text "1500". A missing one becomes
            // "" rather than 0.
            info.timestamp = js.isNull("timeStamp") ? "" : js.getString("timeStamp");
            data.add(info);
        }
        return data;
    }
}
