/*
 * Holds a game role's profile and progress as public fields, filled from JSON and turned back into
 * it. parse copies only the keys that are present, so missing keys keep their current values (null
 * or 0 on a new object). Malformed input, or a value of the wrong type, stops parsing at that
 * point and keeps the fields already read. toString writes the core fields with "" for null
 * strings, and adds the custom event and mission fields only when they are set.
 */
package com.taldario.androidegret;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * encapsulate the role info
 */
public class RoleInfo {
    public String uid;
    public String userId;
    public String channelUserId;
    public String sex;
    public String serverId;
    public String serverName;

    public String name;
    public int level;
    public int rank;
    public String missionId;
    public String missionStatus;
    public int vip;
    public int serverIdNum;
    public long createTime;
    public int balance;
    public JSONObject friendParams;

    /**
     * Used as a pair for custom events; AuroraPlatform.handlePlatformEvent acts only when the key
     * is "superSdk" and the value is JSON text.
     */
    public String customEventKey;
    public String customEventValue;

    public RoleInfo() {

    }

    /**
     * Fields that are absent from jsonText stay null or 0.
     */
    public RoleInfo(String jsonText) {
        parse(jsonText);
    }

    public void parse(String jsonText) {
        JSONObject dict;
        try {
            // JSONObject throws on text that is not a JSON object; the catch then leaves every
            // field unchanged.
            dict = new JSONObject(jsonText);
            if (dict.has("uid")) {
                this.uid = dict.getString("uid");
            }
            if (dict.has("userId")) {
                this.userId = dict.getString("userId");
            }
            if (dict.has("serverId")) {
                this.serverId = dict.getString("serverId");
            }
            if (dict.has("serverName")) {
                this.serverName = dict.getString("serverName");
            }
            if (dict.has("channelUserId")) {
                this.channelUserId = dict.getString("channelUserId");
            }
            if (dict.has("sex")) {
                this.sex = dict.getString("sex");
            }
            if (dict.has("vip")) {
                // getInt also accepts a numeric string such as "3". A non-numeric value throws and
                // ends parsing, so keys checked after it, such as name and level, stay unread.
                this.vip = dict.getInt("vip");
            }

            if (dict.has("name")) {
                this.name = dict.getString("name");
            }
            if (dict.has("level")) {
                this.level = dict.getInt("level");
            }
            if (dict.has("rank")) {
                this.rank = dict.getInt("rank");
            }
            if (dict.has("createTime")) {
                this.createTime = dict.getLong("createTime");
            }
            if (dict.has("serverIdNum")) {
                this.serverIdNum = dict.getInt("serverIdNum");
            }
            if (dict.has("balance")) {
                this.balance = dict.getInt("balance");
            }
            // A JSON null is skipped, so friendParams stays null instead of making getJSONObject
            // throw.
            if (dict.has("friendParams") && !dict.isNull("friendParams")) {
                this.friendParams = dict.getJSONObject("friendParams");
            }

            if (dict.has("customEventKey")) {
                this.customEventKey = dict.getString("customEventKey");
            }
            if (dict.has("customEventValue")) {
                this.customEventValue = dict.getString("customEventValue");
            }
            if (dict.has("missionId")) {
                this.missionId = dict.getString("missionId");
            }
            if (dict.has("missionStatus")) {
                this.missionStatus = dict.getString("missionStatus");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        JSONObject dict = new JSONObject();
        try {
            // Null strings become "", so these keys are always present in the output.
            dict.put("uid", uid != null ? uid : "");
            dict.put("userId", userId != null ? userId : "");
            dict.put("serverId", serverId != null ? serverId : "");
            dict.put("serverName", serverName != null ? serverName : "");
            dict.put("channelUserId", channelUserId != null ? channelUserId : "");
            dict.put("sex", sex != null ? sex : "");
            dict.put("vip", vip);
            dict.put("name", name != null ? name : "");
            dict.put("level", level);
            dict.put("rank", rank);
            dict.put("serverIdNum", serverIdNum);
            dict.put("createTime", createTime);
            dict.put("balance", balance);
            // Written as the string of its JSON text, or "" when null, rather than as a nested
            // object.
            dict.put("friendParams", friendParams != null ? friendParams.toString() : "");
            // Optional keys are left out when null, so parsing this output keeps them null.
            if (customEventKey != null) {
                dict.put("customEventKey", customEventKey);
            }
            if (customEventValue != null) {
                dict.put("customEventValue", customEventValue);
            }
            if (missionId != null) {
                dict.put("missionId", missionId);
            }
            if (missionStatus != null) {
                dict.put("missionStatus", missionStatus);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dict.toString();
    }
}
