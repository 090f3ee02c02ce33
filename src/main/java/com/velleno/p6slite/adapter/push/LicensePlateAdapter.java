/*
 * Lists controller.licensePlateList, marking the row at controller.licensePlateClick with a check
 * icon and the get_code color. A tap sends the position and a selection label to the
 * ClickListener. The label is the plate text itself, except for the record_all entry, which sends
 * the pay_attention_to_license_plates string instead. The adapter does not update
 * licensePlateClick itself, so the listener's owner must do that and refresh.
 */
package com.velleno.p6slite.adapter.push;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.PushImgActivityNew;
import com.velleno.p6slite.control.push.PushDataController;

public class LicensePlateAdapter extends RecyclerView.Adapter<LicensePlateAdapter.ViewHolder> {

    /**
     * The activity is used here only for inflating and for resources; the data comes from the
     * controller.
     */
    private PushImgActivityNew activity;
    private PushDataController controller;
    private ClickListener listener = null;

    public interface ClickListener {
        void onClicked(int position, String selected);
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public LicensePlateAdapter(Activity context, PushDataController controller) {
        // Throws ClassCastException unless the context is a PushImgActivityNew.
        activity = (PushImgActivityNew) context;
        this.controller = controller;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater from = activity.getLayoutInflater();
        ViewHolder viewHolder = new ViewHolder(from.inflate(R.layout.item_push_channel, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        String string = controller.licensePlateList.get(position);
        holder.tv.setText(string);
        // A licensePlateClick of -1, or any value outside the list, leaves every row unmarked.
        if (controller.licensePlateClick == position) {
            holder.iv.setVisibility(View.VISIBLE);
            holder.tv.setTextColor(activity.getResources().getColor(R.color.get_code));
        } else {
            holder.iv.setVisibility(View.GONE);
            holder.tv.setTextColor(activity.getResources().getColor(R.color.date_text_color));
        }
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is read again from the list at tap time, using the position captured
                // at bind. For example, tapping the record_all row sends the
                // pay_attention_to_license_plates text, while a row "ABC123" sends "ABC123".
                String selected = activity.getResources().getString(R.string.record_all).equals(controller.licensePlateList.get(position)) ?
                        activity.getResources().getString(R.string.pay_attention_to_license_plates) : controller.licensePlateList.get(position);
                listener.onClicked(position, selected);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count and the bound rows both read licensePlateList, so changes to it need a notify
        // call to stay in sync.
        return controller.licensePlateList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll;
        ImageView iv;
        TextView tv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
            iv = itemView.findViewById(R.id.iv);
            ll = itemView.findViewById(R.id.ll);
        }
    }
}
