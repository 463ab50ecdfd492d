/*
 * Singleton that sets the SDK up and holds its shared state: activity, manifest config, host info,
 * engine, current account and control port. init must come first, with a created activity on the
 * UI thread; it reads config, collects device data, prepares GameManager, configures and starts
 * the native server through AppUtil, reports the game, then has ViewManager show the start screen.
 * The getters return what init stored, so before init they give null or 0, and runOnUi and
 * showToast need the activity.
 */
package com.lorletec.tv.sdk.core.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.lorletec.tv.sdk.account.Account;
import com.lorletec.tv.sdk.config.DWBConfigInfo;
import com.lorletec.tv.sdk.config.HostInfo;
import com.lorletec.tv.sdk.core.engine.BaseEngine;
import com.lorletec.tv.util.AppUtil;
import com.lorletec.tv.util.DWBReadConfigUtils;
import com.lorletec.tv.util.DeviceInfoUtil;
import com.lorletec.tv.util.EngineUtil;

/**
 * The SDK's start: the game calls init(activity) once its activity is created, on the UI thread.
 */
public class SDKManager {
	private static SDKManager sdkManager;
	private Activity activity;
	private DWBConfigInfo configInfo;
	private HostInfo hostInfo;
	private BaseEngine engineType;
	private Account currentAccount;
	private int currentPort;

	/**
	 * Created on first call and kept for the life of the process.
	 */
	public static SDKManager getInstance() {
		if (sdkManager == null) {
			sdkManager = new SDKManager();
		}
		return sdkManager;
	}

	public void init(Activity activity) {
		this.activity = activity;
		Bundle bundle = DWBReadConfigUtils.getBundle(activity);
		configInfo = new DWBConfigInfo();
		configInfo.dwb_game_channel = DWBReadConfigUtils.getMetaValue(bundle, "dwb_game_channel", null);
		configInfo.dwb_appkey = DWBReadConfigUtils.getMetaValue(bundle, "dwb_appkey", null);
		configInfo.dwb_appsecret = DWBReadConfigUtils.getMetaValue(bundle, "dwb_appsecret", null);
		// The merchant id passes through handlerMchID before it is stored; the other values are
		// kept as read, with null passed as the default for a missing key.
		configInfo.dwb_mch_id = DWBReadConfigUtils.handlerMchID(DWBReadConfigUtils.getMetaValue(bundle, "dwb_mch_id", null));
		configInfo.dwb_mch_formid = DWBReadConfigUtils.getMetaValue(bundle, "dwb_mch_formid", null);
		hostInfo = createHostInfo(activity);
		engineType = EngineUtil.getBaseEngine(activity);
		// GameManager is prepared before the native server is configured and started, since the
		// server's callbacks are forwarded to it.
		GameManager.getInstance().init();
		GameManager.getInstance().registReceiver();
		// Settings reach the native side before the server starts, and the port startServer
		// returns is kept for getCurrentPort.
		AppUtil.setServerInfo(hostInfo, configInfo);
		currentPort = AppUtil.startServer(activity, hostInfo);
		DWBReadConfigUtils.submitGameInfo(configInfo);
		// runOnUiThread runs ViewManager.init at once when init is already on the UI thread, and
		// queues it otherwise.
		runOnUi(new Runnable() {
			@Override
			public void run() {
				ViewManager.getInstance().init();
			}
		});
	}

	/**
	 * The id comes from getUniquePsuedoID, a UUID derived from build fields, and the memory
	 * figures are the byte counts from ActivityManager.MemoryInfo.
	 */
	private static HostInfo createHostInfo(Activity activity) {
		HostInfo info = new HostInfo();
		info.imei = DeviceInfoUtil.getUniquePsuedoID();
		info.brand = Build.BRAND;
		info.model = Build.MODEL;
		info.version = Build.VERSION.RELEASE;
		info.appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
		info.totalmemory = memoryInfo.totalMem;
		info.availablememory = memoryInfo.availMem;
		return info;
	}

	/**
	 * Callable from any thread, because the toast is posted to the UI thread with the stored
	 * activity.
	 */
	public void showToast(final String msg) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void runOnUi(Runnable runnable) {
		activity.runOnUiThread(runnable);
	}

	/**
	 * Delegates to AppUtil with the current account, which is null before login and after logout.
	 */
	public boolean isLogin() {
		return AppUtil.isLogin(currentAccount);
	}

	public boolean isTV() {
		return AppUtil.isTVBox(configInfo);
	}

	public Activity getActivity() {
		return activity;
	}

	public DWBConfigInfo getConfigInfo() {
		return configInfo;
	}

	public HostInfo getHostInfo() {
		return hostInfo;
	}

	public Account getCurrentAccount() {
		return currentAccount;
	}

	public void setCurrentAccount(Account account) {
		currentAccount = account;
	}

	public int getCurrentPort() {
		return currentPort;
	}

	public BaseEngine getEngineType() {
		return engineType;
	}
}
