/*
 * Builds synthetic Android input events: single key and single-touch events on demand, and
 * multi-touch MotionEvents through buildEvents, which keeps up to five touch points in static
 * slots between calls. Each buildEvents call inserts or updates one point by the caller's id, then
 * reports every active point in one event. The slot index is used as the pointer id, so a point
 * keeps the same id while it is down. A pointer down or up can be paired with a move event that
 * nudges the other points by one pixel. A point stays in its slot until an up for its id has been
 * built.
 */
package com.talsavia.ptsdk.input;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.debug.DebugLog;

public class InputEventBuilder {
	private static int pointerIdSeed = 1;

	/**
	 * Per-slot record of one caller's touch point; an id of -1 marks a freed slot that can be
	 * reused.
	 */
	private static class Pointer{
		public int id;
		public int x;
		public int y;
		public int action;

		public Pointer(int id, int x, int y, int action){
			this.id = id;
			this.x = x;
			this.y = y;
			this.action = action;
		}
		public void update(int id, int x, int y, int action){
			this.id = id;
			this.x = x;
			this.y = y;
			this.action = action;
		}
	}
	/**
	 * Five fixed slots. Null slots were never used, and new points take the first null or freed
	 * slot, so non-null slots always come before null ones.
	 */
	private static Pointer[] pointers = new Pointer[5];
	/**
	 * Number of slots holding an active point (id not -1); reset to 0 when the last point lifts.
	 */
	private static int pointCount = 0;
	/**
	 * Returns the point's position among active slots in slot order, which matches its index in
	 * the arrays buildEvents fills; with slots [A, freed, B], B gives 1. An unknown id gives the
	 * number of active slots.
	 */
	private static int getPointerIndex(int pointId){
		int index = 0;
		for(int i = 0; i < 5; i++){
			if(pointers[i] == null) continue;
			if(pointers[i].id == -1)
				continue;
			if(pointId == pointers[i].id) {
				return index;
			}
			index++;
		}
		return index;
	}

	/**
	 * 创建KeyEvent
	 * @param key 有效按键值，可以使用 KeyCodeMap进行转换
	 * @param action 按下/放开
	 * @return
	 */
	public static KeyEvent createKeyEvent(int key, int action){
		// Down and event times are both the current uptime; repeat, meta state and scan code are
		// 0, and the device id is -2, as in every event built here.
		KeyEvent event = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				action, key, 0, 0, -2, 0);
		return event;
	}

	/**
	 * 创建模拟MotionEvent，只有一个触摸点
	 * @param x
	 * @param y
	 * @param action
	 * @return
	 */
	public static MotionEvent createMotionEvent(int x, int y, int action){
		MotionEvent event = null;
		long downTime = SystemClock.uptimeMillis();
		long eventTime = SystemClock.uptimeMillis();

		MotionEvent.PointerProperties pointerProperties = new MotionEvent.PointerProperties();
		pointerProperties.id = 0;
		pointerProperties.toolType = MotionEvent.TOOL_TYPE_FINGER;
		MotionEvent.PointerProperties[] pointerPropertiesArray = new MotionEvent.PointerProperties[]{ pointerProperties };

		MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
		pointerCoords.pressure = 0.5f;//压力值
		pointerCoords.size = 0f;//形状大小
		pointerCoords.x = x;
		pointerCoords.y = y;
		MotionEvent.PointerCoords [] pointerCoordsArray = new MotionEvent.PointerCoords[]{ pointerCoords };
		// Meta state, button state, edge flags, source and flags are all 0, and the pointer id is
		// always 0, so successive calls describe the same finger.
		event = MotionEvent.obtain(downTime, eventTime, action, 1, pointerPropertiesArray, pointerCoordsArray,
				0, 0, 1.0f, 1.0f, -2, 0,
				0, 0);
		return event;
	}

	/**
	 * 移动事件
	 * @param pointerCoords
	 * @return
	 */
	public static MotionEvent createMoveEvent(MotionEvent.PointerCoords pointerCoords){
		MotionEvent event = null;
		long downTime = SystemClock.uptimeMillis();
		long eventTime = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties pointerProperties = new MotionEvent.PointerProperties();
		pointerProperties.id = 0;
		pointerProperties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
		MotionEvent.PointerProperties[] pointerPropertiesArray = new MotionEvent.PointerProperties[]{ pointerProperties };
		// Tagged as a joystick source with one pointer of unknown tool type; the caller's coords
		// object is wrapped as given, so any axis values set on it travel with the event.
		event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, 1, pointerPropertiesArray,
				new MotionEvent.PointerCoords[]{ pointerCoords }, 0, 0, 1.0f, 1.0f,
				-2, 0,
				InputDevice.SOURCE_JOYSTICK, 0);

		return event;
	}

	/**
	 * 构造事件方法
	 */
	public static MotionEvent[] buildEvents(int id, int newX, int newY, int newAction){
		// More than five counted points cannot fit the slots, so null is returned.
		if(pointCount > 5) {
			return null;
		}
		// With all five slots active, only an id that is already tracked can proceed; a sixth
		// finger gets null.
		if(pointCount == 5){
			int i = 0;
			for(;i < pointers.length; i ++) {
				if(pointers[i] != null && pointers[i].id == id)
					break;
			}
			if(i == pointers.length){
				return null;
			}
		}

		MotionEvent[] events = null;
		DebugLog.logInfo("InputEventBuilder", "mCurPointCount="+pointCount +", newAction=" + newAction);
		int i = 0;
		//最后一个点弹起
		if(pointCount == 1 && newAction == MotionEvent.ACTION_UP){
			events = new MotionEvent[]{ createUpEvent(id, newX, newY, newAction) };
			pointCount = 0;
			for(Pointer p : pointers){
				if(p != null)
					p.id = -1;
			}
			return events;
		}
		// Looks for the slot already holding this id; i ends equal to the table length when no
		// slot does.
		for(i = 0; i < pointers.length; i++){
			if(pointers[i] != null && pointers[i].id == id)
				break;
		}
		if(i == pointers.length){
			// New id: take the first never-used or freed slot and count it.
			for(i = 0; i < pointers.length; i++){
				if(pointers[i] == null){
					pointers[i] = new Pointer( id, newX, newY, newAction);
					pointCount++;
					break;
				} else if(pointers[i].id == -1) {
					//这个点是无效点
					pointers[i].update(id, newX, newY, newAction);
					pointCount++;
					break;
				}
			}
		} else {
			pointers[i].update(id, newX, newY, newAction);
		}

		//创建数组
		MotionEvent.PointerProperties[] pps = new MotionEvent.PointerProperties[pointCount];
		MotionEvent.PointerCoords[] pcs = new MotionEvent.PointerCoords[pointCount];
		//这个用于JUNK消息的的返回
		MotionEvent.PointerProperties[] ps2 = new MotionEvent.PointerProperties[pointCount];
		MotionEvent.PointerCoords[] pc2 = new MotionEvent.PointerCoords[pointCount];

		int index = 0;
		int indexJunk = 0;
		// Stopping at pointCount matters: null slots only follow used ones, so every active point
		// is copied before a null slot could be reached.
		for(i = 0; i < pointers.length && index != pointCount; i++){
			if(pointers[i].id == -1)
				continue;
			pps[index] = new MotionEvent.PointerProperties();
			// The slot index, not the caller's id, becomes the MotionEvent pointer id.
			pps[index].id = i;
			pps[index].toolType = MotionEvent.TOOL_TYPE_FINGER;
			//创建坐标关联
			pcs[index] = new MotionEvent.PointerCoords();
			pcs[index].pressure = 0.5f;
			pcs[index].size = 0f;

			pcs[index].x = pointers[i].x;
			pcs[index].y = pointers[i].y;
			index++;
			// The companion event holds every other point, and the current one too when it only
			// moves, each shifted by one pixel in x and y.
			if(pointers[i].id != id || newAction == MotionEvent.ACTION_MOVE) {
				//第二个事件只针对无关事件，关于当前动作，丢掉第二个事件
				ps2[indexJunk] = new MotionEvent.PointerProperties();
				ps2[indexJunk].id = i;
				ps2[indexJunk].toolType = MotionEvent.TOOL_TYPE_FINGER;
				//创建坐标关联
				pc2[indexJunk] = new MotionEvent.PointerCoords();
				pc2[indexJunk].pressure = 0.5f;
				pc2[indexJunk].size = 0f;

				pc2[indexJunk].x = pointers[i].x + 1.0f;
				pc2[indexJunk].y = pointers[i].y + 1.0f;
				indexJunk++;
			}
		}

		long downTime = SystemClock.uptimeMillis();
		long eventTime = SystemClock.uptimeMillis();

		// Any action other than up or down is reported as ACTION_MOVE. If points sit in slots 0
		// and 1 and the one in slot 1 lifts, its index is 1 and the action is 1 << 8 |
		// ACTION_POINTER_UP = 0x106.
		int action = MotionEvent.ACTION_MOVE;

		if(newAction == MotionEvent.ACTION_UP){
			action = getPointerIndex(id) << MotionEvent.ACTION_POINTER_INDEX_SHIFT | MotionEvent.ACTION_POINTER_UP;
		} else if(newAction == MotionEvent.ACTION_DOWN){
			// A down that leaves one point active is a plain ACTION_DOWN; with more points it
			// becomes a pointer down at the point's index.
			if(pointCount > 1 ){
				action = getPointerIndex(id) << MotionEvent.ACTION_POINTER_INDEX_SHIFT | MotionEvent.ACTION_POINTER_DOWN;
			} else {
				action = MotionEvent.ACTION_DOWN;
			}
		}
		MotionEvent event = MotionEvent.obtain(downTime, eventTime,
				action, pointCount,
				pps, pcs,
				0, 0, 1.0f, 1.0f,
				-2, 0, 0, 0);

		//处理第二个无关事件
		int actionMasked = action & MotionEvent.ACTION_MASK;
		MotionEvent event2 = null;
		// The companion move is built only around a pointer up or down, and only if at least one
		// point went into it.
		if(actionMasked == MotionEvent.ACTION_POINTER_UP || actionMasked == MotionEvent.ACTION_POINTER_DOWN){
			if(indexJunk != 0) {
				event2 = MotionEvent.obtain(downTime, eventTime,
						MotionEvent.ACTION_MOVE, indexJunk,
						ps2, pc2,
						0, 0, 1.0f, 1.0f,
						-2, 0, 0, 0);
			}
		}

		//移除当前事件中以及弹起的点事件
		for(Pointer p : pointers){
			if(p == null)
				continue;
			if(p.id !=- 1 && p.action == MotionEvent.ACTION_UP){
				p.id = -1;
				p.action = MotionEvent.ACTION_UP;
				pointCount --;
			}
		}
		//for Debug
		StringBuffer s = new StringBuffer();
		int indexDebug = 0;

		for(Pointer p : pointers){
			if(p != null) {
				s.append("PointStat[" + (indexDebug) + "]: Id=" + p.id + ", Action=" + p.action + " ||| ");
			}
			indexDebug++;
		}
		DebugLog.logInfo("InputEventBuilder", "Reported, TotalAction:"+ action + ", Count:" + pointCount + ", " + s.toString());

		// For a pointer up, the main event comes before the move of the remaining points; for a
		// pointer down, the move of the existing points comes first.
		events = new MotionEvent[event2 == null ? 1 : 2];
		if(events.length == 1){
			events[0] = event;
		} else {
			//有JUNK数据
			if(actionMasked == MotionEvent.ACTION_POINTER_UP){
				events[0] = event;
				events[1] = event2;
			} else if(actionMasked == MotionEvent.ACTION_POINTER_DOWN){
				events[1] = event;
				events[0] = event2;
			}
		}

		return events;
	}

	/**
	 * Slot index holding the id, or 0 when no slot holds it.
	 */
	private static int findPointerSlot(int pointId){
		for(int i = 0; i < 5; i++){
			if(pointers[i] != null && pointers[i].id == pointId)
				return i;
		}
		return 0;
	}
	private static MotionEvent createUpEvent(int pointId, int x, int y, int action){
		MotionEvent event = null;
		long downTime = SystemClock.uptimeMillis();
		long eventTime = SystemClock.uptimeMillis();

		MotionEvent.PointerProperties pointerProperties = new MotionEvent.PointerProperties();
		// Uses the slot index so that the up matches the pointer id the earlier events used for
		// this point.
		pointerProperties.id = findPointerSlot(pointId);
		pointerProperties.toolType = MotionEvent.TOOL_TYPE_FINGER;
		MotionEvent.PointerProperties[] pointerPropertiesArray
				= new MotionEvent.PointerProperties[]{ pointerProperties };

		MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
		pointerCoords.pressure = 0.5f;//压力值
		pointerCoords.size = 0f;//形状大小
		pointerCoords.x = x;
		pointerCoords.y = y;
		MotionEvent.PointerCoords [] pointerCoordsArray = new MotionEvent.PointerCoords[]{ pointerCoords };
		event = MotionEvent.obtain(downTime, eventTime, action, 1, pointerPropertiesArray, pointerCoordsArray,
				0, 0, 1.0f, 1.0f, -2, 0,
				0, 0);
		DebugLog.logInfo("InputEventBuilder", "All Points UP !!");
		return event;
	}
}
