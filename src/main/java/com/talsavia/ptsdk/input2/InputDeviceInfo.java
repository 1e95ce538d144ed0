/*
 * Record of one input device: id, name, descriptor, three integer maps and a type. The constructor
 * stores the map references it is given. Two static checks look up a live device id through
 * InputDevice; both return false when the id is unknown.
 */
package com.talsavia.ptsdk.input2;

import android.view.InputDevice;

import java.util.HashMap;

public class InputDeviceInfo {

    public int id;
    public String name;
    public String descriptor;
    public HashMap<Integer, Integer> keyMap;
    public HashMap<Integer, Integer> scanCodeMap;
    public HashMap<Integer, Integer> axisMap;
    public int type;
    public static int deviceCount = 0;

    public InputDeviceInfo(String name, int id, String descriptor, HashMap<Integer, Integer> keyMap, HashMap<Integer, Integer> scanCodeMap, HashMap<Integer, Integer> axisMap, int type) {
        this.name = name;
        this.id = id;
        this.descriptor = descriptor;
        this.keyMap = keyMap;
        this.scanCodeMap = scanCodeMap;
        this.axisMap = axisMap;
        this.type = type;
    }

    public static boolean isGamepad(int deviceId) {
        boolean result = false;
        InputDevice inputDevice = InputDevice.getDevice(deviceId);
        if (inputDevice != null) {
            int sources = inputDevice.getSources();
            // The masked value can never exceed SOURCE_GAMEPAD, so this holds only when every
            // SOURCE_GAMEPAD bit is set. A keyboard source shares only the button class bit, so it
            // fails.
            result = (sources & InputDevice.SOURCE_GAMEPAD) >= InputDevice.SOURCE_GAMEPAD;
        }
        return result;
    }

    public static boolean isXboxDevice(int deviceId) {
        InputDevice inputDevice = InputDevice.getDevice(deviceId);
        if (inputDevice == null) {
            return false;
        }
        // Lowercasing makes the "xbox" and "x-box" matches case-insensitive; the device must also
        // pass isGamepad.
        String deviceName = inputDevice.getName().toLowerCase();
        return isGamepad(deviceId) && ((deviceName.indexOf("xbox") != -1) || (deviceName.indexOf("x-box") != -1));
    }

}
