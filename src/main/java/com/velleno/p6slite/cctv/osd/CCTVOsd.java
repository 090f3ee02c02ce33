/*
 * Edits a camera channel's on-screen overlay, which is a clock and a name label that can be shown,
 * hidden, renamed and dragged on a preview. initData fetches the channel's OSD settings, parses
 * them into mOsd and calls initOSD, which places the tvTime and tvName overlays and wires the
 * slTime and slName switches. Every change goes through saveOsd, which serializes the whole mOsd
 * and sends it, so mOsd is the state that the switches, the name editor and clickSaveBtn all
 * mutate. Switch toggles save at once, while name text and drag positions are sent only when
 * clickSaveBtn runs.
 */
package com.velleno.p6slite.cctv.osd;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdOSD;
import com.velleno.p6slite.interfaces.OnResultCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.xmlconfig.OSD;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.ClearEditText;

public class CCTVOsd extends BaseCCTVOsdController {

    private ClearEditText etOsdName;
    /**
     * Null until the fetched reply is parsed; each save sends this whole object.
     */
    private OSD mOsd;

    public CCTVOsd(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        super.initView();
        etOsdName = findViewById(R.id.osd_clear_edit_text);
        findViewById(R.id.cctv_osd_extra_overlay_info).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        // Each of the three callbacks below dismisses the dialog, so every outcome of the request
        // closes it.
        showCommonDialog();
        new CmdOSD(mCmdManager).getOSD(mDid, mChannel, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String cmdString, Intent extra) {
                dismissCommonDialog();
                // The parsed result may be null or lack parts; initOSD checks this before touching
                // the views.
                mOsd = XmlUtils.parseOSD(cmdString);
                initOSD();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.request_timeout);
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS response, Intent extra) {
                dismissCommonDialog();
                return true;
            }
        });
    }

    private void initOSD() {
        // If any part is missing, the views keep their defaults and neither switch gets a
        // listener, so toggling does nothing.
        if (mOsd == null || mOsd.displayName == null || mOsd.displayTime == null) return;
        // This local is the same object held in mOsd, so the lambdas below write straight into
        // what saveOsd sends.
        OSD.DisplayTime displayTime = mOsd.displayTime;
        tvTime.initLocation(displayTime.posX, displayTime.posY);
        UIUtils.setVisibility(tvTime, displayTime.enable);
        slTime.setChecked(displayTime.enable);
        slTime.collapse(displayTime.enable);
        slTime.setOnSwitchClickListener(v -> {
            // The flag is flipped before saving because saveOsd serializes mOsd as it stands. On
            // failure it is flipped back so the model matches what the device kept, and the view
            // is updated only on success.
            displayTime.enable = !displayTime.enable;
            saveOsd(isSuccess -> {
                if (isSuccess) {
                    UIUtils.setVisibility(tvTime, displayTime.enable);
                    slTime.setChecked(displayTime.enable);
                } else {
                    displayTime.enable = !displayTime.enable;
                }
            });
        });

        initEditText();
        tvName.setText(mOsd.displayName.name);
        tvName.initLocation(mOsd.displayName.posX, mOsd.displayName.posY);
        UIUtils.setVisibility(tvName, mOsd.displayName.enable);
        slName.setChecked(mOsd.displayName.enable);
        slName.collapse(mOsd.displayName.enable);
        // Uses the same flip, save and roll-back pattern as the time switch.
        slName.setOnSwitchClickListener(v -> {
            mOsd.displayName.enable = !mOsd.displayName.enable;
            saveOsd(isSuccess -> {
                if (isSuccess) {
                    UIUtils.setVisibility(tvName, mOsd.displayName.enable);
                    slName.setChecked(mOsd.displayName.enable);
                } else {
                    mOsd.displayName.enable = !mOsd.displayName.enable;
                }
            });
        });
    }

    private void initEditText() {
        etOsdName.setText(mOsd.displayName.name);
        etOsdName.addTextChangedListener(new TextWatcher() {
            String strBefore;
            String strAfter;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                strBefore = s.toString();
                LogUtils.e("OsdDebug", "beforeTextChanged strBefore: " + strBefore);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.e("OsdDebug", "onTextChanged s: " + s);
                strAfter = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.e("OsdDebug", "afterTextChanged s: " + s);
                // strBefore and strAfter come from the two earlier callbacks of this same edit.
                // Over the limit of 20, as measured by CommonUtils.getStrLength, the text past the
                // old length is cut: with 19 characters before and 23 after, positions 19 to 23
                // are deleted.
                if (CommonUtils.getStrLength(strAfter) > 20) {
                    s.delete(strBefore.length(), strAfter.length());
                    showToast(R.string.OSD_name_too_long);
                } else {
                    // The overlay shows this trimmed copy, while the editor keeps any leading and
                    // trailing spaces.
                    String str = s.toString().trim();
                    if(!CommonUtils.isEmpty(str)) {
                        // Each pass removes only the first occurrence of one token, checking [RES]
                        // before [BPS]. Changing the Editable here runs the watcher again, and
                        // that strips later occurrences in turn.
                        if(str.contains("[RES]")) {
                            int start = str.indexOf("[RES]");
                            s.replace(start, start+"[RES]".length(), "");
                        }else if(str.contains("[BPS]")) {
                            int start = str.indexOf("[BPS]");
                            s.replace(start, start+"[BPS]".length(), "");
                        }
                    }

                    tvName.setText(str);
                    tvName.updateLocation();
                }
            }
        });
    }

    /**
     * The whole current mOsd is sent, not just the changed part. callback may be null, as it is
     * from clickSaveBtn. Otherwise it gets true or false after the dialog closes and the toast
     * shows.
     */
    private void saveOsd(OnResultCallback callback) {
        showCommonDialog();
        String osdXml = PutXMLString.getOsdXml(mOsd);
        new CmdOSD(mCmdManager).putOSD(mDid, mChannel, osdXml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS response, Intent extra) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
                if(callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS response, Intent extra) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
                if(callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    @Override
    protected void updateOsdLocation() {
        if (mOsd == null) return;
        if (mOsd.displayTime != null) {
            OSD.DisplayTime displayTime = mOsd.displayTime;
            tvTime.initLocation(displayTime.posX, displayTime.posY);
        }

        if (mOsd.displayName != null) {
            tvName.initLocation(mOsd.displayName.posX, mOsd.displayName.posY);
        }
    }

    @Override
    protected void clickSaveBtn() {
        // Each check stops the save: overlapping overlays are tested first, then an empty name.
        if (CommonUtils.isOverlap(tvName, tvTime)) {
            showToast(R.string.area_overlap);
            return;
        }

        if (TextUtils.isEmpty(tvName.getText())) {
            showToast(R.string.osd_not_empty);
            return;
        }

        // The name is read from the overlay rather than the editor, and trimmed again.
        mOsd.displayName.name = tvName.getText().toString().trim();
        // Positions are copied only for overlays that were dragged, so untouched ones keep the
        // values read from the device.
        if (tvName.isMove()) {
            mOsd.displayName.posX = tvName.getXPosition();
            mOsd.displayName.posY = tvName.getYPosition();
        }

        if (tvTime.isMove()) {
            mOsd.displayTime.posX = tvTime.getXPosition();
            mOsd.displayTime.posY = tvTime.getYPosition();
        }

        // With no callback, a manual save only shows the success or failure toast.
        saveOsd(null);
    }
}
