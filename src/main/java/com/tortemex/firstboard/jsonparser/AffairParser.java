/*
 * Converts server JSON responses about affairs into Intents whose action string names the request.
 * Every method starts from JsonParser.createBaseIntent, which copies json.state and json.msg. Only
 * when state equals "1" does a method add payload extras read from json.data. A JSONException
 * while reading that payload discards the partial intent and returns JsonParser.createErrorIntent
 * with state "0". The favourite calls add nothing beyond state and msg.
 */
package com.tortemex.firstboard.jsonparser;

import android.content.Intent;

import com.tortemex.firstboard.model.Affair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AffairParser extends JsonParser
{
    public static Intent setItemFav(JSONObject data)
    {
        return JsonParser.createBaseIntent("setItemFav", data);
    }

    public static Intent setItemUnFav(JSONObject data)
    {
        return JsonParser.createBaseIntent("setItemUnFav", data);
    }

    public static Intent getItemProcess(JSONObject data)
    {
        Intent intent = JsonParser.createBaseIntent("getItemProcess", data);
        try
        {
            JSONObject json = data.getJSONObject("json");
            // Any state other than "1" returns the base intent untouched, with state and msg but
            // no payload extras.
            if (json.getString("state").equals("1"))
            {
                JSONObject dataObject = json.getJSONObject("data");
                intent.putExtra("Id", dataObject.getString("idContract"));
                intent.putExtra("Title", dataObject.getString("title"));
                intent.putExtra("Buy", dataObject.getString("buyer"));
                intent.putExtra("Sail", dataObject.getString("seller"));
                JSONArray listJson = dataObject.getJSONArray("list");
                int totalCount = dataObject.getInt("totalCount");
                final ArrayList<String> listTime = new ArrayList<String>();
                final ArrayList<String> listTitle = new ArrayList<String>();
                final ArrayList<String> listDate = new ArrayList<String>();
                // The loop trusts totalCount rather than the list length. With totalCount 3 and
                // two list entries, getJSONObject(2) throws and the caller gets the error intent;
                // with totalCount 1, later entries are skipped.
                for (int i = 0; i < totalCount; i++)
                {
                    listTitle.add(listJson.getJSONObject(i).getString("intro"));
                    String timeString = listJson.getJSONObject(i).getString("time");
                    listDate.add(timeString);
                }
                // ListTitle and ListDate are index-aligned: entry i of each comes from list
                // element i.
                intent.putExtra("ListTime", listTime);
                intent.putExtra("ListTitle", listTitle);
                intent.putExtra("ListDate", listDate);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            intent = JsonParser.createErrorIntent("getItemProcess");
        }
        return intent;
    }

    public static Intent loadData(JSONObject data)
    {
        Intent intent = JsonParser.createBaseIntent("loadAffairDataP", data);
        try
        {
            JSONObject json = data.getJSONObject("json");
            if (json.getString("state").equals("1"))
            {

                JSONObject dataObject = json.getJSONObject("data");

                JSONArray listJson = dataObject.getJSONArray("list");

                int totalCount = dataObject.getInt("totalCount");
                for (int i = 0; i < totalCount; i++)
                {
                    Affair affair = new Affair();
                    affair.setId(listJson.getJSONObject(i).getString("idItem"));
                    affair.setTitle(listJson.getJSONObject(i).getString("itemName"));
                    affair.setTimeStr(listJson.getJSONObject(i).getString("time"));
                    // Only the exact string "0" means not subscribed; "1", "" or any other value
                    // sets subscribe to true.
                    if (listJson.getJSONObject(i).getString("isFav").equals("0"))
                    {
                        affair.setSubscribe(false);
                    }
                    else
                    {
                        affair.setSubscribe(true);
                    }

                    // timeStamp arrives as a string and is parsed to a long, so a value such as
                    // "abc" throws NumberFormatException, which the first catch below handles.
                    affair.setTimeLong(Long.parseLong(listJson.getJSONObject(i).getString("timeStamp")));
                    intent.putExtra("data", affair);
                }
            }
        }
        catch (NumberFormatException e)
        {
            // Unlike the JSONException branch, this keeps the intent as built so far, with the
            // server's state and msg, instead of switching to the error intent.
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            intent = JsonParser.createErrorIntent("loadAffairDataP");
        }
        return intent;
    }
}
