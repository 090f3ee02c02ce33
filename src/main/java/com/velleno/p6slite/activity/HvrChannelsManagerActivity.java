/*
 * Fills the channel list that the base manager screen displays for one HVR device, then routes
 * taps on channels. It first fetches the device capability and marks the first AChNum entries as
 * analog. Then it sends two separate requests: one for channel details and one for login status.
 * Details replace list entries by channel ID. Status values are written onto digital channels that
 * have an IP by showList(int), which does nothing until both lists have been parsed. channalList,
 * channelDetailsInfos and channalInfoList are shared with the base class and its adapter.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.channel.HVRChannelSettingActivity;
import com.velleno.p6slite.adapter.HVRChannelAdapter;
import com.velleno.p6slite.cmd.system.CmdConnectDeviceList;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.ChannelDetailsInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

public class HvrChannelsManagerActivity extends ChannelsManager {
    @Override
    protected void initView() {
        super.initView();
        channalAdapter = new HVRChannelAdapter(this);
    }

    @Override
    protected void getChannelsList() {
        if (did != null) {
            DeviceCapManager.INSTANCE.getDeviceCapFromNetwork(did, 1, mCmdManager, mCmdHandler, new DeviceCapCallback() {
                @Override
                public void onSuccess(DEV_CAP dev_cap) {
                    // channalList must already hold at least AChNum entries; get throws
                    // IndexOutOfBoundsException for an index past its end.
                    for (int i = 0; i < dev_cap.AChNum; i++) {
                        channalList.get(i).setStatus("analog");
                    }
                    // DChStart is the first digital channel index; it is used both when parsing
                    // details and as the starting row for the status merge.
                    getList(dev_cap.DChStart);
                    if (channalAdapter != null) channalAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailed() {
                    // Only delegates to the default failure handling, so the channel list request
                    // is never sent and the list keeps its current entries.
                    super.onFailed();
                }
            });
        } else {
            // With no device id, nothing is requested and the list stays as it is.
            Log.e("Test_getChannelList", "null");
        }
    }

    private void getList(int start) {
        CmdConnectDeviceList cmdConnectDeviceList = new CmdConnectDeviceList(mCmdManager);
        cmdConnectDeviceList.getChannelList(did, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String response, Intent intent) {
                channelDetailsInfos = XmlUtils.parseChannelDetailsInfoList(response, start);
                int size = channalList.size();
                if (channelDetailsInfos != null && channelDetailsInfos.size() > 0) {
                    for (ChannelDetailsInfo infos : channelDetailsInfos) {
                        // Channel IDs are 1-based, so ID "3" replaces entry 2. IDs above the list
                        // size are skipped, and a non-numeric ID throws NumberFormatException.
                        int position = Integer.parseInt(infos.getChannelID());
                        if (position <= size)
                            channalList.set(position - 1, infos);

                    }
                    showList();
                }
                return true;
            }

        });

        // Sent right after the details request; the two responses arrive independently.
        cmdConnectDeviceList.getChannelListStatus(did, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String response, Intent intent) {
                // The loading dialog is dismissed only when the status response arrives, not when
                // the details arrive.
                dismissCommonDialog();
                channalInfoList = XmlUtils.parseChannalStatusList(response);
                if (channalInfoList != null && channalInfoList.size() > 0) {
                    showList(start);
                }
                return true;
            }
        });
    }


    protected void showList(int DchStart){
        // The status merge needs both responses. If the status list arrives before any details
        // have been parsed, this returns and the statuses are not applied.
        if (channalInfoList == null || channalInfoList.size() <= 0 || channelDetailsInfos == null || channelDetailsInfos.size() <= 0) {
            return;
        }
        // j walks the status list in order and moves on only for rows with an IP. For example,
        // with DchStart 4 and IPs on rows 4 and 6 but not 5, status[0] goes to row 4 and status[1]
        // to row 6. The status list needs at least as many entries as such rows.
        int j = 0;
        for (int i = DchStart; i < channalList.size(); i++) {
            if (!TextUtils.isEmpty(channalList.get(i).getIP())) {
                channalList.get(i).setStatus(channalInfoList.get(j).getLoginStatus());
                j++;
            }
        }
        channalAdapter.notifyDataSetChanged();
    }
        @Override
        public void onItemClick (AdapterView < ? > parent, View view,int position, long id){
            // position 0 is the header row
            if (position != 0) {
                // Subtracting one skips the header row, so list position 1 maps to channel entry
                // 0.
                position = position - 1;
                if (!DoubleClickAble.isFastDoubleClick()) {
                    ChannelDetailsInfo l = channalList.get(position);
                    if (l != null) {
                        // The checks run in order and the first match wins, so a "free" channel
                        // gets the free-state toast even if its protocol type is "6". getStatus
                        // must not return null here.
                        if (l.getStatus().equals("free")) {
                            ToastUtil.showToast(HvrChannelsManagerActivity.this, getString(R.string.setting_channel_state));
                        } else if (l.getStatus().equalsIgnoreCase("login failed"))//密码错误 不能连接
                        {
                            ToastUtil.showToast(HvrChannelsManagerActivity.this, getString(R.string.user_pwd_error));
                        } else if (l.getStatus().equalsIgnoreCase("connect fail weak password"))//弱密码
                        {
                            ToastUtil.showToast(HvrChannelsManagerActivity.this, getString(R.string.connect_fail_weak_password));
                        } else if ("6".equals(l.getProtocolType())) {//ONVF设备不能进行相关设置

                            ToastUtil.showToast(HvrChannelsManagerActivity.this, getString(R.string.onvf_dev_can_not_setting));
                        } else {
                            // Only analog channels, "connect success" and "weak password" open the
                            // settings screen. It receives the 0-based entry index and request
                            // code 1001.
                            if ("analog".equals(l.getStatus()) || l.getStatus().equalsIgnoreCase("connect success") || l.getStatus().equalsIgnoreCase("weak password")) {
                                Intent intent = new Intent(HvrChannelsManagerActivity.this, HVRChannelSettingActivity.class);
                                intent.putExtra("channelInfo", l);
                                intent.putExtra("DID", did);
                                intent.putExtra("position", position);
                                startActivityForResult(intent, 1001);
                            } else {
                                ToastUtil.showToast(HvrChannelsManagerActivity.this, getString(R.string.dev_not_connect_can_not_setting));
                            }
                        }
                    }
                }
            }
        }

    }
