package com.lorletec.tv.sdk.core;

import android.view.KeyEvent;

import com.lorletec.tv.sdk.core.manager.GameManager;
import com.lorletec.tv.sdk.core.manager.ViewManager;
import com.lorletec.tv.util.DWBLOG;
import com.lorletec.tv.util.InjectEventManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands on the phone's input. The native server passes a JSON array, one object an event:
 * <pre>
 * {"type":"key","action":0|1,"code":keyCode}               a key (KeyEvent action and code)
 * {"type":"touch","action":0|1|2,"x":..,"y":..,"index":n}  a touch (MotionEvent down, up, move) in
 *                                                          the phone's pixels, pointer index n
 * {"type":"fly","flag":0|1}                                fly mouse: show, or hide after 5 s
 * {"type":"scroll","x":..,"y":..,"finger":n}               fly mouse: offset of the finger(s)
 * {"type":"click"}                                         fly mouse: click at the cursor
 * {"type":"pointer","action":5|6,"finger":n}               fly mouse: drag starts (5) or ends (6)
 * </pre>
 */
public class InputEventInterceptor {

	public void onEvent(String jsonArray) {
		try {
			JSONArray events = new JSONArray(jsonArray);
			for (int i = 0; i < events.length(); i++) {
				onEvent(events.getJSONObject(i));
			}
		} catch (JSONException e) {
			DWBLOG.e("bad input events: " + jsonArray);
		}
	}

	private void onEvent(JSONObject event) {
		String type = event.optString("type");
		ViewManager viewManager = ViewManager.getInstance();
		if ("key".equals(type)) {
			GameManager.getInstance().onKeyEvent(new KeyEvent(event.optInt("action"), event.optInt("code")));
		} else if ("touch".equals(type)) {
			float[] game = GameManager.getInstance().getGameWH();
			float[] client = viewManager.getClientWH();
			float x = (float) event.optDouble("x") * game[0] / client[0];
			float y = (float) event.optDouble("y") * game[1] / client[1];
			InjectEventManager.getInstance().injectEvent(event.optInt("action"), x, y, event.optInt("index"));
		} else if ("fly".equals(type)) {
			viewManager.flyMouseEvent(event.optInt("flag"));
		} else if ("scroll".equals(type)) {
			viewManager.moveScroll((float) event.optDouble("x"), (float) event.optDouble("y"), event.optInt("finger"));
		} else if ("click".equals(type)) {
			viewManager.mouseClick();
		} else if ("pointer".equals(type)) {
			viewManager.setFlagMoveScroll(event.optInt("action"), event.optInt("finger"));
		} else {
			DWBLOG.e("unknown input event: " + event);
		}
	}
}
