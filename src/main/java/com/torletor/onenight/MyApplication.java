/*
 * Application subclass that prepares the backend and messaging services once at startup and then
 * serves remote feature flags to the rest of the app. In the main process, onCreate registers the
 * Parse model classes and starts Parse, then runs a background update check whose results go into
 * preferences. It then links the Parse installation to the current user, loads the remote config
 * and starts the other SDKs and the IM SDK. Last, it restores the logged-in user and registers the
 * FCM token. The static instance is set before any of this, because the Parse setup and the token
 * callback reach the application through getInstance(). The config field holds the latest
 * ParseConfig, and each flag getter reads from it.
 */
package com.torletor.onenight;

import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.util.PreferenceStore;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.parse.ConfigCallback;
import com.parse.Parse;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.session.SessionWrapper;

import base.AppContextHolder;

import app.core.AppContext;
import app.core.ForegroundTracker;

import java.util.concurrent.TimeUnit;

import sdk.SdkInit;

import app.session.UserSession;

import push.PushInit;

import org.json.JSONObject;

import app.model.LikesObject;
import app.model.VideoObject;
import app.model.UserInfo;
import app.model.ExtendUserObject;

import service.ServiceInit;

import okhttp3.logging.HttpLoggingInterceptor;

import app.session.ConfigManager;

import entity.MatchObject;

public class MyApplication extends AppContextHolder {

	/**
	 * 单例模式实例
	 */
	public static MyApplication instance;
	
	/**
	 * Null until fetchRemoteConfig runs, so any flag read before then returns false; afterwards it
	 * holds the cached config, replaced only by a fetch that succeeds.
	 */
	private ParseConfig config;
	
	public void checkForUpdate() {
		// The HTTP call uses the blocking execute(), so it runs on its own thread because Android
		// forbids network calls on the main thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
					String updateUrl = getString(R.string.update_url) + "?v=39";
					try {
						OkHttpClient httpClient = new OkHttpClient();
						Request request = new Request.Builder().url(updateUrl).get().build();
						Response response = httpClient.newCall(request).execute();
						// Both values are stored only when the response succeeds and both keys
						// parse; a missing key throws inside the try, so the values stored earlier
						// stay in place.
						if (response.isSuccessful()) {
							String json = response.body().string();
							JSONObject object = new JSONObject(json);
							boolean needUpdate = object.getBoolean("need_update");
							int latestVersion = object.getInt("latest_version");
							PreferenceStore.setNeedUpdate(instance, needUpdate);
							PreferenceStore.setLatestVersion(instance, latestVersion);
						} else {
							response.close();
						}
					} catch (Exception e) {
					}
			}
		}).start();
	}

	public void initThirdPartySdks() {
		SdkInit.init(getApplicationContext());
		PushInit.init(this);
	}

	public void fetchFirebaseToken() {
		// The token arrives asynchronously, so this method returns before the listener stores
		// anything.
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(Task<String> task) {
				if (!task.isSuccessful()) {
					Log.w("Firebase", "getInstanceId failed", task.getException());
					return;
				}
				// The token is saved locally and also set on the Parse installation, so the
				// backend can address this device.
				if (task.getResult() != null) {
					String token = task.getResult();
					Log.d("Firebase", "Refreshed token");
					PreferenceStore.setFcmToken(MyApplication.getInstance(), token);
					ParseInstallation installation = ParseInstallation.getCurrentInstallation();
					installation.setDeviceToken(token);
					installation.saveInBackground();
				}
			}
		});
	}

	public void initParse() {
		// Subclasses are registered before Parse.initialize so that fetched objects come back as
		// these typed classes.
		ParseObject.registerSubclass(LikesObject.class);
		ParseObject.registerSubclass(MatchObject.class);
		ParseObject.registerSubclass(UserInfo.class);
		ParseObject.registerSubclass(VideoObject.class);
		ParseObject.registerSubclass(ExtendUserObject.class);
		// 30 秒超时，不重试，日志拦截器级别为 NONE
		OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
				.connectTimeout(30L, TimeUnit.SECONDS)
				.writeTimeout(30L, TimeUnit.SECONDS)
				.readTimeout(30L, TimeUnit.SECONDS)
				.retryOnConnectionFailure(false)
				.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE));
		
		// Relies on instance being assigned in onCreate before initParse is called.
		Parse.initialize(new Parse.Configuration.Builder(getInstance())
		        .clientBuilder(clientBuilder)
				.server(getString(R.string.parse_server_url))
				.applicationId("YOUR_PARSE_APP_ID")
				.build()
		);
	}

	public void initTimSdk() {
		ForegroundTracker.register(this);
		AppContext.setContext(this);
		// The tim_id resource must be a numeric string; otherwise Integer.valueOf throws and the
		// rest of onCreate does not run.
		TIMSdkConfig config = new TIMSdkConfig(Integer.valueOf(getString(R.string.tim_id)))
                .enableLogPrint(false)
                .setLogLevel(0);
		TIMManager.getInstance().init(getApplicationContext(), config);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Setup runs only in the main process. initParse comes first because the update of the
		// installation, the config fetch and the token upload all use Parse.
		if (SessionWrapper.isMainProcess(this)) {
			//初始化Parse
			initParse();
			checkForUpdate();
			//更新Installation中的user
			updateInstallationUser();
			//初始化Service
			ServiceInit.init(this);
			//初始化参数
			fetchRemoteConfig();
			//初始化第三方的sdk
			initThirdPartySdks();
			initTimSdk();
			// 自动登录用户
			UserSession.instance.onLogin(ParseUser.getCurrentUser());
			//发布fcmToken
			fetchFirebaseToken();
		}
	}
	
	//远程获取配置文件，缓存最后一次获取的配置
	public void fetchRemoteConfig() {
		// Starts from the config cached at the last successful fetch, so flags have values before
		// the network answers.
		config = ParseConfig.getCurrentConfig();
		ParseConfig.getInBackground(new ConfigCallback() {
			@Override
			public void done(ParseConfig fetched, ParseException e) {
				// On error the cached config stays in place.
				if (e == null) {
					config = fetched;
				}
			}
		});
		ConfigManager.getInstance().refresh();
	}
	
	public void updateInstallationUser() {
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		ParseUser currentUser = ParseUser.getCurrentUser();
		// With no logged-in user, the link is removed so the installation does not point to a
		// previous user.
		if (null != currentUser) {
			installation.put("user", currentUser);
		} else {
			installation.remove("user");
		}
		installation.saveInBackground();
	}
	
	/**
	 * 返回单例
	 */
	public static MyApplication getInstance() {
		return instance;
	}
	
	/**
	 * Every flag getter follows this pattern: false without a config, otherwise the stored
	 * boolean, which ParseConfig also reports as false when the key is absent.
	 */
	public boolean isFreePhotos() {
		if (null != config) {
			return config.getBoolean("free_photos");
		}
		return false;
	}
	
	public boolean isInsEnabled() {
		if (null != config) {
			return config.getBoolean("btn_ins");
		}
		return false;
	}
	
	public boolean isLocationEnabled() {
		if (null != config) {
			return config.getBoolean("btn_location");
		}
		return false;
	}
	
	public boolean isVideoEnabled() {
		if (null != config) {
			return config.getBoolean("btn_video");
		}
		return false;
	}
	
	//将http转化为https
	public boolean isConvertHttps() {
		if (null != config) {
			return config.getBoolean("convert_https");
		}
		return false;
	}
	
	//关闭完全免费试用
	public boolean isFreeTrialOff() {
		if (null != config) {
			return config.getBoolean("free_trial_off");
		}
		return false;
	}
	
	public boolean isLogFbHidden() {
		if (null != config) {
			return config.getBoolean("log_fb_hide");
		}
		return false;
	}
	
	public boolean isLogFbDeprecated() {
		if (null != config) {
			return config.getBoolean("log_fb_deprecate");
		}
		return false;
	}
	
	public boolean isOriEnabled() {
		if (null != config) {
			return config.getBoolean("btn_ori");
		}
		return false;
	}
	
	public boolean isFreeChat() {
		if (null != config) {
			return config.getBoolean("free_chat");
		}
		return false;
	}

	public boolean isSexVipEnabled() {
		if (null != config) {
			return config.getBoolean("btn_sex_vip");
		}
		return false;
	}
	
	public void setConfig(ParseConfig config) {
		// A fetch already running in fetchRemoteConfig can later overwrite this value; passing
		// null makes every flag false.
		this.config = config;
	}
}
