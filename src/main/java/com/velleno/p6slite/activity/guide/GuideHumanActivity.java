/*
 * Runs the people-detection step of a device setup guide: a two-page image pager with dot
 * indicator and tip text, plus confirm and cancel buttons. setUpView builds the pager and dots,
 * then asks DeviceCapManager for the device's capabilities. If the device supports neither polygon
 * regions nor people detection, the step is skipped. Otherwise getPeople reads either a polygon
 * config or a people-detect config, chosen by capability. The buttons flip that model's enable
 * flag and save it through updatePeople, and the chain then moves to GuideRecordActivity. Hooks
 * such as initView, getAdapter, onClickConfirm and onClickCancel are protected so subclasses can
 * replace the content and the navigation.
 */
package com.velleno.p6slite.activity.guide;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.controller.subscribe.DevSubManager;
import com.velleno.p6slite.activity.guide.adapter.GuideViewAdapter;
import com.velleno.p6slite.cmd.alarm.CmdPolygonConfig;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideHumanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index of the highlighted page dot. onSelectedPage clears the dot at this index before
     * selecting the new one, so it must always point at an existing child of linearPoints.
     */
    protected int checkId = 0;

    protected ViewPager2 viewPager;
    protected GuideViewAdapter  adapter;
    protected LinearLayout linearPoints;

    protected TextView tvTips;
    protected TextView tvConfirm, tvCancel;

    protected String did;

    /**
     * Device capabilities, which stay null until getCap's callback runs. getPeople and
     * updatePeople return early while it is null.
     */
    protected DEV_CAP cap;

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);

        did = getIntent().getStringExtra("did");

        tvTips = findViewById(R.id.tv_tips);
        tvConfirm = findViewById(R.id.btn_confirm);
        tvCancel = findViewById(R.id.btn_cancel);

        viewPager = findViewById(R.id.viewPager);
        linearPoints = findViewById(R.id.linear_points);

        adapter = getAdapter();
        adapter.unregisterComponentCallbacks();
        viewPager.setAdapter(adapter);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                onSelectedPage(position);
            }
        });

        // initView has to run before any page change, because it creates the dots that
        // onSelectedPage indexes. getCap then starts the asynchronous fetch that decides whether
        // this step is shown at all.
        initView();
        getCap();
    }

    /**
     * Moves the selection from the dot at checkId to the dot at position. Position 0 shows the
     * first tip and any other position shows the second. If there were no dot for a position,
     * getChildAt would return null.
     */
    protected void onSelectedPage(int position) {
        linearPoints.getChildAt(checkId).setSelected(false);
        linearPoints.getChildAt(position).setSelected(true);
        checkId = position;

        if(position == 0) {
            tvTips.setText(getString(R.string.guide_human_tips_01));
        } else {
            tvTips.setText(getString(R.string.guide_human_tips_02));
        }
    }

    @Override
    public void setUpListeners() {
        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    /**
     * Each Point carries a drawable id in x and 300 in y, one per page for GuideViewAdapter. Two
     * entries give two pages, matching the two dots created in initView.
     */
    protected GuideViewAdapter getAdapter() {
        List<Point> pointList = new ArrayList<>();
        pointList.add(new Point(R.mipmap.guide_human_01, 300));
        pointList.add(new Point(R.mipmap.guide_human_02, 300));
        return new GuideViewAdapter(mContext, pointList);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_human;
    }

    protected void initView() {
        setCommonTitle(getString(R.string.dev_people_track), getResources().getColor(R.color.color_passenger_flow_tv), 18);

        // Dots are 7dp squares with 5dp side margins, and one params object is shared by every
        // dot.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dip2px(mContext, 7), ScreenUtils.dip2px(mContext, 7));
        params.setMargins(ScreenUtils.dip2px(mContext, 5), 0, ScreenUtils.dip2px(mContext, 5), 0);
        for (int i = 0; i < 2; i++) {
            ImageView view = new ImageView(mContext);
            view.setBackgroundResource(R.drawable.selector_circle_point);
            view.setLayoutParams(params);
            linearPoints.addView(view);
        }
        // checkId is still 0 here, so the first dot starts selected.
        linearPoints.getChildAt(checkId).setSelected(true);

        tvTips.setText(getString(R.string.guide_human_tips_01));
        tvConfirm.setText(getString(R.string.guide_human_btn_confirm));
        tvCancel.setText(getString(R.string.guide_human_btn_cancel));
    }

    private void getCap() {
        DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP mcap) {
                cap = mcap;
                // A null capability result, or a device with neither PolygonRegion nor
                // PeopleDetect, skips straight to the recording guide and closes this screen.
                if(cap == null || (!cap.PolygonRegion && !cap.PeopleDetect)) {
                    startNextActivity(GuideRecordActivity.class);
                    finish();
                    return;
                }
                getPeople();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored.
        if(DoubleClickAble.isFastDoubleClick()) return;

        switch (v.getId()) {
            // Cancel first turns off whichever detection flag is on and saves; updatePeople then
            // advances through onClickCancel whether the save succeeds or fails. The polygon flag
            // is checked first. In polygon mode people stays null, so the second check is skipped,
            // and the screen moves on directly only when nothing is enabled.
            case R.id.btn_cancel:
                if(mPolygonConfig != null && mPolygonConfig.PolygonUseful != null && mPolygonConfig.PolygonUseful.UseForPeopleDetect) {
                    mPolygonConfig.PolygonUseful.UseForPeopleDetect = false;
                    updatePeople();
                    return;
                }
                if(people != null && people.Enable) {
                    people.Enable = false;
                    updatePeople();
                    return;
                }
                onClickCancel();
                break;

            case R.id.btn_confirm:
                onClickConfirm();
                break;
        }
    }

    /**
     * Mirrors cancel. If the loaded model has detection off, it switches detection on and saves.
     * If detection is already on, or no config has arrived yet, it goes straight to the recording
     * guide.
     */
    protected void onClickConfirm() {
        showCommonDialog();
        if(mPolygonConfig != null && mPolygonConfig.PolygonUseful != null && !mPolygonConfig.PolygonUseful.UseForPeopleDetect) {
            mPolygonConfig.PolygonUseful.UseForPeopleDetect = true;
            updatePeople();
            return;
        }
        if(people != null && !people.Enable) {
            people.Enable = true;
            updatePeople();
            return;
        }
        startNextActivity(GuideRecordActivity.class);
    }

    /**
     * getPeople fills only one of these: mPolygonConfig when the device reports PolygonRegion, and
     * people otherwise. Both stay null until the fetch returns.
     */
    private PolygonConfig mPolygonConfig;
    private PEOPLE people;

    private void getPeople() {
        if(cap == null) return;

        CmdSerialCallback callback = new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                // The parse matches the request made below: polygon XML when PolygonRegion is set,
                // and otherwise people XML from either people-detect command.
                if(cap.PolygonRegion) {
                    mPolygonConfig = ModelConverter.convertXml(xml, PolygonConfig.class);
                } else {
                    people = XmlUtils.parsePeople(xml);
                }
                return true;
            }
            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        };
        // The request is chosen in priority order: polygon config first, then the V1 people-detect
        // command when HumanSensitivity is set, otherwise the plain command.
        if(cap.PolygonRegion) {
            new CmdPolygonConfig(mCmdManager).getPolygonConfig(did, 1, callback);
        } else if(cap.HumanSensitivity) {
            new CmdPeopleDetect(mCmdManager).getPeopleDetectV1ByCmdId(did, 1, callback);
        } else {
            new CmdPeopleDetect(mCmdManager).getPeopleDetectByCmdId(did, 1, callback);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e("TAG", "onPause");
    }

    /**
     * Writes back the model getPeople filled. It uses the same three-way capability choice so that
     * the XML format matches the one that was read.
     */
    protected void updatePeople() {
        if(cap == null) return;

        CmdSaveCallback saveCallback = new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent reIntent) {
                dismissCommonDialog();
                // Only status code 0 counts as saved and advances. A null status or any other code
                // shows a network error and stays here.
                if(status == null || status.getStatusCode() != 0) {
                    showToast(R.string.dev_cloud_net_error);
                } else {
                    onClickCancel();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent reIntent) {
                super.onSaveFailure(status, reIntent);
                dismissCommonDialog();
                onClickCancel();
            }
        };
        if(cap.PolygonRegion) {
            new CmdPolygonConfig(mCmdManager).putPolygonConfig(did, 1, PutXMLString.getRegionalProtectionXml(mPolygonConfig), saveCallback);
        } else if(cap.HumanSensitivity) {
            new CmdPeopleDetect(mCmdManager).putPeopleDetectV1ByCmdId(did, 1, PutXMLString.getPeopleXmlV1(people), saveCallback);
        } else {
            new CmdPeopleDetect(mCmdManager).putPeopleDetectByCmdId(did, 1, PutXMLString.getPeopleXml(people), saveCallback);
        }
    }

    protected void onClickCancel() {
        startNextActivity(GuideRecordActivity.class);
    }

    @Override
    protected String[] getActions() {
        return DevSubManager.ACTIONS;
    }

    /**
     * Every next screen receives the same "did" extra, which keeps the whole guide chain working
     * on one device.
     */
    protected void startNextActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("did", did);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adapter != null) {
            adapter.unregisterComponentCallbacks();
        }
    }
}
