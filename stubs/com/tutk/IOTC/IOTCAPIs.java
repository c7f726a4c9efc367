// Stand-in for the camera SDK's connection library: reports the replacement's own version.
package com.tutk.IOTC;

public class IOTCAPIs {
    public static String GetVersion() {
        return "IOTC stand-in 1.0";
    }
}
