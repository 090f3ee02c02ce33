/*
 * Shows the onboarding guide as a six-page ViewPager2, with a row of dot indicators and per-page
 * title, tips and buttons. Page changes go through onSelectPoint, which moves the selected dot and
 * swaps the texts and button visibility. Both buttons lead to startNextActivity. It broadcasts
 * ADD_DEVICE_SUCCESS, opens MainActivity with CLEAR_TOP, and opens GuideHomeActivity only while
 * the "isShowGuide" preference is still false. The adapter's component callbacks are registered in
 * setUpView and unregistered in onDestroy.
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
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.guide.adapter.GuideViewAdapter;
import com.velleno.p6slite.fragment.FragmentCamera;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Device id read from the launching intent and forwarded to GuideHomeActivity.
     */
    protected String did;
    /**
     * Index of the currently selected dot; it starts at 0 to match the pager's first page and is
     * kept equal to the last selected position.
     */
    protected int checkId = 0;
    protected ViewPager2 viewPager;
    private LinearLayout linearPoints;
    protected TextView tvTitle, tvTips, tvConfirm, tvCancel;
    protected GuideViewAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public void setUpView() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        did = getIntent().getStringExtra("did");
        commonTitle.setBackground(R.color.white);
        setCommonTitle("");
        showLeft(false);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        tvConfirm = (TextView) findViewById(R.id.btn_confirm);
        tvCancel = (TextView) findViewById(R.id.btn_cancel);
        viewPager = (ViewPager2) findViewById(R.id.viewPager);
        linearPoints = (LinearLayout) findViewById(R.id.linear_points);
        // Each Point packs a mipmap id in x and an int in y and is handed to GuideViewAdapter. The
        // list size sets both the page count and the dot count.
        List<Point> list = getList();
        adapter = new GuideViewAdapter(mContext, list);
        // Paired with unregisterComponentCallbacks in onDestroy.
        adapter.registerComponentCallbacks();
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                onSelectPoint(position);
            }
        });
        // Each dot is 7dp square with a 5dp margin on both sides, so neighbouring dots sit 10dp
        // apart.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dip2px(mContext, 7.0F), ScreenUtils.dip2px(mContext, 7.0F));
        params.setMargins(ScreenUtils.dip2px(mContext, 5.0F), 0, ScreenUtils.dip2px(mContext, 5.0F), 0);
        for (int i = 0; i < list.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setBackgroundResource(R.drawable.selector_circle_point);
            imageView.setLayoutParams(params);
            linearPoints.addView(imageView);
        }
        // Marks the first dot; the list must hold at least checkId + 1 entries, or getChildAt
        // returns null.
        linearPoints.getChildAt(checkId).setSelected(true);
        tvTitle.setText(getString(R.string.guide_video_title_01));
        tvTips.setText(getString(R.string.guide_video_tips_01));
        // Page 0 starts with both buttons hidden, the same as case 0 in onSelectPoint.
        tvConfirm.setVisibility(View.INVISIBLE);
        tvCancel.setVisibility(View.INVISIBLE);
    }

    /**
     * Protected so a subclass can supply other pages. onSelectPoint only has texts for positions 0
     * to 5, so any later page keeps the previous page's texts.
     */
    protected List<Point> getList() {
        List<Point> list = new ArrayList<>();
        list.add(new Point(R.mipmap.guide_camera, 300));
        list.add(new Point(R.mipmap.guide_ptz, 0));
        list.add(new Point(R.mipmap.guide_alaram, 0));
        list.add(new Point(R.mipmap.guide_point, 0));
        list.add(new Point(R.mipmap.guide_notify, 0));
        list.add(new Point(R.mipmap.guide_all_record, 0));
        return list;
    }

    @Override
    public void setUpListeners() {
        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    private void onSelectPoint(int position) {
        // Clears the old dot before storing the new index; after the assignment, the old index
        // would be lost.
        linearPoints.getChildAt(checkId).setSelected(false);
        checkId = position;
        linearPoints.getChildAt(position).setSelected(true);
        // Pages 1 to 4 show only the cancel button labelled exit, and page 5 shows only the
        // confirm button labelled start. Either button ends the guide.
        switch (position) {
            case 0:
                tvTitle.setText(getString(R.string.guide_video_title_01));
                tvTips.setText(getString(R.string.guide_video_tips_01));
                tvConfirm.setVisibility(View.INVISIBLE);
                tvCancel.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tvTitle.setText(getString(R.string.guide_video_title_02));
                tvTips.setText(getString(R.string.guide_video_tips_02));
                tvConfirm.setVisibility(View.INVISIBLE);
                tvCancel.setText(getString(R.string.exit));
                tvCancel.setVisibility(View.VISIBLE);
                break;
            case 2:
                tvTitle.setText(getString(R.string.guide_video_title_03));
                tvTips.setText(getString(R.string.guide_video_tips_03));
                tvConfirm.setVisibility(View.INVISIBLE);
                tvCancel.setText(getString(R.string.exit));
                tvCancel.setVisibility(View.VISIBLE);
                break;
            case 3:
                tvTitle.setText(getString(R.string.guide_video_title_04));
                tvTips.setText(getString(R.string.guide_video_tips_04));
                tvConfirm.setVisibility(View.INVISIBLE);
                tvCancel.setText(getString(R.string.exit));
                tvCancel.setVisibility(View.VISIBLE);
                break;
            case 4:
                tvTitle.setText(getString(R.string.guide_video_title_05));
                tvTips.setText(getString(R.string.guide_video_tips_05));
                tvConfirm.setVisibility(View.INVISIBLE);
                tvCancel.setText(getString(R.string.exit));
                tvCancel.setVisibility(View.VISIBLE);
                break;
            case 5:
                tvTitle.setText(getString(R.string.guide_video_title_06));
                tvTips.setText(getString(R.string.guide_video_tips_06));
                tvConfirm.setText(getString(R.string.start));
                tvConfirm.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores taps that DoubleClickAble reports as too fast, so startNextActivity cannot run
        // twice and open duplicate screens.
        if (DoubleClickAble.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.btn_confirm:
                startNextActivity();
                break;
            case R.id.btn_cancel:
                startNextActivity();
                break;
            default:
                break;
        }
    }

    private void updateAddDeviceSuccessInfo() {
        // The static flag is set before the broadcast, so it is already true when receivers handle
        // ADD_DEVICE_SUCCESS.
        FragmentCamera.isResume = true;
        Intent intent = new Intent();
        intent.setAction("ADD_DEVICE_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }

    private void startNextActivity() {
        updateAddDeviceSuccessInfo();
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the top and removes the activities above
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // The home guide opens only while the preference is false. The flag is saved as true
        // first, so later runs skip it.
        if (!SharedPreferenceUtil.getBoolean(this, "isShowGuide")) {
            SharedPreferenceUtil.putBoolean(mContext, "isShowGuide", true);
            Intent intent2 = new Intent(this, GuideHomeActivity.class);
            intent2.putExtra("did", did);
            startActivity(intent2);
        }
        // Finishes after the start calls, so this guide is not left on the back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null check mirrors the adapter being created only in setUpView.
        if (adapter != null) {
            adapter.unregisterComponentCallbacks();
        }
    }
}
