/*
 * Gives each Robolectric test a clean ptsdk: before a test it resets the SDK's static fields by
 * reflection, and after it stops the mouse and deletes every file tree the test laid. Tests attach
 * the fake pad, then call launch to start ExampleGame, then drive it with padKey and padMotion.
 * They read back what reached the game through keyCodes, touches and cursorView, which all need
 * launch to have run first. lay records each tree it creates in laid, which is how cleanUp knows
 * what to remove.
 */
package com.talsavia.ptsdk;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talsavia.ptsdk.example.ExampleGame;
import com.talsavia.ptsdk.input.EventMapper;
import com.talsavia.ptsdk.input.Grape2Manager;
import com.talsavia.ptsdk.input.InputEventBuilder;
import com.talsavia.ptsdk.input.InputEventHub;
import com.talsavia.ptsdk.input.global.GlobalData;
import com.talsavia.ptsdk.input.processor.InputConfig;
import com.talsavia.ptsdk.input.processor.KeyProcessor;
import com.talsavia.ptsdk.input2.InputDeviceMonitor;
import com.talsavia.ptsdk.input2.MouseCursorOverlay;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Runs the example game on ptsdk with the SDK's singletons new for each test, and removes what a
 * test laid under /system or /data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkHarness {
    public static final String PAD = "小米蓝牙游戏手柄";
    /**
     * Both the registered InputDevice and every built event carry this id, so events match the
     * attached device.
     */
    public static final int PAD_ID = 7;
    public static final File EXTERNAL = new File(GlobalData.DATA_PATH + "com.talsavia.ptbirds/ptsdk");
    /**
     * Key layout text mapping Linux scan codes and axis codes to Android names; for example scan
     * code 307 becomes BUTTON_X and 308 becomes BUTTON_Y.
     */
    private static final String KL = "key 304 BUTTON_A\nkey 305 BUTTON_B\nkey 307 BUTTON_X\nkey 308 BUTTON_Y\n"
            + "key 310 BUTTON_L1\nkey 311 BUTTON_R1\nkey 314 BACK\nkey 315 BUTTON_START\n"
            + "key 317 BUTTON_THUMBL\nkey 318 BUTTON_THUMBR\n"
            + "axis 0x00 X\naxis 0x01 Y\naxis 0x02 Z\naxis 0x05 RZ\naxis 0x0a LTRIGGER\naxis 0x09 RTRIGGER\n"
            + "axis 0x10 HAT_X\naxis 0x11 HAT_Y\n";
    /**
     * The topmost file or folder each lay call created, so cleanUp can remove whole trees and
     * leave folders that were already there.
     */
    private final List<File> laid = new ArrayList<File>();
    protected ActivityController<ExampleGame> controller;
    protected ExampleGame game;

    @Before
    public void resetSdk() throws Exception {
        // Clears the static instance field of each of these six classes, so no object from an
        // earlier test survives into this one.
        for (Class<?> c : new Class<?>[] {Grape2Manager.class, InputDeviceMonitor.class, EventMapper.class,
                InputEventHub.class, InputConfig.class, MouseCursorOverlay.class}) {
            setStatic(c, "instance", null);
        }
        setStatic(KeyProcessor.class, "mappingMode", 1);
        setStatic(KeyProcessor.class, "paused", false);
        // The new five-slot array takes its component type from the field's declared type, and
        // pointCount returns to 0 so no pointer is counted.
        Field pointers = InputEventBuilder.class.getDeclaredField("pointers");
        setStatic(InputEventBuilder.class, "pointers", Array.newInstance(pointers.getType().getComponentType(), 5));
        setStatic(InputEventBuilder.class, "pointCount", 0);
    }

    @After
    public void cleanUp() throws Exception {
        // Reads the field directly so stopMouse runs only when a manager already exists, rather
        // than going through getInstance.
        Field field = Grape2Manager.class.getDeclaredField("instance");
        field.setAccessible(true);
        if (field.get(null) != null) {
            Grape2Manager.getInstance().stopMouse();
        }
        for (File top : laid) {
            if (top.exists()) {
                // Reverse order lists children before their parents, so each folder is already
                // empty when File.delete reaches it.
                Files.walk(top.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
            }
        }
    }

    /**
     * The null receiver makes this work only on static fields, and setAccessible lets it write
     * private ones.
     */
    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected ExampleGame launch() {
        // setup takes the activity through create, start and resume, so the SDK's base activity is
        // fully running before a test sends input.
        controller = Robolectric.buildActivity(ExampleGame.class).setup();
        game = controller.get();
        return game;
    }

    /** Writes a file, keeping the first folder it had to make so that cleanUp removes it all. */
    protected void lay(File file, byte[] data) throws IOException {
        File top = file;
        // Climbs to the highest missing ancestor: for /system/usr/keylayout/x.kl with no /system,
        // top ends as /system. If the parent already exists, top stays the file itself.
        while (!top.getParentFile().exists()) {
            top = top.getParentFile();
        }
        if (top != file) {
            laid.add(top);
        } else {
            laid.add(file);
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    protected void layExternal(String name, byte[] data) throws IOException {
        lay(new File(EXTERNAL, name), data);
    }

    /** The platform's key layout for the pad, and the pad attached (shared/NOTES.md). */
    protected void attachPad() throws IOException {
        lay(new File("/system/usr/keylayout/Vendor_2717_Product_3101.kl"), KL.getBytes(StandardCharsets.UTF_8));
        // Declaring both gamepad and joystick sources lets the device stand behind both padKey and
        // padMotion events.
        InputDevice device = new InputDevice.Builder().setId(PAD_ID).setName(PAD)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        inputManager().addInputDevice(device);
    }

    protected static ShadowInputManager inputManager() {
        Context context = RuntimeEnvironment.getApplication();
        // The shadow is Robolectric's handle for adding fake devices to the input manager.
        return (ShadowInputManager) Shadow.extract(context.getSystemService(InputManager.class));
    }

    /** A k.b table: each entry is {key, target code, arguments...}. */
    protected static byte[] table(int[]... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        out.writeByte(entries.length);
        for (int[] entry : entries) {
            for (int value : entry) {
                out.writeShort(value);
            }
        }
        return bytes.toByteArray();
    }

    protected static KeyEvent padKey(int action, int scanCode) {
        long now = SystemClock.uptimeMillis();
        // The key code is left UNKNOWN, so only scan code and device id identify the button.
        return new KeyEvent(now, now, action, KeyEvent.KEYCODE_UNKNOWN, 0, 0, PAD_ID, scanCode, 0,
                InputDevice.SOURCE_GAMEPAD);
    }

    /** A joystick event from the pad with {axis, value} pairs. */
    protected static MotionEvent padMotion(float... axisValues) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        // Reads the values in pairs, so an odd number of arguments throws
        // ArrayIndexOutOfBoundsException. padMotion(MotionEvent.AXIS_X, 0.5f) sets X to 0.5.
        for (int i = 0; i < axisValues.length; i += 2) {
            coords.setAxisValue((int) axisValues[i], axisValues[i + 1]);
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1f, 1f, PAD_ID, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }

    /** The overlay cursor while it shows, else null. */
    protected ImageView cursorView() {
        WindowManager wm = (WindowManager) game.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Returns the first ImageView among the views added to the window manager, so it relies on
        // the cursor being the only one.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof ImageView) {
                return (ImageView) view;
            }
        }
        return null;
    }

    protected WindowManager.LayoutParams cursorWindow() {
        ImageView view = cursorView();
        return view == null ? null : (WindowManager.LayoutParams) view.getLayoutParams();
    }

    protected List<Integer> keyCodes() {
        List<Integer> codes = new ArrayList<Integer>();
        for (KeyEvent event : game.keys) {
            // Up events are stored negated, so pressing and releasing BUTTON_X (99) gives [99,
            // -99].
            codes.add(event.getAction() == KeyEvent.ACTION_DOWN ? event.getKeyCode() : -event.getKeyCode());
        }
        return codes;
    }

    protected List<String> touches() {
        List<String> list = new ArrayList<String>();
        for (MotionEvent event : game.touches) {
            // Formats the event as action, then the acting pointer's coordinates cut to ints, then
            // the pointer count, such as ACTION_DOWN@160,235/1.
            list.add(MotionEvent.actionToString(event.getAction()) + "@" + (int) event.getX(event.getActionIndex())
                    + "," + (int) event.getY(event.getActionIndex()) + "/" + event.getPointerCount());
        }
        return list;
    }
}
