/*
 * Runs a full-screen camera preview that decodes QR codes from preview frames and returns the
 * first text read to the calling activity. onCreate builds the scanner view and asks for the
 * camera permission if it is missing. onResume starts the camera and onPause stops it, so the
 * camera is held only while the activity is in the foreground. QRScannerView decodes frames from
 * one-shot preview callbacks and posts a hit to the main looper, where handleResult sets the
 * result and finishes.
 */
package com.lormeDex;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.models.adminManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.DisplayUtils;
import me.dm7.barcodescanner.core.IViewFinder;

/**
 * Scans a QR code with the camera and returns its text in the "code" extra with result code 1.
 * Without the camera permission it returns result code 3; a back press returns nothing.
 */
public class ScannerActivity extends AppCompatActivity {

    /**
     * Callers check this result code for a successful scan; unlike the two codes below it is not
     * final.
     */
    public static int RETURN_FROM_SCANNER = 1;
    public final static int ZXING_CAMERA_NO_PERMISSION = 3;
    /**
     * Request code for the permission dialog, matched again in onRequestPermissionsResult.
     */
    private static final int PER_CAMERA = 4;

    private QRScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new QRScannerView(this);
        setContentView(scannerView);

        // The request is asynchronous; when the user grants it, the activity resumes after the
        // dialog and onResume starts the camera there.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PER_CAMERA);
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the permission the camera is not started and the activity waits for the
        // permission result.
        if (hasCameraPermission()) {
            // A device without a camera leaves the preview empty; the activity stays open.
            try {
                scannerView.startCamera();
            } catch (Exception e) {
                Log.e("error", String.valueOf(e.getMessage()));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Errors are only logged, so onPause always completes even if the camera was never
            // started.
            scannerView.stopCamera();
        } catch (Exception e) {
            Log.e("error", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PER_CAMERA) {
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // is handled the same as a denial.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // No data intent is sent, so callers can tell this case apart only by the result
                // code.
                setResult(ZXING_CAMERA_NO_PERMISSION, null);
                finish();
            }
        }
    }

    /**
     * Runs on the main thread from the runnable posted in onPreviewFrame, after the preview has
     * been stopped.
     */
    public void handleResult(String code) {
        Intent data = new Intent();
        data.putExtra("code", code);
        setResult(RETURN_FROM_SCANNER, data);
        finish();
    }

    /**
     * Camera preview with the admin view finder; each frame is decoded as a QR code until one reads.
     */
    private class QRScannerView extends BarcodeScannerView {

        private MultiFormatReader reader;

        public QRScannerView(Context context) {
            super(context);
            // Restricting the hints to QR_CODE makes MultiFormatReader try only the QR decoder on
            // each frame.
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            List<BarcodeFormat> formats = new ArrayList<>();
            formats.add(BarcodeFormat.QR_CODE);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            reader = new MultiFormatReader();
            reader.setHints(hints);
        }

        @Override
        protected IViewFinder createViewFinderView(Context context) {
            return new adminManager.CustomViewFinderView(context);
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            try {
                Camera.Size size = camera.getParameters().getPreviewSize();
                int width = size.width;
                int height = size.height;

                // In portrait the frame is rotated to match the screen; for a quarter or
                // three-quarter turn (count 1 or 3) width and height swap, so a 1280x720 preview
                // is decoded as 720x1280.
                if (DisplayUtils.getScreenOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                    int rotationCount = getRotationCount();
                    if (rotationCount == 1 || rotationCount == 3) {
                        int tmp = width;
                        width = height;
                        height = tmp;
                    }
                    data = getRotatedData(data, camera);
                }

                // A null framing rect skips this frame but requests the next one, so scanning
                // carries on until the rect is available.
                Rect rect = getFramingRectInPreview(width, height);
                if (rect == null) {
                    camera.setOneShotPreviewCallback(this);
                    return;
                }

                Result rawResult = null;
                try {
                    // Only the framing rect area of the frame goes to the decoder, which crops the
                    // luminance data to that rectangle.
                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                            rect.left, rect.top, rect.width(), rect.height(), false);
                    // Decode failures, such as a frame with no QR code, are swallowed and leave
                    // rawResult null.
                    rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (Exception e) {
                } finally {
                    // reset runs after every attempt, success or not, so no state from one frame
                    // carries over into the next.
                    reader.reset();
                }

                if (rawResult != null) {
                    final String text = rawResult.getText();
                    // Handling of the result is posted to the main looper; no further one-shot
                    // callback is requested on this path, so decoding stops after the first hit.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            stopCameraPreview();
                            handleResult(text);
                        }
                    });
                } else {
                    // A one-shot callback delivers a single frame, so each miss must register
                    // again to receive the next one.
                    camera.setOneShotPreviewCallback(this);
                }
            } catch (RuntimeException e) {
                // A RuntimeException anywhere above is logged, and no new callback is requested on
                // that path, so frames stop arriving.
                Log.e("error", String.valueOf(e.getMessage()));
            }
        }
    }
}
