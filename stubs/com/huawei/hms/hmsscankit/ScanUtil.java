// Stand-in for HMS Scan Kit (not served): decodes a picture's QR code with ZXing.
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import standin.scan.QrDecoder;

public final class ScanUtil {
    private ScanUtil() {
    }

    /** The codes found in the picture; empty when there is none. */
    public static HmsScan[] decodeWithBitmap(Context context, Bitmap bitmap, HmsScanAnalyzerOptions options) {
        String text = QrDecoder.decode(bitmap);
        return text == null ? new HmsScan[0] : new HmsScan[]{new HmsScan(text, HmsScan.QRCODE_SCAN_TYPE)};
    }
}
