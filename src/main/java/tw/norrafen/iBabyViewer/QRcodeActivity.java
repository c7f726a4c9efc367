package tw.norrafen.iBabyViewer;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mars.cloud.Tools;

/**
 * Scans the camera's UID from a QR code: the preview frames are decoded with zxing until one
 * reads, then the text goes to AddDeviceActivity.UpdateQRCode and this page closes.
 */
public class QRcodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * The live scanner page; AddDeviceActivity finishes it once a camera is added.
     */
    public static QRcodeActivity _this;

    private Camera camera;
    private SurfaceHolder holder;
    private boolean resumed = false;
    private boolean done = false;
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Size of the preview frames, set when the preview starts.
     */
    int previewWidth;
    int previewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode);
        _this = this;
        SurfaceView sv = (SurfaceView) findViewById(R.id.svPreview);
        sv.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (holder != null) startPreview(holder);
    }

    @Override
    protected void onPause() {
        resumed = false;
        stopPreview();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (_this == this) _this = null;
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder h) {
        holder = h;
        if (resumed) startPreview(h);
    }

    @Override
    public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder h) {
        holder = null;
        stopPreview();
    }

    private void startPreview(SurfaceHolder h) {
        if (camera != null) return;
        try {
            if (Camera.getNumberOfCameras() <= 0) {
                Toast.makeText(this, getText(R.string.qr_no_camera), Toast.LENGTH_SHORT).show();
                return;
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            camera = Camera.open(0);
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                    : rotation == Surface.ROTATION_270 ? 270 : 0;
            camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
            camera.setPreviewDisplay(h);
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, new Object() {
            }.getClass());
            stopPreview();
            Toast.makeText(this, getText(R.string.qr_no_camera), Toast.LENGTH_SHORT).show();
        }
    }

    private void stopPreview() {
        if (camera == null) return;
        try {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, new Object() {
            }.getClass());
        }
        camera = null;
    }

    /**
     * Decodes the luminance plane (the first width*height bytes) of an NV21 preview frame. Frames
     * without a readable QR code are skipped; the first one that reads ends the page.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (done || data == null) return;
        int width = previewWidth;
        int height = previewHeight;
        try {
            if (width <= 0 || height <= 0 || data.length < width * height) return;
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            done = true;
            stopPreview();
            AddDeviceActivity.UpdateQRCode(result.getText());
            finish();
        } catch (Exception e) {
            // No code in this frame (NotFound/Checksum/Format): wait for the next one.
            reader.reset();
        }
    }
}
