/*
 * Lists voice prompt sound names, puts a tick on the selected row and reports a newly selected
 * position to a VoicePromptSoundAListener. The selection lives in the public selectPosition field,
 * which starts at -1 for none. A click on another row updates it, calls the listener and rebinds
 * every row, so only the new row shows the tick.
 */
package com.velleno.p6slite.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;

import java.util.ArrayList;

public class VoicePromptSoundAdapter extends RecyclerView.Adapter<VoicePromptSoundAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<String> audioList;
    private VoicePromptSoundAListener mListener;
    /**
     * Being public, it can be set directly to preselect a row; notifyDataSetChanged has to follow
     * for the tick to move.
     */
    public int selectPosition = -1;

    public interface OnItemClickListener {
        void onItemClick(int position, int value);
    }

    public VoicePromptSoundAdapter(Context context, ArrayList<String> audioList) {
        this.context = context;
        this.audioList = audioList;
    }

    @NonNull
    @Override
    public VoicePromptSoundAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.voice_prompt_sound_item_recyclerview_layout, parent, false);
        VoicePromptSoundAdapter.MyViewHolder holder = new VoicePromptSoundAdapter.MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VoicePromptSoundAdapter.MyViewHolder holder, final int position) {
        // The divider is hidden only under the last row.
        if (position == audioList.size() - 1) {
            holder.line_bottom.setVisibility(View.GONE);
        } else {
            holder.line_bottom.setVisibility(View.VISIBLE);
        }
        if (selectPosition == position) {
            holder.iv_select.setVisibility(View.VISIBLE);
        }else {
            holder.iv_select.setVisibility(View.GONE);
        }

        holder.tv_type.setText(audioList.get(position));
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row that is already selected returns early, so the listener is not
                // fired again for the same choice.
                if (selectPosition == position) {
                    return;
                }
                selectPosition = position;
                // mListener is called without a null check, so setListener has to run before any
                // row can be clicked.
                mListener.onClick(position);
                // Rebinding all rows clears the tick from the previous row as well as showing it
                // on the new one.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        // audioList must not be null, as its size is read directly.
        return audioList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_type;
        private View line_bottom;
        private LinearLayout ll_item;
        private ImageView iv_select;

        public MyViewHolder(View itemView) {
            super(itemView);
            line_bottom = itemView.findViewById(R.id.line_bottom);
            tv_type = itemView.findViewById(R.id.tv_type);
            ll_item = itemView.findViewById(R.id.ll_item);
            iv_select = itemView.findViewById(R.id.iv_select);
        }
    }
    public void setListener(VoicePromptSoundAListener listener) {
        mListener = listener;
    }

    public interface VoicePromptSoundAListener {
        void onClick(int position);
    }
}
