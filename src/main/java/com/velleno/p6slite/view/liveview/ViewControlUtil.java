/*
 * Sets the visibility of no-data controls from a response code: NO_DATA_RESTORE hides the control
 * layout, and any other code shows it. The overloads differ only in the extra view they adjust
 * alongside it.
 */
package com.velleno.p6slite.view.liveview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewControlUtil {
    public static final int NO_DATA_RESTORE = 1;
    public static final int NO_DATA_CLOUD = 2;
    public static final int NO_DATA_SDCARD = 3;


    public static void showNoDataView(boolean isCloud, LinearLayout layoutControl, TextView tvHelp, int responseCode) {
        if (NO_DATA_RESTORE == responseCode) {
            layoutControl.setVisibility(View.GONE);
            tvHelp.setVisibility(View.GONE);
        } else {
            layoutControl.setVisibility(View.VISIBLE);
            // For codes other than NO_DATA_RESTORE the help text is only ever shown, never hidden,
            // so a non-cloud call leaves its current visibility.
            if (isCloud) {
                tvHelp.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void showNoDataView(boolean isCloud, LinearLayout layoutControl, ImageView imageView, int responseCode) {
        if (NO_DATA_RESTORE == responseCode) {
            layoutControl.setVisibility(View.GONE);
        } else {
            layoutControl.setVisibility(View.VISIBLE);
        }
        // Hidden whatever the response code.
        imageView.setVisibility(View.GONE);
    }

    public static void showNoDataViewNoBg(boolean isCloud, LinearLayout layoutControl, int responseCode) {
        if (NO_DATA_RESTORE == responseCode) {
            layoutControl.setVisibility(View.GONE);
        } else {
            layoutControl.setVisibility(View.VISIBLE);
        }
    }
}
