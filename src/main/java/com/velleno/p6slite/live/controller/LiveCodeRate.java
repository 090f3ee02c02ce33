/*
 * Shows a label on the monitor view in the form nickname-quality-rate and refreshes it on a timer.
 * The constructor takes the Monitor from the view and keeps its DID in did. The rate lookup in
 * setCodeRate uses mDid instead. initData turns the label on, caches the nickname and starts the
 * timer. onRelease disposes the subscription.
 */
package com.velleno.p6slite.live.controller;

import android.view.View;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DeviceUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

public class LiveCodeRate extends BaseLiveController {
    protected EasyMonitorView mMonitorView;
    protected StringBuilder mCodeRate;
    protected String did;
    CompositeDisposable disposable;
    protected String mNickname;

    public LiveCodeRate(View rootView, EasyMonitorView monitorView) {
        super(rootView);
        mMonitorView = monitorView;
        mMonitor = mMonitorView.getMonitor();
        // With no monitor, did stays null; getQualityStr then finds no device info and uses
        // record_quality_smooth for quality 0, 4 and 5.
        if (mMonitor != null) {
            did = mMonitor.getDID();
        }
        mCodeRate = new StringBuilder();
        disposable = new CompositeDisposable();
    }

    @Override
    public void initData() {
        mMonitorView.showCodeRate(true);
        mNickname = mDeviceInfo.getNickName();
        intiTime();
    }

    private void intiTime() {
        // Clearing first drops any earlier timer so repeated calls do not stack updates; interval
        // fires at once and then every 10 seconds, observed on the main thread because setCodeRate
        // touches the view.
        disposable.clear();
        disposable.add(Observable.interval(0, 10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> setCodeRate()));
        setNickName();
    }

    public void setNickName() {
    }

    public void setCodeRate() {
        String codeRate = DeviceUtils.getCodeRateStr(DevicesManage.getInstance().getCodeRateByChannel(mDid, mMonitor.getMchannel()));
        String quality = getQualityStr();
        // The builder is reused and emptied on each tick; a nickname "Door" at quality 2 becomes
        // "Door-" + the SD label + "-" + the formatted rate.
        mCodeRate.delete(0, mCodeRate.length());
        mCodeRate.append(mNickname).append("-").append(quality).append("-").append(codeRate);
        mMonitorView.setCodeRate(mCodeRate.toString());
    }

    protected String getQualityStr() {
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        // Values 0, 4 and 5 map to a smooth label, 1 to 3 to SD, 6 to HD, and any other value to
        // an empty string.
        switch (getQuality()) {
            case 0:
            case 4:
            case 5:
                //流畅
                if (deviceInfo != null && deviceInfo.isLowPower && !DeviceUtils.isAOV(deviceInfo)) {
                    return mContext.getString(R.string.link_video_mode_smooth);
                } else {
                    return mContext.getString(R.string.record_quality_smooth);
                }
            case 1:
            case 2:
            case 3:
                //标清
                return mContext.getString(R.string.record_quality_SD);
            case 6:
                return mContext.getString(R.string.record_quality_HD);
        }

        return "";
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Once disposed, the composite disposes anything added later, so the timer cannot be
        // restarted on this instance.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
