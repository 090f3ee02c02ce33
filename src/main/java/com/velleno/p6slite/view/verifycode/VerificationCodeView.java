/*
 * Builds a row of CODE_LENGTH equal boxes and lays a transparent, cursorless EditText over them at
 * the same height. A TextWatcher copies each character of the field into its box after every edit.
 * Tapping the view focuses the field and asks for the soft keyboard. The field's text is the real
 * value, read by getInputContent and cleared by clearInputContent.
 */
package com.velleno.p6slite.view.verifycode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Code input shown as one box per character. Typing goes into a hidden field; the boxes show what
 * was typed, and tapping the view brings up the keyboard.
 */
public class VerificationCodeView extends FrameLayout {
    /**
     * Sets the number of boxes, the size of mBoxes and the LengthFilter cap, so all three stay in
     * step.
     */
    private static final int CODE_LENGTH = 4;

    private final EditText mEditText;
    private final TextView[] mBoxes = new TextView[CODE_LENGTH];

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int margin = dp(6);
        // Zero width with weight 1 makes the boxes share the row's width equally, with 6dp margins
        // on each side of every box.
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            box.setTextColor(Color.parseColor("#333333"));
            GradientDrawable bg = new GradientDrawable();
            bg.setStroke(dp(1), Color.parseColor("#CCCCCC"));
            bg.setCornerRadius(dp(4));
            box.setBackground(bg);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(44), 1);
            lp.setMargins(margin, 0, margin, 0);
            row.addView(box, lp);
            mBoxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The only input target; the boxes are plain TextViews that just mirror its text.
        mEditText = new EditText(context);
        mEditText.setBackground(null);
        mEditText.setCursorVisible(false);
        // Transparent text and no cursor keep the typed characters hidden, so only the boxes show
        // them.
        mEditText.setTextColor(Color.TRANSPARENT);
        // The field holds at most CODE_LENGTH characters; longer input or pastes are cut off.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < CODE_LENGTH; i++) {
                    // Every box is rewritten on each change, so a deleted character also empties
                    // its box. Example: with "12" typed, boxes 0 and 1 show 1 and 2, and boxes 2
                    // and 3 are blank.
                    mBoxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
            }
        });
        // Added after the row, so it sits on top in the FrameLayout and covers the boxes at their
        // 44dp height.
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
        setOnClickListener(v -> {
            mEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // No keyboard request is made if the input method service is unavailable.
            if (imm != null) imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        });
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setInputType(int type) {
        // Replaces the whole input type, including the no-suggestions flag set in the constructor.
        mEditText.setInputType(type);
    }

    public String getInputContent() {
        return mEditText.getText().toString();
    }

    public void clearInputContent() {
        // Setting empty text fires afterTextChanged, which blanks every box.
        mEditText.setText("");
    }
}
