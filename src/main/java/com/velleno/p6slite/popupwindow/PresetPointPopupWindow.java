/*
 * Drives a three-tab popup for pan-tilt-zoom preset points. The set tab checks a typed number and
 * asks the listener to store it. The use tab lists stored points and recalls one, either by
 * tapping it or by typing its number. The level tab has its own digit pad for numbers up to 256.
 * The set and use fields share one in-window numeric keyboard adapter, which is rebound to
 * whichever field is active. The point list mList is filled by setData or setList, shown by
 * mAdapter and shrunk by deletePoint, and every device action is sent out through
 * OnPresetPointListener.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.KeyBoardAdapter;
import com.velleno.p6slite.adapter.PtzPresetPointListAdapter;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.WifiCustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses PtzPresetPoint as its data type, so setData receives one point at a time and merges it into
 * the shown list.
 */
public class PresetPointPopupWindow extends BasePTZPopupWindow<PtzPresetPoint> {

    /**
     * Codes passed as the third argument of onAddPresetPoint: TYPE_NOMARL comes from the set tab's
     * sure button together with mList, and TYPE_LEVEL comes from the level pad's set button with a
     * null list.
     */
    public static final int TYPE_NOMARL = 1;
    public static final int TYPE_LEVEL = 2;

    /**
     * Set tab header, underline, label and number field; clicking the header selects this tab, and
     * the field opens the shared keyboard.
     */
    private View rlSetTitle, rlSetPage;
    private View vSetTitleUnderLine;
    private TextView tvSetTitle;
    private EditText etSetPoint;

    /**
     * Use tab widgets; etUsePoint is also written by the list adapter when the user taps a point.
     */
    private View rlUseTitle, rlUsePage;
    private View vUseTitleUnderLine;
    private TextView tvUseTitle;
    private EditText etUsePoint;

    /**
     * Level tab widgets; etPointer is only ever written from ptzStr, never read back.
     */
    private View rlLevelTitle, rlLevelPage;
    private View vLevelTitleUnderLine;
    private TextView tvLevelTitle;
    private EditText etPointer;

    private RecyclerView rvUsePointList;
    private View mView;
    private List<PtzPresetPoint> mList;
    private PtzPresetPointListAdapter mAdapter;
    /**
     * Last point tapped in the list; only assigned in onItemSelect, and the use tab's sure button
     * falls back to it only when the use field is empty.
     */
    private PtzPresetPoint mSelPoint;

    private OnPresetPointListener mListener;

    private RelativeLayout layout_keyboard_set;
    private RelativeLayout layout_keyboard_use;
    private RecyclerView setGridView;
    private RecyclerView useGridView;
    /**
     * Twelve key entries in grid order: indexes 0 to 8 hold "1" to "9", 9 holds the ok label, 10
     * holds "0" and 11 holds "x"; showKeyBoard branches on these exact indexes.
     */
    private ArrayList<Map<String, String>> valueList;
    /**
     * One adapter instance is shared by both keyboard grids, so only one click listener is active
     * at a time, and showKeyBoard swaps it for the field being edited.
     */
    private KeyBoardAdapter adapter;
    /**
     * Digit buffer behind the level page; it keeps its contents across tab switches and is shared
     * by the digit, delete, set and go-to handlers.
     */
    private StringBuffer ptzStr = new StringBuffer();
    private RelativeLayout layout_edit, layout_select_all;
    private LinearLayout linear_edit;
    private TextView btn_delete, tv_select_all_cancel, tv_select_all, btn_cancel, btn_sure;
    private boolean isEdit = false;

    public PresetPointPopupWindow(Context context, View parent) {
        super(context, parent);
    }

    @Override
    protected void initView(View view) {
        // mView must be assigned before initRecyclerView, which finds the list through mView
        // rather than the view parameter.
        mView = view;
        rlSetTitle = view.findViewById(R.id.set_preset_point_title_layout);
        vSetTitleUnderLine = view.findViewById(R.id.set_preset_point_underline);
        tvSetTitle = (TextView) view.findViewById(R.id.set_preset_point_text);
        etSetPoint = (EditText) view.findViewById(R.id.set_preset_point_number_edit);

        rlUseTitle = view.findViewById(R.id.use_preset_point_title_layout);
        vUseTitleUnderLine = view.findViewById(R.id.use_preset_point_underline);
        tvUseTitle = (TextView) view.findViewById(R.id.use_preset_point_text);
        etUsePoint = (EditText) view.findViewById(R.id.use_preset_point_number_edit);

        initRecyclerView();

        rlSetPage = view.findViewById(R.id.layout_set_preset_point);
        rlUsePage = view.findViewById(R.id.layout_use_preset_point);

        // Builds the key list and the shared keyboard adapter before the focus and click listeners
        // below can call showKeyBoard.
        initKeyBoardView(view);

        rlLevelTitle = view.findViewById(R.id.level_preset_point_title_layout);
        vLevelTitleUnderLine = view.findViewById(R.id.level_preset_point_underline);
        tvLevelTitle = (TextView) view.findViewById(R.id.level_preset_point_text);
        etPointer = (EditText) view.findViewById(R.id.ptz_pointer_et);
        rlLevelPage = view.findViewById(R.id.ptz_pointer_layout);

        layout_edit = (RelativeLayout) view.findViewById(R.id.rl_edit);
        linear_edit = (LinearLayout) view.findViewById(R.id.linear_edit);
        layout_select_all = (RelativeLayout) view.findViewById(R.id.rl_select_all);

        btn_sure = (TextView) view.findViewById(R.id.use_preset_point_sure_btn);
        btn_cancel = (TextView) view.findViewById(R.id.use_preset_point_cancel_btn);
        btn_delete = (TextView) view.findViewById(R.id.btn_delete);
        tv_select_all_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_select_all = (TextView) view.findViewById(R.id.tv_select_all);

        // Enters multi-select mode: the edit row gives way to the select-all row and delete
        // button, and cancel and sure are hidden so a recall cannot be confirmed while points are
        // being picked.
        linear_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_edit.setVisibility(View.GONE);
                layout_select_all.setVisibility(View.VISIBLE);
                btn_delete.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
                btn_sure.setVisibility(View.GONE);
                mAdapter.setIsEdit(true);
            }
        });

        // Leaves multi-select mode and restores the normal buttons; all selections are cleared
        // before edit mode is switched off, so the next edit session starts with nothing picked.
        tv_select_all_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_edit.setVisibility(View.VISIBLE);
                layout_select_all.setVisibility(View.GONE);
                btn_delete.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.VISIBLE);
                btn_sure.setVisibility(View.VISIBLE);
                mAdapter.selectAll(false);
                mAdapter.setIsEdit(false);
            }
        });

        tv_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.selectAll(true);
            }
        });

        // The double-click guard drops rapid repeat taps, so a burst of taps opens one
        // confirmation dialog instead of several.
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DoubleClickAble.isPlayDoubleClick()){
                    return;
                }
                showDelDialog();
            }
        });

        // Level page controls; every handler below reads or changes the shared ptzStr buffer.
        TextView set = (TextView) view.findViewById(R.id.ptz_pointer_set);
        TextView goTo = (TextView) view.findViewById(R.id.ptz_pointer_goto);
        TextView delete = view.findViewById(R.id.live_ptz_dialog_delete);
        TextView faker = view.findViewById(R.id.live_ptz_dialog_faker);
        TextView zero = view.findViewById(R.id.live_ptz_dialog_0);
        TextView one = view.findViewById(R.id.live_ptz_dialog_1);
        TextView two = view.findViewById(R.id.live_ptz_dialog_2);
        TextView three = view.findViewById(R.id.live_ptz_dialog_3);
        TextView four = view.findViewById(R.id.live_ptz_dialog_4);
        TextView five = view.findViewById(R.id.live_ptz_dialog_5);
        TextView six = view.findViewById(R.id.live_ptz_dialog_6);
        TextView seven = view.findViewById(R.id.live_ptz_dialog_7);
        TextView eight = view.findViewById(R.id.live_ptz_dialog_8);
        TextView nine = view.findViewById(R.id.live_ptz_dialog_9);
        // Rejects an empty buffer and a value of zero with the same tip, for example "00" parses
        // to 0 and is refused; otherwise it sends the parsed number with a null list and
        // TYPE_LEVEL.
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ptzStr.toString().length()==0){
                    ToastUtil.showToast(mContext, mContext.getString(R.string.ptz_point_tips));
                    return;
                }
                if(Integer.parseInt(ptzStr.toString())==0){
                    ToastUtil.showToast(mContext, mContext.getString(R.string.ptz_point_tips));
                    return;
                }
                if (mListener != null) {
                    mListener.onAddPresetPoint(null, Integer.parseInt(ptzStr.toString()), PresetPointPopupWindow.TYPE_LEVEL);
                }
            }
        });
        // Applies the same empty and zero checks as the set key, then recalls by number alone,
        // passing a null point.
        goTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ptzStr.toString().length()==0){
                    ToastUtil.showToast(mContext, mContext.getString(R.string.ptz_point_tips));
                    return;
                }
                if(Integer.parseInt(ptzStr.toString())==0){
                    ToastUtil.showToast(mContext, mContext.getString(R.string.ptz_point_tips));
                    return;
                }
                if (mListener != null) {
                    mListener.onUsePresetPoint(null, Integer.parseInt(ptzStr.toString()));
                }
            }
        });
        // Backspace removes the last digit and rewrites the field with the cursor at the end; it
        // does nothing when the buffer is empty.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ptzStr.toString().length()>0) {
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                    etPointer.setText(ptzStr.toString());
                    etPointer.setSelection(etPointer.length());
                }
            }
        });
        // Each digit key appends first and then parses the whole buffer, undoing the digit with a
        // tip if the value exceeds 256, so the value stays between 0 and 256. For example, "25"
        // plus "7" gives 257 and is cut back to "25", while "25" plus "6" stays "256". Leading
        // zeros stay in the text: "0" then "5" shows "05", which parses to 5.
        zero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("0");
                if(Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }

                etPointer.setText(ptzStr.toString());
                etPointer.setSelection(etPointer.length());
            }
        });
        // The keys for 1 to 9 follow the zero key's append, check and undo steps, differing only
        // in the character appended.
        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("1");
                if(Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }

                etPointer.setText(ptzStr.toString());
                etPointer.setSelection(etPointer.length());
            }
        });
        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("2");
                if(Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
                etPointer.setSelection(etPointer.length());
            }
        });
        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("3");
                if(Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
                etPointer.setSelection(etPointer.length());
            }
        });
        four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("4");
                if(Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
                etPointer.setSelection(etPointer.length());
            }
        });
        five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("5");
                if(Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
                etPointer.setSelection(etPointer.length());
            }
        });
        six.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("6");
                if(Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
                etPointer.setSelection(etPointer.length());
            }
        });
        seven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("7");
                if(Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
                etPointer.setSelection(etPointer.length());
            }
        });
        eight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("8");
                if(Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
                etPointer.setSelection(etPointer.length());
            }
        });
        nine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("9");
                if(Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
                etPointer.setSelection(etPointer.length());
            }
        });

        // Tapping this view closes the popup.
        faker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Gaining focus opens the set keyboard bound to etSetPoint, and losing focus hides it, so
        // moving to another field closes it.
        etSetPoint.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    showKeyBoard(layout_keyboard_set,setGridView,etSetPoint);
                }else{
                    layout_keyboard_set.setVisibility(View.GONE);
                }
            }
        });

        // The click toggles the keyboard, which covers taps on a field that already has focus,
        // where the focus listener would not fire.
        etSetPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(layout_keyboard_set.getVisibility() == View.VISIBLE){
                    layout_keyboard_set.setVisibility(View.GONE);
                }else{
                    showKeyBoard(layout_keyboard_set,setGridView,etSetPoint);
                }
            }
        });

        // Mirrors the set field's focus handling for the use field and its own keyboard layout.
        etUsePoint.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    showKeyBoard(layout_keyboard_use,useGridView,etUsePoint);
                }else{
                    layout_keyboard_use.setVisibility(View.GONE);
                }
            }
        });

        // Toggles the use keyboard on taps made while the field already has focus.
        etUsePoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(layout_keyboard_use.getVisibility() == View.VISIBLE){
                    layout_keyboard_use.setVisibility(View.GONE);
                }else{
                    showKeyBoard(layout_keyboard_use,useGridView,etUsePoint);
                }
            }
        });
    }

    /**
     * Confirms a batch delete. The positive button removes each selected point through
     * deletePoint, then restores normal mode exactly as the select-all cancel does. The negative
     * button only closes the dialog and leaves edit mode and the selections in place.
     */
    private void showDelDialog(){
        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
        builder.setTitle(R.string.delete_preset_point);
        builder.hideEdit();
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                for (PtzPresetPoint ptzPresetPoint : mAdapter.getSelectPoint()) {
                    deletePoint(ptzPresetPoint);
                }

                layout_edit.setVisibility(View.VISIBLE);
                layout_select_all.setVisibility(View.GONE);
                btn_delete.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.VISIBLE);
                btn_sure.setVisibility(View.VISIBLE);
                mAdapter.selectAll(false);
                mAdapter.setIsEdit(false);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * valueList is built before the adapter that receives it; with three columns the twelve keys
     * form four rows: 1–3, 4–6, 7–9, then ok, 0 and x.
     */
    private void initKeyBoardView(View view){
        layout_keyboard_set = (RelativeLayout) view.findViewById(R.id.layout_keyboard_set);
        layout_keyboard_use = (RelativeLayout) view.findViewById(R.id.layout_keyboard_use);
        setGridView = (RecyclerView) view.findViewById(R.id.gv_set_keybord);
        useGridView = (RecyclerView) view.findViewById(R.id.gv_use_keybord);
        initValueList();
        adapter = new KeyBoardAdapter(mContext,valueList);
        setGridView.setLayoutManager(new GridLayoutManager(mContext,3));
        useGridView.setLayoutManager(new GridLayoutManager(mContext,3));
        setGridView.setAdapter(adapter);
        useGridView.setAdapter(adapter);
    }

    /**
     * Shows the given keyboard and rebinds the shared adapter's listener to this field and layout.
     * Positions 0 to 8 and 10 append that key's "name" to the trimmed text, position 9 (ok) hides
     * this keyboard, and position 11 (x) removes the last character. For example, text "1" plus
     * position 10 becomes "10". No length or range limit is applied here; the sure buttons check
     * the value.
     */
    private void showKeyBoard(final RelativeLayout relativeLayout , final RecyclerView gridView, final EditText editText){
        relativeLayout.setVisibility(View.VISIBLE);
        adapter.setListener(new KeyBoardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position<11 && position!=9){
                    String msg = editText.getText().toString().trim();
                    msg += valueList.get(position).get("name");
                    editText.setText(msg);
                    Editable ea = editText.getText();
                    editText.setSelection(ea.length());
                }else{
                    if (position == 9){
                        relativeLayout.setVisibility(View.GONE);
                    }

                    if (position == 11){
                        String msg = editText.getText().toString().trim();
                        if (msg.length()>0){
                            msg = msg.substring(0,msg.length()-1);
                            editText.setText(msg);
                            Editable ea = editText.getText();
                            editText.setSelection(ea.length());
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates the empty backing list and its adapter. Tapping a point stores it and writes its
     * position into etUsePoint. The delete action asks for confirmation of that single point.
     */
    private void initRecyclerView() {
        mList = new ArrayList<>();
        rvUsePointList = (RecyclerView) mView.findViewById(R.id.use_preset_point_list);
        rvUsePointList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mAdapter = new PtzPresetPointListAdapter(mContext, mList);
        mAdapter.setOnItemActionListener(new PtzPresetPointListAdapter.OnItemActionListener() {
            @Override
            public void onItemSelect(PtzPresetPoint presetPoint) {
                mSelPoint = presetPoint;
                // Because the field is now filled, the use sure button takes the typed-number path
                // rather than sending mSelPoint, unless the user clears the field.
                etUsePoint.setText("" + mSelPoint.position);
            }

            @Override
            public void onItemDelete(PtzPresetPoint presetPoint) {
                showDeleteDialog(presetPoint);
            }
        });

        rvUsePointList.setAdapter(mAdapter);
    }

    /**
     * The title puts the point's name into the resource string; only the positive button removes
     * the point.
     */
    private void showDeleteDialog(final PtzPresetPoint presetPoint) {
        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
        builder.setTitle(String.format(mContext.getString(R.string.delete_preset_point_title), presetPoint.name));
        builder.hideEdit();
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deletePoint(presetPoint);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Removes the point from mList by equality, reports it to the listener, and then refreshes the
     * list view.
     */
    private void deletePoint(PtzPresetPoint ptzPresetPoint){
        mList.remove(ptzPresetPoint);
        if (mListener != null)
            mListener.onDeletPresetPoint(ptzPresetPoint);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Opens on the set tab by default. It dereferences views found in initView, so those lookups
     * must already have run.
     */
    @Override
    protected void initListener() {
        selectSetTitle();

        rlSetTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSetTitle();
            }
        });

        rlUseTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectUseTitle();
            }
        });

        rlLevelTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLevelTitle();
            }
        });

        mView.findViewById(R.id.set_preset_point_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mView.findViewById(R.id.set_preset_point_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trims the input and strips leading zeros, then rejects an empty or all-zero
                // entry (null from checkValue) or more than three digits, then anything outside 1
                // to 48. For example, "007" becomes "7" and is accepted, "0049" becomes "49" and
                // is out of range, and "000" becomes null and shows the tip.
                String posItem = etSetPoint.getText().toString().trim();
                posItem = checkValue(posItem);
                if (TextUtils.isEmpty(posItem) || posItem.length() > 3) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.input_preset_point_num_tips_new));
                    return;
                }
                int pointItem = Integer.parseInt(posItem);
                if (pointItem < 1 || pointItem > 48) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.input_preset_point_num_tips_new));
                    return;
                }
                // A stored point is requested with the current list and TYPE_NOMARL; the list
                // itself is only changed later through setData.
                if (mListener != null)
                    mListener.onAddPresetPoint(mList, pointItem, TYPE_NOMARL);
            }
        });

        mView.findViewById(R.id.use_preset_point_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // An empty field recalls mSelPoint and passes 0 as the number. Otherwise the text must be
        // at most three characters and between 1 and 48, and it is sent as a number with a null
        // point, so "0" is refused by the range check.
        mView.findViewById(R.id.use_preset_point_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String posItem = etUsePoint.getText().toString().trim();
                if (TextUtils.isEmpty(posItem)){
                    if (mSelPoint == null) {
                        ToastUtil.showToast(mContext, mContext.getString(R.string.input_preset_point_num_tips_new));
                        return;
                    }
                    if (mListener != null)
                        mListener.onUsePresetPoint(mSelPoint, 0);
                } else {
                    if (posItem.length() > 3) {
                        ToastUtil.showToast(mContext, mContext.getString(R.string.input_preset_point_num_tips_new));
                        return;
                    }
                    int pointItem = Integer.parseInt(posItem);
                    if (pointItem < 1 || pointItem > 48) {
                        ToastUtil.showToast(mContext, mContext.getString(R.string.input_preset_point_num_tips_new));
                        return;
                    }
                    if (mListener != null)
                        mListener.onUsePresetPoint(null, Integer.parseInt(posItem));
                }

            }
        });
    }

    /**
     * Returns the input from its first non-'0' character onward, keeping inner zeros, so "0120"
     * gives "120". It returns null when the input is empty or all zeros, and TextUtils.isEmpty
     * counts null as empty.
     */
    private String checkValue(String msg){
        StringBuilder stringBuilder = new StringBuilder();
        for (int i=0; i<msg.length(); i++){
            if (msg.charAt(i) != '0'){
                stringBuilder.append(msg.substring(i));
                return stringBuilder.toString();
            }
        }
        return null;
    }

    /**
     * Without a listener, every button still validates input and updates the popup, but nothing is
     * sent out.
     */
    public void setListener(OnPresetPointListener listener) {
        this.mListener = listener;
    }

    /**
     * onAddPresetPoint receives either mList with a number from 1 to 48, or null with a number
     * from 1 to 256. onUsePresetPoint receives either a tapped point with 0, or null with a typed
     * number.
     */
    public interface OnPresetPointListener {
        void onAddPresetPoint(List<PtzPresetPoint> list, int position, int type);

        void onDeletPresetPoint(PtzPresetPoint position);

        void onUsePresetPoint(PtzPresetPoint position, int type);
    }

    private void initValueList() {
        //初始化按钮上应该显示的数字
        valueList = new ArrayList<>();
        // Loop value i lands at index i-1, which places the ok label at 9, zero at 10 and x at 11,
        // matching showKeyBoard.
        for (int i = 1; i < 13; i++) {
            Map<String, String> map = new HashMap<String, String>();
            if (i < 10) {
                map.put("name", String.valueOf(i));
            } else if (i == 10) {
                map.put("name", mContext.getString(R.string.ok));
            } else if (i == 11) {
                map.put("name", String.valueOf(0));
            } else if (i == 12) {
                map.put("name", "x");
            }
            valueList.add(map);
        }
    }

    /**
     * Marks the set header selected and bold, shows its underline and page, and resets the other
     * two tabs; together with the two methods below, this keeps exactly one page visible.
     */
    private void selectSetTitle() {
        tvSetTitle.setSelected(true);
        tvSetTitle.setTypeface(null, Typeface.BOLD);
        vSetTitleUnderLine.setVisibility(View.VISIBLE);
        rlSetPage.setVisibility(View.VISIBLE);

        tvUseTitle.setSelected(false);
        tvUseTitle.setTypeface(null, Typeface.NORMAL);
        vUseTitleUnderLine.setVisibility(View.GONE);
        rlUsePage.setVisibility(View.GONE);

        tvLevelTitle.setSelected(false);
        tvLevelTitle.setTypeface(null, Typeface.NORMAL);
        vLevelTitleUnderLine.setVisibility(View.GONE);
        rlLevelPage.setVisibility(View.GONE);
    }

    /**
     * Selects the use tab in the same way, hiding the set and level pages.
     */
    private void selectUseTitle() {
        tvSetTitle.setSelected(false);
        tvSetTitle.setTypeface(null, Typeface.NORMAL);
        vSetTitleUnderLine.setVisibility(View.GONE);
        rlSetPage.setVisibility(View.GONE);

        tvUseTitle.setSelected(true);
        tvUseTitle.setTypeface(null, Typeface.BOLD);
        vUseTitleUnderLine.setVisibility(View.VISIBLE);
        rlUsePage.setVisibility(View.VISIBLE);

        tvLevelTitle.setSelected(false);
        tvLevelTitle.setTypeface(null, Typeface.NORMAL);
        vLevelTitleUnderLine.setVisibility(View.GONE);
        rlLevelPage.setVisibility(View.GONE);
    }

    /**
     * Selects the level tab in the same way, hiding the set and use pages.
     */
    private void selectLevelTitle() {
        tvSetTitle.setSelected(false);
        tvSetTitle.setTypeface(null, Typeface.NORMAL);
        vSetTitleUnderLine.setVisibility(View.GONE);
        rlSetPage.setVisibility(View.GONE);

        tvUseTitle.setSelected(false);
        tvUseTitle.setTypeface(null, Typeface.NORMAL);
        vUseTitleUnderLine.setVisibility(View.GONE);
        rlUsePage.setVisibility(View.GONE);

        tvLevelTitle.setSelected(true);
        tvLevelTitle.setTypeface(null, Typeface.BOLD);
        vLevelTitleUnderLine.setVisibility(View.VISIBLE);
        rlLevelPage.setVisibility(View.VISIBLE);
    }

    /**
     * This layout must contain every id looked up in initView and initListener.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.popwindow_preset_point;
    }

    /**
     * Inserts or replaces a point by its position field: an entry with the same position is
     * replaced, otherwise the point is appended; the list is then sorted, which needs
     * PtzPresetPoint to be comparable, and refreshed. For example, with positions 1 and 5, a point
     * at 3 is appended and sorted to give 1, 3, 5, while a new point at 5 replaces the old one.
     */
    @Override
    public void setData(PtzPresetPoint data) {
        boolean isContains = false;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).position == data.position) {
                mList.set(i, data);
                isContains = true;
                break;
            }
        }
        if (!isContains)
            mList.add(data);
        Collections.sort(mList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Null input is ignored. Afterwards mList is the caller's own list object, so later setData
     * and deletePoint calls change that list directly, and the adapter is given the same
     * reference.
     */
    public void setList(List<PtzPresetPoint> data) {
        if (data == null)
            return;
        mList = data;
        mAdapter.setList(mList);
        mAdapter.notifyDataSetChanged();
    }
}
