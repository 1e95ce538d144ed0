/*
 * Launches the game with the default config and with gamepad:1, and checks what the SDK sets up:
 * the game name, the processor on entry 99, the cursor window, the controller connection and the
 * Countly start and stop lines. Pausing must disconnect the controller and remove the cursor
 * window, and stopping adds onStop after onStart. With gamepad:1 the cursor is off and entry 107
 * is absent. Entry 103 becomes a ButtonProcessor, and the controller still connects.
 */
package com.talsavia.ptsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talsavia.ptsdk.input.AppConfig;
import com.talsavia.ptsdk.input.EventMapper;
import com.talsavia.ptsdk.input.Grape2Manager;
import com.talsavia.ptsdk.input.global.GlobalData;
import com.talsavia.ptsdk.input.processor.ButtonProcessor;
import com.talsavia.ptsdk.input.processor.MouseProcessor;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class GameLifecycleTest extends SdkHarness {

    /**
     * Collects only Countly-tagged messages, in order, so the exact lists below also prove nothing
     * else was logged under that tag.
     */
    private static List<String> countly() {
        return ShadowLog.getLogsForTag("Countly").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void aGameStartsResumesPausesAndStops() {
        launch();

        assertEquals("Birds", AppConfig.gameName);
        assertTrue(EventMapper.getInstance().get(99).meta instanceof MouseProcessor);
        assertNotNull(cursorWindow());
        assertTrue(GlobalData.controller.isConnected());
        assertEquals(List.of("onStart"), countly());

        // Pause comes before stop, as in the activity lifecycle.
        controller.pause();
        assertFalse(GlobalData.controller.isConnected());
        assertNull(cursorWindow());
        controller.stop();
        assertEquals(List.of("onStart", "onStop"), countly());
    }

    @Test
    public void gamepadOneLeavesTheCursorOut() throws Exception {
        // The config is laid before launch so that this launch reads gamepad:1.
        layExternal("config", "title:Birds\ngamepad:1\n".getBytes(StandardCharsets.UTF_8));
        launch();

        assertFalse(AppConfig.mouseShow);
        assertNull(Grape2Manager.getInstance().cursorOverlay);
        assertNull(cursorWindow());
        assertNull(EventMapper.getInstance().get(107));
        assertTrue(EventMapper.getInstance().get(103).meta instanceof ButtonProcessor);
        assertTrue(GlobalData.controller.isConnected());
    }
}
