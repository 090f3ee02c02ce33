/*
 * Shows a device's ICCID as text and a 400×400 QR code, with buttons to save that image to storage
 * or open a web page querying 4G traffic. The owner must call setICCID and setDid before initData
 * runs, because initData builds the bitmap from iccid and the traffic button sends both values to
 * WebViewActivity.
 */
package com.velleno.p6slite.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.WebViewActivity;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.QrCodeUtils;
import com.velleno.p6slite.utils.ToastUtil;

public class ICCIDFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener {
    private ImageView iv_iccid;
    private TextView tv_iccid;
    private Button bt_save_to_album;
    private Button bt_query_4g_traffic;
    private String did;          // 设备Id
    private String iccid;        // ICCID号
    private int position=0;      // 设备相对位置
    /**
     * QR bitmap made in initData and reused when saving, so the saved image matches the displayed
     * one.
     */
    Bitmap bitmap;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.ftagment_iccid, container,false);
        iv_iccid=view.findViewById(R.id.iv_iccid);
        tv_iccid=view.findViewById(R.id.tv_iccid);
        bt_save_to_album=view.findViewById(R.id.bt_save_to_album);
        bt_query_4g_traffic=view.findViewById(R.id.bt_query_4g_traffic);
        return view;
    }

    @Override
    protected void initData() {
         bitmap= QrCodeUtils.generateBitmap(iccid,400,400);
        iv_iccid.setImageBitmap(bitmap);
        tv_iccid.setText("ICCID:" + iccid);
        bt_save_to_album.setOnClickListener(this);
        bt_query_4g_traffic.setOnClickListener(this);
    }

    public void setPosition(int position) {
        this.position=position;
    }

    public void setICCID(String iccid) {
        this.iccid=iccid;
    }

    public void setDid(String s) {
        this.did=s;
    }

    @Override
    public void callback() {

    }

    @Override
    public void onClick(View v) {
        // Repeated taps within the double-click window are ignored, so one tap does not start two
        // saves or two web pages.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.bt_save_to_album:
                screenShots(getActivity());
                break;
            case R.id.bt_query_4g_traffic:
                Intent intent=new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("iccid",iccid);
                intent.putExtra("did",did);
                startActivity(intent);
                break;
        }
    }

    /**
     * Saves only when external storage state is MEDIA_MOUNTED; otherwise it shows a no-SD-card
     * toast. The result of MediaManager.saveScreenICCID picks the success or failure toast.
     */
    private void screenShots(Context mContext) {
        String state=Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(mContext, mContext.getText(R.string.tips_no_sdcard).toString());
            return;
        }
        boolean ret=MediaManager.saveScreenICCID(mContext, iccid, bitmap);
        if (ret) {
            ToastUtil.showToast(mContext, mContext.getText(R.string.save_ok).toString());
        } else {
            ToastUtil.showToast(mContext, mContext.getText(R.string.save_failed).toString());
        }
    }
}
