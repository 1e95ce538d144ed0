/*
 * Plain record of one input, with two factories that fill separate fields. The key form sets
 * keyCode, action and value; the stick form sets action, downTime and position; the fields a
 * factory skips stay zero. The processors read action for keys and x, y for sticks.
 */
package com.talsavia.ptsdk.input.global;

/**
 * 一次输入：按键（keyCode, action为KeyEvent.ACTION_DOWN/ACTION_UP）或摇杆位置（x, y为-1..1）
 */
public class InputEvent {
    public int keyCode;
    public int action;
    public int value;
    public long downTime;
    public float x;
    public float y;

    public static InputEvent create(int keyCode, int action, int value) {
        InputEvent event = new InputEvent();
        event.keyCode = keyCode;
        event.action = action;
        event.value = value;
        return event;
    }

    public static InputEvent create(int action, long downTime, float x, float y) {
        InputEvent event = new InputEvent();
        event.action = action;
        event.downTime = downTime;
        event.x = x;
        event.y = y;
        return event;
    }
}
