package com.velleno.p6slite.utils.ad.tpn;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.nativead.api.ATNativeAdView;
import com.brilano.sdk.nativead.api.NativeAd;
import com.velleno.p6slite.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 广告素材留档：广告展示时截下广告画面（开屏取整页，信息流取广告 View），连同广告位、展示ID、
 * 加载耗时一起暂存；应用回到前台时把暂存的画面写到缓存目录 ad_material 下。
 * 广告被关闭时丢弃其尚未写出的画面。
 */
public class AdMaterialMonitorHelper {
    private static final String TAG = "AdMaterialMonitor";
    /**
     * 截图的最长边，超出时按比例缩小
     */
    private static final int MAX_EDGE = 720;
    private static final int MAX_PENDING = 10;

    private static File sDir;
    private static final List<Frame> sPending = new ArrayList<>();

    private static class Frame {
        String placementId;
        String showId;
        String format;
        long loadCost;
        Bitmap bitmap;
        long time;
    }

    public static void init(Context context) {
        if (context == null) return;
        File dir = new File(context.getApplicationContext().getCacheDir(), "ad_material");
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.e(TAG, "cannot create " + dir);
            return;
        }
        sDir = dir;
    }

    /**
     * 信息流广告展示
     *
     * @param loadStartTime 开始加载的时间
     * @param fillTime      填充（加载完成）的时间
     */
    public static void collectNativeFrame(ATNativeAdView view, NativeAd nativeAd, ATAdInfo adInfo, long loadStartTime, long fillTime) {
        collect(view, adInfo, loadStartTime, fillTime);
    }

    /**
     * 开屏广告展示，截取开屏页
     */
    public static void collectSplashFrameFromPage(Activity activity, ATAdInfo adInfo, long loadStartTime, long fillTime) {
        if (activity == null || activity.getWindow() == null) return;
        collect(activity.getWindow().getDecorView(), adInfo, loadStartTime, fillTime);
    }

    public static void onAdClosed(ATAdInfo adInfo) {
        if (adInfo == null) return;
        String showId = adInfo.getShowId();
        synchronized (sPending) {
            Iterator<Frame> it = sPending.iterator();
            while (it.hasNext()) {
                Frame f = it.next();
                if (showId != null && showId.equals(f.showId)) {
                    f.bitmap.recycle();
                    it.remove();
                }
            }
        }
    }

    /**
     * 写出暂存的画面，文件名为 时间_广告位_展示ID_加载耗时ms.png
     */
    public static void flushPendingFrames() {
        List<Frame> frames;
        synchronized (sPending) {
            if (sPending.isEmpty()) return;
            frames = new ArrayList<>(sPending);
            sPending.clear();
        }
        for (Frame f : frames) {
            if (sDir != null) {
                File out = new File(sDir, f.time + "_" + f.placementId + "_" + f.showId + "_" + f.loadCost + "ms.png");
                try (FileOutputStream fos = new FileOutputStream(out)) {
                    f.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } catch (IOException e) {
                    LogUtils.e(TAG, "write " + out + " failed: " + e.getMessage());
                }
            }
            f.bitmap.recycle();
        }
    }

    private static void collect(View view, ATAdInfo adInfo, long loadStartTime, long fillTime) {
        if (view == null || adInfo == null || view.getWidth() <= 0 || view.getHeight() <= 0) return;
        float scale = Math.min(1f, (float) MAX_EDGE / Math.max(view.getWidth(), view.getHeight()));
        int w = Math.max(1, (int) (view.getWidth() * scale));
        int h = Math.max(1, (int) (view.getHeight() * scale));
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        view.draw(canvas);
        Frame f = new Frame();
        f.placementId = adInfo.getPlacementId();
        f.showId = adInfo.getShowId();
        f.format = adInfo.getFormat();
        f.loadCost = fillTime > 0 && loadStartTime > 0 ? fillTime - loadStartTime : -1;
        f.bitmap = bitmap;
        f.time = System.currentTimeMillis();
        synchronized (sPending) {
            // 只留最近的几张
            while (sPending.size() >= MAX_PENDING) {
                sPending.remove(0).bitmap.recycle();
            }
            sPending.add(f);
        }
    }
}
