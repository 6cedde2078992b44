/*
 * Holds a client string and a device-info object, which AppConfig.toJSON nests under its "ext"
 * key.
 */
package com.taldario.androidegret;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigExt
{
    public String client;
    public JSONObject deviceInfo;

    /**
     * Null fields are omitted, so an empty ConfigExt yields {}. A JSONException leaves the partly
     * filled object as the result.
     */
    public JSONObject toJSON()
    {
        JSONObject j = new JSONObject();
        try
        {
            if (client != null)
            {
                j.put("client", client);
            }

            if (deviceInfo != null)
            {
                j.put("deviceInfo", deviceInfo);
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return j;
    }

    @Override
    public String toString()
    {
        return "ConfigExt{" +
                "client='" + client + '\'' +
                ", deviceInfo=" + deviceInfo +
                '}';
    }
}
