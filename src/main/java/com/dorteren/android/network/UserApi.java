/*
 * Fetches the user tied to an access token and reports the outcome to a two-argument listener.
 * getUserByAccessToken checks its arguments and passes requestUser to submitSubTask. requestUser
 * builds a form request carrying the caller's token, device id, time and signature plus app and
 * device identity fields, and executes it. It then hands the response or the failure to
 * mainThreadCallback. From there, deliverUser or deliverError calls the listener with a user and
 * null, or with null and an exception.
 */
package com.dorteren.android.network;

import com.dorteren.android.DorteRen;
import com.dorteren.android.config.AppConfig;
import com.dorteren.android.models.User;
import com.dorteren.android.network.FormRequest;

import com.google.gson.Gson;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class UserApi extends BaseApi {
    public static final Companion companion = new Companion();

    public static final class Companion {
        private Companion() {}

        /**
         * The request runs synchronously inside this method. AppKey and PackageName come from
         * DorteRen's companion, ClientIP and MacAddress from AppConfig, and the OS, environment
         * and version fields are fixed values.
         */
        private static final void requestUser(String linkAPI, String accessToken, String deviceId, String time, String sign, Function2 listener) {
            Intrinsics.checkNotNullParameter(linkAPI, "$linkAPI");
            Intrinsics.checkNotNullParameter(accessToken, "$accessToken");
            Intrinsics.checkNotNullParameter(deviceId, "$deviceId");
            Intrinsics.checkNotNullParameter(time, "$time");
            Intrinsics.checkNotNullParameter(sign, "$sign");
            Intrinsics.checkNotNullParameter(listener, "$listener");
            try {
                // For example, if getDomainAPI returns D and linkAPI is user/me, the request goes
                // to D/user/me.
                String UrlAPI = BaseApi.Companion.getDomainAPI() + "/" + linkAPI;
                FormRequest request = new FormRequest(UrlAPI, "UTF-8");
                request.addHeader("Content-Type", "application/x-www-form-urlencoded");
                DorteRen.Companion companion = DorteRen.Companion;
                request.addField("AppKey", companion.getAppKey());
                request.addField("AccessToken", accessToken);
                request.addField("DeviceID", deviceId);
                request.addField("ClientOS", "android");
                request.addField("Time", time);
                request.addField("Sign", sign);
                request.addField("Enviroment", "production");
                request.addField("Version", "1.0.0");
                request.addField("PackageName", companion.getPackageName());
                AppConfig config = AppConfig.INSTANCE;
                request.addField("ClientIP", config.getCLIENT_IP());
                request.addField("MacAddress", config.getMAC_ADDRESS());
                final String result = request.execute();
                mainThreadCallback(() -> deliverUser(result, listener));
            } catch (Exception ee) {
                // Any failure while building or executing the request is first passed through
                // proccessExceptionConnection. The result is captured in a final local so the
                // callback lambda can use it.
                final Exception exception = BaseApi.Companion.proccessExceptionConnection(ee);
                mainThreadCallback(() -> deliverError(exception, listener));
            }
        }

        private static final void deliverUser(String result, Function2 listener) {
            User user;
            try {
                Intrinsics.checkNotNullParameter(listener, "$listener");
                Intrinsics.checkNotNullParameter(result, "$result");
                // The body is parsed twice: the outer JSON object with JSONObject, then the string
                // in its "r" field with Gson into a User.
                user = new Gson().fromJson(new JSONObject(result).getString("r"), User.class);
            } catch (Exception e) {
                // A malformed body or a missing "r" field reaches the listener as the error.
                deliverError(e, listener);
                return;
            }
            // This call sits outside the try, so an exception thrown by the listener itself is not
            // caught and turned into a second, error call.
            listener.invoke(user, null);
        }

        private static final void deliverError(Exception ee, Function2 listener) {
            Intrinsics.checkNotNullParameter(listener, "$listener");
            Intrinsics.checkNotNullParameter(ee, "$ee");
            listener.invoke(null, ee);
        }

        /**
         * The null checks run on the calling thread, so a null argument fails here before
         * submitSubTask is reached.
         */
        public final synchronized void getUserByAccessToken(String accessToken, String deviceId, String linkAPI, String time, String sign, Function2<? super User, ? super Exception, Unit> listener) {
            Intrinsics.checkNotNullParameter(accessToken, "accessToken");
            Intrinsics.checkNotNullParameter(deviceId, "deviceId");
            Intrinsics.checkNotNullParameter(linkAPI, "linkAPI");
            Intrinsics.checkNotNullParameter(time, "time");
            Intrinsics.checkNotNullParameter(sign, "sign");
            Intrinsics.checkNotNullParameter(listener, "listener");
            submitSubTask(() -> requestUser(linkAPI, accessToken, deviceId, time, sign, listener));
        }
    }
}
