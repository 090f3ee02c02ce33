/*
 * Shows a dialog in the full-screen dialog style with a title and body taken from string
 * resources, the title wrapped in the format_per pattern.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.velleno.p6slite.R;

public class TipsSuspensionDialog extends Dialog {

    protected int titleResId;
    protected int contentResId;
    protected Context context;

    public TipsSuspensionDialog(Context context, int titleResId, int contentResId) {
        super(context, R.style.FullDialogStyle);
        this.titleResId = titleResId;
        this.contentResId = contentResId;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tips_suspension);
        // Both ids must be nonzero for the texts to be filled; if either is 0, the layout's own
        // texts stay. The title string is inserted into format_per instead of being shown alone.
        if (titleResId != 0 && contentResId != 0) {
            TextView tvName = findViewById(R.id.tv_per_name);
            TextView tvContent = findViewById(R.id.tv_per_content);

            tvName.setText(String.format(context.getString(R.string.format_per), context.getString(titleResId)));
            tvContent.setText(contentResId);
        }
    }
}
