/*
 * Turns remote touch and click input into MotionEvents injected into the device. injectEvent keeps
 * per-touch state across calls: DOWN allocates a pointer ID, MOVE updates its coordinates, and UP
 * removes it after the event is sent. createEvent builds one multi-pointer event from that state,
 * and realInject hands it to InputManager.injectInputEvent, found by reflection. mouseClick uses
 * Instrumentation.sendPointerSync when no touch is active and the injection path otherwise.
 */
package com.lorletec.tv.util;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.lorletec.tv.sdk.core.manager.GameManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

@SuppressLint({ "Recycle", "UseSparseArrays" })
public class InjectEventManager {
	// Cap on tracked pointers. It also sets the range of the random index a mouse click uses, 8 to
	// 15.
	public final static int MAX_POINTER_COUNT = 8;
	private static InjectEventManager injectEventManager;
	private Instrumentation instrumentation;
	// Maps each pointer ID to the caller's touch index, which is how MOVE and UP find their
	// pointer.
	private Map<Integer, Integer> id_indexs = new HashMap<Integer, Integer>();
	// Latest position of each pointer ID. createEvent reads every entry, so every ID in ids must
	// have one.
	private Map<Integer, PointerCoords> id_Coords = new HashMap<Integer, PointerCoords>();
	// Active pointer IDs, kept ascending so an ID's list position is its pointer index in the
	// built event.
	private List<Integer> ids = new ArrayList<Integer>();
	private Object inputManager;
	private Method injectInputEvent;

	private InjectEventManager() {
		instrumentation = new Instrumentation();
	}

	// Drops all pointer state. injectEvent calls it whenever the connection is down.
	public void clear() {
		id_indexs.clear();
		ids.clear();
		id_Coords.clear();
	}

	public static InjectEventManager getInstance() {
		if (injectEventManager == null) {
			injectEventManager = new InjectEventManager();
		}
		return injectEventManager;
	}

	public int getRightID(int index) {
		return 0;
	}

	// With no touch active, a plain down/up pair goes through Instrumentation. Otherwise the click
	// is injected as an extra pointer whose random index, 8 to 15, is shared by its DOWN and UP.
	public void mouseClick(float x, float y) {
		if (ids.size() == 0) {
			long downTime = SystemClock.uptimeMillis();
			long eventTime = SystemClock.uptimeMillis();

			MotionEvent down = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0);
			sendPointerSync(down);
			downTime = SystemClock.uptimeMillis();
			eventTime = SystemClock.uptimeMillis();

			MotionEvent up = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x, y, 0);
			sendPointerSync(up);
		} else {
			int random = new Random().nextInt(MAX_POINTER_COUNT) + MAX_POINTER_COUNT;
			injectEvent(MotionEvent.ACTION_DOWN, x, y, random);
			injectEvent(MotionEvent.ACTION_UP, x, y, random);
		}

	}

	// Nothing is sent while GameManager reports no connection, and all state is cleared then. Only
	// codes 0 to 3 (DOWN, UP, MOVE, CANCEL) pass; createEvent derives the pointer-down and
	// pointer-up variants itself.
	public void injectEvent(int action, float x, float y, int index) {
		if (!GameManager.getInstance().isConnect()) {
			clear();
			return;
		}
		if (action > MotionEvent.ACTION_CANCEL) {
			return;
		}
		// 如果等于move直接发送
		if (action != MotionEvent.ACTION_MOVE && id_indexs.size() > MAX_POINTER_COUNT) {
			DWBLOG.e("event count >" + MAX_POINTER_COUNT + ",error!");
			return;
		}

		int id = 0;
		if (action == MotionEvent.ACTION_DOWN) {
			// 如果包含index,则来源为move和up关联信息，否则则为down信息
			if (!id_indexs.containsValue(index)) {
				int size = ids.size();
				if (size == 0) {
					id = 0;
					ids.add(id);
				} else {

					// Picks the lowest free ID and inserts it at the position equal to its value,
					// which keeps ids ascending. For example, [0,1,3] scans to the gap after 1, so
					// tempID is 2 and the list becomes [0,1,2,3]; [0,1] has no gap, so ID 2 is
					// appended.
					int tempID = ids.get(0);
					if (tempID <= 0) {
						tempID = -1;
						for (Integer tid : ids) {
							if (tid - tempID > 1) {
								tempID = tid - 1;
								break;
							} else {
								tempID = tid;
							}
						}
						id = tempID;
						if (tempID == ids.get(ids.size() - 1)) {
							id = tempID + 1;
						}
						ids.add(id, id);

					} else {
						// When the lowest ID in use is above 0, ID 0 is free, so it is taken and
						// put first.
						id = 0;
						ids.add(0, id);
					}

				}
				PointerCoords pc = new PointerCoords();
				pc.x = x;
				pc.y = y;
				id_Coords.put(id, pc);
				id_indexs.put(id, index);
			}
		} else {
			Set<Integer> keys = id_indexs.keySet();
			Integer realId = null;
			// An index with no tracked ID leaves id at 0 and stores no coordinates.
			for (Integer key : keys) {
				if (id_indexs.get(key) == index) {
					realId = key;
				}
			}
			if (realId != null) {
				PointerCoords pc = new PointerCoords();
				pc.x = x;
				pc.y = y;
				id_Coords.put(realId, pc);
				id = realId;
			}
		}
		// The event is built and injected before an UP's pointer is removed, because the UP event
		// must still list that pointer.
		MotionEvent event = createEvent(action, id, index);
		toInject(event);
		if (action == MotionEvent.ACTION_UP) {
			Set<Integer> keys = id_indexs.keySet();
			Integer findKey = null;
			for (Integer key : keys) {
				if (id_indexs.get(key) == index) {
					findKey = key;
					break;
				}
			}
			if (findKey != null) {
				ids.remove(findKey);
				id_indexs.remove(findKey);
				id_Coords.remove(findKey);
			}
		}
	}

	// Lists every tracked pointer in ids order, so the pointer at position i carries ID ids[i]. It
	// returns null when no pointer is tracked, and toInject skips a null event.
	private MotionEvent createEvent(int action, int currentId, int index) {
		int pointerCount = ids.size();
		if (pointerCount < 1) {
			DWBLOG.e("point is zero!");
			return null;
		}
		long downTime = SystemClock.uptimeMillis();
		long eventTime = SystemClock.uptimeMillis();
		PointerProperties[] pps = new PointerProperties[pointerCount];
		PointerCoords[] pcs = new PointerCoords[pointerCount];
		int current_id_position = 0;
		for (int i = 0; i < pointerCount; i++) {
			int temp_id = ids.get(i);
			PointerProperties temp = new PointerProperties();
			temp.id = temp_id;
			temp.toolType = MotionEvent.TOOL_TYPE_FINGER;
			pps[i] = temp;
			pcs[i] = id_Coords.get(temp_id);
			if (temp_id == currentId) {
				current_id_position = i;
			}
		}
		int realAction = action;
		if (action == MotionEvent.ACTION_DOWN) {
			if (pointerCount > 1) {
				// The pointer's position goes into the action's index bits. Position 2 gives 2<<8
				// | ACTION_POINTER_DOWN, which is 0x205.
				realAction = current_id_position << MotionEvent.ACTION_POINTER_INDEX_SHIFT | MotionEvent.ACTION_POINTER_DOWN;
			}
		} else if (action == MotionEvent.ACTION_UP) {
			// An UP at position 0 becomes ACTION_POINTER_UP with index 0 while other pointers
			// remain, and ACTION_UP when it is the last one.
			if (current_id_position == 0) {
				if (pointerCount > 1) {
					realAction = MotionEvent.ACTION_POINTER_UP;
				} else {
					realAction = MotionEvent.ACTION_UP;
				}
			} else {
				realAction = current_id_position << MotionEvent.ACTION_POINTER_INDEX_SHIFT | MotionEvent.ACTION_POINTER_UP;
			}

		}
		// The trailing arguments are metaState 0, buttonState 0, x and y precision 1, deviceId 0,
		// edgeFlags 0, source 0 and flags 0. realInject then sets the source to touchscreen.
		return MotionEvent.obtain(downTime, eventTime, realAction, pointerCount, pps, pcs, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private void toInject(MotionEvent event) {
		if (event != null) {
			realInject(event);
			// The event is recycled right after injection, so no reference to it may be kept.
			event.recycle();
		}
	}

	private void sendPointerSync(MotionEvent event) {
		try {
			instrumentation.sendPointerSync(event);
		} catch (Exception e) {
			// Exceptions from Instrumentation are only logged, so a click never throws to the
			// caller.
			DWBLOG.e(e.getMessage());
		}
	}

	// 通过反射调用InputManager.injectInputEvent注入事件
	private void realInject(MotionEvent event) {
		// The InputManager instance and method are looked up once and cached. If the lookup fails,
		// injectInputEvent stays null, the lookup is retried on the next event, and nothing is
		// injected meanwhile.
		if (injectInputEvent == null) {
			Class<InputManager> clazz = InputManager.class;
			try {
				Method method = clazz.getMethod("getInstance");
				inputManager = method.invoke(null);
				injectInputEvent = clazz.getMethod("injectInputEvent", InputEvent.class, int.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (injectInputEvent != null) {
			try {
				event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
				injectInputEvent.invoke(inputManager, event, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
