/*
 * A numeric keypad popup that builds a preset number one digit at a time and passes it to a
 * listener, either to store it or to go to it. The digits live in a shared buffer, ptzStr, and
 * each key press copies that buffer into the text field. Each digit key appends its digit, then
 * removes it again if the value would exceed 256. The set and goto keys reject an empty or zero
 * value and do nothing while no listener has been installed through setListener.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.ToastUtil;

/**
 * The PtzPresetPoint type argument satisfies the base class, but setData ignores the bean, so the
 * keypad holds no preset data of its own.
 */
public class PTZMorePresetPopupWindow extends BasePTZPopupWindow<com.velleno.p6slite.model.ptz.PtzPresetPoint>{
    /**
     * Stays null until setListener is called; the set and goto handlers check it and otherwise
     * drop the request silently.
     */
    private PresetPointPopupWindow.OnPresetPointListener mListener;
    /**
     * The set and goto handlers read this buffer, never etPointer, so text that reaches the field
     * by any other route is not used. Every handler shares it, and it is not cleared when the
     * popup is dismissed.
     */
    private StringBuffer ptzStr = new StringBuffer();
    /**
     * Display only: each handler that changes ptzStr rewrites this field and moves the caret to
     * its end.
     */
    private EditText etPointer;
    public PTZMorePresetPopupWindow(Context context, View rootView) {
        super(context, rootView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_more_preset;
    }

    @Override
    protected void initView(View view) {
        etPointer = (EditText) view.findViewById(R.id.ptz_pointer_et);
        TextView tvSet = view.findViewById(R.id.ptz_pointer_set);
        TextView tvGoto = view.findViewById(R.id.ptz_pointer_goto);
        TextView tvDel = view.findViewById(R.id.live_ptz_dialog_delete);
        TextView tvColse = view.findViewById(R.id.live_ptz_dialog_faker);
        TextView tv0 = view.findViewById(R.id.live_ptz_dialog_0);
        TextView tv1 = view.findViewById(R.id.live_ptz_dialog_1);
        TextView tv2 = view.findViewById(R.id.live_ptz_dialog_2);
        TextView tv3 = view.findViewById(R.id.live_ptz_dialog_3);
        TextView tv4 = view.findViewById(R.id.live_ptz_dialog_4);
        TextView tv5 = view.findViewById(R.id.live_ptz_dialog_5);
        TextView tv6 = view.findViewById(R.id.live_ptz_dialog_6);
        TextView tv7 = view.findViewById(R.id.live_ptz_dialog_7);
        TextView tv8 = view.findViewById(R.id.live_ptz_dialog_8);
        TextView tv9 = view.findViewById(R.id.live_ptz_dialog_9);
        tvSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length check must come before parseInt, because parsing an empty string
                // throws NumberFormatException.
                if ((ptzStr.toString()).length() == 0) {
                    ToastUtil.showToast(mContext,mContext.getString(R.string.ptz_point_tips));
                } else {
                    // Zero is not a valid preset; any run of zeros such as "000" parses to 0 and
                    // shows the tip. "007" parses to 7 and is accepted.
                    if (Integer.parseInt(ptzStr.toString()) == 0) {
                        ToastUtil.showToast(mContext,mContext.getString(R.string.ptz_point_tips));
                    } else   if (mListener != null) {
                        mListener.onAddPresetPoint(null, Integer.parseInt(ptzStr.toString()), 2);
                    }
                }
            }
        });

        // Applies the same empty and zero checks as the set key, but asks the listener to use the
        // preset instead of adding one.
        tvGoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((ptzStr.toString()).length() == 0) {
                    ToastUtil.showToast(mContext,mContext.getString(R.string.ptz_point_tips));
                } else {
                    if (Integer.parseInt(ptzStr.toString()) == 0) {
                        ToastUtil.showToast(mContext,mContext.getString(R.string.ptz_point_tips));
                    } else  if (mListener != null) {
                        mListener.onUsePresetPoint(null, Integer.parseInt(ptzStr.toString()));
                    }
                }
            }
        });

        // Works as a backspace on the buffer, removing the last digit entered.
        tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard prevents deleteCharAt(-1) on an empty buffer, which would throw
                // StringIndexOutOfBoundsException.
                if ((ptzStr.toString()).length() > 0) {
                    ptzStr = ptzStr.deleteCharAt(ptzStr.length() - 1);
                    etPointer.setText(ptzStr.toString());
                    etPointer.setSelection(etPointer.length());
                }

            }
        });

        // Digit keys work the same way: append, parse, and roll back if the value exceeds 256.
        // This caps the value at three significant digits, so parseInt cannot overflow.
        tv0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("0");
                // Example: a buffer of "25" becomes "250", which is allowed. From "26", pressing 0
                // gives 260, so the tip is shown and the buffer goes back to "26".
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mContext,mContext.getString(R.string.ptz_point_set_tips));
                    ptzStr = ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                // This runs even after a rollback, so the field always matches the buffer.
                etPointer.setText(ptzStr.toString());
                etPointer.setSelection(etPointer.length());
            }
        });
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("1");
                // From "25", pressing 1 gives 251, which is kept. From "256", pressing any digit
                // gives a four-digit value above 256 and is rolled back.
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mContext,mContext.getString(R.string.ptz_point_set_tips));
                    ptzStr = ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
                etPointer.setSelection(etPointer.length());
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("2");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mContext,mContext.getString(R.string.ptz_point_set_tips));
                    ptzStr = ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
                etPointer.setSelection(etPointer.length());
            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("3");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mContext,mContext.getString(R.string.ptz_point_set_tips));
                    ptzStr = ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
                etPointer.setSelection(etPointer.length());
            }
        });
        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("4");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mContext,mContext.getString(R.string.ptz_point_set_tips));
                    ptzStr = ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
                etPointer.setSelection(etPointer.length());
            }
        });
        tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("5");
                // From "25", pressing 5 gives 255, which is kept; from "26", it gives 265, which
                // is removed again.
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mContext,mContext.getString(R.string.ptz_point_set_tips));
                    ptzStr = ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
                etPointer.setSelection(etPointer.length());
            }
        });
        tv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("6");
                // 256 itself passes because the test is strictly greater than. From "25" this key
                // gives 256 and is kept; from "25" the 7 key would give 257 and be refused.
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mContext,mContext.getString(R.string.ptz_point_set_tips));
                    ptzStr = ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
                etPointer.setSelection(etPointer.length());
            }
        });
        tv7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("7");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mContext,mContext.getString(R.string.ptz_point_set_tips));
                    ptzStr = ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
                etPointer.setSelection(etPointer.length());
            }
        });
        tv8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("8");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mContext,mContext.getString(R.string.ptz_point_set_tips));
                    ptzStr = ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
                etPointer.setSelection(etPointer.length());
            }
        });
        tv9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("9");
                // From "2", pressing 9 gives 29, which is kept. From "29", it gives 299, which is
                // removed again.
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mContext,mContext.getString(R.string.ptz_point_set_tips));
                    ptzStr = ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
                etPointer.setSelection(etPointer.length());
            }
        });

        // Closing only dismisses the popup; the typed digits stay in ptzStr and etPointer.
        tvColse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Intentionally empty: the keypad does not read preset data from the bean.
     */
    @Override
    public void setData(com.velleno.p6slite.model.ptz.PtzPresetPoint bean) {

    }

    /**
     * Empty because every click listener is attached inside initView.
     */
    @Override
    protected void initListener() {

    }

    /**
     * Replaces any earlier listener; passing null turns the set and goto keys back into no-ops
     * apart from their tips.
     */
    public void setListener(PresetPointPopupWindow.OnPresetPointListener listener) {
        mListener = listener;
    }
}
