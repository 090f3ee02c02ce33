package com.velleno.p6slite.activity.h82;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cctv.activity.CCTVImageActivity;
import com.velleno.p6slite.popupwindow.SelectGreyPopupWindow;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Image settings page with its own title bar and a drop-down to switch between the two H82
 * channels.
 */
public class H82ImageActivity extends CCTVImageActivity {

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

        layoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        layoutDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChannelDialog();
            }
        });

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
        SelectPopupWindow dialog = new SelectGreyPopupWindow(mContext, commonTitle);
        dialog.setList(true, mList);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                // Picking the current channel does nothing and leaves the popup open.
                if(mChannel != pos + 1) {
                    mChannel = pos + 1;
                    tvTitle.setText(mList.get(pos).value);
                    // Reloads the image settings for the newly selected channel.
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
        return R.layout.h82_image;
    }
}
