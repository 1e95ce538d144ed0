/*
 * Calls InputEventBuilder.buildEvents directly to check its pointer slots. At most five touches
 * are held, a sixth down returns null, and a move reports every held pointer with the moved one in
 * its own slot. Lifting id 2 gives a pointer-up at index 1 followed by a four-pointer move.
 */
package com.talsavia.ptsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;

import com.talsavia.ptsdk.input.InputEventBuilder;

import org.junit.Test;

public class InputEventBuilderTest extends SdkHarness {

    @Test
    public void fiveTouchesAreHeldAtMostAndAFreedSlotIsTakenAgain() {
        // Ids 1 to 5 at x 10 to 50 fill every slot.
        for (int id = 1; id <= 5; id++) {
            InputEventBuilder.buildEvents(id, id * 10, 5, MotionEvent.ACTION_DOWN);
        }
        assertNull(InputEventBuilder.buildEvents(6, 60, 5, MotionEvent.ACTION_DOWN));

        MotionEvent[] move = InputEventBuilder.buildEvents(3, 33, 5, MotionEvent.ACTION_MOVE);
        assertEquals(1, move.length);
        assertEquals(5, move[0].getPointerCount());
        // Id 3 is the third pointer, so its new x of 33 appears at index 2.
        assertEquals(33f, move[0].getX(2), 0);

        MotionEvent[] up = InputEventBuilder.buildEvents(2, 20, 5, MotionEvent.ACTION_UP);
        assertEquals(1 << 8 | MotionEvent.ACTION_POINTER_UP, up[0].getAction());
        assertEquals(MotionEvent.ACTION_MOVE, up[1].getAction());
        assertEquals(4, up[1].getPointerCount());

        // The next down, id 7, gets a move first, then a pointer-down at index 1. The freed slot
        // gives it pointer id 1 and x 70.
        MotionEvent[] down = InputEventBuilder.buildEvents(7, 70, 5, MotionEvent.ACTION_DOWN);
        assertEquals(MotionEvent.ACTION_MOVE, down[0].getAction());
        assertEquals(1 << 8 | MotionEvent.ACTION_POINTER_DOWN, down[1].getAction());
        assertEquals(1, down[1].getPointerId(1));
        assertEquals(70f, down[1].getX(1), 0);
    }
}
