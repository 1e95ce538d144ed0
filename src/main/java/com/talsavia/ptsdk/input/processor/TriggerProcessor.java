/*
 * Handler for target code 21 that replaces an analog trigger with a digital shoulder key.
 */
package com.talsavia.ptsdk.input.processor;

import android.view.KeyEvent;

import com.talsavia.ptsdk.input.InputEventBuilder;
import com.talsavia.ptsdk.input.InputProtocol;
import com.talsavia.ptsdk.input.global.ControllerCommand;

/**
 * 目标码21：模拟扳机（243左、244右）转为L2/R2的按下与弹起
 */
public class TriggerProcessor extends InputProtocol.KeyAction {

    public static TriggerProcessor create() {
        return new TriggerProcessor();
    }

    @Override
    public ControllerCommand toCommand() {
        // Only 243 selects L2; any other code, 244 included, gives R2, and the action passes
        // through unchanged.
        int key = keyCode[0] == 243 ? KeyEvent.KEYCODE_BUTTON_L2 : KeyEvent.KEYCODE_BUTTON_R2;
        return new ControllerCommand(InputEventBuilder.createKeyEvent(key, inputEvent.action));
    }
}
