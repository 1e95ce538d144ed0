/*
 * Lazily created singleton in front of EventMapper and InputDeviceMonitor, through which
 * translators fetch mapping entries and per-device axis codes.
 */
package com.talsavia.ptsdk.input;

import com.talsavia.ptsdk.input2.InputDeviceMonitor;

/**
 * 翻译器查询映射表与设备轴映射的入口
 */
public class InputEventHub {
    private static InputEventHub instance;

    // 映射表有自己的241项时，左摇杆不转为方向键，而交给该项处理
    public boolean leftStickMapped;

    private InputEventHub() {
        // Takes the first snapshot of hasCode241. notifyChanged must run again after the mapping
        // table changes, or leftStickMapped keeps the old value.
        notifyChanged();
    }

    public static InputEventHub getInstance() {
        if (instance == null)
            instance = new InputEventHub();
        return instance;
    }

    public ReportData getReport(int code) {
        return EventMapper.getInstance().get(code);
    }

    public boolean isEnabled() {
        return EventMapper.getInstance().isReady();
    }

    public void notifyChanged() {
        leftStickMapped = EventMapper.getInstance().hasCode241;
    }

    /**
     * 设备没有映射该轴时返回轴本身
     */
    public int getAxisCode(int deviceId, int axis) {
        int mapped = InputDeviceMonitor.getInstance().mapAxis(deviceId, axis);
        // Example: if the monitor returns -1 for axis 0, then 0 is used unchanged.
        return mapped == -1 ? axis : mapped;
    }
}
