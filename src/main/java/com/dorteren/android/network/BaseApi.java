/*
 * Runs each API request as a task on the worker executor and returns its result or error to the
 * listener through the main-thread executor. post builds a FormRequest from the domain and path,
 * then adds the caller's field pairs followed by fields every request carries. It reads the JSON
 * answer's "r" value with Gson as the requested type and maps failures through Companion before
 * reporting them. The listener is called once per post, either with the result and null or with
 * null and the error.
 */
package com.dorteren.android.network;

import com.dorteren.android.DorteRen;
import com.dorteren.android.concurrent.AppException;
import com.dorteren.android.concurrent.AppExecutors;
import com.dorteren.android.config.AppConfig;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Base of the SDK's API clients: requests run on the worker threads and their results are handed
 * back on the main thread. Every answer carries its payload under "r".
 */
public class BaseApi {
    public static final Companion Companion = new Companion();

    /** The API's domain; the "dorteren.api" setting points it elsewhere. */
    private static final String DOMAIN_API = "https://api.dorteren.example";

    /**
     * The worker and main-thread executors both come from AppExecutors; post relies on this pair
     * to move work off the main thread and back onto it.
     */
    public static void submitSubTask(Runnable task) {
        AppExecutors.INSTANCE.worker().execute(task);
    }

    public static void mainThreadCallback(Runnable task) {
        AppExecutors.INSTANCE.mainThread().execute(task);
    }

    /**
     * Posts the fields, given as name and value pairs, with those every call carries, and reads the
     * payload as the given type. The listener gets the result, or null and the readable error.
     */
    static <T> void post(String linkAPI, Type type, Function2<? super T, ? super Exception, Unit> listener,
                         String... fields) {
        // Everything, including building the request, runs on the worker, so an encoding or
        // network failure never throws to the caller and always reaches the listener instead.
        submitSubTask(() -> {
            try {
                FormRequest request = new FormRequest(Companion.getDomainAPI() + "/" + linkAPI, "UTF-8");
                request.addHeader("Content-Type", "application/x-www-form-urlencoded");
                // Steps by two over name, value pairs; an odd count makes fields[i + 1] fail
                // inside the try, so it reaches the listener as an error.
                for (int i = 0; i < fields.length; i += 2) {
                    request.addField(fields[i], fields[i + 1]);
                }
                request.addField("AppKey", DorteRen.Companion.getAppKey());
                request.addField("ClientOS", "android");
                request.addField("Enviroment", "production");
                request.addField("Version", "1.0.0");
                request.addField("PackageName", DorteRen.Companion.getPackageName());
                request.addField("ClientIP", AppConfig.INSTANCE.getCLIENT_IP());
                request.addField("MacAddress", AppConfig.INSTANCE.getMAC_ADDRESS());
                // getString coerces the "r" value to text, which Gson then parses. A missing "r"
                // throws a JSONException with the text "No value for r", which
                // proccessExceptionConnection passes on unchanged.
                T result = new Gson().fromJson(new JSONObject(request.execute()).getString("r"), type);
                // result is captured by the lambda, so the listener sees it on the main thread
                // after the worker has finished.
                mainThreadCallback(() -> listener.invoke(result, null));
            } catch (Exception e) {
                Exception error = Companion.proccessExceptionConnection(e);
                mainThreadCallback(() -> listener.invoke(null, error));
            }
        });
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The system property is read on every call, so changing it affects the next request.
         */
        public String getDomainAPI() {
            return System.getProperty("dorteren.api", DOMAIN_API);
        }

        /** A failure to reach the server becomes a message for the user; other errors stay as they are. */
        public Exception proccessExceptionConnection(Exception exception) {
            // An unreachable host, a refused connection and a timeout all get the same fixed
            // message with code 0.
            if (exception instanceof UnknownHostException || exception instanceof ConnectException
                    || exception instanceof SocketTimeoutException) {
                return new AppException(0, "Không thể kết nối tới máy chủ, vui lòng thử lại");
            }
            // Other I/O errors and any exception without a message get code 0 and a prefix plus
            // the exception's toString, so the text is never null.
            if (exception instanceof IOException || exception.getMessage() == null) {
                return new AppException(0, "Lỗi kết nối: " + exception);
            }
            return exception;
        }
    }
}
