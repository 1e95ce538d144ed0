/*
 * Base for games on a plain Activity, with the same lifecycle and input forwarding to
 * Grape2Manager as the engine-based base. Its static initSdk is the SDK setup that both bases call
 * from onCreate, after super.onCreate. As a result, configuration and global data exist before
 * onStart first reaches Grape2Manager.
 */
package com.talsavia.ptsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.debug.DebugLog;
import com.talsavia.ptsdk.input.AppConfig;
import com.talsavia.ptsdk.input.Grape2Manager;
import com.talsavia.ptsdk.input.global.GlobalData;
import com.talsavia.ptsdk.input.translate.InputHandler;

/**
 * 游戏Activity的基类（普通Activity）；用引擎Activity的游戏继承GrapeBaseActivity
 */
public abstract class GrapeBaseOriginalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSdk(this);
    }

    /**
     * 须在首次使用Grape2Manager之前：EventMapper在AppConfig之后经GlobalData.activity读取k.b
     */
    static void initSdk(Activity activity) {
        // Runs first so the logging switch is current for the steps after it.
        DebugLog.refreshDebugState();
        AppConfig.load(activity, "config");
        GlobalData.init(activity);
        // InputHandler binds to the main looper in its constructor, so touch injection from any
        // thread lands on the UI thread. EventTranslator uses it whenever touch mode is not
        // TOUCH_OFF.
        GlobalData.inputHandler = new InputHandler();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Grape2Manager.getInstance().onActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Grape2Manager.getInstance().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Grape2Manager.getInstance().onActivityPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Grape2Manager.getInstance().onActivityStop(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A true from Grape2Manager consumes the key, so the window and its views never receive
        // it.
        return Grape2Manager.getInstance().dispatchKey(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return Grape2Manager.getInstance().dispatchMotion(event) || super.dispatchGenericMotionEvent(event);
    }

    public abstract void forcePause();

    public abstract void forceResume();
}
