/*
 * A bottom-anchored help sheet for playback, with a buy button whose tap is reported through
 * OnBuyListener. The whole view is built in the constructor, so it is ready before show. Cancel
 * and back both dismiss it, while buy only notifies the listener.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.velleno.p6slite.R;

public class PlaybackHelpDialog extends Dialog {

    public PlaybackHelpDialog(Context context) {
        // The theme depends on the platform level: newer releases get the full bottom style, and
        // older ones get the common style.
        super(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM ? R.style.dialog_bottom_full : R.style.common_dialog);
        setContentView(R.layout.dialog_playback_help);
        changeDialogStyle();
        // Receives the layout's root view, the first child of the content frame, which exists
        // because setContentView ran above.
        BottomDialogEdgeToEdge.apply(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), true);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
        });
        findViewById(R.id.img_back).setOnClickListener(v -> {
            dismiss();
        });
        // The sheet stays open after buy; a null listener makes the tap do nothing.
        findViewById(R.id.tv_buy).setOnClickListener(v -> {
            if (onBuyListener != null) {
                onBuyListener.onBuy();
            }
        });
    }

    /**
     * Makes the window span the full width, size to its content in height, and sit at the bottom;
     * it does nothing if there is no window or no attributes.
     */
    private void changeDialogStyle() {
        Window dialogWindow = getWindow();
        if (null == dialogWindow) {
            return;
        }
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (null == lp) {
            return;
        }

        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    public interface OnBuyListener {
        void onBuy();
    }

    private OnBuyListener onBuyListener;

    public void setOnBuyListener(OnBuyListener onBuyListener) {
        this.onBuyListener = onBuyListener;
    }
}
