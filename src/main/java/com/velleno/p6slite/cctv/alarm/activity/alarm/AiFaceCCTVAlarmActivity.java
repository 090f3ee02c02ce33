/*
 * Shows alarm settings for an AI face object passed in the "obj" extra and opens the linkage
 * screen for it. The object that the linkage screen returns replaces the held copy. Leaving hands
 * the held copy back with RESULT_OK.
 */
package com.velleno.p6slite.cctv.alarm.activity.alarm;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.activity.linkage.AiFaceCCTVLinkageActivity;
import com.velleno.p6slite.model.ai.AiFace;

public class AiFaceCCTVAlarmActivity extends BaseCCTVAlarmActivity {
    private AiFace mAiFace;

    @Override
    public void setUpListeners() {
        // This is the held copy that is returned on exit. It starts as the launching intent's
        // object and is replaced only by a linkage result.
        mAiFace = (AiFace) getIntent().getSerializableExtra("obj");
        int channel = getIntent().getIntExtra("channel", 1);
        int methodType = getIntent().getIntExtra("methodType", 0);
        boolean isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        findViewById(R.id.arrow_alarm_linkage).setOnClickListener(v -> {
            Intent linkageIntent = new Intent(mContext, AiFaceCCTVLinkageActivity.class);
            // Forwards the object as read from the launching intent, plus mDid, which the base
            // class fills in its setUpView.
            linkageIntent.putExtra("obj", getIntent().getSerializableExtra("obj"));
            linkageIntent.putExtra("did", mDid);
            linkageIntent.putExtra("channel", channel);
            linkageIntent.putExtra("methodType", methodType);
            linkageIntent.putExtra("isTransfer", isTransfer);

            startActivityForResult(linkageIntent, REQUEST_CODE);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for REQUEST_CODE that carries data updates the held object. If the
        // linkage screen is cancelled, the object stays as it was.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE && null != data) {
            mAiFace = (AiFace) data.getSerializableExtra("obj");
        }
    }

    @Override
    protected void clickLeft() {
        Intent intent = new Intent();
        intent.putExtra("obj", mAiFace);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_ai_face_alarm;
    }
}
