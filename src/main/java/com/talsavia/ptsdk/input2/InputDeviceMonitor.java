/*
 * Keeps a list of the gamepads that are plugged in, each with maps that turn its Android keycodes,
 * raw scan codes and axes into internal codes, and rebuilds that list when a node under /dev/input
 * is created or deleted. refreshDevices walks the InputDevice ids and filters them by name and by
 * InputDeviceInfo.isGamepad. For each device left, it builds a Vendor/Product/Version hardware id
 * from /proc/bus/input/devices. It then loads either a system .kl layout alone, or a bundled .pkl
 * file merged with the .kl. The map* methods look codes up in the most recently published list.
 * Registering a listener starts the directory watch, listeners are told after each rescan, and
 * removing the last one stops the watch.
 */
package com.talsavia.ptsdk.input2;

import android.os.FileObserver;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.analytics.Statistics;
import com.talsavia.ptsdk.debug.ByteUtil;
import com.talsavia.ptsdk.debug.DebugLog;
import com.talsavia.ptsdk.debug.ResourceLoader;
import com.talsavia.ptsdk.input.InputEventHub;
import com.talsavia.ptsdk.input.global.GlobalData;
import com.talsavia.ptsdk.input.global.KeyCodeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton that watches /dev/input for node creation and deletion, rebuilds the list of
 * recognised gamepads with their key and axis maps, and tells registered listeners. It is not
 * synchronized; onEvent runs on the FileObserver thread, so a rescan fills a new device list and
 * only then swaps it in for the map methods.
 */
public class InputDeviceMonitor extends FileObserver{
    
    /**
     * Directories searched in this order for <hardwareId>.kl; the first file found wins, and
     * Generic.kl is used only when no directory has a match.
     */
    private static final String[] keyLayoutPaths = new String[]{"/system/usr/keylayout/", "/data/system/devices/keylayout/"};
    /**
     * Replaced as a whole by refreshDevices and never changed in place, so lookups walk a list
     * that is complete.
     */
    private volatile ArrayList<InputDeviceInfo> devices;
    /**
     * Matched exactly and case-sensitively against InputDevice.getName(); a match drops the device
     * before the gamepad check.
     */
    private static final String[] ignoredDeviceNames = new String[]{"xxyyzz_kbd", "LenovoTVkeypad", "LenovoTVMouse","mtkinp_events"};
    /**
     * A device named here is still listed, but its maps come from loadKeyLayout rather than a .pkl
     * file.
     */
    private static final String[] excludedDeviceNames = new String[]{};
    private static final String[] knownDeviceNames = new String[]{"ECJOY A2811D"};
    /**
     * Keyed by the lowercased device name; a hit here skips the /proc/bus/input/devices scan in
     * getHardwareId. Filled by the static block at the end of the class.
     */
    private static final HashMap<String, String> knownHardwareIds = new HashMap<String, String>();
    /**
     * Holds at most one listener per getId() value; while it is non-empty the observer should be
     * watching.
     */
    private ArrayList<DeviceListener> listeners;
    private static InputDeviceMonitor instance;
    
    /**
     * Watches only CREATE and DELETE in /dev/input. The first scan runs here, but watching starts
     * only with the first addListener call.
     */
    private InputDeviceMonitor() {
        super("/dev/input", FileObserver.CREATE | FileObserver.DELETE);
        devices = new ArrayList<InputDeviceInfo>();
        listeners = new ArrayList<DeviceListener>();
        refreshDevices();
    }
    
    public static InputDeviceMonitor getInstance() {
        if(instance == null) {
            instance = new InputDeviceMonitor();
        }
        return instance;
    }
    
    /**
     * Reads only a .kl layout, used for Xbox pads and excluded names. keyMap maps the Android
     * keycode named in the file to the internal code from KeyCodeMap, scanCodeMap maps the raw
     * scan code to that same code, and axisMap maps the internal axis code to the Android axis.
     */
    private boolean loadKeyLayout(int deviceId, HashMap<Integer, Integer> keyMap,
            HashMap<Integer, Integer> scanCodeMap, HashMap<Integer, Integer> axisMap) throws IOException{
        // A null id or an I/O failure returns false, and refreshDevices then leaves the device
        // out.
        String hardwareId = null;
        try {
            hardwareId = this.getHardwareId(deviceId);
            if (hardwareId == null) {
                return false;
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            return false;
        }
        BufferedReader reader;
        String line;
        String[] lines;
        File file = null;
        // Each directory is tried with the full id and then with the last 13 characters removed,
        // which drops "_Version_xxxx". For example, Vendor_1234_Product_5678_Version_0001 is tried
        // first, then Vendor_1234_Product_5678.
        for(String path : keyLayoutPaths) {
            File fp = new File(path + hardwareId + ".kl");
            if (fp.exists()) {
                file = fp;
                break;
            }
            fp = new File(path + hardwareId.substring(0, hardwareId.length() - 13) + ".kl");
            if (fp.exists()) {
                file = fp;
                break;
            }
        }
        // Generic.kl is a last resort; if it is also missing, the device is not listed.
        if (file == null) {
            File fp2 = new File("/system/usr/keylayout/Generic.kl");
            if (!fp2.exists()) {
                DebugLog.logError("InputDeviceManager", "Can not find kl for "+hardwareId);
                return false;
            }
            DebugLog.logWarn("InputDeviceManager", "Not find the hardware kl, use Generic.kl - "+hardwareId);
            file = fp2;
        }
        reader = new BufferedReader(new FileReader(file));
        while (true) {
            line = reader.readLine();
            if (line == null)
                break;
            // Lowercasing lets keywords match in any case. Names are uppercased again before
            // keyCodeFromString and axisFromString, so "key 304 BUTTON_A" yields KEYCODE_BUTTON_A.
            line = line.trim().toLowerCase();
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            lines = ByteUtil.split(line);
            
            // Lines whose second token is "usage" are HID-usage entries with no scan code, so they
            // are skipped.
            if (!lines[1].equals("usage")) {
            	if(lines[0].equals("key")) {
                    // Integer.decode accepts decimal or 0x-prefixed hex. A negative result from
                    // mapButton means the scan code has no internal button, so the line adds
                    // nothing to either map.
                    int keyCode = KeyCodeMap.mapButton(Integer.decode(lines[1]));
                    if (keyCode < 0) {
                        DebugLog.logWarn("InputDeviceManager", "Can not get keycode for scanncode: "+Integer.decode(lines[1]));
                    } else {
                        // Two maps are filled from one line: the Android keycode named in the file
                        // and the raw scan code both lead to the same internal code.
                        keyMap.put(KeyEvent.keyCodeFromString("KEYCODE_"+lines[2].toUpperCase()), 
                                keyCode);
                        scanCodeMap.put(Integer.decode(lines[1]), keyCode);
                    }
                } else if (lines[0].equals("axis")) {
                    // Here the key of axisMap is the internal axis from the evdev code and the
                    // value is the Android axis, the reverse of keyMap's direction.
                    int axisCode = KeyCodeMap.mapEvdevAxis(Integer.decode(lines[1]));
                    if (axisCode < 0) {
                        DebugLog.logWarn("InputDeviceManager", "Can not get axiscode for scanncode: "+Integer.decode(lines[1]));
                    } else {
                        axisMap.put(axisCode,
                                MotionEvent.axisFromString("AXIS_"+lines[2].toUpperCase()));
                    }
                }
            }
        }
        reader.close();
        
        return true;
    }
    /**
     * Merges the bundled .pkl (scan code to internal code) with the device's .kl (scan code to
     * Android code). Both must load, or the device is rejected.
     */
    private boolean loadDeviceConfig(int deviceId, HashMap<Integer, Integer> keyMap,HashMap<Integer, Integer> scanCodeMap, HashMap<Integer, Integer> axisMap,HashMap<String, String> cfgMap) throws IOException{
        String hardwareId = null;
        try {
            hardwareId = this.getHardwareId(deviceId);
            if (hardwareId == null) {
                return false;
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            return false;
        }
        
        // 先解析pkl文件，pkl中的scancode优先级高于kl中的
        HashMap<Integer, Integer> pklKeyMap = new HashMap<Integer, Integer>();
        HashMap<Integer, Integer> pklAxisMap = new HashMap<Integer, Integer>();
        // A missing .pkl fails the whole device, so a non-Xbox pad without a bundled file is never
        // listed.
        if(!this.loadPklConfig(hardwareId, pklKeyMap, pklAxisMap,cfgMap)) {
            DebugLog.logError("InputDeviceManager", "Falid to analyse pkl file for "+hardwareId);
            return false;
        }
        
        // 解析kl文件获取标准的scancode配置，以便获取相应的keycode
        HashMap<Integer, Integer> klKeyMap = new HashMap<Integer, Integer>();
        HashMap<Integer, Integer> klAxisMap = new HashMap<Integer, Integer>();
        if(!this.loadKeyLayoutFile(hardwareId,klKeyMap,klAxisMap)) {
            DebugLog.logError("InputDeviceManager", "Falid to analyse kl file for "+hardwareId);
            return false;
        }
        
        // Example: pkl "key 304 5" with kl "key 304 BUTTON_A" gives keyMap[KEYCODE_BUTTON_A]=5 and
        // scanCodeMap[304]=5. A pkl scan code missing from the kl still goes into scanCodeMap, and
        // then only the scan-code lookup can map it.
        for(Integer srcScanCode : pklKeyMap.keySet()) {
            if(klKeyMap.get(srcScanCode) != null) {
                keyMap.put(klKeyMap.get(srcScanCode), pklKeyMap.get(srcScanCode));
            }
            scanCodeMap.put(srcScanCode, pklKeyMap.get(srcScanCode));
        }
        
        // Axes are kept only when the kl names the same raw code; the entry goes from the pkl
        // internal axis to the kl Android axis.
        for(Integer srcScanCode : pklAxisMap.keySet()) {
            if(klAxisMap.get(srcScanCode) != null) {
                axisMap.put(pklAxisMap.get(srcScanCode), klAxisMap.get(srcScanCode));
            }
        }
        return true;
    }

    /**
     * Uses the same file search as loadKeyLayout, but stores the raw names from the file: scan
     * code to Android keycode, and scan code to Android axis.
     */
    private boolean loadKeyLayoutFile(String hardwareId, HashMap<Integer, Integer> klKeyMap,HashMap<Integer, Integer> klAxisMap) throws IOException {
        BufferedReader reader;
        String line;
        String[] lines;
        File file = null;
        for(String path : keyLayoutPaths) {
            File fp = new File(path + hardwareId + ".kl");
            if (fp.exists()) {
                file = fp;
                break;
            }
            fp = new File(path + hardwareId.substring(0, hardwareId.length() - 13) + ".kl");
            if (fp.exists()) {
                file = fp;
                break;
            }
        }
        if (file == null) {
            File fp2 = new File("/system/usr/keylayout/Generic.kl");
            if (!fp2.exists()) {
                DebugLog.logError("InputDeviceManager", "Can not find kl for "+hardwareId);
                return false;
            }
            DebugLog.logWarn("InputDeviceManager", "Not find the hardware kl, use Generic.kl - "+hardwareId);
            file = fp2;
        }
        reader = new BufferedReader(new FileReader(file));
        while (true) {
            line = reader.readLine();
            if (line == null)
                break;
            line = line.trim().toLowerCase();
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            lines = ByteUtil.split(line);
            if (!lines[1].equals("usage")) {
                int srcScanCode = 0;
                // A scan code that cannot be decoded skips only that line, not the whole file.
                try {
                    srcScanCode = Integer.decode(lines[1]);
                } catch (NumberFormatException e) {
                    DebugLog.logWarn("InputDeviceManager", "unkonw srcScanCode ["+lines[1]+"] in kl");
                    continue;
                }
                if(lines[0].equals("key")) {
                    int keyCode = KeyEvent.keyCodeFromString("KEYCODE_"+lines[2].toUpperCase());
                    klKeyMap.put(srcScanCode, keyCode);
                } else if (lines[0].equals("axis")) {
                    int axisCode = MotionEvent.axisFromString("AXIS_"+lines[2].toUpperCase());
                    klAxisMap.put(srcScanCode, axisCode);
                }
            }
        }
        reader.close();
        return true;
    }

    /**
     * Reads c/<hardwareId>.pkl through ResourceLoader. The lines used are "key <scan> <internal>",
     * "axis <raw> <internal>" and "cfg_mouse_reverse <value>"; any other first token is ignored.
     */
    private boolean loadPklConfig(String hardwareId, HashMap<Integer, Integer> pklKeyMap,  HashMap<Integer, Integer> pklAxisMap,HashMap<String, String> cfgMap) throws NumberFormatException, IOException {
        String fileName = "c/"+hardwareId+".pkl";
        InputStream ins = ResourceLoader.openStream(GlobalData.activity,fileName);
        if (ins != null) {
            InputStreamReader reader = new InputStreamReader(ins);
            BufferedReader bfReader = new BufferedReader(reader);
            while (true) {
                String line = bfReader.readLine();
                if(line == null) {
                    break;
                }
                line = line.trim().toLowerCase();
                
                if (line.length() == 0 || line.charAt(0) == '#') {
                    continue;
                }
                String[] lines = ByteUtil.split(line);
                
                if(lines[0].equals("key")) {
                    // A repeated scan code overwrites the earlier entry, so the last line for that
                    // code wins.
                    pklKeyMap.put(Integer.decode(lines[1]), Integer.decode(lines[2]));
                } else if (lines[0].equals("axis")) {
                    pklAxisMap.put(Integer.decode(lines[1]), Integer.decode(lines[2]));
                } else if (lines[0].equals("cfg_mouse_reverse")) {
                    // The value is stored lowercased and as written; refreshDevices treats only
                    // "1" as on.
                    cfgMap.put("cfg_mouse_reverse", lines[1]);
                }
            }
            bfReader.close();
            ins.close();
            return true;
        }
        DebugLog.logError("InputDeviceManager", "Can not find pkl file: "+hardwareId);
        return false;
    }

    private String getHardwareId(int deviceId) throws IOException {
        InputDevice device = InputDevice.getDevice(deviceId);
        // Lowercased so it matches both the knownHardwareIds keys and the lowercased names in
        // /proc.
        String deviceName = device.getName().toLowerCase();
        if (knownHardwareIds.containsKey(deviceName)) {
            return knownHardwareIds.get(deviceName);
        }
        BufferedReader reader;
        FileReader fis = new FileReader("/proc/bus/input/devices");
        reader = new BufferedReader(fis);
        String info = null;
        // The file is read in blocks. Each "I:" line is stored in info and used only when a later
        // "N:" line in the same block matches. The first matching name wins, so devices with the
        // same name get the same id.
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                reader.close();
                fis.close();
                DebugLog.logError("InputDeviceManager", "Failed to get hardware Id for input id "+deviceId);
                return null;
            }
            if (line.length() == 0 || line.charAt(0) == ' ')
                continue;
            if (line.charAt(0) == 'I') {
                info = line.toLowerCase();
                continue;
            }
            // Characters 0 to 8 are `N: Name="` and the last is the closing quote, so `N:
            // Name="Pad X"` gives "Pad X".
            if (line.charAt(0) == 'N' && deviceName.equals(line.substring(9, line.length() - 1).toLowerCase())) {
                String vendorId, productId, versionId;
                // The first 18 characters are "i: bus=xxxx vendor", so id begins with "=" and each
                // value is the 4 characters after an "=". Example: "I: Bus=0003 Vendor=1234
                // Product=5678 Version=0001" becomes Vendor_1234_Product_5678_Version_0001.
                String id = info.substring(18);
                int index = id.indexOf('=');
                vendorId = id.substring(index + 1, index + 5);
                index = id.indexOf('=', index + 1);
                productId = id.substring(index + 1, index + 5);
                index = id.indexOf('=', index + 1);
                versionId = id.substring(index + 1, index + 5);
                StringBuffer result = new StringBuffer();
                result.append("Vendor_");
                result.append(vendorId);
                result.append("_Product_");
                result.append(productId);
                result.append("_Version_");
                result.append(versionId);
                reader.close();
                fis.close();
                DebugLog.logInfo("InputDeviceManager", "Get Hardware Id:"+result.toString()+", "+deviceId);
                return result.toString();
            }
        }
    }

    private void refreshDevices() {
        // This local list shadows the field and is published only at the end, so readers keep
        // seeing the old list until the scan finishes.
        ArrayList<InputDeviceInfo> devices = new ArrayList<InputDeviceInfo>();
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int deviceId : deviceIds) {
            if (deviceId < 0)
                continue;
            boolean exclude = false;
            InputDevice device = InputDevice.getDevice(deviceId);
            if (device == null) // unplugged since the id list was read
                continue;
            if(ignoredDeviceNames != null) {
                // i reaches the array length only when no name matched.
                int i=0;
                for(String ignoreName: this.ignoredDeviceNames) {
                    if (ignoreName.equals(device.getName())) {
                        break;
                    }
                    i++;
                }
                if(i<this.ignoredDeviceNames.length) {
                    DebugLog.logInfo("InputDeviceManager", "Ingore device: "+device.getName());
                    continue;
                }
            }
            
            if(excludedDeviceNames != null) {
                for(String excludeName: this.excludedDeviceNames) {
                    if (excludeName.equals(device.getName())) {
                        exclude = true;
                        break;
                    }
                }
            }
            
            if (!InputDeviceInfo.isGamepad(deviceId)) {
                continue;
            }
            // Fresh maps for each device, because InputDeviceInfo keeps these maps.
            HashMap<Integer, Integer> keyMap = new HashMap<Integer, Integer>();
            HashMap<Integer, Integer> scanCodeMap = new HashMap<Integer, Integer>();
            HashMap<Integer, Integer> axisMap = new HashMap<Integer, Integer>();
            HashMap<String, String> cfgMap = new HashMap<String, String>();
            
            try {
                boolean rc = false;
                
                //Xbox360手柄不适用系统键值映射，使用KL
                if (InputDeviceInfo.isXboxDevice(deviceId) || exclude ) {
                    rc = this.loadKeyLayout(deviceId, keyMap, scanCodeMap, axisMap);
                } else {
                    rc = this.loadDeviceConfig(deviceId, keyMap, scanCodeMap, axisMap, cfgMap);
                }
                // A failed load skips just this device; the others are still scanned.
                if (!rc)
                    continue;
            } catch (IOException e2) {
                e2.printStackTrace();
                continue;
            }
            boolean mouseReverse = false ;
            String cfgMouseReverse = cfgMap.get("cfg_mouse_reverse");
            if (cfgMouseReverse != null && cfgMouseReverse.equals("1")) {
                mouseReverse = true;
            }

            // Sets bit number InputDeviceInfo.deviceCount, read before this device's
            // InputDeviceInfo is built. For example, a value of 2 gives cfg 4.
            int cfg = 0 ;
              if (mouseReverse) {
            	cfg |=  1<<InputDeviceInfo.deviceCount;
              }
            InputDeviceInfo gamepad = new InputDeviceInfo(device.getName(),
                    device.getId(),"", keyMap, scanCodeMap, axisMap,cfg);
            devices.add(gamepad);
            DebugLog.logInfo("InputDeviceManager", "Add device: "+device.getName());
            DebugLog.logMap("InputDeviceManager", keyMap);
            DebugLog.logMap("InputDeviceManager", scanCodeMap);
            DebugLog.logMap("InputDeviceManager", axisMap); 
        }
        DebugLog.logInfo("InputDeviceManager", "Finished, Device Count: "+devices.size());
        // The single write of the field, so a lookup sees either the whole old list or the whole
        // new one.
        this.devices = devices;
    }
    
    public int mapKeyCode(int deviceId, int keyCode) {
        // KEYCODE_UNKNOWN is 0, so this return matches the 0 that mapKeyEvent gives when both
        // codes are 0.
        if(keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return KeyEvent.KEYCODE_UNKNOWN;
        }
        // D-pad codes are returned unchanged for every device, even one with no entry in the maps.
        if(keyCode==KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            return keyCode;
        }
        
        // The first device with this id and a matching entry wins. If nothing matches, the result
        // is -1, which callers must tell apart from a real code.
        for(InputDeviceInfo device : devices) {
            if (device.id == deviceId && device.keyMap != null) {
                Integer mapedKeycode = device.keyMap.get(keyCode);
                if (mapedKeycode != null) {
                    DebugLog.logInfo("InputDeviceManager", "Map key: "+keyCode+"->"+mapedKeycode);
                    return mapedKeycode;
                }
            }
        }
        DebugLog.logWarn("InputDeviceManager", "Not found key map for deviceId="+deviceId+", srcKeyCode="+keyCode);
        return -1;
    }
    
    public int mapKeyEvent(KeyEvent event) {
        int deviceId = event.getDeviceId();
        int scanCode = event.getScanCode();
        int keyCode  = event.getKeyCode();
        
        // When the event has a scan code, only the scan-code lookup is used; if that lookup
        // misses, the result is -1 and the keycode is not tried.
        if(scanCode != 0) {
            return this.mapScanCode(deviceId, scanCode);
        } else if(keyCode != 0) {
            return this.mapKeyCode(deviceId,keyCode);
        } else {
            return 0;
        }
    }
    
    /**
     * axis is an internal axis code, the key side of axisMap, and the result is the Android axis
     * constant, or -1 when no map has it.
     */
    public int mapAxis(int deviceId, int axis) {
        if (axis == -1) {
            return -1;
        }
        for(InputDeviceInfo device : devices) {
            if (device.id == deviceId && device.axisMap != null) {
                Integer mapAxis = device.axisMap.get(axis);
                if (mapAxis != null) {
                    DebugLog.logInfo("InputDeviceManager", "Map axis: "+axis+"->"+mapAxis);
                    return mapAxis;
                }
            }
        }
        DebugLog.logWarn("InputDeviceManager", "Not found axis map for deviceId="+deviceId+", srcKeyCode="+axis);
        return -1;
    }
    
    public int mapScanCode(int deviceId, int scanCode) {
        // A zero scan code means the event has none, so 0 comes back without a lookup.
        if (scanCode == 0) {
            return 0;
        }
        for(InputDeviceInfo device : devices) {
            if (device.id == deviceId && device.scanCodeMap != null) {
                Integer mappedCode = device.scanCodeMap.get(scanCode);
                if (mappedCode != null) {
                    DebugLog.logInfo("InputDeviceManager", "Map scanCode: "+scanCode+"->"+mappedCode);
                    return mappedCode;
                }
            }
        }
        DebugLog.logWarn("InputDeviceManager", "Not found key map for deviceId="+deviceId+", srcScanCode="+scanCode);
        return -1;
        
    }
    
    public InputDeviceInfo getDevice(int deviceId) {
        // An enhanced for loop reads the field once, so a rescan swapping the list during the loop
        // does not affect this pass.
        for(InputDeviceInfo inputdevice : this.devices){
            if(inputdevice.id == deviceId){
                return inputdevice;
            }
        }	
        return null;
    }
    
    public boolean hasDevice(int deviceId) {
        for (InputDeviceInfo inputdevice:this.devices) {
            if (inputdevice.id == deviceId) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * A listener with an id already present replaces the old one at the same position; otherwise
     * it is added at the end. startWatching runs on every call.
     */
    public void addListener(DeviceListener listener) {
        int size = this.listeners.size();
        int j=0;
        for(j=0;j<size;j++) {
            if(this.listeners.get(j).getId() == listener.getId()){
                this.listeners.remove(j);
                this.listeners.add(j, listener);
                break;
            }
        }
        if(j == size) {
            this.listeners.add(listener);
        }
        this.startWatching();
    }
    
    /**
     * Only the first listener with the id is removed. Watching stops once none are left.
     */
    public void removeListener(int listenerId) {
        int size = this.listeners.size();
        for (int i=0;i<size;i++) {
            if (this.listeners.get(i).getId() == listenerId) {
                this.listeners.remove(i);
                break;
            }
        }
        if (this.listeners.size() == 0) {
            this.stopWatching();
        }
    }
    
    public int getDeviceCount() {
        return this.devices.size();
    }

    /**
     * Rescans at once on the caller's thread, without notifying listeners.
     */
    public void reloadDevices() {
        this.refreshDevices();
    }

    @Override
    public void onEvent(int event, String path) {
        // Events without a file name carry nothing to act on.
        if (path == null || path.length() == 0) {
            return;
        }
        DebugLog.logInfo("InputDeviceManager", "Input Device plug ["+path+"]: "+event);
        try {
            // Blocks the observer thread for 1.5 s before the rescan, so events that arrive
            // meanwhile are handled one after another behind it.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The rescan runs before listeners are notified, so their callbacks already see the new
        // list and count.
        this.refreshDevices();
        
        if (this.listeners.size() == 0) {
            return;
        }
        // Only events equal to CREATE or DELETE notify anyone; any other value just rescans. Only
        // the add path also tells InputEventHub.
        switch(event) {
            case FileObserver.CREATE:
                for(int i=0;i<this.listeners.size();i++) {
                    this.listeners.get(i).onDeviceAdded();
                }
                InputEventHub.getInstance().notifyChanged();
                Statistics.recordGamepadAction(GlobalData.activity, this.devices.size(),"add");
                break;
            case FileObserver.DELETE:
                for(int i=0;i<this.listeners.size();i++) {
                    this.listeners.get(i).onDeviceRemoved();
                }
                Statistics.recordGamepadAction(GlobalData.activity, this.devices.size(),"remove");
                break;
                
        }
    }
    
    /**
     * getId() is what addListener and removeListener compare, so each listener needs a distinct,
     * stable id.
     */
    public interface DeviceListener {
        public int getId();
        public void onDeviceAdded();
        public void onDeviceRemoved();
    }
    static {
    	knownHardwareIds.put("小米蓝牙游戏手柄", "Vendor_2717_Product_3101_Version_0000");
    }
}
