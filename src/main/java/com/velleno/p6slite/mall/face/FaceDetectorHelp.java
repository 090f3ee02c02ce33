/*
 * Finds faces in one bitmap on a background thread with android.media.FaceDetector and posts the
 * resulting bitmap, the face count and the most confident face to the main thread. Set the flags
 * and the listener before startDetect, because the worker and the posted callback read the fields
 * when they run. The source is first converted to an RGB_565 bitmap with an even width. With
 * showFaceArea a box is drawn on a copy, and with cropFace a square around the face is cut out
 * afterwards, so with both set the box appears in the crop.
 */
package com.velleno.p6slite.mall.face;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.Handler;
import android.os.Looper;

/**
 * 用系统 FaceDetector 在图片中找人脸（后台线程），结果在主线程回调：
 * 处理后的图片、人脸数和置信度最高的人脸。
 * showFaceArea 时在人脸处画框；cropFace 时返回以人脸为中心裁出的区域。
 */
public class FaceDetectorHelp {

    public interface OnFaceDetectorListener {
        void onResult(Bitmap bitmap, int faces, FaceDetector.Face face);
    }

    private final int maxFaces;
    private final Context context;
    private final Bitmap source;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean showFaceArea;
    private boolean cropFace;
    private OnFaceDetectorListener listener;

    public FaceDetectorHelp(int maxFaces, Context context, Bitmap bitmap) {
        // Values below 1 become 1, so the result array and the detector always have at least one
        // slot.
        this.maxFaces = Math.max(1, maxFaces);
        this.context = context;
        this.source = bitmap;
    }

    public void setShowFaceArea(boolean showFaceArea) {
        this.showFaceArea = showFaceArea;
    }

    public void setCropFace(boolean cropFace) {
        this.cropFace = cropFace;
    }

    public void setOnFaceDetectorListener(OnFaceDetectorListener listener) {
        this.listener = listener;
    }

    public void startDetect() {
        new Thread(() -> {
            Bitmap result = source;
            int count = 0;
            FaceDetector.Face best = null;
            try {
                if (source != null) {
                    // FaceDetector 只接受 RGB_565 且宽度为偶数的图片
                    Bitmap input = toDetectable(source);
                    FaceDetector.Face[] faces = new FaceDetector.Face[maxFaces];
                    count = new FaceDetector(input.getWidth(), input.getHeight(), maxFaces).findFaces(input, faces);
                    for (int i = 0; i < count; i++) {
                        // Picks the strictly highest confidence, so on a tie the earlier face is
                        // kept.
                        if (faces[i] != null && (best == null || faces[i].confidence() > best.confidence())) {
                            best = faces[i];
                        }
                    }
                    // The converted input replaces the source even when no face is found, so the
                    // bitmap returned may be a copy rather than the original.
                    result = input;
                    if (best != null && showFaceArea) {
                        result = drawFaceArea(result, best);
                    }
                    if (best != null && cropFace) {
                        result = cropFace(result, best);
                    }
                }
            } catch (Throwable t) {
                // On any failure the listener still fires, with 0 faces and a null face, and with
                // the last bitmap reached, which is the source if conversion itself failed.
                count = 0;
                best = null;
            }
            final Bitmap bitmap = result;
            final int faces = count;
            final FaceDetector.Face face = best;
            mainHandler.post(() -> {
                // The result is dropped when the context is a finishing Activity; with any other
                // context it is delivered whenever a listener is set.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                if (listener != null) {
                    listener.onResult(bitmap, faces, face);
                }
            });
        }, "face-detect").start();
    }

    private static Bitmap toDetectable(Bitmap bitmap) {
        // An odd width loses its last column, so 641 becomes 640. A width of 1 gives 0,
        // createBitmap throws, and startDetect reports no faces.
        int width = bitmap.getWidth() - (bitmap.getWidth() % 2);
        if (bitmap.getConfig() == Bitmap.Config.RGB_565 && width == bitmap.getWidth()) {
            return bitmap;
        }
        Bitmap copy = Bitmap.createBitmap(width, bitmap.getHeight(), Bitmap.Config.RGB_565);
        // Drawing at 0,0 with no paint converts the pixels to RGB_565; the dropped column falls
        // outside the copy.
        new Canvas(copy).drawBitmap(bitmap, 0, 0, null);
        return copy;
    }

    private static Bitmap drawFaceArea(Bitmap bitmap, FaceDetector.Face face) {
        // Draws on a mutable copy, so the bitmap passed in stays unchanged.
        Bitmap copy = bitmap.copy(Bitmap.Config.RGB_565, true);
        PointF mid = new PointF();
        face.getMidPoint(mid);
        // With an eye distance of 40 and a midpoint of (200, 150), half is 60 and the box spans x
        // 140 to 260 and y 90 to 228, because it reaches 1.3 times further below the midpoint.
        float half = face.eyesDistance() * 1.5f;
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2f, bitmap.getWidth() / 200f));
        new Canvas(copy).drawRect(mid.x - half, mid.y - half, mid.x + half, mid.y + half * 1.3f, paint);
        return copy;
    }

    /** 以两眼中点为中心、约 4 倍眼距的正方形 */
    private static Bitmap cropFace(Bitmap bitmap, FaceDetector.Face face) {
        PointF mid = new PointF();
        face.getMidPoint(mid);
        // With an eye distance of 40 and a midpoint of (200, 150), the crop is 160 by 160 from
        // (120, 70). Near an edge each side is clamped to the bitmap, so the result may not be
        // square.
        int half = (int) (face.eyesDistance() * 2);
        int left = Math.max(0, (int) mid.x - half);
        int top = Math.max(0, (int) mid.y - half);
        int right = Math.min(bitmap.getWidth(), (int) mid.x + half);
        int bottom = Math.min(bitmap.getHeight(), (int) mid.y + half);
        // A midpoint far enough outside the bitmap leaves no area, and the uncropped bitmap is
        // returned instead.
        if (right <= left || bottom <= top) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }
}
