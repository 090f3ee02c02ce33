/*
 * A popup window built on BasePopupWindow that shows one list, switching between a message-type
 * list, a face-name list and a target list. Each list setter sets the header title and gives the
 * list to the adapter with its own isName and isTarget pair. Values set before initData are kept
 * in fields, and initData applies them once the views exist. The back image goes back to the type
 * list, cancel dismisses the popup, and dismissal is passed on to OnDismissCallback.
 */
package com.velleno.p6slite.playback.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.ScreenUtils;

import java.util.List;

public class SelectObsMsgPopupWindow extends BasePopupWindow {
    // 适配器和数据列表
    protected SelectObsMsgDialogAdapter adapter = null;
    /**
     * The type list is kept so the back image can show it again after the name or target list has
     * replaced it.
     */
    private List<SelectBean> mTypeList = null;
    private List<SelectBean> mNameList = null;
    private List<SelectBean> mTargetList = null;

    private OnDismissCallback onDismissCallback = null;
    private String mUserName;
    private String mTarget;
    // 选择回调接口
    private OnSelectCallback callback;
    // 视图组件
    private RelativeLayout linearTitle;
    private TextView tvTitle;
    private String title;
    private RecyclerView recyclerSelect;

    public SelectObsMsgPopupWindow(Context context,View popupAnchor) {
        super(context,popupAnchor);
    }

    // 设置关闭回调
    public void setOnDismissCallback(OnDismissCallback onDismissCallback) {
        this.onDismissCallback = onDismissCallback;
    }

    // 设置选择回调
    public void setCallback(OnSelectCallback callback) {
        // Also kept in a field so that initData can attach it if it was set before the adapter
        // existed.
        this.callback = callback;
        if (adapter != null) {
            adapter.setCallback(callback);
        }
    }

    // 初始化数据
    @Override
    protected void initData() {
        // The base title bar is hidden; this popup uses its own title row, driven by the title
        // field.
        showBaseTitle(View.GONE);
        recyclerSelect = (RecyclerView) findViewById(R.id.recycler_select);
        linearTitle = (RelativeLayout) findViewById(R.id.line_title);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        if (TextUtils.isEmpty(title)) {
            linearTitle.setVisibility(View.GONE);
        } else {
            linearTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        recyclerSelect.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = getAdapter();

        if (callback != null) {
            adapter.setCallback(callback);
        }

        // Only the type list is applied here; a name or target list set before init stays stored
        // but is not shown until its setter is called again.
        if (mTypeList!= null) {
            setRecyclerHeight(6);
            adapter.setUserName(mUserName);
            adapter.setTarget(mTarget);
            adapter.setList(true, mTypeList,false,false);
        }else {
            setRecyclerHeight(6);
        }

        recyclerSelect.setAdapter(adapter);

        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dismissPopupWindow();
        });


        // Going back also clears the title, because setTypeList sets it to an empty string.
        findViewById(R.id.img_back).setOnClickListener(v->{
            setTypeList(mTypeList);
        });
    }
    public void setUserName(String userName) {
        this.mUserName = userName;
        if (adapter != null) {
            adapter.setUserName(mUserName);
        }
    }

    public void setTarget(String target) {
        this.mTarget = target;
        if (adapter != null) {
            adapter.setTarget(mTarget);
        }
    }

    public void setTypeList(List<SelectBean> list) {
        // An empty title hides the header row.
        setTitle("");
        mTypeList = list;
        if (adapter != null) {
            setRecyclerHeight(6);
            adapter.setList(true, mTypeList, false,false);
        }
    }

    public void setNameList(List<SelectBean> list) {
        // isName is true only for this list, which tells the select callback that a face name was
        // picked.
        setTitle(mContext.getString(R.string.al_face_follow));
        mNameList = list;
        if (adapter != null) {
            setRecyclerHeight(6);
            adapter.setList(true, mNameList,true,false);
        }
    }

    public void setTargetList(List<SelectBean> list) {
        // isTarget true makes the adapter translate each value through getTargetValue.
        setTitle(mContext.getString(R.string.push_field_invade));
        mTargetList = list;
        if (adapter != null) {
            setRecyclerHeight(6);
            adapter.setList(true, mTargetList,false,true);
        }
    }

    // 获取适配器
    protected SelectObsMsgDialogAdapter getAdapter() {
        // Hook for subclasses to supply a different adapter.
        return new SelectObsMsgDialogAdapter(mContext);
    }

    /**
     * Ignored when called before initData, because the mode is not cached anywhere.
     */
    public void setTextSelMode(boolean textSelMode) {
        if (adapter != null) {
            adapter.setTextSelMode(textSelMode);
        }
    }

    // 设置RecyclerView高度
    private void setRecyclerHeight(int itemSize) {
        // Example: if dip2px returns 100 for 50, six rows give 600, so the list is sized for six
        // rows whatever the real number of items.
        int height = (ScreenUtils.dip2px(mContext, 50) * itemSize);
        ViewGroup.LayoutParams params = recyclerSelect.getLayoutParams();
        params.height = height;
        recyclerSelect.setLayoutParams(params);
    }

    // 设置标题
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

    // 关闭处理
    @Override
    protected void onDismissPopup() {
        // The base dismissal runs first and the optional callback runs after it.
        super.onDismissPopup();
        if (onDismissCallback != null) onDismissCallback.onDismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_select_obs_msg;
    }

    // 关闭回调接口
    public interface OnDismissCallback {
        void onDismiss();
    }

    // 选择回调接口
    public interface OnSelectCallback {

        /**
         * The flags tell the receiver which of the three lists the position belongs to.
         */
        void onSelect(int position,boolean isName,boolean isTarget);

    }


}
