/*
 * Reuses the inherited alarm settings screen with its own layout and header. The shared title is
 * hidden, a left area finishes the activity, and a drop-down offers two channels. Picking the
 * other channel stores it as a 1-based value in mChannel, shows its label as the title, reloads
 * through initModel, and closes the popup.
 */
package com.velleno.p6slite.activity.h82;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cctv.alarm.activity.CCTVAlarmSettingActivity;
import com.velleno.p6slite.popupwindow.SelectGreyPopupWindow;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class H82AlarmSettingActivity extends CCTVAlarmSettingActivity {
    private TextView tvTitle;
    private LinearLayout layoutLeft;
    private LinearLayout layoutDrop;
    private ImageView ivDropSelect;

    @Override
    public void setUpView() {
        super.setUpView();
        // The shared title is hidden because this layout supplies its own header views.
        hideCommonTitle();
        layoutLeft = findViewById(R.id.h82_video_title_left_layout);
        tvTitle = findViewById(R.id.h82_video_drop_tv);
        layoutDrop = findViewById(R.id.h82_drop_layout);
        ivDropSelect = findViewById(R.id.h82_video_drop_iv);

        layoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layoutDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChannelDialog();
            }
        });
    }

    private void showChannelDialog() {
        List<SelectBean> mList = new ArrayList<>();
        SelectBean trackingBean = new SelectBean(getString(R.string.tracking_ball_machine), false);
        SelectBean panoramicBean = new SelectBean(getString(R.string.panoramic_gun_machine), false);

        // mChannel 1 marks the first entry as current and any other value marks the second, so
        // list position 0 stands for channel 1 and position 1 for channel 2.
        if (mChannel == 1) {
            trackingBean.isShow = true;
        } else {
            panoramicBean.isShow = true;
        }
        mList.add(trackingBean);
        mList.add(panoramicBean);

        // commonTitle is passed in even though it was hidden in setUpView.
        SelectPopupWindow dialog = new SelectGreyPopupWindow(mContext, commonTitle);
        dialog.setList(true, mList);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                // Choosing the channel already in use does nothing and leaves the popup open; only
                // a real change reloads the model and dismisses it.
                if (mChannel != pos + 1) {
                    mChannel = pos + 1;
                    tvTitle.setText(((SelectBean) mList.get(pos)).value);
                    initModel();
                    dialog.dismissPopupWindow();
                }
            }
        });
        dialog.show();
        dialog.setTextSelMode(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.h82_alarm;
    }
}
