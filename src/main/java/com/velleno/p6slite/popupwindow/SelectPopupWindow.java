/*
 * Base popup that shows a list with an optional title and a cancel button. Subclasses change the
 * row adapter and layout by overriding getAdapter and getLayoutId. Values given before initData
 * (title, list, callback) are stored in fields and applied when the views and adapter are created
 * there. Later calls update the views directly.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.adapter.select.SelectDialogAdapter;
import com.velleno.p6slite.utils.ScreenUtils;

import java.util.List;

public class SelectPopupWindow extends BasePopupWindow {

    private RecyclerView recyclerSelect;
    private LinearLayout linearTitle;
    private TextView tvTitle;
    private OnSelectCallback callback;
    private SelectDialogAdapter adapter = null;
    private List<SelectBean> mList = null;
    private boolean isShowBox = false;
    private String title;
    private OnDismissCallback onDismissCallback = null;




    /**
     * Reports the position of the tapped row.
     */
    public interface OnSelectCallback {
        /**
         * 监听回调方法
         * @param pos 点击内容位置
         */
        void onSelect(int pos);
    }

    public interface OnDismissCallback {

        void onDismiss();
    }



    public SelectPopupWindow(Context context, View anchor) {
        super(context, anchor);
    }

    public void setOnDismissCallback(OnDismissCallback onDismissCallback) {
        this.onDismissCallback = onDismissCallback;
    }

    /**
     * 点击监听
     * @param callback 监听方法
     */
    public void setCallback(OnSelectCallback callback) {
        this.callback = callback;
        if (adapter != null) {
            adapter.setCallback(callback);
        }
    }

    @Override
    protected void initData() {
        showBaseTitle(View.GONE);
        recyclerSelect = (RecyclerView) findViewById(R.id.recycler_select);
        linearTitle = (LinearLayout) findViewById(R.id.line_title);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        if (TextUtils.isEmpty(title)) {
            linearTitle.setVisibility(View.GONE);
        } else {
            linearTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        recyclerSelect.setLayoutManager(new LinearLayoutManager(mContext));

        // Factory hook: subclasses return their own adapter here. The stored callback and list are
        // then applied to it.
        adapter = getAdapter();
        if (callback != null) {
            adapter.setCallback(callback);
        }
        if (mList != null) {
            // The height is worked out only here, so a list set later with setList does not resize
            // the view.
            setRecyclerHeight(mList.size());
            adapter.setList(isShowBox, mList);
        }
        recyclerSelect.setAdapter(adapter);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopupWindow();

            }
        });
    }

    protected int getLayoutId() {
        return R.layout.dialog_select;
    }

    protected SelectDialogAdapter getAdapter(){
        return new SelectDialogAdapter(mContext);
    }

    /**
     * The flag is not stored, so a call has effect only once initData has created the adapter.
     */
    public void setTextSelMode(boolean textSelMode){
        if(adapter!=null){
            adapter.setTextSelMode(textSelMode);
        }
    }

    /**
     * 设置列表
     * @param showBox 是否显示选择框
     * @param list 列表数据
     */
    public void setList(boolean showBox, List<SelectBean> list) {
        isShowBox = showBox;
        mList = list;
        if (adapter != null) {
            adapter.setList(isShowBox, mList);
        }
    }


    /**
     * Adds 72dp for each row whose param is not empty and 50dp for each other row. For example, 3
     * plain rows and 2 rows with param give 150 + 144 = 294dp. itemCount is used only when the
     * list is null or empty.
     */
    private void setRecyclerHeight(int itemCount){
        int minHeight = ScreenUtils.dip2px(mContext, 50);
        int paramHeight = ScreenUtils.dip2px(mContext, 72);
        
        int totalHeight = 0;
        if (mList != null && !mList.isEmpty()) {
            for (SelectBean bean : mList) {
                 // Items with a param use the larger height
                 if (!TextUtils.isEmpty(bean.param)) {
                     totalHeight += paramHeight;
                 } else {
                     totalHeight += minHeight;
                 }
            }
        } else {
             totalHeight = minHeight * itemCount;
        }

        int maxHeight = ScreenUtils.getScreenHeight(mContext)*2/5;
        // The view is fixed at two fifths of the screen height only when the sum is larger.
        // Otherwise the layout's own height stays.
        if(totalHeight > maxHeight){
            //超出最大高度则设置固定高度
            ViewGroup.LayoutParams params = recyclerSelect.getLayoutParams();
            params.height = maxHeight;
            recyclerSelect.setLayoutParams(params);
        }
    }


    public void setTitle(String title) {
        this.title = title;
        // Before initData the views are null and the title is only stored. initData applies it
        // later.
        if (linearTitle != null && tvTitle != null) {
            if (TextUtils.isEmpty(title)) {
                linearTitle.setVisibility(View.GONE);
            } else {
                linearTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }
        }
    }

    @Override
    protected void onDismissPopup() {
        // The parent's dismiss handling runs first, then the optional listener.
        super.onDismissPopup();
        if (onDismissCallback != null) {
            onDismissCallback.onDismiss();
        }
    }

}
