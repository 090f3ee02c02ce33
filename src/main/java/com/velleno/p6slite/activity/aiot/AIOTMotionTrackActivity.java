/*
 * Reads the motion-tracking setting for the device given by the "did" extra and lets the user flip
 * it with one switch. setUpView fetches the config as XML through CmdMotionDetect, parses it into
 * the shared moveTrack field and shows its enable flag on the switch. Each switch click inverts
 * that flag in memory, writes the whole object back, and shows a toast chosen by the response
 * status code. Clicks made before the fetch has filled moveTrack send nothing.
 */
package com.velleno.p6slite.activity.aiot;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.cmd.pictures.CmdMotionDetect;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.xmlconfig.MoveTrack;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.SwitchView;

public class AIOTMotionTrackActivity extends CanBackByBaseActivity {

    /**
     * Reflects moveTrack.enable once the fetch succeeds and after each confirmed write.
     */
    private SwitchView motion_track;
    /**
     * Stays null until the first fetch parses, and every later write depends on it.
     */
    private MoveTrack moveTrack;
    private String did;

    @Override
    public void setUpView() {
        did = getIntent().getStringExtra("did");
        setCommonTitle(R.string.mobile_tracking);
        motion_track = findViewById(R.id.motion_track);

        initMotion();
    }

    @Override
    public void setUpListeners() {
        motion_track.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommonDialog();
                if (moveTrack != null) {
                    // The flag is flipped before the put, so the XML that gets sent already
                    // carries the new value.
                    moveTrack.enable = !moveTrack.enable;
                    putMotion();
                }
            }
        });
    }

    private void initMotion() {
        CmdMotionDetect cmdMotionDetect = new CmdMotionDetect(mCmdManager);
        // The result arrives later on the callback, which is why moveTrack and the switch are only
        // set inside onResult.
        cmdMotionDetect.getMotionDetectV1ByCmdId(did, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xmldata, Intent intent) {
                moveTrack = XmlUtils.parseMoveTrack(xmldata);
                if (moveTrack != null) {
                    motion_track.setChecked(moveTrack.enable);
                }
                return true;
            }
        });
    }

    private void putMotion() {
        if (moveTrack == null) return;
        String message = PutXMLString.putMoveTrack(moveTrack);
        CmdMotionDetect cmdMotionDetect = new CmdMotionDetect(mCmdManager);
        cmdMotionDetect.putMotionDetectV1ByCmdId(did, 1, message, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                // Only status "0" counts as success, and only then is the switch synced to the new
                // flag. Any other code shows the failure toast.
                if (TextUtils.equals(responsestatus.statusCode, "0")) {
                    showToast(R.string.modify_suc);
                    motion_track.setChecked(moveTrack.enable);
                } else {
                    showToast(R.string.modify_fail);
                }
                return true;
            }
        });
    }

    @Override
    protected String[] getActions() {
        // Broadcast action this screen registers for, shared with the night-mode screen.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_a_i_o_t_motion_track;
    }
}
