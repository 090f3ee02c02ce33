/*
 * Drives the preset-point panel of the CCTV live PTZ view. The user types a preset number from 1
 * to 256 on an in-app numeric keypad, then sets, calls or deletes that preset through CmdPreset.
 * Around each command the shared callback shows and dismisses a progress dialog, and it is told
 * which zero-based preset was added or deleted. Once the PTZ capability arrives, the delete button
 * may instead switch the panel into an edit mode. Edit mode swaps the point layout for an edit
 * layout, hides the bottom PTZ bar while remembering its visibility, and forwards select-all,
 * delete-selected and watch actions to an OnEditActionListener.
 */
package com.velleno.p6slite.live.cctv.controller.ptz;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdPreset;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.live.dual.controller.ptz.DualLiveDirectionOnMonitor;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.view.WifiCustomDialog;

public class CCTVLivePresetController extends BaseCCTVLivePtz {

    private View layout;
    private View clPoint;
    private View clPointEdit;
    private View layoutPtzBottom;
    private View layoutPtzEditBottom;
    private View btnWatchSet;
    private View btnWatchCancel;
    private View tvSelectAll;
    private View tvDeleteSelected;
    private View tvExitEdit;
    private EditText edtPreset;
    private ImageView btnSet;
    private ImageView btnUse;
    private ImageView btnDel;
    private RecyclerView rvKeyBoard;
    private KeyBoardAdapter adapter;
    /**
     * Current mode; setEditMode compares against it so repeated enter or exit calls do nothing.
     */
    private boolean editMode;
    /**
     * Set only once a real visibility has been stored, so leaving edit mode never applies the GONE
     * default below unless entering captured a value first.
     */
    private boolean layoutPtzBottomVisibilityCaptured;
    private int layoutPtzBottomVisibility = View.GONE;
    private OnEditActionListener editActionListener;
    /**
     * Read only when the edit mode changes; it decides whether the watch set/cancel bar appears in
     * edit mode.
     */
    private boolean enableWatch;


    public CCTVLivePresetController(View view) {
        super(view);
    }

    private DualLiveDirectionOnMonitor mLiveDirectionOnMonitor;

    @Override
    protected void initView() {
        super.initView();
        layout = findViewById(R.id.cl_point_container);
        clPoint = findViewById(R.id.cl_point);
        clPointEdit = findViewById(R.id.cl_point_edit);
        layoutPtzBottom = findViewById(R.id.layout_ptz_bottom);
        layoutPtzEditBottom = findViewById(R.id.layout_ptz_edit_bottom);
        btnWatchSet = findViewById(R.id.layout_watch_set);
        btnWatchCancel = findViewById(R.id.layout_watch_cancel);
        tvSelectAll = findViewById(R.id.tv_ptz_select_all);
        tvDeleteSelected = findViewById(R.id.tv_ptz_delete_selected);
        tvExitEdit = findViewById(R.id.tv_ptz_exit_edit);
        edtPreset = (EditText) findViewById(R.id.et_ptz_point);
        // TYPE_NULL keeps the system soft keyboard from opening; digits come only from the
        // rvKeyBoard keypad wired below.
        edtPreset.setInputType(InputType.TYPE_NULL);
        btnSet = (ImageView) findViewById(R.id.tv_ptz_point_setting);
        btnUse = (ImageView) findViewById(R.id.tv_ptz_point_use);
        btnDel = (ImageView) findViewById(R.id.tv_ptz_point_delete);

        // The direction overlay lives on the same root view and is toggled by showUi and hideUi.
        mLiveDirectionOnMonitor = new DualLiveDirectionOnMonitor(mRootView);
        mLiveDirectionOnMonitor.init();
        rvKeyBoard = (RecyclerView) findViewById(R.id.rv_key_board);
        adapter = new KeyBoardAdapter(mContext);
        adapter.setOnKeyBoardListener(new KeyBoardAdapter.OnKeyBoardListener() {
            @Override
            public void onKeyBoardListener(String text) {
                // No length limit is applied here; getPreset rejects anything outside 1..256 when
                // a button is pressed.
                edtPreset.getText().append(text);
            }

            @Override
            public void onDelete() {
                // Guard keeps delete(-1, 0) from being called on an empty field.
                if (edtPreset.getText().length() <= 0) return;
                edtPreset.getText().delete(edtPreset.getText().length() - 1, edtPreset.getText().length());
            }

            @Override
            public void onBack() {
                rvKeyBoard.setVisibility(View.GONE);
            }
        });
        // Three columns lay the keypad out as a phone-style number grid.
        rvKeyBoard.setLayoutManager(new GridLayoutManager(mContext, 3));
        rvKeyBoard.setAdapter(adapter);
        adapter.initList();
        // Returning false lets the EditText still handle the touch itself; the listener only
        // reveals the keypad on the initial press.
        edtPreset.setOnTouchListener((v, event)->{
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                rvKeyBoard.setVisibility(View.VISIBLE);
            }
            return false;
        });
    }

    @Override
    public void initData() {
        // Default delete behaviour is a confirm dialog; updateDeleteButton may replace this
        // listener once the capability is known.
        btnDel.setOnClickListener(view -> showDeleteDialog());

        // The capability arrives asynchronously, so until onSuccess runs the delete button keeps
        // the dialog behaviour set above.
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzDevCap) {
                mPtzDevCap = ptzDevCap;
                updateDeleteButton();
            }
        });

        btnSet.setOnClickListener(view -> addScene());
        btnUse.setOnClickListener(view -> goToScene());

        tvExitEdit.setOnClickListener(view -> exitEditMode());
        tvSelectAll.setOnClickListener(view -> {
            if (editActionListener != null) {
                editActionListener.onSelectAll();
            }
        });
        tvDeleteSelected.setOnClickListener(view -> {
            if (editActionListener != null) {
                editActionListener.onDeleteSelected();
            }
        });
        // The watch buttons are looked up from the layout and may be absent, hence the null checks
        // before wiring them.
        if (btnWatchSet != null) {
            btnWatchSet.setOnClickListener(view -> {
                if (editActionListener != null) {
                    editActionListener.onWatchSet();
                }
            });
        }
        if (btnWatchCancel != null) {
            btnWatchCancel.setOnClickListener(view -> {
                if (editActionListener != null) {
                    editActionListener.onWatchCancel();
                }
            });
        }
    }

    /**
     * Unless the device capability is an AF PTZ, the delete button is turned into an edit button;
     * setOnClickListener replaces the delete-dialog listener set in initData.
     */
    private void updateDeleteButton() {
        if (btnDel == null) return;
        if (PtzHelper.isAfPtz(mPtzDevCap)) return;
        btnDel.setImageResource(R.drawable.cctv_ptz_edit);
        btnDel.setOnClickListener(view -> enterEditMode());
    }

    public void setOnEditActionListener(OnEditActionListener listener) {
        editActionListener = listener;
    }

    public void enterEditMode() {
        setEditMode(true);
    }

    public void exitEditMode() {
        setEditMode(false);
    }

    private void setEditMode(boolean editMode) {
        // Early return means exitEditMode outside edit mode neither clears the text nor hides the
        // keypad; callers that need that must do it themselves.
        if (this.editMode == editMode) return;
        this.editMode = editMode;
        if (clPoint != null) {
            clPoint.setVisibility(editMode ? View.GONE : View.VISIBLE);
        }
        if (clPointEdit != null) {
            clPointEdit.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
        // The typed number is cleared only when leaving edit mode, so it is never carried over
        // from edit mode into normal preset use.
        if (!editMode && edtPreset != null) {
            edtPreset.setText("");
        }
        // 进入编辑模式隐藏底部PTZ栏，退出恢复底部按钮显隐状态
        if (layoutPtzBottom != null) {
            if (editMode) {
                // 进入编辑：记录当前显隐并隐藏
                layoutPtzBottomVisibility = layoutPtzBottom.getVisibility();
                layoutPtzBottomVisibilityCaptured = true;
                layoutPtzBottom.setVisibility(View.GONE);
            } else {
                // 退出编辑：恢复
                if (layoutPtzBottomVisibilityCaptured) {
                    layoutPtzBottom.setVisibility(layoutPtzBottomVisibility);
                }
            }
        }
        if (layoutPtzEditBottom != null) {
            // Shown only when both flags hold; if enableWatch is false the edit bar stays hidden
            // even in edit mode.
            layoutPtzEditBottom.setVisibility((editMode && enableWatch) ? View.VISIBLE : View.GONE);
        }
        if (rvKeyBoard != null) {
            // The keypad is closed on every mode switch so it never overlaps the swapped layout.
            rvKeyBoard.setVisibility(View.GONE);
        }
        if (editActionListener != null) {
            editActionListener.onEditModeChanged(editMode);
        }
    }

    private void showDeleteDialog() {
        // Validation runs before the dialog so an invalid number shows a hint instead of a
        // confirmation.
        int p = getPreset();
        if (p < 1) return;
        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.delete_preset_point));
        builder.hideEdit();
        builder.setPositiveButton(R.string.ok, (d, i) -> {
            d.dismiss();
            // deleteScenes re-reads and re-validates the field after confirmation.
            deleteScenes();
        });
        builder.setNegativeButton(R.string.cancel, (d, i) -> {
            d.dismiss();
        });
        builder.create().show();
    }

    @Override
    public void showUi(int type) {
        layout.setVisibility(View.VISIBLE);
        // Opening the panel always starts outside edit mode.
        exitEditMode();
        // 进入时显示方向点
        if (mLiveDirectionOnMonitor != null) {
            mLiveDirectionOnMonitor.show(true);
        }
    }

    @Override
    public void hideUi() {
        layout.setVisibility(View.GONE);
        exitEditMode();
        // Hidden explicitly because exitEditMode returns early when not in edit mode and would
        // leave the keypad open.
        rvKeyBoard.setVisibility(View.GONE);
        if (mLiveDirectionOnMonitor != null) {
            mLiveDirectionOnMonitor.show(false);
        }
    }

    private void addScene() {
        int p = getPreset();
        if (p < 1) return;
        if (callback != null) {
            callback.showDialog();
        }
        CmdPreset cmdPreset = new CmdPreset(mCmdManager);

        // Presets are entered 1-based but sent 0-based: typing 12 sends index 11, and the same
        // index is reported to onAddPreset.
        cmdPreset.putPresetSet(mDid, 1, p - 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                showToast(R.string.ptz_set_success);
                if (callback != null) {
                    callback.dismissDialog();
                    // The callback receives the zero-based index so the preset panel can refresh
                    // that slot.
                    callback.onAddPreset(p - 1);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                // These two status codes are mapped to the low-battery hint; any other failure
                // shows the generic set-failed toast. The same mapping is repeated for delete and
                // call.
                if ("-1859583998".equals(responsestatus.statusCode) || "-1859583997".equals(responsestatus.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_set_failed);
                }
                if (callback != null) {
                    callback.dismissDialog();
                }
            }
        });
    }

    /**
     * Returns the typed preset number in 1..256, or -1 after showing a hint; callers treat any
     * value below 1 as invalid and stop.
     */
    private int getPreset() {
        String preset = edtPreset.getText().toString();
        if (TextUtils.isEmpty(preset)) {
            showToast(R.string.input_preset_point_num_tips);
            return -1;
        }
        int p;
        try {
            // Digits beyond int range also throw NumberFormatException, so an overlong input ends
            // up as -1 here.
            p = Integer.parseInt(preset);
        } catch (NumberFormatException e) {
            showToast(R.string.input_preset_point_num_tips);
            return -1;
        }
        // Examples: "0" and "300" both return -1, while "256" returns 256.
        if (p < 1 || p > 256) {
            showToast(R.string.input_preset_point_num_tips);
            return -1;
        }
        return p;
    }

    private void deleteScenes() {
        int p = getPreset();
        if (p < 1) return;
        if (callback != null) {
            callback.showDialog();
        }

        CmdPreset cmdPreset = new CmdPreset(mCmdManager);

        cmdPreset.putPresetDelete(mDid, 1, p - 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                showToast(R.string.share_delete_success);
                // Clears the number after a successful delete so it is not reused by accident. The
                // slot is reported before the dialog is dismissed.
                edtPreset.setText("");
                if (callback != null) {
                    callback.onDeletePreset(p - 1);
                    callback.dismissDialog();
                }

            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                if ("-1859583998".equals(responsestatus.statusCode) || "-1859583997".equals(responsestatus.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.delete_failed);
                }
                if (callback != null) {
                    callback.dismissDialog();
                }
            }
        });
    }

    private void goToScene() {
        int p = getPreset();
        if (p < 1) return;
        if (callback != null) {
            callback.showDialog();
        }

        CmdPreset cmdPreset = new CmdPreset(mCmdManager);
        // Calling a preset moves the camera only, so success reports no slot change to the
        // callback.
        cmdPreset.putPresetUse(mDid, 1, p - 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                showToast(R.string.ptz_call_success);
                if (callback != null) {
                    callback.dismissDialog();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                if ("-1859583998".equals(responsestatus.statusCode) || "-1859583997".equals(responsestatus.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_call_failed);
                }
                if (callback != null) {
                    callback.dismissDialog();
                }
            }
        });
    }

    public boolean isEnableWatch() {
        return enableWatch;
    }

    /**
     * Does not refresh the current layout; the new value takes effect at the next edit-mode
     * change.
     */
    public void setEnableWatch(boolean enableWatch) {
        this.enableWatch = enableWatch;
    }

    /**
     * Receives the edit-mode actions; every call site checks for null, so leaving it unset makes
     * those buttons do nothing.
     */
    public interface OnEditActionListener {
        void onEditModeChanged(boolean editMode);

        void onSelectAll();

        void onDeleteSelected();

        void onWatchSet();

        void onWatchCancel();
    }
}
