/*
 * Handler for target code 2 that forwards a press or release as the same action on the key held in
 * the entry's parameter, keyCode[2].
 */
package com.talsavia.ptsdk.input.processor;

import com.talsavia.ptsdk.input.InputEventBuilder;
import com.talsavia.ptsdk.input.InputProtocol;
import com.talsavia.ptsdk.input.global.ControllerCommand;

/**
 * 目标码2：按下与弹起转为参数所给安卓键值的同一动作
 */
public class ButtonProcessor extends InputProtocol.KeyAction {

    public static ButtonProcessor create() {
        return new ButtonProcessor();
    }

    @Override
    public ControllerCommand toCommand() {
        return new ControllerCommand(InputEventBuilder.createKeyEvent(keyCode[2], inputEvent.action));
    }
}
