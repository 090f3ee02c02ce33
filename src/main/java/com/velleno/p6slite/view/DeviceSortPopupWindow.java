/*
 * Sort menu for one list item, shown as a popup laid exactly over that item, with top, up, down
 * and cancel buttons. The item view and its position are fixed at construction, and show builds
 * and displays the popup. Each move button closes the popup before passing the stored position to
 * the optional ActionListener.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.velleno.p6slite.R;

public class DeviceSortPopupWindow {
    private Context mContext;
    private PopupWindow mPopupWindow;
    private View mListItem;
    private int mPosition;
    private ActionListener mListener;

    public DeviceSortPopupWindow(Context context, View view, int position) {
        mContext = context;
        mListItem = view;
        mPosition = position;
    }

    public void show() {
        int[] location = new int[2];
        // Screen coordinates of the item. With NO_GRAVITY they place the popup's top-left corner
        // on the item's, and the popup takes the item's width and height so it covers the item.
        mListItem.getLocationOnScreen(location);
        int height = mListItem.getHeight();

        // 1.创建自定义布局view
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.layout_device_sort, null);
        // 2.创建PopupWindow
        mPopupWindow = new PopupWindow(popupView, mListItem.getWidth(), height);
        // A background is set together with outside-touchable so that a tap outside the popup
        // closes it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setOutsideTouchable(true);
        // 3.显示PopupWindow
        mPopupWindow.showAtLocation(mListItem, Gravity.NO_GRAVITY, location[0], location[1]);

        // 置顶
        popupView.findViewById(R.id.move_top_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first means the listener runs with the popup already gone. The listener
                // may be null, in which case the tap only closes the menu.
                dismissPopupWindow();
                if (mListener != null) {
                    mListener.onMoveTop(mPosition);
                }
            }
        });

        // 上移
        popupView.findViewById(R.id.move_up_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                if (mListener != null) {
                    mListener.onMoveUp(mPosition);
                }
            }
        });

        // 下移
        popupView.findViewById(R.id.move_down_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                if (mListener != null) {
                    mListener.onMoveDown(mPosition);
                }
            }
        });

        // 取消
        popupView.findViewById(R.id.sort_return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void dismissPopupWindow() {
        // Does nothing if show was never called or the popup is already closed.
        if (isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void setOnActionListener(ActionListener listener) {
        mListener = listener;
    }

    /**
     * Each callback receives the position given to the constructor.
     */
    public interface ActionListener {

        void onMoveTop(int position);

        void onMoveUp(int position);

        void onMoveDown(int position);

    }
}
