/*
 * Handler for target code 4 that drags a touch around a centre point while the stick is
 * off-centre. The per-instance touching flag picks DOWN, MOVE or UP.
 */
package com.talsavia.ptsdk.input.processor;

import android.view.MotionEvent;

import com.talsavia.ptsdk.input.InputEventBuilder;
import com.talsavia.ptsdk.input.InputProtocol;
import com.talsavia.ptsdk.input.global.ControllerCommand;

/**
 * 目标码4（x, y, rx, ry）：摇杆离开中心时在 (x + sx*rx, y + sy*ry) 按下，随摇杆移动，回到中心时弹起
 */
public class HatProcessor extends InputProtocol.KeyAction {
    private boolean touching;

    public static HatProcessor create() {
        return new HatProcessor();
    }

    @Override
    public ControllerCommand toCommand() {
        // Example: centre (500, 400), radius 100 both ways, x = 0.5 and y = 0 give (550, 400); the
        // int cast truncates toward zero.
        int x = keyCode[2] + (int) (inputEvent.x * keyCode[4]);
        int y = keyCode[3] + (int) (inputEvent.y * keyCode[5]);
        int action;
        if (Math.abs(inputEvent.x) < InputConfig.DEAD_ZONE && Math.abs(inputEvent.y) < InputConfig.DEAD_ZONE) {
            // With both axes inside the dead zone and no touch held, there is nothing to send.
            if (!touching)
                return null;
            touching = false;
            action = MotionEvent.ACTION_UP;
        } else {
            action = touching ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_DOWN;
            touching = true;
        }
        return new ControllerCommand(InputEventBuilder.buildEvents(keyCode[0], x, y, action));
    }
}
