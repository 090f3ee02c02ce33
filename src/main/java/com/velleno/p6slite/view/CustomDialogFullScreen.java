/*
 * Full-window dialog that inflates a given layout and fills its title, content and tips text
 * fields. The theme and the edge-to-edge choice are fixed in the constructor and applied when the
 * dialog is created.
 */
package com.velleno.p6slite.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.view.WindowCompat;

import com.velleno.p6slite.R;

/**
 * Dialog that fills the window. On Android 15+ the common dialog style is replaced by a
 * full-screen overlay theme and the content is drawn edge to edge.
 */
public class CustomDialogFullScreen extends Dialog {
    private Context context;
    private int mLayoutId = 0;
    private boolean edgeToEdgeOverlay;

    public CustomDialogFullScreen(Context context) {
        super(context);
    }

    public CustomDialogFullScreen(Context context, int themeResId, int layoutId) {
        super(context, resolveTheme(themeResId));
        this.context = context;
        this.mLayoutId = layoutId;
        this.edgeToEdgeOverlay = Build.VERSION.SDK_INT >= 35
                && themeResId == R.style.CommonDialogStyle;
    }

    /**
     * Static because it runs inside the super constructor call, before any field is set. Only
     * CommonDialogStyle is swapped; other themes pass through unchanged.
     */
    private static int resolveTheme(int themeResId) {
        if (Build.VERSION.SDK_INT >= 35 && themeResId == R.style.CommonDialogStyle) {
            return R.style.FullScreenOverlayDialogStyle;
        }
        return themeResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayoutId);
        if (edgeToEdgeOverlay && getWindow() != null) {
            // Lets the content extend under the system bars.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }
        // -1 is MATCH_PARENT, so the window spans the full width and height.
        getWindow().setLayout(-1, -1);
    }

    public void setTitle(String title) {
        // Needs onCreate to have set the content view, so call this after the dialog is shown.
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(title);
    }

    public void setContent(String content) {
        TextView tvTitle = findViewById(R.id.tv_content);
        tvTitle.setText(content);
    }

    public void setTips(String tips) {
        TextView tvTitle = findViewById(R.id.tv_tips);
        // The tips text fills the format placeholder of the string resource. The context field is
        // only set by the three-argument constructor.
        tvTitle.setText(String.format(context.getString(R.string.android_al_mutually_exclusive_01), tips));
    }
}
