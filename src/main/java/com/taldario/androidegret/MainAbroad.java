/*
 * Hosts an Egret native game in a full-screen portrait activity and drives its startup through a
 * platform SDK object. onCreate configures the engine and registers handlers for events sent from
 * the game. startSdkInit then chains platform.onCreate, a 2-second delay, beforeInit, a config
 * request that supplies gameUrl, platform init and startGame. startGame waits for the sdkReady
 * flag, shows the engine view and lays a loading screen over it, which fades after the game sends
 * __init_inst. Lifecycle calls are forwarded to the platform, and the engine is paused, resumed
 * and exited only once gameStarted is true.
 */
package com.taldario.androidegret;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dorteren.android.utils.Utilities;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.Timer;
import java.util.TimerTask;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;

import vn.tamquoc.loanchien.tqlc.R;

public class MainAbroad extends FragmentActivity {
    private EgretNativeAndroid gameEngine;
    private String gameUrl;
    private EgretBridge platform;

    private boolean hasLaunched = false;
    /**
     * Set only by initCallback when platform init reports code 0. startGame does nothing until
     * this is true.
     */
    private boolean sdkReady = false;

    /**
     * Becomes true only after the engine has initialized with gameUrl and its view is shown.
     * Lifecycle methods check it before touching the engine, and startGame uses it to resume
     * instead of initializing a second time.
     */
    private boolean gameStarted = false;
    private LaunchView splashView;
    /**
     * Created in onCreate and reused. It is shown as the whole content during SDK setup, then
     * placed over the engine view in startGame until hideLoadingHandler hides it.
     */
    private LaunchView loadingView;
    /**
     * When true, onCreate shows the splash image for 1000 ms before SDK setup. When false, setup
     * starts immediately.
     */
    private boolean splashEnabled = false;

    /**
     * Kept in a field so that the retry button on a config error can hand this same callback back
     * to initConfig.
     */
    Callback<InitResult> configCallback = null;
    /**
     * initPlatform calls this only with code 0. The code check still guards any other caller, and
     * on success the flag is set before startGame, which needs it.
     */
    private Callback<String> initCallback = new Callback<String>() {

        @Override
        public void callback(int code, String content) {
            Log.i("MainActivity", "init finished");
            if (code == 0) {
                sdkReady = true;
                startGame();
            }
        }
    };

    private Handler connectHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void onInitComplete() {
    }

    /**
     * Builds a LaunchView showing R.drawable.age_image with its loading indicator hidden. It is
     * used only by the splash branch of onCreate.
     */
    private LaunchView createSplashView() {
        LaunchView splash = new LaunchView(this);
        splash.setImage(R.drawable.age_image);
        splash.hideLoading();
        return splash;
    }

    //after complete action hides screen loading
    private Handler hideLoadingHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hides the loading overlay, passing an 800 ms duration to AnimationUtils.
            AnimationUtils.showAndHiddenAnimation(loadingView, AnimationUtils.VisibilityState.STATE_HIDDEN, 800);
        }
    };

    /**
     * Exits the engine only if it was started, then finishes the activity and ends the process
     * with System.exit(0).
     */
    private void exitApp() {
        if (gameEngine != null && gameStarted) {
            gameEngine.exitGame();
        }
        finish();
        System.exit(0);
    }

    /**
     * Combines the fullscreen, hidden-navigation, stable-layout and sticky immersive flags so the
     * game fills the screen. It runs in onCreate and again whenever the window regains focus.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * Waits 1200 ms on a daemon Timer thread, then posts to hideLoadingHandler, because the view
     * animation has to run on the main thread. The overlay therefore starts hiding 1200 ms after
     * __init_inst and takes the 800 ms animation to finish.
     */
    private void scheduleHideLoading() {
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                hideLoadingHandler.sendEmptyMessage(1);
                Log.i("MainActivity", "onHideLoadingHandler: timer");
            }
        }, 1200);
    }

    /**
     * Reached from initCallback and again directly after initPlatform in startSdkInit. The first
     * call made while sdkReady is true does the setup, and any later call only resumes the engine.
     */
    private void startGame() {
        Log.i("MainActivity", sdkReady ? "yes":"no");

        if (gameStarted) {
            if (gameEngine != null) {
                gameEngine.resume();
            }
            return;
        }

        // Before platform init succeeds there is nothing to start. initCallback calls this method
        // again once sdkReady is set.
        if (!sdkReady) {
            return;
        }

        // Appends cache-busting query parameters, and gameUrl must already have been set by
        // initConfig. For example, index.html becomes index.html?_t=<current millis>&__rt=1, while
        // index.html?v=2 becomes index.html?v=2&_t=<current millis>&__rt=1.
        gameUrl += gameUrl.indexOf("?") > -1 ? "&" : "?";
        gameUrl += "_t=" + System.currentTimeMillis() + "&__rt=1";
        Log.i("MainActivity", "egret initialize gameUrl: " + gameUrl);
        // If native initialization fails, a toast is shown and gameStarted stays false.
        if (!gameEngine.initialize(gameUrl)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        View frameLayout = gameEngine.getRootFrameLayout();

        // The engine view starts at 0.9 alpha. The __init_inst handler sets it fully opaque.
        frameLayout.setAlpha(0.9f);
        // setContentView replaces whatever is showing, including the loading screen set in
        // startSdkInit. loadingView is therefore added back on top of the engine layout with
        // addContentView.
        setContentView(frameLayout);
        addContentView(loadingView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The overlay switches to simulated progress with flashing text, and it stays until
        // __init_inst schedules its removal.
        loadingView.showSimulateLoading();
        loadingView.hideLoading();
        loadingView.showText();
        loadingView.flashText();

        gameStarted = true;
    }

    /**
     * Runs platform.init and keeps retrying on failure. Each non-zero result shows an error dialog
     * whose retry button calls initPlatform again. A zero result goes to initCallback, which marks
     * the SDK ready and starts the game.
     */
    private void initPlatform() {
        platform.init(this, new Callback<String>() {
            @Override
            public void callback(int code, String content) {
                Log.d("MainActivity", "init:" + code);
                if (code == 0) {
                    initCallback.callback(0, null);
                } else {
                    showErrorDialog(getString(R.string.initError), getString(R.string.retry), new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            initPlatform();
                        }
                    });
                }
            }
        });
    }

    /**
     * Entry point for every login request, whether from the game or from the login dialogs. The
     * platform result is wrapped in a LoginResultCallback, which shows prompt or retry dialogs
     * until code 0 arrives and only then calls callback. When platform is null, only initPlatform
     * runs and callback is never called.
     */
    final void loginPlatform(Callback<String> callback) {
        if (platform == null) {
            this.initPlatform();
            return;
        } else {
            platform.login(this, new LoginResultCallback(this, callback));
        }
    }

    /**
     * Called once from onCreate, after platform and gameEngine are set. It maps each event name
     * the game can send to a native handler. Most handlers reply to the game under the same event
     * name.
     */
    private void registerEvents() {
        Log.i("MainActivity", "setInterfaces");

        platform.registerEgretEvent("@onState", new Callback<String>() {
            @Override
            public void callback(int type, String content) {
                Log.e("MainActivity", "Native get onState message: " + content);
            }
        });

        // Game errors are both logged and shown to the user as a long toast, as are JS errors
        // below.
        platform.registerEgretEvent("@onError", new Callback<String>() {
            @Override
            public void callback(int type, String content) {
                content = "Native get onError message: " + content;
                Log.e("MainActivity", content);
                Toast.makeText(MainAbroad.this, content, Toast.LENGTH_LONG).show();
            }
        });

        platform.registerEgretEvent("@onJSError", new Callback<String>() {
            @Override
            public void callback(int type, String content) {
                content = "Native get onJSError message: " + content;
                Log.e("MainActivity", content);
                Toast.makeText(MainAbroad.this, content, Toast.LENGTH_LONG).show();
            }
        });
        // Connects the bridge, using the test-environment flag. Once connected, a Timer thread
        // sends a message to connectHandler after 500 ms.
        platform.connectEgret(this, AuroraPlatform.useTestEnv, new Callback<JSONObject>() {
            @Override
            public void callback(int code, JSONObject jsonObject) {
                Log.i("MainActivity", "ZooInterfaces connected");
                new Timer(true).schedule(new TimerTask() {
                    @Override
                    public void run() {
                        connectHandler.sendEmptyMessage(1);
                        Log.i("MainActivity", "onConnectHandler: timer");
                    }
                }, 500);
            }
        });
        // Parses the game's payment request into PayInfo and reports the outcome back to the game
        // under the same __pay event name.
        platform.registerEgretEvent("__pay", new Callback<String>() {
            @Override
            public void callback(int type, final String content) {
                Log.i("MainActivity", "ZooInterfaces __pay" + content);
                platform.pay(MainAbroad.this, new PayInfo(content), new Callback<String>() {
                    @Override
                    public void callback(int code, String responseData) {
                        Log.i("MainActivity", "__pay platform.pay callback:" + responseData);
                        JSONObject json = new JSONObject();
                        // Maps the platform result code to the status sent to the game: -1 gives
                        // 402, -3 or 2 gives 101, and every other code, including 0, gives 0. For
                        // example, code 2 with response abc sends {"code":101,"data":"abc"}. A
                        // null response leaves out the data key.
                        int status = 0;
                        if (code == -1) {
                            status = 402;
                        } else if (code == -3 || code == 2) {
                            status = 101;
                        }
                        try {
                            json.put("code", status);
                            if (responseData != null) {
                                json.put("data", responseData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.i("MainActivity", "__pay result to egret:" + json.toString());
                        platform.callEgretEvent("__pay", json.toString());
                    }
                });
            }
        });

        // Reads appId and sdk from the JSON the game sends and stores them on the platform,
        // together with the whole raw content, before calling afterInit. If either key is missing
        // or has the wrong type, the JSONException is caught and afterInit is not called.
        platform.registerEgretEvent("__init", new Callback<String>() {
            @Override
            public void callback(int type, final String content) {
                Log.i("MainActivity", "ZooInterfaces __init:" + content);
                Log.i("MainActivity", content);
                JsonHolder jsonHolder = new JsonHolder(content);
                JSONObject json = jsonHolder.toJSON();
                try {
                    platform.status = json.getInt("appId");
                    platform.appVersion = json.getString("sdk");
                    platform.sessionToken = content;
                    platform.afterInit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Signals that the game instance is running. It schedules the overlay's removal and makes
        // the engine view fully opaque. gameEngine must already be initialized, because its root
        // layout is used directly.
        platform.registerEgretEvent("__init_inst", new Callback<String>() {
            @Override
            public void callback(int type, String content) {
                Log.i("MainActivity", "__init_inst");
                scheduleHideLoading();
                gameEngine.getRootFrameLayout().setAlpha(1);
            }
        });

        platform.registerEgretEvent("__js_ready", new Callback<String>() {
            @Override
            public void callback(int type, String content) {
                Log.i("MainActivity", "__js_ready");
            }
        });

        // Request-style login from the game. Once loginPlatform succeeds, the result goes back
        // through the callback supplied with the request, always with code 0.
        platform.register_from_js("__login", new PairAction<String, Callback<String>>() {
            @Override
            public void call(String content, final Callback<String> callback) {
                loginPlatform(new Callback<String>() {
                    @Override
                    public void callback(int code, String data) {
                        callback.callback(0, data);
                    }
                });
            }
        });

        // Event-style login. It uses the same login flow, but returns the result with
        // callEgretCallback under __login instead of through a supplied callback.
        platform.registerEgretEvent("__login", new Callback<String>() {
            @Override
            public void callback(int type, String content) {
                Log.i("MainActivity", "ZooInterfaces __login: from js" + content);
                loginPlatform(new Callback<String>() {
                    @Override
                    public void callback(int code, String data) {
                        platform.callEgretCallback("__login", data);
                    }
                });
            }
        });
        // This handler and the seven after it each wrap the game's content in a RoleInfo and pass
        // it to the matching platform method. None of them sends a reply back to the game.
        platform.registerEgretEvent("__onRegister", new Callback<String>() {
            @Override
            public void callback(int type, String content) {
                Log.i("MainActivity", "ZooInterfaces __onRegister:" + content);
                platform.onRegister(MainAbroad.this, new RoleInfo(content));
            }
        });
        platform.registerEgretEvent("__onLogin", new Callback<String>() {
            @Override
            public void callback(int type, String content) {
                Log.i("MainActivity", "ZooInterfaces __onLogin:" + content);
                platform.onLogin(MainAbroad.this, new RoleInfo(content));
            }
        });
        platform.registerEgretEvent("__onUpdate", new Callback<String>() {
            @Override
            public void callback(int type, String content) {
                Log.i("MainActivity", "ZooInterfaces __onUpdate:" + content);
                platform.onUpdate(MainAbroad.this, new RoleInfo(content));
            }
        });
        platform.registerEgretEvent("__onServerSelect", new Callback<String>() {
            @Override
            public void callback(int type, String content) {
                Log.i("MainActivity", "ZooInterfaces __onServerSelect:" + content);
                platform.onServerSelect(MainAbroad.this, new RoleInfo(content));
            }
        });
        platform.registerEgretEvent("__onCustomEvent", new Callback<String>() {
            @Override
            public void callback(int type, String content) {
                Log.i("MainActivity", "ZooInterfaces __onCustomEvent:" + content);
                platform.onCustomEvent(MainAbroad.this, new RoleInfo(content));
            }
        });
        platform.registerEgretEvent("__onMission", new Callback<String>() {
            @Override
            public void callback(int type, String content) {
                Log.i("MainActivity", "ZooInterfaces __onMission:" + content);
                platform.onMission(MainAbroad.this, new RoleInfo(content));
            }
        });
        platform.registerEgretEvent("__preCreate", new Callback<String>() {
            @Override
            public void callback(int type, String content) {
                Log.i("MainActivity", "ZooInterfaces __preCreate:" + content);
                platform.preCreate(MainAbroad.this, new RoleInfo(content));
            }
        });
        platform.registerEgretEvent("__preEnter", new Callback<String>() {
            @Override
            public void callback(int type, String content) {
                Log.i("MainActivity", "ZooInterfaces __preEnter:" + content);
                platform.preEnter(MainAbroad.this, new RoleInfo(content));
            }
        });
        // When the platform reports that logout has finished, the game receives __doLogout with
        // "0", whatever code the platform returned.
        platform.registerEgretEvent("__doLogout", new Callback<String>() {
            @Override
            public void callback(int type, String content) {
                Log.i("MainActivity", "receive:__doLogout");
                platform.doLogout(MainAbroad.this, new Callback<String>() {
                    @Override
                    public void callback(int code, String data) {
                        platform.callEgretEvent("__doLogout", "0");
                    }

                });
            }
        });

        // Copies the text sent by the game to the clipboard and confirms with a short toast.
        platform.registerEgretEvent("__clipboard", new Callback<String>() {
            @Override
            public void callback(int type, String content) {
                Log.i("MainActivity", "clipboard:"+content);
                ClipboardUtil.copyString(MainAbroad.this, content);
                Toast.makeText(MainAbroad.this, R.string.copied,Toast.LENGTH_SHORT).show();
            }
        });

        // Lets the platform decide whether to exit. The app quits only when the platform answers
        // with exit code 2, and any other code leaves the game running.
        platform.registerEgretEvent("__exit", new Callback<String>() {
            @Override
            public void callback(int type, String content) {
                platform.beforeExit(MainAbroad.this, new Callback<String>() {
                    @Override
                    public void callback(int exitCode, String msg) {
                        Log.d("MainActivity", "exit");
                        if (exitCode == 2) {
                            exitApp();
                        }
                    }
                });
            }
        });


    }

    /**
     * Shared dialog helper for init, config and login failures. The action runs when the confirm
     * button is pressed.
     */
    final void showErrorDialog(String title, String okText, SweetAlertDialog.OnSweetClickListener action) {
        EgretBridge.showError(this, title, okText, action);
    }

    /**
     * Requests the app config built by platform.get_config and switches to the UI thread with
     * runOnUiThread before calling back. On error the callback gets -1 and null. On success,
     * gameUrl is stored from the result before the callback gets 0, so startGame can use it.
     */
    public void initConfig(final Callback<InitResult> callback) {

        AppConfig config = platform.get_config();

        platform.request_app_config(config, new PairCallback<Exception, InitResult>() {
            @Override
            public void call(final Exception error, final InitResult result) {
                MainAbroad.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) {
                            callback.callback(-1, null);
                        } else {
                            gameUrl = result.gameUrl;
                            Log.i("MainActivity", result.toString());
                            callback.callback(0, result);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (platform != null) {
            platform.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The platform is notified before the default back behaviour runs.
        if (platform != null) {
            platform.onBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The platform sees the new configuration before the superclass handles it.
        if (platform != null) {
            platform.onConfigurationChanged(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes analytics, then looks for a dynamic link in the launch intent. The link is
        // handled asynchronously and does not delay game setup, and lookup failures are ignored.
        FirebaseAnalytics.getInstance(this);
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                        // Stays empty unless a link with at least one query parameter was found,
                        // so the event is still tracked, with an empty object, when there is no
                        // link. For example, a link ending in ?src=a&c=b gives DynamicLinks set to
                        // the full link, plus src=a and c=b.
                        JSONObject stringLink = new JSONObject();

                        if (deepLink != null
                                && (!deepLink.getQueryParameterNames().isEmpty())) {
                            try {
                                stringLink.put("DynamicLinks", deepLink.toString());
                            } catch (JSONException err) {
                                err.printStackTrace();
                            }
                            for (String key : deepLink.getQueryParameterNames()) {
                                try {
                                    // A failure to add one parameter is skipped, so the remaining
                                    // parameters are still recorded.
                                    stringLink.put(key, deepLink.getQueryParameter(key));
                                } catch (JSONException err) {
                                }
                            }
                        }
                        Utilities.trackEventCount(MainAbroad.this,
                                "DynamicLinks", stringLink);
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                });

        // The platform must exist before event registration and the lifecycle forwarding that uses
        // it.
        platform = new AuroraPlatform();

        // Window features have to be requested before any content view is set. Content is set
        // later by the splash, SDK-init and startGame steps.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.MainScreen);

        getFilesDir().getAbsolutePath();
        Log.i("MainActivity", "onCreate:" + this.gameStarted);
        DensityUtils.setContext(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A failure to lock portrait orientation is only logged, and setup continues.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        hideSystemUi();

        // Created before the OpenGL check so that startSdkInit and startGame can both reuse it.
        loadingView = new LaunchView(this);
        // Setup Egret
        gameEngine = new EgretNativeAndroid(this);
        // Without OpenGL ES 2.0 the method stops here. No events are registered and SDK setup
        // never starts, although lifecycle forwarding to the platform still happens.
        if (!gameEngine.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // FPS display is off, the cache is cleared only in the test environment, loadingTimeout is
        // 0, and immersive mode and cutout use are on.
        gameEngine.config.showFPS = false;
        gameEngine.config.fpsLogTime = 30;
        gameEngine.config.disableNativeRender = false;
        gameEngine.config.clearCache = AuroraPlatform.useTestEnv;
        gameEngine.config.loadingTimeout = 0L;
        gameEngine.config.immersiveMode = true;
        gameEngine.config.useCutout = true;

        platform.setGameEngine(gameEngine);

        registerEvents();
        // Without the splash, SDK setup starts at once. With it, the splash shows for 1000 ms,
        // then the loading screen replaces it and setup starts.
        if (!splashEnabled) {
            startSdkInit(savedInstanceState);
        } else {
            splashView = createSplashView();
            setContentView(splashView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    setContentView(loadingView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    loadingView.hideLoading();
                    startSdkInit(savedInstanceState);
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroy() {
        // The engine is exited only if it was started, and the platform then cleans up before the
        // activity is destroyed.
        Log.i("MainActivity", "onDestroy");
        if (gameEngine != null && gameStarted) {
            gameEngine.exitGame();
        }
        if (platform != null) {
            platform.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the platform handles the key itself, false is returned at once. The back key asks the
        // platform about exiting and consumes the event, quitting only on exit code 2. Other keys
        // fall through to the default handling.
        if (platform.keyDown(this, keyCode, event)) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // Back key pressed
                platform.beforeExit(this, new Callback<String>() {
                    @Override
                    public void callback(int exitCode, String msg) {
                        Log.d("MainActivity", "exit");
                        if (exitCode == 2) {
                            exitApp();
                        }
                    }
                });
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (platform != null) {
            platform.onNewIntent(intent);
        }
    }

    @Override
    public void onPause() {
        // The engine is paused only after a successful start, because before that it has not been
        // initialized with a URL.
        if (gameEngine != null && gameStarted) {
            gameEngine.pause();
        }
        if (platform != null) {
            platform.onPause(this);
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (platform != null) {
            platform.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        if (platform != null) {
            platform.onRestart(this);
        }
        super.onRestart();
    }

    @Override
    public void onResume() {
        Log.i("MainActivity", "onResume");
        // The engine resumes only if it was started. Before that, startGame is still responsible
        // for bringing it up.
        if (gameEngine != null && gameStarted) {
            gameEngine.resume();
        }
        if (platform != null) {
            platform.onResume(this);
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (platform != null) {
            platform.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        if (platform != null) {
            platform.onStart(this);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Only logs when the game has started. The engine itself is paused in onPause, not here.
        if (gameEngine != null && gameStarted) {
            Log.i("MainActivity", "onStop");
        }
        if (platform != null) {
            platform.onStop(this);
        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are reapplied whenever the window regains focus.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    /**
     * Runs the startup chain: platform.onCreate, a 2000 ms delay, the loading screen, beforeInit,
     * initConfig, then initPlatform and startGame. Each step starts only inside the previous
     * step's callback.
     */
    void startSdkInit(final Bundle savedInstanceState) {
        final FragmentActivity activity = this;
        platform.onCreate(this, savedInstanceState, new Callback<String>() {
            @Override
            public void callback(int code, String content) {
                // A non-zero result from platform.onCreate stops setup here, and nothing retries
                // it.
                if (code != 0) {
                    return;
                }
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        setContentView(loadingView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        loadingView.hideLoading();
                        loadingView.showText();
                        loadingView.flashText();
                        platform.beforeInit(activity, new Callback<String>() {
                            @Override
                            public void callback(int code, String content) {
                                // A failed beforeInit is only logged, and setup continues with
                                // loading the config anyway.
                                if (code != 0) {
                                    Log.e("MainActivity", "before init must be success");
                                }
                                Log.i("MainActivity", "before init");
                                Log.i("MainActivity", "CHANNEL:vietnam");
                                configCallback = new Callback<InitResult>() {
                                    @Override
                                    public void callback(int code, InitResult initResult) {
                                        // A config failure shows a dialog whose retry button calls
                                        // initConfig with this same configCallback, so retries
                                        // continue until the config loads.
                                        if (code != 0) {
                                            showErrorDialog(getString(R.string.initError), getString(R.string.retry), new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    initConfig(configCallback);
                                                }
                                            });
                                            return;
                                        }
                                        // initPlatform starts platform init. The startGame call
                                        // here returns at once unless sdkReady is already true.
                                        // Otherwise initCallback starts the game when init
                                        // succeeds.
                                        initPlatform();
                                        startGame();
                                        onInitComplete();
                                    }
                                };
                                initConfig(configCallback);
                            }
                        });

                    }
                }, 2000);

            }
        });
    }
}
