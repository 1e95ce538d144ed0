/*
 * Base for translators, holding the shared InputEventHub and the activity that receives keys. init
 * must run before sendCommand, which reads that activity.
 */
package com.talsavia.ptsdk.input.translate;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.input.AppConfig;
import com.talsavia.ptsdk.input.InputEventHub;
import com.talsavia.ptsdk.input.global.ControllerCommand;
import com.talsavia.ptsdk.input.global.GlobalData;

/**
 * 把处理器的指令注入到游戏界面
 */
public class EventTranslator {
    protected InputEventHub inputHub = InputEventHub.getInstance();
    protected Activity activity;

    public void init(Activity activity) {
        this.activity = activity;
    }

    /**
     * 按键交给窗口，窗口不处理则交给Activity的按键回调，不再经过Activity.dispatchKeyEvent（那里的
     * Grape2Manager.dispatchKey会吞掉它）；触摸事件与MouseCursorOverlay的发送方式相同
     */
    protected void sendCommand(ControllerCommand command) {
        // Handlers that act by side effect, such as the cursor stick or the function keys, return
        // null and stop here.
        if (command == null)
            return;
        KeyEvent keyEvent = command.keyEvent;
        if (keyEvent != null && !activity.getWindow().superDispatchKeyEvent(keyEvent)) {
            keyEvent.dispatch(activity, activity.getWindow().getDecorView().getKeyDispatcherState(), activity);
        }
        if (command.motionEvents != null) {
            for (MotionEvent event : command.motionEvents) {
                // With touch off, the event is dispatched on the calling thread to
                // GlobalData.activity; otherwise InputHandler queues it for the main thread.
                if (AppConfig.touchMode == AppConfig.TOUCH_OFF) {
                    GlobalData.activity.dispatchTouchEvent(event);
                } else {
                    GlobalData.inputHandler.injectEvent(event);
                }
            }
        }
    }
}
