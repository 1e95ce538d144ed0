/*
 * Handler for target code 20 that changes SDK state instead of injecting keys. Only parameter 2
 * returns a command, and unknown parameters do nothing.
 */
package com.talsavia.ptsdk.input.processor;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.input.EventMapper;
import com.talsavia.ptsdk.input.Grape2Manager;
import com.talsavia.ptsdk.input.InputProtocol;
import com.talsavia.ptsdk.input.global.ControllerCommand;
import com.talsavia.ptsdk.input2.MouseCursorOverlay;

/**
 * 目标码20（功能）：1 右摇杆在光标与游戏自己的242/103项之间切换，2 在光标处点击，
 * 3 映射表在加载的表与默认表之间切换，4 暂停与恢复游戏。1、3、4在按下时生效。
 */
public class KeyProcessor extends InputProtocol.KeyAction {
    // 加载的表与默认表各有一项功能3，所以状态是全局的
    private static int mappingMode = 1;
    /**
     * Static and starting false, so the first press pauses, and all instances share the state.
     */
    private static boolean paused;

    public static KeyProcessor create() {
        return new KeyProcessor();
    }

    @Override
    public ControllerCommand toCommand() {
        // Any action other than down counts as a release.
        boolean press = inputEvent.action == KeyEvent.ACTION_DOWN;
        EventMapper mapper = EventMapper.getInstance();
        switch (keyCode[2]) {
            case 1:
                if (press)
                    mapper.setEntriesEnabled(mapper.getMode() != 1);
                break;
            case 2:
                // Sent on both press and release so the cursor click gets a matching down and up.
                return new ControllerCommand(MouseCursorOverlay.getInstance()
                        .createEvents(press ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP));
            case 3:
                if (press) {
                    // Example: starting from 1, presses give 2, 1, 2, and releases leave the mode
                    // unchanged.
                    mappingMode = (mappingMode == 1 ? 2 : 1);
                    mapper.setMode(mappingMode);
                }
                break;
            case 4:
                if (press) {
                    paused = !paused;
                    if (paused)
                        Grape2Manager.forcePause();
                    else
                        Grape2Manager.forceResume();
                }
                break;
            default:
                break;
        }
        return null;
    }
}
