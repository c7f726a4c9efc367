package tw.norrafen.iBabyViewer;

/**
 * The app's own Wi-Fi helper (not android.net.wifi.WifiManager).
 */
public class WifiManager {
    /** True for the 2.4 GHz band's channel frequencies, 2412 MHz (channel 1) to 2484 MHz (channel 14). */
    public static boolean is24GHzWifi(int frequency) {
        return frequency >= 2412 && frequency <= 2484;
    }
}
