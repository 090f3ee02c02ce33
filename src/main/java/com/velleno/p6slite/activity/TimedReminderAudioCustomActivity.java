/*
 * Asks for a display name for a timed-reminder custom voice after an upload, then registers that
 * voice on the device. Once the base class reports a successful upload through
 * onTimedReminderUploadSuccess, a name dialog opens. Its confirm button sends an add-audio-info
 * XML command for voiceTypeId. On success, the activity returns the plan-side voice type and the
 * entered name to its caller. The name box keeps the text within OSD_NAME_MAX_LEN, as measured by
 * CommonUtils.getStrLength.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdTimeRemindPlan;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.TimeRemindCustomVoiceUtils;
import com.velleno.p6slite.utils.ToastUtil;

/**
 * 定时提醒 - 自定义音色模式
 */
public class TimedReminderAudioCustomActivity extends AIOTAudioCustomActivity {

    /**
     * Intent key for the audio info id that this activity registers; setUpView falls back to 1
     * when the caller omits it.
     */
    public static final String EXTRA_VOICE_TYPE_ID = "voice_type_id";
    private static final int OSD_NAME_MAX_LEN = 20;

    /**
     * Audio info id read from the launching intent; used both in the add XML and, after
     * conversion, in the returned result.
     */
    private int voiceTypeId;

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpView() {
        // Read before super.setUpView() runs, so the field already holds its value during the base
        // setup.
        voiceTypeId = getIntent().getIntExtra(EXTRA_VOICE_TYPE_ID, 1);
        super.setUpView();
        setCommonTitle(R.string.str103);
    }

    @Override
    protected void onTimedReminderUploadSuccess() {
        showCustomVoiceNameDialog();
    }

    @Override
    protected void savePassengerFlowData() {
        // 定时提醒模式不需要处理客流数据
    }

    /**
     * The dialog is closed only after a non-empty trimmed name is submitted, so pressing confirm
     * with a blank name leaves it open and sends nothing.
     */
    private void showCustomVoiceNameDialog() {
        Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_timed_reminder_custom_voice_name);
        EditText etName = dialog.findViewById(R.id.et_name);
        initCustomVoiceNameLengthLimit(etName);
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            String name = etName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                return;
            }
            submitCustomVoiceName(name);
            // Dismissed as soon as the request is sent; the outcome is reported through
            // showCommonDialog and the callback, not through this dialog.
            dialog.dismiss();
        });
        dialog.show();
    }

    private void initCustomVoiceNameLengthLimit(EditText etName) {
        etName.addTextChangedListener(new TextWatcher() {
            String strBefore;
            String strAfter;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                strBefore = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                strAfter = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the new text is longer than 20 units, the characters past the previous
                // length are cut off. For example, going from "abc" (3) to a 25-unit paste gives
                // delete(3, 25), which leaves "abc".
                if (CommonUtils.getStrLength(strAfter) > OSD_NAME_MAX_LEN) {
                    s.delete(strBefore.length(), strAfter.length());
                }
            }
        });
    }

    private void submitCustomVoiceName(String name) {
        showCommonDialog();
        String xmlString = PutXMLString.getTimeRemindAudioInfoAddXml(voiceTypeId, name);
        CmdTimeRemindPlan cmdTimeRemindPlan = new CmdTimeRemindPlan(mCmdManager);
        // did and mCmdManager come from the base class. The callback runs through mCmdHandler.
        cmdTimeRemindPlan.addTimeRemindAudioInfo(did, xmlString, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS resp, Intent data) {
                dismissCommonDialog();
                Intent result = new Intent();
                // These result keys are the ones TimedReminderPlanActivity.onActivityResult reads.
                // The id is converted with audioInfoIdToPlanVoiceType, so the caller receives a
                // plan voice type rather than the raw audio info id.
                result.putExtra("result_voice_type", TimeRemindCustomVoiceUtils.audioInfoIdToPlanVoiceType(voiceTypeId));
                result.putExtra("result_voice_type_name", name);
                setResult(RESULT_OK, result);
                finish();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS resp, Intent data) {
                // On failure the activity stays open, so the user can try again from the screen.
                dismissCommonDialog();
                ToastUtil.showToast(TimedReminderAudioCustomActivity.this, getString(R.string.save_failed));
            }
        });
    }
}
