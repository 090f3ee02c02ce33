/*
 * Edits multi-line OSD settings: it fetches the OSD XML for the channel, parses it into a
 * MultiLineOSD, and fills the time switch and the name edit lines from it. The name text is kept
 * as "^"-joined lines, optionally ending with an overlay-token segment. For the preview it is
 * rebuilt with newlines. Every change (switch toggle, overlay choice, save button) mutates the
 * shared mMultiLineOSD in place and sends the whole model back through saveMultiOsd. Switch
 * toggles flip the flag before saving and flip it back if the save fails.
 */
package com.velleno.p6slite.cctv.osd;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdOSD;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.interfaces.OnResultCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.MultiLineOSD;
import com.velleno.p6slite.model.xmlconfig.OSDBean;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CCTVMultiOsd extends BaseCCTVOsdController {
    /**
     * Null until the fetch succeeds and is parsed; every edit writes into this object before it is
     * serialized.
     */
    protected MultiLineOSD mMultiLineOSD;
    /**
     * Contains one ClearEditText per name line, created by initEditLines.
     */
    private ViewGroup llEdit;

    public CCTVMultiOsd(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        super.initView();
        llEdit = findViewById(R.id.osd_edit_layout);
    }

    @Override
    protected void initData() {
        super.initData();
        showCommonDialog();
        // Runs after super.initData, so the preview is already playing; the progress dialog stays
        // up until one of the three callbacks below dismisses it.
        new CmdOSD(mCmdManager).getMultiOSDV2(mDid, mChannel, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xmlString, Intent intent) {
                dismissCommonDialog();
                mMultiLineOSD = getMultiLineOSD(xmlString);
                initMultiOSD();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.request_timeout);
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                return true;
            }
        });
    }

    protected void initMultiOSD() {
        if (mMultiLineOSD == null) {
            return;
        }
        //日期时间
        if (mMultiLineOSD.DisplayTime != null) {
            MultiLineOSD.DisplayTimeBean bean = mMultiLineOSD.DisplayTime;
            tvTime.initLocation(bean.PosX, bean.PosY);
            UIUtils.setVisibility(tvTime, bean.Enable);
            slTime.setChecked(bean.Enable);
            slTime.collapse(bean.Enable);
            // Enable is flipped before the save so the XML carries the new value; the UI changes
            // only on success, and a failure flips the flag back.
            slTime.setOnSwitchClickListener(view -> {
                bean.Enable = !bean.Enable;
                saveMultiOsd(isOk -> {
                    if (isOk) {
                        UIUtils.setVisibility(tvTime, bean.Enable);
                        slTime.setChecked(bean.Enable);
                    } else {
                        bean.Enable = !bean.Enable;
                    }
                });
            });
        }
        //通道名称
        if (!isSupportOSDName()) {
            // When the capability reports no name OSD, the whole name section is hidden and
            // OSDList is left untouched.
            UIUtils.setVisibility(findViewById(R.id.cctv_osd_name_switch_layout), false);
        } else {
            // The edit lines must exist before initEditContent fills them.
            initEditLines(mDevCap.mosdLineEveryOsd);
            if (mMultiLineOSD.OSDList != null && !mMultiLineOSD.OSDList.isEmpty()) {
                // Only the first OSD entry is shown and edited.
                OSDBean bean = mMultiLineOSD.OSDList.get(0);
                initEditContent(bean.Text);
                tvName.initLocation(bean.x, bean.y);
                UIUtils.setVisibility(tvName, bean.Enable);
                slName.setChecked(bean.Enable);
                slName.collapse(bean.Enable);
                slName.setOnSwitchClickListener(view -> {
                    bean.Enable = !bean.Enable;
                    saveMultiOsd(isOk -> {
                        if (isOk) {
                            UIUtils.setVisibility(tvName, bean.Enable);
                            slName.setChecked(bean.Enable);
                        } else {
                            bean.Enable = !bean.Enable;
                        }
                    });
                });
            }
        }
    }

    @Override
    protected void updateOsdLocation() {
        if (mMultiLineOSD == null) {
            return;
        }
        if (mMultiLineOSD.DisplayTime != null) {
            MultiLineOSD.DisplayTimeBean bean = mMultiLineOSD.DisplayTime;
            tvTime.initLocation(bean.PosX, bean.PosY);
        }
        if (isSupportOSDName() && mMultiLineOSD.OSDList != null && !mMultiLineOSD.OSDList.isEmpty()) {
            OSDBean bean = mMultiLineOSD.OSDList.get(0);
            tvName.initLocation(bean.x, bean.y);
        }
    }

    /**
     * Example: "Gate^Door^[RES] [BPS]" splits into 3 parts; the last, upper-cased, contains a
     * token, so it becomes mExtraOverlay and only 2 parts fill edit lines. Text with no token in
     * its last part puts every part into a line. Parts beyond the number of edit lines are
     * dropped, and empty content returns before the overlay selector is set up.
     */
    private void initEditContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // String.split takes a regex, so the caret must be escaped.
        String[] split = content.split("\\^");
        if (split.length > 0) {
            String sourceExtra = split[split.length - 1].toUpperCase();
            if (sourceExtra.contains(EXTRA_RESOLUTION) || sourceExtra.contains(EXTRA_CODE_RATE)) {
                mExtraOverlay = sourceExtra;
            } else {
                mExtraOverlay = EXTRA_NONE;
            }
        }
        int length = split.length;
        if (!CommonUtils.isEmpty(mExtraOverlay)) {
            length = length - 1;
        }
        int min = Math.min(length, llEdit.getChildCount());
        for (int i = 0; i < min; i++) {
            ClearEditText childAt = (ClearEditText) llEdit.getChildAt(i);
            childAt.setText(split[i]);
        }

        tvName.setText(getDisplayOsdName());
        // Runs after mExtraOverlay is set, so the selector opens on the stored overlay.
        initExtraInfo();
    }

    @Override
    protected void saveExtraOverlay() {
        if (mMultiLineOSD.OSDList == null || mMultiLineOSD.OSDList.isEmpty()) {
            return;
        }
        tvName.setText(getDisplayOsdName());
        String osdName = getSaveOsdName();
        if (!CommonUtils.isEmpty(mExtraOverlay)) {
            osdName = osdName + "^" + mExtraOverlay;
        }
        mMultiLineOSD.OSDList.get(0).Text = osdName;
        saveMultiOsd(null);
    }

    /**
     * Sends the whole model as XML; callback may be null, and it is told true or false after the
     * toast.
     */
    protected void saveMultiOsd(OnResultCallback callback) {
        showCommonDialog();
        String request = PutXMLString.getMultiOSD(mMultiLineOSD);
        new CmdOSD(mCmdManager).putMultiOSDV2(mDid, mChannel, request, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }


    @Override
    protected void clickSaveBtn() {
        // Overlapping labels block the save before anything in the model is changed.
        if (CommonUtils.isOverlap(tvName, tvTime)) {
            showToast(R.string.area_overlap);
            return;
        }
        if (mMultiLineOSD == null || mMultiLineOSD.OSDList == null || mMultiLineOSD.OSDList.isEmpty()) {
            return;
        }
        String osdName = getSaveOsdName();
        // An empty name only blocks the save when the device supports a name OSD.
        if (isSupportOSDName() && TextUtils.isEmpty(osdName)) {
            showToast(R.string.osd_not_empty);
            return;
        }
        if (!CommonUtils.isEmpty(mExtraOverlay)) {
            osdName = osdName + "^" + mExtraOverlay;
        }

        OSDBean bean = mMultiLineOSD.OSDList.get(0);
        bean.Text = osdName;
        // Positions are written only for labels the user dragged; otherwise the values read from
        // the device are kept.
        if (tvName.isMove()) {
            bean.x = tvName.getXPosition();
            bean.y = tvName.getYPosition();
        }
        if (tvTime.isMove()) {
            mMultiLineOSD.DisplayTime.PosX = tvTime.getXPosition();
            mMultiLineOSD.DisplayTime.PosY = tvTime.getYPosition();
        }
        saveMultiOsd(null);
    }


    /**
     * Replaces any existing lines with line new inputs; each one gets a watcher that enforces the
     * length limit, removes typed tokens and refreshes the preview label.
     */
    private void initEditLines(int line) {
        llEdit.removeAllViews();
        for (int i = 0; i < line; i++) {
            ClearEditText childEdit = (ClearEditText) LayoutInflater.from(mContext).inflate(R.layout.item_cctv_osd, llEdit, false);
            childEdit.addTextChangedListener(new TextWatcher() {
                String strBefore, strAfter;

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    strBefore = charSequence.toString();
                    LogUtils.e("rzk", "beforeTextChanged strBefore: " + strBefore);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    LogUtils.e("rzk", "onTextChanged s: " + charSequence);
                    strAfter = charSequence.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    LogUtils.e("rzk", "afterTextChanged s: " + s);
                    int mosdCharCountEveryLine = mDevCap.mosdCharCountEveryLine;
                    // A capability of 0 falls back to a limit of 30, measured by
                    // CommonUtils.getStrLength.
                    if (mosdCharCountEveryLine == 0) {
                        mosdCharCountEveryLine = 30;
                    }
                    if (CommonUtils.getStrLength(strAfter) > mosdCharCountEveryLine) {
                        // Cuts the text back to its length before the change. Example: limit 30,
                        // 29 chars before, a paste making 33 deletes chars 29 to 33.
                        s.delete(strBefore.length(), strAfter.length());
                        showToast(R.string.OSD_name_too_long);
                        return;
                    }
                    String osdName = s.toString().trim();
                    if (!CommonUtils.isEmpty(osdName)) {
                        // Only one occurrence of one token is removed per pass; changing s here
                        // notifies the watchers again, so the next pass removes the next one.
                        if (osdName.contains(EXTRA_RESOLUTION)) {
                            int indexOf = osdName.indexOf(EXTRA_RESOLUTION);
                            s.replace(indexOf, indexOf + EXTRA_RESOLUTION.length(), "");
                        } else if (osdName.contains(EXTRA_CODE_RATE)) {
                            int indexOf = osdName.indexOf(EXTRA_CODE_RATE);
                            s.replace(indexOf, indexOf + EXTRA_CODE_RATE.length(), "");
                        }
                    }
                    tvName.setText(getDisplayOsdName());
                    tvName.updateLocation();
                }
            });
            llEdit.addView(childEdit);
        }
    }

    /**
     * Example: lines "Gate", "", "Door" with overlay "[RES]" give "Gate\nDoor\n[RES]"; empty lines
     * are skipped.
     */
    protected String getDisplayOsdName() {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < llEdit.getChildCount(); i++) {
            ClearEditText child = (ClearEditText) llEdit.getChildAt(i);
            String text = child.getText();
            if (!TextUtils.isEmpty(text)) {
                values.add(text);
            }
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            String s = values.get(i);
            builder.append(s);
            if (i < values.size() - 1) {
                builder.append("\n");
            }
        }
        if (!CommonUtils.isEmpty(mExtraOverlay)) {
            builder.append("\n").append(mExtraOverlay);
        }
        return builder.toString();
    }

    /**
     * Same lines as above give "Gate^Door"; the overlay token is appended separately by the
     * callers.
     */
    protected String getSaveOsdName() {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < llEdit.getChildCount(); i++) {
            ClearEditText child = (ClearEditText) llEdit.getChildAt(i);
            String text = child.getText();
            if (!TextUtils.isEmpty(text)) {
                values.add(text);
            }
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            String s = values.get(i);
            builder.append(s);
            if (i < values.size() - 1) {
                builder.append("^");
            }
        }
        return builder.toString();
    }

    protected boolean isSupportOSDName() {
        // Null capabilities are treated as supporting the name OSD.
        return mDevCap == null || mDevCap.mosdCnt != 0;
    }


    protected MultiLineOSD getMultiLineOSD(String xmlString) {
        MultiLineOSD multiLineOSD = ModelConverter.convertXml(xmlString, MultiLineOSD.class);
        try {
            // OSD may come as a single entry instead of an array; wrap it so it parses as a list
            String json = ModelConverter.xmlToJson(xmlString);
            // Example: a lone entry {"Text":"Gate"} becomes "[{"Text":"Gate"}]" before Gson parses
            // it as a list.
            String OSDList = new JSONObject(json).optString("OSD");
            if (!OSDList.startsWith("[") || !OSDList.endsWith("]")) {
                OSDList = "[" + OSDList + "]";
            }
            multiLineOSD.OSDList = GsonUtils.fromJson(OSDList, new TypeToken<List<OSDBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return multiLineOSD;
    }

}
