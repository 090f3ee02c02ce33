/*
 * Lets the user pick which channels of one multi-channel device receive push notifications, then
 * sends the changes to the device. The saved subscription string in shared preferences is expanded
 * into per-channel flags, where index 0 is the system channel. Row taps and the select-all toggle
 * keep four maps in step: the flags on screen, the saved flags, pending subscribes and pending
 * unsubscribes. On confirm, unsubscribes are sent first, and a successful unsubscribe then sends
 * any pending subscribes. The activity closes after a success.
 */
package com.velleno.p6slite.activity.push;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.activity.controller.subscribe.DevSubManager;
import com.velleno.p6slite.activity.controller.subscribe.OnSubResult;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.sub.SubInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.HashMap;
import java.util.Map;

public class NVRSubActivity extends CanBackByBaseActivity {
    /**
     * Channel list; its adapter draws one row per entry in statusMap.
     */
    private SwipeRecyclerView lv;
    private String did = "";
    /**
     * Stays -1 until setUpListeners reads the device's channel count plus one for the system
     * channel.
     */
    private int channelSize = -1;
    /**
     * Keyed by channel index from 0 to channelSize - 1; initData fills every index, so lookups by
     * position never unbox null.
     */
    private Map<Integer, Boolean> statusMap = new HashMap<>(); //ui界面显示开关
    private Map<Integer, Boolean> historyStatusMap = new HashMap<>(); //历史开关
    /**
     * Only channels that are checked now but were not subscribed before; entries are removed when
     * the channel is unchecked again.
     */
    private Map<Integer, Boolean> subMap = new HashMap<>(); //ui界面需要订阅
    /**
     * Only channels that were subscribed before but are unchecked now; cleared when the channel is
     * checked again or select-all is turned on.
     */
    private Map<Integer, Boolean> unSubMap = new HashMap<>(); //ui界面需要取消订阅

    private SharedPreferences session;
    /**
     * Used as a wait dialog: it is shown while a request runs and dismissed by every result
     * callback except onMiddleSubSuccess.
     */
    private Dialog exitDialog;
    private TextView tvCancel, tvSure;

    /**
     * Replaced on each call to sub, so onDestroy unregisters only the most recent one.
     */
    private CmdManager subCmdManager; //连接设备指令通道
    private Adapter mAdapter;
    /**
     * Tracks the title's select-all toggle; setUpListeners sets its first value from the saved
     * flags.
     */
    private boolean selectAll = false;

    @Override
    public void setUpView() {
        tvCancel = findViewById(R.id.nvr_cancel);
        tvSure = findViewById(R.id.nvr_sure);
        lv = findViewById(R.id.nvr_sub_lv);

        // The dialog is built once and reused by every later request.
        if (exitDialog == null) {
            exitDialog = new Dialog(this,R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(true);
            exitDialog.setOwnerActivity(this);
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
                mAdapter.notifyDataSetChanged();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String unSubString = getUnSubString();
                String subString = getSubString();
                if (!TextUtils.isEmpty(unSubString)) {
                    sub(did, false, unSubString);
                } else if (!TextUtils.isEmpty(subString)) {
                    sub(did, true, subString);
                } else {
                    finish();
                }
            }
        });

        initTitle();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nvr_sub;
    }

    private void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        // Drops the base status bar view so ImmersionBar can draw a white status bar with dark
        // text.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.multichannel_subscription), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        findViewById(R.id.common_title_right_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between checking every channel and unchecking every channel.
                selectAll = !selectAll;
                changeSelectByAll(selectAll);
            }
        });
    }

    /**
     * Sets every channel to the same state and rebuilds the pending maps from the saved flags.
     * Selecting queues a subscribe for each channel that was not saved as subscribed and clears
     * the unsubscribes. Deselecting does the reverse. For example, with saved flags [true, false,
     * true], select queues only index 1, and deselect queues indexes 0 and 2 for unsubscribe.
     */
    private void changeSelectByAll(boolean select) {
        if (select) {
            setRightText(getResources().getString(R.string.cancel_select_all),getResources().getColor(R.color.toolbar_view_landscape_bg));
        } else {
            setRightText(getResources().getString(R.string.selectall),getResources().getColor(R.color.color_passenger_flow_tv));
        }
        for (int i = 0; i < channelSize; i++) {
            statusMap.put(i, select);
            if (select) {
                if (!historyStatusMap.get(i))
                    subMap.put(i, true);
            } else {
                if (historyStatusMap.get(i))
                    unSubMap.put(i, true);
            }
        }
        if (select) {
            unSubMap.clear();
        } else {
            subMap.clear();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUpListeners() {
        session = PreferenceManager.getDefaultSharedPreferences(this);
        // did must be set before initData, which builds the preference key from it.
        did = getIntent().getStringExtra("did");
        //通道数+1，第0项为系统通道
        channelSize = FList.getInstance().getDevice(did).getChannelSize() + 1;

        // initData needs session, did and channelSize, all set just above.
        initData();
        lv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new Adapter(this);
        lv.setAdapter(mAdapter);

        //判断是否已经全部订阅
        for (Map.Entry<Integer, Boolean> entry : historyStatusMap.entrySet()) {
            if (!entry.getValue()) {
                selectAll = false;
                break;
            }
            selectAll = true;
        }
        if (selectAll) {
            setRightText(getResources().getString(R.string.cancel_select_all),getResources().getColor(R.color.toolbar_view_landscape_bg));
        } else {
            setRightText(getResources().getString(R.string.selectall),getResources().getColor(R.color.color_passenger_flow_tv));
        }
    }

    /*将所有订阅信息取出*/
    private void initData() {
        String subInfoJson = session.getString(did + "_sub", "");
        LogUtils.e("sub_", "subInfoJson:" + subInfoJson);
        boolean status = false;
        if (channelSize > 0) {
            for (int i = 0; i < channelSize; i++) {
                statusMap.put(i, status);
                historyStatusMap.put(i, status);
            }
            subMap.clear();
            unSubMap.clear();
        } else {
            finish();
        }
        if (!TextUtils.isEmpty(subInfoJson)) {
            SubInfo subInfo = GsonUtils.fromJson(subInfoJson, SubInfo.class);
            // Saved data is used only while DeviceUtils still reports the device as subscribed;
            // otherwise every channel stays unchecked.
            if (subInfo != null && DeviceUtils.isSub(this, did)) {
                String dps = null;
                if (subInfo.getDpsStatus()) {
                    dps = subInfo.getDps();
                } else if (subInfo.getFcmStatus()) {
                    dps = subInfo.getFcm();
                }
                if (!TextUtils.isEmpty(dps)) {
                    for (int i = 0; i < dps.length(); i++) {
                        if ('1' == dps.charAt(i)) {
                            statusMap.put(i, true);
                            historyStatusMap.put(i, true);
                        }
                    }
                }
            }
        }
    }

    /*将需要订阅的合成字符串回传*/
    private String getSubString() {
        // Builds one character per channel, '1' for a pending subscribe. With channelSize 5 and
        // only index 2 pending, the result is "00100". It returns "" when nothing is pending, so
        // callers can use TextUtils.isEmpty.
        StringBuilder subSb = new StringBuilder();
        boolean hasSub = false;
        for (int i = 0; i < channelSize; i++) {
            if (subMap.get(i) != null && subMap.get(i)) {
                subSb.append("1");
                hasSub = true;
            } else {
                subSb.append("0");
            }
        }
        Log.e("sub_", "sub:" + subSb.toString());
        if (hasSub) {
            return subSb.toString();
        }
        return "";
    }

    /*将需要取消订阅的合成字符串回传*/
    private String getUnSubString() {
        // Same layout as getSubString, built from unSubMap. For example, channels 0 and 3 of 4
        // pending give "1001".
        StringBuilder unSubSb = new StringBuilder();
        boolean hasUnSub = false;
        for (int i = 0; i < channelSize; i++) {
            if (unSubMap.get(i) != null && unSubMap.get(i)) {
                unSubSb.append("1");
                hasUnSub = true;
            } else {
                unSubSb.append("0");
            }
        }
        Log.e("sub_", "unSub:" + unSubSb.toString());
        if (hasUnSub) {
            return unSubSb.toString();
        }
        return "";
    }

    /*isSub = true：订阅str中为1的通道; isSub = false：取消订阅str中为1的通道*/
    private void sub(String did, boolean isSub, String str) {
        // A new command channel and receiver is registered for each request, including the
        // follow-up subscribe chained from onUnSubSuccess.
        subCmdManager = new CmdManager();
        subCmdManager.regReceiver(this, DevSubManager.ACTIONS);
        DevSubManager manager = new DevSubManager(this, subCmdManager, LanguageTypeUtils.getSubLanguage(this), new OnSubResult() {
            @Override
            public void onSubError(int errorCode) {
                exitDialog.dismiss();
                new AlertDialog.Builder(NVRSubActivity.this).setTitle(getString(R.string.defense_failure)).setMessage(getResources().getString(R.string.sub_error_code) + ":" + errorCode).
                        setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                // A low-power device is logged out through ReConnectManager after a failed
                // subscribe.
                DeviceInfo device = FList.getInstance().getDevice(did);
                if (device != null && device.isLowPower) {
                    ReConnectManager.getInstance().logout();
                }
            }

            @Override
            public void onUnSubError() {
                LogUtils.e("sub_", "onUnSubError type:");
                exitDialog.dismiss();
                final AlertDialog alert = new AlertDialog.Builder(NVRSubActivity.this).
                        setMessage(getResources().getString(R.string.failure__withdrawal)).
                        setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                alert.show();
                //自动消失
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (alert != null && alert.isShowing()) {
                            alert.dismiss();
                        }
                    }
                }, 5000);
            }

            @Override
            public void onSubSuccess(int type) {
                LogUtils.e("sub_", "onSubSuccess str:");
                exitDialog.dismiss();
                ToastUtil.showToast(getString(R.string.push_sub_success_1));
                finish();
            }

            @Override
            public void onMiddleSubSuccess() {
            }

            @Override
            public void onUnSubSuccess() {
                LogUtils.e("sub_", "onUnSubSuccess str:");
                //取消订阅成功后，继续订阅需要订阅的通道
                if (!TextUtils.isEmpty(getSubString())) {
                    sub(did, true, getSubString());
                    return;
                }

                exitDialog.dismiss();
                ToastUtil.showToast(getString(R.string.push_unsub_success_1));
                // The broadcast is sent only when DeviceUtils no longer reports the device as
                // subscribed at all.
                if (!DeviceUtils.isSub(NVRSubActivity.this, did)) {
                    Intent in = new Intent();
                    in.putExtra("DID", did);
                    in.setAction("UN_SUB_SUCCESS");
                    MyApplication.app.sendBroadcast(in);
                }
                finish();
            }

            // On timeout the activity stays open with its pending maps kept, so confirm can be
            // pressed again.
            @Override
            public void onTimeout() {
                exitDialog.dismiss();
                ToastUtil.showToast(NVRSubActivity.this, getString(R.string.request_timeout));
            }
        });

        // The wait dialog is shown before the request starts, so the result callbacks can dismiss
        // it.
        if (exitDialog != null) {
            exitDialog.show();
        }
        manager.startSub(did, isSub, str);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subCmdManager != null) {
            subCmdManager.unRegReceiver();
        }
    }

    /**
     * Draws one row per channel from statusMap and applies taps straight to the activity's maps.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        private Context mContext;
        private LayoutInflater inflater;

        public Adapter(Context context) {
            this.mContext = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.item_nvr_sub, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            // Row 0 is the system channel; other rows show their index as the channel number.
            if (position == 0) {
                holder.tvName.setText(getResources().getString(R.string.system_channel));
            } else {
                holder.tvName.setText(getResources().getString(R.string.channel_CH) + position);
            }

            holder.ivSelect.setVisibility(statusMap.get(position) ? View.VISIBLE : View.GONE);

            holder.layoutSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecking queues an unsubscribe only if the channel was saved as
                    // subscribed, and it cancels any pending subscribe. Checking does the reverse.
                    // A channel toggled back to its saved state therefore leaves no pending entry.
                    if (statusMap.get(position)) {
                        // The icon is updated here directly instead of by rebinding the row.
                        holder.ivSelect.setVisibility(View.GONE);
                        statusMap.put(position, false);

                        if (historyStatusMap.get(position))
                            unSubMap.put(position, true);//需要取消订阅

                        if (subMap.containsKey(position))
                            subMap.remove(position);
                    } else {
                        holder.ivSelect.setVisibility(View.VISIBLE);
                        statusMap.put(position, true);
                        if (!historyStatusMap.get(position))
                            subMap.put(position, true);//需要订阅

                        if (unSubMap.containsKey(position))
                            unSubMap.remove(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // statusMap holds exactly channelSize entries after initData, one for each channel.
            return statusMap.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout layoutSub;
            TextView tvName;
            ImageView ivSelect;
            SwitchView sv;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                layoutSub = itemView.findViewById(R.id.item_nvr_sub_layout);
                tvName = itemView.findViewById(R.id.item_nvr_sub_tv);
                ivSelect = itemView.findViewById(R.id.item_nvr_sub_iv);
            }
        }
    }
}
