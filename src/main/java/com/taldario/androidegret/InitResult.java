/*
 * Holds the result of an init request: init_with_json reads it from JSON, and toJSON writes it
 * back under the same keys; toString is for logging.
 */
package com.taldario.androidegret;

import org.json.JSONException;
import org.json.JSONObject;

class InitResult
{
    //游戏界面地址
    public String gameUrl;
    //支付状态
    public String payStatus;
    //打包状态
    public String packageStatus;
    //邮箱状态
    public String emailStatus;
    //子游戏标记
    public String subFlag;
    public boolean isDog;

    /**
     * Each missing or unreadable key takes its default through JsonUtils: "" for the strings and
     * false for is_dog. json itself must be non-null, because JsonUtils calls json.has on it.
     */
    public static InitResult init_with_json(JSONObject json)
    {
        InitResult ret = new InitResult();
        ret.gameUrl = JsonUtils.get_def_str(json, "game_url", "");
        ret.payStatus = JsonUtils.get_def_str(json, "pay_status", "");
        ret.packageStatus = JsonUtils.get_def_str(json, "package_status", "");
        ret.emailStatus = JsonUtils.get_def_str(json, "email_status", "");
        ret.subFlag = JsonUtils.get_def_str(json, "sub_flag", "");

        ret.isDog = JsonUtils.get_def_bool(json, "is_dog", false);

        return ret;
    }
    /**
     * String fields are skipped when null, while is_dog, a primitive, is always written. A
     * JSONException is printed and the partial object is returned.
     */
    public JSONObject toJSON()
    {
        JSONObject j = new JSONObject();
        try
        {
            if (gameUrl != null)
            {
                j.put("game_url", gameUrl);
            }

            if (payStatus != null)
            {
                j.put("pay_status", payStatus);
            }

            if (packageStatus != null)
            {
                j.put("package_status", packageStatus);
            }

            if (emailStatus != null)
            {
                j.put("email_status", emailStatus);
            }

            if (subFlag != null)
            {
                j.put("sub_flag", subFlag);
            }

            j.put("is_dog", isDog);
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
        return "InitResult{" +
                "game_url='" + gameUrl + '\'' +
                ", pay_status='" + payStatus + '\'' +
                ", package_status='" + packageStatus + '\'' +
                ", email_status='" + emailStatus + '\'' +
                ", sub_flag='" + subFlag + '\'' +
                ", is_dog=" + isDog +
                '}';
    }

}
