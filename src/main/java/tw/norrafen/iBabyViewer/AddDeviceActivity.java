/*
 * Collects a camera's UID, security code and nickname, checks them, and adds the device to the
 * device list. The UID can arrive in three ways. It can be typed. It can come from the QR scanner
 * through the static UpdateQRCode, which writes into the live page via _this or keeps the value in
 * _DeviceUID for the next resume. It can also be picked from a LAN search dialog, whose worker
 * thread fills listDevices for SearchResultListAdapter. Entering with a "from" extra opens that
 * search at once. A valid OK adds the device, closes other setup pages held in static handles and
 * finishes every tracked activity except VideoActivity.
 */
package tw.norrafen.iBabyViewer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mars.cloud.DataManager;
import com.mars.cloud.Tools;
import com.mars.partial.CameraSet;
import com.mars.partial.DeviceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddDeviceActivity extends Activity
{
	/**
	 * One LAN search hit: the UID copied into edtUID when its row is tapped and the IP shown
	 * beside it.
	 */
	private class SearchResult
	{
		public String UID;
		public String IP;
		public SearchResult(String uid, String ip, int port){
			UID = uid;
			IP = ip;
		}
	}

    /**
     * Request code used when the QR scanner page is started, either from the scan button or after
     * camera permission is granted.
     */
    public final static int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
    /**
     * A static handle so that UpdateQRCode, called from other pages, can reach the live fields. It
     * is set in onCreate and cleared in onDestroy.
     */
    public static AddDeviceActivity   _this;
    /**
     * Kept across instances. onResume feeds it back into UpdateQRCode, so a UID delivered while no
     * page was live still reaches the field later.
     */
    private static String   _DeviceUID = "";         //与设备绑定第二步时扫码或者手输的UID,供外部页面更新QRCODE使用
    /**
     * Request code matched in onRequestPermissionsResult to open the scanner once the camera is
     * allowed.
     */
    private final static int REQUEST_PERMISSION_CAMERA_CODE = 3;

    private EditText    edtUID;
    private EditText    edtSecurityCode;
    private EditText    edtName;
    private Button      btnScan;
    private Button      btnOK;
    private Button      btnCancel;

    private Button      btnSearch;
    private IntentFilter filter;

    /**
     * Shared by the search dialogs and the adapter. Only PostProcessorUI replaces its contents, on
     * the UI thread, and row taps index into it by position.
     */
    private ArrayList<SearchResult> listDevices = new ArrayList<SearchResult>();
    /**
     * The most recently created search dialog; each search button press or "from" entry replaces
     * it with a new one.
     */
    private AlertDialog _dlgSearchByLan = null;
    /**
     * This is -1 when no "from" extra was sent, and once its first resume has used it.
     * APModeGuideActivity sends 1.
     */
    private int from = -1;//判断是哪个入口进来的

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);

            setTitle(getText(R.string.dialog_AddCamera));
            setContentView(R.layout.add_device);

            _this = this;
            Intent intent = getIntent();
            from = intent.getIntExtra("from",-1);

            //誰發廣播給他
            filter = new IntentFilter();
            filter.addAction(AddDeviceActivity.class.getName());

            edtUID      = (EditText) findViewById(R.id.edtUID);
            edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);
            edtName     = (EditText) findViewById(R.id.edtNickName);

            edtUID.setTextColor(Color.BLACK);
            edtSecurityCode.setTextColor(Color.BLACK);
            edtName.setTextColor(Color.BLACK);

            btnScan     = (Button) findViewById(R.id.btnScan);
            btnScan.setOnClickListener(btnScanClickListener);
            btnSearch   = (Button) findViewById(R.id.btnSearch);
            btnSearch.setOnClickListener(btnSearchOnClickListener);
            btnOK       = (Button) findViewById(R.id.btnOK);
            btnOK.setOnClickListener(btnOKOnClickListener);
            btnCancel   = (Button) findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(btnCancelOnClickListener);
            // prevent from show keyboard.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        catch (Exception ex) { Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass()); }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            // Re-applies the stored UID each time the page shows. edtUID is therefore overwritten
            // whenever the stored value has 20 or more characters, including after a LAN pick.
            UpdateQRCode(_DeviceUID);
            Log.i("xxxxx",from+"");
            // An entry that passed "from" prefills the default name and code and opens the LAN
            // search on the first resume only, so a return from the QR scanner keeps what was typed.
            if(from != -1){
                from = -1;
                edtName.setText("admin");
                edtSecurityCode.setText("000000");
                doSearchUUID();
            }
        }
        catch (Exception ex) { Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass()); }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        try
        {
            super.onConfigurationChanged(newConfig);
        }
        catch (Exception ex){ Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass()); }
    }

    //更新QRCODE
    public static void UpdateQRCode(String uid)
    {
        try
        {
            _DeviceUID = uid;
            // The value is stored before this check, so a short or null value still replaces the
            // stored UID and only skips the field update.
            if (_DeviceUID == null || _DeviceUID.length() < 20) return;
            // Longer input keeps only uppercase letters and digits. "AAAA-BBBB-CCCC-DDDD-EEEE" (24
            // characters) loses its four dashes and becomes 20. Lowercase letters are dropped too,
            // and a value of exactly 20 is kept untouched.
            if (_DeviceUID.length() > 20)
            {
                String Text = "";
                for (int i = 0; i < _DeviceUID.length(); i++) {
                    //只保留大写字母和数字
                    if (_DeviceUID.substring(i, i + 1).matches("[A-Z0-9]{1}")) {
                        Text = Text + _DeviceUID.substring(i, i + 1);
                    }
                }
                _DeviceUID = Text;
            }

            Tools.Log_2.Print(2, "UpdateQRCode : " + _DeviceUID);

            // With no live page the value waits in _DeviceUID. Otherwise focus moves on to the
            // security code as the next field to fill.
            if(_this != null){
                _this.edtUID.setText(_DeviceUID);
                _this.edtUID.invalidate();

                _this.edtSecurityCode.requestFocus();

                Tools.Log_2.Print(2, "Refresh QRCode : " + _DeviceUID);
            }
        }
        catch (Exception ex){ Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass()); }
    }

    /**
     * Builds the LAN search dialog. A row tap copies that row's UID into edtUID and closes the
     * dialog, and the refresh button starts a new search. The dialog is shown before
     * DoSearchCamera runs, because that method looks up its progress bar and refresh button inside
     * the dialog, which has those views only once shown.
     */
    private void doSearchUUID() {
        try
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(this, R.style.HoloAlertDialog));
            _dlgSearchByLan = builder.create();
            _dlgSearchByLan.setTitle(getText(R.string.dialog_LanSearch));
            _dlgSearchByLan.setIcon(android.R.drawable.ic_menu_more);

            View layout = _dlgSearchByLan.getLayoutInflater().inflate(R.layout.search_device, null);

            _dlgSearchByLan.setView(layout);

            ProgressBar pb = (ProgressBar) layout.findViewById(R.id.pbLanSearch);
            ListView lst = (ListView) layout.findViewById(R.id.lstSearchResult);
            Button btnRefresh = (Button) layout.findViewById(R.id.btnRefresh);

            // The adapter reads listDevices directly, so it shows whatever the last finished
            // search stored.
            lst.setAdapter(new SearchResultListAdapter(_dlgSearchByLan.getLayoutInflater()));

            lst.setOnItemClickListener(new ListView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    try
                    {
                        // position lines up with listDevices because the adapter builds its rows
                        // from that list in order.
                        SearchResult sr = listDevices.get(position);
                        edtUID.setText(sr.UID);
                        _dlgSearchByLan.dismiss();
                    }
                    catch (Exception ex){ Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass());  }
                }
            });

            btnRefresh.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        DoSearchCamera();
                    }
                    catch (Exception ex){ Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass());  }
                }
            });

            _dlgSearchByLan.show();

            DoSearchCamera();
        }
        catch (Exception ex){ Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass());  }
    }

    /**
     * Checks the camera permission first. When it is missing, the scanner is opened from
     * onRequestPermissionsResult instead of here.
     */
    private View.OnClickListener btnScanClickListener = new View.OnClickListener()
    {
        @Override public void onClick(View arg0)
        {
            try
            {   //先判断权限，未授权则通过ActivityCompat的requestPermissions方法向用户申请权限，
                //结果回调到onRequestPermissionsResult中进行进一步的处理；已授权则直接扫码
                if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(AddDeviceActivity.this,new String[]{Manifest.permission.CAMERA},REQUEST_PERMISSION_CAMERA_CODE);
                }else {
                    Intent intent = new Intent(AddDeviceActivity.this, QRcodeActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
                }
            }
            catch (Exception ex){ Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass());  }
        }
    };

    /**
     * Opens the same LAN search dialog as doSearchUUID when the search button is pressed.
     */
    private View.OnClickListener btnSearchOnClickListener = new View.OnClickListener()
    {
        @Override public void onClick(View arg0)
        {
            try
            {
                final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(AddDeviceActivity.this, R.style.HoloAlertDialog));
                _dlgSearchByLan = builder.create();
                _dlgSearchByLan.setTitle(getText(R.string.dialog_LanSearch));
                _dlgSearchByLan.setIcon(android.R.drawable.ic_menu_more);

                View layout = _dlgSearchByLan.getLayoutInflater().inflate(R.layout.search_device, null);

                _dlgSearchByLan.setView(layout);

                ProgressBar pb = (ProgressBar) layout.findViewById(R.id.pbLanSearch);
                ListView lst = (ListView) layout.findViewById(R.id.lstSearchResult);
                Button btnRefresh = (Button) layout.findViewById(R.id.btnRefresh);

                lst.setAdapter(new SearchResultListAdapter(_dlgSearchByLan.getLayoutInflater()));

                lst.setOnItemClickListener(new ListView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        try
                        {
                            SearchResult sr = listDevices.get(position);
                            edtUID.setText(sr.UID);
                            _dlgSearchByLan.dismiss();
                        }
                        catch (Exception ex){ Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass());  }
                    }
                });

                btnRefresh.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            DoSearchCamera();
                        }
                        catch (Exception ex){ Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass());  }
                    }
                });

                _dlgSearchByLan.show();

                DoSearchCamera();
            }
            catch (Exception ex){ Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass());  }
        }
    };

    // Check EditText area of input format
    private View.OnClickListener btnOKOnClickListener = new View.OnClickListener()
    {
        @Override public void onClick(View arg0)
        {
            try
            {
                // Each check overwrites Msg, so only the last failing check's message shows. An
                // empty UID fails both UID checks and shows the 20-character tip, and an empty
                // security code wins over all the others.
                String Msg = "";
                String DeviceName = edtName.getText().toString().trim();
                String DeviceUID = edtUID.getText().toString().trim();
                String SecurityCode = edtSecurityCode.getText().toString().trim();
                // Device name not null
                if (DeviceName.length() == 0)
                    Msg = getString(R.string.tips_camera_name);
                // Device UID not null
                if (DeviceUID.length() == 0)
                    Msg = getString(R.string.tips_dev_uid);
                // Device UID need 20 character.
                if (DeviceUID.length() != 20)
                    Msg = getString(R.string.tips_dev_uid_character);
                // SecurityCode not null
                if (SecurityCode.length() == 0)
                    Msg = getString(R.string.tips_dev_security_code);
                // If Msg exist exception.
                if (Msg.length() > 0){
                    // A failing check only shows a toast; the fields stay as typed.
                    Toast.makeText(AddDeviceActivity.this, Msg, Toast.LENGTH_SHORT).show();
                }
                else{
                    //遍历判断是否有重复的名称
                    if (DataManager.DataCount()>0){
                        for(int i=0;i<DataManager.DataCount();i++){
                            if (((DeviceInfo)DataManager.Get(i)).NickName.equals(DeviceName)){
                                Toast.makeText(AddDeviceActivity.this, "Current device name already exists", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    DeviceInfo di = new DeviceInfo(0L,DeviceUID,DeviceName,DeviceUID,"admin",SecurityCode,"",180,2,0,null);
                    // DeviceListActivity.AddDevice is handed the new record before any page is
                    // closed.
                    DeviceListActivity.AddDevice(di);
                    // Closes the other setup pages through their static handles if they are still
                    // alive.
                    if (OperationGuideActivity._this != null){
                        OperationGuideActivity._this.finish();
                    }
                    if (SmartLinkActivity._this != null){
                        SmartLinkActivity._this.finish();
                    }
                    if (QRcodeActivity._this != null){
                        QRcodeActivity._this.finish();
                    }
                    // Finishing everything but VideoActivity leaves that page on top when it is in
                    // the tracked list.
                    gotoVideoAct();
                }
            }
            catch (Exception ex){ Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass());  }
        }
    };

    private View.OnClickListener btnCancelOnClickListener = new View.OnClickListener()
    {
        @Override public void onClick(View arg0)
        {
            Log.i("xxxxxx","cancel....");
            try
            {
                finish();
            }
            catch (Exception ex){ Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass());  }
        }
    };

    /**
     * Starts one LAN search for the current dialog. It shows the progress bar and disables
     * refresh, so that button cannot start a second search until this one ends.
     */
    public void DoSearchCamera()
    {
        // The dialog whose refresh and progress bar this search holds; a newer dialog in
        // _dlgSearchByLan runs its own search, while its list shows listDevices like this one.
        final AlertDialog dlg = _dlgSearchByLan;
        final ProgressBar pb = (ProgressBar) _dlgSearchByLan.findViewById(R.id.pbLanSearch);
        final Button btnRefresh = (Button) _dlgSearchByLan.findViewById(R.id.btnRefresh);
        if (pb != null) pb.setVisibility(View.VISIBLE);
        if (btnRefresh != null) btnRefresh.setEnabled(false);

        // Processor runs on the SafeThread's worker and PostProcessorUI after it; only
        // PostProcessorUI touches views.
        new Tools.SafeThread(this, Tools.GetFunctionName(new Object(){}.getClass()))
        {
            // Filled on the worker thread; the shown list takes it on the UI thread only.
            private final ArrayList<SearchResult> found = new ArrayList<SearchResult>();

            public void Processor()
            {
                try
                {
                    JSONArray result = CameraSet.SearchByLan(3000);
                    if (result != null)
                    {
                        Tools.Log_2.Print(2, "Search camera SUCCESS : " + result);

                        for (int i = 0; i < result.length(); i++)
                        {
                            JSONObject j = result.getJSONObject(i);
                            String name = j.optString("name", "");
                            String uid = j.optString("uid", "");
                            // Only entries whose uid is exactly 20 characters become rows, and a
                            // missing ipaddr shows as empty text. A null result or a thrown error
                            // leaves found empty.
                            if (uid.length() == 20)
                            {
                                found.add(new SearchResult(uid, j.optString("ipaddr", ""), j.optInt("port", 0)));
                            }
                        }
                    }
                }
                catch (Exception ex){ Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass());  }
            }

            // Runs after Processor. It re-enables refresh, hides the progress bar and redraws the
            // rows from listDevices, which is replaced, so a failed or empty search leaves it empty.
            public void PostProcessorUI()
            {
                listDevices.clear();
                listDevices.addAll(found);
                ListView lst = (ListView) _dlgSearchByLan.findViewById(R.id.lstSearchResult);
                ProgressBar pb = (ProgressBar) dlg.findViewById(R.id.pbLanSearch);
                Button btnRefresh = (Button) dlg.findViewById(R.id.btnRefresh);
                if (btnRefresh != null) btnRefresh.setEnabled(true);
                if (pb != null) pb.setVisibility(View.GONE);
                if (lst != null && lst.getAdapter() != null)
                {
                    SearchResultListAdapter adp = (SearchResultListAdapter) lst.getAdapter();
                    adp.notifyDataSetChanged();
                }
            }
        }.start();
    }

    /**
     * Rows read listDevices by position, so after each search the adapter needs
     * notifyDataSetChanged to pick up the new list.
     */
    private class SearchResultListAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        public SearchResultListAdapter(LayoutInflater layoutInflater)
        {
            this.mInflater = layoutInflater;
        }

        @Override
        public int getCount()
        {
            return listDevices.size();
        }

        @Override
        public Object getItem(int position)
        {
            return listDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its ViewHolder when one is given, so findViewById runs once per
         * created row. An error returns null to the list.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            try
            {
                ViewHolder holder;
                SearchResult sr = (SearchResult) getItem(position);
                if (convertView == null)
                {
                    convertView = mInflater.inflate(R.layout.search_device_result, null);
                    holder = new ViewHolder();
                    holder.uid = (TextView) convertView.findViewById(R.id.uid);
                    holder.ip = (TextView) convertView.findViewById(R.id.ip);
                    convertView.setTag(holder); // 绑定ViewHolder对象
                }
                else
                {
                    holder = (ViewHolder) convertView.getTag();
                }

                // 设置TextView显示的内容，即我们存放在动态数组中的数据
                holder.uid.setText(sr.UID);
                holder.ip.setText(sr.IP);
                return convertView;
            }
            catch (Exception ex){ Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass()); }
            return null;
        }

        public final class ViewHolder
        {
            public TextView uid;
            public TextView ip;
        }
    }
    /**
     * Walks MyApplication.acts from the last entry back and finishes each activity whose simple
     * class name is not VideoActivity. Because matching is by simple name, every VideoActivity
     * entry stays open.
     */
    private void gotoVideoAct() {
        for(int j = MyApplication.acts.size()-1;j>=0;j--){
            Log.i("QRCodeAct", " "+ MyApplication.acts.get(j));
            Activity mActivity = MyApplication.acts.get(j);
            if (!mActivity.getClass().getSimpleName().equals("VideoActivity"))
                mActivity.finish();
        }
    }
    /*
    * Desc:判断是否有SD卡
    */
    private boolean isSDCardValid(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onDestroy() {
        try
        {
            super.onDestroy();
            // A later UpdateQRCode is kept for the next page instead of reaching this one's views.
            if (_this == this) _this = null;
        }
        catch (Exception ex){ Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass()); }
    }

    //接收权限回调处理扫码操作
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled, and a denial opens nothing. If the prompt was
        // interrupted, grantResults can be empty; reading index 0 then throws, the catch logs it
        // and no scanner opens.
        switch (requestCode){
            case REQUEST_PERMISSION_CAMERA_CODE:
                try
                {
                    boolean mCallCameraPermission = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    if(mCallCameraPermission){
                        Intent intent = new Intent(AddDeviceActivity.this, QRcodeActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
                    }
                }
                catch (Exception ex){ Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass());  }
        }
    }
}
