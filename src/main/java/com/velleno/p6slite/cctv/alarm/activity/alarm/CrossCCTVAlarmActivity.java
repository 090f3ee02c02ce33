/*
 * Shows the crossing-line alarm screen, whose mode row is display-only, and hands linkage editing
 * to CrossCCTVLinkageActivity. The object from the "obj" extra is sent there under request 1001. A
 * result that carries data replaces the object, and pressing back returns the object to the
 * caller. Nothing is saved to the device from this screen.
 */
package com.velleno.p6slite.cctv.alarm.activity.alarm;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.activity.linkage.CrossCCTVLinkageActivity;
import com.velleno.p6slite.model.CrossBounderInfo;
import com.velleno.p6slite.view.component.ArrowView;

public class CrossCCTVAlarmActivity extends BaseCCTVAlarmActivity{
    private CrossBounderInfo mCrossDenceUIDesignCfgInfo;

    @Override
    public void setUpListeners() {
        mCrossDenceUIDesignCfgInfo = (CrossBounderInfo) getIntent().getSerializableExtra("obj");
        ArrowView arrowAlarmMode = findViewById(R.id.arrow_alarm_mode);
        // The arrow is hidden and no click listener is attached, so the mode row only displays.
        arrowAlarmMode.showRightArrowIcon(false);

        findViewById(R.id.arrow_alarm_linkage).setOnClickListener(v -> {
            Intent intent = new Intent(mContext, CrossCCTVLinkageActivity.class);
            intent.putExtra("obj", mCrossDenceUIDesignCfgInfo);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            // The transfer flag is read straight from the launching intent and passed on.
            intent.putExtra("isTransfer",getIntent().getBooleanExtra("isTransfer", false));
            startActivityForResult(intent, 1001);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001: {
                    // When no data comes back, the previous object is kept.
                    if (data != null) {
                        mCrossDenceUIDesignCfgInfo = (CrossBounderInfo) data.getSerializableExtra("obj");
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void clickLeft() {
        Intent intent = new Intent();
        intent.putExtra("obj", mCrossDenceUIDesignCfgInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_cross_alarm;
    }

}
