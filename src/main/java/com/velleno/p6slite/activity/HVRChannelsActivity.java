/*
 * Shows a list of channel numbers 1 to N and returns the one the user taps to the caller. N comes
 * from the "channelSize" string extra, and the row at the "index" extra is marked with an icon.
 * setUpView must find mLv before setUpListeners builds the adapter and attaches it. A tap puts the
 * 1-based channel into the result intent as "channel" and closes the screen.
 */
package com.velleno.p6slite.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.DoubleClickAble;

public class HVRChannelsActivity extends BaseActivity implements View.OnClickListener {
    private ListView mLv;
    String count = "";
    private int index = 0;

    @Override
    public void setUpView() {
        mLv = (ListView) findViewById(R.id.hvr_lv);
    }

    @Override
    public void setUpListeners() {
        setCommonTitle(R.string.ple_select_channel);
        // count is parsed with Integer.parseInt when the adapter is built, so a missing or
        // non-numeric "channelSize" extra throws NumberFormatException there.
        count = getIntent().getStringExtra("channelSize");
        // index is a 0-based row position compared against getView's position, so the default 0
        // marks the first row, channel 1.
        index = getIntent().getIntExtra("index", 0);
        ChannelAdapter adapter = new ChannelAdapter(this, Integer.parseInt(count));
        mLv.setAdapter(adapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Rows are 0-based but channels are 1-based, so tapping row 2 returns channel 3.
                intent.putExtra("channel", position + 1);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) return;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hvr_channel;
    }


    /**
     * Holds no per-row data, only a row count; every row's label and icon state are derived from
     * its position and the outer index.
     */
    class ChannelAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context mContext;
        private int size;

        public ChannelAdapter(Context context, int size) {
            mContext = context;
            this.size = size;
            inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public Object getItem(int position) {
            return size;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so the icon only has
            // to be shown for the matching row and never hidden for the others.
            View view = inflater.inflate(R.layout.item_listview_hvr_channel, null);
            TextView channelText = view.findViewById(R.id.item_hvr_channel);
            ImageView subIcon = view.findViewById(R.id.item_lv_sub_iv);
            if (index == position) {
                subIcon.setVisibility(View.VISIBLE);
            }
            // The addition happens before the string concatenation, so position 2 gives the label
            // "3", not "21".
            channelText.setText(position + 1 + "");
            return view;
        }
    }
}
