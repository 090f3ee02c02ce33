/*
 * Shows a dialog, 85% of the display wide, with one checkbox per channel in rows of four; each box
 * starts checked from a mask string in which '1' means checked. The caller must call
 * setChannelSize and setRecordMask before the dialog is first shown, because onCreate reads both
 * once to build the grid and fill rbList. A select-all box checks or unchecks every entry. The OK
 * and cancel buttons call their registered listener before dismissing, so the listener can still
 * read rbList.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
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

public class RecordCustomDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private Button bt_cancel,bt_ok;
    private CheckBox btn_select_all;
    private LinearLayout ll_content;

    /**
     * Holds the channel checkboxes in channel order, index 0 being channel 1; it is public and
     * filled in onCreate, so the confirm listener can read the chosen channels from it.
     */
    public  ArrayList<CheckBox> rbList = new ArrayList<CheckBox>();
    private int size = 0;
    /**
     * Character i decides channel i+1: only '1' checks it, and any other character, or a mask
     * shorter than the channel count, leaves the channel unchecked.
     */
    private String recordMask = "";

    private int channelSize; //复选框数量
    //取消按钮被点击了的监听器
    private IOnCancelListener cancelListener;
    //确定按钮被点击了的监听器
    private IOnConfirmListener confirmListener;


    public RecordCustomDialog(Context context) {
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

        // Width becomes 85% of the display width; for example, a 1080 px wide display gives 918
        // px.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Display display1 = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display1.getSize(size);
        int width = size.x;
        lp.width = (int)(width * 0.85);
        getWindow().setAttributes(lp);

        // Placeholder row that the first iteration replaces, because i starts at 1 and 1 % 4 == 1,
        // so a real row exists before the else branch adds to it.
        LinearLayout linearLayout = new LinearLayout(context);

        // Cleared so the list holds only the checkboxes built by this onCreate call.
        rbList.clear();

        // Channels are numbered from 1, and i % 4 == 1 at 1, 5, 9 and so on starts a new row:
        // channelSize 6 gives one row with channels 1–4 and one with 5–6. A channelSize of 0 or
        // less adds no rows.
        for (int i = 1; i <= channelSize; i++) {
            if (i % 4 == 1) {
                //每四个按钮生成一个线性布局，并添加到ll_content中
                linearLayout = new LinearLayout(context);

                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayoutParams.setMargins(0, PublicFunction.dip2px(context, 5), 0, 0);
                linearLayout.setLayoutParams(linearLayoutParams);

                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setBackgroundColor(context.getResources().getColor(R.color.white));

                LinearLayout.LayoutParams rbllParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                rbllParams.weight = 1;
                rbllParams.gravity = Gravity.CENTER_HORIZONTAL;

                RelativeLayout rl = new RelativeLayout(context);
                rl.setLayoutParams(rbllParams);
                rl.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams rbParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rbllParams.gravity = Gravity.CENTER_HORIZONTAL;
                rbParams.setMargins(PublicFunction.dip2px(context, 5), 0, PublicFunction.dip2px(context, 5), 0);

                CheckBox rb = new CheckBox(context);
                rbParams.gravity = Gravity.CENTER;
                rb.setTextSize(10);
                rb.setGravity(Gravity.CENTER);
                rb.setPadding(PublicFunction.dip2px(context, 5), PublicFunction.dip2px(context, 3), PublicFunction.dip2px(context, 5), PublicFunction.dip2px(context, 3));
                // A transparent button drawable removes the standard check mark, leaving the
                // background drawable to show the state.
                rb.setButtonDrawable(new ColorDrawable(0x00000000));
                rb.setLayoutParams(rbParams);

                // The label is the channel caption string followed by the 1-based channel number.
                rb.setText(  context.getResources().getString(R.string.dev_ircut_channel_show) + i);
                rb.setBackground(context.getResources().getDrawable(R.drawable.track));

                rbList.add(rb);
                rl.addView(rb);

                linearLayout.addView(rl);

                // The row is attached to ll_content as soon as it is created; the next three
                // iterations append their cells to this same row object through the else branch.
                ll_content.addView(linearLayout);

            } else {

                // Builds a cell the same way as the first cell of a row, but appends it to the
                // current row instead of starting a new one.
                LinearLayout.LayoutParams rbllParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                rbllParams.weight = 1;
                rbllParams.gravity = Gravity.CENTER_HORIZONTAL;

                RelativeLayout rl = new RelativeLayout(context);
                rl.setLayoutParams(rbllParams);
                rl.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams rbParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rbllParams.gravity = Gravity.CENTER_HORIZONTAL;
                rbParams.setMargins(PublicFunction.dip2px(context, 5), 0, PublicFunction.dip2px(context, 5), 0);

                CheckBox rb = new CheckBox(context);
                rbParams.gravity = Gravity.CENTER;
                rb.setTextSize(10);
                rb.setGravity(Gravity.CENTER);
                rb.setPadding(PublicFunction.dip2px(context, 5), PublicFunction.dip2px(context, 3), PublicFunction.dip2px(context, 5), PublicFunction.dip2px(context, 3));
                rb.setButtonDrawable(new ColorDrawable(0x00000000));
                rb.setLayoutParams(rbParams);

                rb.setText(  context.getResources().getString(R.string.dev_ircut_channel_show) + i);
                rb.setBackground(context.getResources().getDrawable(R.drawable.track));
                rbList.add(rb);
                rl.addView(rb);
                linearLayout.addView(rl);
            }
        }
        // Applies the mask: with recordMask "1010" and six channels, channels 1 and 3 are checked,
        // and 2, 4, 5 and 6 are not, since positions past the end of the mask count as unchecked.
        for (int i = 0; i < rbList.size(); i++) {
            CheckBox rb = rbList.get(i);

            if (recordMask.length() > i) {
                if("1".equals(String.valueOf(recordMask.charAt(i)))) {
                    rb.setChecked(true);
                } else {
                    rb.setChecked(false);
                }
            } else {
                rb.setChecked(false);
            }
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
            });
        }


        // Checking this box checks every channel and unchecking it unchecks every channel,
        // swapping its caption each time; a change to a single channel does not alter this box.
        btn_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btn_select_all.setText(context.getResources().getString(R.string.selectall));
                    for (int i = 0; i < channelSize; i++) {
                        rbList.get(i).setChecked(true);
                    }

                } else {
                    btn_select_all.setText(context.getResources().getString(R.string.inverse));
                    for (int i = 0; i < channelSize; i++) {
                        rbList.get(i).setChecked(false);
                    }
                }
            }
        });


        //为确定按钮添加事件,执行回调函数
        bt_cancel.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
    }

    public interface  IOnCancelListener{
        void onCancel(RecordCustomDialog dialog);
    }
    public interface  IOnConfirmListener{
        void onConfirm(RecordCustomDialog dialog);
    }

    public void setCancel( IOnCancelListener iOnCancelListener ){
        this.cancelListener = iOnCancelListener;
    }
    public void setConfirm( IOnConfirmListener iOnConfirmListener ){
        this.confirmListener = iOnConfirmListener;
    }

    /**
     * Each button runs its listener first and then dismisses, so the listener sees the checkboxes
     * as the user left them; with no listener set, the button only dismisses.
     */
    @Override
    public void onClick(View v) {
        //根据被点击的按钮的id，来执行不同的回调函数
        switch (v.getId()){
            case R.id.bt_cancel:
                if( cancelListener!= null ){
                    cancelListener.onCancel(this);
                }
                dismiss();
                break;
            case R.id.bt_ok:
                if( confirmListener!= null ){
                    confirmListener.onConfirm(this);
                }
                dismiss();
                break;
        }
    }

    /**
     * Must be called before the dialog is first shown; onCreate reads the value once to build the
     * grid.
     */
    public void setChannelSize(int channelSize) {
        this.channelSize = channelSize;
    }

    /**
     * Takes effect only before onCreate runs, which reads the mask once to set the initial check
     * states.
     */
    public void setRecordMask(String recordMask) {
        this.recordMask = recordMask;
    }
}
