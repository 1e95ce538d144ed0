/*
 * Device listener that, on each add or removal, sends a 0x01 message carrying a connected or
 * removed notice to GlobalData.handler, which ToastHandler shows as a toast. It then posts event 2
 * to GlobalData.controller with the monitor's current device count. Both GlobalData fields must be
 * set first, or these calls throw NullPointerException.
 */
package com.talsavia.ptsdk.input2;

import android.os.Message;

import com.talsavia.ptsdk.input.global.GlobalData;

public class GamepadListener implements InputDeviceMonitor.DeviceListener {

    @Override
    public int getId() {
        return 2990;
    }

    @Override
    public void onDeviceAdded() {
        Message msg = Message.obtain();
        msg.what = 0x01;
        msg.obj = "新手柄已连接";
        GlobalData.handler.sendMessage(msg);
        GlobalData.controller.postEvent(2, Integer.valueOf(InputDeviceMonitor.getInstance().getDeviceCount()));
    }

    @Override
    public void onDeviceRemoved() {
        Message msg = Message.obtain();
        msg.what = 0x01;
        msg.obj = "手柄已拔出";
        GlobalData.handler.sendMessage(msg);
        GlobalData.controller.postEvent(2, Integer.valueOf(InputDeviceMonitor.getInstance().getDeviceCount()));
    }
}
