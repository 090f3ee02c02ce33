/*
 * Drives the playback timeline for one device. An AV listener receives the current playback
 * position, turns it into a millisecond value and pushes it to both the portrait and the landscape
 * TimeLineView and to the callback. Drags, taps and record picks on the timelines become
 * onPlaybackSeek calls on the callback. While a drag is active, isPlaybackSeek stops incoming
 * positions from moving the timeline. The class also cycles playback speed by device command,
 * pinch-zooms the timeline through dispatchTouchEvent and swaps the portrait and landscape panels.
 * initData registers the listener and release must unregister it with the same registration kind
 * and the value 10000.
 */
package com.velleno.p6slite.playback.four.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.record.CmdPlayback;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.playback.callback.OnPlaybackTimeLineCallback;
import com.velleno.p6slite.popupwindow.AiotPlaybackSelectRecordPopupWindow;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.timelineview.TimeLineView;
import com.velleno.p6slite.view.timelineview.TimeValue;

import java.util.Calendar;
import java.util.List;

/**
 * 回放时间轴
 */
public class FourPlaybackTimeLine extends BaseFourPlaybackController {

    private ScaleGestureDetector scaleGestureDetector;
    private LinearLayout lineSet;
    private LinearLayout rlSelectRecordType;
    protected TimeLineView portraitTimeLineView;
    protected TimeLineView landTimeLineView;
    private TextView tvRecordCount;
    private RelativeLayout rlAllView;
    private LinearLayout llLandTimeLineView;
    private View btnLandBack;
    private TextView tvLandPlayback;
    private ImageView iv1X;
    /**
     * Set from onTimeLineMove on either timeline; while true, the listener ignores every position
     * update.
     */
    private boolean isPlaybackSeek = false;
    /**
     * Last raw position value from the listener, kept so repeated identical values are skipped;
     * the listener multiplies it by 1000 to get milliseconds.
     */
    private long inMsec = 0;
    /**
     * Current timeline position in milliseconds; also sent as the start time when the playback
     * speed changes.
     */
    private long middleTimeLong = 0;
    private OnPlaybackTimeLineCallback callback;
    private Calendar calendar;
    /**
     * Negated sum of the local zone and DST offsets in milliseconds, computed once in initData.
     */
    private int m_timezoneOffset;
    private long startTime;
    /**
     * Cycles 1, 4, 8 and back to 1 in updateSpeed.
     */
    private int playbackSpeed = 1;

    public void setCallback(OnPlaybackTimeLineCallback callback) {
        this.callback = callback;
    }

    /**
     * Only updateMoreDataAVInfoDate does any work; the frame and info callbacks are left empty.
     */
    private IAVListener iavListener = new IAVListener() {
        @Override
        public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte cPositionId) {
            // Skips updates while the user drags, for any channel other than 0, and when the value
            // equals the last one seen.
            if (!isPlaybackSeek && channel == 0 && inMsec != in_iMsec) {
                inMsec = in_iMsec;
                // The obs path uses no timezone correction, so a value of 90 becomes 90000 ms.
                if (isObs()) {
                    middleTimeLong = 0 + (long) in_iMsec * 1000;
                    portraitTimeLineView.setCurShowProgress(middleTimeLong);
                    landTimeLineView.setCurShowProgress(middleTimeLong);

                    if (null != callback) {
                        callback.onTimeLineUpdate(middleTimeLong);
                    }
                    return;
                }

                Log.e("_in_iMsec", in_iMsec + "");
                Log.e("_in_iMsec", m_timezoneOffset + "");
                // Adding the negated offset subtracts local time from the device value. For
                // example, in a zone one hour ahead with no DST, the offset is -3,600,000, so 7200
                // gives 7,200,000 - 3,600,000 = 3,600,000 ms; getTimeInMillis then returns exactly
                // the value that was set.
                calendar.setTimeInMillis((long) in_iMsec * 1000 + m_timezoneOffset);
                middleTimeLong = calendar.getTimeInMillis();

                portraitTimeLineView.setCurShowProgress(middleTimeLong);
                landTimeLineView.setCurShowProgress(middleTimeLong);
                if (null != callback) {
                    callback.onTimeLineUpdate(middleTimeLong);
                }
            }
        }

        @Override
        public void updateMoreYUVFrame(String did, int channel, byte[] YUV, int width, int height, int isDecode, String base64) {

        }

        @Override
        public void updateMoreVFrame(String did, int channel, Bitmap BI) {

        }

        @Override
        public void updateMoreDataAVInfo(String did, int channel, byte[] infor, int MaxSize, int Size, int codeType, int CurrentSize, int TotalSize, int lTimeSec) {

        }

        @Override
        public void updateAVInfo(String did, int channel, int idataSize, int ilen, String base64) {

        }
    };
    private AiotPlaybackSelectRecordPopupWindow aiotPlaybackSelectRecordPopupWindow;

    public FourPlaybackTimeLine(View rootView, CmdManager mCmdManager, Handler mCmdHandler, String did, int channel, long startTime) {
        super(rootView, mCmdManager, mCmdHandler, did, channel);
        this.startTime = startTime;
    }

    @Override
    protected void initView() {
        super.initView();
        lineSet = findViewById(R.id.liner_set);
        tvLandPlayback = findViewById(R.id.tv_land_playback);
        rlAllView = findViewById(R.id.rl_all_view);
        llLandTimeLineView = findViewById(R.id.ll_land_time_line_view);
        btnLandBack = findViewById(R.id.btn_time_line_back);
        tvRecordCount = findViewById(R.id.tv_record_count);

        portraitTimeLineView = findViewById(R.id.timeLineView);
        landTimeLineView = findViewById(R.id.land_timeLineView);
        iv1X = findViewById(R.id.img_1x);

        aiotPlaybackSelectRecordPopupWindow = new AiotPlaybackSelectRecordPopupWindow(mContext, lineSet);
        // Picking a record seeks to its start with the flag set to true; the popup is dismissed
        // only when a callback is set.
        aiotPlaybackSelectRecordPopupWindow.setCallback((value) -> {
            if (null != callback) {
                callback.onPlaybackSeek(value.getStartTime(), true);
                aiotPlaybackSelectRecordPopupWindow.dismissPopupWindow();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        Calendar instance = Calendar.getInstance();
        this.calendar = instance;
        // Uses the offsets in effect when initData runs; a later DST change is not reflected until
        // initData runs again.
        m_timezoneOffset = -(instance.get(Calendar.ZONE_OFFSET) + instance.get(Calendar.DST_OFFSET));

        // The listener is registered per device under 10000; release must use the matching obs or
        // normal unregister call with the same value.
        if (isObs()) {
            DevicesManage.getInstance().obsRegAVListener(mDid, 10000, iavListener);
        } else {
            DevicesManage.getInstance().regAVListener(mDid, 10000, iavListener);
        }
        portraitTimeLineView.setCallback(new TimeLineView.OnTimeLineViewCallback() {
            @Override
            public void onTimeLineClick(List<TimeValue> mList) {
                if (isRecording()) {
                    showToast(mContext.getString(R.string.record_ing));
                    return;
                }

                // Opens the record-list popup only when it is not already showing and the tapped
                // list is non-empty; the list is set after show.
                if (aiotPlaybackSelectRecordPopupWindow != null && mList != null && !mList.isEmpty()) {
                    if (!aiotPlaybackSelectRecordPopupWindow.isShowing()) {
                        aiotPlaybackSelectRecordPopupWindow.show(lineSet);
                        aiotPlaybackSelectRecordPopupWindow.setList(mList);
                    }
                }
            }

            @Override
            public void onTimeLineSelect(long progress) {
                if (null != callback) {
                    callback.onPlaybackSeek(progress, false);
                }
            }

            @Override
            public boolean onTimeLineMove(boolean isMove) {
                if (isRecording()) {
                    showToast(mContext.getString(R.string.record_ing));
                    return true;
                }
                // Returning true while recording leaves isPlaybackSeek unchanged; otherwise it
                // follows the drag state, so position updates resume once the move ends.
                isPlaybackSeek = isMove;
                return false;
            }
        });
        landTimeLineView.setCallback(new TimeLineView.OnTimeLineViewCallback() {
            @Override
            public void onTimeLineClick(List<TimeValue> mList) {
                if (isRecording()) {
                    showToast(mContext.getString(R.string.record_ing));
                    return;
                }
            }

            @Override
            public void onTimeLineSelect(long progress) {
                if (null != callback) {
                    callback.onPlaybackSeek(progress, false);
                }
            }

            @Override
            public boolean onTimeLineMove(boolean isMove) {
                if (isRecording()) {
                    showToast(mContext.getString(R.string.record_ing));
                    return true;
                }
                isPlaybackSeek = isMove;
                return false;
            }
        });

        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                // The speed button is shown only when the device reports playback speed support; a
                // null capability hides it.
                if (cap != null && cap.playbackSpeedSupport) {
                    iv1X.setVisibility(View.VISIBLE);
                } else {
                    iv1X.setVisibility(View.GONE);
                }
            }
        });
        iv1X.setOnClickListener(view -> updateSpeed());
        // The landscape timeline panel replaces the whole normal view; btnLandBack swaps them
        // back.
        tvLandPlayback.setOnClickListener(view -> {
            rlAllView.setVisibility(View.GONE);
            llLandTimeLineView.setVisibility(View.VISIBLE);
        });
        btnLandBack.setOnClickListener(view -> {
            rlAllView.setVisibility(View.VISIBLE);
            llLandTimeLineView.setVisibility(View.GONE);
        });

        ScaleGestureDetector.OnScaleGestureListener listener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is applied to whichever timeline matches the current
                // orientation.
                float factor = detector.getScaleFactor();
                if (isLand()) {
                    landTimeLineView.setScale(factor);
                } else {
                    portraitTimeLineView.setScale(factor);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };

        scaleGestureDetector = new ScaleGestureDetector(mContext, listener);

        setMinSpan();
    }

    /**
     * Returns true when the touch is at or below lineSet's top in portrait, or at or right of the
     * landscape panel's left edge in landscape; touches above or left of these edges are not fed
     * to the scale detector.
     */
    public boolean canScaleTimeLine(MotionEvent event) {
        LogUtils.e("TAG", " Y " + event.getY() + "   linset Y " + UIUtils.getY(lineSet) + "  " + isLand() + "\n  X = " + event.getX() + "   land X = " + UIUtils.getX(llLandTimeLineView));
        if (isLand()) {
            return !(event.getX() < UIUtils.getX(llLandTimeLineView));
        }
        return !(event.getY() < UIUtils.getY(lineSet));
    }


    /**
     * Returns true only while a pinch is in progress, so the caller can consume those events; taps
     * and drags return false and reach the timeline views normally.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (canScaleTimeLine(ev)) {
            this.scaleGestureDetector.onTouchEvent(ev);
            if (this.scaleGestureDetector.isInProgress()) {
                return true;
            }
        }
        return false;
    }


    public void setTimeLineView(List<TimeValue> list) {
        // Posting runs the update on the view's UI thread, so callers may invoke this from a
        // command thread.
        this.portraitTimeLineView.post(() -> {
            // A null or empty list clears the count text, but the same list is still passed to
            // both timelines.
            if (list != null && list.size() > 0) {
                String str = String.format(mContext.getString(R.string.playback_has_more_records), list.size());
                tvRecordCount.setText(str);
            } else {
                tvRecordCount.setText("");
            }
            this.portraitTimeLineView.setTimeValues(list);
            this.landTimeLineView.setTimeValues(list);
        });
    }


    private void setMinSpan() {
    }

    /**
     * Must be called before the controller is dropped, or the listener stays registered with
     * DevicesManage.
     */
    public void release() {
        if (isObs()) {
            DevicesManage.getInstance().obsUnRegAVListener(mDid, 10000, iavListener);
        } else {
            DevicesManage.getInstance().unregAVListener(mDid, 10000, iavListener);
        }
    }

    private void updateSpeed() {
        // Speed changes are refused while recording, leaving playbackSpeed and the icon as they
        // were.
        if (isRecording()) {
            showToast(mContext.getString(R.string.record_ing));
            return;
        }
        if (playbackSpeed == 1) {
            playbackSpeed = 4;
            iv1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_4x_land));
        } else if (playbackSpeed == 4) {
            playbackSpeed = 8;
            iv1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_8x_land));
        } else {
            playbackSpeed = 1;
            iv1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_1x_land));
        }
        // The icon and field change before the device answers, so a failed command leaves the UI
        // showing the new speed.
        updatePlaybackSpeed(this.playbackSpeed);
    }

    private void updatePlaybackSpeed(int playbackSpeed) {
        CmdPlayback cmdPlayback = new CmdPlayback(mCmdManager);
        // The command carries the current position formatted by TimeUtils, so the device resumes
        // from where the timeline shows.
        cmdPlayback.setplaybackSpeed(mDid, playbackSpeed, TimeUtils.formatP6SToString(middleTimeLong), new CmdCallback() {
            @Override
            public boolean onSuccess(String response, Intent headers) {
                String result = headers.getStringExtra("result");
                // Only a "result" header equal to "ok" updates DevicesManage, for channel 0; the
                // callback returns true in every case.
                if ("ok".equals(result)) {
                    DevicesManage.getInstance().changePlaybackSpeedSuccess(mDid, 0, playbackSpeed);
                }
                return true;
            }
        });
    }
}
