/*
 * Landscape toolbar for the camera live and playback screen, built on the layout returned by
 * getLayoutId. initView looks up every control from getBaseView() into fields, and getView hands
 * those views back by resource id. initListener attaches the click, touch and long-click listeners
 * held by the base class. It dereferences the fields without null checks, so initView must have
 * filled them first. The change*Status methods flip a control's selected state or background and
 * report whether the view existed. The PTZ sub-panel's visibility comes from three show flags
 * combined with the base class's isFullScreen, and is recomputed whenever one of those flags
 * changes.
 */
package com.velleno.p6slite.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.LiveOrBackActivity;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.view.RockerView;

public class CameraLandSpaceViewControl extends BaseLandSpaceViewControl {

    private LinearLayout layout_landspace_control_bar;
    private LinearLayout mLandControlBar;
    private ImageView mImgCaptureLand, mImgRecordLand, mImgPtzLand;
    private TextView mImgQualityLand;
    private ImageView mImgSoundLand, mImgSpeakLand;
    private TextView land_tv_zoom;
    private ImageView land_iv_plus_btn, land_iv_reduce_btn;
    private ImageView landIvPtzZoomPlus, landIvPtzZoomReduce, landIvPtzFocusPlus, landIvPtzFocusReduce;
    private LinearLayout land_ptz_zoom, land_ptz_focus, qualityLLayoutLand;
    private ImageView ivPeopleLand, ivMotionLand;
    protected TextView lowQualityLand, midQualityLand, highQualityLand;
    /**
     * Becomes true after the first delayed positioning of the rocker, so later calls to
     * moveRockerView only show the rocker and do not place it again.
     */
    private boolean isMoveRockerView = false;
    private LinearLayout ptzLayoutLand;
    private AnimationDrawable animation;
    private ImageView mImgPlayBackSoundLand, mImgPlaybackSpeedLand;
    private LinearLayout mllPlayLand;
    private ImageView mImgPlayLand;
    /**
     * All three flags start true, so until a showOrHide call hides a section, the PTZ panel's
     * visibility depends only on isFullScreen.
     */
    private boolean isShowFocus = true;
    private boolean isShowZoom = true;
    private boolean isShowElectronicZoom = true;
    private LinearLayout landPtzElectronicZoom;

    public CameraLandSpaceViewControl(Context mContext) {
        super(mContext);
    }

    /**
     * Every field stays null until this runs; the null checks in the status methods return false
     * or -1 instead of throwing when a view is absent.
     */
    @Override
    protected void initView() {
        // 横屏工具栏一级菜单
        layout_landspace_control_bar = getBaseView().findViewById(R.id.layout_landspace_control_bar);
        mLandControlBar = getBaseView().findViewById(R.id.ll_landspace_b_control_bar);
        mImgCaptureLand = getBaseView().findViewById(R.id.land_iv_capture);//截图
        mImgRecordLand = getBaseView().findViewById(R.id.land_iv_record);//录像
        mImgPtzLand = getBaseView().findViewById(R.id.land_iv_ptz);//云台
        mImgQualityLand = getBaseView().findViewById(R.id.land_iv_quality);//视频质量
        mImgSoundLand = getBaseView().findViewById(R.id.land_iv_sound);//音频
        mImgSpeakLand = getBaseView().findViewById(R.id.land_iv_speak);//对讲
        //横屏工具栏二级菜单
        land_tv_zoom = getBaseView().findViewById(R.id.land_tv_zoom);//横屏电子缩放标志
        land_iv_plus_btn = getBaseView().findViewById(R.id.land_iv_plus_btn);//电子放大按钮
        land_iv_reduce_btn = getBaseView().findViewById(R.id.land_iv_reduce_btn);//电子缩小按钮
        landIvPtzZoomPlus = getBaseView().findViewById(R.id.land_iv_plus);//变倍放大
        landIvPtzZoomReduce = getBaseView().findViewById(R.id.land_iv_reduce);//变倍缩小
        landIvPtzFocusPlus = getBaseView().findViewById(R.id.land_iv_plus_foucus);//聚焦放大
        landIvPtzFocusReduce = getBaseView().findViewById(R.id.land_iv_reduce_focus);//聚焦缩小
        land_ptz_zoom = getBaseView().findViewById(R.id.land_ptz_zoom);//变倍布局
        land_ptz_focus = getBaseView().findViewById(R.id.land_ptz_focus);//聚焦布局
        //清晰度布局
        qualityLLayoutLand = getBaseView().findViewById(R.id.land_ll_quality_change);//清晰度菜单布局
        ivPeopleLand = getBaseView().findViewById(R.id.land_liveview_people_iv);//人形检测
        ivMotionLand = getBaseView().findViewById(R.id.land_liveview_motion_iv);//移动侦测
        lowQualityLand = getBaseView().findViewById(R.id.land_tv_quality_low);//流畅
        midQualityLand = getBaseView().findViewById(R.id.land_tv_quality_mid);//标清
        highQualityLand = getBaseView().findViewById(R.id.land_tv_quality_high);//高清
        //云台布局
        ptzLayoutLand = getBaseView().findViewById(R.id.land_ptz_control_bar);//云台菜单布局

        // 回放 音量
        mImgPlayBackSoundLand = getBaseView().findViewById(R.id.iv_playback_sound_land);
        // 回放 速度
        mImgPlaybackSpeedLand = getBaseView().findViewById(R.id.iv_playback_speed_land);
        // 回放 播放状态
        mllPlayLand = getBaseView().findViewById(R.id.ll_contro_play_land);
        mImgPlayLand = getBaseView().findViewById(R.id.remote_playback_controlbar_play_land);

        landPtzElectronicZoom = getBaseView().findViewById(R.id.land_ptz_electronic_zoom);
    }

    /**
     * Returns the cached view for a layout id; ids not listed here, such as land_ptz_zoom,
     * land_ptz_focus and land_ptz_electronic_zoom, fall to default and yield null, so callers must
     * check the result.
     */
    @Override
    public View getView(int viewId) {
        switch (viewId) {
            case R.id.remote_playback_controlbar_play_land:
                return mImgPlayLand;
            // 回放 音量 速度
            case R.id.iv_playback_sound_land://声音
                return mImgPlayBackSoundLand;
            case R.id.iv_playback_speed_land://播放倍数
                return mImgPlaybackSpeedLand;
            case R.id.layout_landspace_control_bar:
                return layout_landspace_control_bar;
            case R.id.ll_contro_play_land://播放暂停
                return mllPlayLand;
            case R.id.ll_landspace_b_control_bar:
                return mLandControlBar;
            case R.id.land_iv_capture://截图
                return mImgCaptureLand;
            case R.id.land_iv_record://录像
                return mImgRecordLand;
            case R.id.land_iv_ptz://云台
                return mImgPtzLand;
            case R.id.land_iv_quality://清晰度
                return mImgQualityLand;
            case R.id.land_iv_sound://声音
                return mImgSoundLand;
            case R.id.land_iv_speak://对讲
                return mImgSpeakLand;
            case R.id.land_tv_zoom://电子缩放
                return land_tv_zoom;
            case R.id.land_iv_plus_btn://放大 横屏电子放大
                return land_iv_plus_btn;
            case R.id.land_iv_reduce_btn://缩小 横屏电子放大
                return land_iv_reduce_btn;
            case R.id.land_iv_plus://变倍放大
                return landIvPtzZoomPlus;
            case R.id.land_iv_reduce://变倍缩小
                return landIvPtzZoomReduce;
            case R.id.land_iv_plus_foucus://聚焦放大
                return landIvPtzFocusPlus;
            case R.id.land_iv_reduce_focus://聚焦缩小
                return landIvPtzFocusReduce;
            case R.id.land_ll_quality_change://清晰度布局
                return qualityLLayoutLand;
            case R.id.land_liveview_motion_iv://移动侦测
                return ivMotionLand;
            case R.id.land_liveview_people_iv://人形检测
                return ivPeopleLand;
            case R.id.land_tv_quality_low://流畅
                return lowQualityLand;
            case R.id.land_tv_quality_mid://标清
                return midQualityLand;
            case R.id.land_tv_quality_high://高清
                return highQualityLand;
            case R.id.land_ptz_control_bar://云台菜单布局
                return ptzLayoutLand;
            default:
                return null;
        }
    }

    @Override
    public void initListener() {
        // bringToFront moves the PTZ bar and the bottom control bar to the top of their parents'
        // child order, so they draw over siblings and receive touches first.
        ptzLayoutLand.bringToFront();
        mLandControlBar.bringToFront();
        // Returning true consumes every touch on the outer bar, so taps on its empty areas do not
        // pass through to views underneath it.
        layout_landspace_control_bar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Each listener group is attached only if the base class supplied that listener; a null
        // listener leaves those controls without handlers rather than failing.
        if (null != onClickListener) {
            mImgSoundLand.setOnClickListener(onClickListener);
            mImgCaptureLand.setOnClickListener(onClickListener);
            mImgRecordLand.setOnClickListener(onClickListener);
            mImgPtzLand.setOnClickListener(onClickListener);
            mImgQualityLand.setOnClickListener(onClickListener);

            land_iv_plus_btn.setOnClickListener(onClickListener);
            land_iv_reduce_btn.setOnClickListener(onClickListener);

            ivPeopleLand.setOnClickListener(onClickListener);
            ivMotionLand.setOnClickListener(onClickListener);

            lowQualityLand.setOnClickListener(onClickListener);
            midQualityLand.setOnClickListener(onClickListener);
            highQualityLand.setOnClickListener(onClickListener);

            mImgPlayBackSoundLand.setOnClickListener(onClickListener);
            mImgPlaybackSpeedLand.setOnClickListener(onClickListener);
            mllPlayLand.setOnClickListener(onClickListener);
            ptzLayoutLand.setOnClickListener(onClickListener);
        }
        if (null != speakListener) {
            // The same speakListener gets both click and raw touch events, so it can react to the
            // press and the release of the talk button.
            mImgSpeakLand.setOnClickListener(speakListener);
            mImgSpeakLand.setOnTouchListener(speakListener);
        }
        if (null != ptzListener) {
            landIvPtzZoomPlus.setOnTouchListener(ptzListener);
            landIvPtzZoomReduce.setOnTouchListener(ptzListener);
            landIvPtzFocusPlus.setOnTouchListener(ptzListener);
            landIvPtzFocusReduce.setOnTouchListener(ptzListener);
        }
        if (null != touchListener) {
            // The electronic zoom buttons also carry the shared click listener set above, so one
            // press can reach the click, touch and long-click handlers.
            land_iv_plus_btn.setOnTouchListener(touchListener);
            land_iv_reduce_btn.setOnTouchListener(touchListener);
        }
        if (null != longClickListener) {
            land_iv_plus_btn.setOnLongClickListener(longClickListener);
            land_iv_reduce_btn.setOnLongClickListener(longClickListener);
        }
    }

    @Override
    public int changeRecordStatus(boolean b) {
        if (mImgRecordLand != null) {
            if (b) {
                mImgRecordLand.setSelected(true);
                return 0;
            } else {
                mImgRecordLand.setSelected(false);
                return 1;
            }
        } else {
            return -1;
        }
    }

    @Override
    public boolean changePtzStatus(boolean b) {
        if (mImgPtzLand != null) {
            mImgPtzLand.setSelected(b);
            return true;
        } else {
            return false;
        }
    }

    //音频
    @Override
    public boolean changeAudioStatus(boolean b) {
        if (mImgSoundLand != null) {
            mImgSoundLand.setSelected(b);
            return true;
        } else {
            return false;
        }
    }

    //清晰度
    @Override
    public boolean changeQualityStatus(boolean b) {
        if (mImgQualityLand != null) {
            mImgQualityLand.setSelected(b);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void closeOperateFocusLand() {
    }

    @Override
    public boolean changeSpeakStatus(boolean b) {
        if (mImgSpeakLand != null) {
            if (b) {
                mImgSpeakLand.setBackgroundResource(R.drawable.live_full_duplex_sel_land);
            } else {
                mImgSpeakLand.setBackgroundResource(R.drawable.hp_duijiang);
            }
            return true;
        } else {
            return false;
        }
    }

    // 显示变倍布局
    @Override
    public boolean showOrHideZoom(int isVisibility) {
        if (land_ptz_zoom != null) {
            land_ptz_zoom.setVisibility(isVisibility);
            isShowZoom = isVisibility == View.VISIBLE;
            showOrHidePtzLand();
            return true;
        } else {
            return false;
        }

    }

    // 显示聚焦布局
    @Override
    public boolean showOrHideFocus(int isVisibility) {
        if (land_ptz_focus != null) {
            isShowFocus = isVisibility == View.VISIBLE;
            land_ptz_focus.setVisibility(isVisibility);
            showOrHidePtzLand();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean showOrHideElectronicZoom(int isVisibility) {
        if (landPtzElectronicZoom != null) {
            isShowElectronicZoom = isVisibility == View.VISIBLE;
            landPtzElectronicZoom.setVisibility(isVisibility);
            showOrHidePtzLand();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The panel shows only in full screen and only while at least one of zoom, focus or electronic
     * zoom is enabled. For example, after zoom and focus are hidden, electronic zoom still true
     * keeps it visible, and hiding that too sets it GONE.
     */
    private void showOrHidePtzLand() {
        if ((isShowFocus || isShowZoom || isShowElectronicZoom) && isFullScreen) {
            ptzLayoutLand.setVisibility(View.VISIBLE);
        } else {
            ptzLayoutLand.setVisibility(View.GONE);
        }
    }

    // 重置画质显示（0、4、5 流畅；1、2、3 标清；6 高清）
    @Override
    public void resetImageQuality(int quality) {
        // The selected entry is drawn in the toolbar background color and the other two in white.
        // The quality button's label is also set to the matching string.
        int pictureSDQualityHitext = ContextCompat.getColor(getContext(), R.color.toolbar_view_landscape_bg);
        int pictureSDQualityNotext = Color.WHITE;
        // Example: quality 2 falls into the middle group, so midQualityLand is highlighted and the
        // label becomes the SD string. Values outside 0 to 6 change nothing.
        switch (quality) {
            case 0:
            case 4:
            case 5:
                lowQualityLand.setTextColor(pictureSDQualityHitext);
                midQualityLand.setTextColor(pictureSDQualityNotext);
                highQualityLand.setTextColor(pictureSDQualityNotext);
                mImgQualityLand.setText(getContext().getString(R.string.record_quality_smooth));
                break;
            case 1:
            case 2:
            case 3:
                lowQualityLand.setTextColor(pictureSDQualityNotext);
                midQualityLand.setTextColor(pictureSDQualityHitext);
                highQualityLand.setTextColor(pictureSDQualityNotext);
                mImgQualityLand.setText(getContext().getString(R.string.record_quality_SD));
                break;
            case 6:
                lowQualityLand.setTextColor(pictureSDQualityNotext);
                midQualityLand.setTextColor(pictureSDQualityNotext);
                highQualityLand.setTextColor(pictureSDQualityHitext);
                mImgQualityLand.setText(getContext().getString(R.string.record_quality_HD_abbreviation));//高清
                break;
            default:
                break;
        }
    }

    //重置工具栏状态
    @Override
    public void resetControlBarStatus(int controlBarView) {
        // The bottom bar is made visible first, and only cases 10 and 50 hide it again. 10 swaps
        // it for the quality menu. 50 swaps it for the PTZ panel, subject to showOrHidePtzLand.
        // 20, 30, 31 and 40 close both sub-menus. Any other value leaves the sub-menus as they
        // were.
        mLandControlBar.setVisibility(View.VISIBLE);
        switch (controlBarView) {
            case 20:
            case 40:
                qualityLLayoutLand.setVisibility(View.GONE);
                ptzLayoutLand.setVisibility(View.GONE);
                break;
            case 10:
                qualityLLayoutLand.setVisibility(View.VISIBLE);
                mLandControlBar.setVisibility(View.GONE);
                ptzLayoutLand.setVisibility(View.GONE);
                break;
            case 50:
                qualityLLayoutLand.setVisibility(View.GONE);
                mLandControlBar.setVisibility(View.GONE);
                showOrHidePtzLand();
                break;
            case 30:
            case 31:
                qualityLLayoutLand.setVisibility(View.GONE);
                ptzLayoutLand.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    //云台操作
    @Override
    public void ptzControlLand(int ptzActionParam) {
    }

    /**
     * Mode changes, IR-cut text and PTZ actions do nothing in this landscape control; these
     * overrides have empty bodies.
     */
    @Override
    public void modeChange(LiveOrBackActivity.ChannelType changeType) {
    }

    @Override
    public void initIrcutText(String title, String color, String texts) {
    }

    @Override
    public void resetIrcutTv(int currentMode) {

    }


    // 移动摇杆
    @Override
    public void moveRockerView(RockerView rockerView) {
        // The first call reads the PTZ icon's window position 200 ms later and puts the rocker at
        // x = left + 11dp − 60dp and y = top − 153dp. At density 2 with the icon at (1000, 900),
        // that gives x = 1000 + 22 − 120 = 902 and y = 900 − 306 = 594.
        if (rockerView != null && mImgPtzLand != null) {
            if (!isMoveRockerView) {
                mImgPtzLand.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        mImgPtzLand.getLocationInWindow(location);
                        int x = location[0] + ScreenUtils.dip2px(getContext(), 11) - ScreenUtils.dip2px(getContext(), 60);
                        int y = location[1] - ScreenUtils.dip2px(getContext(), 153);
                        rockerView.moveRockerView(x, y);
                        rockerView.setVisibility(View.VISIBLE);
                        isMoveRockerView = true;
                    }
                }, 200);
            } else {
                // Once positioned, the rocker only becomes visible again and keeps its earlier
                // coordinates.
                rockerView.setVisibility(View.VISIBLE);
            }
        }
    }

    // 隐藏云台图标
    @Override
    public void hidePtz() {
        // Has no null check, so it needs initView to have found the PTZ icon.
        mImgPtzLand.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        // This layout must contain every id looked up in initView; a missing id leaves that field
        // null.
        return R.layout.landspace_camera_control;
    }

}
