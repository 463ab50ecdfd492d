package com.lorletec.tv.sdk.core.manager;

import com.lorletec.tv.control.sdk.FlyMouseView;
import com.lorletec.tv.control.sdk.StartImage;

/**
 * Owns the start screen and the fly-mouse cursor of the current start.
 */
public class ViewManager {
	private static ViewManager viewManager;
	private StartImage startImage = new StartImage();
	private FlyMouseView flyMouseView;
	private float clientWidth;
	private float clientHeight;

	public static ViewManager getInstance() {
		if (viewManager == null) {
			viewManager = new ViewManager();
		}
		return viewManager;
	}

	/**
	 * Shows the start screen and creates the cursor, in place of those of an earlier start. Runs on
	 * the UI thread.
	 */
	public void init() {
		startImage.show();
		if (flyMouseView != null) flyMouseView.removeMouseView();
		flyMouseView = new FlyMouseView();
	}

	public void disableStartImage() {
		startImage.RemoveImage();
	}

	/**
	 * The phone's screen size, which touches and cursor moves are scaled from.
	 */
	public void setClientWH(float clientWidth, float clientHeight) {
		this.clientWidth = clientWidth;
		this.clientHeight = clientHeight;
		flyMouseView.Resolution(clientWidth, clientHeight);
	}

	public float[] getClientWH() {
		return new float[]{clientWidth, clientHeight};
	}

	public void mouseMoveTo(int x, int y) {
		flyMouseView.moveTo(x, y);
	}

	public void flyMouseEvent(int flag) {
		flyMouseView.flyMouseEvent(flag);
	}

	public void moveScroll(float x, float y, int fingerNum) {
		flyMouseView.moveScroll(x, y, fingerNum);
	}

	public void mouseClick() {
		flyMouseView.mouseClick();
	}

	public void setFlagMoveScroll(int actionState, int fingerNum) {
		flyMouseView.setFlagMoveScroll(actionState, fingerNum);
	}
}
