/*
 * Lists controller.targetList and turns each "<target>-<action>" entry into a localized label. The
 * row at controller.targetClick gets a check icon and the get_code color. A tap sends the position
 * and a query type to the ClickListener. The query type is the displayed label, or the literal
 * "电子围栏V2" for the record_all entry. The adapter leaves targetClick for the listener's owner to
 * update and refresh.
 */
package com.velleno.p6slite.adapter.push;

import android.app.Activity;
import android.text.TextUtils;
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

public class TargetAdapter extends RecyclerView.Adapter<TargetAdapter.ViewHolder> {

    private PushImgActivityNew activity;
    private PushDataController controller;
    private ClickListener listener = null;

    public interface ClickListener {
        void onClicked(int position, String string);
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public TargetAdapter(Activity context, PushDataController controller) {
        // The context must be a PushImgActivityNew or this cast throws.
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
        String string = controller.targetList.get(position);
        // entries look like "<target>-<action>"
        String[] split = string.split("-");
        // Entries without a '-' are shown unchanged. Any entry with at least one '-' starts as the
        // push_field_invade label, and only a known first and second part replace it. For example,
        // "person-enter" gives person_enter, "person-sit" stays push_field_invade, and "car-enter"
        // stays push_field_invade. Only the first two parts are used, so "MotorVehicle-leave-x"
        // gives motorVehicle_leave.
        if (split.length > 1) {
            string = activity.getString(R.string.push_field_invade);
            String split0 = split[0];
            String split1 = split[1];
            if ("person".equals(split0)) {
                if ("enter".equals(split1)) {
                    string = activity.getString(R.string.person_enter);
                } else if ("leave".equals(split1)) {
                    string = activity.getString(R.string.person_leave);
                } else if ("retention".equals(split1)) {
                    string = activity.getString(R.string.person_retention);
                }
            } else if ("MotorVehicle".equals(split0)) {
                if ("enter".equals(split1)) {
                    string = activity.getString(R.string.motorVehicle_enter);
                } else if ("leave".equals(split1)) {
                    string = activity.getString(R.string.motorVehicle_leave);
                } else if ("retention".equals(split1)) {
                    string = activity.getString(R.string.motorVehicle_retention);
                }
            } else if ("NonMotorVehicle".equals(split0)) {
                if ("enter".equals(split1)) {
                    string = activity.getString(R.string.non_motorVehicle_enter);
                } else if ("leave".equals(split1)) {
                    string = activity.getString(R.string.non_motorVehicle_leave);
                } else if ("retention".equals(split1)) {
                    string = activity.getString(R.string.non_motorVehicle_retention);
                }
            }
        }
        // An empty entry does not call setText, so the TextView keeps whatever text it already
        // holds.
        if (!TextUtils.isEmpty(string)) {
            holder.tv.setText(string);
        }
        // A targetClick of -1 or one beyond the list marks no row.
        if (controller.targetClick == position) {
            holder.iv.setVisibility(View.VISIBLE);
            holder.tv.setTextColor(activity.getResources().getColor(R.color.get_code));
        } else {
            holder.iv.setVisibility(View.GONE);
            holder.tv.setTextColor(activity.getResources().getColor(R.color.date_text_color));
        }

        // A final copy is made so the click listener can capture the translated label computed for
        // this bind.
        final String type = string;
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison uses the raw list entry, not the translated label. The record_all
                // row therefore sends the literal "电子围栏V2", and every other row sends its display
                // text.
                String queryType = activity.getResources().getString(R.string.record_all).equals(controller.targetList.get(position)) ? "电子围栏V2" : type;
                listener.onClicked(position, queryType);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count tracks controller.targetList, the same list that onBindViewHolder reads.
        return controller.targetList.size();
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
