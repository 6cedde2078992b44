/*
 * Reads a key from a JSONObject and returns the caller's default when the key is missing or
 * unreadable.
 */
package com.taldario.androidegret;

import org.json.JSONException;
import org.json.JSONObject;

class JsonUtils
{
    /**
     * A missing key returns def silently. A value that is present but can't be converted prints
     * the exception, then returns def. json must be non-null, because has() is called on it.
     */
    public static boolean get_def_bool(JSONObject json, String key, boolean def)
    {
        if (json.has(key))
        {
            try
            {
                return json.getBoolean(key);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return def;
    }


    public static String get_def_str(JSONObject json, String key, String def)
    {
        if (json.has(key))
        {
            try
            {
                return json.getString(key);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return def;
    }
}
