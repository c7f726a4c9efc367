// Stand-in for the camera SDK's earlier (V1) device store: an SQLite file "device.db" in the app's databases folder.
package com.mars.partial;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mars.cloud.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the cameras the old store holds, once, when made. Old schema:
 * device(_id INTEGER PRIMARY KEY, dev_uid TEXT, dev_nickname TEXT, dev_name TEXT, view_acc TEXT, view_pwd TEXT,
 * channel INTEGER). A missing file or table gives no cameras. The old store had no push settings, so each camera
 * gets the same defaults as a newly added one (push interval index 2).
 */
public class DatabaseManagerV1 {
    public static final String DB_NAME = "device.db";

    private final List<DeviceInfo> mDevices = new ArrayList<DeviceInfo>();

    public DatabaseManagerV1(Context context) {
        File path = context.getDatabasePath(DB_NAME);
        if (!path.isFile()) return;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            c = db.query("device", new String[]{"_id", "dev_uid", "dev_nickname", "dev_name", "view_acc", "view_pwd", "channel"},
                    null, null, null, null, "_id");
            while (c.moveToNext()) {
                mDevices.add(new DeviceInfo(c.getLong(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), "", 180, 2, c.getInt(6), null));
            }
        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, DatabaseManagerV1.class);
        } finally {
            if (c != null) c.close();
            if (db != null) db.close();
        }
    }

    // The cameras read from the old store (empty when it has none).
    public List<DeviceInfo> GetDevices() {
        return mDevices;
    }
}
