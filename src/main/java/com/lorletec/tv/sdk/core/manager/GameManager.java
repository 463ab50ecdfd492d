/*
 * Holds game-wide state for the SDK as a lazily created singleton: screen size, the connection
 * flag, a paying flag and a map of pending orders keyed by order id. Orders are stored with
 * addPayInfo, looked up by the pay-result receiver through the last stored id, then cleared.
 * registReceiver and unRegistReceiver attach that receiver to the activity's
 * LocalBroadcastManager. The other event methods forward to whichever engine SDKManager currently
 * returns. init and registReceiver read SDKManager's activity, so it must be set first. destroy
 * unregisters the receiver and discards the instance, so the next getInstance builds a fresh one.
 */
package com.lorletec.tv.sdk.core.manager;

import android.app.Activity;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.lorletec.tv.sdk.core.InputEventInterceptor;
import com.lorletec.tv.sdk.core.NativeHelper;
import com.lorletec.tv.sdk.core.SDKBroadCastReceiver;
import com.lorletec.tv.util.InjectEventManager;
import com.lorletec.tv.util.PostDataHandleUtil;

import java.util.HashMap;
import java.util.Map;

public class GameManager {
	private static GameManager gameManager;
	private InputEventInterceptor inputInterceptor;
	private NativeHelper nativeHelper;
	private boolean paying;//正在支付标记
	private Map<String, Map<String, String>> payInfo;//保存订单功订单信息
	private float gameWidth;
	private float gameHeight;
	/**
	 * Set on every addPayInfo, so only the most recently stored order is found through it; earlier
	 * entries stay in the map until they are cleared by id.
	 */
	private String lastOrder_id;
	private SDKBroadCastReceiver receiver;
	boolean isConnect;

	private GameManager() {
		paying = false;
		isConnect = false;
		payInfo = new HashMap<String, Map<String, String>>();
	}

	public void init(){
		// Game size is taken from the activity's display metrics in pixels, stored as floats.
		gameWidth = SDKManager.getInstance().getActivity().getResources().getDisplayMetrics().widthPixels;
		gameHeight = SDKManager.getInstance().getActivity().getResources().getDisplayMetrics().heightPixels;
		inputInterceptor = new InputEventInterceptor();
		nativeHelper = new NativeHelper();
		nativeHelper.registCallBack();
	}
	
	public boolean isConnect(){
		return isConnect;
	}
	public float getGameHeight() {
		return gameHeight;
	}
	public float getGameWidth() {
		return gameWidth;
	}

	/**
	 * 保存支付信息
	 */
	public void addPayInfo(String orderId, Map<String, String> orderInfo) {
		lastOrder_id = orderId;
		payInfo.put(orderId, orderInfo);
	}


	/**
	 * 获取最后一个订单的id
	 */
	public String getLastOrder_id() {
		return lastOrder_id;
	}
	/**
	 * 根据订单id 获取订单数据
	 */
	public Map<String, String> getOderInfo(String order_id) {
		// A null id returns null without touching the map.
		return order_id == null ?null : payInfo.get(order_id);
	}
	/**
	 * 清除订单信息
	 * */
	public void clearOrderInfo(String orderId) {
		if (orderId != null) {
			payInfo.remove(orderId);
			// Clearing an order also ends the paying state, but only when an id was given.
			paying = false;
		}
	}
	/**
	 * 重置支付标记
	 * */
	public void resetPayStatus() {
		paying = false;
	}

	public void setClientWH(float clientWidth,float clientheight){
		ViewManager.getInstance().setClientWH(clientWidth, clientheight);
	}

	public boolean isTV(){
		return SDKManager.getInstance().isTV();
	}

	public float[] getGameWH(){
		return new float[]{gameWidth,gameHeight};
	}
	
	public static GameManager getInstance() {
		if (gameManager == null) {
			gameManager = new GameManager();
		}
		return gameManager;
	}

	public void registReceiver() {
		if(receiver==null)
			receiver=new SDKBroadCastReceiver ();
		Activity activity=SDKManager.getInstance().getActivity();
		LocalBroadcastManager lbm= LocalBroadcastManager.getInstance(activity);
		// Only broadcasts with the success action reach the receiver, which then tells success
		// from failure by the extra inside.
		lbm.registerReceiver(receiver, new IntentFilter(SDKBroadCastReceiver.ACTION_SUCCESS));
		
	}

	public void unRegistReceiver() {
		if(receiver!=null)
		{
			Activity activity=SDKManager.getInstance().getActivity();
			LocalBroadcastManager lbm= LocalBroadcastManager.getInstance(activity);
			lbm.unregisterReceiver(receiver);
		}
	}

	public void onEvent(String jsonArray){
		inputInterceptor.onEvent(jsonArray);
	}

	public void operateType(int type){
		NativeHelper.operateType(type);
	}
	
	public void onConnect(String ip,boolean bConnected){
		// On any connect change the last IP is recorded and queued injected events are cleared
		// before the engine is told. Only a successful connect hides the start image, and that
		// runs on the UI thread.
		isConnect = bConnected;
		SDKManager.getInstance().getHostInfo().lastConnectedIp = ip;
		InjectEventManager.getInstance().clear();
		SDKManager sdkManager = SDKManager.getInstance();
		if(sdkManager!=null){
			sdkManager.getEngineType().onConnect(bConnected);
			if(bConnected)
			{
				sdkManager.runOnUi(new Runnable() {				
					@Override
					public void run() {
						ViewManager.getInstance().disableStartImage();						
					}
				});
			}
		}
	}

	public void onError(String msg){
		SDKManager.getInstance().getEngineType().onError(msg);
	}

	public void onPostData(String data){
		// Data is passed to the engine only when PostDataHandleUtil did not handle it.
		if(!PostDataHandleUtil.handleMsg(data))
			SDKManager.getInstance().getEngineType().onPostData(data);
	}
	
	public void onPayResult(String userId, String productName, int money,
			int productCount, int unitPrice, String orderId,
			String callback, String custom,int returnCode, String msg){
		SDKManager.getInstance().getEngineType().onPayResult(userId, productName,money,productCount,unitPrice,orderId, callback, custom,returnCode, msg);
	}
	
	public void onLogout(String token){
		SDKManager.getInstance().getEngineType().onLogout(token);
	}

	public void onInputResult(String msg, String data){
		SDKManager.getInstance().getEngineType().onInputResult(msg, data);
	}
	
	public void onKeyEvent(KeyEvent keyevent){
		SDKManager.getInstance().getEngineType().onKeyEvent(keyevent);
	}
	
	public void destroy(){
		unRegistReceiver();
		payInfo = null;
		gameManager = null;
	}

	public boolean isPaying() {
		return paying;
	}

	public void setPaying(boolean paying) {
		this.paying = paying;
	}
}
