/*
 * Shows a selectable list in a RecyclerView with an optional title and a cancel button, leaving
 * row display and selection reporting to an adapter. The list, callback, title and box flag are
 * kept in fields so they can be set before initData creates the adapter. initData then pushes them
 * in, and later setter calls forward straight to the adapter. The list's height is capped relative
 * to the screen when initData runs.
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
import com.velleno.p6slite.adapter.FaceVoiceSelectDialogAdapter;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.utils.ScreenUtils;

import java.util.List;

public class FaceVoiceSelectPopupWindow extends BasePopupWindow {

    public interface OnSelectCallback {
        void onSelect(int select);
    }

    private OnSelectCallback callback = null;

    private String title;
    private RecyclerView recyclerSelect;
    private FaceVoiceSelectDialogAdapter adapter = null;
    private List<SelectBean> mList = null;
    private LinearLayout linearTitle;
    private TextView tvTitle;
    private boolean isShowBox = false;


    public FaceVoiceSelectPopupWindow(Context context, View anchor) {
        super(context, anchor);
    }

    /**
     * Forwarding here as well as in initData means the adapter gets the callback in either call
     * order.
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
        linearTitle = findViewById(R.id.line_title);
        tvTitle = findViewById(R.id.tv_title);
        if (TextUtils.isEmpty(title)) {
            linearTitle.setVisibility(View.GONE);
        } else {
            linearTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        recyclerSelect.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new FaceVoiceSelectDialogAdapter(mContext);
        if (callback != null) {
            adapter.setCallback(callback);
        }
        if (mList != null) {
            // The height is only capped here, based on the list present at this point.
            setRecyclerHeight(mList.size());
            adapter.setList(isShowBox, mList);
        }
        recyclerSelect.setAdapter(adapter);

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
    }

    /**
     * Has effect only after initData has created the adapter; earlier calls are dropped.
     */
    public void setTextSelMode(boolean mTextSelMode) {
        if (adapter != null) {
            adapter.setTextSelMode(mTextSelMode);
        }
    }

    public void setList(boolean isShowBox, List<SelectBean> list) {
        this.isShowBox = isShowBox;
        this.mList = list;
        if (adapter != null) {
            adapter.setList(isShowBox, list);
        }
    }

    /**
     * Each row is counted as 50 dp. If the total exceeds two fifths of the screen height, the view
     * is fixed at that cap; otherwise the layout's height is kept. For example, 20 rows at density
     * 3 give 3000 px, and on a 2400 px screen the cap is 960 px, so the list becomes 960 px tall
     * and scrolls.
     */
    private void setRecyclerHeight(int listSize) {
        int defaultHeight = ScreenUtils.dip2px(mContext, 50.0F) * listSize;
        int maxHeight = ScreenUtils.getScreenHeight(mContext) * 2 / 5;
        if (defaultHeight > maxHeight) {
            ViewGroup.LayoutParams params = recyclerSelect.getLayoutParams();
            params.height = maxHeight;
            recyclerSelect.setLayoutParams(params);
        }
    }

    public void setCancelColor() {
        findViewById(R.id.btn_cancel).setBackground(null);
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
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
    protected int getLayoutId() {
        return R.layout.face_voice_dialog_select;
    }
}
