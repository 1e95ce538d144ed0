/*
 * Drives an attached pad through the game's dispatch methods and checks what reaches the game: key
 * codes, synthetic touches, mode switches, pause and the cursor window. Key codes are listed as
 * positive on press and negative on release. Plugging is simulated by first removing or adding the
 * device in the input manager, then calling InputDeviceMonitor.onEvent, so the monitor sees the
 * changed device list. Each change must show a toast, update padCount and record a Countly gamepad
 * event.
 */
package com.talsavia.ptsdk;

import static com.talsavia.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.FileObserver;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.input.EventMapper;
import com.talsavia.ptsdk.input.global.GlobalData;
import com.talsavia.ptsdk.input.processor.ButtonProcessor;
import com.talsavia.ptsdk.input.processor.MouseProcessor;
import com.talsavia.ptsdk.input2.InputDeviceMonitor;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class GamepadTest extends SdkHarness {

    /**
     * Sends a down and then an up for one scan code, so a mapped button produces both its press
     * and its release.
     */
    private void press(int scanCode) {
        game.dispatchKeyEvent(padKey(KeyEvent.ACTION_DOWN, scanCode));
        game.dispatchKeyEvent(padKey(KeyEvent.ACTION_UP, scanCode));
    }

    /**
     * Runs onEvent on its own thread and joins it, then idles the main looper so the toast and any
     * posted work run before the assertions.
     */
    private void plug(int event) throws InterruptedException {
        Thread watcher = new Thread(() -> InputDeviceMonitor.getInstance().onEvent(event, "event7"));
        watcher.start();
        watcher.join();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the newest Countly message and throws if none was logged.
     */
    private static String lastCountly() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Countly");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void aPadIsFoundAndItsPluggingIsShownPostedAndRecorded() throws Exception {
        attachPad();
        launch();
        assertTrue(InputDeviceMonitor.getInstance().hasDevice(PAD_ID));
        // With the pad attached, scan 315 maps to 108.
        assertEquals(108, InputDeviceMonitor.getInstance().mapKeyEvent(padKey(KeyEvent.ACTION_DOWN, 315)));
        assertEquals(1, GlobalData.controller.padCount);

        // The device is removed before the DELETE event so the monitor finds it gone. The event
        // must drop padCount to 0 and record a remove with count=0.
        inputManager().removeInputDevice(PAD_ID);
        plug(FileObserver.DELETE);
        assertEquals("手柄已拔出", ShadowToast.getTextOfLatestToast());
        assertEquals(0, GlobalData.controller.padCount);
        assertTrue(lastCountly(), lastCountly().matches("recordEvent gamepad \\{.*action=remove.*\\} 1"));
        assertTrue(lastCountly(), lastCountly().contains("count=0"));

        // The same order for adding: the device returns first, then CREATE brings padCount back to
        // 1 with count=1.
        attachPad();
        plug(FileObserver.CREATE);
        assertEquals("新手柄已连接", ShadowToast.getTextOfLatestToast());
        assertEquals(1, GlobalData.controller.padCount);
        assertTrue(lastCountly(), lastCountly().matches("recordEvent gamepad \\{.*action=add.*\\} 1"));
        assertTrue(lastCountly(), lastCountly().contains("count=1"));
    }

    @Test
    public void padButtonsBecomeKeysTouchesAndFunctions() throws Exception {
        attachPad();
        launch();

        press(304);
        press(305);
        // 304 gives 23 and 305 gives 4, each followed by its release.
        assertEquals(List.of(23, -23, 4, -4), keyCodes());
        press(307);
        press(310);
        // 307 taps at 160,235. 310 presses at 33,235 and slides to 100,235 before lifting. Each
        // uses one pointer.
        assertEquals(List.of("ACTION_DOWN@160,235/1", "ACTION_UP@160,235/1",
                "ACTION_DOWN@33,235/1", "ACTION_MOVE@100,235/1", "ACTION_UP@100,235/1"), touches());

        // 315 switches entry 99 from MouseProcessor to ButtonProcessor, after which 305 sends 23
        // instead of 4 (the fifth key code). A second 315 switches back.
        press(315);
        assertTrue(EventMapper.getInstance().get(99).meta instanceof ButtonProcessor);
        press(305);
        assertEquals(23, (int) keyCodes().get(4));
        press(315);
        assertTrue(EventMapper.getInstance().get(99).meta instanceof MouseProcessor);

        // 318 toggles the mapper mode between 2 and 1.
        press(318);
        assertEquals(2, EventMapper.getInstance().getMode());
        press(318);
        assertEquals(1, EventMapper.getInstance().getMode());

        // Clears earlier touches so only the tap from 311 is compared.
        game.touches.clear();
        press(311);
        assertEquals(List.of("ACTION_DOWN@160,235/1", "ACTION_UP@160,235/1"), touches());

        // 317 toggles the game's paused flag.
        press(317);
        assertTrue(game.paused);
        press(317);
        assertFalse(game.paused);
    }

    @Test
    public void hatSticksAndTriggersBecomeKeysTouchesAndTheCursor() throws Exception {
        attachPad();
        launch();

        // Each motion carries only the axes it names. Hat left gives 21, and the hat at 0 releases
        // it. The RTRIGGER motion has LTRIGGER at 0, so it releases L2 before pressing R2, and the
        // empty motion releases R2.
        game.dispatchGenericMotionEvent(padMotion(MotionEvent.AXIS_HAT_X, -1));
        game.dispatchGenericMotionEvent(padMotion(MotionEvent.AXIS_HAT_X, 0));
        game.dispatchGenericMotionEvent(padMotion(MotionEvent.AXIS_LTRIGGER, 1));
        game.dispatchGenericMotionEvent(padMotion(MotionEvent.AXIS_RTRIGGER, 1));
        game.dispatchGenericMotionEvent(padMotion());
        assertEquals(List.of(21, -21, KeyEvent.KEYCODE_BUTTON_L2, -KeyEvent.KEYCODE_BUTTON_L2,
                KeyEvent.KEYCODE_BUTTON_R2, -KeyEvent.KEYCODE_BUTTON_R2), keyCodes());

        // The stick drives one pointer with x = 50 + 150·X and y = 348 + 150·Y. X 1 gives 200,348,
        // and X 0.5 with Y -1 gives 125,198. The empty motion lifts it at the centre, 50,348.
        game.dispatchGenericMotionEvent(padMotion(MotionEvent.AXIS_X, 1));
        game.dispatchGenericMotionEvent(padMotion(MotionEvent.AXIS_X, 0.5f, MotionEvent.AXIS_Y, -1));
        game.dispatchGenericMotionEvent(padMotion());
        assertEquals(List.of("ACTION_DOWN@200,348/1", "ACTION_MOVE@125,198/1", "ACTION_UP@50,348/1"), touches());

        // AXIS_Z moves the cursor right over time, so the test polls until it has gone at least
        // 100 pixels. After the axes return to 0, the cursor window must stay for more than 3.9
        // seconds before it is removed.
        int x = cursorWindow().x;
        game.dispatchGenericMotionEvent(padMotion(MotionEvent.AXIS_Z, 1));
        assertTrue(waitFor(() -> cursorWindow() != null && cursorWindow().x >= x + 100));
        game.dispatchGenericMotionEvent(padMotion());
        long still = System.currentTimeMillis();
        assertTrue(waitFor(() -> cursorWindow() == null));
        assertTrue(System.currentTimeMillis() - still > 3900);
    }
}
