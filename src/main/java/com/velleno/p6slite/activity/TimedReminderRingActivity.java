/*
 * Lets the user pick the ring for a timed reminder from the custom voices stored on the device and
 * from built-in local rings, and lets the user add or delete custom voices. The device ID and the
 * current voice type arrive in the intent. The custom voice list is queried from the device and
 * rebuilt on every load: at setup, after the recording page returns OK, and after a delete
 * succeeds. Delete mode is toggled from the title's right button; it hides the local rings, shows
 * a select-all and delete bar, and blocks adding and previewing. Each selection is stored as the
 * activity result at once, and leaving by back rebuilds the result from selectedVoiceType.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.adapter.TimedReminderCustomRingAdapter;
import com.velleno.p6slite.adapter.TimedReminderLocalRingAdapter;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdTimeRemindPlan;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.TimeRemindAudioInfoList;
import com.velleno.p6slite.model.TimeRemindCustomVoice;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.TimeRemindCustomVoiceUtils;
import com.velleno.p6slite.utils.TimeRemindPlanDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class TimedReminderRingActivity extends CanBackByBaseActivity {

    public static final String EXTRA_DID = "did";
    public static final String EXTRA_VOICE_TYPE = "voice_type";
    public static final String RESULT_VOICE_TYPE = "result_voice_type";
    public static final String RESULT_VOICE_TYPE_NAME = "result_voice_type_name";

    /**
     * Cap on custom voices. Once the list reaches it, the add entry shows the limit dialog instead
     * of opening the recording page.
     */
    private static final int MAX_CUSTOM_VOICE_COUNT = 3;
    private static final int REQUEST_ADD_CUSTOM_VOICE = 100;

    private View layoutCustomRing;
    private View layoutRingOther;
    private View layoutAddCustomVoice;
    private View layoutDeleteBottom;
    private TextView tvSelectAll;
    private TextView tvDeleteAction;
    private RecyclerView rvCustomRing;
    private TimedReminderCustomRingAdapter customAdapter;
    private TimedReminderLocalRingAdapter localAdapter;

    private String mDid;
    /**
     * Each load replaces this list rather than editing it: with the converted device list on a
     * reply, or with an empty list on timeout.
     */
    private List<TimeRemindCustomVoice> customVoiceList = new ArrayList<>();
    /**
     * setUpView overwrites this with the intent extra, which defaults to 1, so it stays negative
     * only if the caller passes a negative value. finishWithResult treats any negative value as
     * nothing chosen.
     */
    private int selectedVoiceType = -1;
    /**
     * While true, the right title button exits delete mode instead of entering it, back and left
     * only leave the mode, and adding and previewing are ignored.
     */
    private boolean deleteMode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_timed_reminder_ring;
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpView() {
        mDid = getIntent().getStringExtra(EXTRA_DID);
        setWhiteTitle(getString(R.string.timed_reminder_ring));

        layoutCustomRing = findViewById(R.id.layout_custom_ring);
        layoutRingOther = findViewById(R.id.layout_ring_other);
        layoutAddCustomVoice = findViewById(R.id.layout_add_custom_voice);
        layoutDeleteBottom = findViewById(R.id.layout_delete_bottom);
        tvSelectAll = findViewById(R.id.tv_select_all);
        tvDeleteAction = findViewById(R.id.tv_delete_action);

        rvCustomRing = findViewById(R.id.rv_custom_ring);
        rvCustomRing.setLayoutManager(new LinearLayoutManager(mContext));
        customAdapter = new TimedReminderCustomRingAdapter(mContext);
        rvCustomRing.setAdapter(customAdapter);

        RecyclerView rvLocalRing = findViewById(R.id.rv_local_ring);
        rvLocalRing.setLayoutManager(new LinearLayoutManager(mContext));
        localAdapter = new TimedReminderLocalRingAdapter(mContext);
        rvLocalRing.setAdapter(localAdapter);

        selectedVoiceType = getIntent().getIntExtra(EXTRA_VOICE_TYPE, 1);
        // Shows a count of zero on the delete button before the adapter has reported any
        // selection.
        updateDeleteActionText(0);
        // Marks the incoming type before the custom list has loaded, so a custom type may not have
        // a row yet; the query's reply applies the selection again.
        applyInitialSelection();
    }

    @Override
    public void setUpListeners() {
        layoutAddCustomVoice.setOnClickListener(v -> openAddCustomVoicePage());
        customAdapter.setOnRingSelectListener(this::onCustomRingSelected);
        customAdapter.setOnListenClickListener(this::playRing);
        customAdapter.setOnDeleteSelectionChangeListener(this::onDeleteSelectionChanged);
        localAdapter.setOnRingSelectListener(this::onLocalRingSelected);
        localAdapter.setOnListenClickListener(this::playRing);
        tvSelectAll.setOnClickListener(v -> customAdapter.toggleSelectAllForDelete());
        tvDeleteAction.setOnClickListener(v -> showDeleteConfirmDialog());
        // Starts the device query only after every adapter listener is attached, so the reply
        // lands on fully wired adapters.
        loadCustomVoiceList();
    }

    @Override
    protected void clickRight() {
        // The right button toggles delete mode; entering it is ignored while the custom list is
        // empty.
        if (deleteMode) {
            exitDeleteMode();
            return;
        }
        enterDeleteMode();
    }

    @Override
    protected void clickLeft() {
        if (deleteMode) {
            exitDeleteMode();
            return;
        }
        // This path skips finishWithResult, so the result is not rebuilt from selectedVoiceType
        // here.
        super.clickLeft();
    }

    @Override
    public void onBackPressed() {
        if (deleteMode) {
            exitDeleteMode();
            return;
        }
        // Outside delete mode, back rebuilds the result and finishes.
        finishWithResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the recording page reports RESULT_OK with a data intent; a cancel
        // leaves the list as it was.
        if (requestCode == REQUEST_ADD_CUSTOM_VOICE && resultCode == RESULT_OK && data != null) {
            loadCustomVoiceList();
        }
    }

    private void enterDeleteMode() {
        if (customVoiceList.isEmpty()) {
            return;
        }
        deleteMode = true;
        // Shows the delete image while the mode is on. exitDeleteMode later restores the normal
        // icon, or hides the button, through updateDeleteIconVisibility.
        setRightImage(R.drawable.dev_dialog_delete);
        layoutRingOther.setVisibility(View.GONE);
        layoutDeleteBottom.setVisibility(View.VISIBLE);
        customAdapter.setDeleteMode(true);
        updateSelectAllText(false);
        updateDeleteActionText(0);
    }

    private void exitDeleteMode() {
        deleteMode = false;
        layoutRingOther.setVisibility(View.VISIBLE);
        layoutDeleteBottom.setVisibility(View.GONE);
        customAdapter.setDeleteMode(false);
        updateDeleteIconVisibility();
    }

    /**
     * The custom adapter calls this whenever its delete checkboxes change, passing the checked
     * count and whether every row is checked; these two values drive the bar's labels.
     */
    private void onDeleteSelectionChanged(int selectedCount, boolean allSelected) {
        updateSelectAllText(allSelected);
        updateDeleteActionText(selectedCount);
    }

    private void updateSelectAllText(boolean allSelected) {
        // The label switches to cancel-select-all once every row is checked.
        tvSelectAll.setText(allSelected ? getString(R.string.cancel_select_all) : getString(R.string.selectall));
    }

    private void updateDeleteActionText(int selectedCount) {
        // Example: two checked rows show the delete string followed by "(2)".
        tvDeleteAction.setText(getString(R.string.delete) + "(" + selectedCount + ")");
    }

    private void showDeleteConfirmDialog() {
        // With no row checked, the delete button does nothing and no dialog appears.
        if (customAdapter.getDeleteSelectedCount() <= 0) {
            return;
        }
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setTitle(getString(R.string.timed_reminder_delete_selected_files_confirm));
        dialog.setShowTitle(true);
        dialog.setShowContent(false);
        dialog.setCancelColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                deleteSelectedCustomVoices();
            }
        });
        dialog.show();
    }

    private void deleteSelectedCustomVoices() {
        // Without a device ID no command can be sent, so the request is dropped silently.
        if (TextUtils.isEmpty(mDid)) {
            return;
        }
        List<Integer> audioInfoIds = customAdapter.getSelectedAudioInfoIds();
        if (audioInfoIds.isEmpty()) {
            return;
        }
        // Only the checked audio info IDs go into the delete XML.
        String xml = PutXMLString.getTimeRemindAudioInfoDeleteXml(audioInfoIds);
        showCommonDialog();
        new CmdTimeRemindPlan(mCmdManager).deleteTimeRemindAudioInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                // Leaves delete mode before reloading, so the reload's reply sees deleteMode as
                // false and reapplies the selection and the delete icon.
                exitDeleteMode();
                loadCustomVoiceList();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                // On failure the mode and the checked rows stay as they were, so the user can try
                // again.
                dismissCommonDialog();
                showToast(R.string.delete_failed);
            }
        });
    }

    private void loadCustomVoiceList() {
        // With no device ID there is nothing to query. The current list, empty at start, is still
        // pushed to the UI so the section and the right button get their states.
        if (TextUtils.isEmpty(mDid)) {
            updateCustomVoiceUi();
            return;
        }
        showCommonDialog();
        new CmdTimeRemindPlan(mCmdManager).queryTimeRemindAudioInfo(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String response, Intent intent) {
                dismissCommonDialog();
                TimeRemindAudioInfoList infoList = ModelConverter.convertXml(response, TimeRemindAudioInfoList.class);
                // The reply replaces the whole list, dropping any earlier rows.
                customVoiceList = TimeRemindCustomVoiceUtils.fromAudioInfoList(infoList);
                updateCustomVoiceUi();
                // In delete mode the selection is left alone, so a reload does not disturb the
                // rows being checked.
                if (!deleteMode) {
                    applyInitialSelection();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                // A timeout clears the list, which hides the custom section and the right button.
                customVoiceList = new ArrayList<>();
                updateCustomVoiceUi();
            }
        });
    }

    private void updateCustomVoiceUi() {
        boolean isEmpty = customVoiceList.isEmpty();
        layoutCustomRing.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        customAdapter.setList(customVoiceList);
        // In delete mode the right button keeps the delete image set by enterDeleteMode.
        if (!deleteMode) {
            updateDeleteIconVisibility();
        }
    }

    private void applyInitialSelection() {
        // The type alone decides which adapter owns the selection. The other adapter is cleared so
        // only one ring appears chosen.
        if (TimeRemindCustomVoiceUtils.isCustomVoiceType(selectedVoiceType)) {
            customAdapter.setSelectedVoiceType(selectedVoiceType);
            localAdapter.clearSelection();
        } else {
            int localIndex = TimeRemindPlanDisplayUtils.getLocalRingIndexByVoiceType(selectedVoiceType);
            // A type with no local ring (index below 0) leaves the local selection untouched,
            // while the custom selection is still cleared.
            if (localIndex >= 0) {
                localAdapter.setSelectedIndex(localIndex);
            }
            customAdapter.clearSelection();
        }
    }

    private void updateDeleteIconVisibility() {
        if (customVoiceList.isEmpty()) {
            showRight(false);
            return;
        }
        setRightImage(R.drawable.ic_timing_remind_custom_ring_del);
    }

    private void openAddCustomVoicePage() {
        // The checks run in this order: delete mode blocks adding, then the count limit, then a
        // missing device ID, then the free slot search.
        if (deleteMode) {
            return;
        }
        // Example: with 3 custom voices already listed, the limit dialog shows and no page opens.
        if (customVoiceList.size() >= MAX_CUSTOM_VOICE_COUNT) {
            showMaxCustomVoiceDialog();
            return;
        }
        if (TextUtils.isEmpty(mDid)) {
            return;
        }
        int audioInfoId = TimeRemindCustomVoiceUtils.findNextAudioInfoId(customVoiceList);
        // A negative ID means no free slot was found, which is reported with the same limit dialog
        // as a full list.
        if (audioInfoId < 0) {
            showMaxCustomVoiceDialog();
            return;
        }
        Intent intent = new Intent(mContext, TimedReminderAudioCustomActivity.class);
        intent.putExtra(EXTRA_DID, mDid);
        // The slot ID, and the assist command derived from it, tell the recording page which
        // device slot to upload into.
        intent.putExtra("voice_type_id", audioInfoId);
        intent.putExtra("timed_reminder_upload", true);
        intent.putExtra("assist_command",
                TimeRemindCustomVoiceUtils.audioInfoIdToAssistCommand(audioInfoId));
        startActivityForResult(intent, REQUEST_ADD_CUSTOM_VOICE);
    }

    private void showMaxCustomVoiceDialog() {
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setTitle(getString(R.string.timed_reminder_custom_voice_limit_alert));
        dialog.setShowTitle(true);
        dialog.setShowContent(false);
        dialog.setConfirm(getString(R.string.i_know));
        // Both callbacks only dismiss, so the dialog is informational.
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.hideCancel();
    }

    private void onCustomRingSelected(int voiceType, String voiceTypeName) {
        // Remembered for finishWithResult and also stored as the activity result right away,
        // rather than only when the page finishes.
        selectedVoiceType = voiceType;
        localAdapter.clearSelection();
        setResult(voiceType, voiceTypeName);
    }

    private void onLocalRingSelected(int voiceType, String voiceTypeName) {
        selectedVoiceType = voiceType;
        customAdapter.clearSelection();
        setResult(voiceType, voiceTypeName);
    }

    private void playRing(int voiceType) {
        // Preview is skipped without a device ID and in delete mode. The reply is accepted and
        // ignored, and no timeout handling is added.
        if (TextUtils.isEmpty(mDid) || deleteMode) {
            return;
        }
        String xml = PutXMLString.getTimeRemindAudioPlayXml(voiceType);
        new CmdTimeRemindPlan(mCmdManager).playTimeRemindAudio(mDid, xml, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String response, Intent intent) {
                return true;
            }
        });
    }

    /**
     * Overloads Activity.setResult. The call below passes an Intent, so it resolves to the
     * framework method rather than recursing.
     */
    private void setResult(int voiceType, String voiceTypeName) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_VOICE_TYPE, voiceType);
        intent.putExtra(RESULT_VOICE_TYPE_NAME, voiceTypeName);
        setResult(RESULT_OK, intent);
    }

    private void finishWithResult() {
        // When selectedVoiceType is negative, falls back to what the adapters report as selected,
        // custom first, then local.
        if (selectedVoiceType < 0) {
            int customType = customAdapter.getSelectedVoiceType();
            int localType = localAdapter.getSelectedVoiceType();
            if (customType >= 0) {
                selectedVoiceType = customType;
            } else if (localType >= 0) {
                selectedVoiceType = localType;
            }
        }
        // A value that is still negative means no ring was chosen, so the caller gets
        // RESULT_CANCELED with no data.
        if (selectedVoiceType < 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Custom names come from the loaded list; local names come from the display utility.
        String voiceTypeName = TimeRemindCustomVoiceUtils.isCustomVoiceType(selectedVoiceType)
                ? getCustomVoiceName(selectedVoiceType)
                : TimeRemindPlanDisplayUtils.getLocalRingName(mContext, selectedVoiceType);
        setResult(selectedVoiceType, voiceTypeName);
        finish();
    }

    private String getCustomVoiceName(int voiceType) {
        // The first non-null entry with a matching type wins. If the list has not loaded or lacks
        // that type, a default slot name for the type is returned instead.
        for (TimeRemindCustomVoice item : customVoiceList) {
            if (item != null && item.voiceType == voiceType) {
                return item.name;
            }
        }
        return TimeRemindCustomVoiceUtils.getDefaultSlotName(mContext, voiceType);
    }
}
