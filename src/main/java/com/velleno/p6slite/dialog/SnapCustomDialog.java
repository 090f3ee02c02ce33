/*
 * Shows a dialog 85% of the screen wide with one toggle per channel, laid out four to a row, plus
 * a select-all box and cancel and OK buttons. Callers set the channel count and a mask string,
 * then show the dialog; onCreate reads both once to build the boxes and set whether each is
 * checked. The select-all box checks or clears every channel box. Either button calls its
 * registered listener with the dialog and then dismisses it. The channel boxes stay reachable
 * through rbList, in channel order.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welteren.core.utils.PublicFunction;
import com.velleno.p6slite.R;

import java.util.ArrayList;

public class SnapCustomDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private CheckBox btn_select_all;
    private LinearLayout ll_content;
    private Button bt_cancel, bt_ok;

    private IOnCancelListener cancelListener;
    private IOnConfirmListener confirmListener;
    /**
     * Number of channel boxes onCreate builds; it stays 0 until setChannelSize is called, which
     * gives an empty grid.
     */
    private int channelSize;
    /**
     * One CheckBox per channel, where index 0 is channel 1; it is cleared and refilled on each
     * onCreate.
     */
    public ArrayList<CheckBox> rbList = new ArrayList<>();
    private int size = 0;

    /**
     * Character i being '1' checks channel i+1; it starts empty, so every box starts unchecked.
     */
    private String snapshotMask = "";

    public interface IOnCancelListener {
        void onCancel(SnapCustomDialog dialog);
    }

    public interface IOnConfirmListener {
        void onConfirm(SnapCustomDialog dialog);
    }

    public SnapCustomDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);

        ll_content = findViewById(R.id.ll_content);
        btn_select_all = findViewById(R.id.btn_select_all);
        bt_cancel = findViewById(R.id.bt_cancel);
        bt_ok = findViewById(R.id.bt_ok);

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        Point point = new Point();
        display.getSize(point);
        // Width is 85% of the display width, e.g. a display 1080 px wide gives a 918 px dialog;
        // the height keeps the layout's value.
        layoutParams.width = (int) (point.x * 0.85);
        getWindow().setAttributes(layoutParams);
        // Placeholder only: the first pass of the loop (i = 1) always replaces it with a fresh
        // row.
        LinearLayout mItem = new LinearLayout(context);

        rbList.clear();
        for (int i = 1; i <= channelSize; i++) {
            // Channels 1, 5, 9 and so on open a new row, which is added to ll_content at once; the
            // other channels are appended to that same row through mItem, so mItem must keep
            // pointing at the latest row. With 6 channels, row one holds channels 1 to 4 and row
            // two holds 5 and 6.
            if (i % 4 == 1) {// 一行4个
                mItem = new LinearLayout(context);
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout
                        .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mParams.setMargins(0, PublicFunction.dip2px(context, 5), 0, 0);
                mItem.setLayoutParams(mParams);
                mItem.setOrientation(LinearLayout.HORIZONTAL);
                mItem.setBackgroundColor(context.getResources().getColor(R.color.white));

                LinearLayout.LayoutParams checkbtnLayoutParams = new LinearLayout
                        .LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                // CheckBox新建布局管理器
                checkbtnLayoutParams.weight = 1;            //一排四个CheckBox，每个的宽度应该设置为1
                checkbtnLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                RelativeLayout mRelativeLayout = new RelativeLayout(context);
                mRelativeLayout.setLayoutParams(checkbtnLayoutParams);
                mRelativeLayout.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams checkLp = new LinearLayout
                        .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                        .WRAP_CONTENT);

                checkbtnLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                checkLp.setMargins(PublicFunction.dip2px(context, 5), 0, PublicFunction.dip2px(context, 5), 0);
                CheckBox mCheckBox = new CheckBox(context);
                checkLp.gravity = Gravity.CENTER;
                mCheckBox.setGravity(Gravity.CENTER);
                mCheckBox.setTextSize(10);
                mCheckBox.setPadding(PublicFunction.dip2px(context, 5), PublicFunction
                        .dip2px(context, 3), PublicFunction.dip2px(context, 5), PublicFunction
                        .dip2px(context, 3));
                // The button drawable is made transparent so no check mark is drawn and the box
                // shows only its track background; the text is the channel label followed by the
                // 1-based channel number.
                mCheckBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                mCheckBox.setLayoutParams(checkLp);
                mCheckBox.setText(context.getResources().getString(R.string.dev_ircut_channel_show)
                        + i);
                mCheckBox.setBackground(context.getResources().getDrawable(R.drawable
                        .track));
                // Boxes are added in channel order, so an rbList index matches a mask character
                // index.
                rbList.add(mCheckBox);

                mRelativeLayout.addView(mCheckBox);
                mItem.addView(mRelativeLayout);
                ll_content.addView(mItem);
            } else {
                // Same cell as above, but appended to the current row instead of creating one.
                // Equal weights split a row's full width among its cells, so a last row of two
                // cells gives each cell half the width rather than a quarter.
                LinearLayout.LayoutParams checkbtnLayoutParams = new LinearLayout
                        .LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                // CheckBox新建布局管理器
                checkbtnLayoutParams.weight = 1;            //一排四个CheckBox，每个的宽度应该设置为1
                checkbtnLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                RelativeLayout mRelativeLayout = new RelativeLayout(context);
                mRelativeLayout.setLayoutParams(checkbtnLayoutParams);
                mRelativeLayout.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams checkLp = new LinearLayout
                        .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                        .WRAP_CONTENT);

                checkbtnLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                checkLp.gravity = Gravity.CENTER;
                checkLp.setMargins(PublicFunction.dip2px(context, 5), 0, PublicFunction.dip2px(context, 5), 0);
                CheckBox mCheckBox = new CheckBox(context);
                mCheckBox.setTextSize(10);
                mCheckBox.setGravity(Gravity.CENTER);
                mCheckBox.setPadding(PublicFunction.dip2px(context, 5), PublicFunction
                        .dip2px(context, 3), PublicFunction.dip2px(context, 5), PublicFunction
                        .dip2px(context, 3));
                mCheckBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));//去除背景
                mCheckBox.setLayoutParams(checkLp);
                mCheckBox.setText(context.getResources().getString(R.string.dev_ircut_channel_show)
                        + i);
                mCheckBox.setBackground(context.getResources().getDrawable(R.drawable
                        .track));
                rbList.add(mCheckBox);

                mRelativeLayout.addView(mCheckBox);
                mItem.addView(mRelativeLayout);

            }
        }

        // Applies the mask: box i is checked only when the mask has a character at i and that
        // character is '1'; any other character, or a mask shorter than the list, leaves the box
        // unchecked. For mask "1010" and 6 channels, channels 1 and 3 are checked.
        for (int i = 0; i < rbList.size(); i++) {
            CheckBox mCheckBox = rbList.get(i);
            if (snapshotMask.length() > i && "1".equals(String.valueOf(snapshotMask.charAt(i)))) {
                mCheckBox.setChecked(true);
            } else {
                mCheckBox.setChecked(false);
            }
            mCheckBox.setOnCheckedChangeListener(new CompoundButton
                    .OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean
                        isChecked) {
                }
            });
        }
        // Turning select-all on checks every box and turning it off clears every box, including
        // boxes the user picked one by one; its label switches between the selectall and inverse
        // strings. The loops run to channelSize, which equals rbList.size() once onCreate has run.
        btn_select_all.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btn_select_all.setText(context.getResources().getString(R.string.selectall));
                    for (int j = 0; j < channelSize; j++) {
                        rbList.get(j).setChecked(true);
                    }
                } else {
                    btn_select_all.setText(context.getResources().getString(R.string.inverse));
                    for (int i = 0; i < channelSize; i++) {
                        rbList.get(i).setChecked(false);
                    }
                }
            }
        });
        bt_cancel.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
    }

    public void setCancel(IOnCancelListener cb) {
        this.cancelListener = cb;
    }

    public void setConfirm(IOnConfirmListener cb) {
        this.confirmListener = cb;
    }

    /**
     * Both buttons call their listener, if one is set, before dismissing, so the listener still
     * sees the boxes' current states; the dialog closes even with no listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                if (null != cancelListener) {
                    cancelListener.onCancel(this);
                }
                dismiss();
                break;

            case R.id.bt_ok:
                if (null != confirmListener) {
                    confirmListener.onConfirm(this);
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Read only in onCreate, so it must be set before the dialog is first shown to take effect.
     */
    public void setChannelSize(int channelSize){
        this.channelSize = channelSize;
    }

    /**
     * Also read only in onCreate, where its length is checked, so it must not be null then; each
     * character maps to one channel in order.
     */
    public void setSnapshotMask(String snapshotMask){
        this.snapshotMask = snapshotMask;
    }
}
