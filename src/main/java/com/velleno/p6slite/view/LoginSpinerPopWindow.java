/*
 * Shows a drop-down list of saved login strings below an anchor view, with a delete control on
 * each row. Row taps go to the caller's listener. A delete removes the entry, refreshes the
 * adapter and saves the remaining list through SharedPreferenceUtil; once the list is empty, it
 * dismisses the window and notifies OnDeleteAllListener. The list is kept by reference and changed
 * in place, so the caller's list shrinks too. showDeleteDialog offers a confirmed path to the same
 * deletion.
 */
package com.velleno.p6slite.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;

import java.util.List;

public class LoginSpinerPopWindow extends PopupWindow {
    protected LayoutInflater inflater;
    protected MyAdapter mAdapter;
    protected ListView mListView;
    protected List<String> list;
    protected Context mContext;
    protected OnDeleteAllListener mListener;

    public LoginSpinerPopWindow(Context context, List<String> list, AdapterView.OnItemClickListener clickListener) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.list = list;
        mContext = context;
        init(clickListener);
    }

    private void init(AdapterView.OnItemClickListener clickListener) {
        View view = inflater.inflate(R.layout.login_window_layout, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 40 dip per row, capped at a third of the screen height, otherwise wrap_content. For
        // example, 10 rows at 120 px each is 1200 px; on a 2400 px screen that is above 800, so
        // the height is 800.
        int h = ScreenUtils.dip2px(mContext, 40) * list.size();
        int maxHeight = ScreenUtils.getScreenHeight(mContext) / 3;
        setHeight(h > maxHeight ? maxHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A background drawable is set together with outside-touchable and focusable so that
        // touches outside the window can dismiss it.
        ColorDrawable dw = new ColorDrawable(0x00);
        setOutsideTouchable(true);
        setBackgroundDrawable(dw);
        mListView = view.findViewById(R.id.listview);
        mListView.setAdapter(mAdapter = new MyAdapter());
        mListView.setOnItemClickListener(clickListener);
    }

    /**
     * Recomputes the height because the list may have shrunk since construction, then matches the
     * anchor's width; the first setWidth is replaced.
     */
    public void showAsDropDown(View parent) {
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        int h = ScreenUtils.dip2px(mContext, 40) * list.size();
        int maxHeight = ScreenUtils.getScreenHeight(mContext) / 3;
        setHeight(h > maxHeight ? maxHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(parent.getWidth());
        super.showAsDropDown(parent);
    }


    /**
     * Deletes with no confirmation; showDeleteDialog runs the same deleteItem after OK.
     */
    protected void delete(int id) {
        deleteItem(id);
    }

    /**
     * id is a list position, as passed from the adapter.
     */
    protected void showDeleteDialog(final int id) {
        new AlertDialog.Builder(mContext)
                .setMessage(mContext.getText(R.string.tips_remove_account_confirm))
                .setTitle(mContext.getText(R.string.tips_warning))
                .setPositiveButton(mContext.getText(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                deleteItem(id);
                            }
                        }
                ).setNegativeButton(
                mContext.getText(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        ).create().show();
    }

    protected void deleteItem(final int id) {
        // Removes by index, so id must be within 0..size-1 or remove throws.
        this.list.remove(id);
        // Even when the window is dismissed, the adapter is notified and the now-empty list is
        // saved.
        if (this.list.size() == 0) {
            dismiss();
        }
        this.mAdapter.notifyDataSetChanged();
        SharedPreferenceUtil.saveLoginArray(mContext.getApplicationContext(), list);
        // The listener fires only when the last entry is removed.
        if (list != null && list.isEmpty()) {
            if (mListener != null) {
                mListener.onDeleteAll();
            }
        }
    }

    public void setOnDeleteAllListener(OnDeleteAllListener listener) {
        mListener = listener;
    }

    public interface OnDeleteAllListener {
        void onDeleteAll();
    }

    protected class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, matching the index given to delete.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and keep their child views in a ViewHolder tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.login_list_item, null, false);

                holder.ll_delete = convertView.findViewById(R.id.delete);
                holder.tv_msgTextView = convertView.findViewById(R.id.tv_list_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_msgTextView.setText(getItem(position).toString());
            // Set again on every bind because a recycled row may now show a different position.
            holder.ll_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(position);
                }
            });
            return convertView;
        }
    }

    private class ViewHolder {
        LinearLayout ll_delete;
        TextView tv_msgTextView;
    }

}
