package tw.norrafen.iBabyViewer;

import android.content.Context;
import android.content.SharedPreferences;

import com.mars.cloud.Tools;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Registers this phone with the push server (address from the "push.url" setting) under an id
 * made once and kept in the app's preferences.
 */
public class GCMReceiver {
    /** This phone's id once it is registered; IOTCGCMService sends subscriptions only then. */
    static volatile String _Token = null;

    public static void Init(Context context, String senderId, String packageName, String deviceInfoFile) {
        try {
            SharedPreferences pref = context.getSharedPreferences("push", Context.MODE_PRIVATE);
            String token = pref.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                pref.edit().putString("token", token).commit();
            }

            if (Send("/register?token=" + Enc(token) + "&sender=" + Enc(senderId) + "&app=" + Enc(packageName))) {
                Tools.Log_2.Print(3, "Push registration done: " + token);
                _Token = token;
                // Cameras made before the registration subscribe now.
                IOTCGCMService.SendAll();
            }
        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, new Object() {
            }.getClass());
        }
    }

    /** Sends one request to the push server; true when it answers 200. */
    static boolean Send(String pathAndQuery) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(System.getProperty("push.url", "http://localhost:32180") + pathAndQuery);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Tools.Log_2.Print(3, "Push server not reached: " + e);
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    static String Enc(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
