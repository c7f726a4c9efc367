// Stand-in for the camera SDK's device checks: a rooted-phone test by the su binary in Android's own locations.
package com.mars.partial;

import java.io.File;

public class Utils {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
            "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su",
            "/system/app/Superuser.apk"};

    // True when an su binary (or the Superuser app) is found; the argument is not used.
    public static boolean IsSystemRooted(int unused) {
        for (String p : SU_PATHS) {
            if (new File(p).exists()) return true;
        }
        return false;
    }
}
