/*
 * Lists the followed people from controller.userList, marking the row at controller.userClick with
 * a check icon and the get_code color. A tap sends the position and a display name to the
 * ClickListener. Two special entries are renamed for the listener: record_all becomes
 * follow_people and al_face_stanger becomes stranger; all other entries are passed as they are.
 * The adapter never changes userClick, so the listener's owner must update it and refresh.
 * TypeAdapter reads the same userClick to show the chosen name.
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

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {

    /**
     * The activity is used only for inflating and for resources; the names come from the
     * controller.
     */
    private PushImgActivityNew activity;
    private PushDataController controller;
    private ClickListener listener = null;

    public interface ClickListener {
        void onClicked(int position, String name);
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public UserAdapter(Activity context, PushDataController controller) {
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
        String string = controller.userList.get(position);
        holder.tv.setText(string);
        // A userClick of -1 highlights no row, which matches TypeAdapter hiding the name.
        if (controller.userClick == position) {
            holder.iv.setVisibility(View.VISIBLE);
            holder.tv.setTextColor(activity.getResources().getColor(R.color.get_code));
        } else {
            holder.iv.setVisibility(View.GONE);
            holder.tv.setTextColor(activity.getResources().getColor(R.color.date_text_color));
        }
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a record_all entry gives follow_people, then an
                // al_face_stanger entry gives stranger, and anything else gives the entry
                // unchanged. For example, tapping "Alice" sends "Alice".
                String name = activity.getResources().getString(R.string.record_all).equals(controller.userList.get(position)) ?
                        activity.getResources().getString(R.string.follow_people) :
                        activity.getResources().getString(R.string.al_face_stanger).equals(controller.userList.get(position)) ?
                                activity.getResources().getString(R.string.stranger) : controller.userList.get(position);
                listener.onClicked(position, name);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count reads the same userList that binding and clicks index into.
        return controller.userList.size();
    }

    /**
     * Holds the row views once per inflated row so rebinding does not search the view tree.
     */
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
