/*
 * The R5 version of the off-duty area screen. It shows the leave time in seconds with a range
 * hint. Its time popup is replaced by a free-entry dialog that accepts 1 to 600 seconds. An
 * accepted value is written into mOffDutyInfo, shown on the row and saved at once with
 * savePolygonArea.
 */
package com.velleno.p6slite.activity.ai.r5sw;

import android.text.TextUtils;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ai.AIManagerOffDutyAreaActivity;
import com.velleno.p6slite.dialog.BottomEditDialog;
import com.velleno.p6slite.utils.ToastUtil;

public class R5AIManagerOffDutyAreaActivity extends AIManagerOffDutyAreaActivity {
    @Override
    protected void addOtherView() {
        super.addOtherView();
        // The stored seconds get an "s" suffix, so 30 is shown as "30s".
        avOffDutyTime.setValue(mOffDutyInfo.offDutyTime + "s");
        avOffDutyTime.setExtra("(1~600s)");
    }

    @Override
    protected void showOffDutyTimePopup() {
        showCustomDelay(mOffDutyInfo.offDutyTime);
    }

    private void showCustomDelay(int duration) {
        BottomEditDialog dialog = new BottomEditDialog(this);
        dialog.setTitle(getString(R.string.leave_time))
                .setTips(getString(R.string.leave_time) + getString(R.string.ai_is_range) + "(1~600s)")
                .setEditText(duration + "").setEditHint("")
                .setCallback(new BottomEditDialog.OnBottomEditDialogCallback() {
                    @Override
                    public void onEditTextCallback(BottomEditDialog dialog, String msg) {
                        // Empty input does nothing and leaves the dialog open.
                        if (!TextUtils.isEmpty(msg)) {
                            int value = Integer.parseInt(msg);
                            // Both bounds are inclusive, so 600 is saved. A value of 601 or 0 only
                            // shows an error toast, and the dialog stays open for another try.
                            if (value >= 1 && value <= 600) {
                                mOffDutyInfo.offDutyTime = value;
                                avOffDutyTime.setValue(value + "s");
                                savePolygonArea(mOffDutyInfo);
                                dialog.dismiss();
                            } else {
                                ToastUtil.showToast(mContext, getString(R.string.nvr_data_error));
                            }
                        }
                    }
                });
        dialog.show();
    }
}
