// Stand-in for the camera SDK's audio/video library: reports the replacement's own version.
package com.tutk.IOTC;

public class AVAPIs {
    public static String GetVersion() {
        return "AV stand-in 1.0";
    }
}
