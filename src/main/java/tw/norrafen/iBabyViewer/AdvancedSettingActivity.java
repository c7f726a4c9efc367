/*
 * Shows a settings screen for one camera channel, looked up from DatabaseManager by the UID and
 * channel index passed in the launching intent's extras. At creation it finds the channel's
 * P2PTunnel, registers a callback that forwards every incoming command to OnCommand, and builds
 * the video-quality spinner and, when its panel is visible, the TPNS interval spinner. Each
 * onStart asks the device for its stream quality, and the 803 reply selects the matching spinner
 * entry. Expanding the device-info section requests network details, and the 1083 reply fills the
 * address fields. OK sends a changed quality or interval on a background thread, stores the device
 * through VideoActivity and closes; Cancel, back and the top-left button only close.
 */
package tw.norrafen.iBabyViewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mars.cloud.MetaClient;
import com.mars.cloud.P2PCommand;
import com.mars.cloud.P2PTunnel;
import com.mars.cloud.Tools;
import com.mars.partial.CameraSet;
import com.mars.partial.DatabaseManager;
import com.mars.partial.DeviceInfo;
import com.mars.partial.P2PTunnelSetting;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Activity for one camera channel's settings; mTunnel and mDevice are resolved once in onCreate
 * and every later command path checks them before use.
 */
public class AdvancedSettingActivity extends Activity {
    private static Handler CheckversionHandler;
    private static final int REQUEST_CODE_ADVANCED = 0;
    private static final int REQUEST_CODE_RECORDING_SCHEDULE_SHOW = 1;
    private static final int REQUEST_CODE_RECORDING_SETTING = 2;


    /**
     * Static handle on the live instance, set in onCreate and cleared in onDestroy only while it
     * still refers to that same instance, so a newer instance that has already replaced it keeps
     * its handle.
     */
    public static AdvancedSettingActivity _this = null;

    private LinearLayout pnlVideoQuality = null;

    private LinearLayout panelCameraSetting = null;
    private LinearLayout panelRecordingSetup = null;
    private LinearLayout panelDevicesSettings = null;

    private LinearLayout pnlVideoFlip = null;
    private LinearLayout pnlEnvMode = null;
    private LinearLayout pnlWiFiSetting = null;

    private LinearLayout pnlEventSetting = null;
    private LinearLayout pnlRecordSetting = null;
    private LinearLayout pnlTimeZone = null;
    private LinearLayout pnlTPNSInterval = null;
    private LinearLayout pnlFWUpdate = null;
    private LinearLayout pnlFormatSDCard = null;
    private LinearLayout pnlDeviceInfo = null;

    private TextView btnModifySecurityCode = null;
    private Button btnFwUpgrade = null;
    private Button btnFormatSDCard = null;
    private Button btnOK = null;
    private Button btnCancel = null;

    /**
     * Meta client found by the device UID in InitClient; it is only used to look up mTunnel.
     */
    private MetaClient.Client _Client = null;
    /**
     * Tunnel used to send commands and receive replies; it stays null when no client or tunnel
     * exists, and then the query, the network-info request and the save on OK are all skipped.
     */
    private P2PTunnel mTunnel = null;
    /**
     * Device record edited in place; ExitThisPage writes the chosen values into it and hands it to
     * VideoActivity._this.UpdateDevice.
     */
    private DeviceInfo mDevice = null;
    /**
     * Container for the per-setting listener objects; its listener fields stay null unless an init
     * method assigns them, which is why every caller checks them for null first.
     */
    private P2PTunnelSetting mSetting = new P2PTunnelSetting();

    private TextView txtDeviceModel = null;
    private TextView txtViewMotionDetectionSetting = null;
    private TextView txtViewEventNotification = null;
    private TextView txtViewDevicesAlarm = null;
    private TextView txtDeviceVersion = null;
    private TextView txtIpAddress = null;
    private TextView txtGatewayAddress = null;
    private TextView txtNetMask = null;
    private TextView txtTextRecordingMode = null;

    private Spinner spinFileOverwriting = null;
    private Spinner spinFileSizeSetting = null;
    private Spinner spinSelectCamera = null;
    private Button btnPairing = null;
    private Spinner spinCameraOnOff = null;
    private Spinner spinBrightness = null;
    private Spinner spinResolution = null;

    private Spinner spinVideoQuality = null;
    private Spinner spinVideoFlip = null;
    private Spinner spinEnvironmentMode = null;


    private Spinner spinDevicesAlarm = null;
    private Spinner spinDevicesBuzzer = null;
    private Spinner spinDevicesVideoOut = null;

    private Spinner spinMotionDetection = null;
    private Spinner spinEventNotification = null;

    private Spinner spinRecordingMode = null;

    private Spinner spinTimeZone = null;

    private Spinner spinTPNSInterval = null;

    private int mTotalSize = -1;
    private int mPosition = -1;
    private int mtotalMinute = 0;

    private JSONObject _DeviceInfo = null;
    private JSONObject _FwupStatus = null;

    private byte[] szTimeZoneString = null;

    private String[] timeZoneList = null;
    private String[] timeZoneNameList = null;

    private String rx_status = null;
    private String tx_status = null;
    private String rx_version = null;
    private String tx_version = null;

    private int upgradetype = -1;

    int progressValue = 0;

    ProgressDialog mProgressDialog = null;
    Handler progressHandler = null;

    /**
     * True while the device-info section is collapsed; each click on panelDeviceInfo flips it and
     * shows or hides that section.
     */
    private boolean open = true;

    /**
     * Quality level last reported by the device in an 803 reply or last sent on OK, counted from
     * 1; it stays -1 until a reply arrives, and while it is -1 OK sends no quality command.
     */
    int videoQuality = -1;

    /**
     * Asks for confirmation before formatting storage; only the positive button sends the format
     * command through the tunnel, and the negative button's empty handler just lets the dialog
     * close.
     */
    private View.OnClickListener btnFormatSDCardListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                new AlertDialog.Builder(AdvancedSettingActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(AdvancedSettingActivity.this.getText(R.string.tips_warning))
                        .setMessage(AdvancedSettingActivity.this.getText(R.string.tips_format_sdcard_confirm))
                        .setPositiveButton(AdvancedSettingActivity.this.getText(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            mTunnel.SetFormatStorage(mDevice.ChannelIndex, 0x01, 3000);
                                        } catch (Exception ex) {
                                            // A failure of the format command is only logged; the
                                            // user gets no message from here.
                                            Tools.ExceptionMsgPrintOut(ex, new Object() {
                                            }.getClass());
                                        }
                                    }
                                }).setNegativeButton(AdvancedSettingActivity.this.getText(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
            } catch (Exception ex) {
                Tools.ExceptionMsgPrintOut(ex, new Object() {
                }.getClass());
            }
        }
    };

    /**
     * OK saves the chosen values in ExitThisPage and then closes the screen.
     */
    private View.OnClickListener btnOKOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            ExitThisPage(true);
        }
    };

    /**
     * Cancel closes the screen without sending or saving any spinner changes.
     */
    private View.OnClickListener btnCancelOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            ExitThisPage(false);
        }
    };

    /**
     * Shows a waiting dialog, then hands the password change to the VideoActivity instance held in
     * its static _this, passing this activity, the device and the tunnel; if that static is null,
     * the exception is caught and logged.
     */
    private View.OnClickListener btnModifySecurityCodeOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                Tools.ShowWaitingDialog(AdvancedSettingActivity.this,
                        "", AdvancedSettingActivity.this.getText(R.string.connstus_connecting).toString());
                VideoActivity._this.resetupPassword(AdvancedSettingActivity.this, mDevice, mTunnel);
            } catch (Exception ex) {
                Tools.ExceptionMsgPrintOut(ex, new Object() {
                }.getClass());
            }
        }
    };

    /**
     * Starts a firmware request through the firmware listener with argument 0; while
     * mSetting._FwUpgradeListener is null the click does nothing.
     */
    private View.OnClickListener btnMFwUpgradeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                if (mSetting._FwUpgradeListener != null) {
                    mSetting._FwUpgradeListener.Set(0);
                }

            } catch (Exception ex) {
                Tools.ExceptionMsgPrintOut(ex, new Object() {
                }.getClass());
            }
        }
    };

    private View.OnClickListener btnPairingOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    /**
     * One callback object per activity; its back-reference to this activity is filled in by
     * onCallBack just before the callback is registered with the tunnel.
     */
    private CommandCallBack _CommandCallback = new CommandCallBack();

    /**
     * Builds the screen: resolves the device from the intent extras, wires the buttons, connects
     * the tunnel callback, then builds the spinners; any exception ends setup early and is only
     * logged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            AdvancedSettingActivity._this = this;
            
            setTitle(getText(R.string.dialog_AdvancedSetting));

            // Keeps the display on for as long as this window is shown.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);



            setContentView(R.layout.advanced_settings);

            // Reads the dev_uid string and camera_channel int extras; missing extras leave mDevice
            // null or throw into the outer catch, and a null mDevice makes InitClient return
            // without a tunnel.
            Bundle bundle = this.getIntent().getExtras();
            mDevice = DatabaseManager.Get(bundle.getString("dev_uid"), bundle.getInt("camera_channel"));

            spinResolution = (Spinner) findViewById(R.id.spinResoluation);
            btnModifySecurityCode = (TextView) findViewById(R.id.btnModifySecurityCode);
            btnPairing = (Button) findViewById(R.id.btnPairing);
            btnOK = (Button) findViewById(R.id.btnOK);
            btnCancel = (Button) findViewById(R.id.btnCancel);

            btnModifySecurityCode.setOnClickListener(btnModifySecurityCodeOnClickListener);
            btnPairing.setOnClickListener(btnPairingOnClickListener);
            btnOK.setOnClickListener(btnOKOnClickListener);
            btnCancel.setOnClickListener(btnCancelOnClickListener);

            // Toggles the device-info section; each expand calls initDeviceInfoPanel again, so the
            // network fields are requested afresh every time the section is opened.
            findViewById(R.id.panelDeviceInfo).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (open == true) {
                        findViewById(R.id.deviceinfo).setVisibility(View.VISIBLE);
                        open = false;
                        initDeviceInfoPanel();
                    } else {
                        findViewById(R.id.deviceinfo).setVisibility(View.GONE);
                        open = true;
                    }
                }
            }
            );

            // The top-left button behaves like Cancel and closes without saving.
            findViewById(R.id.btnTopLeftButton).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            ExitThisPage(false);
                        }
                    }
            );
            // InitClient runs before InitPanels, but both finish inside onCreate, so
            // spinVideoQuality already exists when onStart sends the quality request whose 803
            // reply selects an entry in it.
            InitClient();
            InitPanels();
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }

    /**
     * Adds nothing beyond the base class apart from logging an exception.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object().getClass());
        }
    }

    private void FineTuningUI() {
        try {
            if(getLocaleLanguage().equals("de-DE") || getLocaleLanguage().equals("es-ES") || getLocaleLanguage().equals("it-IT") || getLocaleLanguage().equals("ja-JP"))
            {
                btnModifySecurityCode.setTextSize(12);
                txtViewMotionDetectionSetting.setTextSize(10);
                txtViewEventNotification.setTextSize(12);
                txtTextRecordingMode.setTextSize(12);
            }
            if(getLocaleLanguage().equals("fr-FR"))
            {
                btnModifySecurityCode.setTextSize(12);
                txtViewMotionDetectionSetting.setTextSize(10);
                txtViewEventNotification.setTextSize(10);
                txtTextRecordingMode.setTextSize(12);
            }
            if(getLocaleLanguage().equals("ja-JP"))
            {
                txtViewDevicesAlarm.setTextSize(12);
            }
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }

    /**
     * Resolves mDevice to a meta client and then to a tunnel, and registers the command callback
     * only when both lookups succeed; a failure at either step leaves mTunnel null.
     */
    private void InitClient() {
        try {
            if (mDevice == null) return;

            _Client = CameraSet.GetMetaClient(mDevice.UID);
            if (_Client != null) mTunnel = CameraSet.GetTunnel(_Client);

            if (mTunnel != null) {
                onCallBack();
            }
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }

    /**
     * Builds the video-quality spinner first, then the TPNS interval spinner; an exception in
     * either builder is caught inside that builder, so the other one still runs.
     */
    private void InitPanels() {
        try {
            initVideoQualityPanel2();
            initTPNSPanel();
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }

    private void GetAllSettingValues() {
        try {
            Tools.ShowWaitingDialog(AdvancedSettingActivity.this, "", getString(R.string.refreshing));

            new Tools.SafeThread(AdvancedSettingActivity.this, new Object().getClass().getName()) {
                @Override
                public void Processor() {
                    if (mSetting._VideoQualityListener != null)
                        mSetting._VideoQualityListener.Get();
                }

                @Override
                public void PostProcessorUI() {
                    Tools.CloseWaitingDialog();
                }
            }.start();
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object().getClass());
        }
    }

    private void initRecordSetupPanel() {
        try {
            pnlRecordSetting = (LinearLayout) findViewById(R.id.panelRecordSetting);
            pnlRecordSetting.setVisibility(View.GONE);
            if (pnlRecordSetting.getVisibility() != View.VISIBLE) return;
            if (mDevice == null) return;

            pnlFormatSDCard = (LinearLayout) findViewById(R.id.panelFormatSDCard);

            btnFormatSDCard = (Button) findViewById(R.id.btnFormatSDCard);
            btnFormatSDCard.setOnClickListener(btnFormatSDCardListener);

            ArrayAdapter<CharSequence> adapter =
                    ArrayAdapter.createFromResource(this,
                            R.array.camera_onoff,
                            android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinFileOverwriting = (Spinner) findViewById(R.id.spinFileOverwriting);
            spinFileOverwriting.setAdapter(adapter);
            spinFileOverwriting.setSelection(0);
            spinFileOverwriting.setEnabled(true);

            ArrayAdapter<CharSequence> adapter1 =
                    ArrayAdapter.createFromResource(this,
                            R.array.file_size_setting,
                            android.R.layout.simple_spinner_item);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinFileSizeSetting = (Spinner) findViewById(R.id.spinFileSizeSetting);
            spinFileSizeSetting.setAdapter(adapter1);
            spinFileSizeSetting.setSelection(0);
            spinFileSizeSetting.setEnabled(true);


            mSetting._OverWritingModeListener = mSetting.new OverWritingModeListener(
                    mTunnel, mDevice.ChannelIndex) {
                public void GetValue(final int value) {
                    Tools.runOnUiThreadSafe(_this, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mDevice.FileOverWriting = value;
                                spinFileOverwriting.setEnabled(mDevice.FileOverWriting >= 0);
                                if (spinFileOverwriting.isEnabled()) {
                                    spinFileOverwriting.setSelection(mDevice.FileOverWriting >= spinFileOverwriting.getAdapter().getCount() ? 0 : mDevice.FileOverWriting);
                                }
                            } catch (Exception ex) {
                                Tools.ExceptionMsgPrintOut(ex, new Object() {
                                }.getClass());
                            }
                        }
                    });
                }

                public void SetValue(final int value, boolean result) {
                    if (result) {
                        mDevice.FileOverWriting = value;
                    }
                }
            };
            mSetting._RecordingDurationListener = mSetting.new RecordingDurationListener(
                    mTunnel, mDevice.ChannelIndex) {
                public void GetValue(final int value) {
                    Tools.runOnUiThreadSafe(_this, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int value2 = -1;
                                switch (value) {
                                    case 5:
                                        value2 = value / 5 - 1;
                                        break;
                                    case 10:
                                        value2 = value / 5 - 1;
                                        break;
                                    case 15:
                                        value2 = value / 5 - 1;
                                        break;
                                }

                                mDevice.FileOverWriting = value2;
                                spinFileOverwriting.setEnabled(mDevice.FileOverWriting >= 0);
                                if (spinFileOverwriting.isEnabled()) {
                                    spinFileOverwriting.setSelection(mDevice.FileOverWriting >= spinFileOverwriting.getAdapter().getCount() ? 0 : mDevice.FileOverWriting);
                                }
                            } catch (Exception ex) {
                                Tools.ExceptionMsgPrintOut(ex, new Object() {
                                }.getClass());
                            }
                        }
                    });
                }

                public void SetValue(final int value, boolean result) {
                    if (result) {
                        mDevice.FileOverWriting = value;
                    }
                }
            };
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }

    private void initCameraPanel() {
        try {
            panelCameraSetting = (LinearLayout) findViewById(R.id.panelCameraSetting);
            panelCameraSetting.setVisibility(View.GONE);
            if (panelCameraSetting.getVisibility() != View.VISIBLE) return;
            if (mDevice == null) return;


            ArrayAdapter<CharSequence> adapter =
                    ArrayAdapter.createFromResource(this,
                            R.array.selectCamera,
                            android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinSelectCamera = (Spinner) findViewById(R.id.spinSelectCamera);
            spinSelectCamera.setAdapter(adapter);
            spinSelectCamera.setSelection(0);
            spinSelectCamera.setEnabled(true);

            spinSelectCamera.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        }

                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    }
            );


            ArrayAdapter<CharSequence> adapter1 =
                    ArrayAdapter.createFromResource(this,
                            R.array.camera_onoff,
                            android.R.layout.simple_spinner_item);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinCameraOnOff = (Spinner) findViewById(R.id.spinCameraOnOff);
            spinCameraOnOff.setAdapter(adapter1);
            spinCameraOnOff.setSelection(0);
            spinCameraOnOff.setEnabled(true);

            ArrayAdapter<CharSequence> adapter2 =
                    ArrayAdapter.createFromResource(this,
                            R.array.brightness,
                            android.R.layout.simple_spinner_item);
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinBrightness.setAdapter(adapter2);
            spinBrightness.setSelection(0);
            spinBrightness.setEnabled(true);

            mSetting._VideoBrighnessListener = mSetting.new VideoBrighnessListener(mTunnel, mDevice.ChannelIndex) {
                public void GetValue(int value) {

                }

                public void SetValue(int value, boolean result) {

                }
            };
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }

    private void initEventNotificationPanel() {
        try {
            pnlEventSetting = (LinearLayout) findViewById(R.id.panelEventSetting);
            pnlEventSetting.setVisibility(View.GONE);
            if (pnlEventSetting.getVisibility() != View.VISIBLE) return;
            if (mDevice == null) return;

            txtViewEventNotification = (TextView) findViewById(R.id.txtViewEventNotification);
            txtViewMotionDetectionSetting = (TextView) findViewById(R.id.txtViewMotionDetectionSetting);

            ArrayAdapter<CharSequence> adapter =
                    ArrayAdapter.createFromResource(this,
                            R.array.motion_detection,
                            android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinMotionDetection = (Spinner) findViewById(R.id.spinMotionDetection);
            spinMotionDetection.setAdapter(adapter);
            spinMotionDetection.setEnabled(false);
            spinMotionDetection.setSelection(mDevice.MotionDetect >= adapter.getCount() ? 0 : mDevice.MotionDetect);

            mSetting._MotionDetectModeListener = mSetting.new MotionDetectModeListener(mTunnel, mDevice.ChannelIndex) {
                public void GetValue(final int value) {
                    Tools.runOnUiThreadSafe(_this, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                public void SetValue(int value, boolean result) {
                    if (result) {
                        mDevice.MotionDetect = value;
                    }
                }
            };

            ArrayAdapter<CharSequence> adapter1 =
                    ArrayAdapter.createFromResource(this,
                            R.array.event_notification,
                            android.R.layout.simple_spinner_item);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinEventNotification = (Spinner) findViewById(R.id.spinEventNotification);
            spinEventNotification.setAdapter(adapter1);
            spinEventNotification.setSelection(mDevice.EventNotification >= adapter1.getCount() ? 0 : mDevice.EventNotification);

            mSetting._EventNotificationListener = mSetting.new EventNotificationListener(mTunnel, mDevice.ChannelIndex) {
                public void GetValue(final int value) {
                    Tools.runOnUiThreadSafe(_this, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                public void SetValue(int value, boolean result) {
                    if (result) {
                        mDevice.EventNotification = value;
                    }
                }
            };
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }

    private void initTimeZonePanel() {
        try {
            pnlTimeZone = (LinearLayout) findViewById(R.id.panelTimeZone);
            pnlTimeZone.setVisibility(View.GONE);
            if (pnlTimeZone.getVisibility() != View.VISIBLE) return;
            if (mDevice == null) return;

            spinTimeZone = (Spinner) findViewById(R.id.spinTimeZone);
            getTimeZoneCSV();
            ArrayAdapter adapter =
                    new ArrayAdapter(this, android.R.layout.simple_spinner_item, timeZoneList);
            adapter.setDropDownViewResource(R.layout.myspinner);
            spinTimeZone.setAdapter(adapter);

            spinTimeZone.setSelection(0);
            spinTimeZone.setEnabled(true);

            spinTimeZone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                           long id) {
                    mDevice.TimeZone = pos;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    try {
                        spinTimeZone.setSelection(0);
                        String timeZoneText= TimeZone.getDefault().getDisplayName();
                        for (int i = 0; i < timeZoneNameList.length; i++) {
                            if (timeZoneNameList[i].equals(timeZoneText)) {
                                spinTimeZone.setSelection(i);
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        Tools.ExceptionMsgPrintOut(ex, new Object() {
                        }.getClass());
                    }
                }
            });
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }

    /**
     * Builds the TPNS interval spinner from R.array.TPNSInterval and a listener that maps the
     * chosen index to seconds; nothing is built when the panel is not visible in the layout.
     */
    private void initTPNSPanel() {
        try {
            pnlTPNSInterval = (LinearLayout) findViewById(R.id.panelTPNSInterval);
            if (pnlTPNSInterval.getVisibility() != View.VISIBLE) return;
            List<String> listItem = new ArrayList<String>();
            String[] temp = getResources().getStringArray(R.array.TPNSInterval);

            for (String item : temp) {
                listItem.add(item);
            }
            ArrayAdapter adapter =
                    new ArrayAdapter(this, R.layout.spinner_item, listItem);
            spinTPNSInterval = (Spinner) findViewById(R.id.spinTPNSInterval);
            spinTPNSInterval.setAdapter(adapter);
            // A stored interval of -1 selects index 6, which SetValue maps back to -1, so the
            // unset value comes back unchanged if it is saved without being edited.
            if (mDevice.TpnsInterval == -1)
                spinTPNSInterval.setSelection(6);
            else
                spinTPNSInterval.setSelection(mDevice.TpnsInterval);
            // Listener bound to the tunnel and channel; ExitThisPage calls its Set method with the
            // chosen index when the selection differs from mDevice.TpnsInterval.
            mSetting._TPNSIntervalListener = mSetting.new TPNSIntervalListener(mTunnel, mDevice.ChannelIndex) {
                @Override
                public void GetValue(final int value) {
                    try {
                        // An index at or beyond the adapter's entry count falls back to 0, so a
                        // device value of 9 with seven entries selects the first entry.
                        mDevice.TpnsInterval =  value >= spinTPNSInterval.getAdapter().getCount() ? 0 : value;
                        spinTPNSInterval.setSelection(mDevice.TpnsInterval);
                    } catch (Exception ex) {
                        Tools.ExceptionMsgPrintOut(ex, new Object() {
                        }.getClass());
                    }
                }

                @Override
                public void SetValue(int value, boolean result) {
                    if (result) {
                        try {
                            mDevice.TpnsInterval = value;
                            // Maps the spinner index to seconds: 0 to 0, 1 to 60, 2 to 180, 3 to
                            // 300, 4 to 600, 5 to 1800 and 6 to -1, with any other index falling
                            // back to 180; for example, index 4 registers 600.
                            int TPNS_Interval = 180;
                            switch (value) {
                                case 0:
                                    TPNS_Interval = 0;
                                    break;
                                case 1:
                                    TPNS_Interval = 60;
                                    break;
                                case 2:
                                    TPNS_Interval = 180;
                                    break;
                                case 3:
                                    TPNS_Interval = 300;
                                    break;
                                case 4:
                                    TPNS_Interval = 600;
                                    break;
                                case 5:
                                    TPNS_Interval = 1800;
                                    break;
                                case 6:
                                    TPNS_Interval = -1;
                                    break;
                                default:
                                    TPNS_Interval = 180;
                            }
                            // Passes the mapped seconds, not the spinner index, to IOTCGCMService
                            // for this device UID.
                            IOTCGCMService.UpdateDevice(mDevice.UID, TPNS_Interval);
                        } catch (Exception ex) {
                            Tools.ExceptionMsgPrintOut(ex, new Object() {
                            }.getClass());
                        }
                    }
                }
            };
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }

    private void initRecordingModePanel() {
        try {
            panelRecordingSetup = (LinearLayout) findViewById(R.id.panelRecordingSetup);
            panelRecordingSetup.setVisibility(View.GONE);
            if (pnlRecordSetting.getVisibility() != View.VISIBLE) return;
            if (mTunnel == null) return;

            ArrayAdapter<CharSequence> adapter =
                    ArrayAdapter.createFromResource(this,
                            R.array.recording_mode,
                            android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinRecordingMode = (Spinner) findViewById(R.id.spinRecordingMode);
            txtTextRecordingMode = (TextView) findViewById(R.id.txtTextRecordingMode);
            spinRecordingMode.setAdapter(adapter);
            spinRecordingMode.setEnabled(false);

            mSetting._RecordingModeListener = mSetting.new RecordingModeListener(mTunnel, mDevice.ChannelIndex) {
                public void GetValue(final int value) {
                    Tools.runOnUiThreadSafe(_this, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mDevice.RecordingMode = value;

                                spinRecordingMode.setEnabled(mDevice.RecordingMode >= 0);

                                if (spinRecordingMode.isEnabled()) {
                                    spinRecordingMode.setSelection(value >= spinDevicesVideoOut.getAdapter().getCount() ? 0 : value);
                                }
                            } catch (Exception ex) {
                                Tools.ExceptionMsgPrintOut(ex, new Object() {
                                }.getClass());
                            }
                        }
                    });
                }

                public void SetValue(int value, boolean result) {
                    if (result) {
                        mDevice.RecordingMode = value;
                    }
                }
            };
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }

    private void initDeviceSettingsPanel() {
        try {
            panelDevicesSettings = (LinearLayout) findViewById(R.id.panelDevicesSettings);
            panelDevicesSettings.setVisibility(View.GONE);
            if (panelDevicesSettings.getVisibility() != View.VISIBLE) return;
            if (mTunnel == null) return;

            spinDevicesAlarm = (Spinner) findViewById(R.id.spinDevicesAlarm);
            spinDevicesBuzzer = (Spinner) findViewById(R.id.spinDevicesBuzzer);
            spinDevicesVideoOut = (Spinner) findViewById(R.id.spinDevicesVideoOut);
            txtViewDevicesAlarm = (TextView) findViewById(R.id.txtViewDevicesAlarm);

            ArrayAdapter<CharSequence> adapter =
                    ArrayAdapter.createFromResource(this,
                            R.array.device_alarm,
                            android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinDevicesAlarm.setAdapter(adapter);
            spinDevicesAlarm.setEnabled(true);

            ArrayAdapter<CharSequence> adapter1 =
                    ArrayAdapter.createFromResource(this,
                            R.array.device_buzzer,
                            android.R.layout.simple_spinner_item);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinDevicesBuzzer.setAdapter(adapter1);
            spinDevicesBuzzer.setEnabled(true);

            ArrayAdapter<CharSequence> adapter2 =
                    ArrayAdapter.createFromResource(this,
                            R.array.device_video_out,
                            android.R.layout.simple_spinner_item);
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinDevicesVideoOut.setAdapter(adapter2);
            spinDevicesVideoOut.setEnabled(true);

            mSetting._DeviceAlarmListener = mSetting.new DeviceAlarmListener(mTunnel, mDevice.ChannelIndex) {
                public void GetValue(final int value) {
                    Tools.runOnUiThreadSafe(_this, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mDevice.DeviceAlarm = value;

                                spinDevicesAlarm.setEnabled(mDevice.DeviceAlarm >= 0);

                                if (spinDevicesAlarm.isEnabled()) {
                                    spinDevicesAlarm.setSelection(value >= spinDevicesVideoOut.getAdapter().getCount() ? 0 : value);
                                }
                            } catch (Exception ex) {
                                Tools.ExceptionMsgPrintOut(ex, new Object() {
                                }.getClass());
                            }
                        }
                    });
                }

                public void SetValue(int value, boolean result) {
                    if (result) {
                        mDevice.DeviceAlarm = value;
                    }
                }
            };
            mSetting._DeviceBuzzerListener = mSetting.new DeviceBuzzerListener(mTunnel, mDevice.ChannelIndex) {
                public void GetValue(final int value) {
                    Tools.runOnUiThreadSafe(_this, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mDevice.DeviceBuzzer = value;

                                spinDevicesBuzzer.setEnabled(mDevice.DeviceBuzzer >= 0);

                                if (spinDevicesBuzzer.isEnabled()) {
                                    spinDevicesBuzzer.setSelection(value >= spinDevicesVideoOut.getAdapter().getCount() ? 0 : value);
                                }
                            } catch (Exception ex) {
                                Tools.ExceptionMsgPrintOut(ex, new Object() {
                                }.getClass());
                            }
                        }
                    });
                }

                public void SetValue(int value, boolean result) {
                    if (result) {
                        mDevice.DeviceBuzzer = value;
                    }
                }
            };
            mSetting._VideoOutListener = mSetting.new VideoOutListener(mTunnel, mDevice.ChannelIndex) {
                public void GetValue(final int value) {
                    Tools.runOnUiThreadSafe(_this, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mDevice.VideoOut = value;

                                spinDevicesVideoOut.setEnabled(mDevice.VideoOut >= 0);

                                if (spinDevicesVideoOut.isEnabled()) {
                                    spinDevicesVideoOut.setSelection(value >= spinDevicesVideoOut.getAdapter().getCount() ? 0 : value);
                                }
                            } catch (Exception ex) {
                                Tools.ExceptionMsgPrintOut(ex, new Object() {
                                }.getClass());
                            }
                        }
                    });
                }

                public void SetValue(int value, boolean result) {
                    if (result) {
                        mDevice.VideoOut = value;
                    }
                }
            };
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }

    private void initVideoQualityPanel() {
        try {
            pnlVideoQuality = (LinearLayout) findViewById(R.id.panelVideoQualitySetting);
            if (pnlVideoQuality.getVisibility() != View.VISIBLE) return;
            if (mTunnel == null) return;
            List<String> listItem = new ArrayList<String>();
            String[] temp = getResources().getStringArray(R.array.video_quality);

            for (String item : temp) {
                listItem.add(item);
            }

            ArrayAdapter adapter =
                    new ArrayAdapter(this, R.layout.spinner_item, listItem);

            spinVideoQuality = (Spinner) findViewById(R.id.spinVideoQuality);
            spinVideoQuality.setAdapter(adapter);
            spinVideoQuality.setSelection(0);
            spinVideoQuality.setEnabled(false);
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }

    private void initVideoFlipModePanel() {
        try {
            pnlVideoFlip = (LinearLayout) findViewById(R.id.panelVideoFlip);
            pnlVideoFlip.setVisibility(View.GONE);
            if (pnlVideoFlip.getVisibility() != View.VISIBLE) return;
            if (mTunnel == null) return;
            List<String> listItem = new ArrayList<String>();
            String[] temp = getResources().getStringArray(R.array.video_flip);

            for (String item : temp) {
                listItem.add(item);
            }

            ArrayAdapter adapter =
                    new ArrayAdapter(this, R.layout.spinner_display_style, R.id.txtSpinner, listItem);

            adapter.setDropDownViewResource(R.layout.spinner_dropdown_style);

            spinVideoFlip = (Spinner) findViewById(R.id.spinVideoFlip);
            spinVideoFlip.setAdapter(adapter);
            spinVideoFlip.setSelection(0);
            spinVideoFlip.setEnabled(false);

            mSetting._VideoFlipModeListener = mSetting.new VideoFlipModeListener(mTunnel, mDevice.ChannelIndex) {
                public void GetValue(final int value) {
                    Tools.runOnUiThreadSafe(_this, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mDevice.VideoFlip = value;

                                spinVideoFlip.setEnabled(mDevice.VideoFlip >= 0);

                                if (spinVideoFlip.isEnabled()) {
                                    spinVideoFlip.setSelection(mDevice.VideoFlip >= spinVideoFlip.getAdapter().getCount() ? 0 : mDevice.VideoFlip);
                                }
                            } catch (Exception ex) {
                                Tools.ExceptionMsgPrintOut(ex, new Object() {
                                }.getClass());
                            }
                        }
                    });
                }

                public void SetValue(int value, boolean result) {
                    if (result) {
                        mDevice.VideoFlip = value;
                    }
                }
            };
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }

    private void initVideoEnvironmentPanel() {
        try {
            pnlEnvMode = (LinearLayout) findViewById(R.id.panelEnvironmentMode);
            pnlEnvMode.setVisibility(View.GONE);
            if (pnlEnvMode.getVisibility() != View.VISIBLE) return;
            if (mTunnel == null) return;

            ArrayAdapter<CharSequence> adapter =
                    ArrayAdapter.createFromResource(this,
                            R.array.environment_mode,
                            android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinEnvironmentMode = (Spinner) findViewById(R.id.spinEnvironment);
            spinEnvironmentMode.setAdapter(adapter);
            spinEnvironmentMode.setSelection(0);
            spinEnvironmentMode.setEnabled(false);

            mSetting._VideoEnvironmentModeListener = mSetting.new VideoEnvironmentModeListener(mTunnel, mDevice.ChannelIndex) {
                public void GetValue(final int value) {
                    Tools.runOnUiThreadSafe(_this, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mDevice.VideoEvnMode = value;

                                spinEnvironmentMode.setEnabled(mDevice.VideoEvnMode >= 0);

                                if (spinEnvironmentMode.isEnabled()) {
                                    spinEnvironmentMode.setSelection(mDevice.VideoEvnMode >= spinEnvironmentMode.getAdapter().getCount() ? 0 : mDevice.VideoEvnMode);
                                }
                            } catch (Exception ex) {
                                Tools.ExceptionMsgPrintOut(ex, new Object() {
                                }.getClass());
                            }
                        }
                    });
                }

                public void SetValue(int value, boolean result) {
                    if (result) {
                        mDevice.VideoEvnMode = value;
                    }
                }
            };
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }

    private void initFwUpgradePanel() {
        try {
            pnlFWUpdate = (LinearLayout) findViewById(R.id.pnlFWUpdate);
            pnlFWUpdate.setVisibility(View.GONE);
            if (pnlFWUpdate.getVisibility() != View.VISIBLE) return;

            btnFwUpgrade = (Button) findViewById(R.id.btnFwUpgrade);
            btnFwUpgrade.setOnClickListener(btnMFwUpgradeClickListener);

            mSetting._FwUpgradeListener = mSetting.new FwUpgradeListener(mTunnel, mDevice.ChannelIndex) {
                public void SetValue(final JSONObject value) {
                    if (value != null) {
                        Tools.runOnUiThreadSafe(_this, new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    _FwupStatus = value;

                                    rx_status = _FwupStatus.optString("rx_status", "");
                                    tx_status = _FwupStatus.optString("tx_status", "");
                                    rx_version = _FwupStatus.optString("rx_version", "");
                                    tx_version = _FwupStatus.optString("tx_version", "");
                                    if (rx_version.length() < 10) {
                                        if ((Integer.parseInt(rx_status) == 1)) {
                                            upgradetype = 1;
                                        } else {
                                            upgradetype = -1;
                                        }
                                    } else {
                                        int RX = Integer.parseInt(rx_status);
                                        int TX = Integer.parseInt(tx_status);
                                        if (RX == 1 && TX == 0) {
                                            upgradetype = 1;
                                        } else if (RX == 0 && TX == 1) {
                                            upgradetype = 2;
                                        } else if (RX == 1 && TX == 1) {
                                            upgradetype = 3;
                                        } else {
                                            upgradetype = -1;
                                        }
                                    }
                                    if (upgradetype != -1) {

                                        AlertDialog.Builder builder = new AlertDialog.Builder(AdvancedSettingActivity.this);

                                        if (upgradetype == 1) {
                                            builder.setMessage(AdvancedSettingActivity.this.getText(R.string.txtRXCheck));
                                        } else if (upgradetype == 2) {
                                            builder.setMessage(AdvancedSettingActivity.this.getText(R.string.txtTXCheck));
                                        } else if (upgradetype == 3) {
                                            builder.setMessage(AdvancedSettingActivity.this.getText(R.string.txtRXTXCheck));
                                        }
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (mProgressDialog == null) {
                                                    CheckversionHandler.sendEmptyMessageDelayed(0, 1000);
                                                    mProgressDialog = new ProgressDialog(AdvancedSettingActivity.this);
                                                    mProgressDialog.setMessage(AdvancedSettingActivity.this.getText(R.string.txtFwProcess));
                                                    mProgressDialog.setMax(100);
                                                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                                    mProgressDialog.setCancelable(true);
                                                    mProgressDialog.setCanceledOnTouchOutside(false);
                                                    progressValue = 0;
                                                    mProgressDialog.setProgress(progressValue);
                                                    progressHandler.sendEmptyMessage(0);
                                                    mProgressDialog.show();
                                                    btnFwUpgrade.setEnabled(false);
                                                } else {
                                                    mProgressDialog.show();
                                                }

                                            }
                                        });

                                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.show();
                                    }
                                } catch (Exception ex) {
                                    Tools.ExceptionMsgPrintOut(ex, new Object() {
                                    }.getClass());
                                }
                            }
                        });
                    }
                }
            };
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }

    /**
     * Puts a retrieving placeholder in each network field in bold italic, then sends command 1082
     * for the channel; OnCommand later replaces the IP, gateway and netmask fields when the reply
     * arrives.
     */
    private void initDeviceInfoPanel() {
        try {
            pnlDeviceInfo = (LinearLayout) findViewById(R.id.panelDeviceInfo);
            // This checks the clickable panelDeviceInfo header rather than the deviceinfo section
            // that the click toggles.
            if (pnlDeviceInfo.getVisibility() != View.VISIBLE) return;
            if (mTunnel == null) return;

            txtDeviceModel = (TextView) findViewById(R.id.txtDeviceModel);
            txtDeviceVersion = (TextView) findViewById(R.id.txtDeviceVersion);
            txtIpAddress = (TextView) findViewById(R.id.txtIpAddress);
            txtGatewayAddress = (TextView) findViewById(R.id.txtGatewayAddress);
            txtNetMask = (TextView) findViewById(R.id.txtNetMask);

            // The model and version fields keep this placeholder, because the 1083 handler fills
            // only the IP, gateway and netmask fields.
            txtDeviceModel.setText(getText(R.string.tips_wifi_retrieving));
            txtDeviceVersion.setText(getText(R.string.tips_wifi_retrieving));
            txtIpAddress.setText(getText(R.string.tips_wifi_retrieving));
            txtGatewayAddress.setText(getText(R.string.tips_wifi_retrieving));
            txtNetMask.setText(getText(R.string.tips_wifi_retrieving));

            txtDeviceModel.setTypeface(null, Typeface.BOLD_ITALIC);
            txtDeviceVersion.setTypeface(null, Typeface.BOLD_ITALIC);
            txtIpAddress.setTypeface(null, Typeface.BOLD_ITALIC);
            txtGatewayAddress.setTypeface(null, Typeface.BOLD_ITALIC);
            txtNetMask.setTypeface(null, Typeface.BOLD_ITALIC);


            // The 96-byte request body is sent with every byte zero.
            byte[] ioCtrlBuf = new byte[96];

            // request the network info; the answer arrives as command 1083 in OnCommand
            mTunnel.SendCommand(mDevice.ChannelIndex, 1082, ioCtrlBuf, 2);
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }

    /**
     * Back runs ExitThisPage(false), which calls finish(), and then still passes the key to the
     * base class; all other keys go straight to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                ExitThisPage(false);
            } catch (Exception ex) {
                Tools.ExceptionMsgPrintOut(ex, new Object() {
                }.getClass());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adds nothing beyond the base class apart from logging an exception.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }

    /**
     * Queries the stream quality each time the screen becomes visible, so returning to it
     * refreshes the selection from the device.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GetAllSettingValues2();
    }

    /**
     * Adds nothing beyond the base class apart from logging an exception.
     */
    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }

    /**
     * With bResult true, starts a background save thread; finish() runs in the finally block
     * whatever bResult is and even after an exception, so the screen closes while the save may
     * still be running.
     */
    private void ExitThisPage(boolean bResult) {
        try {
            if (bResult) {
                new Tools.SafeThread(AdvancedSettingActivity.this, Tools.GetFunctionName(new Object() {
                }.getClass())) {
                    @Override
                    public void Processor() {
                        // -1 marks a spinner that was never built, and each -1 here keeps that
                        // setting out of the commands and assignments below.
                        int nVideoQuality = -1;
                        int nInterval = -1;
                        int nEventNotification = -1;

                        if (spinVideoFlip != null) spinVideoFlip.getSelectedItemPosition();
                        if (spinEnvironmentMode != null)
                            spinEnvironmentMode.getSelectedItemPosition();
                        if (spinRecordingMode != null)
                            spinRecordingMode.getSelectedItemPosition();
                        if (spinMotionDetection != null)
                            spinMotionDetection.getSelectedItemPosition();
                        if (spinFileOverwriting != null)
                            spinFileOverwriting.getSelectedItemPosition();
                        if (spinFileSizeSetting != null)
                            spinFileSizeSetting.getSelectedItemPosition();
                        if (spinCameraOnOff != null)
                            spinCameraOnOff.getSelectedItemPosition();
                        if (spinBrightness != null) spinBrightness.getSelectedItemPosition();
                        // Only the quality, TPNS interval and event-notification positions are
                        // kept in variables; the other spinner reads have no effect on what is
                        // sent or saved.
                        if (spinVideoQuality != null)
                            nVideoQuality = spinVideoQuality.getSelectedItemPosition();
                        if (spinDevicesAlarm != null)
                            spinDevicesAlarm.getSelectedItemPosition();
                        if (spinDevicesBuzzer != null)
                            spinDevicesBuzzer.getSelectedItemPosition();
                        if (spinDevicesVideoOut != null)
                            spinDevicesVideoOut.getSelectedItemPosition();
                        if (spinTPNSInterval != null)
                            nInterval = spinTPNSInterval.getSelectedItemPosition();
                        if (spinEventNotification != null)
                            nEventNotification = spinEventNotification.getSelectedItemPosition();
                        if (mTunnel != null) {
                            // The quality command is only considered once an 803 reply has set
                            // videoQuality to 0 or above.
                            if (videoQuality >= 0) {
                                // the device counts quality levels from 1
                                int isVideoQuality = nVideoQuality + 1;
                                // For example, spinner position 1 gives level 2; if the device
                                // reported 2, nothing is sent, and if it reported 3, command 800
                                // carries level 2 and videoQuality becomes 2.
                                if (isVideoQuality != videoQuality) {
                                    byte[] cmd = P2PCommand.SMsgAVIoctrlSetStreamCtrlReq.parseContent(mDevice.ChannelIndex, (byte) isVideoQuality);
                                    mTunnel.SendCommand(mDevice.ChannelIndex, 800, cmd, 3000);
                                    videoQuality = isVideoQuality;
                                }
                            }

                            // The interval is sent only when it differs from the stored one and a
                            // listener exists; the stored value is overwritten below in either
                            // case.
                            if (nInterval >= 0 && mDevice.TpnsInterval != nInterval) {
                                if (mSetting._TPNSIntervalListener != null)
                                    mSetting._TPNSIntervalListener.Set(nInterval);
                            }
                            // These assignments happen whether or not the commands above
                            // succeeded. A spinner that was never built keeps the stored value.
                            if (nEventNotification >= 0) mDevice.EventNotification = nEventNotification;
                            if (nInterval >= 0) mDevice.TpnsInterval = nInterval;
                            // If no 803 reply ever arrived, this stores -1 as the device's
                            // quality.
                            mDevice.VideoQuality = videoQuality;

                            // Writes the updated device back through VideoActivity.
                            VideoActivity._this.UpdateDevice(mDevice);
                        }
                    }

                    @Override
                    public void PostProcessorUI() {
                        // Without a tunnel nothing was sent or saved, so there is nothing to confirm.
                        if (mTunnel != null)
                            Toast.makeText(AdvancedSettingActivity.this, getText(R.string.tips_edit_camera_ok).toString(), Toast.LENGTH_SHORT).show();
                    }
                }.start();
            }
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        } finally {
            finish();
        }
    }

    /**
     * Releases the static handle and detaches the tunnel callback, so commands that arrive later
     * are no longer forwarded to this destroyed instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_this == this) _this = null;

        if (mTunnel != null) {
            mTunnel.SetGetCommandCallback(null);
            mTunnel.StopAllCommandCallback();
        }
    }

    private void getTimeZoneCSV()//倒CSV檔內容
    {
        try {
            String[] timeZonelist = {"country.csv"};
            int[] count = {0, 0, 0, 0, 0, 0};
            int z = 0;

            for (int i = 1; i <= timeZonelist.length; i++) {
                count[i] = getCount(timeZonelist[i - 1], count[i - 1]);
            }
            timeZoneList = new String[count[1]];
            timeZoneNameList = new String[count[1]];

            for (z = 0; z < timeZonelist.length; z++) {
                getCSVdata(timeZonelist[z],count[z]);
            }
            Arrays.sort(timeZoneList);
            Arrays.sort(timeZoneNameList);
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }

    private int getCount(String name, int rowCount) {
        try {
            InputStream sdata = getResources().getAssets().open(name);
            BufferedReader reader = new BufferedReader(new InputStreamReader(sdata));
            String line = "";

            try {
                while ((line = reader.readLine()) != null) {
                    String[] RowData = line.split(",");
                    if (!RowData[1].equals("--"))
                        rowCount++;
                }

            } catch (Exception ex) {
                Tools.ExceptionMsgPrintOut(ex, new Object() {
                }.getClass());
            } finally {
                try {
                    sdata.close();
                    reader.close();

                } catch (Exception e) {
                    Tools.ExceptionMsgPrintOut(e, new Object() {
                    }.getClass());
                }
            }
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
        return rowCount;
    }

    private void getCSVdata(String name,int a)
    {
        try {
            InputStream sdata = getResources().getAssets().open(name);
            BufferedReader reader = new BufferedReader(new InputStreamReader(sdata));
            String line = "";

            try {
                while ((line = reader.readLine()) != null) {
                    String[] RowData = line.split(",");
                    if (!RowData[2].equals("--")) {
                        timeZoneList[a] = RowData[1] + "\n" + RowData[2];
                        timeZoneNameList[a] = RowData[1];
                        a++;
                    }
                }

            } catch (Exception ex) {
                Tools.ExceptionMsgPrintOut(ex, new Object() {
                }.getClass());
            } finally {
                try {
                    sdata.close();
                    reader.close();
                } catch (Exception e) {
                    Tools.ExceptionMsgPrintOut(e, new Object() {
                    }.getClass());
                }
            }
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }

    private void getTimeZoneDate(String date) {
        try {
            String[] RowData1 = date.split("\\n");
            szTimeZoneString = RowData1[0].getBytes();
            String RowData = RowData1[1].substring(4);
            if (RowData.indexOf("+") != -1) {
                int strFirstIndex = RowData.indexOf("+") + 1;
                int strCheckIndex = RowData.indexOf(":");
                mtotalMinute = Integer.parseInt(RowData.substring(strFirstIndex, strCheckIndex)) * 60 + Integer.parseInt(RowData.substring(strCheckIndex + 1));

            } else {
                int strFirstIndex = RowData.indexOf("-") + 1;
                int strCheckIndex = RowData.indexOf(":");
                mtotalMinute = Integer.parseInt(RowData.substring(strFirstIndex, strCheckIndex)) * (-60) - Integer.parseInt(RowData.substring(strCheckIndex + 1));
            }
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }

    /**
     * Builds a language-country tag from the default locale, such as "de-DE"; a locale with no
     * country gives "de-", and an exception gives "".
     */
    public String getLocaleLanguage() {
        try {
            Locale currentLocale = Locale.getDefault();
            return String.format("%s-%s", currentLocale.getLanguage(), currentLocale.getCountry());
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
        return "";
    }

    /**
     * Builds the quality spinner from R.array.video_quality and enables it; it shows the first
     * entry until an 803 reply selects the level the device reported.
     */
    private void initVideoQualityPanel2() {
        try {
            pnlVideoQuality = (LinearLayout) findViewById(R.id.panelVideoQualitySetting);
            List<String> listItem = new ArrayList<String>();
            String[] temp = getResources().getStringArray(R.array.video_quality);

            for (String item : temp) {
                listItem.add(item);
            }

            ArrayAdapter adapter =
                    new ArrayAdapter(this, R.layout.spinner_item, listItem);

            spinVideoQuality = (Spinner) findViewById(R.id.spinVideoQuality);
            spinVideoQuality.setAdapter(adapter);
            spinVideoQuality.setSelection(0);
            spinVideoQuality.setEnabled(true);

        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }
    /**
     * Sends the stream-quality request off the UI thread; it returns quietly when the device or
     * the tunnel is missing, and then no waiting dialog is shown.
     */
    private void GetAllSettingValues2(){
        try {
            // without a tunnel there is nothing to query
            if (mDevice == null || mTunnel == null) return;

            // OnCommand closes this dialog on the first command to arrive, whatever its type.
            Tools.ShowWaitingDialog(AdvancedSettingActivity.this, "", getString(R.string.refreshing));

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // request the stream quality; the answer arrives as command 803 in OnCommand
                    byte[] getvqdata = P2PCommand.SMsgAVIoctrlGetStreamCtrlReq.parseContent(mDevice.ChannelIndex);
                    mTunnel.SendCommand(mDevice.ChannelIndex, 802, getvqdata, 2);
                }
            }).start();
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object().getClass());
        }
    }
    /**
     * Points the shared callback at this instance, registers it with the tunnel and starts command
     * delivery; the back-reference is set first so the earliest delivered command already has a
     * target.
     */
    public void onCallBack() {
        try {
            if (mTunnel == null)
                return;

            _CommandCallback.advancedSettingActivity = this;
            mTunnel.SetGetCommandCallback(_CommandCallback);
            mTunnel.StartAllCommandCallback();
        } catch (final Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }

    /**
     * Receives every command forwarded by CommandCallBack and moves the view updates onto the UI
     * thread, because the views may only be touched there.
     */
    private void OnCommand(final int commandType, final int channel, final byte[] data) {
        try {
            // The dialog is closed before the type is checked, so an unknown command also ends the
            // refreshing wait.
            Tools.CloseWaitingDialog();
            Log.i("dddddd", commandType + "/2093");
            if (mTunnel == null)
                return;
            Tools.runOnUiThreadSafe(AdvancedSettingActivity.this, new Runnable() {
                @Override
                public void run() {
                    try {
                        switch (commandType) {
                            case 803: {
                                // stream quality response, counted from 1
                                videoQuality = data[4];
                                spinVideoQuality.setSelection(videoQuality-1);
                            }
                            break;
                            case 1083: // network info response
                            {
                                // The reply carries three 16-byte fields: IP at offsets 4 to 19,
                                // gateway at 20 to 35 and netmask at 36 to 51; a reply shorter
                                // than 52 bytes makes arraycopy throw, and that exception is
                                // logged.
                                byte[] _IpAddress = new byte[16];
                                byte[] _GatewayAddress = new byte[16];
                                byte[] _NetMask = new byte[16];

                                System.arraycopy(data, 4,  _IpAddress, 0, _IpAddress.length);
                                System.arraycopy(data, 20, _GatewayAddress, 0, _GatewayAddress.length);
                                System.arraycopy(data, 36, _NetMask, 0, _NetMask.length);
                                // The text views exist only after the device-info section has been
                                // opened, hence the null checks before each update.
                                if (txtIpAddress != null) txtIpAddress.setText(Tools.ExtTrim(_IpAddress));
                                if (txtGatewayAddress != null)
                                    txtGatewayAddress.setText(Tools.ExtTrim(_GatewayAddress));
                                if (txtNetMask != null) txtNetMask.setText(Tools.ExtTrim(_NetMask));
                            }
                            break;
                            // Commands this screen does not handle are only logged.
                            default:
                                Tools.Log_2.Print(3, "OnCommand : Unknown -> " + commandType);
                                break;
                        }
                    } catch (Exception ex) {
                        Tools.ExceptionMsgPrintOut(ex, new Object() {
                        }.getClass());
                    }
                }
            });
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object() {
            }.getClass());
        }
    }

    /**
     * Forwards tunnel command data to the activity set in advancedSettingActivity; it drops the
     * data while that reference is null.
     */
    private class CommandCallBack extends P2PTunnel.ICommandCallback {
        private AdvancedSettingActivity advancedSettingActivity = null;

        @Override
        public void OnData(final int channel, final int commandType, byte[] data) {
            if (advancedSettingActivity != null)
                advancedSettingActivity.OnCommand(commandType, channel, data);
        }
    }
}
