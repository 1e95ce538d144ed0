/*
 * Per-game session flag for the SDK: connect and disconnect flip one boolean, and isSuspended is
 * its inverse. postEvent hops onto the main thread through a Handler that all bridges share and
 * that only init sets, so init must run before any postEvent. send acts only on message 2 and
 * stores the pad count it carries; other codes are dropped.
 */
package com.talsavia.ptsdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.WindowManager;

import com.talsavia.ptsdk.debug.DebugLog;

/**
 * SDK为运行中的游戏保持的会话；未连接时挂起，不生成指令
 */
public class InputBridge {
    private static Handler mainHandler;

    private String packageName;
    private String gameName;
    private boolean connected;
    // 消息2带来的手柄数
    public int padCount;

    public static void init(Activity activity, Context context, WindowManager windowManager) {
        // Bound to the main looper, so posted events run on the UI thread whichever thread posted
        // them.
        mainHandler = new Handler(context.getMainLooper());
    }

    public static InputBridge create() {
        return new InputBridge();
    }

    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void connect() {
        connected = true;
        DebugLog.logInfo("InputBridge", "connect: " + packageName);
    }

    public void disconnect() {
        connected = false;
        DebugLog.logInfo("InputBridge", "disconnect: " + packageName);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isSuspended() {
        return !connected;
    }

    public void send(int what, Object obj) {
        if (what == 2) {
            // Message 2 expects an Integer pad count, which replaces the previous one.
            padCount = (Integer) obj;
            DebugLog.logInfo("InputBridge", gameName + ": gamepad count " + padCount);
        }
    }

    /**
     * 在主线程处理消息，可在任意线程调用
     */
    public void postEvent(final int what, final Object obj) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                send(what, obj);
            }
        });
    }
}
