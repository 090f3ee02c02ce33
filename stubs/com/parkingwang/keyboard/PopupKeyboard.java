// Stand-in for the parkingwang plate keyboard (not served): a key pad at the bottom of the activity that fills an InputView.
package com.parkingwang.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.parkingwang.keyboard.view.InputView;

import java.util.ArrayList;
import java.util.List;

/**
 * The first field gets the province characters, the others letters (no I/O) and digits, plus a
 * delete key and, unless hidden, an OK key that closes the pad.
 */
public class PopupKeyboard {

    private static final String PROVINCES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";
    private static final String CHARS = "1234567890QWERTYUPASDFGHJKLZXCVBNM";
    private static final String DELETE = "⌫";
    private static final String OK = "OK";
    private static final int PER_ROW = 10;

    private final Context mContext;
    private final KeyboardEngine mEngine = new KeyboardEngine();
    private final KeyboardInputController mController = new KeyboardInputController();
    private InputView mInputView;
    private Activity mActivity;
    private LinearLayout mPad;

    public PopupKeyboard(Context context) {
        mContext = context;
    }

    /** The pad appears in the activity whenever a field of inputView is selected. */
    public void attach(InputView inputView, Activity activity) {
        mInputView = inputView;
        mActivity = activity;
        inputView.setOnFieldSelectedListener(this::show);
    }

    public KeyboardEngine getKeyboardEngine() {
        return mEngine;
    }

    public KeyboardInputController getController() {
        return mController;
    }

    private void show(int fieldIndex) {
        if (mPad == null) {
            mPad = new LinearLayout(mContext);
            mPad.setOrientation(LinearLayout.VERTICAL);
            mPad.setBackgroundColor(Color.rgb(210, 213, 219));
        }
        mPad.removeAllViews();
        String keys = fieldIndex == 0 ? PROVINCES : CHARS;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < keys.length(); i++) {
            list.add(String.valueOf(keys.charAt(i)));
        }
        list.add(DELETE);
        if (!mEngine.mHideOKKey) {
            list.add(OK);
        }
        LinearLayout row = null;
        for (int i = 0; i < list.size(); i++) {
            if (i % PER_ROW == 0) {
                row = new LinearLayout(mContext);
                mPad.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            final String key = list.get(i);
            Button b = new Button(mContext);
            b.setText(key);
            b.setAllCaps(false);
            b.setPadding(0, 0, 0, 0);
            b.setOnClickListener(v -> onKey(key));
            row.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        if (mPad.getParent() == null) {
            FrameLayout content = mActivity.findViewById(android.R.id.content);
            content.addView(mPad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    private void dismiss() {
        if (mPad != null && mPad.getParent() != null) {
            ((ViewGroup) mPad.getParent()).removeView(mPad);
        }
    }

    private void onKey(String key) {
        if (mController.mDebug) {
            Log.d("PopupKeyboard", "key " + key + " at field " + mInputView.getSelectedIndex());
        }
        if (OK.equals(key)) {
            dismiss();
        } else if (DELETE.equals(key)) {
            mInputView.deleteLast();
        } else {
            mInputView.inputKey(key);
        }
    }

    /** Which keys the pad offers. */
    public static class KeyboardEngine {
        private boolean mHideOKKey;

        public void setHideOKKey(boolean hide) {
            mHideOKKey = hide;
        }
    }

    /** How key presses reach the fields. */
    public static class KeyboardInputController {
        private boolean mDebug;

        /** Logs each key press. */
        public void setDebugEnabled(boolean debug) {
            mDebug = debug;
        }
    }
}
