/*
 * Captures a View into a downscaled RGB_565 Bitmap and hands it to a Callback, choosing among
 * View.draw, PixelCopy from a SurfaceView, TextureView.getBitmap and PixelCopy of the owner
 * window. A request first waits, with a timeout, until the view has a non-zero size. It then
 * computes a scale from the long-edge limit, allocates the bitmap on the allocator executor and
 * returns to the main handler to draw. On API 26+ a ViewGroup is searched breadth-first for its
 * largest SurfaceView and TextureView, and a hardware path runs only when one covers at least 12%
 * of the group; views stacked after it are then drawn over the copied frame. A failed hardware
 * read falls back to a window copy when the view sits in its Activity's decor and is mostly
 * visible, and otherwise to View.draw. Paths that give up recycle the allocated bitmap and pass
 * null; paths that succeed pass the filled bitmap and do not recycle it.
 */
package com.github.ixlevia.monitor.internal;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * View → Bitmap 抓帧引擎。
 *
 * <h3>策略</h3>
 * <ol>
 *   <li><b>没有大面积 SurfaceView / TextureView 的子树</b> —— 走 View.draw。</li>
 *   <li><b>SurfaceView</b> —— 走 {@link PixelCopy#request}(SurfaceView, ...)，
 *       再把叠加在其上层的控件画回去。</li>
 *   <li><b>TextureView</b> —— 走 {@link TextureView#getBitmap}，再把叠加在其上层的控件画回去。</li>
 * </ol>
 *
 * <p>兜底：{@link View#getLocationInWindow} + {@link PixelCopy#request(android.view.Window,
 * Rect, Bitmap, PixelCopy.OnPixelCopyFinishedListener, android.os.Handler)}（API 26+），
 * 只适用于 view 可视区域覆盖度 &gt;= 85% 且 view 位于 owner Activity 的 decor 之下。
 * 兜底不可用或失败时 fallback 到 {@code View.draw}。</p>
 */
public final class BitmapFrameEngine {

    /**
     * Receives the outcome of one capture. Each delivery in this class goes through safeOnDone, so
     * an exception thrown by onDone is logged and does not propagate.
     */
    public interface Callback {
        /**
         * capture 完成回调。bitmap 非 null 表示抓帧成功；null 表示抓帧失败。
         */
        void onDone(Bitmap bitmap);
    }

    public interface AdPageProvider {
        Activity getAdPage();
    }

    /**
     * PixelCopy(Window) 兜底的最小可视 ratio：目标 View 至少 85% 可见才允许走 PixelCopy(Window)，
     * 否则 fallback 到 View.draw。
     */
    private static final float MIN_WINDOW_COPY_VISIBLE_RATIO = 0.85f;
    /** Layout 等待的上限（毫秒）。 */
    private static final long LAYOUT_WAIT_TIMEOUT_MS = 1000L;

    /**
     * Runs off the main thread: it allocates each target bitmap and calls TextureView.getBitmap,
     * and every result it produces is posted back to mainHandler before any View is read or drawn.
     */
    private final Executor bitmapAllocator;
    /**
     * Main-thread handler: the layout timeout, post-allocation drawing and both PixelCopy
     * listeners run through it.
     */
    private final Handler mainHandler;
    private final AdPageProvider adPageProvider;

    public BitmapFrameEngine(
            Handler mainHandler,
            AdPageProvider adPageProvider,
            Executor bitmapAllocator) {
        this.mainHandler = mainHandler;
        this.adPageProvider = adPageProvider;
        this.bitmapAllocator = bitmapAllocator;
    }

    /**
     * 从 View 抓一帧 Bitmap，异步回调。
     *
     * <p>bitmap 内存分配在 {@code bitmapAllocator} 上完成，View 读取和 Canvas 绘制在主线程。</p>
     *
     * @param view          要抓帧的 view
     * @param maxLongEdge   bitmap 长边上限（等比压缩）
     * @param callback      回调，参数 null 表示抓帧失败
     */
    public void createBitmapFromView(View view, int maxLongEdge, Callback callback) {
        // A null view is answered at once, synchronously on the caller's thread, with a null
        // bitmap.
        if (view == null) {
            safeOnDone(callback, null);
            return;
        }
        // This catch covers only exceptions thrown before the first asynchronous hop; later stages
        // catch their own errors and report through safeOnDone.
        try {
            createBitmapFromViewImpl(view, maxLongEdge, callback);
        } catch (Throwable t) {
            LogUtil.w("[bitmap]", "createBitmapFromView failed", t);
            safeOnDone(callback, null);
        }
    }

    /**
     * Routes every result so that a throwing callback is logged instead of escaping into a Handler
     * or PixelCopy callback. With a null callback the result, including any bitmap, is dropped.
     */
    private static void safeOnDone(Callback callback, Bitmap bitmap) {
        if (callback == null) return;
        try {
            callback.onDone(bitmap);
        } catch (Throwable t) {
            LogUtil.w("[bitmap]", "frame callback failed", t);
        }
    }

    private void createBitmapFromViewImpl(View view, int maxLongEdge, Callback callback) {
        int w = view.getWidth();
        int h = view.getHeight();
        // Both sides must be positive. A laid-out view of, for example, 300x0 still goes to the
        // layout wait, and that wait ends only by timeout if the view never grows.
        if (w > 0 && h > 0) {
            captureWithKnownSize(view, maxLongEdge, callback, w, h);
            return;
        }
        // Layout 还没完成，用 OnPreDraw 等一下。带超时，避免永远不回调。
        waitForLayoutThenCapture(view, maxLongEdge, callback);
    }

    /** 挂 OnPreDrawListener 等 View 拿到合法 {w, h}，最多 {@link #LAYOUT_WAIT_TIMEOUT_MS} 毫秒。 */
    private void waitForLayoutThenCapture(View view, int maxLongEdge, Callback callback) {
        // A detached view may never get a pre-draw pass, so it fails immediately instead of
        // waiting out the timeout.
        if (!view.isAttachedToWindow()) {
            LogUtil.w("[bitmap]", "waitForLayout: view not attached");
            safeOnDone(callback, null);
            return;
        }
        ViewTreeObserver vto = view.getViewTreeObserver();
        if (!vto.isAlive()) {
            LogUtil.w("[bitmap]", "waitForLayout: ViewTreeObserver not alive");
            safeOnDone(callback, null);
            return;
        }
        LogUtil.FramePerf.bitmapWaitLayoutBegin(LAYOUT_WAIT_TIMEOUT_MS);
        // Single-delivery flag: whichever of the pre-draw listener and the timeout wins
        // compareAndSet delivers the result, and the other returns without calling back.
        final AtomicBoolean finished = new AtomicBoolean(false);
        // One-element array so the timeout, which is created before the listener, can still reach
        // the listener instance and unregister it.
        final ViewTreeObserver.OnPreDrawListener[] holder = new ViewTreeObserver.OnPreDrawListener[1];
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (!finished.compareAndSet(false, true)) return;
                removeOnPreDrawListener(view, holder[0]);
                LogUtil.w("[bitmap]", "waitForLayout: timeout, view still "
                        + view.getWidth() + "x" + view.getHeight());
                safeOnDone(callback, null);
            }
        };
        holder[0] = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Each return in this listener is true, so it never cancels a draw pass, even
                // after the capture has finished.
                if (finished.get()) return true;
                int w = view.getWidth();
                int h = view.getHeight();
                if (w <= 0 || h <= 0) return true; // 下一轮继续等
                if (!finished.compareAndSet(false, true)) return true;
                // The timeout is removed before capturing so it never runs late; if it did run,
                // the flag would still keep it from delivering a second, null result.
                mainHandler.removeCallbacks(timeout);
                removeOnPreDrawListener(view, this);
                LogUtil.FramePerf.bitmapWaitLayoutEnd(w, h);
                try {
                    // Uses the size just measured in this pass rather than the zero values read
                    // before waiting.
                    captureWithKnownSize(view, maxLongEdge, callback, w, h);
                } catch (Throwable t) {
                    LogUtil.w("[bitmap]", "capture after layout wait failed", t);
                    safeOnDone(callback, null);
                }
                return true;
            }
        };
        vto.addOnPreDrawListener(holder[0]);
        // Posted after the listener is added. If no pass yields a positive size within 1000 ms,
        // the timeout delivers null.
        mainHandler.postDelayed(timeout, LAYOUT_WAIT_TIMEOUT_MS);
    }

    /**
     * Removing a listener through a dead ViewTreeObserver throws, so a dead observer is skipped.
     */
    private static void removeOnPreDrawListener(View view, ViewTreeObserver.OnPreDrawListener listener) {
        if (listener == null || view == null) return;
        ViewTreeObserver vto = view.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.removeOnPreDrawListener(listener);
        }
    }

    /** 在已知 view size 下真正做 bitmap 分配 + draw。 */
    private void captureWithKnownSize(
            View view,
            int maxLongEdge,
            Callback callback,
            int w,
            int h) {
        // 按长边上限等比压缩绘制尺寸。
        int long_ = Math.max(w, h);
        // Example: 1080x1920 with maxLongEdge 720 gives long_ 1920, scale 0.375 and a 405x720
        // target. A view already within the limit keeps scale 1, so nothing is upscaled.
        float scale = long_ > maxLongEdge ? (float) maxLongEdge / long_ : 1f;
        // Truncation can reach 0 for thin views, or when maxLongEdge is 0 or negative (scale 0 or
        // below), so both sides are clamped to at least 1.
        final int targetW = Math.max(1, (int) (w * scale));
        final int targetH = Math.max(1, (int) (h * scale));

        // root 坐标（相对 window）。
        final int[] rootLoc = new int[2];
        // Read now, before the async allocation, and reused later as the origin for offsetting
        // hardware frames and overlaid views.
        view.getLocationInWindow(rootLoc);
        LogUtil.FramePerf.bitmapSizePlan(w, h, targetW, targetH, maxLongEdge, long_, scale);

        // 后台线程分配 bitmap，再回主线程绘制
        bitmapAllocator.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    // RGB_565 stores two bytes per pixel and has no alpha channel, so the result
                    // carries no transparency.
                    bitmap = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.RGB_565);
                    LogUtil.FramePerf.bitmapAllocated(bitmap);
                } catch (Throwable t) {
                    LogUtil.w("[bitmap]", "Bitmap.createBitmap failed " + targetW + "x" + targetH, t);
                    // Allocation failure is still reported on the main handler, the same thread
                    // that delivers a successful result.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            safeOnDone(callback, null);
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If drawing throws, the bitmap is recycled before null is reported,
                            // because the callback will never receive it.
                            captureOnMainThread(view, bitmap, w, h, scale, rootLoc, callback);
                        } catch (Throwable t) {
                            LogUtil.w("[bitmap]", "captureOnMainThread failed", t);
                            try { bitmap.recycle(); } catch (Throwable ignore) { }
                            safeOnDone(callback, null);
                        }
                    }
                });
            }
        });
    }

    private void captureOnMainThread(
            View view,
            Bitmap bitmap,
            int srcW,
            int srcH,
            float scale,
            int[] rootLoc,
            Callback callback) {
        // The view can detach while the bitmap is being allocated; in that case the unused bitmap
        // is recycled here.
        if (!view.isAttachedToWindow()) {
            // view 已脱离 window，回收 bitmap
            try { bitmap.recycle(); } catch (Throwable ignore) { }
            safeOnDone(callback, null);
            return;
        }

        Activity activity = activityFromView(view);
        // 只有 view 的 root 正是 owner Activity 的 decor 时，才允许走 PixelCopy(Window)。
        View ownerDecor = ownerDecorForView(view, activity);
        ViewGroup vg = view instanceof ViewGroup ? (ViewGroup) view : null;

        if (Build.VERSION.SDK_INT >= 26 && vg != null) {
            // True only when the view's root is the decor of its own Activity. Views in dialogs or
            // other windows have a different root and never take the window copy.
            boolean canUseOwnerWindowCopy = (ownerDecor != null && view.getRootView() == ownerDecor);
            // The search covers every descendant of vg, so a SurfaceView nested in any child
            // container is found.
            HardwareViews hv = findLargestHardwareViews(vg);
            if (!hasSignificantHardware(hv, vg)) {
                // 没有大面积硬件视图，View.draw 已经足够。
                finishWithViewDraw(view, bitmap, scale, callback);
                return;
            }

            // The SurfaceView branch is tried first whenever one was found with a valid surface,
            // even when only the TextureView passed the 12% threshold.
            final SurfaceView sv = hv.surfaceView;
            if (sv != null && sv.getHolder() != null && sv.getHolder().getSurface() != null
                    && sv.getHolder().getSurface().isValid()) {
                // PixelCopy 从 SurfaceView 的 Surface 读最新 frame。
                LogUtil.FramePerf.bitmapCaptureBegin("PixelCopy.surfaceView", null);
                final long t0 = SystemClock.elapsedRealtime();
                final ViewGroup copyRoot = vg;
                // PixelCopy fills the bitmap with the surface's latest frame, and the listener
                // runs on mainHandler.
                PixelCopy.request(sv, bitmap,
                        new PixelCopy.OnPixelCopyFinishedListener() {
                            @Override
                            public void onPixelCopyFinished(int result) {
                                LogUtil.FramePerf.bitmapCaptureEnd(
                                        "PixelCopy.surfaceView",
                                        result,
                                        SystemClock.elapsedRealtime() - t0,
                                        result != PixelCopy.SUCCESS ? "thenViewDrawFallback=true" : null);
                                if (result == PixelCopy.SUCCESS) {
                                    // SurfaceView 内容已读入，再把叠加的控件画一遍。
                                    Canvas canvas = new Canvas(bitmap);
                                    // Redraws only the views that come after the SurfaceView in
                                    // each parent, up to copyRoot. Those are drawn later in order,
                                    // so they sit over the video layer.
                                    drawControlsAboveHardware(copyRoot, sv, canvas, rootLoc, scale);
                                    safeOnDone(callback, bitmap);
                                } else {
                                    // A failed copy falls back to View.draw into the same bitmap.
                                    finishWithViewDraw(view, bitmap, scale, callback);
                                }
                            }
                        }, mainHandler);
                return;
            }

            final TextureView tv = hv.textureView;
            // isAvailable means the TextureView has a SurfaceTexture to read. Without one, the
            // window copy or View.draw fallback below is used.
            if (tv != null && tv.isAvailable()) {
                // getBitmap 放后台线程，再回到主线程合成。
                scheduleCaptureWithTextureView(tv, vg, view, bitmap, srcW, srcH, scale, rootLoc,
                        callback, activity, canUseOwnerWindowCopy, ownerDecor);
                return;
            }

            // 有硬件节点但拿不到可读 Surface，走 PixelCopy(Window) 或 View.draw 兜底。
            captureWindowOrViewDrawFallback(view, bitmap, srcW, srcH, scale, rootLoc, callback,
                    activity, canUseOwnerWindowCopy, ownerDecor);
            return;
        }

        // API < 26 或非 ViewGroup，普通 View.draw。
        finishWithViewDraw(view, bitmap, scale, callback);
    }

    /** 条件满足时走 PixelCopy(Window) 按 view 所在区域复制；否则或复制失败时走 View.draw。 */
    private void captureWindowOrViewDrawFallback(
            View view,
            Bitmap bitmap,
            int srcW,
            int srcH,
            float scale,
            int[] rootLoc,
            Callback callback,
            Activity ownerActivity,
            boolean canUseOwnerWindowCopy,
            View ownerDecor) {
        // All of these conditions must hold for a window copy. Otherwise the view is drawn with
        // View.draw.
        if (Build.VERSION.SDK_INT >= 26 && ownerActivity != null && !ownerActivity.isFinishing()
                && canUseOwnerWindowCopy && isSufficientlyVisibleForWindowCopy(view)) {
            int[] viewLoc = new int[2];
            view.getLocationInWindow(viewLoc);
            LogUtil.FramePerf.bitmapCaptureBegin("PixelCopy.window",
                    "rect=" + srcW + "x" + srcH + " at=" + viewLoc[0] + "," + viewLoc[1]
                            + " owner=" + ownerActivity.getClass().getSimpleName());
            final long t0 = SystemClock.elapsedRealtime();
            // The rect is in window coordinates at the view's full unscaled size; for example, a
            // 1080x608 view at (0,200) gives Rect(0,200,1080,808). PixelCopy scales that region
            // into the smaller bitmap.
            Rect rect = new Rect(viewLoc[0], viewLoc[1], viewLoc[0] + srcW, viewLoc[1] + srcH);
            PixelCopy.request(ownerActivity.getWindow(), rect, bitmap,
                    new PixelCopy.OnPixelCopyFinishedListener() {
                        @Override
                        public void onPixelCopyFinished(int result) {
                            LogUtil.FramePerf.bitmapCaptureEnd(
                                    "PixelCopy.window",
                                    result,
                                    SystemClock.elapsedRealtime() - t0,
                                    result != PixelCopy.SUCCESS ? "thenViewDrawFallback=true" : null);
                            if (result == PixelCopy.SUCCESS) {
                                // The window pixels already include any views over the region, so
                                // no overlay pass follows.
                                safeOnDone(callback, bitmap);
                            } else {
                                finishWithViewDraw(view, bitmap, scale, callback);
                            }
                        }
                    }, mainHandler);
            return;
        }
        finishWithViewDraw(view, bitmap, scale, callback);
    }

    /**
     * view 的 root 不是 owner Activity 的 decor 时，视为位于另一个 Window（overlay / dialog 等）。
     */
    private static boolean isOverlayWindow(View view) {
        if (view == null) return false;
        View rootView = view.getRootView();
        if (rootView == null) return false;
        Activity activity = activityFromView(view);
        // A missing or finishing Activity makes the view count as not in an overlay, so View.draw
        // targets the view itself.
        if (activity == null || activity.isFinishing()) return false;
        try {
            View decor = activity.getWindow().getDecorView();
            return decor != null && rootView != decor;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * 普通 View.draw 兜底。overlay 窗口时绘制其 root view。
     */
    private void finishWithViewDraw(
            View view,
            Bitmap bitmap,
            float scale,
            Callback callback) {
        // For an overlay, the whole root of that window is drawn at this scale from the root's
        // origin, not just the view.
        View drawTarget = resolveViewDrawTarget(view);
        boolean overlay = isOverlayWindow(view);
        LogUtil.FramePerf.bitmapCaptureBegin(
                "View.draw", overlay ? "overlayWindow=true,drawRoot=true" : "drawTarget=true");
        final long t0 = SystemClock.elapsedRealtime();
        // drawToBitmap logs and swallows its own errors, so the bitmap reaches the callback even
        // if drawing stopped partway.
        drawToBitmap(drawTarget, bitmap, scale);
        LogUtil.FramePerf.bitmapCaptureEnd(
                "View.draw", 0, SystemClock.elapsedRealtime() - t0, null);
        safeOnDone(callback, bitmap);
    }

    private static View resolveViewDrawTarget(View view) {
        return isOverlayWindow(view) ? view.getRootView() : view;
    }

    /**
     * {@code view} 的 root view 正好是 owner Activity 的 decor view 时，返回 decor；否则 null。
     */
    private static View ownerDecorForView(View view, Activity activity) {
        // A finishing Activity yields null, which rules out the window copy for this capture.
        if (view == null || activity == null || activity.isFinishing()) return null;
        try {
            View decor = activity.getWindow().getDecorView();
            return (decor != null && view.getRootView() == decor) ? decor : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Activity activityFromView(View view) {
        if (view == null) return null;
        return activityFromContext(view.getContext());
    }

    private static Activity activityFromContext(Context context) {
        // Walks down the ContextWrapper chain. A chain that reaches a null base or a non-wrapper
        // base without meeting an Activity yields null.
        while (context != null) {
            if (context instanceof Activity) return (Activity) context;
            if (!(context instanceof ContextWrapper)) break;
            Context base = ((ContextWrapper) context).getBaseContext();
            context = base;
        }
        return null;
    }

    private static boolean isSufficientlyVisibleForWindowCopy(View view) {
        // isShown requires the view and all of its ancestors to be VISIBLE.
        if (view == null || !view.isShown()) return false;
        Rect globalRect = new Rect();
        if (!view.getGlobalVisibleRect(globalRect)) return false;
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) return false;
        // Example: a 1000x500 view needs at least 425000 visible pixels; 1000x430 visible (430000)
        // passes, while 1000x420 (420000) fails.
        int visibleArea = Math.max(0, globalRect.width()) * Math.max(0, globalRect.height());
        return visibleArea >= width * height * MIN_WINDOW_COPY_VISIBLE_RATIO;
    }

    /**
     * TextureView 路径：在后台线程调用 {@link TextureView#getBitmap} 拿一帧，
     * 然后回主线程把帧 + 控件层一起画到目标 bitmap。
     */
    private void scheduleCaptureWithTextureView(
            final TextureView tv,
            final ViewGroup vg,
            final View view,
            final Bitmap bitmap,
            final int viewW,
            final int viewH,
            final float scale,
            final int[] rootLoc,
            final Callback callback,
            final Activity ownerActivity,
            final boolean canUseOwnerWindowCopy,
            final View ownerDecor) {
        // The frame is requested at the TextureView's size times the same scale, so no further
        // scaling is needed; for example, 1080x608 at 0.375 gives 405x228. A zero-sized
        // TextureView is treated as 1 pixel.
        final int frameW = Math.max(1, (int) (Math.max(1, tv.getWidth()) * scale));
        final int frameH = Math.max(1, (int) (Math.max(1, tv.getHeight()) * scale));
        bitmapAllocator.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap frame;
                try {
                    // A throw here leaves frame null, which the main-thread step turns into the
                    // window copy or View.draw fallback.
                    frame = tv.getBitmap(frameW, frameH);
                } catch (Throwable t) {
                    LogUtil.w("[bitmap]", "TextureView.getBitmap failed", t);
                    frame = null;
                    // 以 null 继续，回主线程后走兜底
                }
                final Bitmap capturedFrame = frame;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Attachment is checked again after the background hop. If the view has
                        // detached, the target bitmap is recycled and null is reported.
                        if (!view.isAttachedToWindow()) {
                            try { bitmap.recycle(); } catch (Throwable ignore) { }
                            safeOnDone(callback, null);
                            return;
                        }
                        if (capturedFrame == null) {
                            captureWindowOrViewDrawFallback(view, bitmap, viewW, viewH, scale, rootLoc,
                                    callback, ownerActivity, canUseOwnerWindowCopy, ownerDecor);
                            return;
                        }
                        // False means composing threw. The frame is already recycled by then, and
                        // the fallback draws into the same target bitmap.
                        if (!composeTextureFrame(tv, vg, capturedFrame, bitmap, scale, rootLoc)) {
                            captureWindowOrViewDrawFallback(view, bitmap, viewW, viewH, scale, rootLoc,
                                    callback, ownerActivity, canUseOwnerWindowCopy, ownerDecor);
                            return;
                        }
                        safeOnDone(callback, bitmap);
                    }
                });
            }
        });
    }

    /** 合成 frame + 控件 overlay 到 bitmap。结束后 recycle 掉 frame；失败返回 false 让上游兜底。 */
    private boolean composeTextureFrame(
            TextureView tv,
            ViewGroup vg,
            Bitmap frame,
            Bitmap bitmap,
            float scale,
            int[] rootLoc) {
        LogUtil.FramePerf.bitmapCaptureBegin("TextureView.getBitmap", "asyncCompose=true");
        final long t0 = SystemClock.elapsedRealtime();
        try {
            Canvas canvas = new Canvas(bitmap);
            int[] tvLoc = new int[2];
            tv.getLocationInWindow(tvLoc);
            // The frame is placed at the TextureView's offset from the captured root, scaled.
            // Example: tvLoc (0,300), rootLoc (0,100) and scale 0.5 place it at (0,100).
            canvas.drawBitmap(frame, (tvLoc[0] - rootLoc[0]) * scale, (tvLoc[1] - rootLoc[1]) * scale, null);
            drawControlsAboveHardware(vg, tv, canvas, rootLoc, scale);
            LogUtil.FramePerf.bitmapCaptureEnd(
                    "TextureView.getBitmap", 0, SystemClock.elapsedRealtime() - t0, null);
            return true;
        } catch (Throwable t) {
            LogUtil.w("[bitmap]", "composeTextureFrame failed", t);
            return false;
        } finally {
            // The frame is recycled whether composing succeeds or fails; only the target bitmap
            // leaves this method.
            try { frame.recycle(); } catch (Throwable ignore) { }
        }
    }

    /**
     * Largest SurfaceView and TextureView in a subtree, with their areas in pixels. Each area
     * stays 0 and its view stays null when no view of that kind has a positive size.
     */
    private static final class HardwareViews {
        SurfaceView surfaceView;
        int surfaceArea;
        TextureView textureView;
        int textureArea;
    }

    private static boolean hasSignificantHardware(HardwareViews views, ViewGroup root) {
        if (views == null) return false;
        // 面积阈值：root 面积的 12%。
        int area = Math.max(1, root.getWidth() * root.getHeight());
        // Example: a 1080x1920 root has area 2073600 and threshold 248832. A 1080x608 SurfaceView
        // (656640) qualifies, while a 400x400 one (160000) does not. For a zero-sized root the
        // threshold is 0, so any hardware view that was found counts.
        int threshold = (int) (area * 0.12f);
        if (views.surfaceView != null && views.surfaceArea >= threshold) return true;
        return views.textureView != null && views.textureArea >= threshold;
    }

    private static HardwareViews findLargestHardwareViews(ViewGroup root) {
        HardwareViews result = new HardwareViews();
        // Breadth-first over every descendant. A later view replaces the current one only if its
        // area is strictly larger, so on a tie the first one found is kept.
        ArrayDeque<View> queue = new ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            View node = queue.removeFirst();
            if (node instanceof SurfaceView) {
                int area = areaOf(node);
                if (area > result.surfaceArea) {
                    result.surfaceArea = area;
                    result.surfaceView = (SurfaceView) node;
                }
            } else if (node instanceof TextureView) {
                int area = areaOf(node);
                if (area > result.textureArea) {
                    result.textureArea = area;
                    result.textureView = (TextureView) node;
                }
            }
            if (node instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) node;
                for (int i = 0, n = g.getChildCount(); i < n; i++) {
                    queue.addLast(g.getChildAt(i));
                }
            }
        }
        return result;
    }

    private static int areaOf(View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        // Unlaid-out views count as 0, so under the strict comparison above they never become a
        // candidate.
        return (w > 0 && h > 0) ? w * h : 0;
    }

    /**
     * 从 {@code above} 这个节点开始，往根节点方向画所有后续兄弟——这些兄弟通常是叠加在硬件
     * 视图上层的控件。
     */
    private void drawControlsAboveHardware(
            ViewGroup vg, View above, Canvas canvas,
            int[] rootLoc, float scale) {
        // Climbs from the hardware view toward vg. At each level it draws the siblings with a
        // higher child index than the branch just left, which that parent draws after it. Any
        // error ends the pass, keeping whatever was already drawn.
        try {
            View cur = above;
            while (cur != null) {
                ViewParent parent = cur.getParent();
                if (!(parent instanceof ViewGroup)) break;
                ViewGroup p = (ViewGroup) parent;
                int idx = p.indexOfChild(cur);
                for (int i = idx + 1, n = p.getChildCount(); i < n; i++) {
                    drawViewTree(p.getChildAt(i), canvas, rootLoc, scale);
                }
                // Stopping at vg keeps siblings of the captured view itself out of the image.
                if (p == vg) break;
                cur = p;
            }
        } catch (Throwable t) {
            LogUtil.w("[bitmap]", "drawControlsAboveHardware", t);
        }
    }

    private void drawViewTree(View v, Canvas canvas, int[] rootLoc, float scale) {
        // Only VISIBLE views are drawn; INVISIBLE and GONE subtrees are skipped entirely.
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        // 硬件视图本身跳过（内容已单独读取）
        if (v instanceof SurfaceView || v instanceof TextureView) return;
        // Groups are only walked for their children. Only leaf views are painted here, so a
        // group's own drawing, such as its background, is not.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0, n = g.getChildCount(); i < n; i++) {
                drawViewTree(g.getChildAt(i), canvas, rootLoc, scale);
            }
        } else {
            int[] vLoc = new int[2];
            // Example: a leaf at window position (40,260) with rootLoc (0,100) gives left 40 and
            // top 160. Scaling by 0.5 before translating places its origin at (20,80) in the
            // bitmap.
            v.getLocationInWindow(vLoc);
            int left = vLoc[0] - rootLoc[0];
            int top  = vLoc[1] - rootLoc[1];
            // save and restore keep each leaf's scale and translation from carrying over to the
            // next leaf.
            canvas.save();
            canvas.scale(scale, scale);
            canvas.translate(left, top);
            v.draw(canvas);
            canvas.restore();
        }
    }

    private void drawToBitmap(View view, Bitmap bitmap, float scale) {
        try {
            Canvas canvas = new Canvas(bitmap);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // setMatrix replaces the canvas matrix, so the view is drawn from the bitmap's
            // top-left at the given scale; a 1080x1920 view at 0.375 exactly fills 405x720.
            canvas.setMatrix(matrix);
            view.draw(canvas);
        } catch (Throwable t) {
            LogUtil.w("[bitmap]", "drawToBitmap", t);
        }
    }
}
