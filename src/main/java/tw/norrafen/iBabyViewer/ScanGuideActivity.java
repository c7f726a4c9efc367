/*
 * Builds a Wi-Fi QR text from the "ssid" and "pwd" extras, renders it with zxing into a square
 * bitmap about four fifths of the screen width and shows it. The Next button opens
 * AddDeviceActivity whether or not the code could be drawn.
 */
package tw.norrafen.iBabyViewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mars.cloud.Tools;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shows the network chosen in SmartLinkActivity ("ssid" and "pwd" extras) as a Wi-Fi QR code for
 * the camera's lens to read; Next goes on to AddDeviceActivity once the camera has joined.
 */
public class ScanGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_guide);
        try {
            String ssid = getIntent().getStringExtra("ssid");
            String pwd = getIntent().getStringExtra("pwd");
            // The requested side length, e.g. 1080 px of screen width gives 864.
            int size = getResources().getDisplayMetrics().widthPixels * 4 / 5;
            ImageView iv = (ImageView) findViewById(R.id.ivWifiQRCode);
            iv.setImageBitmap(encodeQRCode(wifiQRText(ssid, pwd), size));
        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, new Object() {
            }.getClass());
        }
        // The listener is set after the try, so Next still works when building the code failed.
        findViewById(R.id.btnGuideNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ScanGuideActivity.this, AddDeviceActivity.class));
            }
        });
    }

    /**
     * The common Wi-Fi QR text: WIFI:T:WPA;S:<ssid>;P:<pwd>;; with \ ; , : " escaped.
     */
    static String wifiQRText(String ssid, String pwd) {
        // e.g. ssid Home;Net and pwd a:b give WIFI:T:WPA;S:Home\;Net;P:a\:b;;
        return "WIFI:T:WPA;S:" + escape(ssid) + ";P:" + escape(pwd) + ";;";
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        // A null value gives an empty field.
        if (s == null) return "";
        for (char c : s.toCharArray()) {
            // Backslash, semicolon, comma, colon and double quote each get a backslash in front.
            if ("\\;,:\"".indexOf(c) >= 0) sb.append('\\');
            sb.append(c);
        }
        return sb.toString();
    }

    static Bitmap encodeQRCode(String text, int size) throws Exception {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Two modules of quiet zone around the code.
        hints.put(EncodeHintType.MARGIN, 2);
        // The matrix can come back larger than requested when the code needs more modules than the
        // size allows, so the bitmap takes its size from m.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        int w = m.getWidth(), h = m.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                pixels[y * w + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
