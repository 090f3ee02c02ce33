// Stand-in support for the QR scanning SDKs (Scan Kit, mPaaS scan; not served): decodes QR codes with ZXing.
package standin.scan;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public final class QrDecoder {
    private QrDecoder() {
    }

    /** The text of the QR code in the picture, or null when none is found. */
    public static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    /** The text of the QR code in a camera preview frame (NV21), or null when none is found. */
    public static String decodeNv21(byte[] frame, int width, int height) {
        if (frame == null || frame.length < width * height) {
            return null;
        }
        return decode(new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false));
    }

    private static String decode(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        LuminanceSource[] tries = {source, source.invert()};
        for (LuminanceSource s : tries) {
            for (int i = 0; i < 2; i++) {
                BinaryBitmap image = new BinaryBitmap(i == 0 ? new HybridBinarizer(s) : new GlobalHistogramBinarizer(s));
                try {
                    Result result = new QRCodeReader().decode(image, hints);
                    return result.getText();
                } catch (Exception ignored) {
                    // not found with this binarizer; try the next one
                }
            }
        }
        return null;
    }
}
