/*
 * Edits the loitering-detection time of a doorbell's PIR settings, received as an ECPIRInfoParam
 * together with a device handle in the Intent. Two choices are offered: alarm at once (time 0) or
 * alarm when someone stays for 1 to 10 seconds, picked from a wheel. Each choice changes
 * mPIRInfoParam in place and showUi redraws from it. The right title button sends the param to the
 * device through ECCommander. The left title button and system back both return the current param
 * with RESULT_OK, whether or not it was saved.
 */
package com.velleno.p6slite.linkwill.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.linkwill.easycam.ECCommander;
import com.velleno.p6slite.linkwill.easycam.ECSetPIRInfoCommand;
import com.velleno.p6slite.linkwill.model.ECPIRInfoParam;
import com.velleno.p6slite.linkwill.widget.LinkCustomAlertDialog;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.ArrayList;

public class LinkAlarmModeActivity extends BaseActivity{
    private TextView mTxAlarmContent, mTxLinkAlarmTime;
    private RelativeLayout mRLAlarmLayout, mAlarmSomeOneLayout, mRlAlarmTimeLayout;
    private ImageView mAlarmAtOnceImage, mIvSomeOneImage;
    /**
     * Drawable ids for the selected and unselected radio image of the two alarm options.
     */
    private int link_alarm_select = R.drawable.link_alarm_select;
    private int link_alarm_default_norm = R.drawable.link_alarm_default_norm;
    private LinkLoadingDialog mLoadingDialog;
    private OptionsPickerView mPickerTime;
    /**
     * Picker entries "1s" to "10s"; entry index i stands for i + 1 seconds.
     */
    private ArrayList<String> mTimeDst = new ArrayList<>();

    private int handle;
    private String did, password;
    private ECPIRInfoParam mPIRInfoParam;


    @Override
    protected void clickLeft() {
        Intent intent = new Intent();
        intent.putExtra("handle", handle);
        intent.putExtra("PIRInfoParam", mPIRInfoParam);
        setResult(RESULT_OK, intent);
        super.clickLeft();
    }

    @Override
    protected void clickRight() {
        // The loading dialog opened in SetCommand is dismissed only by the command's success or
        // fail callback.
        SetCommand();
        super.clickRight();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_link_doorbell_alarm_layout;
    }

    private void SetCommand() {
        mLoadingDialog.toShow();
        // The command carries the same mPIRInfoParam object this screen edits, so it sends
        // whatever value is showing at the moment of saving.
        EasyCamSetPIRInfoCommand cmd = new EasyCamSetPIRInfoCommand(handle, mPIRInfoParam);
        ECCommander.getInstance().send(cmd);
    }

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.link_pir_doorbell_alarm_title));
        mRLAlarmLayout = (RelativeLayout)findViewById(R.id.rl_alarm_at_once_layout);
        mAlarmAtOnceImage = (ImageView)findViewById(R.id.iv_alarm_at_once_image);
        mAlarmSomeOneLayout = (RelativeLayout)findViewById(R.id.rl_alarm_someone_layout);
        mRlAlarmTimeLayout = (RelativeLayout)findViewById(R.id.rl_link_alarm_time_layout);
        mTxLinkAlarmTime = (TextView)findViewById(R.id.tx_link_alarm_time);
        mIvSomeOneImage = (ImageView)findViewById(R.id.iv_alarm_someone_image);
        mTxAlarmContent = (TextView) findViewById(R.id.tx_doorbell_alarm_content);

        did = getIntent().getStringExtra("did");
        password = getIntent().getStringExtra("password");
        handle = getIntent().getIntExtra("handle", -1);
        mPIRInfoParam = (ECPIRInfoParam)getIntent().getSerializableExtra("PIRInfoParam");
        mLoadingDialog = new LinkLoadingDialog.Builder(this).setCancelable(false).create();
        // handle defaults to -1 when the extra is missing. Without a handle or a param, the error
        // dialog closes the screen, and initView is skipped, so mPickerTime stays null.
        if( handle < 0 || mPIRInfoParam == null ){
            showErrorDialog("", getString(R.string.link_doorbell_setting_get_param_fail));
        }else {
            initView();
            showUi();
        }
        // The save label is set on both paths, including the error one.
        setRightText(getString(R.string.save));
    }

    private void initView(){
        // Appends ten entries; mTimeDst is not cleared first, so each call adds another ten.
        for( int i = 1; i <= 10; i++){
            mTimeDst.add(i +"s");
        }
        mPickerTime = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String mPreDistance = mTimeDst.get(options1);
                // Converts the wheel index to seconds. For example, index 2 stores 3, shows "3s"
                // and formats the explanation with 3.
                mPIRInfoParam.setLoiteringDetTime(options1 + 1);
                mTxLinkAlarmTime.setText((options1 + 1) + "s");
                mTxAlarmContent.setText(String.format(getString(R.string.link_doorbell_setting_pir_detection_time_explanation1), (options1 + 1)));
            }
        }).setLayoutRes(R.layout.link_pickerview_layout, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView tx_pick_cancel = (TextView) v.findViewById(R.id.tx_pick_cancel);
                TextView tx_pick_ok = (TextView) v.findViewById(R.id.tx_pick_ok);
                tx_pick_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPickerTime.dismiss();
                    }
                });
                tx_pick_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData makes the picker report its current position to the select
                        // listener above before the picker is dismissed.
                        mPickerTime.returnData();
                        mPickerTime.dismiss();
                    }
                });
            }
        }).isDialog(false).setTextColorCenter(getResources().getColor(R.color.link_left_btn_select_true_light)).setContentTextSize(16).setOutSideCancelable(false).setItemVisibleCount(5).setLineSpacingMultiplier(4).setDecorView((ViewGroup) this.getWindow().getDecorView().findViewById(android.R.id.content)).build();
        mPickerTime.setPicker(mTimeDst);
    }

    private void showErrorDialog(String title, String message) {
        LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(LinkAlarmModeActivity.this).setTitle("").setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * A time of 0 marks "at once" and shows 5 s as display text, while the stored value stays 0.
     * Times 1 to 10 set the text and move the wheel. Any other value only swaps the radio images
     * and leaves the text as it was.
     */
    private void showUi(){
        if( mPIRInfoParam != null ){
            int minute = mPIRInfoParam.getLoiteringDetTime();
            if( minute == 0 ){
                mAlarmAtOnceImage.setImageDrawable(getResources().getDrawable(link_alarm_select));
                mIvSomeOneImage.setImageDrawable(getResources().getDrawable(link_alarm_default_norm));
                mTxAlarmContent.setText(String.format(getString(R.string.link_doorbell_setting_pir_detection_time_explanation1), 5));
                mTxLinkAlarmTime.setText("5s");
                return;
            }
            if( minute > 0 && minute <= 10 ){
                mTxLinkAlarmTime.setText(minute +"s");
                // Seconds map back to a wheel index; for example, 7 s selects index 6.
                mPickerTime.setSelectOptions(minute - 1);
                mTxAlarmContent.setText(String.format(getString(R.string.link_doorbell_setting_pir_detection_time_explanation1), minute));
            }
            mAlarmAtOnceImage.setImageDrawable(getResources().getDrawable(link_alarm_default_norm));
            mIvSomeOneImage.setImageDrawable(getResources().getDrawable(link_alarm_select));
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("handle", handle);
        intent.putExtra("PIRInfoParam", mPIRInfoParam);
        setResult(RESULT_OK, intent);
        // Builds the same result as clickLeft before finishing, so the caller receives the edited
        // param on either back path.
        finish();
        super.onBackPressed();
    }

    @Override
    public void setUpListeners() {
        mRlAlarmTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( mPickerTime != null ){
                    // Opening the picker first resets the time to 5 and redraws, so cancelling the
                    // picker leaves 5 s stored.
                    mPIRInfoParam.setLoiteringDetTime(5);
                    showUi();
                    mPickerTime.setPicker(mTimeDst);
                    mPickerTime.show();
                }
            }
        });

        mRLAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero is the value this screen uses for alarm at once.
                mPIRInfoParam.setLoiteringDetTime(0);
                showUi();
            }
        });

        mAlarmSomeOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPIRInfoParam.setLoiteringDetTime(5);
                showUi();
            }
        });

        mTxLinkAlarmTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Command subclass whose callbacks touch the UI only while the activity is not finishing.
     */
    private class EasyCamSetPIRInfoCommand extends ECSetPIRInfoCommand{

        EasyCamSetPIRInfoCommand(int handle, ECPIRInfoParam param) {
            super(handle, param);
        }

        @Override
        protected void onCommandSuccess(ECSetPIRInfoCommand command, ECPIRInfoParam param) {
            if( !isFinishing() ){
                mLoadingDialog.toDismiss();
                ToastUtil.showToast(LinkAlarmModeActivity.this, getString(R.string.ptz_set_success));
            }
        }

        @Override
        protected void onCommandFail(int er) {
            if( !isFinishing() ){
                mLoadingDialog.toDismiss();
                // The error dialog's OK button finishes the activity without setting a result,
                // unlike the back paths.
                showErrorDialog("", getString(R.string.link_setting_set_param_fail));
            }
        }
    }
}
