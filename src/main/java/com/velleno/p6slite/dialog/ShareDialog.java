/*
 * Builds a share dialog with a cancel button and two tappable rows. Each row closes the dialog,
 * then forwards the click to the listener given to the constructor for that row. Either listener
 * may be null, and then its row only closes the dialog. Tapping outside also closes it.
 */
package com.velleno.p6slite.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;

public class ShareDialog extends BaseFragmentDialog {
    private View.OnClickListener onClickListenerInvite;
    private View.OnClickListener onClickListenerBottom;

    /**
     * The first listener serves the ll_wx_friends row and the second the ll_bottom row.
     */
    public ShareDialog(View.OnClickListener onClickListenerInvite, View.OnClickListener onClickListenerBottoml) {
        this.onClickListenerInvite = onClickListenerInvite;
        this.onClickListenerBottom = onClickListenerBottoml;
    }

    @Override
    protected void init() {
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.dialog_share, null);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        LinearLayout llWxFriend = view.findViewById(R.id.ll_wx_friends);
        LinearLayout llBottom = view.findViewById(R.id.ll_bottom);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        llWxFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss comes before the forwarded click, and the tapped row view is passed on
                // as the click's argument.
                dismiss();
                if (onClickListenerInvite != null) {
                    onClickListenerInvite.onClick(v);
                }
            }
        });
        llBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickListenerBottom != null) {
                    onClickListenerBottom.onClick(v);
                }
            }
        });
        return view;
    }


    @Override
    public int initAnimations() {
        return 0;
    }
}
