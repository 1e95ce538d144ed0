/*
 * Handler for target code 5 that turns one key into a touch swipe; keyCode[0] goes to buildEvents
 * with each point, as in the other touch handlers.
 */
package com.talsavia.ptsdk.input.processor;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.input.InputEventBuilder;
import com.talsavia.ptsdk.input.InputProtocol;
import com.talsavia.ptsdk.input.global.ControllerCommand;

/**
 * 目标码5（x1, y1, x2, y2, ...）：按下时在第一点触摸并滑到第二点，弹起时在第二点抬起
 */
public class DpadProcessor extends InputProtocol.KeyAction {

    public static DpadProcessor create() {
        return new DpadProcessor();
    }

    @Override
    public ControllerCommand toCommand() {
        // Any action other than down, release included, lifts at the second point.
        if (inputEvent.action != KeyEvent.ACTION_DOWN)
            return new ControllerCommand(InputEventBuilder.buildEvents(keyCode[0], keyCode[4], keyCode[5], MotionEvent.ACTION_UP));

        MotionEvent[] down = InputEventBuilder.buildEvents(keyCode[0], keyCode[2], keyCode[3], MotionEvent.ACTION_DOWN);
        // If the press cannot be built, nothing is sent, so no move arrives without a down.
        if (down == null)
            return null;
        MotionEvent[] move = InputEventBuilder.buildEvents(keyCode[0], keyCode[4], keyCode[5], MotionEvent.ACTION_MOVE);
        // Down events go first so the touch starts before it slides. Example: entry {k, 5, 100,
        // 200, 300, 200} presses at (100, 200), moves to (300, 200) and lifts there on release.
        MotionEvent[] events = new MotionEvent[down.length + move.length];
        System.arraycopy(down, 0, events, 0, down.length);
        System.arraycopy(move, 0, events, down.length, move.length);
        return new ControllerCommand(events);
    }
}
