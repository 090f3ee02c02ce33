/*
 * Runs the preview and shared plumbing for a camera's on-screen-display settings page. The
 * constructor copies the device id, command manager, command handler and capabilities from the
 * hosting CCTVOsdActivity. init() then builds the views, starts live video on the monitor and
 * registers an AV listener that reads the frame size once. From that size it resizes the preview
 * container to the video's aspect ratio and bounds the draggable name and time labels. Subclasses
 * fill in the hooks updateOsdLocation, saveExtraOverlay and clickSaveBtn, and onDestroy
 * unregisters the listener and closes the video.
 */
package com.velleno.p6slite.cctv.osd;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.adapter.select.SelectItem;
import com.velleno.p6slite.cctv.activity.CCTVOsdActivity;
import com.velleno.p6slite.interfaces.IAVListenerWrapper;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.view.MoveTextView;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SelectArrowView;

import java.util.ArrayList;
import java.util.List;

public class BaseCCTVOsdController {
    /**
     * Tokens written into the OSD text; EXTRA_NONE (empty) means no overlay is selected.
     */
    protected static final String EXTRA_RESOLUTION = "[RES]";
    protected static final String EXTRA_CODE_RATE = "[BPS]";
    protected static final String EXTRA_NONE = "";
    protected View mRootView;
    protected Context mContext;
    protected Monitor mMonitor;
    protected View llMonitor;
    protected MoveTextView tvName, tvTime;
    protected CollapsibleSwitchLayout slPictureOsd, slName, slTime;
    protected ArrowView avExtraOverlay, avFont;
    /**
     * Holds the selected overlay: one of the token constants, or both tokens joined by a space.
     */
    protected String mExtraOverlay;
    protected String mDid;
    /**
     * Defaults to channel 1; setmChannel must be called before init, because initMonitor and
     * subclass requests read this value.
     */
    protected int mChannel = 1;
    protected DeviceInfo mDeviceInfo;
    protected CmdManager mCmdManager;
    protected Handler mCmdHandler;
    private IAVListenerWrapper mListener;
    /**
     * Width divided by height of the video; stays 0 until the first size callback arrives.
     */
    private float mMonitorRatio;
    private boolean isInitMonitorSize;
    protected DEV_CAP mDevCap;

    /**
     * If the context is not a CCTVOsdActivity, the device id, command objects and capabilities all
     * stay null.
     */
    public BaseCCTVOsdController(View view) {
        this.mRootView = view;
        mContext = view.getContext();
        if (mContext instanceof CCTVOsdActivity) {
            CCTVOsdActivity osdActivity = (CCTVOsdActivity) mContext;
            mDid = osdActivity.mDid;
            mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
            mCmdManager = osdActivity.mCmdManager;
            mCmdHandler = osdActivity.mCmdHandler;
            mDevCap = osdActivity.mDevCap;
        }
    }

    /**
     * initView must run first because initData and the subclass overrides use the views it looks
     * up.
     */
    public void init() {
        initView();
        initData();
    }

    protected void initView() {
        llMonitor = findViewById(R.id.cctv_osd_content);
        mMonitor = findViewById(R.id.cctv_osd_monitor);
        tvName = findViewById(R.id.cctv_osd_name_text);
        tvTime = findViewById(R.id.cctv_osd_time_text);
        slPictureOsd = findViewById(R.id.cctv_osd_picture);
        slName = findViewById(R.id.cctv_osd_name_switch_layout);
        slTime = findViewById(R.id.cctv_osd_time_switch_layout);
        avExtraOverlay = findViewById(R.id.cctv_osd_extra_overlay_info);
        avFont = findViewById(R.id.cctv_osd_picture_font);
        // All three switch sections start from collapse(false); CCTVMultiOsd later calls collapse
        // again with each item's enabled flag.
        slName.collapse(false);
        slTime.collapse(false);
        slPictureOsd.collapse(false);
    }


    protected void initData() {
        initMonitor();
        tvTime.isTime();
        findViewById(R.id.cctv_osd_save_btn).setOnClickListener(view -> clickSaveBtn());
    }

    private void initMonitor() {
        mMonitor.setDID(mDid);
        DeviceUtils.startPlay(mMonitor, mChannel);
        mListener = new IAVListenerWrapper() {
            @Override
            public void updateMonitorSize(int dWidth, int dHeight) {
                // The flag is set before unregistering, so a callback already in flight still does
                // nothing after the first one.
                if (!isInitMonitorSize) {
                    isInitMonitorSize = true;
                    //就只用来读一次视频size,目前是用来更新整个窗口高宽比
                    DevicesManage.getInstance().unregAVListener(mDid, 10000, this);
                    // Example: a 1920x1080 stream gives a ratio of about 1.778, so a 1080 px wide
                    // container gets height (int)(1080 / 1.778) = 607.
                    float ratio = (float) dWidth / (float) dHeight;
                    if (mMonitorRatio != ratio) {
                        mMonitorRatio = ratio;
                        ((Activity) mContext).runOnUiThread(() -> {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llMonitor.getLayoutParams();
                            int height = (int) (llMonitor.getWidth() / mMonitorRatio);
                            lp.height = height;
                            llMonitor.setLayoutParams(lp);

                            // These limits keep the draggable labels inside the resized preview
                            // area.
                            tvName.rightLimit = llMonitor.getWidth();
                            tvName.bottomLimit = height;
                            tvTime.rightLimit = llMonitor.getWidth();
                            tvTime.bottomLimit = height;
                            // Lets the subclass re-place the labels now that the preview has its
                            // final size.
                            updateOsdLocation();
                        });
                    }
                }
            }
        };
        DevicesManage.getInstance().regAVListener(mDid, 10000, mListener);
    }

    protected void updateOsdLocation() {

    }

    /**
     * mExtraOverlay must already be set, because the selector preselects it; picking an item
     * stores the item's value and calls saveExtraOverlay at once.
     */
    protected void initExtraInfo() {
        List<SelectItem> items = new ArrayList<>();
        items.add(new SelectItem(R.string.no_superposition, EXTRA_NONE));
        items.add(new SelectItem(R.string.overlay_resolution, EXTRA_RESOLUTION));
        items.add(new SelectItem(R.string.overlay_code_rate, EXTRA_CODE_RATE));
        items.add(new SelectItem(R.string.overlay_bitrate_and_resolution, EXTRA_RESOLUTION + " " + EXTRA_CODE_RATE));
        SelectArrowView arrowView = new SelectArrowView(avExtraOverlay);
        arrowView.setSelectItemList(items);
        arrowView.init(mExtraOverlay, str -> {
            mExtraOverlay = str;
            saveExtraOverlay();
        });
    }

    protected void saveExtraOverlay() {
    }

    /**
     * The return type is inferred at the call site, so a view of a different class fails with
     * ClassCastException where it is assigned.
     */
    protected <T extends View> T findViewById(int id) {
        return mRootView.findViewById(id);
    }

    /**
     * This and the other dialog and toast helpers do nothing when the context is not a
     * BaseActivity.
     */
    public void showCommonDialog() {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showCommonDialog();
        }
    }

    public void dismissCommonDialog() {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).dismissCommonDialog();
        }
    }

    public void showToast(int resId) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showToast(resId);
        }
    }

    public void showToast(String content) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showToast(content);
        }
    }

    /**
     * Unregisters with the same id, key 10000 and listener used in initMonitor, then closes the
     * stream using the device's channel count and mask flag.
     */
    public void onDestroy() {
        DevicesManage.getInstance().unregAVListener(mDid, 10000, mListener);
        DeviceInfo deviceInfo = FList.getInstance().getDevice(mDid);
        DeviceUtils.closeSingleVideo(mMonitor, deviceInfo.getChannelSize(), deviceInfo.isOpenMask());
    }

    public void setmChannel(int channel) {
        this.mChannel = channel;
    }

    protected void clickSaveBtn() {

    }
}
