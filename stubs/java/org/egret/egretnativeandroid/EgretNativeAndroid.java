package org.egret.egretnativeandroid;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Egret native engine, which is not rebuilt here. It shows a plain view naming
 * the game it was started with, logs the name of every message sent to the game and keeps the
 * message, and lets a run or a test deliver a message from the game to a registered interface with
 * sendToNative.
 */
public class EgretNativeAndroid {
    private static final String TAG = "EgretNative";

    /** The engine's options. */
    public final Config config = new Config();
    /** Every message sent to the game, as {name, message}. */
    public final List<String[]> sentToGame = new ArrayList<>();
    public String gameUrl;
    public boolean running;

    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootView;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    public static final class Config {
        public boolean showFPS;
        public long fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        gameUrl = url;
        running = true;
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(Color.rgb(20, 30, 60));
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setText("Game: " + url);
        rootView.addView(label);
        Log.i(TAG, "initialize " + url);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootView;
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }

    public void exitGame() {
        running = false;
        Log.i(TAG, "exitGame");
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(String name, String message) {
        Log.i(TAG, "to game " + name);
        sentToGame.add(new String[]{name, message});
    }

    /** Delivers a message from the game; false when nothing is registered under the name. */
    public boolean sendToNative(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface == null) {
            return false;
        }
        nativeInterface.callback(message);
        return true;
    }
}
