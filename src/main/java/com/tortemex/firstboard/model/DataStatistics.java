/*
 * Holds one row of housing statistics and carries it between Android components as a Parcelable.
 * Four static factories each read a JSON array named by the caller and fill a different subset of
 * fields for every element. Every factory turns a missing or JSON-null key into "" for String
 * fields or 0 for int fields. Fields a factory does not read stay null. The Parcel constructor and
 * writeToParcel must list fields in the same order and with the same types, because a Parcel
 * stores values by position, not by name.
 */
package com.tortemex.firstboard.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataStatistics implements Parcelable {

    /**
     * The district id and name are filled only by getOption and getZone; records from the other
     * factories leave them null.
     */
    private String idDistrict;

    private String districtName;

    /**
     * The residential and non-residential id/name pairs are filled only by getOption.
     */
    private String idResidentialUsage;

    private String residentialUsageName;

    private String idNonResidentialUsage;

    private String nonResidentialUsageName;

    /**
     * index and count are the only int fields, so they read as 0 rather than null when no factory
     * sets them. getDetail fills both, and getSupplyDetail fills count.
     */
    private int index;
    /**
     * timeInfo is filled only by getDetail, from either "timeInfo" or "description" depending on
     * its type argument.
     */
    private String timeInfo;
    private int count;
    private String area;
    private String cost;
    private String avgPrice;
    private String timeStamp;

    /**
     * zone and projectName come only from getDetail.
     */
    private String zone;
    private String projectName;
    /**
     * usage, houseType and avgArea come only from getSupplyDetail.
     */
    private String usage;
    private String houseType;
    private String avgArea;

    /**
     * Leaves every String null and both ints 0 until a factory or setters fill them.
     */
    public DataStatistics() {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them: the six id/name strings, then
     * index (int), timeInfo, count (int), area, cost, avgPrice, timeStamp, zone, projectName,
     * usage, houseType and avgArea. Moving one field here without the same move there shifts every
     * later read, for example making readInt consume the slot written for a string.
     */
    public DataStatistics(Parcel in) {
        idDistrict = in.readString();
        districtName = in.readString();
        idResidentialUsage = in.readString();
        residentialUsageName = in.readString();
        idNonResidentialUsage = in.readString();
        nonResidentialUsageName = in.readString();

        index = in.readInt();
        timeInfo = in.readString();
        count = in.readInt();
        area = in.readString();
        cost = in.readString();
        avgPrice = in.readString();

        timeStamp = in.readString();

        zone = in.readString();
        projectName = in.readString();

        usage = in.readString();
        houseType = in.readString();
        avgArea = in.readString();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * When getDetail ran with type 14, this holds the item's "description" text rather than a
     * "timeInfo" value.
     */
    public String getTimeInfo() {
        return timeInfo;
    }

    public void setTimeInfo(String timeInfo) {
        this.timeInfo = timeInfo;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getAvgPrice() {
        return avgPrice;
    }

    public void setAvgPrice(String avgPrice) {
        this.avgPrice = avgPrice;
    }

    /**
     * The timestamp is kept as the string sent by the server; getSupplyDetail and getDetail fill
     * it, and the other factories leave it null.
     */
    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getIdDistrict() {
        return idDistrict;
    }

    public void setIdDistrict(String idDistrict) {
        this.idDistrict = idDistrict;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getIdResidentialUsage() {
        return idResidentialUsage;
    }

    public void setIdResidentialUsage(String idResidentialUsage) {
        this.idResidentialUsage = idResidentialUsage;
    }

    public String getResidentialUsageName() {
        return residentialUsageName;
    }

    public void setResidentialUsageName(String residentialUsageName) {
        this.residentialUsageName = residentialUsageName;
    }

    public String getIdNonResidentialUsage() {
        return idNonResidentialUsage;
    }

    public void setIdNonResidentialUsage(String idNonResidentialUsage) {
        this.idNonResidentialUsage = idNonResidentialUsage;
    }

    public String getNonResidentialUsageName() {
        return nonResidentialUsageName;
    }

    public void setNonResidentialUsageName(String nonResidentialUsageName) {
        this.nonResidentialUsageName = nonResidentialUsageName;
    }

    /**
     * Returns 0 because the parcel holds only strings and ints, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances; createFromParcel
     * delegates to the Parcel constructor, so both depend on the same field order.
     */
    public static final Parcelable.Creator<DataStatistics> CREATOR = new Parcelable.Creator<DataStatistics>() {
        @Override
        public DataStatistics createFromParcel(Parcel source) {
            return new DataStatistics(source);
        }

        @Override
        public DataStatistics[] newArray(int size) {
            return new DataStatistics[size];
        }
    };

    /**
     * usage is a string from the "usage" key and is filled only by getSupplyDetail.
     */
    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getHouseType() {
        return houseType;
    }

    public void setHouseType(String houseType) {
        this.houseType = houseType;
    }

    public String getAvgArea() {
        return avgArea;
    }

    public void setAvgArea(String avgArea) {
        this.avgArea = avgArea;
    }

    /**
     * Null Strings are written as null and read back as null, so a record built by getZone keeps
     * its unread fields null after a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idDistrict);
        dest.writeString(districtName);
        dest.writeString(idResidentialUsage);
        dest.writeString(residentialUsageName);
        dest.writeString(idNonResidentialUsage);
        dest.writeString(nonResidentialUsageName);

        dest.writeInt(index);
        dest.writeString(timeInfo);
        dest.writeInt(count);
        dest.writeString(area);
        dest.writeString(cost);
        dest.writeString(avgPrice);
        dest.writeString(timeStamp);

        dest.writeString(zone);
        dest.writeString(projectName);

        dest.writeString(usage);
        dest.writeString(houseType);
        dest.writeString(avgArea);
    }

    /**
     * Reads usage, houseType, count, area, avgArea and timeStamp from each element of the array
     * named jsonPointName. It throws JSONException if that key is missing or not an array, or if
     * an element is not an object. An empty array gives an empty list. For example, the element
     * {"count":null,"area":"12"} yields count 0, area "12", and "" for usage, houseType, avgArea
     * and timeStamp.
     */
    public static ArrayList<DataStatistics> getSupplyDetail(JSONObject jsonData,
                                                            String jsonPointName) throws JSONException {
        ArrayList<DataStatistics> dataStatisticsList = new ArrayList<DataStatistics>();
        JSONArray dataArray = jsonData.getJSONArray(jsonPointName);
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject item = dataArray.getJSONObject(i);
            DataStatistics dataStatistics = new DataStatistics();
            dataStatistics
                    .setUsage(item.isNull("usage") ? "" : item.getString("usage")); // 住宅用途
            dataStatistics.setHouseType(item.isNull("houseType") ? "" : item
                    .getString("houseType"));

            // isNull is true for both an absent key and an explicit JSON null. A count that cannot
            // be read as an int still throws from getInt, and the exception aborts the whole list.
            dataStatistics.setCount(item.isNull("count") ? 0 : item
                    .getInt("count"));
            dataStatistics.setArea(item.isNull("area") ? "" : item
                    .getString("area"));
            dataStatistics.setAvgArea(item.isNull("avgArea") ? "" : item
                    .getString("avgArea"));
            dataStatistics.setTimeStamp(item.isNull("timeStamp") ? "" : item
                    .getString("timeStamp"));

            dataStatisticsList.add(dataStatistics);

        }
        return dataStatisticsList;
    }

    /**
     * Reads only the three id/name pairs: district, residential usage and non-residential usage.
     * The statistic fields stay at null or 0. The thrown exceptions and empty-array result are the
     * same as in getSupplyDetail.
     */
    public static ArrayList<DataStatistics> getOption(JSONObject jsonData,
                                                      String jsonPointName) throws JSONException {
        ArrayList<DataStatistics> dataStatisticsList = new ArrayList<DataStatistics>();
        JSONArray dataArray = jsonData.getJSONArray(jsonPointName);
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject item = dataArray.getJSONObject(i);
            DataStatistics dataStatistics = new DataStatistics();
            dataStatistics
                    .setIdDistrict(item.isNull("idDistrict") ? "" : item
                            .getString("idDistrict")); // 商品房-行政地区
            dataStatistics.setDistrictName(item.isNull("districtName") ? ""
                    : item.getString("districtName")); // 商品房-区县名称

            dataStatistics.setIdResidentialUsage(item.isNull("idResidentialUsage") ? ""
                    : item.getString("idResidentialUsage")); // 住宅用途-住宅用途
            dataStatistics.setResidentialUsageName(item.isNull("residentialUsageName") ? ""
                    : item.getString("residentialUsageName")); // 住宅用途-住宅用途名称

            dataStatistics.setIdNonResidentialUsage(item.isNull("idNonResidentialUsage") ? ""
                    : item.getString("idNonResidentialUsage")); // 非住宅用途-非住宅用途
            dataStatistics
                    .setNonResidentialUsageName(item
                            .isNull("nonResidentialUsageName") ? "" : item
                            .getString("nonResidentialUsageName")); // 非住宅用途-非住宅用途名称

            dataStatisticsList.add(dataStatistics);

        }
        return dataStatisticsList;
    }

    /**
     * Fills index, timeInfo, count, area, cost, avgPrice, timeStamp, zone and projectName for each
     * element. The type argument changes only which key feeds timeInfo.
     */
    public static ArrayList<DataStatistics> getDetail(JSONObject jsonData,
                                                      String jsonPointName, int type) throws JSONException {
        ArrayList<DataStatistics> dataStatisticsList = new ArrayList<DataStatistics>();
        JSONArray dataArray = jsonData.getJSONArray(jsonPointName);
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject item = dataArray.getJSONObject(i);
            DataStatistics dataStatistics = new DataStatistics();
            dataStatistics.setIndex(item.isNull("index") ? 0 : item
                    .getInt("index"));
            // When type is 14, timeInfo is read from "description" and any "timeInfo" key is
            // ignored; every other type reads "timeInfo" and ignores "description".
            if (type == 14) {
                dataStatistics.setTimeInfo(item
                        .isNull("description") ? "" : item
                        .getString("description"));
            } else {
                dataStatistics.setTimeInfo(item.isNull("timeInfo") ? ""
                        : item.getString("timeInfo"));
            }

            dataStatistics.setCount(item.isNull("count") ? 0 : item
                    .getInt("count"));
            dataStatistics.setArea(item.isNull("area") ? "" : item
                    .getString("area"));
            dataStatistics.setCost(item.isNull("cost") ? "" : item
                    .getString("cost"));
            dataStatistics.setAvgPrice(item.isNull("avgPrice") ? "" : item
                    .getString("avgPrice"));
            dataStatistics.setTimeStamp(item.isNull("timeStamp") ? "" : item
                    .getString("timeStamp"));
            dataStatistics.setZone(item.isNull("zone") ? "" : item
                    .getString("zone"));
            dataStatistics.setProjectName(item.isNull("projectName") ? ""
                    : item.getString("projectName"));

            dataStatisticsList.add(dataStatistics);

        }
        return dataStatisticsList;
    }

    /**
     * Reads only idDistrict and districtName. Elements therefore need no other keys, and every
     * other field of the resulting records stays null or 0.
     */
    public static ArrayList<DataStatistics> getZone(JSONObject jsonData,
                                                    String jsonPointName) throws JSONException {
        ArrayList<DataStatistics> dataStatisticsList = new ArrayList<DataStatistics>();
        JSONArray dataArray = jsonData.getJSONArray(jsonPointName);
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject item = dataArray.getJSONObject(i);
            DataStatistics dataStatistics = new DataStatistics();
            dataStatistics
                    .setIdDistrict(item.isNull("idDistrict") ? "" : item
                            .getString("idDistrict")); // 商品房-行政地区
            dataStatistics.setDistrictName(item.isNull("districtName") ? ""
                    : item.getString("districtName")); // 商品房-区县名称
            dataStatisticsList.add(dataStatistics);

        }
        return dataStatisticsList;
    }


}
