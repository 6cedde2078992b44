/*
 * Three form-request calls fetch a list of ad entries, fetch a configuration, and send a
 * caller-supplied data string. Each runs off the calling thread and answers on the main thread.
 * Every method hands a lambda to BaseApi.submitSubTask. That lambda fills a FormRequest with the
 * method's own fields plus a shared set (AppKey, ClientOS, Time, Sign, Enviroment, Version,
 * PackageName, ClientIP, MacAddress), executes it, and posts the parsing to
 * BaseApi.mainThreadCallback. Parsing reads the string under key "r" and decodes it with Gson into
 * the method's result type. The listener receives either (result, null) or (null, exception).
 */
package com.dorteren.android.network;

import com.dorteren.android.DorteRen;
import com.dorteren.android.config.AppConfig;
import com.dorteren.android.models.AdsAurora;
import com.dorteren.android.models.Configs;
import com.dorteren.android.network.FormRequest;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdsApi extends BaseApi {

    /**
     * This is the sole Companion instance, because its constructor is private, so callers reach
     * all three methods through this field.
     */
    public static final Companion companion = new Companion();

    /**
     * AdsApi Companion object
     *
     */
    public static final class Companion {
        /**
         * versionGame is sent as its decimal text, so 42 becomes "42"; the other string arguments
         * are sent unchanged.
         */
        public final synchronized void getAds(long versionGame, @NotNull final String zoneID, @NotNull final String skipAds, final @NotNull String userID, final @NotNull String deviceID,
                                              final @NotNull String linkAPI,
                                              final @NotNull String time, final @NotNull String sign,
                                              final @NotNull Function2<? super ArrayList<AdsAurora>, ? super Exception, Unit> listener){
            BaseApi.submitSubTask(() -> {
                try {
                    String domainAPI = BaseApi.Companion.getDomainAPI();
                    // The URL is the domain from getDomainAPI, one slash, then linkAPI, so a
                    // linkAPI of "ads" gives domain + "/ads".
                    String linkApi = domainAPI + "/" + linkAPI;
                    FormRequest request = new FormRequest(linkApi, "UTF-8");
                    request.addHeader("Content-Type", "application/x-www-form-urlencoded");
                    request.addField("UserID", userID);
                    request.addField("VersionGame", String.valueOf(versionGame));
                    request.addField("ZoneID", zoneID);
                    request.addField("SkipAds", skipAds);
                    request.addField("DeviceID", deviceID);
                    request.addField("AppKey", DorteRen.Companion.getAppKey());
                    request.addField("ClientOS", "android");
                    request.addField("Time", time);
                    request.addField("Sign", sign);
                    request.addField("Enviroment", "production");
                    request.addField("Version", "1.0.0");
                    request.addField("PackageName", DorteRen.Companion.getPackageName());
                    request.addField("ClientIP", AppConfig.INSTANCE.getCLIENT_IP());
                    request.addField("MacAddress", AppConfig.INSTANCE.getMAC_ADDRESS());

                    // execute returns the reply body as text; any exception thrown before the
                    // callback is posted lands in the outer catch.
                    final String result = request.execute();
                    BaseApi.mainThreadCallback(() -> {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The value under "r" is itself JSON text that Gson decodes a second
                            // time; getString throws JSONException when the key is absent.
                            String model = jsonObject.getString("r");
                            Gson gsonfr = new Gson();
                            // An anonymous TypeToken subclass keeps the element type of
                            // ArrayList<AdsAurora>. A plain ArrayList.class would lose that type,
                            // and Gson would then build maps instead of AdsAurora objects.
                            Type typeToken = new TypeToken<ArrayList<AdsAurora>>() {}.getType();
                            // Gson returns null for an empty string, so an empty "r" value reaches
                            // the listener as (null, null).
                            ArrayList<AdsAurora> list = gsonfr.fromJson(model, typeToken);
                            listener.invoke(list, null);
                        } catch (JSONException | JsonParseException jsonException) {
                            // Malformed JSON, a missing "r" key or a payload Gson cannot read
                            // reaches the listener as the error.
                            listener.invoke(null, jsonException);
                        }
                    });
                } catch (final Exception exception) {
                    // Network and other failures become the exception that
                    // proccessExceptionConnection returns, then go to the listener on the main
                    // thread with a null list.
                    final Exception ee = BaseApi.Companion.proccessExceptionConnection(exception);
                    BaseApi.mainThreadCallback(() -> listener.invoke(null, ee));
                }
            });
        }

        /**
         * Unlike the other two methods, the path is fixed to config.glx and no user or device
         * fields are added; only the shared fields are sent.
         */
        public final synchronized void getConfig(@NotNull final String time, @NotNull final String sign,
                                                 final @NotNull Function2<? super Configs, ? super Exception, Unit> listener){
            BaseApi.submitSubTask(() -> {
                try {
                    String linkApi = BaseApi.Companion.getDomainAPI() + "/config.glx";
                    FormRequest request = new FormRequest(linkApi, "UTF-8");
                    request.addHeader("Content-Type", "application/x-www-form-urlencoded");
                    request.addField("AppKey", DorteRen.Companion.getAppKey());
                    request.addField("ClientOS", "android");
                    request.addField("Time", time);
                    request.addField("Sign", sign);
                    request.addField("Enviroment", "production");
                    request.addField("Version", "1.0.0");
                    request.addField("PackageName", DorteRen.Companion.getPackageName());
                    request.addField("ClientIP", AppConfig.INSTANCE.getCLIENT_IP());
                    request.addField("MacAddress", AppConfig.INSTANCE.getMAC_ADDRESS());

                    final String result = request.execute();
                    BaseApi.mainThreadCallback(() -> {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String model = jsonObject.getString("r");
                            Gson gsonfr = new Gson();
                            // Configs is not generic, so its Class object is enough for Gson and
                            // no TypeToken is needed.
                            Configs list = gsonfr.fromJson(model, Configs.class);
                            listener.invoke(list, null);
                        } catch (JSONException | JsonParseException jsonException) {
                            // A missing "r", malformed JSON, or a value Gson cannot map to Configs
                            // becomes the error argument.
                            listener.invoke(null, jsonException);
                        }
                    });
                } catch (final Exception exception) {
                    // Request failures are mapped the same way as in getAds and delivered on the
                    // main thread.
                    final Exception ee = BaseApi.Companion.proccessExceptionConnection(exception);
                    BaseApi.mainThreadCallback(() -> listener.invoke(null, ee));
                }
            });
        }

        /**
         * This method is not synchronized, unlike getAds and getConfig, so calls from several
         * threads can enter it at once. The reply is read as a Configs, the same type getConfig
         * returns.
         */
        public final void trackerIAP(@NotNull final String data, @NotNull final String deviceID, @NotNull final String clientOS, @NotNull final String clientIP, @NotNull final String linkAPI,
                                     @NotNull final String time, @NotNull final String sign,
                                     final @NotNull Function2<? super Configs, ? super Exception, Unit> listener){
            BaseApi.submitSubTask(() -> {
                try {
                    String domainAPI = BaseApi.Companion.getDomainAPI();
                    String linkApi = domainAPI + "/" + linkAPI;
                    FormRequest request = new FormRequest(linkApi, "UTF-8");
                    request.addHeader("Content-Type", "application/x-www-form-urlencoded");
                    request.addField("AppKey", DorteRen.Companion.getAppKey());
                    request.addField("ClientOS", "android");
                    request.addField("Time", time);
                    request.addField("Sign", sign);
                    request.addField("Enviroment", "production");
                    request.addField("Version", "1.0.0");
                    request.addField("PackageName", DorteRen.Companion.getPackageName());
                    request.addField("ClientIP", AppConfig.INSTANCE.getCLIENT_IP());
                    request.addField("MacAddress", AppConfig.INSTANCE.getMAC_ADDRESS());
                    request.addField("Data", data);
                    // ClientIP was already added from AppConfig, and ClientOS as "android". These
                    // lines add the caller's values under the same names, and how FormRequest
                    // handles a repeated name decides which value the server sees.
                    request.addField("ClientIP", clientIP);
                    request.addField("DeviceID", deviceID);
                    request.addField("ClientOS", clientOS);

                    final String result = request.execute();
                    BaseApi.mainThreadCallback(() -> {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String model = jsonObject.getString("r");
                            Gson gsonfr = new Gson();
                            // The reply is decoded exactly as in getConfig, so the listener gets a
                            // Configs or the parse error.
                            Configs list = gsonfr.fromJson(model, Configs.class);
                            listener.invoke(list, null);
                        } catch (JSONException | JsonParseException jsonException) {
                            listener.invoke(null, jsonException);
                        }
                    });
                } catch (final Exception exception) {
                    // As in the other methods, the mapped exception goes to the listener on the
                    // main thread with a null result.
                    final Exception ee = BaseApi.Companion.proccessExceptionConnection(exception);
                    BaseApi.mainThreadCallback(() -> listener.invoke(null, ee));
                }
            });
        }

        private Companion() {
        }
    }


    /**
     * Holds no state; all calls go through the companion field.
     */
    public AdsApi() {

    }
}
