/*
 * Lists Bluetooth devices found during a scan as a single-choice RecyclerView list. Scan results
 * enter through addDevice, which drops any device whose MAC address is already present. Each bound
 * row shows the name from DIDUtils and marks itself through the view's selected state. A tap
 * stores the row index and redraws every row, and getSelectedDevice later turns that index back
 * into a device.
 */
package com.velleno.p6slite.activity.ble.adapter;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.DIDUtils;

import java.util.ArrayList;
import java.util.List;

public class FoundBLEAdapter extends RecyclerView.Adapter<FoundBLEAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<BluetoothDevice> mList = new ArrayList<>();
    /**
     * -1 means no row has been tapped yet, so getSelectedDevice returns null. Because addDevice
     * only appends, a stored index keeps pointing at the same device as the list grows.
     */
    private int selectedPosition = -1;

    public FoundBLEAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }


    public void addDevice(BluetoothDevice bluetoothDevice) {
        for (BluetoothDevice device : mList) {
            if (device.getAddress().equals(bluetoothDevice.getAddress())) {
                //相同MAC地址的设备已在列表中，不重复添加
                return;
            }
        }
        mList.add(bluetoothDevice);
        // Appending one device still triggers a full redraw, which also reapplies the selected
        // state on every row.
        notifyDataSetChanged();
    }

    public BluetoothDevice getSelectedDevice() {
        if (-1 == selectedPosition) {
            return null;
        }
        return mList.get(selectedPosition);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_found_ble, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
       if (selectedPosition == position){
           holder.itemView.setSelected(true);
       }else{
           holder.itemView.setSelected(false);
       }
       String bluetoothName = DIDUtils.getBluetoothName(mList.get(position));
        holder.tvDid.setText(bluetoothName);
        // Redrawing all rows after the tap clears the highlight on the previously chosen row and
        // sets it on the new one.
        holder.itemView.setOnClickListener(v->{
            selectedPosition = position;
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDid;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDid = itemView.findViewById(R.id.tv_did);
        }
    }
}
