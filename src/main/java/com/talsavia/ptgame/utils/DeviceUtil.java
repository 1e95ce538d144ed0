/*
 * Derives two device identifiers and caches each one in a static field after the first lookup. The
 * model string comes from the Hardware line of /proc/cpuinfo, and the serial is built from the MAC
 * address of a network interface. An empty result is cached too, so it is reused rather than
 * looked up again.
 */
package com.talsavia.ptgame.utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceUtil {

    private static String TAG = DeviceUtil.class.getCanonicalName();

    private static String MODEL = null;
    private static String SERIAL = null;

    public static String getModel() {
        Debug.d(TAG + ": getModel");
        String ret = "";
        if (MODEL == null) {
            Process process = null;
            InputStreamReader ir = null;
            String line = "";
            try {
                process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            } catch (IOException e1) {
                e1.printStackTrace();
                Debug.d(TAG + ": IOException :" + e1.getMessage());
            }
            ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // Scans lines until one starts with "Hardware"; the text after its first colon,
            // trimmed, is the model, so "Hardware : abc" yields "abc". Without such a line the
            // model stays empty.
            while (true) {
                try {
                    line = input.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }

                // end of /proc/cpuinfo without a Hardware line
                if (line == null) {
                    break;
                }

                if (!line.isEmpty()) {
                    Debug.v(TAG, "Get line:" +line);
                    if (line.startsWith("Hardware")) {
                        ret = line.substring(line.indexOf(":") + 1, line.length());
                        ret = ret.trim();
                        break;
                    }
                }
            }
            try {
                input.close();
                ir.close();
                process.destroy();
            } catch (IOException e) {
                e.printStackTrace();
                Debug.d(TAG + ": IOException :" + e.getMessage());
            }
            Debug.d(TAG + ": getModel end return mModel :" + ret);

            // Caches the result, even an empty one, so /proc/cpuinfo is read at most once per
            // process.
            MODEL = ret;
        } else {
            ret = MODEL;
        }
        return ret;
    }
    
    public static String getSerial() {
      Debug.d(TAG + ": getSerial ");
      String ret = null;
      if (SERIAL == null) {
          Enumeration<NetworkInterface> enumeration = null;
          try {
              enumeration = NetworkInterface.getNetworkInterfaces();
          } catch (SocketException e1) {
              e1.printStackTrace();
              // Returns null without caching when the interfaces can't be listed, so the next call
              // tries again.
              return null;
          }
          ret = "";
          // Takes the first wlan or eth interface whose hardware address is readable; if none
          // qualifies, the serial is cached as an empty string.
          while (enumeration.hasMoreElements()) {
              NetworkInterface networkInterface = enumeration.nextElement();
              if (networkInterface.getName().toLowerCase().startsWith("wlan")
                  || networkInterface.getName().toLowerCase().startsWith("eth")) {
                  byte mac[] = null;
                  try {
                      mac = networkInterface.getHardwareAddress();
                  } catch (SocketException e) {
                      e.printStackTrace();
                  }
                  if (mac == null) {
                      continue;
                  }
                  ret = "";

                  for (int i = 0; i < mac.length; i++) {
                      // Formats each byte as two lowercase hex digits with no separators. A value
                      // from 0 to 15 gets a leading zero, so 0x05 gives "05". A negative byte such
                      // as 0xA3 becomes "ffffffa3" as an int, and characters 6 to 8 keep "a3".
                      // Other bytes, such as 0x3C, give "3c".
                      if ((mac[i] & 0xf) == mac[i]) {
                          ret = ret + "0" + Integer.toHexString(mac[i]);
                      } else if ((mac[i] & 0x80) != 0) {
                          ret = ret + Integer.toHexString(mac[i]).substring(6, 8);
                      } else {
                          ret = ret + Integer.toHexString(mac[i]);
                      }
                  }
                  break;
              }
          }
          

          Debug.d(TAG + ": getSerial end :" + ret);
          
          SERIAL = ret;
      }else{
          ret = SERIAL;
      }
      return ret;
  }
}
