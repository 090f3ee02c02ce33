/*
 * Shows a full-width wheel of choices anchored to the bottom of the screen, starting at a given
 * position, and reports each new wheel selection at once through OnAlarmOutIDDialogListener, with
 * no confirm step. The back area only dismisses the dialog.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.view.loopview.LoopView;
import com.velleno.p6slite.view.loopview.OnItemSelectedListener;

import java.util.List;

public class SelectAlarmIDDialog extends Dialog implements View.OnClickListener{
    private LoopView loopView ;

    private List<String> mList;
    private int selectId;
    private OnAlarmOutIDDialogListener listener;
    private RelativeLayout rlBack;

    public SelectAlarmIDDialog(Context context, List<String> list, int selectID) {
        // The window style depends on the platform version: API 35 and later use
        // dialog_bottom_full, and earlier versions use common_dialog.
        super(context, Build.VERSION.SDK_INT >= 35? R.style.dialog_bottom_full:R.style.common_dialog);
        mList = list;
        selectId = selectID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_alarm_id);
        changeDialogStyle();
        // BottomDialogEdgeToEdge receives the layout's root view, the first child of the content
        // frame, so this call must follow setContentView.
        BottomDialogEdgeToEdge.apply(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), true);
        loopView= (LoopView)findViewById(R.id.wheelView);
        rlBack=(RelativeLayout) findViewById(R.id.rl_back);
        rlBack.setOnClickListener(this);
        // The wheel starts at the selectID given to the constructor.
        loopView.setInitPosition(selectId);
        loopView.setItems(mList);
        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The listener is read at selection time, so setListener may be called before or
                // after show(); with no listener set, selections are ignored.
                if (listener!=null){
                    listener.onSelectID(index);
                }
            }
        });

    }

    /**
     * 设置dialog出现的位置,大小
     */
    private void changeDialogStyle() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attr = window.getAttributes();
            if (attr != null) {
                attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
                attr.width = WindowManager.LayoutParams.MATCH_PARENT;
                attr.gravity = Gravity.BOTTOM;
                window.setAttributes(attr);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                dismiss();
                break;
        }
    }

    public interface OnAlarmOutIDDialogListener
    {

        /**
         * 选择报警ID的回调接口
         * @param index id
         */
        void onSelectID(int index);
    }

    public void setListener(OnAlarmOutIDDialogListener listener)
    {
        this.listener = listener;
    }

}
