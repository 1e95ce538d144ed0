package com.talsavia.ptsdk.example;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.talsavia.ptsdk.activity.GrapeBaseOriginalActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * How a game takes up ptsdk: its activity extends a base activity (GrapeBaseActivity for a Lime
 * game) and implements forcePause and forceResume. This one keeps what reached it.
 */
public class ExampleGame extends GrapeBaseOriginalActivity {
    public boolean paused;
    public final List<KeyEvent> keys = new ArrayList<KeyEvent>();
    public final List<MotionEvent> touches = new ArrayList<MotionEvent>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
        View view = new View(this);
        view.setOnTouchListener((v, event) -> touches.add(MotionEvent.obtain(event)));
        setContentView(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keys.add(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return keys.add(event);
    }

    @Override
    public void forcePause() {
        paused = true;
    }

    @Override
    public void forceResume() {
        paused = false;
    }
}
