/*
 * Two input paths share this translator. handleDeviceKey looks up the device's key in the mapping
 * table, loads the entry's data and the event into its KeyAction, and injects whatever the action
 * returns; nothing happens while the bridge is suspended. handleKey serves a remote: D-pad keys
 * move the overlay cursor 20 px on press, and centre and Enter click at the cursor on press and on
 * release. Other keys return false so the caller handles them.
 */
package com.talsavia.ptsdk.input.translate;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.input.Grape2Manager;
import com.talsavia.ptsdk.input.InputProtocol.KeyAction;
import com.talsavia.ptsdk.input.ReportData;
import com.talsavia.ptsdk.input.global.ControllerCommand;
import com.talsavia.ptsdk.input.global.GlobalData;
import com.talsavia.ptsdk.input.global.InputEvent;
import com.talsavia.ptsdk.input2.InputDeviceInfo;
import com.talsavia.ptsdk.input2.InputDeviceMonitor;
import com.talsavia.ptsdk.input2.MouseCursorOverlay;

/**
 * 手柄按键按映射表处理；遥控器在RC_TWO模式下用方向键移动光标，确认键在光标处点击
 */
public class MouseCursor extends EventTranslator {
    // 遥控器方向键每次移动光标的像素
    private static final int STEP = 20;

    public void handleDeviceKey(InputDeviceInfo device, KeyEvent event) {
        if (GlobalData.controller.isSuspended())
            return;
        // The device monitor turns the raw event into the code that keys the table.
        int keyCode = InputDeviceMonitor.getInstance().mapKeyEvent(event);
        ReportData data = inputHub.getReport(keyCode);
        // Keys without an entry, or whose entry has no action, are dropped.
        if (data != null && data.meta != null) {
            KeyAction keyAction = data.meta;
            // The action object belongs to the entry, so its fields are overwritten on each key.
            keyAction.keyCode = data.data;
            keyAction.inputEvent = InputEvent.create(keyCode, event.getAction(), 0);
            sendCommand(keyAction.toCommand());
        }
    }

    /**
     * 鼠标的按键（右键以返回键到达），由覆盖层光标代替
     */
    public boolean isCursorKey(KeyEvent event) {
        // All bits of SOURCE_MOUSE must be set; it shares its pointer class bit with the
        // touchscreen source, so a touchscreen fails this test.
        return (event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE;
    }

    public boolean isBackKey(KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    public boolean handleKey(KeyEvent event) {
        MouseCursorOverlay cursor = Grape2Manager.getInstance().cursorOverlay;
        // Without an overlay the key is left to the caller.
        if (cursor == null)
            return false;
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        int dx = 0;
        int dy = 0;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                dy = -STEP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                dy = STEP;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                dx = -STEP;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                dx = STEP;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                sendCommand(new ControllerCommand(cursor.createEvents(down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP)));
                return true;
            default:
                return false;
        }
        // Releasing a direction key is consumed but moves nothing. Example: DPAD_LEFT down shows
        // the cursor and moves it by (-20, 0).
        if (down) {
            cursor.show();
            cursor.moveBy(dx, dy);
        }
        return true;
    }
}
