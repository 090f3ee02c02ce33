/*
 * Shows a list of numbered voice-broadcast slots whose count comes from the MaxVoice intent extra.
 * Each row's label is the str103 string followed by its 1-based number. Tapping a row opens
 * VoiceBroadcastAudioCustomActivityHVR with the device id and the row's zero-based position, using
 * request code 100. The list and the device id are fields of the activity that the inner adapter
 * reads directly.
 */
package com.velleno.p6slite.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.velleno.p6slite.R;

import java.util.ArrayList;

public class VoiceBroadcastSetActivityHVR extends BaseActivity {

    private SwipeRecyclerView listView;
    ArrayList<String> list = new ArrayList<>();
    Adapter adapter;
    private String did;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_broadcast_set_hvr;
    }

    @Override
    public void setUpView() {
        setCommonTitle(getResources().getString(R.string.voice_broadcast_setting));
        // Falls back to 8 slots when the extra is absent. A value of 0 or less leaves the list
        // empty, so nothing is shown.
        int maxVoice = getIntent().getIntExtra("MaxVoice",8);
        for (int i = 1; i <= maxVoice; i++) {
            list.add(getResources().getString(R.string.str103)+ i);
        }
        listView = findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Adapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void setUpListeners() {
        // The click handler reads this field when a row is tapped, not when the row is bound, so
        // it sees the value set here.
        did = getIntent().getStringExtra("did");
    }

    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        private Context mContext;
        private LayoutInflater inflater;

        public Adapter(Context mContext) {
            this.mContext = mContext;
            this.inflater = LayoutInflater.from(mContext);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            return new ViewHolder(inflater.inflate(R.layout.item_voice_broadcast_set_hvr, parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Copied into a local for the click listener. The position passed on is zero-based
            // while the label is one-based: with MaxVoice 3 the rows read 1, 2 and 3 but send
            // positions 0, 1 and 2.
            int pos = position;
            String s = list.get(position);
            holder.tv.setText(s);
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(VoiceBroadcastSetActivityHVR.this, VoiceBroadcastAudioCustomActivityHVR.class);
                    intent.putExtra("did",did);
                    intent.putExtra("position",pos);
                    // Request code 100 identifies this launch when a result comes back.
                    startActivityForResult(intent,100);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout ll;
            TextView tv;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tv = itemView.findViewById(R.id.tv);
                ll = itemView.findViewById(R.id.ll);
            }
        }
    }
}
