/*
 * Runs one GET off the UI thread with 3 second connect and read timeouts and returns the response
 * body trimmed. A non-200 answer, an empty body or any exception yields null.
 */
package tw.norrafen.iBabyViewer;

import android.os.AsyncTask;

import com.mars.cloud.Tools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the newest version string from the address in the "version.url" setting; null when it
 * can't be read.
 */
public class VersionChecker extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(System.getProperty("version.url", "http://localhost:32190/version"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined again with newlines, so trim drops only the outer whitespace: a
                // body of "1.0.7\n" returns "1.0.7".
                text.append(line).append('\n');
            }
            reader.close();
            String version = text.toString().trim();
            return version.length() > 0 ? version : null;
        } catch (Exception e) {
            Tools.Log_2.Print(3, "Version check failed: " + e);
            return null;
        } finally {
            // Runs on every return path, the early null returns included.
            if (conn != null) conn.disconnect();
        }
    }
}
