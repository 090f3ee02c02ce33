/*
 * Shows one picture full screen in a zoomable PhotoView in one of three ways: as a static image,
 * as a GIF that Glide plays in a loop, or as a GIF split into still frames that the user steps
 * through with previous and next buttons. The image and GIF addresses arrive through the argument
 * bundle built by newInstance and are read in onCreate. setPlaybackMode can switch mode later and
 * reloads at once if the views exist. onActivityCreated starts the first load; each loader shows
 * the progress bar and hides it from its result callback, and the GIF failure paths fall back to
 * loadStaticImage. Frame mode keeps decoded bitmaps in gifFrames, with currentFrameIndex pointing
 * at the one shown, and updateFrameNavigationButtons derives button visibility from both.
 */
package com.velleno.p6slite.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.velleno.p6slite.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 全屏显示图片
 */
public class ImageDetailFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate; renaming one on only one side leaves the
     * matching field null.
     */
    private static final String IMAGE_DATA_EXTRA = "url";
    private static final String GIF_DATA_EXTRA = "gifUrl";
    private String mImageUrl;
    private PhotoView mImageView;
    private ProgressBar progressBar;
    private ImageView iv_previous_fame;
    private ImageView iv_next_frame;
    private boolean isAddFace; // 添加人脸的参数
    /**
     * Defaults to true, so a GIF given only through newInstance plays in a loop unless
     * setPlaybackMode passes false.
     */
    private boolean isAutoPlay = true; // 播放模式：true=自动循环播放，false=逐帧播放
    private String gifUrl; // GIF动态图像URL
    private boolean isGifMode = false; // 是否为GIF动态图像模式
    /**
     * Null until frame extraction runs; after a parse it holds 1 to 10 distinct ARGB_8888 frames,
     * and only bitmaps from rejected time steps are recycled.
     */
    private List<Bitmap> gifFrames; // GIF的帧列表
    /**
     * Index into gifFrames of the frame on screen; it is reset to 0 after each parse and moved
     * with wrap-around by nextFrame and previousFrame.
     */
    private int currentFrameIndex = 0; // 当前帧索引

    /**
     * Stores both addresses in the argument bundle so they survive fragment re-creation; a null or
     * empty gifUrl makes onCreate choose static-image mode.
     */
    public static ImageDetailFragment newInstance(String imageUrl, String gifUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString(IMAGE_DATA_EXTRA, imageUrl);
        args.putString(GIF_DATA_EXTRA, gifUrl);
        f.setArguments(args);

        return f;
    }

    public void setIsAddFace(boolean isAddFace) {
        this.isAddFace = isAddFace;
    }

    /**
     * 设置播放模式
     * @param isAutoPlay true=自动循环播放，false=逐帧播放
     * @param gifUrl GIF动态图像URL
     */
    public void setPlaybackMode(boolean isAutoPlay, String gifUrl) {
        this.isAutoPlay = isAutoPlay;
        this.gifUrl = gifUrl;
        // GIF mode is on exactly when the address is non-empty, so passing null or "" switches
        // back to the static image whatever isAutoPlay is.
        this.isGifMode = !TextUtils.isEmpty(gifUrl);
        
        Log.d("ImageDetailFragment", "setPlaybackMode: autoPlay=" + isAutoPlay + ", gifUrl=" + gifUrl + ", isGifMode=" + isGifMode);
        // Views are bound only in onCreateView, so a call made before that just stores the values
        // for onActivityCreated; onCreate then reloads gifUrl and isGifMode from the arguments, so
        // only isAutoPlay from such an early call survives.
        Log.d("ImageDetailFragment", "mImageView=" + (mImageView != null) + ", progressBar=" + (progressBar != null));
        
        // 如果Fragment已经创建，重新加载内容
        if (mImageView != null && progressBar != null) {
            if (isGifMode) {
                Log.d("ImageDetailFragment", "Fragment ready, loading GIF content");
                loadGifContent();
            } else {
                Log.d("ImageDetailFragment", "Fragment ready, loading static image");
                loadStaticImage();
                // The GIF branch leaves button updates to its load callbacks; the static branch
                // also updates them here, so buttons left over from frame mode hide at once.
                updateFrameNavigationButtons();
            }
        } else {
            Log.d("ImageDetailFragment", "Fragment not ready, mImageView=" + (mImageView != null) + ", progressBar=" + (progressBar != null));
        }
    }

    /**
     * Empty constructor as per the Fragment documentation
     */
    public ImageDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 检查getArguments()，避免在getArguments()为null时调用getString()
        mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
        gifUrl = getArguments() != null ? getArguments().getString(GIF_DATA_EXTRA) : null;
        // Same emptiness rule as setPlaybackMode: a null or empty GIF address means static mode.
        isGifMode = !TextUtils.isEmpty(gifUrl);
        Log.d("ImageDetailFragment", "onCreate: mImageUrl=" + mImageUrl + ", gifUrl=" + gifUrl + ", isGifMode=" + isGifMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view; all four
        // views must exist in this layout, since later code dereferences them without null checks.
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mImageView = (PhotoView) v.findViewById(R.id.image);
        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        iv_previous_fame = v.findViewById(R.id.iv_previous_fame);
        iv_next_frame = v.findViewById(R.id.iv_next_frame);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both tap handlers are empty, so taps on or around the photo trigger no behaviour here.
        mImageView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
            }
        });
        mImageView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
            }
        });

        // 屏蔽长按事件
        mImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true; // 消费事件，防止其他长按事件被触发
            }
        });

        // 根据播放模式选择加载图片或GIF
        if (isGifMode && !TextUtils.isEmpty(gifUrl)) {
            // Both the flag and the address are checked, so GIF loading starts only with a
            // non-empty gifUrl.
            Log.d("ImageDetailFragment", "onActivityCreated: Loading GIF content, isAutoPlay=" + isAutoPlay);
            loadGifContent();
        } else {
            Log.d("ImageDetailFragment", "onActivityCreated: Loading static image");
            loadStaticImage();
        }

        // The buttons stay hidden until updateFrameNavigationButtons shows them in frame mode with
        // at least two frames.
        iv_previous_fame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousFrame();
            }
        });
        iv_next_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextFrame();
            }
        });
    }

    /**
     * 加载GIF动态图像
     */
    private void loadGifContent() {
        Log.d("ImageDetailFragment", "loadGifContent called, gifUrl=" + gifUrl + ", isAutoPlay=" + isAutoPlay);
        // An empty address falls back to the static image, which also takes over the progress-bar
        // handling.
        if (TextUtils.isEmpty(gifUrl)) {
            Log.d("ImageDetailFragment", "gifUrl is empty, loading static image");
            loadStaticImage();
            return;
        }

        Log.d("ImageDetailFragment", "Setting progressBar visible");
        progressBar.setVisibility(View.VISIBLE);
        
        // Auto-play decodes into an animated GifDrawable that PhotoView shows directly; frame mode
        // downloads the raw file instead, so that frames can be drawn out one by one.
        if (isAutoPlay) {
            Log.d("ImageDetailFragment", "Loading GIF in auto play mode");
            // 自动播放模式：使用Glide循环播放GIF
            Glide.with(this).asGif()
                    .load(gifUrl)
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            Log.d("ImageDetailFragment", "GIF load failed, falling back to static image");
                            progressBar.setVisibility(View.GONE);
                            loadStaticImage(); // 加载失败时回退到静态图片
                            updateFrameNavigationButtons();
                            // Returning false lets Glide still notify the PhotoView target of the
                            // failure.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.d("ImageDetailFragment", "GIF loaded successfully");
                            progressBar.setVisibility(View.GONE);
                            updateFrameNavigationButtons();
                            // False lets Glide hand the drawable to the PhotoView target, which
                            // displays it.
                            return false;
                        }
                    })
                    .into(mImageView);
        } else {
            Log.d("ImageDetailFragment", "Loading GIF in frame by frame mode");
            // 逐帧加载模式：下载GIF文件并解析帧
            extractGifFrames();
        }
    }

    /**
     * 加载静态图像
     */
    private void loadStaticImage() {
        // Used both as the normal path and as each GIF fallback; it always reads mImageUrl, which
        // is set only from the arguments, so every call fetches afresh with both caches bypassed.
        progressBar.setVisibility(View.VISIBLE);
        
        // 不使用缓存加载图片
        Glide.with(this)
                .load(mImageUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE) // 禁用磁盘缓存
                .skipMemoryCache(true) // 跳过内存缓存
                .listener(new RequestListener<Drawable>() {
                    // Both outcomes hide the spinner and recompute the buttons, which stay hidden
                    // unless frame mode already has frames.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        updateFrameNavigationButtons();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        updateFrameNavigationButtons();
                        return false;
                    }
                })
                .into(mImageView);
    }

    /**
     * Fetches the GIF as a local file through Glide and parses it; submit() runs the request
     * without a view, so only the listener below consumes the result.
     */
    private void extractGifFrames() {
        // 显示加载进度
        progressBar.setVisibility(View.VISIBLE);
        
        // 使用Glide下载GIF文件
        Glide.with(this)
                .asFile()
                .load(gifUrl)
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        Log.e("ImageDetailFragment", "Failed to load GIF file", e);
                        
                        // 加载失败时回退到静态图片
                        loadStaticImage();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        // 在后台线程解析GIF帧
                        parseGifFrames(resource);
                        // True tells Glide the listener handled the file, so the future target is
                        // not given the result.
                        return true; // 返回true表示已处理
                    }
                }).submit();
    }

    /**
     * 解析GIF文件，提取帧
     */
    private void parseGifFrames(File gifFile) {
        try {
            // Movie.decodeByteArray needs the whole GIF in one array, so the buffer is sized from
            // the file length cast to int.
            int fileSize = (int) gifFile.length();
            byte[] gifBytes = new byte[fileSize];
            
            // 读取文件内容到字节数组
            java.io.FileInputStream fis = new java.io.FileInputStream(gifFile);
            fis.read(gifBytes);
            fis.close();
            
            // 使用Movie类解码GIF
            android.graphics.Movie movie = android.graphics.Movie.decodeByteArray(gifBytes, 0, gifBytes.length);
            // A null Movie means the bytes could not be decoded; the static fallback is posted to
            // the UI thread, and only while getActivity() is non-null.
            if (movie == null) {
                Log.e("ImageDetailFragment", "Failed to decode GIF movie");
                // 切换回主线程
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            loadStaticImage(); // 解析失败时回退到静态图片
                        }
                    });
                }
                return;
            }
            
            // 提取帧
            gifFrames = new ArrayList<>();
            // If duration is 0, each step samples only time 0 and yields one frame, so every step
            // is rejected and the single-frame fallback below applies.
            int duration = movie.duration();
            Log.d("ImageDetailFragment", "GIF total duration: " + duration + "ms");
            
            // 依次尝试不同的时间步长，直到提取到3到10帧不相同的图像
            int[] timeSteps = {100, 200, 300, 500, 1000}; // 从小到大尝试不同的步长
            int frameCount = 0;
            
            for (int timeStepIndex = 0; timeStepIndex < timeSteps.length; timeStepIndex++) {
                int timeStep = timeSteps[timeStepIndex];
                // 清空之前的帧，尝试新的步长
                gifFrames.clear();
                frameCount = 0;
                // Only consecutive duplicates are dropped; a picture that returns later in the
                // animation is kept again.
                Bitmap previousFrame = null;
                
                // 按当前步长遍历整个GIF
                for (int time = 0; time <= duration; time += timeStep) {
                    movie.setTime(time);
                    // Each sample gets its own full-size ARGB_8888 bitmap, cleared to transparent
                    // before the movie draws at the origin, so memory grows with the number of
                    // samples kept.
                    Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(frame);
                    canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
                    movie.draw(canvas, 0, 0);
                    
                    // 检查当前帧是否与之前的帧不同
                    if (previousFrame == null || !bitmapsEqual(previousFrame, frame)) {
                        gifFrames.add(frame);
                        frameCount++;
                        previousFrame = frame;
                        Log.d("ImageDetailFragment", "Found frame " + frameCount + " at time " + time + "ms with step " + timeStep);
                    } else {
                        // 如果与之前的帧相同，回收当前帧释放资源
                        frame.recycle();
                    }
                }
                
                // 如果找到足够的不相同帧（至少3帧，最多10帧），使用当前步长，停止尝试
                if (frameCount >= 3 && frameCount <= 10) {
                    // The accepted step's frames stay in gifFrames; otherwise they are recycled
                    // below before the next step, so only one step's bitmaps are held at a time.
                    Log.d("ImageDetailFragment", "Found " + frameCount + " frames with time step " + timeStep + "ms");
                    break;
                }
                
                // 回收当前步长提取的帧，准备尝试下一个步长
                for (Bitmap bitmap : gifFrames) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                // After the last step is rejected this leaves gifFrames empty, which triggers the
                // single-frame fallback.
                gifFrames.clear();
            }
            
            // 如果所有步长都尝试完了，至少要有一帧
            if (gifFrames.isEmpty()) {
                // 重新提取第一帧
                Bitmap firstFrame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                // The fallback keeps the picture at time 0, so frame mode always has at least one
                // bitmap to show, with both buttons hidden.
                Canvas canvas = new Canvas(firstFrame);
                canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
                movie.setTime(0);
                movie.draw(canvas, 0, 0);
                gifFrames.add(firstFrame);
                frameCount = 1;
            }
            
            Log.d("ImageDetailFragment", "Extracted " + frameCount + " unique frames from GIF");
            
            // The index is reset before the UI post, so the first frame shown always matches index
            // 0.
            currentFrameIndex = 0; // 重置帧索引
            
            // 切换回主线程更新UI
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The emptiness check guards get(0); the spinner is hidden either way.
                        if (!gifFrames.isEmpty()) {
                            mImageView.setImageBitmap(gifFrames.get(0));
                            updateFrameNavigationButtons();
                        }
                        progressBar.setVisibility(View.GONE);
                        Log.d("ImageDetailFragment", "Successfully extracted " + gifFrames.size() + " frames");
                    }
                });
            }
        } catch (Exception e) {
            Log.e("ImageDetailFragment", "Error parsing GIF frames", e);
            // 切换回主线程
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        loadStaticImage(); // 解析失败时回退到静态图片
                    }
                });
            }
        }
    }

    /**
     * 切换到下一帧
     */
    private void nextFrame() {
        // With no frames yet, a press starts extraction instead of moving; the parse then resets
        // the index to 0.
        if (gifFrames == null || gifFrames.isEmpty()) {
            Log.d("ImageDetailFragment", "No frames available, extracting frames first");
            extractGifFrames();
            return;
        }
        
        // Wraps forward: with 4 frames, index 3 becomes (3 + 1) % 4 = 0.
        currentFrameIndex = (currentFrameIndex + 1) % gifFrames.size();
        // 确保在主线程中更新UI
        if (getActivity() != null) {
            // The index changes before posting, and the runnable reads the field when it runs, so
            // it shows whatever index is current at that moment.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mImageView.setImageBitmap(gifFrames.get(currentFrameIndex));
                    updateFrameNavigationButtons();
                    Log.d("ImageDetailFragment", "Switched to frame " + currentFrameIndex + " of " + gifFrames.size());
                }
            });
        }
    }

    /**
     * 切换到上一帧
     */
    private void previousFrame() {
        if (gifFrames == null || gifFrames.isEmpty()) {
            Log.d("ImageDetailFragment", "No frames available, extracting frames first");
            extractGifFrames();
            return;
        }
        
        // Adding the size before the modulo keeps the result non-negative: with 4 frames, index 0
        // becomes (0 - 1 + 4) % 4 = 3.
        currentFrameIndex = (currentFrameIndex - 1 + gifFrames.size()) % gifFrames.size();
        // 确保在主线程中更新UI
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mImageView.setImageBitmap(gifFrames.get(currentFrameIndex));
                    updateFrameNavigationButtons();
                    Log.d("ImageDetailFragment", "Switched to frame " + currentFrameIndex + " of " + gifFrames.size());
                }
            });
        }
    }

    /**
     * 比较两个Bitmap是否相同
     */
    private boolean bitmapsEqual(Bitmap bitmap1, Bitmap bitmap2) {
        // Two nulls count as equal; a single null counts as different.
        if (bitmap1 == null || bitmap2 == null) {
            return bitmap1 == bitmap2;
        }
        
        if (bitmap1.getWidth() != bitmap2.getWidth() || bitmap1.getHeight() != bitmap2.getHeight()) {
            return false;
        }
        
        // 简单比较：比较像素值
        try {
            // Each array holds width × height ints, so comparing two 1000 × 1000 frames allocates
            // about 8 MB per call.
            int[] pixels1 = new int[bitmap1.getWidth() * bitmap1.getHeight()];
            int[] pixels2 = new int[bitmap2.getWidth() * bitmap2.getHeight()];
            
            bitmap1.getPixels(pixels1, 0, bitmap1.getWidth(), 0, 0, bitmap1.getWidth(), bitmap1.getHeight());
            bitmap2.getPixels(pixels2, 0, bitmap2.getWidth(), 0, 0, bitmap2.getWidth(), bitmap2.getHeight());
            
            // 比较所有像素值，不使用采样，确保精确判断
            return java.util.Arrays.equals(pixels1, pixels2);
        } catch (Exception e) {
            Log.e("ImageDetailFragment", "Error comparing bitmaps", e);
            // An error counts as a difference, so the frame is kept rather than dropped.
            return false;
        }
    }

    /**
     * 更新帧切换按钮的显示状态
     */
    private void updateFrameNavigationButtons() {
        // 只有在逐帧播放模式且有多个帧时才显示切换按钮
        if (isGifMode && !isAutoPlay && gifFrames != null && !gifFrames.isEmpty()) {
            // Buttons appear only in frame mode (GIF address set and auto-play off) with extracted
            // frames, and at either end the button that would wrap is hidden. Example: with 3
            // frames, index 0 shows only next, index 2 shows only previous, and index 1 shows
            // both.
            if (gifFrames.size() > 1) {
                // 有多个帧时，根据当前帧索引决定按钮显示
                if (currentFrameIndex > 0) {
                    iv_previous_fame.setVisibility(View.VISIBLE);
                } else {
                    iv_previous_fame.setVisibility(View.GONE);
                }
                
                if (currentFrameIndex < gifFrames.size() - 1) {
                    iv_next_frame.setVisibility(View.VISIBLE);
                } else {
                    iv_next_frame.setVisibility(View.GONE);
                }
            } else {
                // 只有一个帧时，隐藏切换按钮
                iv_previous_fame.setVisibility(View.GONE);
                iv_next_frame.setVisibility(View.GONE);
            }
        } else {
            // 不是逐帧播放模式或没有帧时，隐藏切换按钮
            iv_previous_fame.setVisibility(View.GONE);
            iv_next_frame.setVisibility(View.GONE);
        }
    }

    public Bitmap getCurrentFrameBitmap() {
        // Only frame mode has a discrete current frame.
        if (!isGifMode || isAutoPlay) {
            return null; // 图片模式或循环播放模式不支持保存当前帧
        }

        // The bounds check keeps a stale index from throwing.
        if (gifFrames != null && !gifFrames.isEmpty() && currentFrameIndex >= 0 && currentFrameIndex < gifFrames.size()) {
            Bitmap sourceBitmap = gifFrames.get(currentFrameIndex);
            // A recycled frame cannot be copied, so it yields null; the returned copy is immutable
            // and belongs to the caller.
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                // 创建副本，避免对原始帧造成影响
                return sourceBitmap.copy(sourceBitmap.getConfig(), false);
            }
        }
        return null;
    }
    /**
     * Treats url as a filesystem path. A missing file prints the stack trace and returns null, and
     * an undecodable file returns BitmapFactory's null result.
     */
    public static Bitmap getLoacalBitmap(String url) {
        try {
            FileInputStream fis = new FileInputStream(url);
            return BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
