// Stand-in for the parkingwang plate keyboard (not served): a row of one-character fields for a licence plate.
package com.parkingwang.keyboard.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Seven fields (eight when the 8th is shown, for new-energy plates). A tapped field becomes the
 * selected one; the keyboard writes into the selected field and moves on to the next.
 */
public class InputView extends LinearLayout {

    /** Told which field was selected, so the keyboard can show the keys for it. */
    public interface OnFieldSelectedListener {
        void onFieldSelected(int index);
    }

    private final TextView[] mFields = new TextView[8];
    private int mSelected = -1;
    private OnFieldSelectedListener mListener;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < mFields.length; i++) {
            TextView field = new TextView(context);
            field.setGravity(Gravity.CENTER);
            field.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            field.setTextColor(Color.BLACK);
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            field.setPadding(0, pad, 0, pad);
            final int index = i;
            field.setOnClickListener(v -> select(index));
            addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            mFields[i] = field;
        }
        mFields[7].setVisibility(GONE);
        refresh();
    }

    public void set8thVisibility(boolean visible) {
        mFields[7].setVisibility(visible ? VISIBLE : GONE);
        if (!visible && mSelected == 7) {
            select(6);
        }
    }

    /** Selects the first field, which brings up the keyboard when one is attached. */
    public void performFirstFieldView() {
        select(0);
    }

    public void setOnFieldSelectedListener(OnFieldSelectedListener listener) {
        mListener = listener;
    }

    public int getSelectedIndex() {
        return mSelected;
    }

    /** Writes text into the selected field and selects the next visible one. */
    public void inputKey(String text) {
        if (mSelected < 0) {
            return;
        }
        mFields[mSelected].setText(text);
        int next = mSelected + 1;
        if (next < mFields.length && mFields[next].getVisibility() == VISIBLE) {
            select(next);
        } else {
            refresh();
        }
    }

    /** Clears the selected field, or the one before it when the selected one is empty. */
    public void deleteLast() {
        if (mSelected < 0) {
            return;
        }
        if (mFields[mSelected].getText().length() == 0 && mSelected > 0) {
            select(mSelected - 1);
        }
        mFields[mSelected].setText("");
        refresh();
    }

    private void select(int index) {
        mSelected = index;
        refresh();
        if (mListener != null) {
            mListener.onFieldSelected(index);
        }
    }

    private void refresh() {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < mFields.length; i++) {
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setStroke((int) Math.max(1f, density), i == mSelected ? Color.rgb(65, 140, 255) : Color.LTGRAY);
            mFields[i].setBackground(border);
        }
    }
}
