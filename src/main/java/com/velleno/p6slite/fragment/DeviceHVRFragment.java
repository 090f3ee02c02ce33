/*
 * Builds a two-level device settings menu: group titles in mainList, each mapped in dataSet to a
 * list of HVROrNVRInfo entries, shown through an ExpandableListView and its inner adapter. The
 * device comes from FList at the index set by setPosition, and its type decides which groups and
 * entries exist ("NVR" versus anything else). Tapping an entry turns its display name into a
 * command tag through getCmd, and start2Activity opens the matching screen or calls back out. A
 * broadcast receiver registered during initData rebuilds the last group with an extra
 * firmware-update entry, whose row shows the text given to setVersion when the device has
 * isCloudUpgrade set.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ChannelsManager;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.DeviceEditActivity;
import com.velleno.p6slite.activity.LightWarningActivity;
import com.velleno.p6slite.activity.LightWarningNVRActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.HVROrNVRInfo;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DoubleClickAble;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceHVRFragment extends Fragment implements View.OnClickListener {
    private static final int TIME_OUT = 100;

    /**
     * Action the receiver listens for; a broadcast carrying extra "result" equal to "update" adds
     * the firmware-update entry to the last group.
     */
    public static final String INTENT_CHANNEL_MANAGER = "HVR_CHANNEL_MANAGER";

    private DeviceInfo dev;
    private Activity mAcitivity;
    /**
     * Group titles in display order for the current device type; copied into mainList, whose
     * strings are the keys of dataSet.
     */
    private String[] mainArray;
    private List<HVROrNVRInfo> aiArray = new ArrayList<>();
    private List<HVROrNVRInfo> channelArray = new ArrayList<>();
    private List<HVROrNVRInfo> sysArray = new ArrayList<>();
    private ExpandableListView exList;
    private MyExpandableListViewAdapter adapter;
    private DeviceEditActivity activity;
    /**
     * Index into FList that selects the device; it is also passed on to DeviceConfigActivity, so
     * it must be set before initData runs.
     */
    private int position;
    private List<HVROrNVRInfo> netArray = new ArrayList<>();
    private List<HVROrNVRInfo> alarmArray = new ArrayList<>();
    private List<HVROrNVRInfo> diskArray = new ArrayList<>();
    private List<HVROrNVRInfo> asistArray = new ArrayList<>();
    private List<HVROrNVRInfo> videoArray = new ArrayList<>();
    private List<String> mainList = new ArrayList<>();
    /**
     * Keyed by localized group title; the adapter counts groups by this map's size, so it matches
     * mainList only while all seven titles differ.
     */
    private Map<String, List<HVROrNVRInfo>> dataSet = new HashMap<>();
    private boolean tag = false;
    /**
     * Version text shown beside the firmware-update row; empty until setVersion is called.
     */
    private String curVersion = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout here; the menu is filled in onActivityCreated, once
        // getActivity() and the string resources are available.
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the host activity exists, since initData reads getActivity() and calls
        // getString and getResources.
        initData();
    }


    public DeviceHVRFragment() {
    }

    /**
     * Keeps the DeviceEditActivity that getCmd calls for the recording plan and email entries; the
     * no-argument constructor leaves this field unset.
     */
    public DeviceHVRFragment(DeviceEditActivity activity) {
        this.activity = activity;
    }

    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, as a fragment's root view must be; exList is
        // kept for initData to fill.
        View rootView = inflater.inflate(R.layout.fragment_hvr, container, false);
        exList = rootView.findViewById(R.id.ex_hvr_config);
        return rootView;
    }

    protected void initData() {
        mAcitivity = getActivity();
        // Must follow the assignment of mAcitivity, because regFilter registers the receiver
        // through it; onDestroy unregisters it.
        regFilter();
        // A device missing at this position closes the host activity, and no menu is built.
        dev = FList.getInstance().get(position);
        if (dev != null) {
            // NVR devices get an AI group in slot 1 and no network group; other types get a
            // network group in slot 4 instead. Maintenance has two entries for NVR and three for
            // other types, which adds a default-configuration entry first.
            if ("NVR".equals(dev.getDtype())) {
                mainArray = new String[]{getString(R.string.channelSetting), getString(R.string.AI_intelligence), getString(R.string.recordingSetting), getString(R.string.alarmSetting), getString(R.string.dev_config_disk), getString(R.string.systemSetting), getString(R.string.systemMaintenance)};
                asistArray.add(new HVROrNVRInfo(getString(R.string.autoMaintenance), getResources().getDrawable(R.drawable.dev_maintenance)));
                asistArray.add(new HVROrNVRInfo(getString(R.string.reboot), getResources().getDrawable(R.drawable.reboot)));
            } else {
                mainArray = new String[]{getString(R.string.channelSetting), getString(R.string.recordingSetting), getString(R.string.alarmSetting), getString(R.string.dev_config_disk), getString(R.string.add_type_ap_set), getString(R.string.systemSetting), getString(R.string.systemMaintenance)};
                asistArray.add(new HVROrNVRInfo(getString(R.string.defaultConfiguration), getResources().getDrawable(R.drawable.dev_set)));
                asistArray.add(new HVROrNVRInfo(getString(R.string.autoMaintenance), getResources().getDrawable(R.drawable.dev_maintenance)));
                asistArray.add(new HVROrNVRInfo(getString(R.string.reboot), getResources().getDrawable(R.drawable.reboot)));
            }
        } else {
            getActivity().finish();
            return;
        }
        aiArray.add(new HVROrNVRInfo(getString(R.string.zone_arming), getResources().getDrawable(R.drawable.dev_regional_protection)));
        aiArray.add(new HVROrNVRInfo(getString(R.string.linkage_configuration), getResources().getDrawable(R.drawable.dev_alarm)));
        // Non-NVR devices get three channel entries, and NVR devices get four with a
        // device-manager entry first; getCmd tells the two layouts apart by this size alone.
        if (dev != null && !"NVR".equalsIgnoreCase(dev.getDtype())) {
            channelArray.add(new HVROrNVRInfo(getString(R.string.channelName), getResources().getDrawable(R.drawable.osd_setting)));
            channelArray.add(new HVROrNVRInfo(getString(R.string.config_ircut_night_model), getResources().getDrawable(R.drawable.light_setting)));
            channelArray.add(new HVROrNVRInfo(getString(R.string.codeSetting), getResources().getDrawable(R.drawable.video_setting)));
        } else {
            channelArray.add(new HVROrNVRInfo(getString(R.string.deviceManger), getResources().getDrawable(R.drawable.channel_setting)));
            channelArray.add(new HVROrNVRInfo(getString(R.string.channelName), getResources().getDrawable(R.drawable.osd_setting)));
            channelArray.add(new HVROrNVRInfo(getString(R.string.config_ircut_night_model), getResources().getDrawable(R.drawable.light_setting)));
            channelArray.add(new HVROrNVRInfo(getString(R.string.codeSetting), getResources().getDrawable(R.drawable.video_setting)));
        }
        videoArray.add(new HVROrNVRInfo(getString(R.string.recordingPlan), getResources().getDrawable(R.drawable.dev_record)));
        alarmArray.add(new HVROrNVRInfo(getString(R.string.exceptionSetting), getResources().getDrawable(R.drawable.error_setting)));
        // Only NVR devices get the audio-alarm and light-warning entries, so the alarm group holds
        // three entries for NVR and one otherwise.
        if ("nvr".equalsIgnoreCase(dev.getDtype())) {
            alarmArray.add(new HVROrNVRInfo(getString(R.string.dev_audio_alarm), getResources().getDrawable(R.drawable.dev_alarm_audio)));
            alarmArray.add(new HVROrNVRInfo(getString(R.string.light_warning), getResources().getDrawable(R.drawable.dev_alarm_audio)));
        }
        diskArray.add(new HVROrNVRInfo(getString(R.string.diskInfo), getResources().getDrawable(R.drawable.disk_setting)));
        netArray.add(new HVROrNVRInfo(getString(R.string.networkBasicSetting), getResources().getDrawable(R.drawable.dev_net)));
        netArray.add(new HVROrNVRInfo(getString(R.string.emailSetting), getResources().getDrawable(R.drawable.dev_email)));
        sysArray.add(new HVROrNVRInfo(getString(R.string.dev_info), getResources().getDrawable(R.drawable.dev_info)));
        sysArray.add(new HVROrNVRInfo(getString(R.string.dateAndTime), getResources().getDrawable(R.drawable.dev_time)));
        // Group order must stay aligned with the index-based puts below and with mainList.get(6),
        // which the receiver uses for the maintenance group.
        for (String item : mainArray) {
            mainList.add(item);
        }
        dataSet.put(mainList.get(0), channelArray);
        // For non-NVR devices, slot 4 holds the network list. For NVR, slot 1 holds the AI list,
        // so netArray is built but not shown.
        if (!"NVR".equals(dev.getDtype())) {
            dataSet.put(mainList.get(1), videoArray);
            dataSet.put(mainList.get(2), alarmArray);
            dataSet.put(mainList.get(3), diskArray);
            dataSet.put(mainList.get(4), netArray);
            dataSet.put(mainList.get(5), sysArray);
            dataSet.put(mainList.get(6), asistArray);
        } else {
            dataSet.put(mainList.get(1), aiArray);
            dataSet.put(mainList.get(2), videoArray);
            dataSet.put(mainList.get(3), alarmArray);
            dataSet.put(mainList.get(4), diskArray);
            dataSet.put(mainList.get(5), sysArray);
            dataSet.put(mainList.get(6), asistArray);
        }
        adapter = new MyExpandableListViewAdapter(getActivity());
        exList.setAdapter(adapter);
        // Returning false keeps the list's default expand and collapse behaviour on group taps.
        exList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });
        exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A tap that the helper reports as coming too soon after the last one is ignored.
                if (DoubleClickAble.isFastDoubleClick()) {
                    return false;
                }
                // Finds the tapped entry by group title and then by child index; getCmd then
                // matches its display name, not its position.
                HVROrNVRInfo info = dataSet.get(mainList.get(groupPosition)).get(childPosition);
                String cmd = getCmd(info.getName());
                // An empty command means either no match, or that getCmd already handled the entry
                // itself (recording plan, email), so nothing more is opened.
                if (TextUtils.isEmpty(cmd)) {
                    return false;
                }
                start2Activity(cmd);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public int getPosition() {
        return position;
    }

    /**
     * Must be called before the fragment reaches onActivityCreated, since initData reads FList
     * with this index.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Rebuilds asistArray from scratch on each "update" broadcast, so repeated broadcasts never
     * stack firmware entries. The firmware entry is always appended last, at index 3 for non-NVR
     * and index 2 for NVR, which is where getCmd looks for it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(INTENT_CHANNEL_MANAGER)) {
                String result = intent.getStringExtra("result");
                if ("update".equals(result)) {
                    asistArray.clear();
                    if ("NVR".equals(dev.getDtype())) {
                        asistArray.add(new HVROrNVRInfo(getString(R.string.autoMaintenance), getResources().getDrawable(R.drawable.dev_maintenance)));
                        asistArray.add(new HVROrNVRInfo(getString(R.string.reboot), getResources().getDrawable(R.drawable.reboot)));
                    } else {
                        asistArray.add(new HVROrNVRInfo(getString(R.string.defaultConfiguration), getResources().getDrawable(R.drawable.dev_set)));
                        asistArray.add(new HVROrNVRInfo(getString(R.string.autoMaintenance), getResources().getDrawable(R.drawable.dev_maintenance)));
                        asistArray.add(new HVROrNVRInfo(getString(R.string.reboot), getResources().getDrawable(R.drawable.reboot)));
                    }
                    asistArray.add(new HVROrNVRInfo(getString(R.string.firmware_update), getResources().getDrawable(R.drawable.dev_update)));
                    // Re-maps slot 6, the maintenance group, to the rebuilt list before the views
                    // are refreshed.
                    dataSet.put(mainList.get(6), asistArray);
                    exList.deferNotifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    public void setEmail(boolean flag) {
        tag = flag;
    }

    /**
     * Reads mainList and dataSet directly from the enclosing fragment, so changes to those lists
     * show after notifyDataSetChanged. One ViewHolder type serves both group and child rows, and
     * each row type fills only the fields its layout has.
     */
    private class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;

        class ViewHolder {
            public ImageView imageView;
            public TextView tvTitle;
            public LinearLayout layoutMain;

            public TextView dev_set_update_iv;
            public TextView dev_set_hvr_tv;
        }

        public MyExpandableListViewAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        //获取当前父item的数据中的子item
        public Object getChild(int groupPosition, int childPosition) {
            return dataSet.get(mainList.get(groupPosition)).get(childPosition);
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        //获取当前父item下的子item的个数
        public int getChildrenCount(int groupPosition) {
            // The child count is the size of the list mapped to the group's title; a title missing
            // from dataSet has no list to count.
            return dataSet.get(mainList.get(groupPosition)).size();
        }

        //获取当前父item的数据
        public Object getGroup(int groupPosition) {
            return dataSet.get(mainList.get(groupPosition));
        }
        //获取父item的个数
        public int getGroupCount() {
            // Uses the map size rather than mainList, which is seven for either device type while
            // the titles differ.
            return dataSet.size();
        }
        //获取父item的id
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
        /**
         * isExpanded 参数标识是一创建View，如果在一个打开的组item里面，isExpanded=true
         * */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View viewGroup, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a new row only when there is no recycled view, and caches the looked-up
            // views in a ViewHolder stored in the view's tag.
            if (viewGroup == null) {
                viewGroup = inflater.inflate(R.layout.item_hvr_main, null);

                holder = new ViewHolder();
                holder.layoutMain = viewGroup.findViewById(R.id.hvr_layout_main);
                holder.tvTitle = viewGroup.findViewById(R.id.hvr_main_tv);
                holder.dev_set_update_iv = viewGroup.findViewById(R.id.hvr_main_tv);

                viewGroup.setTag(holder);
            } else {
                holder = (ViewHolder) viewGroup.getTag();
            }

            //设置父itemUi
            holder.tvTitle.setText(mainList.get(groupPosition));

            // Shows a red dot on the group whose title equals the literal "系统维护", and only while
            // the device reports a cloud upgrade. Every other case clears the compound drawables,
            // because a recycled row may still carry the dot.
            if (dev.isCloudUpgrade) {
                if ("系统维护".equals(mainList.get(groupPosition))) {
                    Drawable drawable = getResources().getDrawable(R.drawable.red_circlel);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
                    holder.tvTitle.setCompoundDrawables(null, null, drawable, null);
                } else {
                    holder.tvTitle.setCompoundDrawables(null, null, null, null);
                }
            } else {
                holder.tvTitle.setCompoundDrawables(null, null, null, null);
            }
            return viewGroup;
        }
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Child rows recycle the same way as group rows, with their own layout and holder
            // fields.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_hvr_sub, null);
                holder = new ViewHolder();
                holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.hvr_layout_sub);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.hvr_sub_tv);
                holder.imageView = (ImageView) convertView.findViewById(R.id.img);
                holder.dev_set_update_iv = (TextView) convertView.findViewById(R.id.dev_set_update_iv);
                holder.dev_set_hvr_tv = (TextView) convertView.findViewById(R.id.dev_set_hvr_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //设置子itemUi
            List<HVROrNVRInfo> inf = dataSet.get(mainList.get(groupPosition));
            HVROrNVRInfo s = inf.get(childPosition);
            holder.tvTitle.setText(s.getName());
            holder.imageView.setImageDrawable(s.getImage());

            // Shows the update marker and curVersion only on the entry named "固件更新" when a cloud
            // upgrade is flagged. Every other row hides both views explicitly, since a recycled
            // row may have shown them.
            if (dev.isCloudUpgrade) {
                if ("固件更新".equals(s.getName())) {
                    holder.dev_set_update_iv.setVisibility(View.VISIBLE);
                    holder.dev_set_hvr_tv.setVisibility(View.VISIBLE);
                    holder.dev_set_hvr_tv.setText(curVersion);
                } else {
                    holder.dev_set_hvr_tv.setVisibility(View.GONE);
                    holder.dev_set_update_iv.setVisibility(View.GONE);
                }
            } else {
                holder.dev_set_hvr_tv.setVisibility(View.GONE);
                holder.dev_set_update_iv.setVisibility(View.GONE);
            }
            return convertView;
        }
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
        @Override
        public boolean hasStableIds() {
            return false;
        }
    }

    /**
     * Routes a command tag. "tag_channel" opens ChannelsManager, "tag_update" only invokes the
     * registered listener, and the light-warning tag chooses the multi-channel screen when
     * channelSize is above 1. Every other tag opens DeviceConfigActivity with the tag, the FList
     * position and the device id.
     */
    private void start2Activity(String tag) {
        if ("tag_channel".equals(tag)) {
            Intent intent = new Intent(mAcitivity, ChannelsManager.class);
            intent.putExtra("did", dev.getDid());
            startActivity(intent);
        } else if ("tag_update".equals(tag)) {
            if (onCloudUpdateClickListener != null) {
                onCloudUpdateClickListener.callback();
            }
        } else if (TextUtils.equals("tag_light_warning_nvr", tag)) {
            Intent intent;
            if (dev.channelSize > 1) {
                intent = new Intent(mAcitivity, LightWarningNVRActivity.class);
            } else {
                intent = new Intent(mAcitivity, LightWarningActivity.class);
            }
            intent.putExtra("did", dev.getDid());
            startActivity(intent);
        } else {
            Intent intent = new Intent(mAcitivity, DeviceConfigActivity.class);
            intent.putExtra("tag", tag);
            intent.putExtra("position", position);
            intent.putExtra("did", dev.getDid());
            startActivity(intent);
        }
    }

    /**
     * Maps an entry's display name to a tag by comparing it, in order, with the channel, AI,
     * recording, alarm, disk, network, system and maintenance entries; the first equal name wins.
     * For example, on an NVR, channelArray holds four entries, so tapping the channel-name entry
     * matches index 1 and returns "tag_osd".
     */
    private String getCmd(String curSet) {
        if (channelArray.size() == 3) {
            if (channelArray.get(0).getName().equals(curSet)) {
                return "tag_osd";
            } else if (channelArray.get(1).getName().equals(curSet)) {
                return "tag_ircut";
            } else if (channelArray.get(2).getName().equals(curSet)) {
                return "tag_stream";
            }
        } else {
            if (channelArray.get(0).getName().equals(curSet)) {
                return "tag_channel";
            } else if (channelArray.get(1).getName().equals(curSet)) {
                return "tag_osd";
            } else if (channelArray.get(2).getName().equals(curSet)) {
                return "tag_ircut";
            } else if (channelArray.get(3).getName().equals(curSet)) {
                return "tag_stream";
            }
        }

        // aiArray is filled for every device type, so these two checks are safe to run for non-NVR
        // devices too, where they simply fail to match.
        if (aiArray.get(0).getName().equals(curSet)) {
            //  布防
            return "tag_regional_protection";
        } else if (aiArray.get(1).getName().equals(curSet)) {
            //  联动
            return "tag_linkage_setting";
        } else if (videoArray.get(0).getName().equals(curSet)) {
            // 录像计划
            activity.startRecordActivity();
            // The recording plan is handled by the host activity directly; returning an empty
            // string stops the click handler from opening a second screen.
            return "";
        } else if (alarmArray.get(0).getName().equals(curSet)) {
            //  异常设置
            return "tag_exception";
        } else if (diskArray.get(0).getName().equals(curSet)) {
            //  硬盘信息
            return "tag_disk_hvr";
        } else if (netArray.get(0).getName().equals(curSet)) {
            //  网络配置
            return "tag_net";
        } else if (netArray.get(1).getName().equals(curSet)) {
            //  邮箱设置
            activity.setEmail();
            return "";
        } else if (sysArray.get(0).getName().equals(curSet)) {
            //  设备信息
            return "tag_info";
        } else if (sysArray.get(1).getName().equals(curSet)) {
            //  时间配置
            return "tag_time";
        }
        // Maintenance indices depend on device type: non-NVR devices have default configuration at
        // index 0, which shifts auto maintenance, reboot and firmware update up by one.
        if (!"NVR".equals(dev.getDtype())) {
            if (asistArray.get(0).getName().equals(curSet)) {
                //  默认配置
                return "tag_system";
            } else if (asistArray.get(1).getName().equals(curSet)) {
                //  自动维护
                return "tag_uphold";
            } else if (asistArray.get(2).getName().equals(curSet)) {
                //  重启设备
                return "tag_reboot";
            } else if (asistArray.get(3).getName().equals(curSet)) {
                //  固件更新
                return "tag_update";
            }
        } else {
            if (asistArray.get(0).getName().equals(curSet)) {
                //  自动维护
                return "tag_uphold";
            } else if (asistArray.get(1).getName().equals(curSet)) {
                //  重启设备
                return "tag_reboot";
            } else if (asistArray.get(2).getName().equals(curSet)) {
                //  固件更新
                return "tag_update";
            }
        }
        // No entry matched, so the caller opens nothing.
        return "";
    }

    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_CHANNEL_MANAGER);
        // Registration goes through BroadcastUtils with the activity captured in initData; it is
        // undone in onDestroy through getActivity().
        BroadcastUtils.regBroadcastReceiver(mAcitivity, receiver, intentFilter);
    }

    /**
     * Lets the host react to a tap on the firmware-update entry, since start2Activity opens no
     * screen for it.
     */
    public interface OnCloudUpdateClick {
        void callback();
    }

    OnCloudUpdateClick onCloudUpdateClickListener;

    public void setOnCloudUpdateClickListener(OnCloudUpdateClick onCloudUpdateClickListener) {
        this.onCloudUpdateClickListener = onCloudUpdateClickListener;
    }

    /**
     * Only stores the text; it appears when the firmware row is next bound, such as after the
     * receiver's refresh.
     */
    public void setVersion(String version) {
        this.curVersion = version;
    }
}
