package com.velleno.p6slite.activity.h82;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cctv.activity.CCTVVideoActivity;
import com.velleno.p6slite.popupwindow.SelectGreyPopupWindow;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Video settings page with its own title bar and a drop-down to switch between the two H82
 * channels.
 */
public class H82VideoActivity extends CCTVVideoActivity {

    private LinearLayout layoutLeft, layoutDrop;
    private TextView tvTitle;
    private ImageView ivDropSelect;

    @Override
    public void setUpView() {
        super.setUpView();
        hideCommonTitle();
        layoutLeft = findViewById(R.id.h82_video_title_left_layout);
        tvTitle = findViewById(R.id.h82_video_drop_tv);
        layoutDrop = findViewById(R.id.h82_drop_layout);
        ivDropSelect = findViewById(R.id.h82_video_drop_iv);

        layoutLeft.setOnClickListener(this);
        layoutDrop.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // super handles the base page's own views first. Only the two H82 title ids are handled
        // here.
        super.onClick(view);
        switch (view.getId()){
            case R.id.h82_video_title_left_layout:
                finish();
                break;
            case R.id.h82_drop_layout:
                    showChannelDialog();
                break;
        }
    }

    /**
     * mChannel is 1-based: position 0 (tracking ball) is channel 1, and position 1 (panoramic gun)
     * is channel 2. isShow marks the current channel.
     */
    private void showChannelDialog() {
        List<SelectBean> mList = new ArrayList<>();
        SelectBean trackingBall = new SelectBean(getString(R.string.tracking_ball_machine), false);
        SelectBean  panoramicGun = new SelectBean(getString(R.string.panoramic_gun_machine), false);
        if(mChannel == 1){
            trackingBall.isShow = true;
        }else{
            panoramicGun.isShow = true;
        }
        mList.add(trackingBall);
        mList.add(panoramicGun);
        SelectPopupWindow dialog = new SelectGreyPopupWindow(mContext, tvTitle);
        dialog.setList(true, mList);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                // Picking the current channel does nothing and leaves the popup open.
                if(mChannel != pos + 1) {
                    mChannel = pos + 1;
                    tvTitle.setText(mList.get(pos).value);
                    // The capability caches belong to the old channel. They are cleared so
                    // getData() fetches them again for the new one.
                    isCapGet = false;
                    mCapList.clear();
                    mCodecCapList.clear();
                    getData();
                    dialog.dismissPopupWindow();
                }
            }
        });
        dialog.show();
        dialog.setTextSelMode(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.h82_video;
    }
}
