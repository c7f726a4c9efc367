/*
 * Returns the current Wi-Fi SSID without quotes, or null when Wi-Fi is not enabled, no connection
 * info is given, or the platform reports the placeholder "<unknown ssid>".
 */
package tw.norrafen.iBabyViewer;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtil {

    /**
     * 获取WIFI的名称
     */
    public static String curWifiName(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            // WIFI没有开启
            return null;
        }

        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

        // getSSID wraps names in double quotes; removing every quote yields the bare name.
        String wifiName = wifiInfo != null ? wifiInfo.getSSID().replace("\"", "") : null;

        if (wifiName == null || wifiName.equals("<unknown ssid>")) {
            // 没有获得到wifi的名字
            // 匹配不到wifi的名字
            return null;
        }
        return wifiName;
    }
}
