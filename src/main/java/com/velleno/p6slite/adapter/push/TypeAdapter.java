/*
 * Lists the push types from controller.typeList. The row at controller.typeClick is highlighted.
 * Three types (al_face_follow, pay_attention_to_license_plates and the literal "电子围栏V2") also show
 * a forward arrow and the sub-item currently chosen in the user, plate or target list. Unlike the
 * other adapters in this package, a tap here writes typeClick and refreshes before calling the
 * listener. The sub-item labels depend on userClick, licensePlateClick and targetClick, so this
 * adapter must be refreshed after those change.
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

public class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.ViewHolder> {

    /**
     * The activity supplies resources and the inflater; all list and selection state lives in the
     * controller.
     */
    private PushImgActivityNew activity;
    private PushDataController controller;
    private ClickListener listener = null;

    public interface ClickListener {
        void onClicked(int position, String string);
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public TypeAdapter(Activity context, PushDataController controller) {
        // The context must be a PushImgActivityNew or the cast throws.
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
        final String string = controller.typeList.get(position);
        // The selected row always gets the get_code color, but the check icon is hidden for the
        // three types that open a sub-list. Their selection is shown through tv_name instead.
        if (controller.typeClick == position) {
            if (!activity.getResources().getString(R.string.al_face_follow).equals(string)
                    && !"电子围栏V2".equals(string) && !activity.getResources().getString(R.string.pay_attention_to_license_plates).equals(string)) {
                holder.iv.setVisibility(View.VISIBLE);
            } else {
                holder.iv.setVisibility(View.GONE);
            }
            holder.tv.setTextColor(activity.getResources().getColor(R.color.get_code));
        } else {
            holder.iv.setVisibility(View.GONE);
            holder.tv.setTextColor(activity.getResources().getColor(R.color.date_text_color));
        }

        // types with a sub-selection show an arrow and the selected sub-item
        if (activity.getResources().getString(R.string.al_face_follow).equals(string)) {
            holder.iv_go_to.setVisibility(View.VISIBLE);
            // A value of -1 means no user is picked yet, so the name label is hidden. Any other
            // value must be a valid index into userList.
            if (controller.userClick != -1) {
                holder.tv_name.setVisibility(View.VISIBLE);
                holder.tv_name.setText(controller.userList.get(controller.userClick));
            } else {
                holder.tv_name.setVisibility(View.GONE);
            }
        } else if (activity.getResources().getString(R.string.pay_attention_to_license_plates).equals(string)) {
            holder.iv_go_to.setVisibility(View.VISIBLE);
            // Shows the chosen plate text, or hides the label when licensePlateClick is -1.
            if (controller.licensePlateClick != -1) {
                holder.tv_name.setVisibility(View.VISIBLE);
                holder.tv_name.setText(controller.licensePlateList.get(controller.licensePlateClick));
            } else {
                holder.tv_name.setVisibility(View.GONE);
            }
        } else if ("电子围栏V2".equals(string)) {
            holder.iv_go_to.setVisibility(View.VISIBLE);
            if (controller.targetClick != -1) {
                holder.tv_name.setVisibility(View.VISIBLE);
                // The target label is worked out here the same way TargetAdapter does it, so the
                // two views show the same text. For example, targetClick pointing at
                // "NonMotorVehicle-retention" shows non_motorVehicle_retention. An entry with no
                // '-' shows push_field_invade rather than its raw text.
                String[] split = controller.targetList.get(controller.targetClick).split("-");
                String s = activity.getString(R.string.push_field_invade);
                if (split.length > 1) {
                    String split0 = split[0];
                    String split1 = split[1];
                    if ("person".equals(split0)) {
                        if ("enter".equals(split1)) {
                            s = activity.getString(R.string.person_enter);
                        } else if ("leave".equals(split1)) {
                            s = activity.getString(R.string.person_leave);
                        } else if ("retention".equals(split1)) {
                            s = activity.getString(R.string.person_retention);
                        }
                    } else if ("MotorVehicle".equals(split0)) {
                        if ("enter".equals(split1)) {
                            s = activity.getString(R.string.motorVehicle_enter);
                        } else if ("leave".equals(split1)) {
                            s = activity.getString(R.string.motorVehicle_leave);
                        } else if ("retention".equals(split1)) {
                            s = activity.getString(R.string.motorVehicle_retention);
                        }
                    } else if ("NonMotorVehicle".equals(split0)) {
                        if ("enter".equals(split1)) {
                            s = activity.getString(R.string.non_motorVehicle_enter);
                        } else if ("leave".equals(split1)) {
                            s = activity.getString(R.string.non_motorVehicle_leave);
                        } else if ("retention".equals(split1)) {
                            s = activity.getString(R.string.non_motorVehicle_retention);
                        }
                    }
                }
                holder.tv_name.setText(s);
            } else {
                holder.tv_name.setVisibility(View.GONE);
            }
        } else {
            // Other types reset both views, because a recycled holder may still show an arrow or
            // name from a sub-list row.
            holder.iv_go_to.setVisibility(View.GONE);
            holder.tv_name.setVisibility(View.GONE);
        }
        // Both ai_area_detection_alarm and "电子围栏V2" are shown with the push_field_invade label.
        // Every other type shows its own text.
        String show = activity.getResources().getString(R.string.ai_area_detection_alarm).equals(string)
                || "电子围栏V2".equals(string) ? activity.getResources().getString(R.string.push_field_invade) : string;
        holder.tv.setText(show);

        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting typeClick and then calling notifyDataSetChanged rebinds every row, so
                // the old highlight clears and the new one appears. The listener then gets the raw
                // type string, not the display label.
                controller.typeClick = position;
                notifyDataSetChanged();
                listener.onClicked(position, controller.typeList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows controller.typeList.
        return controller.typeList.size();
    }

    /**
     * Also caches the arrow and sub-item label views that only this type list uses.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll;
        ImageView iv;
        TextView tv;
        ImageView iv_go_to;
        TextView tv_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
            iv = itemView.findViewById(R.id.iv);
            ll = itemView.findViewById(R.id.ll);
            iv_go_to = itemView.findViewById(R.id.iv_go_to);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }
}
