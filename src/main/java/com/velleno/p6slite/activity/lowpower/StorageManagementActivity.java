/*
 * Storage management screen: one format button opens a confirmation dialog with an image, a title
 * and two lines of format information. Both dialog buttons close it.
 */
package com.velleno.p6slite.activity.lowpower;

import android.view.View;
import android.widget.Button;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.dialog.ImageCustomDialog;

public class StorageManagementActivity extends LowPowerBaseActivity {

    private Button btn_format;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_storage_management;
    }

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.storage_management));
        btn_format = findViewById(R.id.btn_format);
    }

    @Override
    public void setUpListeners() {
        // The button only opens the confirmation dialog.
        btn_format.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFormatDialog();
            }
        });
    }

    /**
     * Builds the dialog from string, drawable and image resources, joins the two content strings
     * with a newline, and labels the confirm button with the start-format string; cancel and
     * confirm both just dismiss it.
     */
    private void showFormatDialog() {
        ImageCustomDialog dialog = new ImageCustomDialog(mContext);
        dialog.setTitle(mContext.getString(R.string.dev_make_sure_format_memory));
        dialog.setSize(18);
        dialog.setBgDrawable(mContext.getResources().getDrawable(R.drawable.circle_corner_grey_8));
        dialog.setImgDrawable(mContext.getResources().getDrawable(R.mipmap.storage_management));
        String content = mContext.getString(R.string.format_sdcard_info_01) + "\n" + mContext.getString(R.string.format_sdcard_info_02);
        dialog.setContent(content);
        dialog.setConfirm(mContext.getString(R.string.format_sdcard_start));
        dialog.setListener(new ImageCustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(ImageCustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(ImageCustomDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
}
