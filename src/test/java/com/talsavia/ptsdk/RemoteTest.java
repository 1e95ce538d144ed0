/*
 * Sends remote-style key presses through the game and checks how AppConfig.rcMode routes them.
 * RC_OFF passes only BACK on, and RC_ONE also passes the d-pad. Keys whose source is a mouse are
 * consumed without reaching the game. RC_TWO turns the d-pad into 20-pixel cursor steps and centre
 * into a tap at the cursor, while media keys still pass. With gamepad:1 and rc:2 in the config,
 * the d-pad reaches the game as keys.
 */
package com.talsavia.ptsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.talsavia.ptsdk.input.AppConfig;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class RemoteTest extends SdkHarness {

    /**
     * Returns true only when both the down and the up were handled. The source argument lets the
     * caller mark the key as coming from a mouse.
     */
    private boolean remote(int keyCode, int source) {
        long now = SystemClock.uptimeMillis();
        boolean down = game.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 1, 0, 0, source));
        boolean up = game.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0, 0, 1, 0, 0, source));
        return down && up;
    }

    private boolean remote(int keyCode) {
        return remote(keyCode, InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD);
    }

    @Test
    public void theRemoteFollowsRcModeAndMouseKeysAreSwallowed() {
        launch();

        AppConfig.rcMode = AppConfig.RC_OFF;
        // Under RC_OFF, the up press is handled but adds no key code, so only BACK's 4 and -4
        // appear.
        assertTrue(remote(KeyEvent.KEYCODE_DPAD_UP));
        remote(KeyEvent.KEYCODE_BACK);
        assertEquals(List.of(4, -4), keyCodes());

        AppConfig.rcMode = AppConfig.RC_ONE;
        remote(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(List.of(4, -4, 19, -19), keyCodes());
        // BACK from a mouse source is handled yet adds nothing to the game's keys.
        assertTrue(remote(KeyEvent.KEYCODE_BACK, InputDevice.SOURCE_MOUSE));
        assertEquals(4, keyCodes().size());

        AppConfig.rcMode = AppConfig.RC_TWO;
        // Clears the keys so the media-key check below sees only its own pair.
        game.keys.clear();
        int x = cursorWindow().x;
        int y = cursorWindow().y;
        assertTrue(remote(KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(remote(KeyEvent.KEYCODE_DPAD_DOWN));
        // Each d-pad step moves the cursor window by 20 pixels, and centre taps at the new spot.
        assertEquals(x + 20, cursorWindow().x);
        assertEquals(y + 20, cursorWindow().y);
        assertTrue(remote(KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(List.of("ACTION_DOWN@" + (x + 20) + "," + (y + 20) + "/1", "ACTION_UP@" + (x + 20) + "," + (y + 20) + "/1"),
                touches());
        remote(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(List.of(85, -85), keyCodes());
    }

    @Test
    public void withoutACursorRcTwoPassesTheDpadOn() throws Exception {
        // gamepad:1 leaves no cursor, which is why rc:2 falls back to passing keys.
        layExternal("config", "gamepad:1\nrc:2\n".getBytes(StandardCharsets.UTF_8));
        launch();

        remote(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(List.of(21, -21), keyCodes());
    }
}
