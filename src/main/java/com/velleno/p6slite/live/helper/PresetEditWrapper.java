/*
 * Attaches a custom LivePresetSetKeyboard to the parent of an EditText in place of normal typing.
 * Text from the keyboard replaces the field's content with the cursor at the end. Focus shows or
 * hides the keyboard, a click on the field toggles it, and the keyboard's back action goes to an
 * optional listener.
 */
package com.velleno.p6slite.live.helper;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velleno.p6slite.interfaces.LiveKeyboardCallback;
import com.velleno.p6slite.live.view.LivePresetSetKeyboard;

public class PresetEditWrapper {

    private EditText etEdit;
    private ViewGroup mParent;
    private LivePresetSetKeyboard mKeyboard;
    private OnBackClickListener mListener;

    /**
     * The EditText must already have a ViewGroup parent, because the keyboard is built inside it.
     */
    public PresetEditWrapper(EditText viewById) {
        this.etEdit = viewById;
        this.mParent = (ViewGroup) viewById.getParent();
        initKeyboard();
    }

    private void initKeyboard() {
        mKeyboard = new LivePresetSetKeyboard(mParent);
        mKeyboard.setKeyboardCallback(new LiveKeyboardCallback() {
            @Override
            public void onResult(String text) {
                etEdit.setText(text);
                if (TextUtils.isEmpty(text)) {
                    // The cursor goes to the end of the new text, or to 0 when the text is empty.
                    etEdit.setSelection(0);
                } else {
                    etEdit.setSelection(text.length());
                }
            }

            @Override
            public void onBack() {
                // The listener is read at call time, so it may be set after construction; until
                // then back does nothing.
                if (mListener != null) {
                    mListener.onBackClicked();
                }
            }
        });
        etEdit.setOnFocusChangeListener((v, hasFocus) -> {
            mKeyboard.show(hasFocus);
        });
        etEdit.setOnClickListener(v -> {
            boolean show = mKeyboard.isShow();
            mKeyboard.show(!show);
        });
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        this.mListener = listener;
    }

    public interface OnBackClickListener {
        void onBackClicked();
    }
}
