/*
 * Handler for target code 3 that taps a fixed point, the entry's (x, y) in keyCode[2] and
 * keyCode[3].
 */
package com.talsavia.ptsdk.input.processor;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.input.InputEventBuilder;
import com.talsavia.ptsdk.input.InputProtocol;
import com.talsavia.ptsdk.input.global.ControllerCommand;

/**
 * 目标码3（x, y）：按下与弹起转为该点的触摸按下与弹起，以键码为触摸点id，可多键同时触摸
 */
public class MouseProcessor extends InputProtocol.KeyAction {

    public static MouseProcessor create() {
        return new MouseProcessor();
    }

    @Override
    public ControllerCommand toCommand() {
        // Every non-down action becomes a touch up, so a release lifts the finger the press
        // placed.
        int action = inputEvent.action == KeyEvent.ACTION_DOWN ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
        return new ControllerCommand(InputEventBuilder.buildEvents(keyCode[0], keyCode[2], keyCode[3], action));
    }
}
