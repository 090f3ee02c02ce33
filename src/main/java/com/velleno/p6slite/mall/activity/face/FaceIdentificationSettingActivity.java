/*
 * Shows a face-recognition settings page that takes a device id and a face-recognition config from
 * its launching Intent and offers two entries, followers and stranger. Each entry opens its own
 * sub-page and passes along the current config. When a sub-page returns OK, its copy of the config
 * replaces the one held here. When the page is closed by the back key or the title's left button,
 * the latest config is handed back to the caller as the result.
 */
package com.velleno.p6slite.mall.activity.face;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.mall.model.AlgoMallFaceRecognitionInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.view.component.ArrowView;

/**
 * 人脸识别设置-页面
 */
public class FaceIdentificationSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The config is shared both ways. It is read from the launching Intent, replaced when a
     * sub-page returns OK, and returned to the caller in onBackPressed.
     */
    private AlgoMallFaceRecognitionInfo algoMallFaceRecognitionInfo;
    public String mDid;
    public int mChannel = 0;
    public long orderAggreId;

    private ArrowView arrowFollowers, arrowStranger;
    private DeviceInfo info;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_identification_setting;
    }

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        // Removes the base activity's status-bar view so that ImmersionBar alone sets the white
        // status bar with dark text.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.function_setting), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        arrowFollowers = findViewById(R.id.arrow_followers);
        arrowStranger = findViewById(R.id.arrow_stranger);
    }

    @Override
    public void setUpListeners() {
        // A missing order id defaults to 0. A missing config extra leaves the field null, and that
        // null is passed on to the sub-pages and the result unchanged.
        orderAggreId = getIntent().getLongExtra("orderAggreId", 0);
        mDid = getIntent().getStringExtra("did");
        algoMallFaceRecognitionInfo = (AlgoMallFaceRecognitionInfo)getIntent().getSerializableExtra("algoMallFaceRecognitionInfo");

        info = FList.getInstance().getDevice(mDid);
        // Both arrow icons are set to 44dp square, converted to pixels.
        arrowFollowers.setImaSize((int) BannerUtils.dp2px(44), (int) BannerUtils.dp2px(44));
        arrowStranger.setImaSize((int) BannerUtils.dp2px(44), (int) BannerUtils.dp2px(44));

        arrowFollowers.setTypeface();
        arrowStranger.setTypeface();

        arrowFollowers.setOnClickListener(this);
        arrowStranger.setOnClickListener(this);
        if (info != null && !TextUtils.isEmpty(mDid)) {

        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.arrow_followers:
                intent = new Intent(this, FaceIdentificationFollowersSettingActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("algoMallFaceRecognitionInfo", algoMallFaceRecognitionInfo);
                // Both sub-pages use request code 1000, so onActivityResult cannot tell them
                // apart. Either one's returned config is taken the same way.
                startActivityForResult(intent, 1000);//需回传页面，1000为随便指定的值
            break;
            case R.id.arrow_stranger:
                intent = new Intent(this, FaceIdentificationStrangerSettingActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("algoMallFaceRecognitionInfo", algoMallFaceRecognitionInfo);
                startActivityForResult(intent, 1000);//需回传页面，1000为随便指定的值
            break;
        }
    }

    @Override
    protected void clickLeft() {
        // Routes the title's back button through onBackPressed, so it returns the config to the
        // caller just as the hardware back key does.
        onBackPressed();//需返回给上一个页面值
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK with the current config, even when nothing was changed.
        Intent intent = new Intent();
        intent.putExtra("algoMallFaceRecognitionInfo", algoMallFaceRecognitionInfo);
        setResult(RESULT_OK, intent);
        super.onBackPressed();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //子页面返回后更新设置信息
        if (requestCode == 1000 && RESULT_OK == resultCode) {
            // Replaces the held config with the sub-page's version. Later sub-page launches and
            // the final back result then include those edits.
            algoMallFaceRecognitionInfo = (AlgoMallFaceRecognitionInfo) data.getSerializableExtra("algoMallFaceRecognitionInfo");
        }
    }
}
