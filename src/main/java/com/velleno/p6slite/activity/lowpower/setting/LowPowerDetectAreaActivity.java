/*
 * Shows live video from a low-power device under a rectangle-editing overlay, so the user can set
 * the people-detection region and save it to the device. Regions use a fixed 703 by 575 coordinate
 * grid on the device side. They are scaled to the overlay's pixel size when shown and back again
 * when saved. The region data comes from the "people" intent extra or is fetched with
 * CmdPeopleDetect, and a successful save returns the updated object as the activity result. If
 * INTENT_RECONN_LOW_POWER is set, video, regions and buttons start only after ReConnectManager
 * reports a reconnect. Video is closed on pause or destroy, depending on "xt5liveJump", and on
 * disconnect, offline or sleep events.
 */
package com.velleno.p6slite.activity.lowpower.setting;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.view.CustomRectView;

import java.util.ArrayList;
import java.util.List;

public class LowPowerDetectAreaActivity extends LowPowerBaseActivity {
    protected int mChannel;
    protected ViewGroup rlArea;
    protected String mDid;
    protected Monitor mMonitor;
    private PeopleDetectV1 mPeople;
    private CustomRectView mPeopleView;
    protected TextView tvTips;
    /**
     * A separate command manager used only on the reconnect path; its receivers are registered for
     * ReConnectManager.ACTIONS.
     */
    private CmdManager cmdManagerForRecoo;
    /**
     * Holds rectangles in overlay pixel coordinates; it is refilled from the view before every
     * conversion.
     */
    private List<CustomRectView.MyRect> mRectList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.layout_base_detection_area_aiot;
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.detect_area_setting));
        rlArea = findViewById(R.id.layout_monitor_area_aiot);
        mMonitor = findViewById(R.id.monitor_area_aiot);
        tvTips = findViewById(R.id.tv_tips);
        tvTips.setVisibility(View.GONE);
    }

    @Override
    public void setUpListeners() {
        mDid = getIntent().getStringExtra("did");
        // Fixed at 1, and passed to DeviceUtils.startPlay for every playback start.
        mChannel = 1;
        // The area is sized before the overlay is added, so the overlay, which matches its parent,
        // gets the same aspect.
        initAreaSize();
        addAreaView();
        // Called after addAreaView so that, within its parent, this view moves to the end of the
        // child order and draws above views added earlier.
        findViewById(R.id.dialog_move_view).bringToFront();
        if (getIntent().getBooleanExtra("INTENT_RECONN_LOW_POWER", false)) {
            showCommonDialog();
            checkDev(mDid);
            // The early return defers video, region loading and button wiring to
            // onReConnectSuccess. Each failure callback unregisters the receivers and finishes the
            // screen.
            return;
        }
        initMonitor();
        initArea();
        initAreaBtn();
    }

    private void checkDev(String did) {
        cmdManagerForRecoo = new CmdManager();
        cmdManagerForRecoo.regReceiver(this, ReConnectManager.ACTIONS);
        ReConnectManager.getInstance().init(this, cmdManagerForRecoo, this.mCmdHandler, new ReConnCallback() {
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                dismissCommonDialog();
                initMonitor();
                initArea();
                initAreaBtn();
            }

            @Override
            public void onReConnectFailed() {
                super.onReConnectFailed();
                dismissCommonDialog();
                showToast(R.string.device_connect_failed);
                cmdManagerForRecoo.unRegReceiver();
                finish();
            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.device_connect_failed);
                cmdManagerForRecoo.unRegReceiver();
                finish();
            }

            @Override
            public void onReBindTip() {
                super.onReBindTip();
                dismissCommonDialog();
                cmdManagerForRecoo.unRegReceiver();
                finish();
            }
        }).checkFirst(did);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag chooses which hook closes the stream: onPause when it is set, onDestroy when it
        // is not.
        if (getIntent().getBooleanExtra("xt5liveJump", false)) {
            closeVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!getIntent().getBooleanExtra("xt5liveJump", false)) {
            closeVideo();
        }
    }

    private void closeVideo() {
        DevicesManage.getInstance().unregAVListener(this.mDid, 0, this.mMonitor);
        DevicesManage.getInstance().closeVideoStream(this.mDid, "0");
        Monitor monitor = this.mMonitor;
        monitor.m_height = 0;
        monitor.m_width = 0;
        monitor.m_yuvDatas = null;
    }

    private void initAreaSize() {
        // The cast requires rlArea's parent to be a LinearLayout; otherwise it throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlArea.getLayoutParams();
        // Height follows the 703:575 grid. For example, a 1080 px wide screen gives 575 × 1080 /
        // 703 ≈ 883.36, truncated to 883 px.
        params.height = (int) ((575.0f * ScreenUtils.getScreenWidth(mContext)) / 703.0f);
        rlArea.setLayoutParams(params);
    }

    private void initMonitor() {
        this.mMonitor.setDID(this.mDid);
        DeviceUtils.startPlay(this.mMonitor, this.mChannel);
    }

    private void addAreaView() {
        View view = getAreaView();
        rlArea.addView(view);
    }

    protected View getAreaView() {
        mPeopleView = new CustomRectView(mContext);
        // -1 is MATCH_PARENT, so the overlay covers the whole video area.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
        mPeopleView.setLayoutParams(lp);
        mPeopleView.setmRectLimit(1);
        return mPeopleView;
    }

    protected void initArea() {
        // When the caller already passed the region data, no device request is made.
        mPeople = (PeopleDetectV1) getIntent().getSerializableExtra("people");
        if (mPeople == null) {
            showCommonDialog();
            initPeopleDetect();
        } else {
            initPeopleView();
        }
    }

    private void initPeopleDetect() {
        // Uses command id 1 for reading; putPeopleDetectV1ByCmdId uses the same id for writing.
        new CmdPeopleDetect(mCmdManager).getPeopleDetectV1ByCmdId(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                dismissCommonDialog();
                mPeople = EasyGson.fromXml(result, PeopleDetectV1.class);
                // An unparsable response leaves the overlay empty.
                if (mPeople == null) {
                    return true;
                }
                initPeopleView();
                return true;
            }
        });
    }

    private void initPeopleView() {
        // Posting defers the work until the overlay has been laid out, so getWidth and getHeight
        // are no longer zero.
        mPeopleView.post(() -> {
            List<PeopleDetectV1.Region> list = mPeople.PeopleDetectRegionList.regionList;
            if (list != null && list.size() > 0) {
                mRectList.clear();
                for (int i = 0; i < list.size(); i++) {
                    PeopleDetectV1.Region region = list.get(i);
                    CustomRectView.MyRect myRect = new CustomRectView.MyRect();
                    // Grid to pixels: TopLeftX "351" on a 1080 px wide overlay gives 351 / 703 ×
                    // 1080 ≈ 539.2, stored as 539. Integer.parseInt throws on non-numeric strings.
                    myRect.x0 = (int) (((float) Integer.parseInt(region.TopLeftX)) / 703.0f * ((float) mPeopleView.getWidth()));
                    myRect.y0 = (int) (((float) Integer.parseInt(region.TopLeftY)) / 575.0f * ((float) mPeopleView.getHeight()));
                    myRect.x1 = (int) (((float) Integer.parseInt(region.BottomRightX)) / 703.0f * ((float) mPeopleView.getWidth()));
                    myRect.y1 = (int) (((float) Integer.parseInt(region.BottomRightY)) / 575.0f * ((float) mPeopleView.getHeight()));
                    mRectList.add(myRect);
                }
                mPeopleView.setList(mRectList);
            }
        });
    }

    private void initAreaBtn() {
        findViewById(R.id.btn_clear_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear button uses lowPowerClear, which saves a full-frame region, not
                // clearArea, which would save an empty list.
                lowPowerClear();
            }
        });
        findViewById(R.id.btn_save_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveArea();
            }
        });
    }

    protected void clearArea() {
        mPeopleView.clearList();
        saveArea();
    }

    protected void saveArea() {
        // Takes a snapshot of the rectangles the user currently has drawn before converting them.
        mRectList.clear();
        mRectList.addAll(mPeopleView.getList());
        getDataByList(mPeopleView.getWidth(), mPeopleView.getHeight());
        savePeopleRect(mPeople);
    }

    /**
     * Clearing here means detecting over the whole picture. The list is replaced by one region
     * spanning 0,0 to 703,575 and saved right away.
     */
    private void lowPowerClear() {
        mRectList.clear();
        mPeopleView.clearList();
        mPeople.PeopleDetectRegionList.regionList.clear();
        PeopleDetectV1.Region region = new PeopleDetectV1.Region();
        region.id = "1";
        region.TopLeftX = "0";
        region.TopLeftY = "0";
        region.BottomRightX = "703";
        region.BottomRightY = "575";
        mPeople.PeopleDetectRegionList.regionList.add(region);
        savePeopleRect(mPeople);
    }

    private void getDataByList(int width, int height) {
        // Existing regions are dropped first, so with no rectangles drawn an empty region list is
        // saved.
        mPeople.PeopleDetectRegionList.regionList.clear();
        List<CustomRectView.MyRect> list = mRectList;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < mRectList.size(); i++) {
                CustomRectView.MyRect rect = mRectList.get(i);
                PeopleDetectV1.Region region = new PeopleDetectV1.Region();
                // Ids are renumbered from 1 in list order each time.
                region.id = "" + (i + 1);
                // Pixels to grid, truncated: 539 px on a 1080 px overlay gives 539 / 1080 × 703 ≈
                // 350.85, stored as "350". A load followed by a save can therefore shift a
                // coordinate down by one unit.
                region.TopLeftX = String.valueOf((int) (((float) rect.x0) / ((float) mPeopleView.getWidth()) * 703.0f));
                region.TopLeftY = String.valueOf((int) (((float) rect.y0) / ((float) mPeopleView.getHeight()) * 575.0f));
                region.BottomRightX = String.valueOf((int) (((float) rect.x1) / ((float) mPeopleView.getWidth()) * 703.0f));
                region.BottomRightY = String.valueOf((int) (((float) rect.y1) / ((float) mPeopleView.getHeight()) * 575.0f));
                mPeople.PeopleDetectRegionList.regionList.add(region);
            }
        }
    }

    private void savePeopleRect(final PeopleDetectV1 people) {
        showCommonDialog();
        final CmdSaveCallback callback = new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responses, Intent intent) {
                saveSuccess();
                Intent data = new Intent();
                // The result carries the same object whose region list was just rewritten, so the
                // caller receives the saved regions.
                data.putExtra("people", people);
                setResult(RESULT_OK, data);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responses, Intent intent) {
                super.onSaveFailure(responses, intent);
                saveFailed();
            }
        };
        String content = PutXMLString.getLowPowerPeopleXmlV1(people);
        new CmdPeopleDetect(mCmdManager).putPeopleDetectV1ByCmdId(mDid, 1, content, callback);
    }

    @Override
    protected void saveSuccess() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_success);
    }

    @Override
    protected void saveFailed() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_failed);
    }

    @Override
    public void onPositiveDisconnect() {
        super.onPositiveDisconnect();
        // Disconnect, offline and sleep events all stop the stream through releaseWhenDisconnect.
        releaseWhenDisconnect();
    }

    @Override
    public void onOffline(int channel) {
        super.onOffline(channel);
        releaseWhenDisconnect();
    }

    @Override
    public void onSleep() {
        super.onSleep();
        releaseWhenDisconnect();
    }

    @Override
    public void onReLoginSuccess() {
        super.onReLoginSuccess();
        // After a re-login, playback restarts on the same monitor and channel.
        initMonitor();
    }

    @Override
    public void onLowPowerLoginFail(int errorCode) {
        super.onLowPowerLoginFail(errorCode);
    }

    private void releaseWhenDisconnect() {
        closeVideo();
    }
}
