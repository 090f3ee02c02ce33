/*
 * Controls a device's ambient night light from the live view, using a panel with an on/off switch
 * and a grid of four light modes. initData builds the mode grid and asks the device for its
 * current setting. The parsed AmbientNightInfo is kept as shared state, and no change is sent
 * until it has arrived. Switch taps and grid taps both go through putAmbientLightStatus. Only a
 * response status of "0" pushes the new values into the switch, the grid, the parent menu item and
 * the cached info, via updateState.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.system.CmdAmbientNight;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.adapter.AmbientLightModeAdapter;
import com.velleno.p6slite.model.AmbientLightModeBean;
import com.velleno.p6slite.model.AmbientNightInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.view.MyGridView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class AiotLiveAmbientLight extends BaseAiotLiveController {

    protected View includeAmbientLight;
    protected View btnClose;
    protected SwitchView swAmbientLight;
    protected MyGridView gvAmbientLight;
    protected View ambientLightModeContent;
    protected AmbientLightModeAdapter adapter;
    protected AiotLiveController mLiveFunc;
    /**
     * Last state read from or confirmed by the device; it stays null until the first query parses,
     * and while null every set request is skipped.
     */
    protected AmbientNightInfo ambientNightInfo;

    /**
     * Set only once a query response parses into AmbientNightInfo, so callers can tell whether the
     * panel is showing device data.
     */
    private boolean hasInitData = false;

    public boolean isHasInitData() {
        return hasInitData;
    }

    public AiotLiveAmbientLight(View rootView,AiotLiveController liveFunc) {
        super(rootView);
        mLiveFunc = liveFunc;
    }

    @Override
    protected void initView() {
        includeAmbientLight = findViewById(R.id.include_ambient_light);
        btnClose = findViewById(R.id.ambient_light_back_btn);
        includeAmbientLight.setVisibility(View.GONE);
        swAmbientLight = (SwitchView) findViewById(R.id.aiot_ambient_light_switch);
        gvAmbientLight = (MyGridView) findViewById(R.id.gv_ambient_light);
        ambientLightModeContent = findViewById(R.id.cl_ambient_light_mode);

        // Posted so that the bottom layout has been measured before resetNursingHeight reads its
        // height.
        includeAmbientLight.post(this::resetNursingHeight);
        btnClose.setOnClickListener(view -> includeAmbientLight.setVisibility(View.GONE));
        swAmbientLight.setOnSwitchClickListener(view -> {
            // The request asks for the opposite of what the switch now shows; the switch itself is
            // changed only by updateState after the device confirms.
            boolean isEnable = !swAmbientLight.isChecked();
            if (null != ambientNightInfo) {
                putAmbientLightStatus(isEnable, ambientNightInfo.ModeType);
            }
        });
    }

    protected void updateState(boolean isEnable, int modeType) {
        // The mode grid is hidden while the light is off, and its old selection is left as it was.
        ambientLightModeContent.setVisibility(isEnable?View.VISIBLE:View.GONE);
        showAmbientLight(isEnable);
        swAmbientLight.setChecked(isEnable);
        if (isEnable) {
            updateAmbientLightModeSelection(modeType);
        }
        // Writing back keeps the cached mode current, so a later switch tap resends the mode the
        // device last confirmed.
        if (ambientNightInfo != null) {
            ambientNightInfo.Enable = isEnable;
            ambientNightInfo.ModeType = modeType;
        }
    }
    protected void resetNursingHeight() {
        int init = ScreenUtils.dip2px(mContext,300);
        int height = findViewById(R.id.live_bottom_layout).getHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)includeAmbientLight.getLayoutParams();
        // The panel is at least 300 dp tall, or taller to cover the bottom layout: at density 3
        // the floor is 900 px, so a 700 px bottom layout gives 900 and a 1000 px one gives 1000.
        layoutParams.height = Math.max(init, height);
        includeAmbientLight.setLayoutParams(layoutParams);
    }

    @Override
    protected void initData() {
        super.initData();
        adapter = new AmbientLightModeAdapter(mContext, getAmbientLightModeList());
        gvAmbientLight.setAdapter(adapter);
        gvAmbientLight.setOnItemClickListener((parent, view, position, id) -> {
            AmbientLightModeBean item = adapter.getItem(position);
            if (item != null) {
                // Picking a mode keeps the current on/off state and changes only the mode.
                putAmbientLightStatus(swAmbientLight.isChecked(), item.modeType);
            }
        });
        getAmbientLightStatus();
    }

    protected void updateAmbientLightModeSelection(int selectModelType) {
        for (int i = 0; i < adapter.getCount(); i++) {
            AmbientLightModeBean item = adapter.getItem(i);
            // Exactly one item is marked when the type is 0 to 3; any other value leaves every
            // item unselected.
            item.isSelected = item.modeType == selectModelType;
        }
        adapter.notifyDataSetChanged();
    }

    protected List<AmbientLightModeBean> getAmbientLightModeList() {
        List<AmbientLightModeBean> modeList = new ArrayList<>();
        // Mode types 0 to 3 follow list order, so a grid position equals its modeType.
        modeList.add(new AmbientLightModeBean(R.drawable.ambient_light_mode_red, mContext.getString(R.string.red_light), 0));
        modeList.add(new AmbientLightModeBean(R.drawable.ambient_light_mode_blue, mContext.getString(R.string.blue_light), 1));
        modeList.add(new AmbientLightModeBean(R.drawable.ambient_light_mode_green, mContext.getString(R.string.green_light), 2));
        modeList.add(new AmbientLightModeBean(R.drawable.ambient_light_mode_cycle, mContext.getString(R.string.cycle), 3));
        return modeList;
    }

    public void click() {
        includeAmbientLight.setVisibility(View.VISIBLE);
    }

    protected void showAmbientLight(boolean isOpen) {
        // Mirrors the on/off state onto the ambient light item in the parent live controller's
        // menu.
        mLiveFunc.setItemSel("tag_ambient_light", isOpen);
    }

    protected void getAmbientLightStatus() {
        new CmdAmbientNight(mCmdManager).getAmbientNight(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                ambientNightInfo = ModelConverter.convertXml(xml, AmbientNightInfo.class);
                // A reply that does not parse leaves the cached info null, so the switch and grid
                // send nothing until a later query succeeds.
                if (ambientNightInfo != null) {
                    hasInitData = true;
                    swAmbientLight.setChecked(ambientNightInfo.Enable);
                    updateState(ambientNightInfo.Enable, ambientNightInfo.ModeType);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                showToast(R.string.request_timeout);
            }
        });
    }

    protected void putAmbientLightStatus(boolean isEnable, int modeType) {
        if (ambientNightInfo != null) {
            // The progress dialog is closed by whichever callback fires: result, response status
            // or timeout.
            showCommonDialog();
            AmbientNightInfo info = new AmbientNightInfo(isEnable, modeType);
            String xml = PutXMLString.getAmbientNightXml(info);
            new CmdAmbientNight(mCmdManager).setAmbientNight(mDid, xml, new CmdSerialCallback(mCmdHandler) {
                @Override
                protected boolean onResult(String xml, Intent intent) {
                    dismissCommonDialog();
                    return true;
                }

                @Override
                protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                    dismissCommonDialog();
                    if (status != null) {
                        // Only status code "0" counts as success; a null status just closes the
                        // dialog, with no toast and no state change.
                        if ("0".equals(status.statusCode)) {
                            showToast(R.string.ptz_set_success);
                            updateState(isEnable, modeType);
                        } else {
                            showToast(R.string.ptz_set_failed);
                        }
                    }
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    super.onTimeOut();
                    dismissCommonDialog();
                    showToast(R.string.request_timeout);
                }
            });
        }
    }


}
