/*
 * Shows a bottom-anchored dialog, two thirds of the screen tall, that lists areas in a
 * RecyclerView and reports the picked area name and code to a SelectAreaListener. The constructor
 * keeps the list. onCreate sizes the window, inflates the layout, then runs initView and
 * initListener, which bind the adapter and the cancel row. Both closing paths, picking an area and
 * cancelling, go through the overridden dismiss, so the listener hears onDismissPopupWindow either
 * way.
 */
package com.velleno.p6slite.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.SelectAreaAdapter;
import com.velleno.p6slite.model.AreaBean;
import com.velleno.p6slite.utils.ScreenUtils;

import java.util.List;

public class SelectAreaDialog extends AlertDialog implements View.OnClickListener {
    protected Context mContext;
    protected SelectAreaListener listener;
    private RecyclerView recyclerView;
    private SelectAreaAdapter areaAdapter;

    private RelativeLayout rl_cancel;
    private List<AreaBean> areaBeanList;

    public SelectAreaDialog(Context context, List<AreaBean> beans) {
        this(context, R.style.DialogTheme, beans);
    }

    public SelectAreaDialog(Context context, int theme, List<AreaBean> beans) {
        super(context, theme);
        mContext = context;
        this.areaBeanList = beans;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int screenHeight = ScreenUtils.getScreenHeight(mContext);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        // Height is 66 percent of the screen height truncated to int, e.g. 1920 px gives 1267 px;
        // width is the full screen width.
        params.height = (int) ((float) ScreenUtils.getScreenHeight(mContext) * 0.66f);
        params.width = ScreenUtils.getScreenWidth(mContext);

        window.setAttributes(params);
        setContentView(R.layout.popup_area_select);
        initView();
        initListener();
    }

    protected void initView() {
        rl_cancel = findViewById(R.id.rl_cancel);
        recyclerView = findViewById(R.id.rv_select_area);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        areaAdapter = new SelectAreaAdapter(mContext);
        areaAdapter.setListener(new SelectAreaAdapter.OnSelectAreaClickListener() {
            @Override
            public void onSelectedArea(String area, String code) {
                // dismiss runs first, so the listener gets onDismissPopupWindow before
                // onSelectedArea for the same pick.
                dismiss();
                if (listener != null) {
                    listener.onSelectedArea(SelectAreaDialog.this, area, code);
                }
            }

        });
        // Entries whose area is exactly "China" are removed before the adapter gets the list. The
        // field is the list passed to the constructor, so the caller's own list is changed.
        for (int i = 0; i < areaBeanList.size(); i++) {
            if ("China".equals(areaBeanList.get(i).getArea())) {
                areaBeanList.remove(i);
            }
        }
        recyclerView.setAdapter(areaAdapter);
        areaAdapter.setList(areaBeanList);
    }

    /**
     * Needs onCreate to have run, because areaAdapter is only created in initView. This list does
     * not go through the "China" filter that the first list passes through.
     */
    public void update(List<AreaBean> areaBeanList) {
        areaAdapter.setList(areaBeanList);
        areaAdapter.notifyDataSetChanged();
    }

    protected void initListener() {
        rl_cancel.setOnClickListener(this);
    }

    public void setListener(SelectAreaListener listener) {
        this.listener = listener;
    }

    /**
     * Cancel and selection both call this override, so the dismiss callback fires for each; with
     * no listener set, the dialog just closes.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (null != listener) {
            listener.onDismissPopupWindow();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_cancel) {
            dismiss();
        }
    }

    public interface SelectAreaListener {
        void onSelectedArea(SelectAreaDialog dialog, String area, String code);

        /**
         * 是否消失
         */
        void onDismissPopupWindow();
    }

}
