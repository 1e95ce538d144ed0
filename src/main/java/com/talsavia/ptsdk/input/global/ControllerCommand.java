/*
 * Carries one command for EventTranslator.sendCommand. Each constructor fills one field and leaves
 * the other null, and sendCommand tests both for null.
 */
package com.talsavia.ptsdk.input.global;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * 处理器要注入的事件：一个按键事件或一组触摸事件
 */
public class ControllerCommand {
    public KeyEvent keyEvent;
    public MotionEvent[] motionEvents;

    public ControllerCommand(KeyEvent keyEvent) {
        this.keyEvent = keyEvent;
    }

    public ControllerCommand(MotionEvent[] motionEvents) {
        this.motionEvents = motionEvents;
    }
}
