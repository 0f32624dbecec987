/*
 * Holds one ranking entry with an optional attachment, passes it between components as a
 * Parcelable and builds lists of it from JSON. The class has getters only. Apart from the Parcel
 * constructor, getDataFromJSON is the only code here that sets the fields, so a Ranking made with
 * the public no-arg constructor keeps null fields.
 */
package com.tortemex.firstboard.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜数据类
 */
public class Ranking implements Parcelable {
    private String rankingId;//排行ID
    private String rankingName;//名称
    private String attachUrl;//附件地址
    private String attachName;//附件名
    private String detailUrl;//详情地址
    private long timeStamp;//时间戳

    public Ranking() {
    }

    /**
     * Reads five strings and then the long, in the order writeToParcel writes them.
     */
    public Ranking(Parcel in) {
        rankingId = in.readString();
        rankingName = in.readString();
        attachUrl = in.readString();
        attachName = in.readString();
        detailUrl = in.readString();
        timeStamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rankingId);
        dest.writeString(rankingName);
        dest.writeString(attachUrl);
        dest.writeString(attachName);
        dest.writeString(detailUrl);
        dest.writeLong(timeStamp);
    }

    /**
     * Lets Parcel and Intent extras rebuild Ranking objects and arrays.
     */
    public static final Creator<Ranking> CREATOR = new Creator<Ranking>() {
        @Override
        public Ranking createFromParcel(Parcel in) {
            return new Ranking(in);
        }

        @Override
        public Ranking[] newArray(int size) {
            return new Ranking[size];
        }
    };

    public String getRankingId() {
        return rankingId;
    }

    public String getRankingName() {
        return rankingName;
    }

    public String getAttachUrl() {
        return attachUrl;
    }

    public String getAttachName() {
        return attachName;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * One Ranking per element of the array under jsonPointName. Absent strings become "", an
     * absent timeStamp 0.
     */
    public static ArrayList<Ranking> getDataFromJSON(JSONObject jsonData, String jsonPointName) throws JSONException {
        ArrayList<Ranking> data = new ArrayList<Ranking>();
        // A missing array under jsonPointName throws JSONException. An empty array returns an
        // empty list.
        JSONArray jo = jsonData.getJSONArray(jsonPointName);
        for (int i = 0; i < jo.length(); i++) {
            JSONObject js = jo.getJSONObject(i);
            Ranking info = new Ranking();
            // getString turns a number into text, so a numeric rankingId of 12 becomes "12".
            info.rankingId = js.isNull("rankingId") ? "" : js.getString("rankingId");
            info.rankingName = js.isNull("rankingName") ? "" : js.getString("rankingName");
            info.attachUrl = js.isNull("attachUrl") ? "" : js.getString("attachUrl");
            info.attachName = js.isNull("attachName") ? "" : js.getString("attachName");
            info.detailUrl = js.isNull("detailUrl") ? "" : js.getString("detailUrl");
            // A non-numeric timeStamp throws JSONException instead of falling back to 0, because
            // the default applies only to missing or null keys.
            info.timeStamp = js.isNull("timeStamp") ? 0 : js.getLong("timeStamp");
            data.add(info);
        }
        return data;
    }
}
