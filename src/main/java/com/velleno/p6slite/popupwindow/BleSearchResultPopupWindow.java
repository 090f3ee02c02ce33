/*
 * Bottom popup listing Bluetooth devices found during a scan. The caller feeds devices in through
 * addDevice and the user picks one in the adapter. Confirming closes the popup and hands the
 * selected device to the callback.
 */
package com.velleno.p6slite.popupwindow;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ble.adapter.FoundBLEAdapter;
import com.velleno.p6slite.umeng.qtconfig.AddDeviceEventUtil;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.ToastUtil;

public class BleSearchResultPopupWindow extends BasePopupWindow {

    private OnSelectCallback callback;

    public void setCallback(OnSelectCallback callback) {
        this.callback = callback;
    }

    private FoundBLEAdapter adapter = null;
    private RecyclerView recyclerSelect;

    public BleSearchResultPopupWindow(Context context, View anchor) {
        super(context, anchor);
    }

    @Override
    protected void initData() {
        setTitle(mContext.getString(R.string.ble_device));
        recyclerSelect = findViewById(R.id.recycler_select);
        recyclerSelect.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new FoundBLEAdapter(mContext);
        setRecyclerHeight();
        recyclerSelect.setAdapter(adapter);
        // Despite its id, btn_cancel confirms the choice. With no device selected it only shows a
        // toast and leaves the popup open.
        findViewById(R.id.btn_cancel).setOnClickListener((View v) -> {
            AddDeviceEventUtil.adsScanClickEvent("添加设备");
            BluetoothDevice currentDev = adapter.getSelectedDevice();
            if(currentDev==null){
                ToastUtil.showToast(mContext.getString(R.string.please_select_one_device));
                return;
            }
            // Dismisses before calling back, so the callback sees a closed popup.
            dismissPopupWindow();
            if (callback != null) {
                callback.onSelect(currentDev);
            }
        });
    }

    public void addDevice(BluetoothDevice dev) {
        // Devices added before show has created the adapter are dropped.
        if (adapter != null) {
            adapter.addDevice(dev);
        }
    }

    private void setRecyclerHeight() {
        // The list height is fixed at five times the value from ScreenUtils.dip2px(mContext, 50)
        // whatever the number of devices. For example, a value of 150 gives 750 px.
        int height = ScreenUtils.dip2px(mContext, 50) * 5;
        ViewGroup.LayoutParams params = recyclerSelect.getLayoutParams();
        params.height = height;
        recyclerSelect.setLayoutParams(params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_ble_select;
    }
    public interface OnSelectCallback {
        void onSelect(BluetoothDevice dev);
    }

}
