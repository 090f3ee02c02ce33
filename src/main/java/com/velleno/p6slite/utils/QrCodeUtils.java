/*
 * Draws strings as QR code bitmaps with ZXing, black modules on white. Every public generator
 * calls encodeQr and differs only in payload or quiet-zone margin: getQrCode builds the device
 * payload, and the two generateBitmap variants use margins of 1 and 0. decodeImage does nothing.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.velleno.p6slite.interfaces.DecodeImageCallback;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeUtils {

    private static final String STR_4G = "p6scloud:app/flow/";

    //生成设备二维码，有iccid时生成4G二维码
    public static Bitmap getQrCode(String did, String iccid, int w, int h) {
        // Without an iccid the payload is just the device id. With one, it is the flow prefix plus
        // id and iccid: "D1" and "I1" become "p6scloud:app/flow/D1/I1".
        String input = did;
        if (!TextUtils.isEmpty(iccid)) {
            //4G二维码
            input = STR_4G + did + "/" + iccid;
        }
        return generateBitmap(input, w, h);
    }

    public static Bitmap generateBitmap(String str, int w, int h) {
        return encodeQr(str, w, h, 1);
    }

    public static Bitmap generateBitmapNoMargin(String str, int w, int h) {
        return encodeQr(str, w, h, 0);
    }

    /**
     * 空实现，不做任何处理
     *
     * @deprecated
     */
    @Deprecated
    public static void decodeImage(Context context, Intent data, DecodeImageCallback callback) {
    }


    /**
     * Returns null for empty content, a negative size, or any encoding failure. Otherwise it
     * returns an ARGB_8888 bitmap with the matrix's dimensions.
     */
    private static Bitmap encodeQr(String deviceId, int w, int h, int margin) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        // A size of zero passes this check and is left for the encoder to handle.
        if (w < 0 || h < 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // UTF-8 lets non-ASCII content encode correctly. Level M sets the error-correction level
        // the QR code is built with.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, margin); // 边距
        try {
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            BitMatrix matrix = qrCodeWriter.encode(deviceId,
                    BarcodeFormat.QR_CODE, w, h, hints);
            // The bitmap size is taken from the matrix rather than w and h, because the encoder
            // can return a matrix larger than requested.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // Pixels are stored row by row at index y × width + x, as setPixels
                        // expects with a stride equal to width.
                        pixels[y * width + x] = 0xFF000000;
                    } else {
                        pixels[y * width + x] = 0xFFFFFFFF;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {

        }
        // Reached after either caught exception; an IllegalArgumentException from the encoder is
        // swallowed without logging.
        return null;

    }
}
