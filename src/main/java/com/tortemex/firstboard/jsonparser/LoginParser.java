/*
 * Login responses need only the server's state and msg, so parse returns the base intent
 * unchanged.
 */
package com.tortemex.firstboard.jsonparser;

import android.content.Intent;

import org.json.JSONObject;

public class LoginParser extends JsonParser
{
    public static Intent parse(String intentType, JSONObject data)
    {
        return createBaseIntent(intentType, data);
    }
}
