/*
 * Namespace for KeyAction, the base that the processors extend.
 */
package com.talsavia.ptsdk.input;

import com.talsavia.ptsdk.input.global.ControllerCommand;
import com.talsavia.ptsdk.input.global.InputEvent;

public class InputProtocol {

    /**
     * 映射表项的处理器：keyCode为表项数据（键码、目标码、参数），inputEvent为当前输入
     */
    public static abstract class KeyAction {
        /**
         * The caller sets both fields just before toCommand, and one instance serves many calls,
         * so both are overwritten each time.
         */
        public short[] keyCode;
        public InputEvent inputEvent;

        /**
         * 返回需要注入的指令，无需注入时返回null
         */
        public abstract ControllerCommand toCommand();
    }
}
