/*
 * Shows one guide step about alarm messages, with a GIF, a tip and two buttons. Confirm subscribes
 * the device through DevSubManager behind a loading dialog and moves to GuideHumanActivity on
 * success; cancel moves there directly. initView, onClickConfirm, onClickCancel and
 * startNextActivity are protected hooks, so subclasses can reuse the layout and click routing for
 * other steps.
 */
package com.velleno.p6slite.activity.guide;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.controller.subscribe.DevSubManager;
import com.velleno.p6slite.activity.controller.subscribe.OnSubResult;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LanguageTypeUtils;

public class GuideAlarmActivity extends BaseActivity implements View.OnClickListener {
    protected String did;
    protected TextView tvTips, tvConfirm, tvCancel;
    protected ImageView img;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_alarm;
    }

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        // Removes the base status bar view before ImmersionBar sets a white status bar with
        // dark-mode-aware icons.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        did = getIntent().getStringExtra("did");
        tvTips = (TextView) findViewById(R.id.tv_tips);
        tvConfirm = (TextView) findViewById(R.id.btn_confirm);
        tvCancel = (TextView) findViewById(R.id.btn_cancel);
        img = (ImageView) findViewById(R.id.img);
        // Called after every view is found, so an overriding initView can use tvTips, tvConfirm,
        // tvCancel and img.
        initView();
    }

    @Override
    public void setUpListeners() {
        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    /**
     * Sets the title, GIF and button texts; subclasses override this to show another step in the
     * same layout.
     */
    protected void initView() {
        setCommonTitle(getString(R.string.guide_msg), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        Glide.with(this).asGif().load(R.mipmap.guide_alaram).into(img);
        tvTips.setText(getString(R.string.guide_alarm_tips));
        tvConfirm.setText(getString(R.string.guide_alarm_btn_confirm));
        tvCancel.setText(getString(R.string.guide_alarm_btn_cancel));
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.onClickCancel();
                break;
            case R.id.btn_confirm:
                this.onClickConfirm();
                break;
            default:
                break;
        }
    }


    protected void onClickConfirm() {
        String lang = LanguageTypeUtils.getSubLanguage(this);
        // Every outcome except subscribe success and middle success dismisses the dialog and shows
        // the same network error toast, including onUnSubSuccess.
        DevSubManager mgr = new DevSubManager(mContext, mCmdManager, lang, new OnSubResult() {
            @Override
            public void onSubError(int errorId) {
                dismissCommonDialog();
                showToast(R.string.dev_cloud_net_error);
            }

            @Override
            public void onUnSubError() {
                dismissCommonDialog();
                showToast(R.string.dev_cloud_net_error);
            }

            @Override
            public void onSubSuccess(int code) {
                dismissCommonDialog();
                startNextActivity(GuideHumanActivity.class);
            }

            @Override
            public void onUnSubSuccess() {
                dismissCommonDialog();
                showToast(R.string.dev_cloud_net_error);
            }

            @Override
            public void onTimeout() {
                dismissCommonDialog();
                showToast(R.string.dev_cloud_net_error);
            }

            @Override
            public void onMiddleSubSuccess() {

            }
        });
        // The dialog is shown before startSub so each callback's dismissCommonDialog has one to
        // close.
        showCommonDialog();
        mgr.startSub(did, true);
    }

    protected void onClickCancel() {
        startNextActivity(GuideHumanActivity.class);
    }

    @Override
    protected String[] getActions() {
        return DevSubManager.ACTIONS;
    }

    /**
     * Does not finish this activity, so Back returns to this guide step; the device id is always
     * forwarded.
     */
    protected void startNextActivity(Class<?> clz) {
        Intent intent = new Intent(this, clz);
        intent.putExtra("did", did);
        startActivity(intent);
    }
}
