// Stand-in for the camera code scanner library (not served). There is no camera here: the frame it
// "sees" is the image file named by the system property codescanner.image (PNG, JPEG, GIF or BMP).
// startPreview() reads that file and decodes it with zxing; a code found is handed to the decode
// callback on the main thread, a file that is missing or holds no code is a frame with nothing in it.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

public class CodeScanner {

    /** The setting that names the image file standing in for the camera's frames. */
    public static final String IMAGE_PROPERTY = "codescanner.image";

    public static final int CAMERA_BACK = -1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int camera = CAMERA_BACK;
    private AutoFocusMode autoFocusMode = AutoFocusMode.SAFE;
    private ScanMode scanMode = ScanMode.SINGLE;
    private boolean autoFocusEnabled = true;
    private boolean flashEnabled;
    private DecodeCallback decodeCallback;
    private boolean previewActive;
    private final Runnable frame = this::decodeFrame;

    public CodeScanner(Context context, CodeScannerView view) {
    }

    public int getCamera() {
        return camera;
    }

    public void setCamera(int camera) {
        this.camera = camera;
    }

    public AutoFocusMode getAutoFocusMode() {
        return autoFocusMode;
    }

    public void setAutoFocusMode(AutoFocusMode autoFocusMode) {
        this.autoFocusMode = autoFocusMode;
    }

    public ScanMode getScanMode() {
        return scanMode;
    }

    public void setScanMode(ScanMode scanMode) {
        this.scanMode = scanMode;
    }

    public boolean isAutoFocusEnabled() {
        return autoFocusEnabled;
    }

    public void setAutoFocusEnabled(boolean autoFocusEnabled) {
        this.autoFocusEnabled = autoFocusEnabled;
    }

    public boolean isFlashEnabled() {
        return flashEnabled;
    }

    public void setFlashEnabled(boolean flashEnabled) {
        this.flashEnabled = flashEnabled;
    }

    public DecodeCallback getDecodeCallback() {
        return decodeCallback;
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    /** Takes one frame: it is decoded on the main thread once the current work there is done. */
    public void startPreview() {
        previewActive = true;
        mainHandler.removeCallbacks(frame);
        mainHandler.post(frame);
    }

    public void stopPreview() {
        previewActive = false;
        mainHandler.removeCallbacks(frame);
    }

    public void releaseResources() {
        stopPreview();
    }

    private void decodeFrame() {
        if (!previewActive || decodeCallback == null) {
            return;
        }
        Result result = decode(System.getProperty(IMAGE_PROPERTY));
        if (result == null) {
            return;
        }
        if (scanMode == ScanMode.SINGLE) {
            previewActive = false;
        }
        decodeCallback.onDecoded(result);
    }

    private static Result decode(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            BufferedImage image = ImageIO.read(new File(path));
            if (image == null) {
                return null;
            }
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new MultiFormatReader().decode(bitmap);
        } catch (NotFoundException | IOException e) {
            return null;
        }
    }
}
