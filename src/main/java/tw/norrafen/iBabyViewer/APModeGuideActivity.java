/*
 * Guides the user onto the device's own Wi-Fi hotspot before adding it. Each time the page resumes
 * it reads the current SSID. A name starting with WIFI_PREFIX opens AddDeviceActivity with a
 * "from" extra of 1 and closes this page. Any other name, or none, shows a long toast. The skip
 * link only opens the system Wi-Fi settings, so the check runs again when the user comes back from
 * them.
 */
package tw.norrafen.iBabyViewer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.mars.cloud.Tools;

public class APModeGuideActivity extends AppCompatActivity {

    private static final String WIFI_PREFIX="HD518_";

    private ImageView ivBg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apmode_guide);
        this.initView();
    }

    private void initView() {
        try {
            findViewById(R.id.btnTopLeftButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    APModeGuideActivity.this.finish();
                }
            });
            findViewById(R.id.tvSkip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    APModeGuideActivity.this.gotoWifiSettings();
                }
            });
        } catch (Exception ex) {
            Tools.ExceptionMsgPrintOut(ex, new Object(){}.getClass());
        }

        ivBg = (ImageView) findViewById(R.id.view2);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivBg.getLayoutParams();
        // Sizes the guide image as a square 90% of the screen width. On a 360 dp wide screen the
        // width is 324 dp, converted to pixels by dip2px, and the height copies it.
        layoutParams.width = DensityUtil.dip2px(APModeGuideActivity.this, (int)(DensityUtil.screenWidthDp(APModeGuideActivity.this) * 0.9));
        layoutParams.height = layoutParams.width;
        ivBg.setLayoutParams(layoutParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String curSsid = NetworkUtil.curWifiName(this);
        // A null SSID fails this test and falls to the toast, where Java string joining prints it
        // as "null".
        if(curSsid != null && curSsid.startsWith(WIFI_PREFIX)){
            Intent intent = new Intent(APModeGuideActivity.this, AddDeviceActivity.class);
            intent.putExtra("from", 1);
            startActivity(intent);
            finish();
        }else{
            Toast.makeText(APModeGuideActivity.this , "当前连接wifi为:" + curSsid +" 非设备热点(ssid为HD518_开头) 无法进入APMOD", Toast.LENGTH_LONG).show();
        }
    }

    private void gotoWifiSettings(){
        startActivity(new Intent(
                android.provider.Settings.ACTION_WIFI_SETTINGS));
    }
}
