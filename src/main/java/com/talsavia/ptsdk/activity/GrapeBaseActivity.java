/*
 * Base for games built on the Lime GameActivity, mirroring the plain-Activity base. onCreate runs
 * the shared SDK setup after the engine's own onCreate. Each lifecycle step is reported to the
 * Grape2Manager singleton after super, and key and generic motion events reach Grape2Manager
 * before the engine sees them. Subclasses supply forcePause and forceResume.
 */
package com.talsavia.ptsdk.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.input.Grape2Manager;

import org.haxe.lime.GameActivity;

/**
 * 游戏Activity的基类（引擎Activity）；与GrapeBaseOriginalActivity做同样的事
 */
public abstract class GrapeBaseActivity extends GameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GrapeBaseOriginalActivity.initSdk(this);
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
        // Short-circuit: when Grape2Manager returns true the event is consumed and the engine's
        // dispatch never runs.
        return Grape2Manager.getInstance().dispatchKey(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return Grape2Manager.getInstance().dispatchMotion(event) || super.dispatchGenericMotionEvent(event);
    }

    public abstract void forcePause();

    public abstract void forceResume();
}
