// Stand-in for Android-PickerView (not served): a one-wheel option picker that reports the chosen index.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * Shows the caller's layout with a wheel of the options (in the layout's "optionspicker" group if it
 * has one, else below it) at the bottom of the decor view, or in a dialog. returnData() hands the
 * index under the wheel's centre line to the listener.
 */
public class OptionsPickerView<T> {

    private final Context mContext;
    private final OnOptionsSelectListener mListener;
    private final boolean mDialogMode;
    private final boolean mOutSideCancelable;
    private final ViewGroup mDecorView;
    private final LinearLayout mPanel;
    private final FrameLayout mOverlay;
    private final Wheel mWheel;
    private Dialog mDialog;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int layoutRes, CustomListener customListener,
                             boolean dialog, int textColorCenter, int textSizeSp, boolean outSideCancelable,
                             int itemVisibleCount, float lineSpacingMultiplier, ViewGroup decorView) {
        mContext = context;
        mListener = listener;
        // When no decor view is given, this stub falls back to a dialog, whereas the library uses
        // the activity window's decor view as the parent when none is set.
        mDialogMode = dialog || decorView == null;
        mOutSideCancelable = outSideCancelable;
        mDecorView = decorView;
        float textPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                context.getResources().getDisplayMetrics());
        mWheel = new Wheel(context, textPx, textColorCenter, itemVisibleCount, lineSpacingMultiplier);

        mPanel = new LinearLayout(context);
        mPanel.setOrientation(LinearLayout.VERTICAL);
        mPanel.setBackgroundColor(Color.WHITE);
        mPanel.setClickable(true);
        ViewGroup wheelParent = mPanel;
        if (layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(layoutRes, mPanel, false);
            mPanel.addView(custom);
            int id = context.getResources().getIdentifier("optionspicker", "id", context.getPackageName());
            View holder = id == 0 ? null : custom.findViewById(id);
            if (holder instanceof ViewGroup) {
                wheelParent = (ViewGroup) holder;
            }
            if (customListener != null) {
                customListener.customLayout(custom);
            }
        }
        wheelParent.addView(mWheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mOverlay = new FrameLayout(context);
        mOverlay.setBackgroundColor(0x60000000);
        mOverlay.setOnClickListener(v -> {
            if (mOutSideCancelable) {
                dismiss();
            }
        });
    }

    /** The options; IPickerViewData items show getPickerViewText(), others toString(). */
    public void setPicker(List<T> options) {
        String[] labels = new String[options == null ? 0 : options.size()];
        for (int i = 0; i < labels.length; i++) {
            T o = options.get(i);
            labels[i] = o instanceof IPickerViewData ? ((IPickerViewData) o).getPickerViewText() : String.valueOf(o);
        }
        mWheel.setItems(labels);
    }

    public void setSelectOptions(int option1) {
        mWheel.setSelected(option1);
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        if (mDialogMode) {
            mDialog = new Dialog(mContext);
            mDialog.setContentView(mPanel);
            mDialog.setCancelable(mOutSideCancelable);
            mDialog.setCanceledOnTouchOutside(mOutSideCancelable);
            if (mDialog.getWindow() != null) {
                mDialog.getWindow().setGravity(Gravity.BOTTOM);
            }
            mDialog.show();
        } else {
            mOverlay.addView(mPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            mDecorView.addView(mOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private boolean isShowing() {
        return mDialogMode ? mDialog != null && mDialog.isShowing() : mOverlay.getParent() != null;
    }

    public void dismiss() {
        if (mDialogMode) {
            if (mDialog != null) {
                mDialog.dismiss();
                ((ViewGroup) mPanel.getParent()).removeView(mPanel);
                mDialog = null;
            }
        } else if (mOverlay.getParent() != null) {
            // The panel is removed at once, whereas the library first plays its exit animation and
            // removes the view after it ends.
            mDecorView.removeView(mOverlay);
            mOverlay.removeView(mPanel);
        }
    }

    /** Reports the current choice to the listener. */
    public void returnData() {
        if (mListener != null && mWheel.getItemCount() > 0) {
            // This stub has only one wheel, so the second and third indexes are always 0 and the
            // view is null, whereas the library passes the current positions of its linked wheels.
            mListener.onOptionsSelect(mWheel.getSelected(), 0, 0, null);
        }
    }

    /** Rows of text, the selected one on the centre line; dragging moves by whole rows. */
    private static final class Wheel extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mLinePaint = new Paint();
        private final int mCenterColor;
        private final int mVisible;
        private final float mItemHeight;
        private String[] mItems = new String[0];
        private int mSelected;
        private float mOffset;
        private float mLastY;

        Wheel(Context context, float textPx, int centerColor, int visible, float lineSpacing) {
            super(context);
            mPaint.setTextSize(textPx);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mLinePaint.setColor(Color.rgb(213, 213, 213));
            mCenterColor = centerColor;
            mVisible = Math.max(3, visible % 2 == 0 ? visible + 1 : visible);
            mItemHeight = textPx * Math.max(1f, Math.min(4f, lineSpacing));
        }

        void setItems(String[] items) {
            mItems = items;
            setSelected(mSelected);
        }

        void setSelected(int index) {
            mSelected = Math.max(0, Math.min(index, mItems.length - 1));
            mOffset = 0f;
            invalidate();
        }

        int getSelected() {
            return mSelected;
        }

        int getItemCount() {
            return mItems.length;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    (int) (mItemHeight * mVisible));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float center = getHeight() / 2f;
            float textMid = (mPaint.descent() + mPaint.ascent()) / 2f;
            int half = mVisible / 2 + 1;
            for (int i = -half; i <= half; i++) {
                int index = mSelected + i;
                if (index < 0 || index >= mItems.length) {
                    continue;
                }
                float y = center + i * mItemHeight - mOffset;
                mPaint.setColor(i == 0 ? mCenterColor : Color.rgb(168, 168, 168));
                canvas.drawText(mItems[index], getWidth() / 2f, y - textMid, mPaint);
            }
            canvas.drawLine(0, center - mItemHeight / 2f, getWidth(), center - mItemHeight / 2f, mLinePaint);
            canvas.drawLine(0, center + mItemHeight / 2f, getWidth(), center + mItemHeight / 2f, mLinePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = e.getY();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    mOffset += mLastY - e.getY();
                    mLastY = e.getY();
                    while (mOffset > mItemHeight / 2f && mSelected < mItems.length - 1) {
                        mSelected++;
                        mOffset -= mItemHeight;
                    }
                    while (mOffset < -mItemHeight / 2f && mSelected > 0) {
                        mSelected--;
                        mOffset += mItemHeight;
                    }
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release the leftover offset is simply dropped, with no fling or settle
                    // animation, whereas the library's wheel keeps scrolling by inertia and then
                    // eases to the nearest row.
                    mOffset = 0f;
                    invalidate();
                    return true;
                default:
                    return true;
            }
        }
    }
}
