/*
 * Builds a per-channel text of device nickname, quality label and bit rate, and pushes it into
 * each real monitor view every 10 seconds. initData starts an interval on the main thread whose
 * ticks call setCodeRate. setCodeRate reads each channel's rate from DevicesManage and the label
 * from getQualityStr. onRelease disposes the shared CompositeDisposable to stop the ticks.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.view.View;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DeviceUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

public class AiotLiveCodeRate extends BaseAiotLiveController {

    protected String did;
    /**
     * Holds the refresh timer subscription; once disposed in onRelease, RxJava disposes anything
     * added later at once, so the timer cannot restart.
     */
    protected CompositeDisposable disposable = new CompositeDisposable();
    protected String mNickname;

    public AiotLiveCodeRate(View contentView) {
        super(contentView);
    }

    @Override
    public void initData() {
        mMonitorView.showOrHideTips(true);
        mNickname = mDeviceInfo.getNickName();
        intiTime();
    }

    private void intiTime() {
        // Clearing earlier subscriptions first keeps repeated initData calls from stacking several
        // timers.
        disposable.clear();
        // Refresh the code rate immediately and then every 10 seconds
        disposable.add(
                Observable.interval(0, 10, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> {
                            setCodeRate();
                        })
        );
        setNickName();
    }

    public void setNickName() {
    }

    /**
     * Reused buffer shared across ticks and channels; it is emptied before each label so texts
     * never run together.
     */
    protected StringBuilder mCodeRate = new StringBuilder();

    public void setCodeRate() {
        for (EasyMonitorView v : mMonitorView.getRealMonitorMap().values()) {
            String speed = DeviceUtils.getCodeRateStr(DevicesManage.getInstance().getCodeRateByChannel(mDid, v.getMonitor().getMchannel()));
            String qualityStr = getQualityStr();

            mCodeRate.delete(0, mCodeRate.length());
            // For nickname "Door" this yields "Door-", then the quality label, a dash and the
            // formatted rate.
            mCodeRate.append(mNickname).append("-").append(qualityStr).append("-").append(speed);
            v.setCodeRate(mCodeRate.toString());
            // The same text also goes to the parent monitor view as an UPDATE_CODE_RATE status for
            // that channel.
            mMonitorView.fakerMonitorStatus(v.getMonitor().getMchannel(),  EasyAiotMonitorView.FakerMonitorStatus.UPDATE_CODE_RATE,  mCodeRate.toString());
        }
    }



    protected String getQualityStr() {
        String qualityStr = "";
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        // Quality codes map to three labels; any code not listed leaves the label empty, so the
        // text shows two adjacent dashes.
        switch (getQuality()) {
            case 0:
            case 4:
            case 5:
                // Low-power devices that are not AOV get the link-mode smooth wording instead of
                // the recording one.
                if (deviceInfo != null && deviceInfo.isLowPower && !DeviceUtils.isAOV(deviceInfo)) {
                    qualityStr = mContext.getString(R.string.link_video_mode_smooth);
                } else
                    qualityStr = mContext.getString(R.string.record_quality_smooth);
                break;
            case 1:
            case 2:
            case 3:
                qualityStr = mContext.getString(R.string.record_quality_SD);
                break;
            case 6:
                qualityStr = mContext.getString(R.string.record_quality_HD);
                break;
        }
        return qualityStr;
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // The guard skips disposing a second time when onRelease is called again.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

}
