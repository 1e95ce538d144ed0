/*
 * Links an activity's lifecycle and input events to the controller bridge, the device monitor and
 * an on-screen mouse cursor. Key and motion events from devices the monitor tracks go to
 * MouseCursor and MotionEventTranslator. Other key events are decided by AppConfig.rcMode. The
 * same CommandSink is handed to the translator and to a polling MouseThread, which moves the
 * cursor overlay by the sink's dx and dy every 20 ms and hides it after 4 s of no movement. On
 * resume, setActivity must run before startMouse, because startMouse attaches the overlay to the
 * stored activity. On pause, stopMouse runs, the controller disconnects and the device listener is
 * removed.
 */
package com.talsavia.ptsdk.input;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.talsavia.ptsdk.activity.GrapeBaseActivity;
import com.talsavia.ptsdk.activity.GrapeBaseOriginalActivity;
import com.talsavia.ptsdk.bridge.InputBridge;
import com.talsavia.ptsdk.debug.DebugLog;
import com.talsavia.ptsdk.input2.GamepadListener;
import com.talsavia.ptsdk.input2.InputDeviceInfo;
import com.talsavia.ptsdk.input2.InputDeviceMonitor;
import com.talsavia.ptsdk.input2.MouseCursorOverlay;
import com.talsavia.ptsdk.input.global.CommandSink;
import com.talsavia.ptsdk.input.global.GlobalData;
import com.talsavia.ptsdk.input.translate.MotionEventTranslator;
import com.talsavia.ptsdk.input.translate.MouseCursor;
import com.talsavia.ptsdk.analytics.Statistics;

public class Grape2Manager
{
    private static Grape2Manager instance = null;

    private Activity activity;
    private InputDeviceMonitor deviceMonitor;
    /**
     * Non-null only between startMouse and stopMouse, and set only when AppConfig.mouseShow is
     * true.
     */
    public MouseCursorOverlay cursorOverlay;
    private MouseCursor mouseCursor;
    private MotionEventTranslator motionTranslator;
    private CommandSink commandSink;
    private MouseThread mouseThread;

    private Grape2Manager()
    {
        deviceMonitor = InputDeviceMonitor.getInstance();
        motionTranslator = new MotionEventTranslator();
        commandSink = new CommandSink(1, 0, 0);
        // The translator is given this sink here, and startMouse gives the same object to each new
        // MouseThread, which reads its dx and dy.
        motionTranslator.dispatch(commandSink);
        mouseCursor = new MouseCursor();
    }

    public static Grape2Manager getInstance()
    {
        if (instance != null)
            return instance;
        instance = new Grape2Manager();
        return instance;
    }

    /**
     * Both activity classes are looked up by name, and only the first one GlobalData.activity is
     * an instance of gets the call. If it is an instance of neither, nothing happens.
     */
    public static void forcePause()
    {
        Class<GrapeBaseActivity> runnerClass = null;
        try
        {
            runnerClass = (Class<GrapeBaseActivity>) Class.forName("com.talsavia.ptsdk.activity.GrapeBaseActivity");
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }

        Class<GrapeBaseOriginalActivity> runnerClass2 = null;
        try
        {
            runnerClass2 = (Class<GrapeBaseOriginalActivity>) Class.forName("com.talsavia.ptsdk.activity.GrapeBaseOriginalActivity");
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }

        Class<?> clazz = GlobalData.activity.getClass();

        if (runnerClass.isAssignableFrom(clazz))
        {
            GrapeBaseActivity act = (GrapeBaseActivity) GlobalData.activity;
            act.forcePause();
            DebugLog.logInfo("Grape2Manager", "GrapeBaseActivity force pause");
        }
        else
        {
            if (runnerClass2.isAssignableFrom(clazz))
            {
                GrapeBaseOriginalActivity act = (GrapeBaseOriginalActivity) GlobalData.activity;
                act.forcePause();
                DebugLog.logInfo("Grape2Manager", "GrapeBaseOriginalActivity force pause");
            }
        }
    }

    /**
     * Follows the same lookup and order as forcePause, but calls forceResume.
     */
    public static void forceResume()
    {
        Class<GrapeBaseActivity> runnerClass = null;
        try
        {
            runnerClass = (Class<GrapeBaseActivity>) Class.forName("com.talsavia.ptsdk.activity.GrapeBaseActivity");
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }

        Class<GrapeBaseOriginalActivity> runnerClass2 = null;
        try
        {
            runnerClass2 = (Class<GrapeBaseOriginalActivity>) Class.forName("com.talsavia.ptsdk.activity.GrapeBaseOriginalActivity");
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }

        Class<?> clazz = GlobalData.activity.getClass();
        if (runnerClass.isAssignableFrom(clazz))
        {
            GrapeBaseActivity act = (GrapeBaseActivity) GlobalData.activity;
            act.forceResume();
            DebugLog.logInfo("Grape2Manager", "GrapeBaseActivity force resume");
        }
        else
        {
            if (runnerClass2.isAssignableFrom(clazz))
            {
                GrapeBaseOriginalActivity act = (GrapeBaseOriginalActivity) GlobalData.activity;
                act.forceResume();
                DebugLog.logInfo("Grape2Manager", "GrapeBaseOriginalActivity force resume");
            }
        }
    }

    /**
     * AppConfig.load must have run already, because the package and game names sent here come from
     * its static fields. The last call sends the monitor's current device count to the controller.
     */
    public void initController(Activity activity)
    {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        InputBridge.init(activity, activity.getApplicationContext(), wm);
        GlobalData.controller = InputBridge.create();
        GlobalData.controller.setPackage(AppConfig.packageName);
        GlobalData.controller.connect();

        GlobalData.controller.setGameName(AppConfig.gameName);

        GlobalData.controller.send(2, Integer.valueOf(deviceMonitor.getDeviceCount()));
    }

    public boolean dispatchKey(KeyEvent event)
    {
        // Key events from a tracked device return true even when getDevice returns null and
        // nothing handles them.
        if (deviceMonitor.hasDevice(event.getDeviceId()))
        {
            InputDeviceInfo device = deviceMonitor.getDevice(event.getDeviceId());
            if (device != null)
                mouseCursor.handleDeviceKey(device, event);

            return true;
        }

        // Checks run in order: cursor keys return true, then back keys return false, and only
        // after that does rcMode decide.
        if (mouseCursor.isCursorKey(event))
            return true;

        if (mouseCursor.isBackKey(event))
            return false;

        // RC_TWO lets MouseCursor decide, RC_ONE returns false, and any other value, RC_OFF
        // included, returns true.
        if (AppConfig.rcMode == AppConfig.RC_TWO)
            return mouseCursor.handleKey(event);
        else if (AppConfig.rcMode == AppConfig.RC_ONE)
            return false;

        return true;
    }

    public boolean dispatchMotion(MotionEvent event)
    {
        // Only motion from tracked devices is translated. All other motion returns false
        // untouched.
        if (deviceMonitor.hasDevice(event.getDeviceId()))
        {
            InputDeviceInfo device = deviceMonitor.getDevice(event.getDeviceId());
            if (device != null)
                motionTranslator.translateMotion(device, event);

            return true;
        }

        return false;
    }

    public void startMouse()
    {
        if (AppConfig.mouseShow)
        {
            // Stopping first records the old overlay's visibility in its enabled flag and asks any
            // running thread to stop, so two threads do not keep moving the cursor.
            stopMouse();
            cursorOverlay = MouseCursorOverlay.getInstance();
            cursorOverlay.attach(activity);
            // The cursor reappears only if the flag set by the last stopMouse says it was visible
            // then. On a first start, the flag is whatever the overlay reports.
            if (cursorOverlay.isEnabled())
                cursorOverlay.show();

            // The thread copies cursorOverlay when it is built, so it must be created after the
            // overlay is assigned above.
            mouseThread = new MouseThread(commandSink);
            mouseThread.start();
        }
    }

    /**
     * The enabled flag records whether the cursor was visible at stop time, and startMouse uses it
     * to show the cursor again. The thread is only asked to stop and may finish one more 20 ms
     * tick, which uses its own reference to the overlay.
     */
    public void stopMouse()
    {
        if (cursorOverlay != null)
        {
            if (cursorOverlay.isVisible())
            {
                cursorOverlay.hide();
                cursorOverlay.setEnabled(true);
            }
            else
            {
                cursorOverlay.setEnabled(false);
            }

            // Clearing the field does not stop a thread that is already running from using its own
            // copy.
            cursorOverlay = null;
            if (mouseThread != null && mouseThread.isAlive())
                mouseThread.requestStop();
        }
    }

    /**
     * Each resume replaces the stored activity and handler and calls initController again, which
     * creates and connects a new controller.
     */
    public void setActivity(Activity activity)
    {
        this.activity = activity;
        GlobalData.activity = activity;

        motionTranslator.init(activity);
        mouseCursor.init(activity);
        initController(activity);
        GlobalData.handler = new ToastHandler(activity);
    }

    public void onActivityPause(Activity activity)
    {
        DebugLog.logInfo("Grape2Manager", "onActivityPause() is called");
        stopMouse();

        // Checking first means a controller that is already disconnected is not disconnected
        // again.
        if (GlobalData.controller.isConnected())
            GlobalData.controller.disconnect();

        // A new GamepadListener is added on each resume, so this removal pairs with that add.
        deviceMonitor.removeListener(2990);
    }

    public void onActivityResume(Activity activity)
    {
        DebugLog.logInfo("Grape2Manager", "onActivityResume() is called");
        setActivity(activity);
        startMouse();

        deviceMonitor.addListener(new GamepadListener());
    }

    /**
     * The session starts and the devices reload on each start, before the resume steps run.
     */
    public void onActivityStart(Activity activity)
    {
        Statistics.startSession();
        deviceMonitor.reloadDevices();
    }

    public void onActivityStop(Activity activity)
    {
        Statistics.stopSession();
    }

    /**
     * Polls the shared sink every 20 ms until requestStop clears running. An interrupt only prints
     * its trace and does not end the loop.
     */
    public class MouseThread extends Thread
    {
        private CommandSink sink; // 指令接收器对象
        private EventMapper eventMapper;
        private int elapsed;
        private volatile boolean running; // 运行标志，可用来停止线程
        private MouseCursorOverlay overlay = cursorOverlay; // stopMouse clears the field, not this

        public MouseThread(CommandSink sink)
        {
            eventMapper = EventMapper.getInstance();

            this.sink = sink;
            running = true;
        }

        public void requestStop()
        {
            running = false;
        }

        @Override
        public void run()
        {
            DebugLog.logInfo("Grape2MouseThread", "Grape2MouseThread started");

            // running is volatile, so a requestStop call from another thread is seen on the next
            // loop check.
            while (running)
            {
                // The cursor moves only when the mapper reports mode 1, meaning code 242 does not
                // hold the file-loaded entry. Movement resets the idle count.
                if ((sink.dx != 0 || sink.dy != 0) && eventMapper.getMode() == 1)
                {
                    // 处理鼠标事件，并更新计数
                    overlay.moveBy(sink.dx, sink.dy);
                    overlay.postShow();
                    elapsed = 0;
                }
                else
                {
                    elapsed += 20;
                    // The reset value, 4100, is still above 4000, so postHide keeps being called
                    // after the cap. Hiding begins after 200 idle ticks of 20 ms.
                    if (elapsed > 100000)
                        // 限制计数，防止整数溢出
                        elapsed = 4100;
                    // 4 秒自动隐藏光标图片
                    if (elapsed > 4000)
                        overlay.postHide();
                }

                try
                {
                    Thread.sleep(20);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            DebugLog.logInfo("Grape2MouseThread", "Grape2MouseThread stopped");
        }
    }

}
