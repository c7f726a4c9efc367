/*
 * Guide screen that leads to AP-mode setup or Smart Link setup after making sure fine location is
 * granted and GPS is on. The skip and next buttons set currentMode and call checkPermission; a
 * grant, or a permission already held, leads to openGPSSetting. That method starts the chosen
 * activity when GPS is enabled, otherwise shows a dialog that opens the system location settings,
 * and on return onActivityResult calls openGPSSetting again, so the check repeats until GPS is on
 * or the user cancels. The static _this points at the latest created instance and serves as the
 * context for permission calls and intents.
 */
package tw.norrafen.iBabyViewer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mars.cloud.Tools;

public class OperationGuideActivity extends AppCompatActivity {


    private static final int REQUEST_PERMISSION_WIFI_CODE = 1;
    /**
     * Used as the request code for the location settings screen and also checked in the permission
     * callback.
     */
    private static int GPS_REQUEST_CODE = 3;
    private static final int AP_MODE = 11;
    private static final int SCAN_MODE = 12;
    /**
     * Stays 0 until a button is pressed; openGPSSetting treats any value other than AP_MODE,
     * including 0, as Smart Link.
     */
    private int currentMode = 0;
    public static OperationGuideActivity _this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _this = this;
        setContentView(R.layout.activity_operation_guide);
        initView();
    }

    /**
     * Fine location must be granted before the GPS check. If it is already granted, the flow goes
     * straight on; otherwise openGPSSetting runs from the permission callback after a grant.
     */
    private void checkPermission() {
//判断是否开启fine location权限
        if (ContextCompat.checkSelfPermission(_this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //申请fine location权限
            ActivityCompat.requestPermissions(_this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_WIFI_CODE);
        } else {
//已经获取fine location权限
            openGPSSetting();
        }
    }


    public void initView() {
        try {
            findViewById(R.id.btnTopLeftButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewById(R.id.tvSkip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skip leads to the AP-mode guide, next (below) to Smart Link.
                    currentMode = AP_MODE;
                    checkPermission();
                }
            });
            findViewById(R.id.tvNext).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentMode = SCAN_MODE;
                    checkPermission();
                }
            });
        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, new Object() {
            }.getClass());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            switch (requestCode) {
                case REQUEST_PERMISSION_WIFI_CODE: {
                    // Only one permission is requested, so index 0 holds the fine-location result;
                    // a denial simply ends the flow with no message.
                    boolean isGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (isGranted) {
                        openGPSSetting();
                    }
                    break;
                }
                default:
                    // The GPS request code is also accepted here and leads to the same GPS check.
                    if (requestCode == GPS_REQUEST_CODE) {
                        openGPSSetting();
                    }
                    break;
            }
        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, new Object() {
            }.getClass());
        }
    }

    // Back from the location settings opened for GPS_REQUEST_CODE: check GPS again and go on.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not examined; whatever the user did in settings, GPS is checked
        // again.
        if (requestCode == GPS_REQUEST_CODE) {
            openGPSSetting();
        }
    }

    /**
     * 打开设置的界面用户开启GPS
     */
    private void openGPSSetting() {
        try {
            if (checkGpsIsOpen()) {
                // Example: after skip, currentMode is 11, so APModeGuideActivity starts; after
                // next it is 12 and SmartLinkActivity starts.
                Class target = AP_MODE == currentMode ? APModeGuideActivity.class : SmartLinkActivity.class;
                startActivity(new Intent(_this, target));
            } else {
                // The dialog cannot be cancelled by back or an outside touch, so only its two
                // buttons close it.
                new AlertDialog.Builder(this)
                        .setTitle("open GPS")
                        .setMessage("go to open")
                        .setNegativeButton("cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton("setting",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Intent intent = new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        // Started for a result so onActivityResult can repeat the
                                        // check when the user returns.
                                        startActivityForResult(intent,
                                                GPS_REQUEST_CODE);
                                    }
                                }).setCancelable(false).show();
            }
        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, new Object() {
            }.getClass());
        }
    }


    /**
     * 检查GPS是否打开
     */
    private boolean checkGpsIsOpen() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; network-based location being on is not enough.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
