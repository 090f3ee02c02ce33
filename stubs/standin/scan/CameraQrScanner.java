// Stand-in support for the QR scanning SDKs (Scan Kit, mPaaS scan; not served): reads camera preview frames and decodes them.
package standin.scan;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("deprecation")
public class CameraQrScanner implements Camera.PreviewCallback {
    public interface Listener {
        void onDecoded(String text);
    }

    private final Listener listener;
    private final boolean continuous;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Camera camera;
    private volatile boolean scanning;
    private volatile boolean busy;

    public CameraQrScanner(boolean continuous, Listener listener) {
        this.continuous = continuous;
        this.listener = listener;
    }

    /** Opens the back camera; throws RuntimeException when there is none. */
    public Camera open() {
        if (camera == null) {
            camera = Camera.open();
        }
        return camera;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setPreviewTexture(SurfaceTexture texture) {
        if (camera != null && texture != null) {
            try {
                camera.setPreviewTexture(texture);
            } catch (Exception e) {
                Log.w("CameraQrScanner", "preview texture: " + e);
            }
        }
    }

    public void start() {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
        scanning = true;
    }

    public void stop() {
        scanning = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    public void release() {
        stop();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void shutdown() {
        release();
        worker.shutdownNow();
    }

    /** Switches the torch on or off where the camera has one. */
    public void toggleTorch() {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        List<String> modes = p.getSupportedFlashModes();
        if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return;
        }
        boolean on = Camera.Parameters.FLASH_MODE_TORCH.equals(p.getFlashMode());
        p.setFlashMode(on ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(p);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (!scanning || busy || data == null || cam == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        final int w = size.width;
        final int h = size.height;
        final byte[] frame = data.clone();
        busy = true;
        worker.execute(() -> {
            final String text = QrDecoder.decodeNv21(frame, w, h);
            main.post(() -> {
                busy = false;
                if (text != null && scanning) {
                    if (!continuous) {
                        scanning = false;
                    }
                    listener.onDecoded(text);
                }
            });
        });
    }
}
