/*
 * Loads a key table from the external folder and checks how EventMapper stores and switches it.
 * Coordinates are scaled, entry 98 has no processor, and 241 marks the left stick as mapped.
 * Entries toggle between the table's processors and the mode 2 defaults. The second test leaves
 * out 241, so the left stick acts as four d-pad keys that are pressed and released as it crosses
 * directions.
 */
package com.talsavia.ptsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.talsavia.ptsdk.input.EventMapper;
import com.talsavia.ptsdk.input.InputEventHub;
import com.talsavia.ptsdk.input.processor.ButtonProcessor;
import com.talsavia.ptsdk.input.processor.HatProcessor;
import com.talsavia.ptsdk.input.processor.InputConfig;
import com.talsavia.ptsdk.input.processor.KeyProcessor;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MappingRulesTest extends SdkHarness {

    @Test
    public void aTableIsReadScaledWithTheGamesOwnStickEntriesHeldAside() throws Exception {
        layExternal("k.b", table(new int[] {96, 2, 66}, new int[] {98, 6, 1, 2, 3, 4}, new int[] {99, 3, 1920, 1080},
                new int[] {241, 4, 960, 540, 100, 100}, new int[] {242, 4, 960, 540, 10, 10}, new int[] {103, 2, 103}));
        launch();
        EventMapper mapper = EventMapper.getInstance();

        assertEquals(66, mapper.get(96).data[2]);
        // Entry 98 is kept, but with a null meta.
        assertNull(mapper.get(98).meta);
        // Entry 99's 1920,1080 is stored as 320,470.
        assertArrayEquals(new short[] {99, 3, 320, 470}, Arrays.copyOf(mapper.get(99).data, 4));
        // Entry 241's 960,540 becomes 160,235, while its last two values stay 100,100.
        assertArrayEquals(new short[] {241, 4, 160, 235, 100, 100}, Arrays.copyOf(mapper.get(241).data, 6));
        assertTrue(InputEventHub.getInstance().leftStickMapped);
        assertTrue(mapper.get(242).meta instanceof InputConfig);
        assertTrue(mapper.get(103).meta instanceof KeyProcessor);
        assertEquals(1, mapper.getMode());

        // Disabling entries swaps 242 to HatProcessor and 103 to ButtonProcessor, and sets mode 2.
        // Enabling them again restores mode 1.
        mapper.setEntriesEnabled(false);
        assertTrue(mapper.get(242).meta instanceof HatProcessor);
        assertTrue(mapper.get(103).meta instanceof ButtonProcessor);
        assertEquals(2, mapper.getMode());
        mapper.setEntriesEnabled(true);
        assertEquals(1, mapper.getMode());

        // In mode 2, entry 96 gives 23 and 241 is absent. Returning to mode 1 brings back 66, even
        // after setMode(2) is called twice in a row.
        mapper.setMode(2);
        assertEquals(23, mapper.get(96).data[2]);
        assertNull(mapper.get(241));
        mapper.setMode(1);
        assertEquals(66, mapper.get(96).data[2]);
        mapper.setMode(2);
        mapper.setMode(2);
        mapper.setMode(1);
        assertEquals(66, mapper.get(96).data[2]);
    }

    @Test
    public void withoutA241EntryTheLeftStickIsADpadThatReleasesTheOppositeWay() throws Exception {
        attachPad();
        layExternal("k.b", table(new int[] {19, 2, 19}, new int[] {20, 2, 20}, new int[] {21, 2, 21}, new int[] {22, 2, 22}));
        launch();
        assertFalse(InputEventHub.getInstance().leftStickMapped);

        game.dispatchGenericMotionEvent(padMotion(MotionEvent.AXIS_X, -1));
        game.dispatchGenericMotionEvent(padMotion(MotionEvent.AXIS_X, 1));
        game.dispatchGenericMotionEvent(padMotion(MotionEvent.AXIS_X, 1, MotionEvent.AXIS_Y, 1));
        game.dispatchGenericMotionEvent(padMotion(MotionEvent.AXIS_X, 0.4f, MotionEvent.AXIS_Y, -1));
        game.dispatchGenericMotionEvent(padMotion());

        // X -1 presses 21. X 1 releases 21 and presses 22. Adding Y 1 presses 20. X 0.4 with Y -1
        // releases 20, presses 19 and releases 22, so 0.4 counts as centred. The empty motion
        // releases 19.
        assertEquals(List.of(21, -21, 22, 20, -20, 19, -22, -19), keyCodes());
    }
}
