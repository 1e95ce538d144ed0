/*
 * Lookup tables pairing raw evdev codes with Android key codes and axes, and axes with custom key
 * values, each stored as int pairs. mapButton and mapEvdevAxis scan their table in order and
 * return the second value of the first pair whose first value matches, or -1. In axisKeyMap,
 * paired axes share one custom value: AXIS_X and AXIS_Y both give 241, and HAT_X and HAT_Y both
 * give 240.
 */
package com.talsavia.ptsdk.input.global;

import android.view.KeyEvent;
import android.view.MotionEvent;

public class KeyCodeMap {

	/*
		轴 -> 自定义键值
     */
	public static final int[][] axisKeyMap = {
			{MotionEvent.AXIS_X, 241},
			{MotionEvent.AXIS_Y, 241},
			{MotionEvent.AXIS_Z, 242},
			{MotionEvent.AXIS_RZ, 242},
			{MotionEvent.AXIS_LTRIGGER, 243},
			{MotionEvent.AXIS_RTRIGGER, 244},
			{MotionEvent.AXIS_HAT_X, 240},
			{MotionEvent.AXIS_HAT_Y, 240},
			{MotionEvent.AXIS_RX, 245},
			{MotionEvent.AXIS_RY, 245}
	};

	/**
	 * BUTTON codes，[evdev, standardKeyCode]
	 */
	public static final int[][] buttonMap = {
			{304, KeyEvent.KEYCODE_BUTTON_A},
			{305, KeyEvent.KEYCODE_BUTTON_B},
			{307, KeyEvent.KEYCODE_BUTTON_X},
			{308, KeyEvent.KEYCODE_BUTTON_Y},
			{310, KeyEvent.KEYCODE_BUTTON_L1},
			{311, KeyEvent.KEYCODE_BUTTON_R1},
			{314, KeyEvent.KEYCODE_BACK},
			{315, KeyEvent.KEYCODE_BUTTON_START},
			{316, KeyEvent.KEYCODE_HOME},
			{317, KeyEvent.KEYCODE_BUTTON_THUMBL},
			{318, KeyEvent.KEYCODE_BUTTON_THUMBR}
	};

	/**
	 * 轴，[evdev, MotionEvent轴]
	 */
	public static final int[][] axisMap = {
			{0, MotionEvent.AXIS_X},
			{1, MotionEvent.AXIS_Y},
			{3, MotionEvent.AXIS_Z},
			{4, MotionEvent.AXIS_RZ},
			{2, MotionEvent.AXIS_LTRIGGER},
			{5, MotionEvent.AXIS_RTRIGGER},
			{16, MotionEvent.AXIS_HAT_X},
			{17, MotionEvent.AXIS_HAT_Y}
	};

	/**
	 * Each pair maps a key code to the same key code.
	 */
	public static final int[][] keyCodeMap = {
			{KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP},
			{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN},
			{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT},
			{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT},
			{KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_A},
			{KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_B},
			{KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_X},
			{KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_Y},
			{KeyEvent.KEYCODE_BUTTON_THUMBL, KeyEvent.KEYCODE_BUTTON_THUMBL},
			{KeyEvent.KEYCODE_BUTTON_THUMBR, KeyEvent.KEYCODE_BUTTON_THUMBR},
			{KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_BUTTON_START},
			{KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK},
			{KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_HOME}
	};

	/**
	 * Returns -1 for any evdev axis code not in axisMap.
	 */
	public static int mapEvdevAxis(int key){
		// Linear scan, so the order of entries does not matter; evdev 2 gives AXIS_LTRIGGER even
		// though it is listed after 4.
		for(int[] mapCode : axisMap){
			if(mapCode[0] == key){
				return mapCode[1];
			}
		}
		return -1;
	}
	/**
	 * Same scan over buttonMap: 304 gives KEYCODE_BUTTON_A, while 306, which is not listed, gives
	 * -1.
	 */
	public static int mapButton(int key){
		for(int[] mapCode : buttonMap){
			if(mapCode[0] == key){
				return mapCode[1];
			}
		}
		return -1;
	}
}
