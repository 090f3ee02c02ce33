/*
 * Extends the live view's function strip for mall devices, building its entries from the device
 * capability set and routing taps by tag. initFuncList adds the one-key alarm, mirror and night
 * LED entries synchronously when their capability flags allow. The dual-light entry is added later
 * from an asynchronous callback. The tease entry is added on request, kept unique by its name id,
 * and removed by its sort order of 12. Playback gets order 0.
 */
package com.velleno.p6slite.mall.controller;

import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveDualLight;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.controller.LiveMirror;
import com.velleno.p6slite.live.controller.LiveNightLed;
import com.velleno.p6slite.live.controller.LiveOnKeyAlarm;
import com.velleno.p6slite.live.controller.LiveTease;
import com.velleno.p6slite.live.helper.DualLightHelper;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;

import java.util.ArrayList;
import java.util.List;

public class MallLiveFunc extends LiveFunc {

    public MallLiveFunc(View parent) {
        super(parent);
    }

    @Override
    protected void clickItem(String tag, ImageView ivFunc) {
        // The base class handles its own tags first; only the tease tag gets extra work here, and
        // other tags fall through untouched.
        super.clickItem(tag, ivFunc);
        switch (tag) {
            case "tag_one_key_tease":
                clickTease();
                break;
            default:
                break;
        }
    }

    private void clickTease() {
        // mOneKeyTease is created in showOneKeyTease, so that method must have run before the
        // tease entry can be tapped.
        mOneKeyTease.click();
    }

    @Override
    protected void initFuncList(DEV_CAP cap) {
        // A null capability set leaves both the list and mCap unchanged.
        if (cap == null) return;
        mCap = cap;
        // The alarm entry needs the trigger capability and is skipped on devices that report
        // AIOTConfigV1.
        if (cap.oneClickAlarmTrigger && !cap.AIOTConfigV1) {
            showOneKeyAlarm();
            mOneKeyAlarm = new LiveOnKeyAlarm(mRootView, this);
            mOneKeyAlarm.init();
        }
        getAiCap();
        // Either a flip capability or a shaking-head device is enough to offer mirroring.
        if (cap.FlipSwitch || mDeviceInfo.isShakingHead) {
            showVideoMirror();
            mLiveMirror = new LiveMirror(mRootView, this);
            mLiveMirror.init();
        }
        DualLightHelper dualLightHelper = new DualLightHelper(mDid, mCmdManager, mCmdHandler);
        // The result arrives through a callback, so the dual-light entry may appear after the
        // entries added below; hasSecondLight is passed on so the controller knows about the
        // second light.
        dualLightHelper.isDualLight((hasLight, hasSecondLight) -> {
            if (hasLight || hasSecondLight) {
                showDualLight();
                mLiveDualLight = new LiveDualLight(mRootView, mAdapter, hasSecondLight);
                mLiveDualLight.init();
            }
        });
        if (cap.NightLed) {
            showNightLed();
            mLiveNightLed = new LiveNightLed(mRootView, this);
            mLiveNightLed.init();
        }
    }

    @Override
    public void showOneKeyTease() {
        boolean exist = false;
        // The whole list is scanned without breaking early; any entry with this name id counts as
        // a duplicate and blocks a second add.
        for (LiveFuncInfo item : mFuncList) {
            if (item.nameId == R.string.one_click_tease) {
                exist = true;
            }
        }
        if (exist) return;
        LiveFuncInfo item = new LiveFuncInfo();
        item.imgId = R.mipmap.one_click_tease;
        item.nameId = R.string.one_click_tease;
        item.tag = "tag_one_key_tease";
        // Order 12 is also the key removeOneKeyTease matches on, so any other entry given order 12
        // would be removed with it.
        item.order = 12;
        addFunc(item);
        mOneKeyTease = new LiveTease(mRootView, this);
        mOneKeyTease.init();
    }

    @Override
    public void removeOneKeyTease() {
        // collect first, the list must not change while it is iterated
        List<LiveFuncInfo> removed = new ArrayList<>();
        for (LiveFuncInfo liveFuncInfo : mFuncList) {
            if (liveFuncInfo.order == 12) {
                removed.add(liveFuncInfo);
            }
        }
        // Every entry with order 12 goes, not only the first one found.
        mFuncList.removeAll(removed);
        mAdapter.setList(mFuncList);
    }

    @Override
    public void showPlayback() {
        LiveFuncInfo item = new LiveFuncInfo();
        item.imgId = R.drawable.ic_live_playback;
        item.nameId = R.string.to_playpack;
        item.tag = "tag_playback";
        // Order 0 is the lowest order used in this class.
        item.order = 0;
        addFunc(item);
    }

}
