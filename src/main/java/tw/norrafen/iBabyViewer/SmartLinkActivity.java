/*
 * Lets the user pick a 2.4 GHz Wi-Fi network and type its password, then passes both to
 * ScanGuideActivity as the "ssid" and "pwd" extras. onCreate binds the views and the close and
 * skip buttons, then calls initWifi, which wires the password visibility checkbox, reads the scan
 * results into mWifiList_String and fills the spinner from that list. The Next click reads the
 * spinner position back as an index into the same mWifiList_String, so the list and the spinner
 * must stay in the same order. Skip opens AddDeviceActivity instead of the scan guide.
 */
package tw.norrafen.iBabyViewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mars.cloud.Tools;

import java.util.ArrayList;
import java.util.List;

public class SmartLinkActivity extends Activity {

    /**
     * Most recently created instance, assigned in onCreate; nothing in this class clears it.
     */
    public static SmartLinkActivity _this;
    private CheckBox imgButton_showPW;
    /**
     * SSIDs shown by the spinner, in spinner order; it stays null until initWifi gets past its
     * Wi-Fi check.
     */
    private ArrayList<String> mWifiList_String;
    /**
     * Raw scan results; only 2.4 GHz entries with a non-empty SSID reach mWifiList_String.
     */
    private List<ScanResult> mWifiList;
    private Spinner wifiL_Spinner;
    private TextView tvNext;
    private EditText editWifiPWD_M;
    private ImageView ivQR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_smart_link);
        _this = this;
        try {
            editWifiPWD_M = (EditText) findViewById(R.id.edtWifiPassword_M);
            wifiL_Spinner = (Spinner) findViewById(R.id.wifi_List_spinner);
            tvNext = (TextView) findViewById(R.id.tvNext);
            ivQR = (ImageView) findViewById(R.id.ivQR);

            findViewById(R.id.btnTopLeftButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            findViewById(R.id.tvSkip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SmartLinkActivity.this, AddDeviceActivity.class));
                }
            });

            imgButton_showPW = (CheckBox) findViewById(R.id.imgButton_showPW_M);

            // initWifi uses imgButton_showPW and editWifiPWD_M, so it has to run after both are
            // found above.
            initWifi();
        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, new Object() {
            }.getClass());
        }
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With an empty spinner the position is -1 and get throws; the catch below
                    // logs it and no screen opens.
                    String ssid = mWifiList_String.get(wifiL_Spinner.getSelectedItemPosition());
                    String pwd = editWifiPWD_M.getText().toString();
                    // Both fields must be non-empty; otherwise the click does nothing and shows no
                    // message.
                    if (ssid.length() > 0 && pwd.length() > 0) {
                        Intent in = new Intent(SmartLinkActivity.this, ScanGuideActivity.class);
                        in.putExtra("ssid", ssid);
                        in.putExtra("pwd", pwd);
                        startActivity(in);
                    }
                } catch (Exception e) {
                    Tools.ExceptionMsgPrintOut(e, new Object() {
                    }.getClass());
                }
            }
        });
    }

    public void initWifi() {
        try {
            // Hooked up before the Wi-Fi check, so the checkbox toggles masking even when Wi-Fi is
            // off and the method returns early.
            passwordShowOrHide(imgButton_showPW, editWifiPWD_M);
            // The waiting dialog is closed below once the scan results are read, and also when
            // Wi-Fi is off.
            Tools.runOnUiThreadSafe(this, new Runnable() {
                @Override
                public void run() {
                    Tools.ShowWaitingDialog(SmartLinkActivity.this, "", getString(R.string.connstus_connecting));
                }
            });
            android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            // When Wi-Fi is off or unavailable, the spinner gets no adapter and mWifiList_String
            // keeps its earlier value.
            if (wifi == null || !wifi.isWifiEnabled()) {
                Tools.CloseWaitingDialog();
                return;
            }
            // startScan only requests a new scan; getScanResults returns the results the system
            // already holds, which may come from an earlier scan.
            wifi.startScan();
            mWifiList = wifi.getScanResults();
            mWifiList_String = new ArrayList<>();
            int selected = -1;
            int count = 0;
            String curName = NetworkUtil.curWifiName(this);
            // count indexes mWifiList_String, not mWifiList: for results [5 GHz "A", 2.4 GHz
            // "Home", 2.4 GHz "", 2.4 GHz "Cafe"] with curName "Cafe", the list becomes ["Home",
            // "Cafe"] and selected ends at 1. A repeated SSID is listed twice, and selected takes
            // its last position.
            for (int i = 0; i < mWifiList.size(); ++i) {
                if (WifiManager.is24GHzWifi(mWifiList.get(i).frequency)) {
                    Log.i("xxxxx", "" + mWifiList.get(i).SSID);
                    String ssid = mWifiList.get(i).SSID;
                    if (!TextUtils.isEmpty(ssid)) {
                        mWifiList_String.add(ssid);
                        if (null != curName && curName.equals(ssid)) {
                            selected = count;
                        }
                        count++;
                    }
                }
            }

            Tools.CloseWaitingDialog();
            // 2.4 GHz networks found by the scan, preselecting the current one
            ArrayAdapter<String> adapterw24h = new ArrayAdapter<>(this, R.layout.view_list_item, mWifiList_String);

            wifiL_Spinner = (Spinner) findViewById(R.id.wifi_List_spinner);
            wifiL_Spinner.setAdapter(adapterw24h);
            // With no match the spinner keeps its default first item.
            if (-1 != selected) {
                wifiL_Spinner.setSelection(selected);
            }
            wifiL_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, new Object() {
            }.getClass());
        }
    }

    /**
     * Checked shows the password as plain text and unchecked masks it; the cursor is then moved to
     * the end so typing continues after the last character.
     */
    public void passwordShowOrHide(CheckBox box, final EditText _et_Password) {
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    _et_Password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    _et_Password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                _et_Password.setSelection(_et_Password.length());
            }
        });
    }
}
