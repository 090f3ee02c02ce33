/*
 * Dual-lens live screen for low-power devices. It builds on the dual live screen and swaps in a
 * low-power signal widget and a low-power live-function controller. When the page can reach the
 * main screen, it reloads the device and refreshes its controls. The player callbacks here react
 * to stream results. When isSupportAOVPopWindow is 1, sleep and disconnect handling is held back.
 * Tracking settings returned from a child screen are handed to the low-power controller.
 */
package com.velleno.p6slite.live.lowpower;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.controller.LivePlayer;
import com.velleno.p6slite.live.dual.DualLiveNewActivity;
import com.velleno.p6slite.live.lowpower.controller.LowPowerDualLiveFunc;
import com.velleno.p6slite.live.lowpower.controller.LowPowerLiveSignal;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;
import com.velleno.p6slite.utils.DeviceUtils;

public class LowPowerDualLiveActivity extends DualLiveNewActivity {
    private LowPowerDualLiveFunc mLowPowerLiveFunc;
    /**
     * The field has the same name as its type, so in expressions such as LowPowerLiveSignal.init()
     * Java resolves the name to this field, not the class.
     */
    private LowPowerLiveSignal LowPowerLiveSignal;

    @Override
    protected void initSignal(View rootView) {
        LowPowerLiveSignal = new LowPowerLiveSignal(mRootView, commonTitle);
        LowPowerLiveSignal.init();
    }

    @Override
    protected LiveFunc getLiveFunc(View rootView) {
        // Keeps a typed reference so onActivityResult and onDestroy can call low-power-only
        // members without a cast.
        mLowPowerLiveFunc = new LowPowerDualLiveFunc(rootView);
        return mLowPowerLiveFunc;
    }

    @Override
    protected void refreshPage() {
        // The whole refresh is skipped unless isCanJumpMain() is true. Device info is read again
        // from FList by mDid, so the title and later steps use the latest record, and nothing runs
        // if the lookup returns null.
        if (isCanJumpMain()) {
            mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
            if (mDeviceInfo != null) {
                //刷新标题
                setCommonTitle(mDeviceInfo.getNickName());
                //刷新清晰度
                if (mLiveFunc != null)
                    mLiveFunc.refreshVideoQuality();
                //重新播放
                reConnectDevice();
                //刷新声音
                boolean isOpenVoice = getSpBoolean("default_live_voice");
                // Audio is reopened only when the saved "default_live_voice" preference is true
                // and an audio controller exists.
                if (mLiveAudio != null && isOpenVoice) {
                    mLiveAudio.openAudio(true);
                }
                //刷新对讲
                refreshSpeak();
                //刷新移动追踪配置
                if (mLiveFunc != null)
                    mLiveFunc.refreshPeopleTrack();
                //刷新信号
                if (LowPowerLiveSignal != null) {
                    LowPowerLiveSignal.initData();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The base teardown runs first, then the low-power controller is released.
        super.onDestroy();
        if (mLowPowerLiveFunc != null) {
            mLowPowerLiveFunc.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returned result, whatever its code, flags both players with lowPowerFirstLoad.
        super.onActivityResult(requestCode, resultCode, data);
        if (mLivePlayer != null) {
            mLivePlayer.lowPowerFirstLoad = true;
        }
        if (mLivePlayerDown != null) {
            mLivePlayerDown.lowPowerFirstLoad = true;
        }
        // Only an OK result for request 101 carries tracking settings. ConfigVersion 2 reads the
        // "polygon" extra and passes it through setPolygon. Any other version assigns the "people"
        // extra straight to mPeople.
        if (resultCode == Activity.RESULT_OK && requestCode == 101 && mLowPowerLiveFunc != null) {
            //人形追踪配置回调
            if (mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2) {
                PolygonConfig polygonConfig = (PolygonConfig) data.getSerializableExtra("polygon");
                mLowPowerLiveFunc.setPolygon(polygonConfig);
            }
            else {
                PeopleDetectV1 people = (PeopleDetectV1) data.getSerializableExtra("people");
                mLowPowerLiveFunc.mPeople = people;
            }
        }
    }

    @Override
    protected void connectSuccess() {
        // Upgrade info is set up before the base class handles the successful connection.
        initUpgradeInfo();
        super.connectSuccess();
    }

    @Override
    protected void initPlayer() {
        super.initPlayer();
        mLivePlayer.setmLivePlayerStateListener(new LivePlayer.LivePlayerStatesListener() {
            @Override
            public void onOpenStreamSuccess(String xml, Intent intent) {
                String result = intent.getStringExtra("result");
                // The literal comes first in equals, so a missing "result" extra yields false
                // instead of throwing.
                if ("-1859583995".equals(result)) {
                    showUpdateTipsDialog();
                }
            }

            @Override
            public void onOpenStreamTimeOut() {
                // A timeout on the upper stream is reported as going offline with code -3. The
                // lower player's timeout handler below does nothing.
                onOffline(-3);
            }
        });

        mLivePlayerDown.setmLivePlayerStateListener(new LivePlayer.LivePlayerStatesListener() {
            @Override
            public void onOpenStreamSuccess(String xml, Intent intent) {
                String result = intent.getStringExtra("result");
                if ("-1859583995".equals(result)) {
                    showUpdateTipsDialog();
                }
            }

            @Override
            public void onOpenStreamTimeOut() {
            }
        });
    }

    @Override
    public void onSleep() {
        // Base sleep handling is skipped when isSupportAOVPopWindow is 1 and the cached capability
        // does not enable the new sleep tip. mDeviceInfo is dereferenced only when the first test
        // passes.
        if (isSupportAOVPopWindow == 1 && !DeviceUtils.enableNewSleepTip(DeviceCapManager.INSTANCE.getDeviceCapFromCache(mDeviceInfo.getDid()))) {
            return;
        }
        super.onSleep();
    }

    @Override
    public void onPositiveDisconnect() {
        // Active disconnects are ignored entirely when isSupportAOVPopWindow is 1.
        if (isSupportAOVPopWindow == 1) {
            return;
        }
        super.onPositiveDisconnect();
    }
}
