/*
 * Holds one project record of twenty String fields: ids, company names, areas, rates, prices and a
 * note. The record moves between Android components as a Parcelable. getDataFromJSON builds one
 * record per element of a named JSON array and maps every absent or JSON-null key to "", so each
 * field of a parsed record is non-null. A record made with the no-arg constructor has every field
 * null instead. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.tortemex.firstboard.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LandInfo implements Parcelable {
    /**
     * projectId is read from the JSON key "idProject". It is the only field whose key differs from
     * the field name.
     */
    private String projectId;
    private String year;
    private String competeUnit;
    private String devCompany;
    private String position;
    private String serialNum;
    /**
     * area, capacity and the price fields are strings, not numbers, so code that computes with
     * them must parse them first.
     */
    private String area;

    private String usage;
    private String sellYearLimit;
    private String capacity;
    /**
     * realapacity is read from a JSON key with exactly this spelling, so the key literal in
     * getDataFromJSON and this field must change together.
     */
    private String realapacity;
    private String buildArea;

    private String realBuildArea;
    private String buildDensity;
    private String greenRate;
    /**
     * realreenRate is matched to the JSON key "realreenRate" spelled the same way.
     */
    private String realreenRate;
    private String growRate;

    private String unitPrice;
    private String totalPrice;
    private String note;

    /**
     * Leaves all twenty fields null until setters or getDataFromJSON fill them.
     */
    public LandInfo() {

    }

    /**
     * Reads twenty strings in declaration order, the same order writeToParcel writes them.
     * Inserting a field in only one of the two methods shifts every later value into the wrong
     * field.
     */
    public LandInfo(Parcel in) {
        projectId = in.readString();
        year = in.readString();
        competeUnit = in.readString();
        devCompany = in.readString();
        position = in.readString();
        serialNum = in.readString();
        area = in.readString();
        usage = in.readString();
        sellYearLimit = in.readString();
        capacity = in.readString();
        realapacity = in.readString();
        buildArea = in.readString();
        realBuildArea = in.readString();
        buildDensity = in.readString();
        greenRate = in.readString();
        realreenRate = in.readString();
        growRate = in.readString();
        unitPrice = in.readString();
        totalPrice = in.readString();
        note = in.readString();
    }

    /**
     * Returns 0 because only strings are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances through this CREATOR field; createFromParcel delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<LandInfo> CREATOR = new Parcelable.Creator<LandInfo>() {
        @Override
        public LandInfo createFromParcel(Parcel source) {
            return new LandInfo(source);
        }

        @Override
        public LandInfo[] newArray(int size) {
            return new LandInfo[size];
        }
    };

    /**
     * Writes all twenty fields as strings, with nulls preserved, so a default-constructed record
     * round-trips with every field still null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(projectId);
        dest.writeString(year);
        dest.writeString(competeUnit);
        dest.writeString(devCompany);
        dest.writeString(position);
        dest.writeString(serialNum);
        dest.writeString(area);
        dest.writeString(usage);
        dest.writeString(sellYearLimit);
        dest.writeString(capacity);
        dest.writeString(realapacity);
        dest.writeString(buildArea);
        dest.writeString(realBuildArea);
        dest.writeString(buildDensity);
        dest.writeString(greenRate);
        dest.writeString(realreenRate);
        dest.writeString(growRate);
        dest.writeString(unitPrice);
        dest.writeString(totalPrice);
        dest.writeString(note);
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getCompeteUnit() {
        return competeUnit;
    }

    public void setCompeteUnit(String competeUnit) {
        this.competeUnit = competeUnit;
    }

    public String getDevCompany() {
        return devCompany;
    }

    public void setDevCompany(String devCompany) {
        this.devCompany = devCompany;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getSellYearLimit() {
        return sellYearLimit;
    }

    public void setSellYearLimit(String sellYearLimit) {
        this.sellYearLimit = sellYearLimit;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    /**
     * Returns the value read from the "realapacity" key, or "" when that key was absent or null.
     */
    public String getRealapacity() {
        return realapacity;
    }

    public void setRealapacity(String realapacity) {
        this.realapacity = realapacity;
    }

    public String getBuildArea() {
        return buildArea;
    }

    public void setBuildArea(String buildArea) {
        this.buildArea = buildArea;
    }

    public String getRealBuildArea() {
        return realBuildArea;
    }

    public void setRealBuildArea(String realBuildArea) {
        this.realBuildArea = realBuildArea;
    }

    public String getBuildDensity() {
        return buildDensity;
    }

    public void setBuildDensity(String buildDensity) {
        this.buildDensity = buildDensity;
    }

    public String getGreenRate() {
        return greenRate;
    }

    public void setGreenRate(String greenRate) {
        this.greenRate = greenRate;
    }

    public String getRealreenRate() {
        return realreenRate;
    }

    public void setRealreenRate(String realreenRate) {
        this.realreenRate = realreenRate;
    }

    public String getGrowRate() {
        return growRate;
    }

    public void setGrowRate(String growRate) {
        this.growRate = growRate;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Throws JSONException only when jsonPointName is missing or not an array, or when an element
     * is not an object. Absent or null keys never throw here. Non-string values are returned by
     * getString in string form, so {"area":120.5} yields area "120.5".
     */
    public static ArrayList<LandInfo> getDataFromJSON(JSONObject jsonData,
                                                      String jsonPointName) throws JSONException {
        ArrayList<LandInfo> dataList = new ArrayList<LandInfo>();
        JSONArray dataArray = jsonData.getJSONArray(jsonPointName);
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject item = dataArray.getJSONObject(i);
            LandInfo data = new LandInfo();

            // For example, the element {"idProject":"7","note":null} yields projectId "7", note ""
            // and "" for the other eighteen fields.
            data.setProjectId(item.isNull("idProject") ? "" : item
                    .getString("idProject"));
            data.setYear(item.isNull("year") ? "" : item.getString("year"));
            data.setCompeteUnit(item.isNull("competeUnit") ? "" : item
                    .getString("competeUnit"));
            data.setDevCompany(item.isNull("devCompany") ? "" : item
                    .getString("devCompany"));
            data.setPosition(item.isNull("position") ? "" : item
                    .getString("position"));
            data.setSerialNum(item.isNull("serialNum") ? "" : item
                    .getString("serialNum"));
            data.setArea(item.isNull("area") ? "" : item.getString("area"));
            data.setUsage(item.isNull("usage") ? "" : item.getString("usage"));
            data.setSellYearLimit(item.isNull("sellYearLimit") ? "" : item
                    .getString("sellYearLimit"));
            data.setCapacity(item.isNull("capacity") ? "" : item
                    .getString("capacity"));
            data.setRealapacity(item.isNull("realapacity") ? "" : item
                    .getString("realapacity"));
            data.setBuildArea(item.isNull("buildArea") ? "" : item
                    .getString("buildArea"));
            data.setRealBuildArea(item.isNull("realBuildArea") ? "" : item
                    .getString("realBuildArea"));
            data.setBuildDensity(item.isNull("buildDensity") ? "" : item
                    .getString("buildDensity"));
            data.setGreenRate(item.isNull("greenRate") ? "" : item
                    .getString("greenRate"));
            data.setRealreenRate(item.isNull("realreenRate") ? "" : item
                    .getString("realreenRate"));
            data.setGrowRate(item.isNull("growRate") ? "" : item
                    .getString("growRate"));
            data.setUnitPrice(item.isNull("unitPrice") ? "" : item
                    .getString("unitPrice"));
            data.setTotalPrice(item.isNull("totalPrice") ? "" : item
                    .getString("totalPrice"));
            data.setNote(item.isNull("note") ? "" : item.getString("note"));

            // The list keeps the array's order, and an empty array yields an empty list rather
            // than null.
            dataList.add(data);
        }
        return dataList;
    }
}
