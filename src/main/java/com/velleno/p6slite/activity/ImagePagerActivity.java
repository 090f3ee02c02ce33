/*
 * Shows a list of image paths or URLs from the launching Intent as swipeable pages of image
 * fragments. When a serialized PushBean is passed, it also fills a panel with the event
 * description, title, time, device name and event types. If the event carries a GIF URL, the user
 * can switch between automatic playback and frame-by-frame mode. That mode decides whether share,
 * export and the AI-search result use the whole downloaded file or a JPEG of the frame the current
 * page's fragment reports. Downloads and frame captures run on an RxJava IO thread and report back
 * on the main thread. Every subscription is held in one CompositeDisposable that onDestroy clears,
 * and the downloaded file is cached in a field so later share and export calls reuse it.
 */
package com.velleno.p6slite.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.face.activity.CCTVFaceDetectionActivity;
import com.velleno.p6slite.fragment.ImageDetailFragment;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.notify.NotifyBean;
import com.velleno.p6slite.utils.LogUtil;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.HackyViewPager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Click handlers and async callbacks read the fields that setUpView fills from the launch extras,
 * so those fields are set before any user action can reach them.
 */
public class ImagePagerActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Key for the ArrayList<String> of local paths or http/https URLs. setUpView calls size() on
     * it and the adapter sizes its array from it, so callers must pass a non-null list.
     */
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    /**
     * Key for the zero-based start page; setUpView defaults it to 0 when the extra is absent.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    /**
     * Key for the flag that lets an event without an event code still show its plain description.
     */
    public static final String EXTRA_CLOUD_REPORT_SOURCE = "is_cloud_report_source";

    /**
     * Bundle key that onSaveInstanceState writes the current page under and onCreate reads back.
     */
    private static final String STATE_POSITION = "STATE_POSITION";

    private HackyViewPager mPager;
    private ImagePagerAdapter mAdapter;
    private int pagerPosition;
    private TextView indicator;
    private ArrayList<String> urls;
    private LinearLayout ll_share_photo, ll_del_photo;
    private View cl_bottom_btn;
    private LinearLayout fl_bottom;
    private ScrollView sc_des;
    private TextView tv_des, tv_event, tv_time, tv_name, tv_event_type, tv_add_face;
    private ImageView iv_search_ai_push;
    private boolean isAddFace;
    /**
     * Request code shared by both share choosers; onActivityResult only logs when the result is
     * neither OK nor cancelled.
     */
    private int REQUEST_CODE_SHARE = 1001;
    /**
     * Copied from the "alarm" extra and so may become null. In portrait, any value other than
     * "true" (ignoring case) lets onConfigurationChanged show fl_bottom.
     */
    private String isAlarm = "false";
    /**
     * Holds every RxJava subscription the activity starts, so onDestroy can drop them all at once.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Set by downloadFile on its first success. Later share and export calls get this same file
     * back without reading the network again.
     */
    private File downloadImgFile;
    /**
     * exportImage checks this first; when true, it only shows the saved toast and does no export.
     */
    private boolean isSaveImage;

    // Playback mode UI elements
    private LinearLayout ll_playback_mode;
    private LinearLayout ll_auto_play, ll_frame_play;
    private TextView tv_auto_play, tv_frame_play;
    private ImageView iv_auto_play, iv_frame_play;
    /**
     * Only matters while hasGifUrl is true. Share, export and AI search take the current-frame
     * path only when hasGifUrl is true and this is false.
     */
    private boolean isAutoPlay = true; // Default to automatic playback
    /**
     * Computed in setUpView from bean.gifUrl being non-empty; it stays false when no bean was
     * passed.
     */
    private boolean hasGifUrl = false; // Whether this image has GIF animation URL

    // Landscape mode UI elements
    private LinearLayout land_fl_mode_change;
    private LinearLayout land_ll_share_photo, land_ll_del_photo;

    /**
     * Taken from the "isShowAi" extra. It enables the AI-search handler and the visibility rule in
     * updateAiSearchButtonVisibility.
     */
    private boolean isShowAi;
    /**
     * Event data from the "bean" extra. When it is null, setUpView skips the whole description
     * panel. The pager adapter reads bean.gifUrl when it builds each page.
     */
    private PushBean bean;
    /**
     * Preferred label for the device line; when it is empty, the device's nickName is used
     * instead.
     */
    private String channelName = "";
    /** 是否为云上报来源（需要显示描述）；通过 {@link #EXTRA_CLOUD_REPORT_SOURCE} 传递 */
    private boolean isCloudReportSource = false;
    /**
     * Container whose height bounds the description ScrollView in applyScDesMaxHeightByScreen.
     */
    private View ll_content_area;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLeftImage(R.mipmap.push_left_back);
        // Drops the base class's status-bar placeholder view and lets the immersion bar paint a
        // white status bar whose icon color follows dark mode.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);

        // Restores the page index saved by onSaveInstanceState under STATE_POSITION.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.image_detail_pager;
    }

    @Override
    protected boolean isSaveInstanceRestart() {
        return false;
    }

    /**
     * Reads all launch extras, builds the pager, binds every view and then fills the event panel
     * from bean. The panel views get their visibility first, and applyScDesMaxHeightByScreen runs
     * last because it measures only the views left visible.
     */
    @Override
    public void setUpView() {
        Intent intent = getIntent();
        pagerPosition = intent.getIntExtra(EXTRA_IMAGE_INDEX, 0);
        urls = intent.getStringArrayListExtra(EXTRA_IMAGE_URLS);
        isCloudReportSource = intent.getBooleanExtra(EXTRA_CLOUD_REPORT_SOURCE, false);
        // getStringExtra returns null when the extra is absent, which onConfigurationChanged
        // treats like any value other than "true".
        isAlarm = intent.getStringExtra("alarm");

        mPager = (HackyViewPager) findViewById(R.id.pager);
        isAddFace  = intent.getBooleanExtra("isAddFace",false);
        isShowAi = intent.getBooleanExtra("isShowAi",false);

        bean = (PushBean) (getIntent().getSerializableExtra("bean"));
        channelName = getIntent().getStringExtra("channelName");
        // The adapter builds its fragment array from urls in its constructor, so urls must already
        // be non-null here.
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        mPager.setAdapter(mAdapter);
        indicator = (TextView) findViewById(R.id.indicator);

        // The indicator starts at page 1 whatever pagerPosition is. The listener below corrects it
        // once setCurrentItem moves to a different page.
        CharSequence text = getString(R.string.viewpager_indicator, 1, urls.size());
        indicator.setText(text);
        // 更新下标
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Pages are zero-based and the indicator is one-based. For example, page 2 of 5
                // URLs formats the string with the arguments 3 and 5.
                CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, urls.size());
                indicator.setText(text);
            }

        });
        // Runs after the listener is attached, so a non-zero start index fires onPageSelected and
        // updates the indicator text.
        mPager.setCurrentItem(pagerPosition);
        setCommonTitle(getResources().getString(R.string.images), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        ll_share_photo = findViewById(R.id.ll_share_photo);
        ll_del_photo = findViewById(R.id.ll_del_photo);
        fl_bottom = findViewById(R.id.fl_bottom);
        ll_content_area = findViewById(R.id.ll_content_area);
        cl_bottom_btn = findViewById(R.id.cl_bottom_btn);
        cl_bottom_btn.setVisibility(View.VISIBLE);
        // Always hide file path indicator totally
        indicator.setVisibility(View.GONE);
        // Always hide bottom button bar
        fl_bottom.setVisibility(View.GONE);

        // Landscape mode UI elements
        land_ll_share_photo = findViewById(R.id.land_ll_share_photo);
        land_ll_del_photo = findViewById(R.id.land_ll_del_photo);
        land_fl_mode_change = findViewById(R.id.land_fl_mode_change);

        iv_search_ai_push = findViewById(R.id.iv_search_ai_push);
        tv_des = findViewById(R.id.tv_des);
        sc_des = findViewById(R.id.sc_des);
        tv_event = findViewById(R.id.tv_event);
        tv_time = findViewById(R.id.tv_time);
        tv_name = findViewById(R.id.tv_name);
        tv_event_type = findViewById(R.id.tv_event_type);
        tv_add_face = findViewById(R.id.tv_add_face);
        // Initialize playback mode UI elements
        ll_playback_mode = findViewById(R.id.ll_playback_mode);
        ll_auto_play = findViewById(R.id.ll_auto_play);
        tv_auto_play = findViewById(R.id.tv_auto_play);
        iv_auto_play = findViewById(R.id.iv_auto_play);
        ll_frame_play = findViewById(R.id.ll_frame_play);
        tv_frame_play = findViewById(R.id.tv_frame_play);
        iv_frame_play = findViewById(R.id.iv_frame_play);

        // onClick only acts on the ids it tests; each registration here just routes the click
        // there.
        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        // Set click listeners for landscape mode buttons
        land_ll_share_photo.setOnClickListener(this);
        land_ll_del_photo.setOnClickListener(this);
        
        // When isShowAi is true, the AI-search block below replaces this listener with its own.
        iv_search_ai_push.setOnClickListener(this);

        findViewById(R.id.tv_share).setOnClickListener(this);
        findViewById(R.id.tv_export).setOnClickListener(this);
        ll_auto_play.setOnClickListener(this);
        ll_frame_play.setOnClickListener(this);
        // Repeats the landscape branch of onConfigurationChanged for an activity that is created
        // while already in landscape.
        if (isScreenChange()) {
            hideCommonTitle();
            fl_bottom.setVisibility(View.GONE);
            // Show landscape mode UI
            land_fl_mode_change.setVisibility(View.VISIBLE);
            MyApplication.showOrHideFullScreen(this, true);
            // Adjust layout for full screen mode
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            indicator.setLayoutParams(params);
        }

        // Returns an image to the caller through setResult with a "url" extra and then finishes.
        // In frame mode the image is a JPEG of the shown frame; otherwise it is the first URL.
        if (isShowAi){
            iv_search_ai_push.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // AI检索逻辑：根据当前播放模式处理
                    if (urls != null && urls.size() > 0) {
                        // A frame is captured only for a GIF event in frame-by-frame mode. The
                        // capture writes a file, so it runs on the IO thread, and finish runs back
                        // on the main thread.
                        if (hasGifUrl && !isAutoPlay) {
                            // 逐帧播放模式：获取当前播放的帧画面
                            disposable.add(
                                    Single.fromCallable(() -> getCurrentFrameFromFragment())
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(frameFile -> {
                                                Intent intent = new Intent();
                                                // getCurrentFrameFromFragment returns null instead
                                                // of throwing, so a missing frame falls back to
                                                // urls.get(0) rather than failing.
                                                if (frameFile != null) {
                                                    intent.putExtra("url", frameFile.getAbsolutePath());
                                                } else {
                                                    // 如果获取当前帧失败，使用第一张图片
                                                    intent.putExtra("url", urls.get(0));
                                                }
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }, throwable -> {
                                                Log.e("ImagePagerActivity", "Failed to get current frame for AI search", throwable);
                                                // 出错时使用第一张图片
                                                Intent intent = new Intent();
                                                intent.putExtra("url", urls.get(0));
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            })
                            );
                        } else {
                            // Outside frame mode, the first URL is returned even when another page
                            // is showing.
                            Intent intent = new Intent();
                            intent.putExtra("url", urls.get(0));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }

                }
            });
            // At this point hasGifUrl is still false, because it is computed below, so the button
            // starts visible. updatePlaybackModeUI re-checks it once a GIF is found.
            updateAiSearchButtonVisibility();
        }
        if (bean != null){
            // Initialize playback mode UI
            hasGifUrl = !TextUtils.isEmpty(bean.gifUrl);
            Log.d("ImagePagerActivity", "hasGifUrl=" + hasGifUrl + ", gifUrl=" + bean.gifUrl);
            if (hasGifUrl) {
                ll_playback_mode.setVisibility(View.VISIBLE);
                updatePlaybackModeUI();
            } else {
                ll_playback_mode.setVisibility(View.GONE);
            }
            
            // A non-empty event code shows the description panel; the text it shows follows the
            // precedence worked out below.
            if (!TextUtils.isEmpty(bean.event)){
                sc_des.setVisibility(View.VISIBLE);

                // A null deviceInfo, meaning no device is known for bean.did, takes the same
                // branch as a device whose LPRorFaceReco is "true".
                DeviceInfo deviceInfo = FList.getInstance().getDevice(bean.did);
                if (isShowAi){
                    // Precedence: with no longDes and no des, the label comes from getEvent. Next,
                    // for a null device or one with LPRorFaceReco "true", the event codes listed
                    // below also use getEvent. Otherwise longDes is shown, falling back to des.
                    if (TextUtils.isEmpty(bean.longDes) && TextUtils.isEmpty(bean.des)){
                        String event = getEvent();
                        tv_des.setText(event);
                    }else if (deviceInfo == null || "true".equals(deviceInfo.LPRorFaceReco)) {
                        // getEvent has its own cases for some of these codes. The others in the
                        // list fall through to NotifyBean.getEventName.
                        if ("200".equals(bean.event) || "206".equals(bean.event) || "714".equals(bean.event) || "10103".equals(bean.event)
                        || "10110".equals(bean.event) || "10111".equals(bean.event) || "10115".equals(bean.event)
                        || "10127".equals(bean.event) || "10132".equals(bean.event)) {
                            String event = getEvent();
                            tv_des.setText(event);
                        }else {
                            if (!TextUtils.isEmpty(bean.longDes)){
                                tv_des.setText(bean.longDes);
                            }else {
                                tv_des.setText(bean.des);
                            }
                        }
                    }else {
                        if (!TextUtils.isEmpty(bean.longDes)){
                            tv_des.setText(bean.longDes);
                        }else {
                            tv_des.setText(bean.des);
                        }
                    }

                    // Events 710 and 10136 share the push_field_invade title; every other code
                    // takes its name from NotifyBean.getEventName.
                    String title = "";
                    if ("710".equals(bean.event) || "10136".equals(bean.event)){
                        title = mContext.getResources().getString(R.string.push_field_invade);
                    }else {
                        title = NotifyBean.getEventName(mContext,bean.event);
                    }

                    tv_event.setVisibility(View.VISIBLE);
                    tv_event.setText(mContext.getResources().getString(R.string.cloud_type) + title);
                }else {
                    if (TextUtils.isEmpty(bean.longDes) && TextUtils.isEmpty(bean.des)){
                        String event = getEvent();
                        tv_des.setText(event);
                    }else if (deviceInfo == null || "true".equals(deviceInfo.LPRorFaceReco)) {
                        if ("200".equals(bean.event) || "206".equals(bean.event) || "714".equals(bean.event) || "10103".equals(bean.event)
                                || "10110".equals(bean.event) || "10111".equals(bean.event) || "10115".equals(bean.event)
                                || "10127".equals(bean.event) || "10132".equals(bean.event)) {
                            String event = getEvent();
                            tv_des.setText(event);
                        }else {
                            if (!TextUtils.isEmpty(bean.longDes)){
                                tv_des.setText(bean.longDes);
                            }else {
                                tv_des.setText(bean.des);
                            }
                        }
                    }else {
                        if (!TextUtils.isEmpty(bean.longDes)){
                            tv_des.setText(bean.longDes);
                        }else {
                            tv_des.setText(bean.des);
                        }
                    }

                    tv_event.setVisibility(View.GONE);
                }
            }else {
                // With no event code, a description appears only for cloud-report sources, and
                // only when des is non-empty.
                if (isCloudReportSource && !TextUtils.isEmpty(bean.des)) {
                    sc_des.setVisibility(View.VISIBLE);
                    tv_des.setText(bean.des);
                }
            }

            // bean.time is shown as given. Otherwise eventTime is parsed as a long and formatted
            // by TimeUtils. A null or non-numeric eventTime throws, and the empty catch leaves
            // tv_time unchanged.
            try{
                if (!TextUtils.isEmpty(bean.time)){
                    tv_time.setText(getResources().getString(R.string.header_hint_refresh_time) + " " + bean.time);
                }else {
                    tv_time.setText(getResources().getString(R.string.header_hint_refresh_time)+ " " + TimeUtils.long2String(Long.parseLong(bean.eventTime)));
                }
            }catch (Exception ignored){

            }
            // Looked up again here because the earlier deviceInfo exists only inside the
            // event-code branch.
            DeviceInfo deviceInfo = FList.getInstance().getDevice(bean.did);
            // The channelName extra wins over the device nickName. With neither, tv_name keeps its
            // layout text.
            if (!TextUtils.isEmpty(channelName)){
                tv_name.setText(getResources().getString(R.string.device) + "：" + channelName);
            }else if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.nickName)){
                tv_name.setText(getResources().getString(R.string.device) + "：" + deviceInfo.nickName);
            }

            if (!TextUtils.isEmpty(bean.eventType)){
                setEventType(bean.eventType);
            }else {
                tv_event_type.setVisibility(View.GONE);
            }
            // Runs after every panel view has its visibility set, because the height cap subtracts
            // only the views that are visible.
            applyScDesMaxHeightByScreen();
        }
    }

    /**
     * Turns a comma-separated list of codes 101 to 105 into their labels joined by commas. Each
     * code is trimmed and unknown codes are dropped. For example, "101, 103" becomes the people
     * label, a comma, then the car label, after the event_type prefix.
     */
    private void setEventType(String eventType){
        StringBuilder stringBuilder = new StringBuilder();
        String[] s = eventType.split(",");
        for (String s1 : s) {
            switch (s1.trim()) {
                case "101":
                    // A separator is added only when something is already in the builder, so the
                    // first label has no leading comma.
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(',');
                    }
                    stringBuilder.append(getString(R.string.record_mode_people));
                    break;
                case "102":
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(',');
                    }
                    stringBuilder.append(getString(R.string.setting_ai_analysis_animal));
                    break;
                case "103":
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(',');
                    }
                    stringBuilder.append(getString(R.string.car_mode));
                    break;
                case "104":
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(',');
                    }
                    stringBuilder.append(getString(R.string.msg_report_event_type_package));
                    break;
                case "105":
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(',');
                    }
                    stringBuilder.append(getString(R.string.other));
                    break;
            }
        }

        // When no code matched, for example "999", the whole line is hidden instead of showing a
        // bare prefix.
        if (stringBuilder.length() == 0){
            tv_event_type.setVisibility(View.GONE);
        }else {
            tv_event_type.setText(getString(R.string.event_type) + stringBuilder);
        }
    }

    /**
     * 按分辨率约束描述区高度；在布局完成后测量并设置 sc_des 的 layout_height。
     */
    private void applyScDesMaxHeightByScreen() {
        // Either view may be absent from the layout; in that case the description keeps its layout
        // height.
        if (sc_des == null || ll_content_area == null) {
            return;
        }
        // Waits for the first layout pass, because getWidth and getHeight return 0 before the
        // views have been laid out.
        ll_content_area.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first makes this a one-shot. Otherwise the layout requests below
                // would trigger it again on every later pass.
                ll_content_area.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 按当前屏幕密度与宽度动态计算
                float density = getResources().getDisplayMetrics().density;
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // Width for the sibling measurements: the container's width, or the screen width
                // minus 40dp. For example, 1080px at density 3 gives 1080 - 120 = 960px.
                int widthSpec = View.MeasureSpec.makeMeasureSpec(
                        ll_content_area.getWidth() > 0 ? ll_content_area.getWidth() : (screenWidth - (int) (40 * density)),
                        View.MeasureSpec.EXACTLY);
                // UNSPECIFIED lets each text view report its full natural height for the given
                // width.
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int contentAreaHeight = ll_content_area.getHeight();
                // Fallback for a container that has no height yet: the gap between the pager
                // bottom and the button bar top, minus 12dp. For example, 2000 - 1200 - 36 = 764px
                // at density 3.
                if (contentAreaHeight <= 0 && mPager != null && mPager.getBottom() > 0 && cl_bottom_btn != null && cl_bottom_btn.getTop() > 0) {
                    contentAreaHeight = cl_bottom_btn.getTop() - mPager.getBottom() - (int) (12 * density);
                }
                // Last fallback of 400dp, so the cap is never computed from a zero or negative
                // height.
                if (contentAreaHeight <= 0) {
                    contentAreaHeight = (int) (400 * density);
                }
                // Starts with 12dp of spacing. Each visible sibling then adds its measured height
                // plus its own margin: 12dp for the title, 7dp for time, name and type, and 30dp
                // for the add-face button.
                int otherHeight = (int) (12 * density);
                if (ll_playback_mode != null && ll_playback_mode.getVisibility() == View.VISIBLE) {
                    int h = measureViewHeight(ll_playback_mode, widthSpec, heightSpec);
                    // If the playback row measures as 0, 51dp is used in its place, so the cap
                    // still leaves room for it.
                    otherHeight += h > 0 ? h : (int) (51 * density);
                }
                if (tv_event != null && tv_event.getVisibility() == View.VISIBLE) {
                    otherHeight += (int) (12 * density) + measureViewHeight(tv_event, widthSpec, heightSpec);
                }
                if (tv_time != null && tv_time.getVisibility() == View.VISIBLE) {
                    otherHeight += (int) (7 * density) + measureViewHeight(tv_time, widthSpec, heightSpec);
                }
                if (tv_name != null && tv_name.getVisibility() == View.VISIBLE) {
                    otherHeight += (int) (7 * density) + measureViewHeight(tv_name, widthSpec, heightSpec);
                }
                if (tv_event_type != null && tv_event_type.getVisibility() == View.VISIBLE) {
                    otherHeight += (int) (7 * density) + measureViewHeight(tv_event_type, widthSpec, heightSpec);
                }
                if (tv_add_face != null && tv_add_face.getVisibility() == View.VISIBLE) {
                    otherHeight += (int) (30 * density) + measureViewHeight(tv_add_face, widthSpec, heightSpec);
                }
                // For example, 764px of content minus 400px of other views leaves a 364px cap. A
                // result of zero or less is replaced by 100dp, so the description always keeps
                // some room.
                int maxScDesHeight = contentAreaHeight - otherHeight;
                if (maxScDesHeight <= 0) {
                    maxScDesHeight = (int) (100 * density);
                }
                // 以描述区内容高度为准，内容过多时再做为可滚动限制
                int tvDesHeight = tv_des != null ? tv_des.getHeight() : 0;
                final int cap = maxScDesHeight;
                ViewGroup.LayoutParams lp = sc_des.getLayoutParams();
                if (lp == null || tv_des == null) {
                    return;
                }
                if (tvDesHeight > 0) {
                    // The description shrinks only when the text is taller than the cap. For
                    // example, 500px of text with a 364px cap gives 364px and the ScrollView
                    // scrolls; 200px of text keeps 200px.
                    int newHeight = Math.min(tvDesHeight, cap);
                    // Skips the layout requests when the height is already right, which avoids an
                    // extra layout pass.
                    if (lp.height != newHeight) {
                        lp.height = newHeight;
                        sc_des.setLayoutParams(lp);
                        sc_des.requestLayout();
                        if (ll_content_area != null) {
                            ll_content_area.requestLayout();
                        }
                    }
                } else {
                    // When the text is not measured yet, wrap content is set first, and the real
                    // height is checked after the next layout.
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    sc_des.setLayoutParams(lp);
                    // post defers adding the listener until after the current frame, so it sees
                    // the layout that the wrap-content change produces.
                    sc_des.post(() -> {
                        sc_des.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                sc_des.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                ViewGroup.LayoutParams lp2 = sc_des.getLayoutParams();
                                if (lp2 != null) {
                                    int actualHeight = sc_des.getHeight();
                                    // This second check only shrinks to the cap; a height already
                                    // within the cap is left as wrap content.
                                    if (actualHeight > cap) {
                                        lp2.height = cap;
                                        sc_des.setLayoutParams(lp2);
                                        if (ll_content_area != null) {
                                            ll_content_area.requestLayout();
                                        }
                                    }
                                }
                            }
                        });
                    });
                }
            }
        });
    }

    /**
     * Returns 0 for null or non-visible views, so hidden siblings add nothing to the total.
     * Otherwise it runs a fresh measure pass with the given specs and returns the measured height.
     */
    private int measureViewHeight(View view, int widthMeasureSpec, int heightMeasureSpec) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return 0;
        }
        view.measure(widthMeasureSpec, heightMeasureSpec);
        return view.getMeasuredHeight();
    }

    /**
     * Builds the description label from bean's event code and fields. Codes without a case of
     * their own, and unmatched sub-cases, use NotifyBean.getEventName. Needs bean to be non-null.
     */
    private String getEvent(){
        if ("10110".equals(bean.event)){
            return mContext.getResources().getString(R.string.al_face_stanger);
        } else if ("10111".equals(bean.event)) {
            // The literal string "null" counts as empty, as does a missing name, so the generic
            // label is used instead.
            if (!TextUtils.isEmpty(bean.userName) && !"null".equals(bean.userName)){
                return bean.userName;
            }
            return mContext.getResources().getString(R.string.al_face_follow);
        } else if ("10103".equals(bean.event)) {
            // "NA" is checked before emptiness and maps to its own label, distinct from the label
            // used when no plate is given.
            if ("NA".equals(bean.licencePlate)){
                return mContext.getResources().getString(R.string.car_identification);
            }

            if (!TextUtils.isEmpty(bean.licencePlate) && !"null".equals(bean.licencePlate)) {
                return bean.licencePlate;
            } else {
                return mContext.getResources().getString(R.string.no_card_car);
            }
        }else if ("710".equals(bean.event)) {
            return mContext.getResources().getString(R.string.push_field_invade);
        } else if ("10136".equals(bean.event)) {
            String defaultText = mContext.getString(R.string.push_field_invade);
            
            // target is expected as "type-action". For example, "person-enter" yields the
            // push_field_invade text, "-" and person_enter. Only the first two parts are read. An
            // unknown type or action, or a target with no dash, falls through to defaultText.
            if (!TextUtils.isEmpty(bean.target)) {
                try {
                    String[] targetParts = bean.target.split("-");
                    if (targetParts.length > 1) {
                        String targetType = targetParts[0];
                        String targetAction = targetParts[1];
                        
                        if ("person".equals(targetType)) {
                            if ("enter".equals(targetAction)) {
                                return mContext.getString(R.string.push_field_invade) + "-" + mContext.getString(R.string.person_enter);
                            } else if ("leave".equals(targetAction)) {
                                return mContext.getString(R.string.push_field_invade) + "-" + mContext.getString(R.string.person_leave);
                            } else if ("retention".equals(targetAction)) {
                                return mContext.getString(R.string.push_field_invade) + "-" + mContext.getString(R.string.person_retention);
                            }
                        } else if ("MotorVehicle".equals(targetType)) {
                            if ("enter".equals(targetAction)) {
                                return mContext.getString(R.string.push_field_invade) + "-" + mContext.getString(R.string.motorVehicle_enter);
                            } else if ("leave".equals(targetAction)) {
                                return mContext.getString(R.string.push_field_invade) + "-" + mContext.getString(R.string.motorVehicle_leave);
                            } else if ("retention".equals(targetAction)) {
                                return mContext.getString(R.string.push_field_invade) + "-" + mContext.getString(R.string.motorVehicle_retention);
                            }
                        } else if ("NonMotorVehicle".equals(targetType)) {
                            if ("enter".equals(targetAction)) {
                                return mContext.getString(R.string.push_field_invade) + "-" + mContext.getString(R.string.non_motorVehicle_enter);
                            } else if ("leave".equals(targetAction)) {
                                return mContext.getString(R.string.push_field_invade) + "-" + mContext.getString(R.string.non_motorVehicle_leave);
                            } else if ("retention".equals(targetAction)) {
                                return mContext.getString(R.string.push_field_invade) + "-" + mContext.getString(R.string.non_motorVehicle_retention);
                            }
                        }
                    }
                } catch (Exception e) {
                    // 解析失败时使用默认值
                    return defaultText;
                }
            }
            
            return defaultText;
        } else if ("10132".equals(bean.event)) {
            // plateType is a boxed Integer: null skips straight to the event name, and the
            // comparisons unbox it. Values 0 to 4 have labels; any other value uses the event
            // name.
            if (bean.plateType != null) {
                if (bean.plateType == 0) {
                    return getResources().getString(R.string.unfamiliar_license_plate);
                } else if (bean.plateType == 1) {
                    // Type 1 shows the plate itself unless it is "NA", empty or the string "null",
                    // which give the generic label instead.
                    if (!"NA".equals(bean.licencePlate) && !TextUtils.isEmpty(bean.licencePlate) && !"null".equals(bean.licencePlate)) {
                        return bean.licencePlate;
                    } else {
                        return getResources().getString(R.string.pay_attention_to_license_plates);
                    }
                } else if (bean.plateType == 2) {
                    return getResources().getString(R.string.non_green_license_plate);
                } else if (bean.plateType == 3) {
                    return getResources().getString(R.string.yellow_license_plate);
                } else if (bean.plateType == 4) {
                    return getResources().getString(R.string.no_license_plate);
                }
            }
            return NotifyBean.getEventName(mContext, bean.event);
        }else {
            return NotifyBean.getEventName(mContext,bean.event);
        }
    }
    @Override
    public void setUpListeners() {

    }

    /**
     * setResult must come before super.onBackPressed, which finishes the activity. The caller can
     * then tell a back press from an AI-search result by the returnImageDetail flag.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("returnImageDetail", true);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page the pager shows now, not the one it started on.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }


    @Override
    public void onClick(View v) {
        // Only these four ids are acted on; any other view routed here does nothing.
        if(v.getId() == R.id.tv_share){
            shareImage();
        } else if(v.getId() == R.id.tv_export){
            exportImage();
        } else if(v.getId() == R.id.ll_auto_play){
            setPlaybackMode(true);
        } else if(v.getId() == R.id.ll_frame_play){
            setPlaybackMode(false);
        }

    }



    /**
     * Does nothing when there are no URLs. Otherwise it downloads or reuses the file on the IO
     * thread. On success, frame mode ignores that file and starts a second async frame capture;
     * otherwise the file itself is shared. Failures are only logged.
     */
    private void shareImage() {
        if(urls == null || urls.isEmpty())return;
        // Catching inside the emitter turns an IOException from downloadFile into onError, so it
        // reaches the error callback on the main thread.
        disposable.add(Single.create(emitter -> {
            try {
                File file = downloadFile();
                emitter.onSuccess(file);
            } catch (Exception e) {
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    // 根据当前播放模式决定分享内容
                    if (hasGifUrl && !isAutoPlay) {
                        // 逐帧播放模式：分享当前帧画面
                        shareCurrentFrame();
                    } else {
                        // 自动播放模式或没有GIF：分享完整文件
                        shareCompleteFile((File) file);
                    }
                }, e -> {
                    Log.d("xuwei", "accept: " + e.getMessage().toString());
                }));
    }

    /**
     * The authority is the package name plus ".fileProvider"; getUriForFile throws unless a
     * provider with that authority covers the file's folder. The read grant lets the chosen app
     * open the content URI.
     */
    private void shareCompleteFile(File file) {
        final Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.share)), REQUEST_CODE_SHARE);
    }

    /**
     * Captures a fresh frame, because the mode or frame may have changed since any earlier
     * capture. A null frame or an error shows a failure toast.
     */
    private void shareCurrentFrame() {
        Log.d("ImagePagerActivity", "Sharing current frame in frame-by-frame mode");
        
        // 重新获取当前播放的帧画面并分享
        disposable.add(
                Single.fromCallable(() -> getCurrentFrameFromFragment())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(frameFile -> {
                            if (frameFile != null) {
                                shareFirstFrameFile(frameFile);
                            } else {
                                ToastUtil.showToast(this, "分享失败");
                            }
                        }, throwable -> {
                            Log.e("ImagePagerActivity", "Failed to get current frame", throwable);
                            ToastUtil.showToast(this, "分享失败");
                        })
        );
    }

    public static boolean isLocalImage(String path) {
        if (path == null) return false;
        return !path.startsWith("http://") && !path.startsWith("https://");
    }

    /**
     * Runs on the IO thread. The source is bean.gifUrl when present, else the first URL. A local
     * path is used where it lies without copying. A remote image is saved under a timestamped name
     * in the external cache's shared_images folder, and the result is cached in downloadImgFile.
     */
    private File downloadFile() throws IOException {
        // The cache is returned as it stands, so the URL is fetched at most once per activity.
        if (downloadImgFile != null) return downloadImgFile;

        // 优先使用GIF URL，如果没有则使用图片URL
        String imageUrl = urls.get(0);
        if (bean != null && !TextUtils.isEmpty(bean.gifUrl)) {
            imageUrl = bean.gifUrl;
            Log.d("ImagePagerActivity", "Using GIF URL for download: " + imageUrl);
        }

        if (!TextUtils.isEmpty(imageUrl) && isLocalImage(imageUrl)) {
            downloadImgFile = new File(imageUrl);
            return downloadImgFile;
        }

        // The same folder that getCurrentFrameFromFragment writes to.
        File cacheDir = new File(getExternalCacheDir(), "shared_images");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        URL url = new URL(imageUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.connect();

        InputStream inputStream = connection.getInputStream();

        // 根据URL确定文件扩展名
        String fileExtension = getFileExtension(imageUrl);
        // The millisecond timestamp keeps a new download from overwriting an earlier one in the
        // cache.
        String fileName = "img_" + System.currentTimeMillis() + fileExtension;
        File file = new File(cacheDir, fileName);

        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // GIF bytes are copied as they are so every frame survives; decoding through
            // BitmapFactory would keep only one frame.
            if (isGifFile(fileExtension)) {
                // 对于GIF文件，直接复制原始字节流以保留动画
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                Log.d("ImagePagerActivity", "GIF file saved with animation preserved");
            } else {
                // 对于其他图片格式，解码后重新压缩
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                bitmap.compress(getCompressFormat(fileExtension), 100, outputStream);
            }
        }

        downloadImgFile = file;
        return downloadImgFile;
    }

    /**
     * Asks for storage permission first and does nothing if it is refused. Frame mode exports a
     * JPEG of the current frame; otherwise the whole downloaded file is exported.
     */
    private void exportImage() {
        if (!isSaveImage) {
            PermissionUtils.checkStoragePermission(this, granted -> {
                if (granted) {
                    if (hasGifUrl && !isAutoPlay) {
                        // 逐帧播放模式：导出当前帧画面
                        exportCurrentFrame();
                    } else {
                        // 自动播放模式或没有GIF：导出完整文件
                        exportCompleteFile();
                    }
                }
            });
        } else {
            ToastUtil.showToast(this, getString(R.string.havesaveToloacl)); // 已保存
        }
    }

    /**
     * Downloads or reuses the file off the main thread. It then saves a GIF through
     * saveGifToGallery, which keeps its animation, and any other image through MediaManager.
     */
    private void exportCompleteFile() {
        disposable.add(
                Single.fromCallable(() -> {
                    downloadFile();
                    return downloadImgFile;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(file -> {
                            String fileName = downloadImgFile.getName();
                            String fileExtension = getFileExtension(fileName);

                            if (isGifFile(fileExtension)) {
                                // 对于GIF文件，使用特殊的保存方式
                                saveGifToGallery(fileName, downloadImgFile.getAbsolutePath());
                            } else {
                                // 对于其他图片文件，使用原来的方法
                                MediaManager.shareRemoteImg2Sys(this, fileName, downloadImgFile.getAbsolutePath());
                            }
                            ToastUtil.showToast(this, getString(R.string.havesaveToloacl));
                        }, throwable -> {
                            Log.e("ExportImage", "Export failed", throwable);
                            ToastUtil.showToast(this, getString(R.string.save_failed)); // 保存失败
                        })
        );
    }

    /**
     * Writes a fresh JPEG of the shown frame off the main thread, then hands it to MediaManager; a
     * null frame shows the failed toast.
     */
    private void exportCurrentFrame() {
        // 获取当前播放的帧画面
        Log.d("ImagePagerActivity", "Exporting current frame in frame-by-frame mode");

        // 重新获取当前播放的帧画面并导出
        disposable.add(
                Single.fromCallable(() -> getCurrentFrameFromFragment())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(frameFile -> {
                            if (frameFile != null) {
                                // 导出当前帧为JPEG
                                String fileName = frameFile.getName();
                                MediaManager.shareRemoteImg2Sys(this, fileName, frameFile.getAbsolutePath());
                                ToastUtil.showToast(this, getString(R.string.havesaveToloacl));
                            } else {
                                ToastUtil.showToast(this, getString(R.string.save_failed));
                            }
                        }, throwable -> {
                            Log.e("ImagePagerActivity", "Failed to export current frame", throwable);
                            ToastUtil.showToast(this, getString(R.string.save_failed));
                        })
        );
    }

    /**
     * Only a ".png" suffix keeps PNG. For example, ".webp" or ".bmp" are re-encoded as JPEG.
     */
    private Bitmap.CompressFormat getCompressFormat(String extension) {
        if (extension.endsWith(".png")) {
            return Bitmap.CompressFormat.PNG;
        } else {
            return Bitmap.CompressFormat.JPEG;
        }
    }

    /**
     * 根据URL获取文件扩展名
     */
    private static String getFileExtension(String url) {
        if (url == null || url.isEmpty()) {
            return ".jpg"; // 默认扩展名
        }

        int lastDotIndex = url.lastIndexOf('.');
        if (lastDotIndex < 0 || lastDotIndex >= url.length() - 1) {
            return ".jpg"; // 默认扩展名
        }

        String extension = url.substring(lastDotIndex + 1).toLowerCase();

        // 处理可能的查询参数
        int queryIndex = extension.indexOf('?');
        if (queryIndex >= 0) {
            extension = extension.substring(0, queryIndex);
        }

        return "." + extension;
    }

    /**
     * 检查是否是GIF文件
     */
    private static boolean isGifFile(String extension) {
        // Compares case-insensitively, so ".GIF" passed in directly also matches.
        return extension != null && extension.toLowerCase().equals(".gif");
    }

    /**
     * 获取文件的MIME类型
     */
    private String getMimeType(File file) {
        // Uses the cached file's name, which carries the extension chosen in downloadFile, or the
        // local path's own name.
        String fileName = file.getName();
        String extension = getFileExtension(fileName);

        if (isGifFile(extension)) {
            return "image/gif";
        } else {
            return "image/*";
        }
    }

    /**
     * 保存GIF文件到相册
     */
    private void saveGifToGallery(String fileName, String filePath) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10及以上版本使用MediaStore
                saveGifToGalleryAboveOS10(fileName, filePath);
            } else {
                // Android 10以下版本使用传统方式
                saveGifToGalleryBelowOS10(fileName, filePath);
            }
        } catch (Exception e) {
            Log.e("ImagePagerActivity", "Failed to save GIF to gallery", e);
            ToastUtil.showToast(this, getString(R.string.save_failed));
        }
    }

    /**
     * 获取GIF文件的尺寸信息
     */
    private int[] getGifDimensions(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists() || file.length() == 0) {
                return null;
            }
            
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                byte[] bytes = new byte[(int) file.length()];
                // A single read call may return fewer bytes than the file holds; only the bytes
                // read are passed to the decoder.
                int bytesRead = fis.read(bytes);
                
                if (bytesRead != bytes.length) {
                    Log.w("ImagePagerActivity", "GIF file read incomplete, expected " + bytes.length + " bytes, read " + bytesRead);
                }
                
                Movie movie = Movie.decodeByteArray(bytes, 0, bytesRead);
                if (movie != null) {
                    int width = movie.width();
                    int height = movie.height();
                    if (width > 0 && height > 0) {
                        return new int[]{width, height};
                    }
                }
            } catch (Exception e) {
                Log.e("ImagePagerActivity", "Failed to get GIF dimensions", e);
            } finally {
                // The stream is closed by hand in finally, so it is released whether decoding
                // succeeds or throws.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Log.e("ImagePagerActivity", "Failed to close file stream", e);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ImagePagerActivity", "Failed to get GIF dimensions", e);
        }
        
        return null;
    }

    /**
     * Android 10及以上版本保存GIF
     */
    private void saveGifToGalleryAboveOS10(String fileName, String filePath) {
        // Android 10及以上版本使用MediaStore API
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif"); // 明确指定GIF类型
        // RELATIVE_PATH is honored from Android 10, which is why this helper runs only on that
        // branch.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/P6SLite/screenshot");

        // 获取GIF尺寸信息
        int[] dimensions = getGifDimensions(filePath);
        // Width and height are optional metadata; without them the entry is still inserted.
        if (dimensions != null && dimensions.length == 2) {
            values.put(MediaStore.Images.Media.WIDTH, dimensions[0]);
            values.put(MediaStore.Images.Media.HEIGHT, dimensions[1]);
            Log.d("ImagePagerActivity", "GIF dimensions: " + dimensions[0] + "x" + dimensions[1]);
        }

        Uri imageUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
        );

        if (imageUri != null) {
            try (OutputStream outputStream = getContentResolver().openOutputStream(imageUri);
                 InputStream inputStream = new FileInputStream(filePath)) {

                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.flush();
                Log.d("ImagePagerActivity", "GIF saved to gallery successfully");
            } catch (IOException e) {
                Log.e("ImagePagerActivity", "Failed to save GIF", e);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Android 10以下版本保存GIF
     */
    private void saveGifToGalleryBelowOS10(String fileName, String filePath) {
        // Android 10以下版本使用传统方式
        File galleryDir = new File(
                Environment.getExternalStorageDirectory().getAbsoluteFile() +
                        File.separator +
                        "Pictures/P6SLite/screenshot" +
                        File.separator
        );

        if (!galleryDir.exists()) {
            galleryDir.mkdirs();
        }

        // The file is named after the cached download, so exporting the same name again overwrites
        // the earlier copy.
        String destPath = galleryDir + File.separator + fileName;
        try (InputStream inputStream = new FileInputStream(filePath);
             FileOutputStream outputStream = new FileOutputStream(destPath)) {

            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();

            File file = new File(destPath);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif"); // 明确指定GIF类型

            // 获取GIF尺寸信息
            int[] dimensions = getGifDimensions(filePath);
            if (dimensions != null && dimensions.length == 2) {
                values.put(MediaStore.Images.Media.WIDTH, dimensions[0]);
                values.put(MediaStore.Images.Media.HEIGHT, dimensions[1]);
                Log.d("ImagePagerActivity", "GIF dimensions: " + dimensions[0] + "x" + dimensions[1]);
            }

            Uri resultUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
            );

            if (resultUri != null) {
                Log.d("ImagePagerActivity", "GIF saved to gallery successfully");
            }

        } catch (IOException e) {
            Log.e("ImagePagerActivity", "Failed to save GIF", e);
            throw new RuntimeException(e);
        }
    }

    private static void deleteImageByPath(String imagePath) {
        File file = new File(imagePath);
        file.delete();
    }

    /**
     * Android calls this only when the activity handles orientation changes itself instead of
     * being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 检测屏幕的方向：纵向或横向
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideCommonTitle();
            fl_bottom.setVisibility(View.GONE);
            // Show landscape mode UI
            land_fl_mode_change.setVisibility(View.VISIBLE);
            MyApplication.showOrHideFullScreen(this, true);
            // Adjust layout for full screen mode
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            indicator.setLayoutParams(params);
        } else {
            // Portrait restores the title. It brings back the bottom bar unless the alarm extra
            // was "true", hides the landscape controls and leaves full screen.
            commonTitle.setVisibility(View.VISIBLE);
            if (isAlarm == null || !"true".equalsIgnoreCase(isAlarm)) {
                fl_bottom.setVisibility(View.VISIBLE);
            }
            // Hide landscape mode UI
            land_fl_mode_change.setVisibility(View.GONE);
            MyApplication.showOrHideFullScreen(this, false);
            // Restore layout for portrait mode
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            // Passing 0 as the anchor removes the bottom-alignment rule added in landscape.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            indicator.setLayoutParams(params);
        }
        super.onConfigurationChanged(newConfig);
    }

    private boolean isScreenChange() {
        //获取当前屏幕方向
        int orientation = getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SHARE) {
            // A share chooser result other than OK or cancelled is only logged.
            if (resultCode != RESULT_OK && resultCode != RESULT_CANCELED) {
                LogUtil.e("share_fail");
            }
        }
    }

    /**
     * Sends the broadcast through the application context, so it does not depend on this activity
     * being alive.
     */
    private static void delVideoSuccess(){
        Intent intent = new Intent();
        intent.setAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Caches every page fragment in an array indexed by position. getItem therefore returns the
     * same instance each time, and getFragment can reach the current page for playback mode and
     * frame capture. The array is sized once from the list in the constructor.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<String> fileList;
        private Fragment[] fragments;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            this.fileList = fileList;
            fragments = new Fragment[fileList.size()];
        }

        @Override
        public int getCount() {
            // Null-safe count: a null list reports zero pages.
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is created on first request and then reused from the array.
            if (fragments[position] == null){
                // Every page gets the same GIF URL from bean, so this call reads bean.gifUrl for
                // any page.
                ImageDetailFragment imageDetailFragment = ImageDetailFragment.newInstance(fileList.get(position), bean.gifUrl);
                imageDetailFragment.setIsAddFace(isAddFace);
                fragments[position] = imageDetailFragment;

                // tv_add_face is a single activity-level view. Each newly created page resets its
                // click target to that page's URL.
                TextView tv_add_face = findViewById(R.id.tv_add_face);
                // The add-face button appears only when face adding was asked for and the event
                // has no GIF.
                if(isAddFace && TextUtils.isEmpty(bean.gifUrl)){
                    tv_add_face.setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_add_face).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ImagePagerActivity.this, CCTVFaceDetectionActivity.class);
                            intent.putExtra("url",fileList.get(position));
                            startActivity(intent);
                        }
                    });
                }else {
                    tv_add_face.setVisibility(View.GONE);
                }
            }
            return fragments[position];
        }

        /**
         * Returns null for a page that getItem has not created yet; callers check the type with
         * instanceof.
         */
        public Fragment getFragment(int position) {
            return fragments[position];
        }
    }

    /**
     * 设置播放模式
     * @param isAuto 是否为自动播放模式
     */
    private void setPlaybackMode(boolean isAuto) {
        if (isAutoPlay != isAuto) {
            isAutoPlay = isAuto;
            updatePlaybackModeUI();
            notifyFragmentPlaybackModeChanged();
        }
    }

    /**
     * 更新播放模式UI状态
     */
    private void updatePlaybackModeUI() {
        // The selected option gets the get_code color and the selected icon; the other one gets
        // the default look.
        if (isAutoPlay) {
            // 选中自动播放
            tv_auto_play.setTextColor(getResources().getColor(R.color.get_code));
            iv_auto_play.setBackground(getDrawable(R.mipmap.receiving_message_select));
            tv_frame_play.setTextColor(getResources().getColor(R.color.color_passenger_flow_tv));
            iv_frame_play.setBackground(getDrawable(R.mipmap.receiving_message));
        } else {
            // 选中逐帧播放
            tv_frame_play.setTextColor(getResources().getColor(R.color.get_code));
            iv_frame_play.setBackground(getDrawable(R.mipmap.receiving_message_select));
            tv_auto_play.setTextColor(getResources().getColor(R.color.color_passenger_flow_tv));
            iv_auto_play.setBackground(getDrawable(R.mipmap.receiving_message));
        }
        
        // 如果有AI检索按钮，还需要根据播放模式调整其显示状态
        updateAiSearchButtonVisibility();
    }
    
    /**
     * 更新AI检索按钮的显示状态
     * 有GIF且自动播放时隐藏，其余情况显示
     */
    private void updateAiSearchButtonVisibility() {
        // Does nothing unless AI search is enabled. The button is hidden only for a GIF in
        // automatic mode, because AI search then has no single frame to return.
        if (isShowAi) {
            if (hasGifUrl && isAutoPlay) {
                // 自动播放模式时隐藏AI检索按钮
                iv_search_ai_push.setVisibility(View.GONE);
                Log.d("ImagePagerActivity", "AI search button hidden in auto play mode");
            } else {
                // 逐帧播放模式或没有GIF时显示AI检索按钮
                iv_search_ai_push.setVisibility(View.VISIBLE);
                Log.d("ImagePagerActivity", "AI search button shown in frame by frame mode");
            }
        }
    }

    /**
     * 通知当前Fragment播放模式已更改
     */
    private void notifyFragmentPlaybackModeChanged() {
        // Only the page on screen is told about the new mode; other cached pages keep whatever
        // mode they had.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            int currentPosition = mPager.getCurrentItem();
            Log.d("ImagePagerActivity", "Setting playback mode for position: " + currentPosition + ", isAutoPlay: " + isAutoPlay);
            
            Fragment fragment = mAdapter.getFragment(currentPosition);
            if (fragment instanceof ImageDetailFragment) {
                ImageDetailFragment imageFragment = (ImageDetailFragment) fragment;
                // 通过Fragment的方法来设置播放模式
                imageFragment.setPlaybackMode(isAutoPlay, bean != null ? bean.gifUrl : null);
                Log.d("ImagePagerActivity", "Successfully set playback mode");
            } else {
                Log.d("ImagePagerActivity", "Fragment not found or not ImageDetailFragment");
            }
        }
    }

    /**
     * 从Fragment获取当前播放的帧画面
     * @return 当前帧文件，如果获取失败则返回null
     */
    private File getCurrentFrameFromFragment() {
        try {
            if (mAdapter != null && mAdapter.getCount() > 0) {
                int currentPosition = mPager.getCurrentItem();
                Fragment fragment = mAdapter.getFragment(currentPosition);
                
                if (fragment instanceof ImageDetailFragment) {
                    ImageDetailFragment imageFragment = (ImageDetailFragment) fragment;
                    
                    // 从Fragment获取当前播放的帧画面
                    Bitmap currentFrameBitmap = imageFragment.getCurrentFrameBitmap();
                    
                    if (currentFrameBitmap != null) {
                        // 将当前帧画面保存为JPEG文件
                        File cacheDir = new File(getExternalCacheDir(), "shared_images");
                        if (!cacheDir.exists()) {
                            cacheDir.mkdirs();
                        }
                        
                        String fileName = "current_frame_" + System.currentTimeMillis() + ".jpg";
                        File file = new File(cacheDir, fileName);
                        
                        try (FileOutputStream outputStream = new FileOutputStream(file)) {
                            currentFrameBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                        }
                        
                        // Integer division gives whole kilobytes; for example, 153600 bytes logs
                        // as 150KB.
                        Log.d("ImagePagerActivity", "Current frame saved successfully, size: " + file.length()/1024 + "KB");
                        return file;
                    } else {
                        Log.d("ImagePagerActivity", "No current frame bitmap available");
                    }
                } else {
                    Log.d("ImagePagerActivity", "Fragment not found or not ImageDetailFragment");
                }
            }
        } catch (Exception e) {
            Log.e("ImagePagerActivity", "Failed to get current frame from fragment", e);
        }
        
        return null;
    }

    /**
     * 分享当前帧文件
     * @param frameFile 当前帧文件
     */
    private void shareFirstFrameFile(File frameFile) {
        try {
            final Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", frameFile);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.share)), REQUEST_CODE_SHARE);
            
            Log.d("ImagePagerActivity", "Sharing first frame, size: " + frameFile.length()/1024 + "KB");
        } catch (Exception e) {
            Log.e("ImagePagerActivity", "Failed to share first frame file", e);
            ToastUtil.showToast(this, "分享失败");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes pending downloads and captures, so their callbacks, which finish the
        // activity, show toasts or start choosers, do not run after destruction.
        disposable.clear();
    }
}
