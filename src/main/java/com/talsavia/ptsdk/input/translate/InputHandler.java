/*
 * Handler on the main looper: injectEvent queues the event as message 1, and handleMessage passes
 * it to the window.
 */
package com.talsavia.ptsdk.input.translate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import com.talsavia.ptsdk.input.global.GlobalData;

/**
 * 触摸模式开启时注入触摸事件：可在任意线程调用，在主线程交给游戏Activity的窗口
 */
public class InputHandler extends Handler {

    public InputHandler() {
        super(Looper.getMainLooper());
    }

    public void injectEvent(MotionEvent event) {
        obtainMessage(1, event).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        // superDispatchTouchEvent skips Activity.dispatchTouchEvent and goes straight to the
        // window's views.
        GlobalData.activity.getWindow().superDispatchTouchEvent((MotionEvent) msg.obj);
    }
}
