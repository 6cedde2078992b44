/*
 * Sends a form request built around an email address off the calling thread and reports the
 * outcome on the main thread. The caller calls getForgotPassword on the shared companion instance
 * with a listener. The work is handed to BaseApi.submitSubTask, which builds the form from the
 * arguments and app-wide values, executes it, and posts the reply to BaseApi.mainThreadCallback.
 * There the JSON field "r" is read as a boolean and passed as the listener's first argument; a
 * failure arrives as the second argument with the first null.
 */
package com.dorteren.android.network;

import com.dorteren.android.DorteRen;
import com.dorteren.android.config.AppConfig;
import com.dorteren.android.network.FormRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountApi extends BaseApi {

    /**
     * This is the only Companion instance, since its constructor is private, so every call goes
     * through this field.
     */
    public static final Companion companion = new Companion();

    public static final class Companion {

        /**
         * time and sign are sent exactly as given, so the caller must compute them; email fills
         * both the Account and UserName fields.
         */
        public final synchronized void getForgotPassword(@NotNull final String email, @NotNull final String deviceID, @NotNull final String linkAPI,
                                                         @NotNull final String time, @NotNull final String sign,
                                                         final @NotNull Function2<? super Boolean, ? super Exception, Unit> listener){
            BaseApi.submitSubTask(() -> {
                try {
                    String domainAPI = BaseApi.Companion.getDomainAPI();
                    String linkApi = domainAPI + "/" + linkAPI;
                    FormRequest request = new FormRequest(linkApi, "UTF-8");
                    request.addHeader("Content-Type", "application/x-www-form-urlencoded");
                    request.addField("Account", email);
                    request.addField("UserName", email);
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

                    final String result = request.execute();
                    BaseApi.mainThreadCallback(() -> {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String model = jsonObject.getString("r");
                            if (model != null) {
                                // parseBoolean gives true only for "true" in any letter case, so
                                // "1" or "yes" give false.
                                boolean success = Boolean.parseBoolean(model);
                                listener.invoke(success, null);
                            }
                        } catch (JSONException jsonException) {
                            // A malformed reply or a missing "r" key reaches the listener as the
                            // error.
                            listener.invoke(null, jsonException);
                        }
                    });
                } catch (final Exception exception) {
                    // Any exception from building or executing the request is mapped by
                    // proccessExceptionConnection and delivered on the main thread with a null
                    // result.
                    final Exception ee = BaseApi.Companion.proccessExceptionConnection(exception);
                    BaseApi.mainThreadCallback(() -> listener.invoke(null, ee));
                }
            });
        }

        private Companion() {
        }
    }


    public AccountApi() {

    }
}
