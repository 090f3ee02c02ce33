/*
 * Counts rapid taps and, on the fifth tap in a run, shows a dialog with a title for state 0, 1 or
 * 2 from the given OBS_STATUS plus its ErrorCode. clickFive asks isLoginLocalDoubleClick whether a
 * tap continues the run; a tap 1500 ms or more after the previous one restarts the count at 1.
 */
package com.velleno.p6slite.helper;

import android.app.AlertDialog;
import android.content.Context;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.obsreturn.OBS_STATUS;

public class ObsClickFive {
    public static final int MAX_TIMES = 5;

    private Context mContext;
    private OBS_STATUS mObsStatus;
    private int mClickTimes;
    private long lastCloudClickTime;

    public ObsClickFive(Context context, OBS_STATUS obsStatus) {
        mContext = context;
        mObsStatus = obsStatus;
    }

    public void clickFive() {
        if (mObsStatus == null) {
            return;
        }
        // A slow tap also zeroes lastCloudClickTime, so the next tap is accepted whatever its gap
        // and counts as the second.
        if (!isLoginLocalDoubleClick()) {
            lastCloudClickTime = 0;
            mClickTimes = 1;
            return;
        }
        mClickTimes++;
        // The count returns to 0, not 1, so five more quick taps are needed for the next dialog.
        if (mClickTimes == MAX_TIMES) {
            showObsStatusDialog(mObsStatus);
            mClickTimes = 0;
        }
    }

    private void showObsStatusDialog(OBS_STATUS obsStatus) {
        int type =checkObsStatus(obsStatus);
        if (type < 0 || obsStatus == null) {
            return;
        }
        String title = null;
        if(type == 0){
            title = mContext.getString(R.string.obs_store_normal);
        }else if(type == 1){
            title = mContext.getString(R.string.obs_store_idel);
        }else {
            title = mContext.getString(R.string.obs_store_error);
        }
        new AlertDialog.Builder(mContext).setTitle(title)
                .setCancelable(false)
                .setMessage(mContext.getString(R.string.obs_store_code) + ":" + obsStatus.ErrorCode)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * NetworkStatus of 1 or more, or StorageStatus of 2 or more, gives 2; otherwise StorageStatus
     * 0 gives 1; otherwise 0. E.g. "0" and "1" give 0. Integer.parseInt throws if either field is
     * not a number.
     */
    private int checkObsStatus(OBS_STATUS data) {
        int status = 0;
        int cloudStoreResult = 0;
        int ObsNetStatus = Integer.parseInt(data.NetworkStatus);
        int ObsStorageStatus = Integer.parseInt(data.StorageStatus);
        int sdStatus = ObsStorageStatus == 0 ? 1 : 0;
        if (ObsNetStatus >= 1 || ObsStorageStatus >= 2) {
            cloudStoreResult = 2;
        }
        if (cloudStoreResult == 2) {
            status = 2;
        } else if (sdStatus == 1) {
            status = 1;
        }
        return status;
    }

    /**
     * Every call stores the current time, so the 1500 ms gap is measured from the previous tap,
     * not from the start of the run.
     */
    public boolean isLoginLocalDoubleClick() {
        if (lastCloudClickTime == 0) {
            lastCloudClickTime = System.currentTimeMillis();
            return true;
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastCloudClickTime < 1500) {
            lastCloudClickTime = currentTime;
            return true;
        }

        lastCloudClickTime = currentTime;
        return false;
    }
}
