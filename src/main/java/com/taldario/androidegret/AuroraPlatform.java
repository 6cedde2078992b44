/*
 * Connects the Egret game bridge to the AccountManager/DorteRen account SDK. It sets up the SDK
 * from manifest metadata, runs login, logout and in-app payment, and turns SDK callbacks into
 * Callback results for the game. Startup goes through onCreate (SDK setup), then beforeInit, which
 * registers authCallback and paymentCallback and queues sdkLogin through beforeLoginHandler. A
 * successful SDK login stores the user JSON in loginInfo and posts to loginHandler, which answers
 * the pending initCallback or, after a logout, switches user. login() then gives the game a token
 * payload built from loginInfo, with loginInfo, logoutPending and loginLevel as the state these
 * paths share.
 */
package com.taldario.androidegret;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dorteren.android.AccountManager;
import com.dorteren.android.DorteRen;
import com.dorteren.android.models.IAPGameResult;
import com.dorteren.android.models.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import vn.tamquoc.loanchien.tqlc.R;

public class AuroraPlatform extends EgretBridge {
    private Callback<String> openAuthCallback;
    private Callback<String> authInfoCallback;
    private View splashView;
    /**
     * Maps SDK payment outcomes to the callback saved by pay(): cancel gives -3, failure gives -1
     * with the error text, and success gives 0 with the IAPGameResult serialized to JSON by Gson.
     * Each handler dereferences payCallback, which is only assigned in pay(), so pay() must have
     * run first.
     */
    AccountManager.PaymentCallback paymentCallback = new AccountManager.PaymentCallback() {
        @Override
        public void onCancel() {
            payCallback.callback(-3, null);
        }

        /*
        Xử lý khi nạp thất bại
         */
        @Override
        public void onPaymentFail(String error) {
            payCallback.callback(-1, error);
        }

        /*
        Xử lý khi nạp thành công
         */
        @Override
        public void onPaymentSuccess(IAPGameResult iapGameResult) {
            System.out.println("Aurora Charge success");
            Log.d(TAG, "pay success");
            payCallback.callback(0, new com.google.gson.Gson().toJson(iapGameResult));
        }
    };
    /**
     * Baseline level set by onLogin and onRegister and refreshed by onUpdate, which skips a report
     * whose level equals it; resetLoginState puts it back to 0.
     */
    private int loginLevel = 0;
    /**
     * User JSON from the last accepted SDK login, or null when no user is logged in.
     * onLoginSuccess ignores repeats while it is set, and login() either reports it or opens the
     * SDK login when it is null.
     */
    private JSONObject loginInfo = null;
    /*
     * 需要退出的时候的回调
     * */
    protected Callback<String> exitCallback;
    protected Callback<String> logoutCallback;
    protected Callback<String> logoutFailCallback;
    /**
     * Set by doLogout and onLogoutSuccess and consumed by loginHandler, so the next successful
     * login is reported through callSwitchUser instead of initCallback.
     */
    private boolean logoutPending = false;
    /**
     * One-shot: loginHandler calls it with 0 on the first successful login and then clears it.
     */
    protected Callback<String> initCallback;
    protected Callback<String> payCallback;
    protected Callback<String> createCallback;
    /**
     * Static, so it outlives a single activity; beforeInit compares it with the new activity in
     * checkActivity before replacing it.
     */
    private static FragmentActivity lastActivity;
    private boolean registerFlag = false;

    private static String TAG = "Platform:vn";

    public static boolean useTestEnv;

    private static boolean splashEnabled;

    /**
     * Gates keyDown: it becomes true after onLogin or onRegister and goes back to false in
     * preEnter.
     */
    private boolean keyBackEnabled = false;

    private void showSplash() {
        // Adds a full-screen, center-cropped launcher image over the content; the splashView ==
        // null check keeps repeated calls from sdkLogin and onLogoutSuccess from stacking images.
        if (splashEnabled && splashView == null) {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(R.drawable.launcher);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            splashView = imageView;
            activity.addContentView(splashView, layoutParam);

            // Every touch opens the SDK login page again; returning false leaves the touch event
            // unconsumed.
            splashView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //玩家点击屏幕，启动登录
                    Log.i(TAG, "touch login");
                    startPlatformLogin();
                    return false;
                }
            });
        }
    }

    /**
     * Message 0, posted by beforeInit, starts the SDK login from this handler's message queue
     * rather than inline.
     */
    private Handler beforeLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "before login handleMessage:" + msg.what);
            if (msg.what == 0) {
                loginAfterDelay();
            }
        }
    };

    private void loginAfterDelay() {
        sdkLogin();
    }

    /**
     * Shows an error and quits when another activity was already initialized.
     */
    private void checkActivity() {
        // A first init, or an init with the same activity, passes; a different recorded activity
        // brings up an error dialog whose button finishes the activity and ends the process.
        if (lastActivity == null || lastActivity.equals(this.activity)) {
            return;
        }

        Log.d(TAG, "mActivity not the same");
        showError(this.activity, this.activity.getString(R.string.initError), null, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                AuroraPlatform.this.activity.finish();
                System.exit(0);
            }
        });
    }

    /**
     * Receives SDK login and logout outcomes. onLoginFail clears loginInfo, while onCancel and the
     * sync callbacks only log.
     */
    AccountManager.AuthCallback authCallback = new AccountManager.AuthCallback() {
        @Override
        public void onCancel() {
            //调用LoginLib.logIn()弹出SDK页面后，用户主动进行了退出操作(用户未登录)
            Log.i(TAG, "AuthCallback onCancel to login again");
        }

        @Override
        public void onLoginFail(String error) {
            //登录失败（用户未登录），此时退出，进入游戏，其他任何功能都不可用，需要再次登陆后才可使用
            loginInfo = null;
            Log.i(TAG, "AuthCallback onLoginFail to login again:" + error);
        }

        @Override
        public void onLoginSuccess(LoginResult loginResult) {
            //登录成功（用户已登录）
            Log.i(TAG, "AuthCallback onLoginSuccess:" + loginResult.toString() + ", getTypeLogin:" + loginResult.getTypeLogin());

            // Keeps a second success callback from reaching the game twice; the logout paths clear
            // loginInfo, so a later login is accepted.
            if (loginInfo != null) {
                Log.i(TAG, "already logined, ignore.已经登录过，忽略");
                return;
            }

            // Only these two result types count as logged in; any other type clears loginInfo and
            // posts nothing.
            if (loginResult.getTypeLogin().equals("login_success") || loginResult.getTypeLogin().equals("register_success")) {
                JSONObject userJson = new JSONObject();
                try {
                    // Copies the SDK user profile into the keys the game reads; login() later maps
                    // UserID to super_user_id and AccessToken to token.
                    userJson.put("UserID", loginResult.getUser().getUserId());
                    userJson.put("AccessToken", loginResult.getUser().getAccessToken());
                    userJson.put("Avata", loginResult.getUser().getAvata());
                    userJson.put("Birthday", loginResult.getUser().getBirthDay());
                    userJson.put("Gender", loginResult.getUser().getGender());
                    userJson.put("DisplayName", loginResult.getUser().getDisplayName());
                    userJson.put("FbID", loginResult.getUser().getFbId());
                    userJson.put("PrimaryMobile", loginResult.getUser().getPrimaryMobile());
                    userJson.put("Address", loginResult.getUser().getAddress());

                    userJson.put("ClientOS", "android"); // 固定值
                    userJson.put("DeviceID", "a");

                    // The splash is removed and loginInfo is set before posting, so loginHandler
                    // and any later login() call see the user as logged in.
                    removeSplash();
                    loginInfo = userJson;
                    Message msg = new Message();
                    msg.obj = loginInfo;
                    // what = 0 selects the success branch of loginHandler.
                    msg.what = 0;
                    loginHandler.sendMessage(msg);
                } catch (JSONException e) {
                    loginInfo = null;
                    Log.i(TAG, "login fail, to login again");
                    e.printStackTrace();
                }
            } else {
                // param error
                loginInfo = null;
                Log.i(TAG, "fail to login again");
            }
        }

        @Override
        public void onLogoutFail(final String error) {
            //注销失败。(即用户不可切换账号，不可进行和用户信息相关的操作)
            Log.d(TAG, "AuthCallback onLogoutFail：" + error);
            // Even a failed SDK logout drops the local login state, so the next login() opens a
            // fresh SDK login.
            resetLoginState();
            if (logoutFailCallback != null) {
                logoutFailCallback.callback(2, null);
            }
            // runOnUiThread places the toast on the UI thread, whatever thread delivers this
            // callback.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, activity.getString(R.string.logioutFail) + ",msg" + error, Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public void onLogoutSuccess() {
            // Marks the next login success as a user switch, including when the logout started
            // inside the SDK rather than from doLogout.
            logoutPending = true;
            Log.d("supersdk", "注销成功，游戏重新返回登录页面");
            //注销成功，用户成功退出SDK，用户未登录
            Log.i(TAG, "AuthCallback onLogoutSuccess success");
            // When doLogout left a callback, it gets code 2 once, because doLogout already reset
            // the state and the screen flag. Otherwise the logout began in the SDK, so the local
            // reset happens here.
            if (logoutCallback != null) {
                logoutCallback.callback(2, null);
                logoutCallback = null;
                callGameLogout();
            } else {
                callGameLogout();
                resetLoginState();
                setScreenOn(false);
            }
            // Shows the splash again, when enabled, for the next login.
            showSplash();

            // 注销成功后游戏重新返回登录页面
        }

        @Override
        public void onSyncCancel(LoginResult loginResult) {
            Log.i(TAG, "AuthCallback onSyncCancel:" + loginResult);
        }

        @Override
        public void onSyncSuccess(LoginResult loginResult) {
            Log.i(TAG, "AuthCallback onSyncSuccess:" + loginResult);
        }
    };

    @Override
    public void getAuthInfo(String state, Callback<String> callback) {
        Log.i(TAG, "getAuthInfo start");
        authInfoCallback = callback;
    }

    /**
     * Delivers login results to the game. For what 0 (success), it either switches user and clears
     * logoutPending after a logout, or answers the one-shot initCallback. Any other what shows a
     * toast, using msg.obj as the text when it is a String.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "loginTokenHandler handleMessage:" + msg.what);
            if (msg.what == 0) {
                if (logoutPending) {
                    callSwitchUser();
                    logoutPending = false;
                } else if (initCallback != null) {
                    initCallback.callback(msg.what, null);
                    initCallback = null;
                }
            } else {

                //that mean login fail, not js process fail
                String errorMsg = activity.getString(R.string.loginFail);
                //get error reason
                if (msg.obj != null && msg.obj instanceof String) {
                    errorMsg = (String) msg.obj;
                }
                //show msg
                Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    };



    @Override
    public void beforeExit(final FragmentActivity activity, final Callback<String> onFinish) {
        // Only exitCode 2 from the base class is acted on. setExitCallback then fires the new
        // callback at once with code 2, which finishes the activity and exits the process with
        // status 1; other codes are only logged.
        super.beforeExit(activity, new Callback<String>() {
            @Override
            public void callback(final int exitCode, String msg) {
                //exit not handled
                Log.i(TAG, "exitCode:" + exitCode);
                if (2 == exitCode) {
                    setExitCallback(new Callback<String>() {
                        @Override
                        public void callback(int exitSubCode, String exitSubMsg) {
                            if (2 == exitSubCode) {
                                activity.finish();
                                System.exit(1);
                            } else {
                                callback(exitSubCode, exitSubMsg);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Stores the callback and fires it immediately with code 2, so saving and triggering always
     * happen together.
     */
    private void setExitCallback(Callback<String> callback) {
        exitCallback = callback;
        exitCallback.callback(2, "");
    }

    /**
     * Clears loginInfo and loginLevel along with the base class user info; both logout paths use
     * it.
     */
    private void resetLoginState() {
        loginInfo = null;
        loginLevel = 0;
        resetUserInfo();
    }

    /**
     * The outcome is reported through the registered authCallback, in onLogoutSuccess or
     * onLogoutFail.
     */
    private void sdkLogout() {
        Log.i(TAG, "sdkLogout logout called");
        AccountManager.getInstance().logout(activity, true);
    }

    @Override
    public void afterInit() {
        Log.i(TAG, "afterInit:" + sessionToken);
        try {
            // Throws JSONException when sessionToken is not JSON or has no appId readable as an
            // int, which skips the __support_set event below.
            new JSONObject(sessionToken).getInt("appId");
            //初始化完成
            JSONObject setInfo = new JSONObject();
            setInfo.put("hasLogout", true);
            // Tells the game that logout is supported.
            callEgretEvent("__support_set", setInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeInit(FragmentActivity context, Callback<String> callback) {
        Log.i(TAG, "beforeInit:" + context.hashCode());
        // activity must be set before checkActivity and the handler post, because both use it.
        activity = context;

        initCallback = callback;
        checkActivity();
        lastActivity = context;

        // Queued rather than called; sdkLogin then moves to the UI thread before showing the
        // splash and the login page.
        beforeLoginHandler.sendEmptyMessage(0);
        DorteRen.setIsDialogMessage(false);

        //注册授权回调与充值回调
        AccountManager.getInstance().setAuthenListener(authCallback);
        AccountManager.getInstance().setPaymentCallback(paymentCallback);
    }


    @Override
    public void bindPhone(String info) {
        Log.i(TAG, "bindPhone");
    }





    @Override
    public void doLogout(final FragmentActivity context, Callback<String> logoutCallback) {
        Log.i(TAG, "platform.doLogout");
        this.logoutCallback = logoutCallback;
        resetLoginState();
        sdkLogout();
        setScreenOn(false);
        logoutPending = true;
    }


    @Override
    public void init(FragmentActivity context, final Callback<String> callback) {
        // Reports init as finished with code 0 right away; the SDK itself is set up in onCreate.
        finishInit(0, null);
        callback.callback(0, "");
    }

    @Override
    public void initResponse(String info) {
        Log.i(TAG, "initResponse: " + info);
    }

    @Override
    public boolean keyDown(FragmentActivity context, int keyCode, KeyEvent event) {
        // Back is consumed and forwarded to the game as __keyback_event only while keyBackEnabled
        // is true; otherwise false returns the key to the caller.
        if (!keyBackEnabled) {
            return false;
        }
        if (KeyEvent.KEYCODE_BACK != keyCode) {
            return false;
        }
        callEgretEvent("__keyback_event", "");
        return true;
    }

    @Override
    public void login(FragmentActivity activity, Callback<String> callback) {
        Log.i(TAG, "start login vn");

        JSONObject userLoginRet = new JSONObject();
        JSONObject data = new JSONObject();
        // With a stored user, builds {code:0, data:{appid, token, super_user_id, ext, env}} from
        // loginInfo and the app config. A JSONException partway leaves the object partly filled,
        // but it is still sent.
        if (loginInfo != null) {
            Log.i(TAG, "login result");
            try {
                AppConfig appData = get_config();
                userLoginRet.put("code", 0);
                userLoginRet.put("data", data);
                data.put("appid", appData.appId);
                data.put("token", loginInfo.getString("AccessToken"));
                data.put("super_user_id", loginInfo.getString("UserID"));
                data.put("ext", loginInfo);
                //声明平台级别的env，值为dog代表测试环境，pro代表正式环境
                data.put("env", AuroraPlatform.useTestEnv ? "dog" : "pro");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "userLoginRet here");
            callback.callback(0, userLoginRet.toString());
            setScreenOn(true);

        } else {
            // No user yet, so this opens the SDK login and does not call callback here; the result
            // later reaches the game through loginHandler.
            Log.i(TAG, "userToken is null");
            sdkLogin();
        }
    }

    @Override
    public void loginSuccess(String data) {
        super.loginSuccess(data);
        Log.i(TAG, "__login_success:" + data);
        try {
            new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onActivityResult(FragmentActivity context, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(context, requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }



    @Override
    public void onCreate(FragmentActivity activity, Bundle icicle, Callback<String> callback) {
        super.onCreate(activity, icicle);
        Log.i(TAG, "android onCreate");
        this.createCallback = callback;

        //get key from metadata
        ApplicationInfo appInfo;
        try {
            // Keys come from the manifest meta-data. If the package lookup fails, sdkInitialize is
            // never called and createCallback never fires.
            appInfo = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            String appKey = appInfo.metaData.getString("com.aurora.sdk.AppKey");
            String appSecretKey = appInfo.metaData.getString("com.aurora.sdk.AppSecretKey");
            String appGoogleKey = appInfo.metaData.getString("com.aurora.sdk.AppGoogleKey");
            String appsflyerKey = appInfo.metaData.getString("com.aurora.sdk.KeyAppsflyer");
            Log.i(TAG, "=============> sdk keys loaded");
            // createCallback is answered with 0 only from the SDK's onInitialized.
            DorteRen.sdkInitialize(activity, appKey, appSecretKey, appGoogleKey, appsflyerKey, new DorteRen.InitializeCallback() {
                @Override
                public void onInitialized() {
                    Log.i(TAG, "android onCreate OK");
                    AuroraPlatform.this.createCallback.callback(0, "");
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCustomEvent(FragmentActivity activity, RoleInfo roleInfo) {
        super.onCustomEvent(activity, roleInfo);
        handlePlatformEvent(roleInfo);
    }

    @Override
    public void onDestroy(FragmentActivity context) {
        super.onDestroy(context);
        Log.i(TAG, "onDestroy");
    }

    @Override
    public void onLogin(FragmentActivity activity, RoleInfo roleInfo) {
        super.onLogin(activity, roleInfo);
        // From here the back key goes to the game, and onUpdate compares levels against this
        // baseline.
        keyBackEnabled = true;
        loginLevel = userInfo.level;
        if (registerFlag) {
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent");
    }

    @Override
    public void onPause(FragmentActivity context) {
        super.onPause(context);
        Log.i(TAG, "onPause");
    }







    @Override
    public void onRegister(FragmentActivity activity, RoleInfo roleInfo) {
        super.onRegister(activity, roleInfo);
        keyBackEnabled = true;
        // sdkLogin resets this flag to false on each new login attempt.
        registerFlag = true;
        loginLevel = userInfo.level;
    }

    @Override
    public void onRequestPermissionsResult(FragmentActivity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }


    @Override
    public void onRestart(FragmentActivity context) {
        super.onRestart(context);
        Log.i(TAG, "onRestart");
    }

    @Override
    public void onResume(FragmentActivity context) {
        super.onResume(context);
        Log.i(TAG, "onResume");
    }




    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onServerSelect(FragmentActivity activity, RoleInfo roleInfo) {
        super.onServerSelect(activity, roleInfo);
    }

    @Override
    public void onStart(FragmentActivity context) {
        super.onStart(context);
    }

    @Override
    public void onStop(FragmentActivity context) {
        super.onStop(context);
        Log.i(TAG, "onStop");
    }

    @Override
    public void onUpdate(FragmentActivity activity, RoleInfo roleInfo) {
        Log.i(TAG, "onUpdate before:" + roleInfo + ",level:" + loginLevel);
        super.onUpdate(activity, roleInfo);
        Log.i(TAG, "onUpdate after:" + roleInfo);
        Log.i(TAG, "onUpdate user:" + this.userInfo);
        //在onLogin之前不进行统计
        if (roleInfo.level == loginLevel) {
            Log.i(TAG, "onUpdate level the same level and skip:" + roleInfo.level + "==" + loginLevel);
            return;
        }
        loginLevel = userInfo.level;
        if (keyBackEnabled) {
            return;
        }
        Log.i(TAG, "onLogin not send and skip");
    }

    @Override
    public void openAuth(String info, Callback<String> callback) {
        Log.i(TAG, "openAuth form java");
        openAuthCallback = callback;
    }

    @Override
    public void openForum(String info) {
        Log.i(TAG, "openForum");
    }

    @Override
    public void openGift(String info) {
        Log.i(TAG, "openForum");
    }

    @Override
    public void pay(FragmentActivity activity, PayInfo payInfo, Callback<String> callback) {
        Log.i(TAG, "orderInfo:" + payInfo.json.toString());
        // Each call overwrites payCallback, so only the latest order receives paymentCallback
        // results.
        payCallback = callback;
        JSONObject info = payInfo.json;
        // ZooID, orderId, serverId, roleId, roleName and extraData must all be present. A missing
        // one throws before paymentIAP runs, and payCallback is never answered.
        try {
            /*充值界面*/
            AccountManager.getInstance().paymentIAP(activity, info.getString("ZooID"), info.getString("orderId"), info.getString("serverId"), info.getString("roleId"), info.getString("roleName"), info.getString("extraData"), true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void preCreate(FragmentActivity context, RoleInfo info) {
        super.preCreate(context, info);
    }

    @Override
    public void preEnter(FragmentActivity context, RoleInfo info) {
        super.preEnter(context, info);
        // Takes the back key away from the game until onLogin or onRegister enables it again.
        keyBackEnabled = false;
        Log.i(TAG, "preEnter call FUNC_OPEN_LOGIN_PAGE");
    }

    /**
     * Opens the SDK login page.
     */
    void startPlatformLogin() {
        Log.i(TAG, "callPlatformLogin:" + activity.hashCode());
        // Opens the SDK login page, then records first_launch = true in the activity's private
        // preferences; commit() writes synchronously.
        AccountManager.getInstance().logIn(activity, "sdk-login", false);
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("first_launch", true);
        editor.commit();

    }

    void removeSplash() {
        // Detaches the splash from its parent and clears the reference, so showSplash can add a
        // new one later.
        if (splashEnabled && splashView != null) {
            ((ViewGroup) (splashView.getParent())).removeView(splashView);
            splashView = null;
        }

    }

    @Override
    public void receiveEvent(final String eventName, String data) {
        Log.i(TAG, "receiveEvent:" + eventName + "," + data);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if ("h5sdk".equals(eventName)) {
                } else {
                }
            }
        });
    }

    public void sdkLogin() {
        Log.i(TAG, "sdkLogin here");
        // 让sdk 显示登录窗口
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                registerFlag = false;
                showSplash();
                startPlatformLogin();
            }
        });
    }

    @Override
    public void share(String info) {

    }

    void handlePlatformEvent(RoleInfo roleInfo) {
        Log.i(TAG, "platformEvent:" + roleInfo);
        // Only events keyed "superSdk" with a non-null value are examined; the value is parsed as
        // JSON holding an "event" name.
        if (roleInfo.customEventKey == null || roleInfo.customEventValue == null || !"superSdk".equals(roleInfo.customEventKey)) {
            Log.i(TAG, "skip onCustomEvent:" + roleInfo);
            return;
        }


        try {
            JSONObject vObj = new JSONObject(roleInfo.customEventValue);
            String eventName = vObj.getString("event");
            // These two events stop here; the log text says they would otherwise be reported
            // twice.
            if (eventName.equals("ad_login") || eventName.equals("ad_createrole")) {
                Log.i(TAG, "skip ad_login and ad_createrole twice");
                return;
            }
            if (vObj.has("value")) {
                if ("ad_registration".equals(eventName)) {
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return;
    }
}
