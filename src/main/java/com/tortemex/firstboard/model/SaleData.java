/*
 * Holds one sale or stock figure as text and passes it between components as a Parcelable. The
 * same class stores either a chart point or a table row. getBrief and getDetail read two different
 * JSON shapes into it: getBrief fills date and count and leaves the rest null, while getDetail
 * fills everything except date and leaves date null. Both methods assign fields directly because
 * the class has getters only.
 */
package com.tortemex.firstboard.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售/存量数据类：图表的点（date、count）或表格的行
 */
public class SaleData implements Parcelable {
    private String date;//横轴标签
    private String count;//套数
    private String houseType;//户型
    private String usage;//用途
    private String totalArea;//总面积
    private String totalCost;//总金额
    private String avgArea;//均价/平均面积

    public SaleData() {
    }

    /**
     * All seven fields are strings and are read in writeToParcel's order. The null fields left by
     * getBrief or getDetail still round-trip, because writeString accepts null.
     */
    public SaleData(Parcel in) {
        date = in.readString();
        count = in.readString();
        houseType = in.readString();
        usage = in.readString();
        totalArea = in.readString();
        totalCost = in.readString();
        avgArea = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(count);
        dest.writeString(houseType);
        dest.writeString(usage);
        dest.writeString(totalArea);
        dest.writeString(totalCost);
        dest.writeString(avgArea);
    }

    /**
     * Lets Parcel and Intent extras rebuild SaleData objects and arrays.
     */
    public static final Creator<SaleData> CREATOR = new Creator<SaleData>() {
        @Override
        public SaleData createFromParcel(Parcel in) {
            return new SaleData(in);
        }

        @Override
        public SaleData[] newArray(int size) {
            return new SaleData[size];
        }
    };

    public String getDate() {
        return date;
    }

    public String getCount() {
        return count;
    }

    public String getHouseType() {
        return houseType;
    }

    public String getUsage() {
        return usage;
    }

    public String getTotalArea() {
        return totalArea;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public String getAvgArea() {
        return avgArea;
    }

    /**
     * Chart points: date and count only. Absent values become "".
     */
    public static ArrayList<SaleData> getBrief(JSONObject jsonData, String jsonPointName) throws JSONException {
        ArrayList<SaleData> data = new ArrayList<SaleData>();
        JSONArray jo = jsonData.getJSONArray(jsonPointName);
        for (int i = 0; i < jo.length(); i++) {
            JSONObject js = jo.getJSONObject(i);
            SaleData info = new SaleData();
            info.date = js.isNull("date") ? "" : js.getString("date");
            // count stays text even when the JSON holds a number, so 25 becomes "25".
            info.count = js.isNull("count") ? "" : js.getString("count");
            data.add(info);
        }
        return data;
    }

    /**
     * Table rows: houseType, usage, count, totalArea, totalCost and avgArea. Absent values become
     * "".
     */
    public static ArrayList<SaleData> getDetail(JSONObject jsonData, String jsonPointName) throws JSONException {
        ArrayList<SaleData> data = new ArrayList<SaleData>();
        // As in getBrief, a missing array under jsonPointName throws JSONException and an empty
        // one returns an empty list.
        JSONArray jo = jsonData.getJSONArray(jsonPointName);
        for (int i = 0; i < jo.length(); i++) {
            JSONObject js = jo.getJSONObject(i);
            SaleData info = new SaleData();
            info.houseType = js.isNull("houseType") ? "" : js.getString("houseType");
            info.usage = js.isNull("usage") ? "" : js.getString("usage");
            // This is the same count key that getBrief reads. Here it sits beside the totals, and
            // all of them are kept as text.
            info.count = js.isNull("count") ? "" : js.getString("count");
            info.totalArea = js.isNull("totalArea") ? "" : js.getString("totalArea");
            info.totalCost = js.isNull("totalCost") ? "" : js.getString("totalCost");
            info.avgArea = js.isNull("avgArea") ? "" : js.getString("avgArea");
            data.add(info);
        }
        return data;
    }
}
