/*
 * Checks how pad buttons X (scan code 307) and Y (scan code 308) reach the game's view as touch
 * events, both with touch mode on and with the defaults.
 */
package com.talsavia.ptsdk;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import com.talsavia.ptsdk.input.AppConfig;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class TouchTest extends SdkHarness {

    @Test
    public void withTouchOnTouchesGoThroughTheInputHandler() throws Exception {
        attachPad();
        launch();
        AppConfig.touchMode = AppConfig.TOUCH_ON;

        game.dispatchKeyEvent(padKey(KeyEvent.ACTION_DOWN, 307));
        // With touch mode on, nothing arrives during dispatch; the touch shows up only after the
        // main looper runs.
        assertEquals(List.of(), touches());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("ACTION_DOWN@160,235/1"), touches());
    }

    @Test
    public void heldTouchesComeOutAsOneMultiTouchStream() throws Exception {
        attachPad();
        launch();

        game.dispatchKeyEvent(padKey(KeyEvent.ACTION_DOWN, 307));
        game.dispatchKeyEvent(padKey(KeyEvent.ACTION_DOWN, 308));
        game.dispatchKeyEvent(padKey(KeyEvent.ACTION_UP, 307));
        game.dispatchKeyEvent(padKey(KeyEvent.ACTION_UP, 308));

        // Both held buttons share one gesture: the second becomes pointer 1, and releasing X lifts
        // pointer 0 while Y goes on alone.
        assertEquals(List.of("ACTION_DOWN@160,235/1", "ACTION_MOVE@161,236/1", "ACTION_POINTER_DOWN(1)@266,235/2",
                "ACTION_POINTER_UP(0)@160,235/2", "ACTION_MOVE@267,236/1", "ACTION_UP@266,235/1"), touches());
    }
}
