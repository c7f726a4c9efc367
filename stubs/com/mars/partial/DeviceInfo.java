// Stand-in for the camera SDK's stored camera record (one camera channel with its login and settings).
package com.mars.partial;

import android.graphics.Bitmap;

public class DeviceInfo {
    public long DBID;
    public String UID;
    public String NickName;
    public String DeviceName;
    public String View_Account;
    public String View_Password;
    public String Description;
    // Seconds between event alerts (180 = 3 min, the same as the default push interval index 2).
    public int EventInterval;
    // Push interval INDEX 0..6 (VideoActivity.CreateCamera maps it to seconds), -1 = unset.
    public int TpnsInterval;
    public int ChannelIndex;
    // Connection status text, refreshed by the camera list.
    public String Status = "";
    // Slot 0 holds the last frame (null when none); the array itself is never null.
    public Bitmap[] Snapshots = new Bitmap[1];

    // Camera settings: -1 = not reported by the camera yet.
    public int FileOverWriting = -1;
    public int MotionDetect = 0;
    public int EventNotification = 0;
    public int TimeZone = -1;
    public int RecordingMode = -1;
    public int DeviceAlarm = -1;
    public int DeviceBuzzer = -1;
    public int VideoOut = -1;
    public int VideoFlip = -1;
    public int VideoEvnMode = -1;
    public int VideoQuality = -1;

    public DeviceInfo(long dbid, String uid, String nickName, String deviceName, String account, String password,
                      String description, int eventInterval, int tpnsInterval, int channel, Bitmap snapshot) {
        DBID = dbid;
        UID = uid;
        NickName = nickName;
        DeviceName = deviceName;
        View_Account = account;
        View_Password = password;
        Description = description;
        EventInterval = eventInterval;
        TpnsInterval = tpnsInterval;
        ChannelIndex = channel;
        Snapshots[0] = snapshot;
    }
}
