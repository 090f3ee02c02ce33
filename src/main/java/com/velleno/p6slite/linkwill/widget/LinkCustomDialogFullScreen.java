/*
 * A full-screen dialog that inflates the given layout in onCreate and sizes its window to match
 * the parent in both directions. On API 35 and above, the common dialog style is swapped for an
 * overlay style before the Dialog is built, and the same check lets the content draw behind the
 * system bars.
 */
package com.velleno.p6slite.linkwill.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import androidx.core.view.WindowCompat;

import com.velleno.p6slite.R;

/**
 * 全屏对话框
 */

public class LinkCustomDialogFullScreen extends Dialog {
    int mLayout = 0;
    private boolean edgeToEdgeOverlay;

    public LinkCustomDialogFullScreen(Context context) {
        super(context);
    }

    public LinkCustomDialogFullScreen(Context context, int themeResId) {
        super(context, themeResId);
    }

    public LinkCustomDialogFullScreen(Context context, int themeResId, int mLayout) {
        // The theme is resolved in a static helper because no instance code can run before
        // super().
        super(context, resolveTheme(themeResId));
        this.mLayout = mLayout;
        this.edgeToEdgeOverlay = Build.VERSION.SDK_INT >= 35 && themeResId == R.style.CommonDialogStyle;
    }

    // On API 35+ the common dialog style is swapped for an overlay style that draws edge to edge
    private static int resolveTheme(int themeResId) {
        if (Build.VERSION.SDK_INT >= 35 && themeResId == R.style.CommonDialogStyle) {
            return R.style.FullScreenOverlayDialogStyle;
        }
        return themeResId;
    }

    protected LinkCustomDialogFullScreen(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayout);
        if (edgeToEdgeOverlay && getWindow() != null) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }
        // -1 is MATCH_PARENT for both width and height.
        getWindow().setLayout(-1, -1);
    }
}
