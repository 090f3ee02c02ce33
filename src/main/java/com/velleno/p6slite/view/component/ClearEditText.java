/*
 * Builds the field from two children of a FrameLayout: a single-line EditText across the full
 * width, and a square clear button laid over its end edge. A TextWatcher on the EditText and the
 * setEnabled override both call updateClear, so the button's visibility follows the text length
 * and the enabled state. Text access, watchers and enabling are passed through to the inner
 * EditText.
 */
package com.velleno.p6slite.view.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An input line with a clear button at its end, shown while the line holds text; tapping the
 * button empties it. The text is read and written as a String.
 */
public class ClearEditText extends FrameLayout {
    private final EditText mEditText;
    private final ImageView mClear;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Side of the clear button: 36dp converted to pixels. It is also used as the EditText's
        // end padding, so typed text stops before the button instead of running under it.
        int button = dp(36);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        mEditText.setPadding(mEditText.getPaddingLeft(), mEditText.getPaddingTop(), button, mEditText.getPaddingBottom());
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        mClear = new ImageView(context);
        mClear.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mClear.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Clearing goes through setText, so the TextWatcher below runs and hides the button.
        mClear.setOnClickListener(v -> mEditText.setText(""));
        addView(mClear, new LayoutParams(button, button, Gravity.END | Gravity.CENTER_VERTICAL));

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClear();
            }
        });
        // Sets the starting state, which hides the button while the field is empty.
        updateClear();
    }

    private int dp(float v) {
        // The cast truncates toward zero, so 36dp at density 1.5 gives 54 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private void updateClear() {
        // The button shows only when both hold; a disabled field with text still hides it.
        mClear.setVisibility(mEditText.length() > 0 && isEnabled() ? View.VISIBLE : View.GONE);
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setText(String text) {
        mEditText.setText(text);
        // Puts the cursor after the new text instead of at the start.
        mEditText.setSelection(mEditText.length());
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The enabled state is set on the frame and on the inner EditText, then the button is
        // re-evaluated.
        super.setEnabled(enabled);
        mEditText.setEnabled(enabled);
        updateClear();
    }
}
