/*
 * Shows a device settings popup as a three-column RecyclerView grid whose entries are chosen from
 * the device flags and the login mode. onCreate builds the entry list once through getDevSetList
 * and binds it with the inner DevSetAdapter. A tap in the adapter is routed to clickItem, which
 * dismisses the dialog and hands the entry's tag constant to the listener set by
 * setOnItemClickListener. While binding, the adapter also registers exposure tracking for some
 * entries.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.umeng.qtconfig.HomeEventUtil;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class DevSetDialog2 extends Dialog {

    /**
     * Tags passed to OnItemClickListener; the receiver tells actions apart by these values alone.
     */
    public static final int TAG_WIFI = 1;
    public static final int TAG_ALBUM = 2;
    public static final int TAG_DELETE = 3;
    public static final int TAG_ALGO = 4;
    public static final int TAG_RECOVERY = 5;
    public static final int TAG_SETTING = 6;

    private Context context;
    private DeviceInfo device;
    /**
     * When true, the settings entry uses the red icon variant.
     */
    private boolean isSettingUpgrade;
    private RecyclerView rvDevSet;
    private DevSetAdapter mAdapter;
    private OnItemClickListener mItemClickListener;

    public DevSetDialog2(Context context, DeviceInfo device) {
        this(context, device, false);
    }

    public DevSetDialog2(Context context, DeviceInfo device, boolean isSettingUpgrade) {
        super(context, R.style.CommonDialogStyleWithDim);
        this.context = context;
        this.device = device;
        this.isSettingUpgrade = isSettingUpgrade;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dev_set);
        rvDevSet = findViewById(R.id.dev_set_recycler);
        // Three columns, so entries wrap to a new row after every third one.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        rvDevSet.setLayoutManager(layoutManager);
        List<DevSetInfo> list = getDevSetList();
        mAdapter = new DevSetAdapter(context, list);
        // The adapter reports to clickItem, which reads mItemClickListener only at tap time, so
        // the external listener may be set after the dialog is shown.
        mAdapter.setOnItemClickListener(tag -> clickItem(tag));
        rvDevSet.setAdapter(mAdapter);
    }

    /**
     * Builds entries in display order: Wi-Fi, album, delete, then settings. Settings is always
     * added, so the list is never empty. For example, a non-shared AP device that is not low
     * power, has an SD card and is not under AP login gets all four entries, and settings wraps to
     * a second row.
     */
    private List<DevSetInfo> getDevSetList() {
        List<DevSetInfo> list = new ArrayList<>();
        DevSetInfo wifi = new DevSetInfo(TAG_WIFI, R.drawable.dev_dialog_wifis, R.string.dev_wifi_set);
        DevSetInfo album = new DevSetInfo(TAG_ALBUM, R.drawable.dev_dialog_pictures, R.string.equipment_album);
        DevSetInfo album1 = new DevSetInfo(TAG_ALBUM, R.drawable.dev_dialog_pictures, R.string.album);
        DevSetInfo delete = new DevSetInfo(TAG_DELETE, R.drawable.dev_dialog_deletes, R.string.delete_device);
        DevSetInfo algo = new DevSetInfo(TAG_ALGO, R.mipmap.ai_algorithm, R.string.device_intelligent_algorithm);
        DevSetInfo recovery = new DevSetInfo(TAG_RECOVERY, R.drawable.ic_low_power_recovery, R.string.dev_info_resume_factory);
        DevSetInfo setting = new DevSetInfo(TAG_SETTING, isSettingUpgrade ? R.drawable.dev_settings_red : R.drawable.dev_settings, R.string.set);
        //wifi
        if (isSupportWiFi()) {
            list.add(wifi);
        }
        //相册
        if(!DeviceUtils.isLowPower(device)) {
            //非低功耗设备
            if (isSupportAlbum()) {
                // Devices that are not low power get the album only when isSupportAlbum passes,
                // while low-power devices always get the entry labelled R.string.album. Both
                // variants share TAG_ALBUM, so the listener cannot tell them apart.
                list.add(album);
            }
        }
        else {
            //低功耗设备
            list.add(album1);
        }
        //删除
        if (isSupportDelDev()) {
            list.add(delete);
        }
        list.add(setting);
        return list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * Dismisses first, then forwards the tag; with no listener set, a tap only closes the dialog.
     */
    private void clickItem(int tag) {
        dismiss();
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(tag);
        }
    }

    public class DevSetAdapter extends RecyclerView.Adapter<DevSetAdapter.MyHolder> {
        private Context mContext;
        private List<DevSetInfo> mList;
        private OnItemClickListener mListener;

        public DevSetAdapter(Context context, List<DevSetInfo> list) {
            this.mContext = context;
            this.mList = list;
        }

        /**
         * Replaces the list and redraws every item.
         */
        public void setList(List<DevSetInfo> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mListener = listener;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dev_set, viewGroup, false);
            return new MyHolder(rootView);
        }

        /**
         * Holders are recycled, so both branches set padding and scale type; without the reset, a
         * holder first used for settings would keep its 10dp padding when rebound to another
         * entry. The click lambda reports the tag of the entry bound at this position.
         */
        @Override
        public void onBindViewHolder(final MyHolder holder, int position) {
            final DevSetInfo info = mList.get(position);
            holder.image.setImageResource(info.imgId);
            holder.tvName.setText(info.nameId);
            if (info.tag == TAG_SETTING) {
                int padding = ScreenUtils.dip2px(mContext, 10);
                holder.image.setPadding(padding, padding, padding, padding);
                holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            else {
                holder.image.setPadding(0, 0, 0, 0);
                holder.image.setScaleType(ImageView.ScaleType.CENTER);
            }
            holder.layout.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onItemClick(info.tag);
                }
            });
            //初始化打点
            initQtEvent(info.tag, holder.itemView, device);
        }

        /**
         * Registers exposure tracking on the item view for Wi-Fi, album and delete entries; when
         * the view is reported as exposed, the callback sends the matching custom exposure event.
         * The other tags register nothing. This runs on every bind, so a recycled view is
         * registered again with its new entry's tag.
         */
        private void initQtEvent(int tag, View view, DeviceInfo device) {
            //item曝光事件
            switch (tag) {
                case TAG_WIFI:
                    HomeEventUtil.homeDeviceWifiSetExpEvent(view, device, new QTExposureConfig.Builder()
                            .setCallback(new QTExposureConfig.ExposureCallback() {
                                @Override
                                public void onExposure(View view) {
                                    HomeEventUtil.customHomeDeviceWifiSetExpEvent(device);
                                }
                            }).build());
                    break;
                case TAG_ALBUM:

                    HomeEventUtil.homeDevicePhotoAlbumExpEvent(view, device, new QTExposureConfig.Builder()
                            .setCallback(new QTExposureConfig.ExposureCallback() {
                                @Override
                                public void onExposure(View view) {
                                    HomeEventUtil.customHomeDevicePhotoAlbumExpEvent(device);
                                }
                            }).build());
                    break;
                case TAG_DELETE:
                    HomeEventUtil.homeDeviceDeleteDeviceExpEvent(view, device, new QTExposureConfig.Builder()
                            .setCallback(new QTExposureConfig.ExposureCallback() {
                                @Override
                                public void onExposure(View view) {
                                    HomeEventUtil.customHomeDeviceDeleteDeviceExpEvent(device);
                                }
                            }).build());
                    break;
                case TAG_ALGO:
                    break;
                case TAG_RECOVERY:
                    break;
                case TAG_SETTING:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class MyHolder extends RecyclerView.ViewHolder {
            View layout;
            ImageView image;
            TextView tvName;

            public MyHolder(View itemView) {
                super(itemView);
                layout = itemView.findViewById(R.id.dev_set_item_layout);
                image = (ImageView) itemView.findViewById(R.id.dev_set_img);
                tvName = (TextView) itemView.findViewById(R.id.dev_set_name);
            }
        }
    }

    /**
     * Wi-Fi settings need an AP device and a login that is not AP login; a shared device also
     * needs host status judged from attr3.
     */
    private boolean isSupportWiFi() {
        //设备是否支持WiFi设置
        return device.isAPDevice && !UserUtil.isApLogin(context)
                && (!device.isDeviceShared || DeviceUtils.isHost(device.attr3));
    }

    /**
     * The album needs either SD card flag, and a shared device also needs host status.
     */
    private boolean isSupportAlbum() {
        //设备是否支持相册
        return (device.isSDCard || device.isSDCardDownload)
                && (!device.isDeviceShared || DeviceUtils.isHost(device.getAttr3()));
    }

    /**
     * Delete is hidden only under AP login.
     */
    private boolean isSupportDelDev() {
        //设备是否支持删除设备
        return !UserUtil.isApLogin(context);
    }

    /**
     * One grid entry: the tag reported on click, plus the drawable and string resource ids.
     */
    public class DevSetInfo {
        public int nameId;
        public int imgId;
        public int tag;

        public DevSetInfo(int tag, int imgId, int nameId) {
            this.tag = tag;
            this.imgId = imgId;
            this.nameId = nameId;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int tag);
    }
}
