/*
 * Edits a camera's weekly PIR detection schedule and hands the result back to the screen that
 * opened it. The intent supplies a handle, a "did", a password and a serialized ECPIRInfoParam.
 * Each weekday in that object is an int whose low 24 bits are read as four 6-bit groups.
 * updateData unpacks these into the PIRScheduleInfo list that the adapter shows beside the four
 * rows of six hour ranges built by addTimeData. Edits arrive through the adapter listeners, which
 * rewrite mPIRInfoParam and rebuild the list, and Save sends the object to the device through
 * ECCommander. Leaving by the left button, by back, or through the error dialog returns the handle
 * and current parameters with RESULT_OK.
 */
package com.velleno.p6slite.linkwill.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.linkwill.adapter.PIRScheduleAdapter;
import com.velleno.p6slite.linkwill.easycam.ECCommander;
import com.velleno.p6slite.linkwill.easycam.ECSetPIRInfoCommand;
import com.velleno.p6slite.linkwill.model.ECPIRInfoParam;
import com.velleno.p6slite.linkwill.model.PIRScheduleInfo;
import com.velleno.p6slite.linkwill.model.TimeDataBean;
import com.velleno.p6slite.linkwill.widget.LinkCustomAlertDialog;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class LinkDevicePirTimeActivity extends BaseActivity {
    private String did;
    private String password;
    /**
     * Device session handle from the intent. It is -1 when the extra is missing, and is set to -1
     * after a failed save so the caller receives that value in the result.
     */
    private int mhandle;
    private ExpandableListView mExpandableListView;
    private PIRScheduleAdapter pirScheduleAdapter;
    /**
     * Passed to the adapter once in initdata, then cleared and refilled in place by every
     * updateData call. It holds one entry per weekday in Sunday to Saturday order.
     */
    private List<PIRScheduleInfo> mPIRScheduleInfo = new ArrayList<>();
    /**
     * Four fixed rows of six hour-range labels covering the whole day, filled by addTimeData.
     */
    private ArrayList<TimeDataBean> mDateString = new ArrayList<TimeDataBean>();
    private LinkLoadingDialog mLoadingDialog;
    /**
     * Working copy of the schedule. It starts as a new object, is replaced by the intent's object
     * if one is present, and is replaced again by whatever object the adapter reports in onUpdate.
     */
    private ECPIRInfoParam mPIRInfoParam;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_pir_time_activity;
    }

    /**
     * The title bar's right button, labelled Save in setUpView, sends the current schedule to the
     * device.
     */
    @Override
    protected void clickRight() {
        SetCommand();
    }

    /**
     * Returns the handle and edited parameters with RESULT_OK even if they were never saved, so
     * the caller receives the latest edits.
     */
    @Override
    protected void clickLeft() {
        Intent intent = new Intent();
        intent.putExtra("handle", mhandle);
        intent.putExtra("PIRInfoParam", mPIRInfoParam);
        setResult(Activity.RESULT_OK, intent);
        super.clickLeft();
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.link_setting_pir_time_interval);
        mExpandableListView = findViewById(R.id.link_lv_pir_schedule);
        did = getIntent().getStringExtra("did");
        password = getIntent().getStringExtra("password");
        // A negative handle means the caller had no usable session. The error dialog is shown and
        // initdata is skipped, so neither the adapter nor the loading dialog is created.
        mhandle = getIntent().getIntExtra("handle", -1);
        if (mhandle < 0) {
            showErrorDialog("", getString(R.string.link_doorbell_setting_get_param_fail));
        } else {
            initdata();
            mLoadingDialog = new LinkLoadingDialog.Builder(this).setCancelable(false).create();
        }
        setRightText(getString(R.string.save));
    }

    /**
     * Non-cancelable message whose OK button returns the handle and current parameters with
     * RESULT_OK and closes the screen. The dialog title is always empty.
     */
    private void showErrorDialog(String title, String message) {
        LinkCustomAlertDialog customAlertDialog = new LinkCustomAlertDialog.Builder(this)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("handle", mhandle);
                        intent.putExtra("PIRInfoParam", mPIRInfoParam);
                        setResult(Activity.RESULT_OK, intent);
                        LinkDevicePirTimeActivity.this.finish();

                    }
                }).create();
        customAlertDialog.setCancelable(false);
        customAlertDialog.show();
    }

    /**
     * Shows the blocking loading dialog and queues the set command. The inner command class
     * dismisses the dialog on both success and failure.
     */
    private void SetCommand() {
        mLoadingDialog.toShow();
        EasyCamSetPIRInfoCommand command = new EasyCamSetPIRInfoCommand(mhandle, mPIRInfoParam);
        ECCommander.getInstance().send(command);
    }

    /**
     * Order matters: the parameter object and hour labels must exist before the adapter is created
     * with them, and updateData then fills the day list and refreshes the view.
     */
    private void initdata() {
        mPIRInfoParam = new ECPIRInfoParam();
        if (getIntent().getSerializableExtra("PIRInfoParam") != null) {
            mPIRInfoParam = (ECPIRInfoParam) getIntent().getSerializableExtra("PIRInfoParam");
        }
        addTimeData();
        pirScheduleAdapter = new PIRScheduleAdapter(this, mPIRScheduleInfo, mDateString, mPIRInfoParam);
        mExpandableListView.setAdapter(pirScheduleAdapter);
        updateData(true);
    }

    /**
     * Each bean holds six consecutive one-hour ranges, so the four beans cover 00:00 to 23:59 in
     * the same 4 x 6 layout as the bit groups unpacked in updateData.
     */
    private void addTimeData() {
        TimeDataBean TimeBean1 = new TimeDataBean();
        TimeBean1.setmTimeOne("00:00~01:00");
        TimeBean1.setmTimeTwo("01:00~02:00");
        TimeBean1.setmTimeThree("02:00~03:00");
        TimeBean1.setmTimeFour("03:00~04:00");
        TimeBean1.setmTimeFive("04:00~05:00");
        TimeBean1.setmTimeSix("05:00~05:59");
        TimeDataBean TimeBean2 = new TimeDataBean();
        TimeBean2.setmTimeOne("06:00~07:00");
        TimeBean2.setmTimeTwo("07:00~08:00");
        TimeBean2.setmTimeThree("08:00~09:00");
        TimeBean2.setmTimeFour("09:00~10:00");
        TimeBean2.setmTimeFive("10:00~11:00");
        TimeBean2.setmTimeSix("11:00~11:59");
        TimeDataBean TimeBean3 = new TimeDataBean();
        TimeBean3.setmTimeOne("12:00~13:00");
        TimeBean3.setmTimeTwo("13:00~14:00");
        TimeBean3.setmTimeThree("14:00~15:00");
        TimeBean3.setmTimeFour("15:00~16:00");
        TimeBean3.setmTimeFive("16:00~17:00");
        TimeBean3.setmTimeSix("17:00~17:59");
        TimeDataBean TimeBean4 = new TimeDataBean();
        TimeBean4.setmTimeOne("18:00~19:00");
        TimeBean4.setmTimeTwo("19:00~20:00");
        TimeBean4.setmTimeThree("20:00~21:00");
        TimeBean4.setmTimeFour("21:00~22:00");
        TimeBean4.setmTimeFive("22:00~23:00");
        TimeBean4.setmTimeSix("23:00~23:59");
        // Clearing first keeps the list at exactly four rows if this runs again.
        mDateString.clear();
        mDateString.add(TimeBean1);
        mDateString.add(TimeBean2);
        mDateString.add(TimeBean3);
        mDateString.add(TimeBean4);
    }


    @Override
    public void setUpListeners() {
        pirScheduleAdapter.setPirAdapterOnClick(new PIRScheduleAdapter.PirAdapterOnClickListener() {
            @Override
            public void onClickCbSelectAll(View view, View view1, int type) {
                // The tag is the weekday row index, from 0 for Sunday through 6 for Saturday,
                // matching the order in which updateData adds days.
                int mCurrPos = (int) view.getTag();
                switch (type) {
                    case 0://全选
                        // Type 0 is the select-all box for one day. view1 is that checkbox, and
                        // its new state decides between all hours on and all hours off.
                        boolean bselect = ((CheckBox) view1).isChecked();
                        if (bselect) {
                            for (int i = 0; i < 4; i++) {
                                mPIRScheduleInfo.get(mCurrPos).mBitmap.set(i, 63);
                            }
                            if (mCurrPos == 0) {
                                // 16777215 is 2^24 - 1, with all 24 bits set. Each of the four
                                // 6-bit groups therefore reads back as 63 in updateData, marking
                                // every hour of the day.
                                mPIRInfoParam.setDetectTimeSun(16777215);
                            } else if (mCurrPos == 1) {
                                mPIRInfoParam.setDetectTimeMon(16777215);
                            } else if (mCurrPos == 2) {
                                mPIRInfoParam.setDetectTimeTue(16777215);
                            } else if (mCurrPos == 3) {
                                mPIRInfoParam.setDetectTimeWed(16777215);
                            } else if (mCurrPos == 4) {
                                mPIRInfoParam.setDetectTimeThu(16777215);
                            } else if (mCurrPos == 5) {
                                mPIRInfoParam.setDetectTimeFri(16777215);
                            } else if (mCurrPos == 6) {
                                mPIRInfoParam.setDetectTimeSat(16777215);
                            }
                        } else {
                            // Clearing sets the day's integer to 0, so all four groups read back
                            // as 0.
                            for (int i = 0; i < 4; i++) {
                                mPIRScheduleInfo.get(mCurrPos).mBitmap.set(i, 0);
                            }
                            if (mCurrPos == 0) {
                                mPIRInfoParam.setDetectTimeSun(0);
                            } else if (mCurrPos == 1) {
                                mPIRInfoParam.setDetectTimeMon(0);
                            } else if (mCurrPos == 2) {
                                mPIRInfoParam.setDetectTimeTue(0);
                            } else if (mCurrPos == 3) {
                                mPIRInfoParam.setDetectTimeWed(0);
                            } else if (mCurrPos == 4) {
                                mPIRInfoParam.setDetectTimeThu(0);
                            } else if (mCurrPos == 5) {
                                mPIRInfoParam.setDetectTimeFri(0);
                            } else if (mCurrPos == 6) {
                                mPIRInfoParam.setDetectTimeSat(0);
                            }
                        }
                        // Rebuilds the list from mPIRInfoParam. The mBitmap values set above are
                        // replaced by the same values decoded from the new day integers.
                        updateData(true);
                        break;
                }
            }
        });

        // The adapter reports its own edits by passing a parameter object, which becomes the
        // working copy and is decoded again.
        pirScheduleAdapter.setAdapterUpDateDataListener(new PIRScheduleAdapter.AdapterUpDateDataListener() {
            @Override
            public void onUpdate(ECPIRInfoParam PIRInfoParam) {
                mPIRInfoParam = PIRInfoParam;
                updateData(true);
            }
        });
    }

    /**
     * For each day, group k is (value >> 6k) & 0x3f, giving values from 0 to 63. For example, a
     * Sunday value of 4095 yields groups 63, 63, 0, 0. Bits above 23 are ignored. bUI only
     * controls whether the adapter is notified.
     */
    private void updateData(boolean bUI) {
        mPIRScheduleInfo.clear();
        List<Integer> rSunSelectlist = new ArrayList<Integer>();
        rSunSelectlist.add((mPIRInfoParam.getDetectTimeSun()) & 0x0000003f);
        rSunSelectlist.add((mPIRInfoParam.getDetectTimeSun() >> 6) & 0x0000003f);
        rSunSelectlist.add((mPIRInfoParam.getDetectTimeSun() >> 12) & 0x0000003f);
        rSunSelectlist.add((mPIRInfoParam.getDetectTimeSun() >> 18) & 0x0000003f);
        mPIRScheduleInfo.add(new PIRScheduleInfo(R.string.link_setting_pir_week_sun, rSunSelectlist));
        List<Integer> rMonSelectlist = new ArrayList<Integer>();
        rMonSelectlist.add((mPIRInfoParam.getDetectTimeMon()) & 0x0000003f);
        rMonSelectlist.add((mPIRInfoParam.getDetectTimeMon() >> 6) & 0x0000003f);
        rMonSelectlist.add((mPIRInfoParam.getDetectTimeMon() >> 12) & 0x0000003f);
        rMonSelectlist.add((mPIRInfoParam.getDetectTimeMon() >> 18) & 0x0000003f);
        mPIRScheduleInfo.add(new PIRScheduleInfo(R.string.link_setting_pir_week_mon, rMonSelectlist));
        List<Integer> rTueSelectlist = new ArrayList<Integer>();
        rTueSelectlist.add((mPIRInfoParam.getDetectTimeTue()) & 0x0000003f);
        rTueSelectlist.add((mPIRInfoParam.getDetectTimeTue() >> 6) & 0x0000003f);
        rTueSelectlist.add((mPIRInfoParam.getDetectTimeTue() >> 12) & 0x0000003f);
        rTueSelectlist.add((mPIRInfoParam.getDetectTimeTue() >> 18) & 0x0000003f);
        mPIRScheduleInfo.add(new PIRScheduleInfo(R.string.link_setting_pir_week_tue, rTueSelectlist));
        List<Integer> rWedSelectlist = new ArrayList<Integer>();
        rWedSelectlist.add((mPIRInfoParam.getDetectTimeWed()) & 0x0000003f);
        rWedSelectlist.add((mPIRInfoParam.getDetectTimeWed() >> 6) & 0x0000003f);
        rWedSelectlist.add((mPIRInfoParam.getDetectTimeWed() >> 12) & 0x0000003f);
        rWedSelectlist.add((mPIRInfoParam.getDetectTimeWed() >> 18) & 0x0000003f);
        mPIRScheduleInfo.add(new PIRScheduleInfo(R.string.link_setting_pir_week_wed, rWedSelectlist));
        List<Integer> rThuSelectlist = new ArrayList<Integer>();
        rThuSelectlist.add((mPIRInfoParam.getDetectTimeThu()) & 0x0000003f);
        rThuSelectlist.add((mPIRInfoParam.getDetectTimeThu() >> 6) & 0x0000003f);
        rThuSelectlist.add((mPIRInfoParam.getDetectTimeThu() >> 12) & 0x0000003f);
        rThuSelectlist.add((mPIRInfoParam.getDetectTimeThu() >> 18) & 0x0000003f);
        mPIRScheduleInfo.add(new PIRScheduleInfo(R.string.link_setting_pir_week_thu, rThuSelectlist));
        List<Integer> rFriSelectlist = new ArrayList<Integer>();
        rFriSelectlist.add((mPIRInfoParam.getDetectTimeFri()) & 0x0000003f);
        rFriSelectlist.add((mPIRInfoParam.getDetectTimeFri() >> 6) & 0x0000003f);
        rFriSelectlist.add((mPIRInfoParam.getDetectTimeFri() >> 12) & 0x0000003f);
        rFriSelectlist.add((mPIRInfoParam.getDetectTimeFri() >> 18) & 0x0000003f);
        mPIRScheduleInfo.add(new PIRScheduleInfo(R.string.link_setting_pir_week_fri, rFriSelectlist));
        List<Integer> rSatSelectlist = new ArrayList<Integer>();
        rSatSelectlist.add((mPIRInfoParam.getDetectTimeSat()) & 0x0000003f);
        rSatSelectlist.add((mPIRInfoParam.getDetectTimeSat() >> 6) & 0x0000003f);
        rSatSelectlist.add((mPIRInfoParam.getDetectTimeSat() >> 12) & 0x0000003f);
        rSatSelectlist.add((mPIRInfoParam.getDetectTimeSat() >> 18) & 0x0000003f);
        mPIRScheduleInfo.add(new PIRScheduleInfo(R.string.link_setting_pir_week_sat, rSatSelectlist));
        if (bUI) {
            pirScheduleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Carries out the device call for SetCommand and reports the outcome back to this activity.
     */
    private class EasyCamSetPIRInfoCommand extends ECSetPIRInfoCommand {

        EasyCamSetPIRInfoCommand(int handle, ECPIRInfoParam data) {
            super(handle, data);
        }

        @Override
        protected void onCommandSuccess(ECSetPIRInfoCommand command, ECPIRInfoParam data) {
            // Skips UI work once the activity is already finishing.
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                ToastUtil.showToast(LinkDevicePirTimeActivity.this, getString(R.string.ptz_set_success));
            }
        }

        @Override
        protected void onCommandFail(int errcode) {
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                // Marks the session unusable, so the result handed back by the error dialog
                // carries -1.
                mhandle = -1;
                showErrorDialog("", getString(R.string.link_setting_set_param_fail));
            }
        }
    }

    /**
     * Sets the same RESULT_OK result as the left button before closing.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("handle", mhandle);
        intent.putExtra("PIRInfoParam", mPIRInfoParam);
        setResult(Activity.RESULT_OK, intent);
        LinkDevicePirTimeActivity.this.finish();
        super.onBackPressed();
    }

    /**
     * If the screen is stopped while not finishing, for example when another app comes to the
     * front, it closes itself with RESULT_CANCELED instead of handing back the edited parameters.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isFinishing()) {
            Intent intent = new Intent();
            intent.putExtra("handle", mhandle);
            intent.putExtra("PIRInfoParam", mPIRInfoParam);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

}
