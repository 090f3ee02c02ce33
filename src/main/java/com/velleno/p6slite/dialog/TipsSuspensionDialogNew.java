/*
 * A variant of the tips dialog that shows the title resource as it is, without the format_per
 * wrapping.
 */
package com.velleno.p6slite.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.velleno.p6slite.R;

public class TipsSuspensionDialogNew extends TipsSuspensionDialog {

    public TipsSuspensionDialogNew(Context context, int titleResId, int contentResId) {
        super(context, titleResId, contentResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs after the parent has set its texts and overwrites both; unlike the parent it does
        // not check for 0, so both ids must be valid resources.
        super.onCreate(savedInstanceState);
        TextView tvName = findViewById(R.id.tv_per_name);
        TextView tvContent = findViewById(R.id.tv_per_content);

        tvName.setText(context.getString(titleResId));
        tvContent.setText(contentResId);
    }
}
