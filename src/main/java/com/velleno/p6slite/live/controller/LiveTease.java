/*
 * Sends a one-click pet-tease command to the device over the command channel, showing a common
 * dialog while the request is pending. click builds the request XML, sends it through
 * CmdAlgoCustom and dismisses the dialog whether the save succeeds or fails, with no other
 * feedback. initView and initData do nothing.
 */
package com.velleno.p6slite.live.controller;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class LiveTease extends BaseLiveController {

    private CmdAlgoCustom mCmdAlgoCustom;
    private LiveFunc mLiveFunc;

    public LiveTease(View parentView, LiveFunc liveFunc) {
        super(parentView);
        mLiveFunc = liveFunc;
        // Relies on mCmdManager being set by the base constructor before this line runs.
        mCmdAlgoCustom = new CmdAlgoCustom(mCmdManager);
    }

    public void click() {
        showCommonDialog();
        String xml = PutXMLString.putOneClickTeasePetInfo();
        // The callback is bound to mCmdHandler; success and failure both just close the dialog
        // opened above.
        mCmdAlgoCustom.putOneClickTeasePet(mDid, xml, new CmdSaveCallback(mCmdHandler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent data) {
                dismissCommonDialog();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent data) {
                dismissCommonDialog();
            }
        });
    }

    @Override
    protected void initView() {

    }

    @Override
    public void initData() {

    }
}
