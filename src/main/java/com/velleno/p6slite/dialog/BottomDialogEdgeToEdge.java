/*
 * apply makes the window transparent and full screen and can pin the content to the bottom of a
 * FrameLayout parent. It then sets an insets listener on the decor view that adds the
 * navigation-bar height to the content's bottom padding. The last inset it added is kept in a view
 * tag, so calling apply again does not add it twice.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.velleno.p6slite.R;

/**
 * Edge-to-edge helper for bottom dialogs on API 35 and above.
 */
public final class BottomDialogEdgeToEdge {

    private BottomDialogEdgeToEdge() {
    }

    public static void apply(@Nullable Dialog dialog,
                             @Nullable View bottomContent,
                             boolean positionContentAtBottom) {
        // Below API 35 nothing changes, and a null dialog, content view or window also makes the
        // call do nothing.
        if (Build.VERSION.SDK_INT < 35) return;
        if (dialog == null || bottomContent == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;

        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(false);
        WindowCompat.getInsetsController(window, window.getDecorView())
                .setAppearanceLightNavigationBars(true);

        // The window fills the screen so the content can reach under the navigation bar; the
        // content's own layout params then set where it sits.
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attrs);

        // Applied only when the parent uses FrameLayout.LayoutParams; views in other parents keep
        // their position.
        if (positionContentAtBottom && bottomContent.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomContent.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            bottomContent.setLayoutParams(lp);
        }

        final int paddingLeft = bottomContent.getPaddingLeft();
        final int paddingTop = bottomContent.getPaddingTop();
        final int paddingRight = bottomContent.getPaddingRight();
        // The tag holds the inset added by an earlier call, and subtracting it gives the original
        // padding: a current bottom padding of 64 with 48 in the tag gives a base of 16.
        final Object inset = bottomContent.getTag(R.id.tag_dialog_android16_bottom_inset);
        final int lastInsetBottom = inset instanceof Integer ? (int) inset : 0;
        final int basePaddingBottom = bottomContent.getPaddingBottom() - lastInsetBottom;

        View root = window.getDecorView();
        // Runs on each inset dispatch and sets the bottom padding to base plus the current inset:
        // a base of 16 with a 48 px bar gives 64, and 16 again if the inset drops to 0.
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            int navBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            bottomContent.setPadding(paddingLeft,
                    paddingTop,
                    paddingRight,
                    basePaddingBottom + navBottom);
            // Stored so that a later apply call can subtract exactly this amount.
            bottomContent.setTag(R.id.tag_dialog_android16_bottom_inset, navBottom);
            return insets;
        });
        // Asks for a new inset pass so the padding is set now rather than at the next system
        // change.
        ViewCompat.requestApplyInsets(root);
    }
}
