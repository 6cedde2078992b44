/*
 * Holds launch configuration fields and turns them into a JSONObject, with ConfigExt nested under
 * "ext"; toString lists every field for logging.
 */
package com.taldario.androidegret;

import org.json.JSONException;
import org.json.JSONObject;

class AppConfig
{
    public String appId;
    public String flag;
    public String clientVer;
    public String host;
    public String gameVer;
    public ConfigExt ext;

    /**
     * Writes only non-null fields, under the keys appid, flag, client_ver, host and ext; gameVer
     * is not written. A JSONException is printed and the object built so far is returned, so the
     * result is never null.
     */
    public JSONObject toJSON()
    {
        JSONObject j = new JSONObject();
        try
        {
            if (appId != null)
            {
                j.put("appid", appId);
            }

            if (flag != null)
            {
                j.put("flag", flag);
            }

            if (clientVer != null)
            {
                j.put("client_ver", clientVer);
            }

            if (host != null)
            {
                j.put("host", host);
            }

            if (ext != null)
            {
                j.put("ext", ext.toJSON());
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
        return "Config{" +
                "appid='" + appId + '\'' +
                ", flag='" + flag + '\'' +
                ", client_ver='" + clientVer + '\'' +
                ", host='" + host + '\'' +
                ", game_ver='" + gameVer + '\'' +
                ", ext=" + ext +
                '}';
    }
}
