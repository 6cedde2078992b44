/*
 * Parses a raw JSON object string into json and logs the raw text when the parse succeeds.
 */
package com.taldario.androidegret;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfo
{
    public JSONObject json;

    public PayInfo(String raw)
    {
        parse(raw);
    }

    /**
     * On invalid input the exception is printed and json keeps its previous value, which is null
     * on the first parse.
     */
    public void parse(String raw)
    {
        try
        {
            json = new JSONObject(raw);
            Log.i("PayInfo", raw);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

}
