package tw.norrafen.iBabyViewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mars.cloud.P2PTunnel;
import com.mars.cloud.Tools;
import com.mars.partial.CameraSet;
import com.mars.partial.DatabaseManager;
import com.mars.partial.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu page: the stored cameras with their status, and the way to the support page. Its statics
 * add, reset and close the cameras for the rest of the app.
 */
public class DeviceListActivity extends Activity {
    private ArrayAdapter<String> adapter = null;

    /** Stores the camera, saves the list and connects it; VideoActivity's list shows it on its next refresh. */
    public static void AddDevice(DeviceInfo info) {
        try {
            if (!DatabaseManager.Add(info)) {
                Tools.Log_2.Print(3, "AddDevice: already stored " + info.UID);
                return;
            }
            DatabaseManager.SaveData(VideoActivity._DeviceInfoFile);
            VideoActivity.CreateCamera(info);
        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, new Object() {
            }.getClass());
        }
    }

    /** Drops and reconnects every stored camera with its credentials. */
    public static void ResetAllCamera() {
        try {
            for (int i = 0; i < DatabaseManager.DataCount(); i++) {
                DeviceInfo info = (DeviceInfo) DatabaseManager.Get(i);
                P2PTunnel tunnel = CameraSet.GetTunnel(info.UID);
                if (tunnel != null) {
                    tunnel.Release();
                    tunnel.Reset(info.UID, info.View_Account, info.View_Password);
                }
            }
        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, new Object() {
            }.getClass());
        }
    }

    /** Drops every stored camera's connection. */
    public static void CloseAllCamera() {
        try {
            for (int i = 0; i < DatabaseManager.DataCount(); i++) {
                P2PTunnel tunnel = CameraSet.GetTunnel(((DeviceInfo) DatabaseManager.Get(i)).UID);
                if (tunnel != null) {
                    tunnel.Release();
                }
            }
        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, new Object() {
            }.getClass());
        }
    }

    /** A dialog with one button that closes it, on the activity's UI thread; callable from any thread. */
    public static void showAlert(final Context context, final CharSequence title, final CharSequence message, final CharSequence button) {
        final Activity activity = (Activity) context;
        Tools.runOnUiThreadSafe(activity, new Runnable() {
            public void run() {
                if (activity.isFinishing()) return;
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(true)
                        .setPositiveButton(button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.lstDevices)).setAdapter(adapter);
        findViewById(R.id.btnSupport).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(DeviceListActivity.this, SupportActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows read "name [status]", as on the camera list.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < DatabaseManager.DataCount(); i++) {
            DeviceInfo info = (DeviceInfo) DatabaseManager.Get(i);
            rows.add(info.NickName + " [" + VideoActivity.GetConnectStatus(CameraSet.GetTunnel(info.UID), info.ChannelIndex) + "]");
        }
        adapter.clear();
        adapter.addAll(rows);
    }
}
