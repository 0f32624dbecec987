/*
 * Builds the Intents the parsers return. createBaseIntent copies state and msg from the nested
 * "json" object, and createErrorIntent sets state "0" with a fixed retry message.
 */
package com.tortemex.firstboard.jsonparser;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser
{
    protected static Intent createBaseIntent(String intentType, JSONObject data)
    {
        Intent intent = new Intent(intentType);
        try
        {
            JSONObject json = data.getJSONObject("json");
            intent.putExtra("state", json.getString("state"));
            intent.putExtra("msg", json.getString("msg"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // If only msg is missing, the intent that already holds state is discarded, so callers
            // get both server extras or the error pair.
            intent = JsonParser.createErrorIntent(intentType);
        }
        return intent;
    }

    protected static Intent createErrorIntent(String intentType)
    {
        Intent intent = new Intent(intentType);
        intent.putExtra("state", "0");
        intent.putExtra("msg", "服务器返回的数据有误，请重试");
        return intent;
    }
}
