/*
 * Keeps a raw JSON string, parses it on demand and caches the last successful parse in json.
 */
package com.taldario.androidegret;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonHolder
{
    public String   rawJson;
    public JSONObject json;

    public JsonHolder(String raw){
        rawJson = raw;
    }

    /**
     * Reparses rawJson on every call. On a parse error it prints the exception, returns null and
     * leaves json at its earlier value. toString returns null until a parse has succeeded.
     */
    public JSONObject toJSON()
    {
        if (rawJson != null)
        {
            JSONTokener token = new JSONTokener(rawJson);
            JSONObject j = null;
            try
            {
                j = (JSONObject) token.nextValue();
                json = j;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return j;
        }
        return null;
    }

    @Override
    public String toString(){
        return json != null ? json.toString() : null;
    }
}
