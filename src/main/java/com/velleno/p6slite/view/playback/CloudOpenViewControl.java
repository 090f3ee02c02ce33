/*
 * Shows or hides a cloud-playback purchase layout, and sets its title to one of three strings
 * chosen by an integer type.
 */
package com.velleno.p6slite.view.playback;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;

public class CloudOpenViewControl {
    public static void showNoDataView(Context context, LinearLayout layoutObsBuy, int type) {
        TextView title = layoutObsBuy.findViewById(R.id.playback_cloud_title);
        // Types 4, 1 and 3 map to title3, title1 and title2 in that order. Any other type, such as
        // 0 or 2, hides the layout and leaves the title as it was.
        if (type == 4) {
            title.setText(context.getString(R.string.playback_cloud_title3));
            layoutObsBuy.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            title.setText(context.getString(R.string.playback_cloud_title1));
            layoutObsBuy.setVisibility(View.VISIBLE);
        } else if (type == 3) {
            title.setText(context.getString(R.string.playback_cloud_title2));
            layoutObsBuy.setVisibility(View.VISIBLE);
        } else {
            layoutObsBuy.setVisibility(View.GONE);
        }
    }
}
