/*
 * Shows a selection list as a bottom dialog that spans the full width. setList and setCallback can
 * be called before the dialog is created: they store their values, and onCreate applies them to
 * the adapter it builds. Once the adapter exists, the same setters push changes straight into it.
 * show sets gravity and width before showing the dialog, then passes its content root to
 * BottomDialogEdgeToEdge.
 */
package com.velleno.p6slite.popupwindow;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.adapter.select.SelectDialogAdapter;
import com.velleno.p6slite.adapter.select.SelectNewDialogAdapter;
import com.velleno.p6slite.dialog.BottomDialogEdgeToEdge;
import com.velleno.p6slite.utils.ScreenUtils;

import java.util.List;

/**
 * 选择弹框
 */
public class SelectDonotDisturbPopupWindow extends Dialog {
    /**
     * The constructor sets this from its context; it is used for the layout manager, the adapter
     * and the height conversions.
     */
    private Context mContext = null;
    private RecyclerView recyclerSelect;
    private SelectPopupWindow.OnSelectCallback callback;
    private SelectDialogAdapter adapter = null;
    private List<SelectBean> mList = null;
    private boolean isShowBox = false;


    public SelectDonotDisturbPopupWindow(Context context) {
        super(context, R.style.dialog_translucent_edge);
        mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_donot_disturb);

        recyclerSelect = (RecyclerView) findViewById(R.id.recycler_select);
        recyclerSelect.setLayoutManager(new LinearLayoutManager(mContext));

        // The field is typed as the base adapter, but this dialog always builds the
        // SelectNewDialogAdapter variant.
        adapter = new SelectNewDialogAdapter(mContext);
        if (callback != null) {
            adapter.setCallback(callback);
        }
        if (mList != null) {
            // Text selection mode is turned on only when a list was supplied before creation.
            adapter.setTextSelMode(true);
            adapter.setList(isShowBox, mList);
        }
        recyclerSelect.setAdapter(adapter);
        findViewById(R.id.btn_cancel).setOnClickListener(view ->
                dismiss()
        );
    }

    /**
     * Caps the list at two fifths of the screen height once count rows of 50dp exceed it. For
     * example, 10 rows need 500dp in pixels, and the cap applies only if that is more than the
     * limit. Otherwise the layout's own height stays.
     */
    private void setRecyclerHeight(int count) {
        int itemHeight = ScreenUtils.dip2px(mContext, 50);
        int contentHeight = itemHeight * count;
        int height = ScreenUtils.getScreenHeight(mContext) * 2 / 5;
        if (contentHeight > height) {
            ViewGroup.LayoutParams layoutParams = recyclerSelect.getLayoutParams();
            layoutParams.height = height;
            recyclerSelect.setLayoutParams(layoutParams);
        }
    }

    /**
     * 设置列表
     *
     * @param showBox 是否显示选择框
     * @param list    列表数据
     */
    public void setList(boolean showBox, List<SelectBean> list) {
        isShowBox = showBox;
        mList = list;
        // The adapter is null until onCreate runs; until then the values are only stored.
        if (adapter != null) {
            adapter.setList(isShowBox, mList);
        }
    }

    /**
     * 点击监听
     *
     * @param callback 监听方法
     */
    public void setCallback(SelectPopupWindow.OnSelectCallback callback) {
        this.callback = callback;
        if (adapter != null) {
            adapter.setCallback(callback);
        }
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // 确保Dialog宽度填满
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        super.show();
        // After super.show the dialog's content exists, so the first child of android.R.id.content
        // is the root view set in onCreate.
        BottomDialogEdgeToEdge.apply(this,
                ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
                true);
    }
}
