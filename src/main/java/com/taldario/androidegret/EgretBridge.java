/*
 * Connects an Android activity to an Egret native game engine. Named external interfaces on the
 * engine carry string messages from the game script into Java handlers, and replies go back
 * through callEgretEvent or callEgretCallback under an event name. Registration and replies all
 * use the engine stored by setGameEngine, so it must be set before connectEgret or
 * register_from_js runs. The app config is posted to a server with OkHttp and cached in appConfig.
 * Player data from the lifecycle hooks is merged into userInfo, and static helpers keep a shared
 * list of open alert dialogs so they can be closed together.
 */
package com.taldario.androidegret;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

import vn.tamquoc.loanchien.tqlc.R;

public class EgretBridge {

	public int initFlag = 0;

	/**
	 * Set by finishInit and handed to each pending callback when they are flushed.
	 */
	private int initCode;
	private String initMessage;

	public String logTag = "Platform";

	/**
	 * Server config cached after a successful request; null means not loaded yet or the last
	 * request failed.
	 */
	protected InitResult appConfig;
	protected FragmentActivity activity;

	protected RoleInfo userInfo;

	public int status;

	public String sessionToken;

	public String appVersion;

	/**
	 * Static, so it is shared by every bridge instance; a copy-on-write list lets hideAllError
	 * remove entries while iterating.
	 */
	private static CopyOnWriteArrayList<SweetAlertDialog> activeAlerts = new CopyOnWriteArrayList<SweetAlertDialog>();

	private String serverUrl = null;
	/**
	 * The {flag} and {action} placeholders are filled in by request_app_config.
	 */
	private String apiPathTemplate = "/v1/{flag}/{action}";


	/**
	 * The iterator walks a snapshot of the list, so removing each dialog inside the loop does not
	 * disturb the walk; every dialog open at the call is dismissed and dropped.
	 */
	public static void hideAllError() {
		Iterator<SweetAlertDialog> iterator = activeAlerts.iterator();
		while (iterator.hasNext()) {
			SweetAlertDialog alert = iterator.next();
			alert.dismissWithAnimation();
			activeAlerts.remove(alert);
		}
	}

	/**
	 * Same dialog as the fuller overload, with no content text.
	 */
	public static void showError(final FragmentActivity activity, String title, String ok, SweetAlertDialog.OnSweetClickListener listener) {
		EgretBridge.showError(activity, title, null, ok, listener);
	}


	/**
	 * The dialog cannot be cancelled, so only the confirm button closes it; a null ok label falls
	 * back to the R.string.ok resource.
	 */
	public static void showError(final FragmentActivity activity, String title, String message, String ok, SweetAlertDialog.OnSweetClickListener listener) {
		final SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
		dialog.setCancelable(false);
		dialog.setTitleText(title);
		dialog.setContentText(message);
		if (ok == null) {
			ok = activity.getResources().getString(R.string.ok);
		}
		dialog.setConfirmText(ok);
		dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				// The listener is optional; it runs before the dialog is dismissed and removed
				// from the shared list.
				if (listener != null) {
					listener.onClick(dialog);
				}
				dialog.dismissWithAnimation();
				activeAlerts.remove(dialog);
			}
		});
		dialog.show();
		// Tracked only after show, so hideAllError closes only dialogs that were actually shown.
		activeAlerts.add(dialog);
	}


	/**
	 * Callbacks waiting for the init result; finishInit hands them the stored code and message.
	 */
	private List<Callback<String>> pendingCallbacks = new ArrayList<Callback<String>>(1);


	private EgretNativeAndroid gameEngine;
	/**
	 * Guards the __req_res listener so register_from_js installs it once.
	 */
	private boolean callbackRegistered = false;


	/**
	 * Each pending callback gets the stored init code and message, then is removed from the list.
	 */
	private void flushPendingCallbacks() {
		for (Callback<String> callback : pendingCallbacks) {
			callback.callback(this.initCode, this.initMessage);
			pendingCallbacks.remove(callback);
		}
	}

	/**
	 * Needs the activity stored by onCreate; without it the call prints a notice and changes
	 * nothing.
	 */
	public void setScreenOn(boolean on) {
		if (activity == null) {
			System.out.print("activity is empty");
			return;
		}
		if (on) {
			//Set screen on in Android code
			// Get the current window
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			//Cancel setting
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}


	/**
	 * Each handler is bound to the stored engine through addEgretCallback, so setGameEngine must
	 * run first. Most handlers ignore the status argument and pass the message string to an
	 * overridable method.
	 */
	private void registerDefaultCallbacks() {
		addEgretCallback("__login_success", new Callback<String>() {
			@Override
			public void callback(int success, String message) {
				loginSuccess(message);
			}
		});

		addEgretCallback("__login_failure", new Callback<String>() {
			@Override
			public void callback(int success, String message) {
				loginFailure(message);
			}
		});

		addEgretCallback("__share", new Callback<String>() {
			@Override
			public void callback(int success, String message) {
				share(message);
			}
		});
		addEgretCallback("__set_share_info", new Callback<String>() {
			@Override
			public void callback(int success, String message) {
				set_share_info(message);
			}
		});

		addEgretCallback("__follow", new Callback<String>() {
			@Override
			public void callback(int success, String message) {
				follow(message);
			}
		});

		addEgretCallback("__init_inst", new Callback<String>() {
			@Override
			public void callback(int success, String message) {
				initResponse(message);
			}
		});

		addEgretCallback("__open_forum", new Callback<String>() {
			@Override
			public void callback(int success, String message) {
				openForum(message);
			}
		});
		addEgretCallback("__open_gift", new Callback<String>() {
			@Override
			public void callback(int success, String message) {
				openGift(message);
			}
		});
		addEgretCallback("__bind_phone", new Callback<String>() {
			@Override
			public void callback(int success, String message) {
				bindPhone(message);
			}
		});
		addEgretCallback("__gm_service", new Callback<String>() {
			@Override
			public void callback(int success, String message) {
				gmService(message);
			}
		});
		addEgretCallback("__user_center", new Callback<String>() {
			@Override
			public void callback(int success, String message) {
				userCenter(message);
			}
		});
		addEgretCallback("__getAuthInfo", new Callback<String>() {
			@Override
			public void callback(int success, String message) {
				Log.i(logTag,"__getAuthInfo:" + message);

				// The reply arrives through the inner callback and goes back to the script under
				// the same __getAuthInfo name.
				getAuthInfo(message, new Callback<String>() {
					@Override
					public void callback(int success, String message) {
						Log.i(logTag,"__getAuthInfo.callback:" + message);
						callEgretEvent("__getAuthInfo", message);
					}
				});
			}
		});
		addEgretCallback("__get_init_result", new Callback<String>() {
			@Override
			public void callback(int success, String message) {
				// The config is fetched only while appConfig is null; a loaded one is answered at
				// once. A failed request sets appConfig to null again, so the next call retries.
				if (appConfig != null) {
					callEgretCallback("__get_init_result", appConfig.toJSON().toString());
				} else {
					request_app_config(get_config(), new PairCallback<Exception, InitResult>() {
						@Override
						public void call(Exception err, InitResult init) {
							appConfig = init;
							// On failure nothing is sent back, so the script gets no reply for
							// that request.
							if (init != null) {
								callEgretCallback("__get_init_result", init.toJSON().toString());
							}
						}
					});
				}

			}
		});


		addEgretCallback("__openAuth", new Callback<String>() {
			@Override
			public void callback(int success, String message) {
				openAuth(message, new Callback<String>() {
					@Override
					public void callback(int success, String data) {
						callEgretEvent("__openAuth", data);
					}
				});
			}
		});


		addEgretCallback("__open_url", new Callback<String>() {
			@Override
			public void callback(int success, String message) {
				// The message is parsed as a URI and opened with ACTION_VIEW in whatever app
				// handles it; this needs the activity set by onCreate.
				Uri uri = Uri.parse(message);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(it);
			}
		});


		// Payload is a JSON object with "eventName" and optional "eventValue"
		addEgretCallback("__event", new Callback<String>() {
			@Override
			public void callback(int success, String message) {
				// Malformed JSON is only printed, and the event is dropped.
				try {
					JSONObject obj = new JSONObject(message);

					String eventName = null;
					String eventValue = null;
					if (obj.has("eventName")) {
						eventName = obj.getString("eventName");
					}
					if (obj.has("eventValue")) {
						eventValue = obj.getString("eventValue");
					}

					// An event without a name is dropped; a missing value becomes an empty string,
					// so {"eventName":"lv"} reaches receiveEvent as ("lv", "").
					if (eventName == null)
						return;
					if (eventValue == null)
						eventValue = "";


					receiveEvent(eventName, eventValue);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		addEgretCallback("__getInitConfig", new Callback<String>() {
			@Override
			public void callback(int success, String message) {
				Log.i("-----", "test--__getInitConfig");
				try {
					// The reply uses the same channel, flag and app id as get_config, but appid is
					// a number here and a string there.
					JSONObject obj = new JSONObject();
					obj.put("channel","vietnam");
					obj.put("flag","vietnam");
					obj.put("appid",100);
					callEgretEvent("__getInitConfig", obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}


	/**
	 * Registers __get_config, which answers with a freshly built get_config as JSON, and then the
	 * default handlers; the engine must already be set.
	 */
	public void connectEgret(final FragmentActivity activity, boolean autoInit, final Callback<JSONObject> callback) {

		Log.i(logTag, "connectEgret:");

		addEgretCallback("__get_config", new Callback<String>() {
			@Override
			public void callback(int success, String message) {
				Log.i(logTag, "__get_config" + message);
				AppConfig config = get_config();
				Log.i(logTag, "config:" + config);
				callEgretCallback("__get_config", config.toJSON().toString());
			}
		});
		registerDefaultCallbacks();
	}


	/**
	 * A new config is built on each call; the host comes from the gamelog.host system property,
	 * with a built-in default when it is not set.
	 */
	public AppConfig get_config() {
		AppConfig def = new AppConfig();
		def.appId = "100";
		def.flag = "vietnam";
		def.clientVer = "1.12";
		def.host = System.getProperty("gamelog.host", "https://gamelog.example");
		def.ext = new ConfigExt();
		def.ext.client = "android";

		def.ext.deviceInfo = get_device_info();
		return def;
	}

	/**
	 * The model comes from Build.MODEL and the other fields are fixed; a JSONException is only
	 * printed, so a partly filled object can be returned.
	 */
	public JSONObject get_device_info() {
		JSONObject deviceInfo = new JSONObject();
		try {
			deviceInfo.put("deviceName", android.os.Build.MODEL);
			deviceInfo.put("packageName", "vn.tamquoc.loanchien.tqlc");
			deviceInfo.put("debug", false);
			deviceInfo.put("versionCode", 13);
			deviceInfo.put("versionName", "1.12");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return deviceInfo;
	}


	/**
	 * The base URL is taken from the first config's host and kept in serverUrl, so later calls
	 * reuse it even if a later config has another host.
	 */
	public void request_app_config(AppConfig config, final PairCallback<Exception, InitResult> callback) {
		if (serverUrl == null) {
			serverUrl = config.host;
			// The path template is appended only when the host lacks it: host H becomes
			// H/v1/{flag}/{action}, then H/v1/vietnam/appConfig?_t=0.42 after the replacements and
			// the random suffix.
			if (serverUrl.indexOf(this.apiPathTemplate) == -1) {
				serverUrl += this.apiPathTemplate;
			}
		}
		// A new client is created for every request.
		OkHttpClient mClient = new OkHttpClient();

		String url = serverUrl.replace("{flag}", config.flag).replace("{action}", "appConfig");

		// The random _t parameter makes each URL different; it joins with "&" when the URL already
		// has a query.
		url += (url.indexOf("?") > -1 ? "&" : "?") + "_t=" + Math.random();
		final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		final Date now = new Date();
		JSONObject bodyData = new JSONObject();
		try {
			// The POST body is {"appid":"100","zt":"android"} for the default config.
			bodyData.put("appid", config.appId);
			bodyData.put("zt",config.ext.client);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(logTag, "app config url:" + serverUrl);
		RequestBody reqBody = RequestBody.create(JSON, bodyData.toString());
		Request.Builder builder = new Request.Builder();
		builder.url(url);
		builder.post(reqBody);
		// enqueue returns at once; the callbacks run later on an OkHttp worker thread, not the UI
		// thread.
		mClient.newCall(builder.build()).enqueue(new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Log.e(logTag, "request app config fail");
				e.printStackTrace();
				callback.call(e, null);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final Date now2 = new Date();
				// Elapsed time in milliseconds between building the request and receiving the
				// response, used only for the log line.
				final long dt = now2.getTime() - now.getTime();
				Log.i(logTag, "channelId:" + response.toString() + "," + dt);
				if (response.isSuccessful()) {
					// The body can be read only once, so it is read a single time here.
					String result = response.body().string();
					JsonHolder json = new JsonHolder(result);
					JSONObject obj = json.toJSON();
					// When JsonHolder yields no object, the text could not be used as JSON and the
					// failure is reported.
					if (obj != null) {
						try {
							// A result is produced only for code 0, and it needs a "data" object;
							// a missing key is reported as the JSONException, another code as an
							// error.
							if (obj.getInt("code") == 0) {
								InitResult confirmInfo = InitResult.init_with_json(obj.getJSONObject("data"));
								// The result is cached here as well as by the __get_init_result
								// handler.
								appConfig = confirmInfo;
								callback.call(null, confirmInfo);
							} else {
								callback.call(new Exception("code " + obj.getInt("code")), null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							callback.call(e, null);
						}
					} else {
						callback.call(new Exception("unreadable app config"), null);
					}
				} else {
					// A non-success status closes the response and reports its HTTP message.
					response.close();
					callback.call(new Exception(response.message()), null);
				}
			}
		});
	}

	public void initResponse(String message) {
		throw null;
	}

	/**
	 * Only fields the incoming info sets are copied: strings when non-null, createTime and
	 * serverIdNum when non-zero. Level and vip only ever rise, so a stored level 30 stays 30 when
	 * 25 arrives. Rank and balance are replaced only by positive values, so a balance of 0 keeps
	 * the stored 500.
	 */
	private void mergeUserInfo(RoleInfo info) {
		Log.i(logTag, "updateUserInfo:" + info);
		// userInfo is created on first use, so the first merge starts from an empty RoleInfo.
		if (userInfo == null) {
			userInfo = new RoleInfo();
		}
		if (info.uid != null) {
			userInfo.uid = info.uid;
		}
		if (info.userId != null) {
			userInfo.userId = info.userId;
		}
		if (info.serverId != null) {
			userInfo.serverId = info.serverId;
		}
		if (info.name != null) {
			userInfo.name = info.name;
		}
		if (info.serverName != null) {
			userInfo.serverName = info.serverName;
		}

		if (info.createTime != 0) {
			userInfo.createTime = info.createTime;
		}

		if (info.channelUserId != null) {
			userInfo.channelUserId = info.channelUserId;
		}

		if (info.sex != null) {
			userInfo.sex = info.sex;
		}

		if (info.friendParams != null) {
			userInfo.friendParams = info.friendParams;
		}

		if (info.serverIdNum != 0 && info.serverIdNum != userInfo.serverIdNum) {
			userInfo.serverIdNum = info.serverIdNum;
		}

		if (info.level > 0 && info.level > userInfo.level) {
			userInfo.level = info.level;
		}
		if (info.vip > 0 && info.vip > userInfo.vip) {
			userInfo.vip = info.vip;
		}

		if (info.rank > 0 && info.rank != userInfo.rank) {
			userInfo.rank = info.rank;
		}
		if (info.balance > 0 && info.balance != userInfo.balance) {
			userInfo.balance = info.balance;
		}
		Log.i(logTag, "updateUserInfo:" + info);
		Log.i(logTag, "updateUserInfo 2:" + userInfo);
	}

	/**
	 * A fresh empty RoleInfo sets level and vip back to zero, so later merges can raise them
	 * again.
	 */
	void resetUserInfo() {
		userInfo = new RoleInfo();
	}

	/**
	 * A second handler under the same event name replaces the first. The message is JSON with
	 * event_name, key and message. The reply repeats event_name and key, so the script can match
	 * it to its request, and carries the handler's reply text.
	 */
	public void register_from_js(final String eventName, final PairAction<String, Callback<String>> callback) {
		this.jsCallbacks.put(eventName, callback);
		if (!this.callbackRegistered) {
			this.callbackRegistered = true;
			this.registerEgretEvent("__req_res", new Callback<String>() {
				@Override
				public void callback(int status, String message) {
					try {
						JSONObject res = new JSONObject(message);
						final String requestEvent = res.getString("event_name");
						final String requestKey = res.getString("key");
						// The message key must be present; if it is missing, the JSONException
						// drops the request with no reply.
						res.getString("message");
						// The handler is looked up when each request arrives, so handlers
						// registered after the listener still apply.
						final PairAction<String, Callback<String>> callback = jsCallbacks.get(requestEvent);
						// A request for an unknown event name gets no reply.
						if (callback != null) {
							callback.call(requestEvent, new Callback<String>() {
								@Override
								public void callback(int cbStatus, String cbMessage) {

									final JSONObject reply = new JSONObject();
									try {
										reply.put("event_name", requestEvent);
										reply.put("key", requestKey);
										reply.put("message", cbMessage);
										Log.i(logTag, "final:" + requestEvent + "," + requestKey);

										callEgretEvent("__req_res", reply.toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}


					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Wraps the handler as the engine's native interface; the handler always gets status 0 and the
	 * raw message.
	 */
	public void registerEgretEvent(EgretNativeAndroid engine, final String eventName, final Callback<String> callback) {
		engine.setExternalInterface(eventName, new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				callback.callback(0, message);
			}
		});
	}

	public void registerEgretEvent(String eventName, Callback<String> callback) {
		this.registerEgretEvent(this.gameEngine, eventName, callback);
	}


	/**
	 * Shared by register_from_js and the __req_res listener, keyed by event name.
	 */
	private HashMap<String, PairAction<String, Callback<String>>> jsCallbacks = new HashMap<String, PairAction<String, Callback<String>>>();


	public void getAuthInfo(String message, Callback<String> callback) {
		throw null;
	}

	/**
	 * Sends __beLogout with an empty message.
	 */
	public void callGameLogout() {
		this.callEgretCallback("__beLogout", "");
	}

	/**
	 * Sends __switch_user with an empty message.
	 */
	public void callSwitchUser() {
		this.callEgretCallback("__switch_user", "");
	}

	public void doLogout(final FragmentActivity activity, final Callback<String> callback) {
		throw null;
	}

	public void init(final FragmentActivity activity, final Callback<String> callback) {
		throw null;
	}

	public void beforeInit(final FragmentActivity activity, final Callback<String> callback) {
		throw null;
	}

	public void pay(final FragmentActivity activity, final PayInfo payInfo, final Callback<String> callback) {
		throw null;
	}


	/**
	 * onLogin, onRegister, onServerSelect, onUpdate, preEnter and preCreate all merge the reported
	 * info into userInfo; onMission and onCustomEvent leave it unchanged.
	 */
	public void onLogin(FragmentActivity activity, RoleInfo info) {
		this.mergeUserInfo(info);
	}

	public void onRegister(FragmentActivity activity, RoleInfo info) {
		this.mergeUserInfo(info);

	}

	public void onServerSelect(FragmentActivity activity, RoleInfo info) {
		this.mergeUserInfo(info);
	}

	public void onUpdate(FragmentActivity activity, RoleInfo info) {
		this.mergeUserInfo(info);
	}

	public void onMission(FragmentActivity activity, RoleInfo info) {

	}

	public void preEnter(FragmentActivity activity, RoleInfo info) {
		this.mergeUserInfo(info);
	}

	public void preCreate(FragmentActivity activity, RoleInfo info) {
		this.mergeUserInfo(info);

	}

	public void onCustomEvent(FragmentActivity activity, RoleInfo info) {

	}

	public void onSaveInstanceState(Bundle savedInstanceState) {


	}

	public void onConfigurationChanged(Configuration newConfig) {

	}

	public void login(final FragmentActivity activity, final Callback<String> callback) {
		throw null;
	}


	public void share(String data) {
		throw null;
	}

	public void openForum(String data) {
		throw null;
	}

	public void openGift(String data) {
		throw null;
	}

	public void gmService(String data) {

	}

	public void userCenter(String data) {

	}

	public void bindPhone(String data) {
		throw null;
	}

	public void openAuth(String data, Callback<String> callback) {
		throw null;
	}

	public void set_share_info(String data) {

	}

	public void follow(String data) {

	}

	/**
	 * The stored activity is what setScreenOn and the __open_url handler use.
	 */
	public void onCreate(final FragmentActivity activity, Bundle savedInstanceState) {
		this.activity = activity;

	}


	public void onCreate(final FragmentActivity activity, Bundle savedInstanceState, final Callback<String> callback) {
		throw null;
	}

	public void afterInit() {
		throw null;
	}

	public void onStart(FragmentActivity activity) {

	}

	public void onRestart(FragmentActivity activity) {

	}

	public void onResume(FragmentActivity activity) {

	}

	public void onPause(FragmentActivity activity) {

	}

	public void onStop(FragmentActivity activity) {

	}

	public void onDestroy(FragmentActivity activity) {

	}

	public void onBackPressed() {

	}

	public boolean keyDown(FragmentActivity activity, int keyCode, KeyEvent event) {
		throw null;
	}

	/**
	 * The code and message are stored before flushing, so each pending callback receives them.
	 */
	protected void finishInit(int code, String message) {
		this.initCode = code;
		this.initMessage = message;
		flushPendingCallbacks();

	}

	public void onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
	}

	public void onRequestPermissionsResult(FragmentActivity activity, int requestCode, String[] permissions, int[] grantResults) {
	}

	public void onNewIntent(Intent intent) {

	}

	/**
	 * Cancel reports status 1 and confirm reports status 2, both with a null message, after the
	 * dialog is cancelled. The dialog is not added to activeAlerts, so hideAllError does not close
	 * it.
	 */
	public void beforeExit(final FragmentActivity activity, final Callback<String> callback) {
		final SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
		dialog.setTitleText(activity.getString(R.string.tips));
		dialog.setContentText(activity.getString(R.string.ready_to_exit));
		dialog.setCancelText(activity.getString(R.string.notyet));
		dialog.setConfirmText(activity.getString(R.string.ok));
		dialog.showCancelButton(true);
		dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				dialog.cancel();
				callback.callback(1, null);
			}
		});
		dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				dialog.cancel();
				callback.callback(2, null);
			}
		});
		dialog.show();
	}

	/**
	 * Sends through the stored engine; callEgretCallback sends the same way.
	 */
	public void callEgretEvent(String event, String message) {
		this.callEgretEvent(this.gameEngine, event, message);
	}

	public void callEgretEvent(EgretNativeAndroid engine, String event, String message) {
		engine.callExternalInterface(event, message);
	}

	public void loginSuccess(String message) {

	}

	public void loginFailure(String message) {

	}


	public void callEgretCallback(String event, String message) {
		this.callEgretEvent(this.gameEngine, event, message);
	}

	public void addEgretCallback(String event, Callback<String> callback) {
		this.registerEgretEvent(this.gameEngine, event, callback);
	}

	/**
	 * Must be called before any handler is registered or any message is sent, since all of them
	 * use this engine.
	 */
	public void setGameEngine(EgretNativeAndroid gameEngine) {
		this.gameEngine = gameEngine;
	}


	public void receiveEvent(String eventName, String eventValue) {
		throw null;
	}

}
