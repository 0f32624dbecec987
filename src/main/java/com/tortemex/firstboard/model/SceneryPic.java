/*
 * Holds one picture of a project, with its name, picture URL and thumbnail URL. It passes the
 * picture between components as a Parcelable and builds lists of it from JSON. The thumbnail field
 * is writable, and FragmentNewHouseScenerySitePhoto stores a local file path in it when a picture
 * result for its picUrl arrives.
 */
package com.tortemex.firstboard.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 楼盘图片数据类
 */
public class SceneryPic implements Parcelable {
    private String picName;//图片名称
    private String picUrl;//大图地址
    private String thumUrl;//缩略图地址

    public SceneryPic() {
    }

    /**
     * Reads the three strings in the order writeToParcel writes them.
     */
    public SceneryPic(Parcel in) {
        picName = in.readString();
        picUrl = in.readString();
        thumUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picName);
        dest.writeString(picUrl);
        dest.writeString(thumUrl);
    }

    /**
     * Lets getParcelableArrayListExtra and other Parcel readers rebuild SceneryPic lists.
     */
    public static final Creator<SceneryPic> CREATOR = new Creator<SceneryPic>() {
        @Override
        public SceneryPic createFromParcel(Parcel in) {
            return new SceneryPic(in);
        }

        @Override
        public SceneryPic[] newArray(int size) {
            return new SceneryPic[size];
        }
    };

    public String getPicName() {
        return picName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getThumUrl() {
        return thumUrl;
    }

    public void setThumUrl(String thumUrl) {
        this.thumUrl = thumUrl;
    }

    /**
     * One SceneryPic per element of the array under jsonPointName. Absent values become "".
     */
    public static ArrayList<SceneryPic> getDataFromJSON(JSONObject jsonData, String jsonPointName) throws JSONException {
        ArrayList<SceneryPic> data = new ArrayList<SceneryPic>();
        JSONArray jo = jsonData.getJSONArray(jsonPointName);
        for (int i = 0; i < jo.length(); i++) {
            JSONObject js = jo.getJSONObject(i);
            SceneryPic info = new SceneryPic();
            // picName has no setter, so it is assigned directly. A missing name becomes "" rather
            // than null.
            info.picName = js.isNull("picName") ? "" : js.getString("picName");
            // picUrl is the value SceneryPicRece matches against, so all entries with a missing
            // URL share the value "".
            info.setPicUrl(js.isNull("picUrl") ? "" : js.getString("picUrl"));
            // The JSON key is thumbUrl, while the field is thumUrl.
            info.setThumUrl(js.isNull("thumbUrl") ? "" : js.getString("thumbUrl"));
            data.add(info);
        }
        return data;
    }
}
