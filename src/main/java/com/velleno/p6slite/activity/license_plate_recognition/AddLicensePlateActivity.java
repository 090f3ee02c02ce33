/*
 * Screen for adding a license plate through a popup plate keyboard. setUpView styles the status
 * bar and title and looks up the input view. setUpListeners binds the keyboard to that view, and
 * onResume moves input to the first character field.
 */
package com.velleno.p6slite.activity.license_plate_recognition;

import com.gyf.immersionbar.ImmersionBar;
import com.parkingwang.keyboard.PopupKeyboard;
import com.parkingwang.keyboard.view.InputView;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;

public class AddLicensePlateActivity extends BaseActivity {

    private PopupKeyboard mPopupKeyboard;

    private InputView mInputView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_license_plate;
    }

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        // Removes the base activity's status bar view before ImmersionBar colors the status bar
        // white with dark icons.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.add_license_plates),getResources().getColor(R.color.color_passenger_flow_tv),18);
        mInputView=findViewById(R.id.input_view);
    }

    @Override
    public void setUpListeners() {

        // Relies on setUpView having already assigned mInputView. This shows the eighth character
        // field so longer plates can be typed.
        mInputView.set8thVisibility(true);
        mPopupKeyboard = new PopupKeyboard(this);
        // Binds the keyboard to the plate input view, with this activity as host.
        mPopupKeyboard.attach(mInputView, this);
        // Hides the keyboard's OK key.
        mPopupKeyboard.getKeyboardEngine().setHideOKKey(true);

        mPopupKeyboard.getController().setDebugEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen puts input back on the first field.
        mInputView.performFirstFieldView();
    }
}
