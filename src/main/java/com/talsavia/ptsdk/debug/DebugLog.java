/*
 * Gates Android log output and on-screen event dumps behind one flag. refreshDebugState sets that
 * flag from whether a file named debugco exists at the root of external storage, and copies the
 * same value into LogConfig.enabled and CountlyLoger.DEBUG, so one file switches all three. Until
 * refreshDebugState runs, debugEnabled is false and every logging method returns at once without
 * touching logcat or the view.
 */
package com.talsavia.ptsdk.debug;

import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.talsavia.ptsdk.log.LogConfig;
import ly.count.android.api.CountlyLoger;

/**
 * 全局调试日志输出
 */
public class DebugLog {
    //全局调试开关
    private static boolean debugEnabled = false;

    /**
     * Checks the file on each call, so creating or deleting it takes effect only at the next call.
     */
    public static void refreshDebugState(){
        File debugFlag = new File(Environment.getExternalStorageDirectory() + "/debugco");
        boolean debugFlagExists = debugFlag.exists();
        debugEnabled = debugFlagExists;
        LogConfig.enabled = debugFlagExists;
        CountlyLoger.DEBUG = debugFlagExists;
    }

	/**
	 * 按键数据输出
	 * @param keyEvent KeyEvent数据
	 */
	public static void logKeyEvent(String tag, KeyEvent keyEvent, TextView debugView) {
		if (!debugEnabled) {
			return;
		}
		// The same string goes to logcat at INFO and, when a view is given, onto the screen, e.g.
		// Receive Key: DeviceID=3, source=..., KeyCode=..., ScanCode=..., Action=0.
		StringBuilder buffer = new StringBuilder();
		buffer.append("Receive Key: ").append("DeviceID=")
				.append(keyEvent.getDeviceId()).append(", source=")
				.append(keyEvent.getSource()).append(", KeyCode=")
				.append(keyEvent.getKeyCode()).append(", ScanCode=")
				.append(keyEvent.getScanCode()).append(", Action=")
				.append(keyEvent.getAction());
		Log.i(tag, buffer.toString());
		if(debugView != null){
			debugView.setText(buffer.toString());
		}
	}

	public static void logMotionEvent(String tag, MotionEvent motionEvent, TextView debugView){
		if (!debugEnabled) {
			return;
		}
		// Reads properties of pointer index 0 only, so the event must hold at least one pointer;
		// the single-argument getAxisValue calls below also report that first pointer.
		MotionEvent.PointerProperties prop = new MotionEvent.PointerProperties();
		motionEvent.getPointerProperties(0, prop);
		Log.v(tag,
				"devid:" + motionEvent.getDeviceId() + ", src:"
						+ motionEvent.getSource() + ", ToolType:"
						+ prop.toolType + ", Action:"
						+ motionEvent.getAction());
		Log.v(tag, "Pointer Count:" + motionEvent.getPointerCount());

		// Each axis goes on its own VERBOSE line as [deviceId][AXIS]:value|action, e.g.
		// [7][X]:0.25|2.
		Log.v(tag,
				"[" + motionEvent.getDeviceId() + "][X]:"
						+ motionEvent.getAxisValue(MotionEvent.AXIS_X)
						+ "|" + motionEvent.getAction());
		Log.v(tag,
				"[" + motionEvent.getDeviceId() + "][Y]:"
						+ motionEvent.getAxisValue(MotionEvent.AXIS_Y)
						+ "|" + motionEvent.getAction());
		Log.v(tag,
				"[" + motionEvent.getDeviceId() + "][Z]:"
						+ motionEvent.getAxisValue(MotionEvent.AXIS_Z)
						+ "|" + motionEvent.getAction());
		Log.v(tag,
				"["
						+ motionEvent.getDeviceId()
						+ "][RZ]:"
						+ motionEvent.getAxisValue(MotionEvent.AXIS_RZ)
						+ "|" + motionEvent.getAction());
		Log.v(tag,
				"["
						+ motionEvent.getDeviceId()
						+ "][HATX]:"
						+ motionEvent.getAxisValue(MotionEvent.AXIS_HAT_X)
						+ "|" + motionEvent.getAction());
		Log.v(tag,
				"["
						+ motionEvent.getDeviceId()
						+ "][HATY]:"
						+ motionEvent.getAxisValue(MotionEvent.AXIS_HAT_Y)
						+ "|" + motionEvent.getAction());
		Log.v(tag,
				"[" + motionEvent.getDeviceId() + "][LTRIGGER]:"
						+ motionEvent.getAxisValue(MotionEvent.AXIS_LTRIGGER)
						+ "|" + motionEvent.getAction());
		Log.v(tag,
				"[" + motionEvent.getDeviceId() + "][RTRIGGER]:"
						+ motionEvent.getAxisValue(MotionEvent.AXIS_RTRIGGER)
						+ "|" + motionEvent.getAction());
		// The view gets only a fixed marker; the axis values appear in logcat alone.
		if(debugView != null){
			debugView.setText("---GenericMotionEvent---");
		}
	}


	/**
	 * 输出一条INFO级别的日志
	 * @param tag 日志Tag
	 * @param content 日志内容
	 */
	public static void logInfo(String tag, String content) {
		if (!debugEnabled) {
			return;
		}
		Log.i(tag, content);
	}

    public static void logMap(String tag, HashMap<Integer, Integer> map){
        if (!debugEnabled) {
            return;
        }
        // i numbers entries in HashMap iteration order, which is not key order; an empty map logs
        // only the dashed closing line.
        int i = 0;
        for (Map.Entry<Integer, Integer> entry: map.entrySet()) {
            Log.i(tag, "[" + (i++) + "]: " + entry.getKey() + " -> " + entry.getValue());
        }
        Log.i(tag, "-------------------------");
    }

	/**
	 * 输出一条WARN级别的日志
	 * @param tag 日志Tag
	 * @param content 日志内容
	 */
	public static void logWarn(String tag, String content) {
		if (!debugEnabled) {
			return;
		}
		Log.w(tag, content);
	}

	/**
	 * 输出一条ERROR级别的日志
	 * @param tag 日志Tag
	 * @param content 日志内容
	 */
	public static void logError(String tag, String content) {
		if (!debugEnabled) {
			return;
		}
		Log.e(tag, content);
	}
}
