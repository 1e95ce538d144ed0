/*
 * Lays a system .kl key layout and an external .pkl for the pad, attaches the pad, launches, and
 * checks how InputDeviceMonitor and InputEventHub map its scan codes, key codes and axes. The .kl
 * names scan codes, and the .pkl gives the values the game receives. The second test shows that a
 * gamepad with no layout file, and a device named LenovoTVMouse, are both kept out of the device
 * list.
 */
package com.talsavia.ptsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.input.InputEventHub;
import com.talsavia.ptsdk.input2.InputDeviceMonitor;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DeviceFilesTest extends SdkHarness {

    @Test
    public void theKlAndPklAreReadIntoThePadsKeyScanAndAxisMaps() throws Exception {
        // Comment lines, indented comment lines and blank lines sit among the entries. Scan codes
        // appear in hex and in decimal (0x130 is 304), and a usage line and the 999x line must not
        // disturb the lines after them.
        lay(new File("/system/usr/keylayout/Vendor_2717_Product_3101_Version_0000.kl"),
                ("# pad\n  # indented comment\n\nkey 0x130 BUTTON_A\nkey 305   BUTTON_B\nkey usage 0x000c0223 HOME\n"
                        + "key 999x BUTTON_C\naxis 0x02 RX\naxis 0x05 RZ\n").getBytes(StandardCharsets.UTF_8));
        // Uses upper-case KEY on the 304 line; the check for scan 304 below relies on that line
        // being read.
        layExternal("c/Vendor_2717_Product_3101_Version_0000.pkl",
                ("# ours\nKEY 304 96\nkey 305 97\nkey 330 50\naxis 2 11\naxis 0x28 20\n").getBytes(StandardCharsets.UTF_8));
        inputManager().addInputDevice(new InputDevice.Builder().setId(PAD_ID).setName(PAD)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
        launch();
        InputDeviceMonitor monitor = InputDeviceMonitor.getInstance();

        assertTrue(monitor.hasDevice(PAD_ID));
        // Scan 304 goes straight to the .pkl value 96.
        assertEquals(96, monitor.mapKeyEvent(padKey(KeyEvent.ACTION_DOWN, 304)));
        // Scan 330 maps to 50 from the .pkl alone, even though the .kl does not name it.
        assertEquals(50, monitor.mapScanCode(PAD_ID, 330));
        // BUTTON_B is scan 305 in the .kl, and the .pkl maps 305 to 97.
        assertEquals(97, monitor.mapKeyCode(PAD_ID, KeyEvent.KEYCODE_BUTTON_B));
        // A key code with no line in either file gives -1, while DPAD_UP below passes through
        // unchanged.
        assertEquals(-1, monitor.mapKeyCode(PAD_ID, KeyEvent.KEYCODE_BUTTON_Z));
        assertEquals(KeyEvent.KEYCODE_DPAD_UP, monitor.mapKeyCode(PAD_ID, KeyEvent.KEYCODE_DPAD_UP));
        // The .pkl sends scan axis 2 as 11 (AXIS_Z), and the .kl names axis 0x02 RX, so AXIS_Z
        // resolves to AXIS_RX. An axis that neither file names, such as HAT_X, comes back as
        // itself.
        assertEquals(MotionEvent.AXIS_RX, InputEventHub.getInstance().getAxisCode(PAD_ID, MotionEvent.AXIS_Z));
        assertEquals(MotionEvent.AXIS_HAT_X, InputEventHub.getInstance().getAxisCode(PAD_ID, MotionEvent.AXIS_HAT_X));
        // The 0x28 line has no axis 0x28 in the .kl, and 20 maps to -1.
        assertEquals(-1, monitor.mapAxis(PAD_ID, 20));
    }

    @Test
    public void aPadWithoutAKeyLayoutAndAnIgnoredDeviceAreLeftOut() throws Exception {
        inputManager().addInputDevice(new InputDevice.Builder().setId(PAD_ID).setName(PAD)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
        inputManager().addInputDevice(new InputDevice.Builder().setId(8).setName("LenovoTVMouse")
                .setSources(InputDevice.SOURCE_GAMEPAD).build());
        launch();
        assertFalse(InputDeviceMonitor.getInstance().hasDevice(PAD_ID));
        assertFalse(InputDeviceMonitor.getInstance().hasDevice(8));
        assertEquals(0, InputDeviceMonitor.getInstance().getDeviceCount());
    }
}
