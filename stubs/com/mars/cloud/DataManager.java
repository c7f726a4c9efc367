// Stand-in for the camera SDK's device store: the stored cameras and the debug flag, kept in a file of its own format.
package com.mars.cloud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mars.partial.DatabaseManagerV1;
import com.mars.partial.DeviceInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One store for all cameras, reached as DataManager and as its subclass com.mars.partial.DatabaseManager.
 * Get returns the stored records themselves; all members lock DataManager.class.
 * File format (DataOutputStream): int MAGIC, int VERSION, boolean debug mode, int count, then per camera
 * long DBID, 8 nullable strings, 14 ints and the snapshot as int length (-1 = none) + PNG bytes.
 */
public class DataManager {
    private static final int MAGIC = 0x49425644; // "IBVD"
    private static final int VERSION = 1;

    public static class SystemInfo {
        public volatile boolean _IsDebuggerMode = false;
    }

    public static final SystemInfo _SystemInfo = new SystemInfo();

    private static final List<DeviceInfo> _Devices = new ArrayList<DeviceInfo>();

    public static synchronized int DataCount() {
        return _Devices.size();
    }

    // The camera at index, or null when the index is out of range.
    public static synchronized DeviceInfo Get(int index) {
        return (index >= 0 && index < _Devices.size()) ? _Devices.get(index) : null;
    }

    // The camera with this UID and channel, or null.
    public static synchronized DeviceInfo Get(String uid, int channel) {
        for (DeviceInfo d : _Devices) {
            if (d.UID != null && d.UID.equals(uid) && d.ChannelIndex == channel) return d;
        }
        return null;
    }

    // Stores a new camera; false for null or when that UID + channel is already stored.
    public static synchronized boolean Add(DeviceInfo info) {
        if (info == null || info.UID == null || Get(info.UID, info.ChannelIndex) != null) return false;
        if (info.Snapshots == null) info.Snapshots = new Bitmap[1];
        _Devices.add(info);
        return true;
    }

    // Replaces the stored camera with the same UID + channel by info's values; false when there is none.
    public static synchronized boolean Update(DeviceInfo info) {
        if (info == null) return false;
        DeviceInfo d = Get(info.UID, info.ChannelIndex);
        if (d == null) return false;
        if (d != info) copy(info, d);
        return true;
    }

    // Reads the cameras and the debug flag from file; false (store unchanged) when missing or unreadable.
    public static synchronized boolean LoadData(String file) {
        if (file == null || !new File(file).isFile()) return false;
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            if (in.readInt() != MAGIC || in.readInt() != VERSION) return false;
            boolean debug = in.readBoolean();
            int count = in.readInt();
            List<DeviceInfo> list = new ArrayList<DeviceInfo>();
            for (int i = 0; i < count; i++) {
                DeviceInfo d = new DeviceInfo(in.readLong(), readStr(in), readStr(in), readStr(in), readStr(in),
                        readStr(in), readStr(in), 0, 0, 0, null);
                d.Status = readStr(in);
                d.EventInterval = in.readInt();
                d.TpnsInterval = in.readInt();
                d.ChannelIndex = in.readInt();
                d.FileOverWriting = in.readInt();
                d.MotionDetect = in.readInt();
                d.EventNotification = in.readInt();
                d.TimeZone = in.readInt();
                d.RecordingMode = in.readInt();
                d.DeviceAlarm = in.readInt();
                d.DeviceBuzzer = in.readInt();
                d.VideoOut = in.readInt();
                d.VideoFlip = in.readInt();
                d.VideoEvnMode = in.readInt();
                d.VideoQuality = in.readInt();
                int len = in.readInt();
                if (len >= 0) {
                    byte[] png = new byte[len];
                    in.readFully(png);
                    d.Snapshots[0] = BitmapFactory.decodeByteArray(png, 0, len);
                }
                list.add(d);
            }
            _Devices.clear();
            _Devices.addAll(list);
            _SystemInfo._IsDebuggerMode = debug;
            Tools.Log_2.Print(2, "LoadData : " + count + " camera(s) from " + file);
            return true;
        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, DataManager.class);
            return false;
        } finally {
            try { if (in != null) in.close(); } catch (IOException ignored) { }
        }
    }

    // Copies the cameras of the old store; bAppend false replaces the current ones, true adds to them
    // (a UID + channel already stored is skipped).
    public static synchronized boolean LoadData(DatabaseManagerV1 v1, boolean bAppend) {
        if (v1 == null) return false;
        if (!bAppend) _Devices.clear();
        for (DeviceInfo d : v1.GetDevices()) Add(d);
        return true;
    }

    // Writes every camera with all its fields and its snapshot, and the debug flag; false on failure.
    public static synchronized boolean SaveData(String file) {
        if (file == null) return false;
        File tmp = new File(file + ".tmp");
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
            out.writeInt(MAGIC);
            out.writeInt(VERSION);
            out.writeBoolean(_SystemInfo._IsDebuggerMode);
            out.writeInt(_Devices.size());
            for (DeviceInfo d : _Devices) {
                out.writeLong(d.DBID);
                writeStr(out, d.UID);
                writeStr(out, d.NickName);
                writeStr(out, d.DeviceName);
                writeStr(out, d.View_Account);
                writeStr(out, d.View_Password);
                writeStr(out, d.Description);
                writeStr(out, d.Status);
                int[] ints = {d.EventInterval, d.TpnsInterval, d.ChannelIndex, d.FileOverWriting, d.MotionDetect,
                        d.EventNotification, d.TimeZone, d.RecordingMode, d.DeviceAlarm, d.DeviceBuzzer, d.VideoOut,
                        d.VideoFlip, d.VideoEvnMode, d.VideoQuality};
                for (int v : ints) out.writeInt(v);
                Bitmap bmp = (d.Snapshots != null && d.Snapshots.length > 0) ? d.Snapshots[0] : null;
                if (bmp == null || bmp.isRecycled()) {
                    out.writeInt(-1);
                } else {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
                    out.writeInt(png.size());
                    png.writeTo(out);
                }
            }
            out.close();
            out = null;
            if (!tmp.renameTo(new File(file))) throw new IOException("rename failed: " + file);
            return true;
        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, DataManager.class);
            return false;
        } finally {
            try { if (out != null) out.close(); } catch (IOException ignored) { }
        }
    }

    public static void SaveDataAsync(final String file) {
        new Thread(new Runnable() {
            public void run() {
                SaveData(file);
            }
        }, "SaveDataAsync").start();
    }

    private static void writeStr(DataOutputStream out, String s) throws IOException {
        out.writeBoolean(s != null);
        if (s != null) out.writeUTF(s);
    }

    private static String readStr(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    private static void copy(DeviceInfo from, DeviceInfo to) {
        to.DBID = from.DBID;
        to.UID = from.UID;
        to.NickName = from.NickName;
        to.DeviceName = from.DeviceName;
        to.View_Account = from.View_Account;
        to.View_Password = from.View_Password;
        to.Description = from.Description;
        to.EventInterval = from.EventInterval;
        to.TpnsInterval = from.TpnsInterval;
        to.ChannelIndex = from.ChannelIndex;
        to.Status = from.Status;
        to.Snapshots = from.Snapshots == null ? new Bitmap[1] : from.Snapshots.clone();
        to.FileOverWriting = from.FileOverWriting;
        to.MotionDetect = from.MotionDetect;
        to.EventNotification = from.EventNotification;
        to.TimeZone = from.TimeZone;
        to.RecordingMode = from.RecordingMode;
        to.DeviceAlarm = from.DeviceAlarm;
        to.DeviceBuzzer = from.DeviceBuzzer;
        to.VideoOut = from.VideoOut;
        to.VideoFlip = from.VideoFlip;
        to.VideoEvnMode = from.VideoEvnMode;
        to.VideoQuality = from.VideoQuality;
    }
}
