/*
 * Finds the devices whose did SimUtils marks as YunRui and runs two asynchronous checks for each
 * one: whether its server is offline, and whether its card is stopped with service expired for
 * over 30 days. Both checks set flags on the same YunRuiRedPacketInfo record, and whichever
 * callback completes the set queues that record in mRedPacketList. The first queued record opens a
 * full-screen dialog on the UI thread, which shows the head of the queue. Closing or opening it
 * drops the head and shows the next, and the dialog is dismissed once the queue is empty. init
 * must be called first.
 */
package com.velleno.p6slite.helper.sim.yunrui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.helper.ServerStateHelper;
import com.velleno.p6slite.helper.sim.SimRoute;
import com.velleno.p6slite.helper.sim.SimUtils;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.view.CustomDialogFullScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YunRuiRedPacket {
    /**
     * Every YunRui device found by init, searched by did; the same record objects are later added
     * to mRedPacketList.
     */
    private List<YunRuiRedPacketInfo> mYunRuiList = new ArrayList<>();
    /**
     * Pending red packets in display order, with index 0 being the one on screen; synchronizedList
     * makes each single add, get and remove synchronized.
     */
    private List<YunRuiRedPacketInfo> mRedPacketList = Collections.synchronizedList(new ArrayList<>());
    private Context mContext;
    private Handler mHandler;

    /**
     * Set when the dialog is built and null until then, which showRedPacketInfo checks before
     * writing.
     */
    private TextView mCurNickname;
    private TextView mCurIccid;

    /**
     * context is later cast to Activity, FragmentActivity and BaseActivity for the dialog,
     * permission and toast paths, so it must be all three; handler is handed to each
     * ServerStateHelper.
     */
    public void init(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        for (DeviceInfo info : FList.getInstance().list()) {
            if (SimUtils.isYunRui(info.did)) {
                YunRuiRedPacketInfo yunRuiInfo = new YunRuiRedPacketInfo(info.did, info.iccid, info.nickName);
                mYunRuiList.add(yunRuiInfo);
                checkServerState(info.did);
                checkStateInfo(info.did, info.iccid);
            }
        }
    }

    private void checkServerState(String did) {
        ServerStateHelper serverStateHelper = new ServerStateHelper(mHandler);
        serverStateHelper.checkServerState(did, new ServerStateHelper.ServerStateCallback() {
            @Override
            public void isServerOffline(boolean isServerOffline) {
                // Only an offline result changes state; an online result leaves isOffline false,
                // so checkRedPacket stays false for this device.
                if (isServerOffline) {
                    YunRuiRedPacketInfo yunRuiInfo = getYunRuiInfo(did);
                    if (yunRuiInfo != null) {
                        yunRuiInfo.isOffline = true;
                        if (checkRedPacket(yunRuiInfo)) {
                            addRedPacket(yunRuiInfo);
                        }
                    }
                }
            }
        });
    }

    /**
     * Linear search by did; returns null for a null or empty did, or for one init did not record.
     */
    public YunRuiRedPacketInfo getYunRuiInfo(String did) {
        if (TextUtils.isEmpty(did)) {
            return null;
        }
        for (YunRuiRedPacketInfo info : mYunRuiList) {
            if (did.equals(info.did)) {
                return info;
            }
        }
        return null;
    }

    public void checkStateInfo(String did, String iccid) {
        YunRuiRedPacketApi redPacketApi = new YunRuiRedPacketApi();
        // onSuccess fires only when the card is stopped and expired over 30 days, so it sets both
        // card flags together.
        redPacketApi.getYunRuiInfo(did, iccid);
        redPacketApi.setYunRuiStatusCallback(new YunRuiRedPacketApi.YunRuiStatusCallback() {
            @Override
            public void onSuccess() {
                YunRuiRedPacketInfo yunRuiInfo = getYunRuiInfo(did);
                if (yunRuiInfo != null) {
                    yunRuiInfo.isStop = true;
                    yunRuiInfo.isExpired = true;
                    if (checkRedPacket(yunRuiInfo)) {
                        addRedPacket(yunRuiInfo);
                    }
                }
            }
        });
    }

    /**
     * All three flags must hold. The two checks can finish in either order, so each callback calls
     * this and only the later one queues the record.
     */
    private boolean checkRedPacket(YunRuiRedPacketInfo info) {
        return info.isOffline && info.isExpired && info.isStop;
    }

    public void addRedPacket(YunRuiRedPacketInfo info) {
        mRedPacketList.add(info);
        // Only the first queued packet opens the dialog; later ones wait behind it and appear as
        // earlier ones are removed.
        if (mRedPacketList.size() == 1) {
            //主动弹起红包界面
            ((Activity) mContext).runOnUiThread(() -> {
                showRedPacketDialog();
                showRedPacketInfo();
            });
        }
    }

    public void removeRedPacket(CustomDialogFullScreen dialog) {
        // Drops the head and refreshes the views with the new head before deciding whether to
        // dismiss; on an already empty queue nothing happens and the dialog is not dismissed.
        if (!mRedPacketList.isEmpty()) {
            mRedPacketList.remove(0);
            showRedPacketInfo();
            if (mRedPacketList.isEmpty()) {
                dialog.dismiss();
            }
        }
    }

    private void showRedPacketDialog() {
        CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_yun_rui_red_packet);
        // Outside touches are ignored, while the back key can still cancel the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();

        mCurNickname = dialog.findViewById(R.id.red_packet_device_nickname);
        mCurIccid = dialog.findViewById(R.id.red_packet_device_iccid);
        dialog.findViewById(R.id.yun_rui_red_packet_close).setOnClickListener(v -> removeRedPacket(dialog));
        dialog.findViewById(R.id.red_packet_open_btn).setOnClickListener(v -> openRedPacket(dialog));
        // A long press saves the QR image only after storage permission is granted; returning true
        // consumes the long press.
        dialog.findViewById(R.id.red_packet_qrcode_btn).setOnLongClickListener(v -> {
            PermissionUtils.checkStoragePermission((FragmentActivity) mContext, isOK -> {
                if (isOK) {
                    saveRedPacketQrCode();
                }
            });
            return true;
        });
    }

    private void showRedPacketInfo() {
        if (!mRedPacketList.isEmpty()) {
            YunRuiRedPacketInfo packetInfo = mRedPacketList.get(0);
            if (mCurNickname != null && mCurIccid != null) {
                mCurNickname.setText(packetInfo.nickname);
                String iccid = packetInfo.iccid;
                // Shows at most the first 19 characters, so a 20-character ICCID loses its last
                // one; shorter or null values pass unchanged.
                if (iccid != null && iccid.length() > 19) {
                    iccid = iccid.substring(0, 19);
                }
                mCurIccid.setText(iccid);
            }
        }
    }

    private void openRedPacket(CustomDialogFullScreen dialog) {
        if (!mRedPacketList.isEmpty()) {
            YunRuiRedPacketInfo packetInfo = mRedPacketList.get(0);
            if (packetInfo != null) {
                // Opens the web page for the head packet, then removes it the same way the close
                // button does.
                SimRoute.toYunRuiWeb(mContext, packetInfo.did, packetInfo.iccid);
                removeRedPacket(dialog);
            }
        }
    }

    private void saveRedPacketQrCode() {
        Glide.with(mContext)
                .asBitmap()
                .load(R.drawable.ic_yun_rui_red_packet_qrcode)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Android 10 (Q) and later use one MediaManager method and older versions
                        // use the other; both write the same file name into the same folder.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            MediaManager.shareImg2AlbumAboveOS10(mContext, resource, "red_packet_qrcode.jpg", "Pictures/P6SLite/screenshot");
                        } else {
                            MediaManager.shareImg2AlbumBelowOS10(mContext, resource, "red_packet_qrcode.jpg", "Pictures/P6SLite/screenshot");
                        }
                        ((BaseActivity) mContext).showToast(R.string.save_ok);
                    }
                });
    }

}
