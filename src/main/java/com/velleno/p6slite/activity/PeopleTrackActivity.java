/*
 * Shows and edits the people-tracking settings of one device channel. On start it reads the device
 * id and an optional capability object from the intent, picks channel 1, and sends two queries to
 * the device. A PTZ capability request decides whether the zoom-tracking switch and its divider
 * are visible. A people-detect request fills the PEOPLE model, which the two switches then edit in
 * place. When no capability object was passed, it is fetched first, and its HumanSensitivity flag
 * picks the V1 or plain command pair for both reading and saving. Save sends the edited model back
 * and reports the device's status code in a toast.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.adapter.ChannelListAdapter;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.cmd.system.CmdPtzCap;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.RegexUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.SwitchView;

public class PeopleTrackActivity extends CanBackByBaseActivity {

    /**
     * Capability record from the intent, or fetched on demand; it is null until known, and save
     * does nothing while it is null.
     */
    private DEV_CAP mCap;
    protected int mChannel;
    protected String mDid;

    private SwitchView svPeopleTrack;
    /**
     * Last settings read from the device; the switches write into this object and save serializes
     * it, so it is replaced whenever a channel is reloaded.
     */
    private PEOPLE people;
    private SwitchView svPeopleTrackZoom;
    private View vDivideLine;

    @Override
    public void setUpView() {
        svPeopleTrack = findViewById(R.id.people_track);
        vDivideLine = findViewById(R.id.divide_line);
        svPeopleTrackZoom = findViewById(R.id.people_track_zoom);
    }

    @Override
    public void setUpListeners() {
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // initData runs before setOfflineDid so that mDid has already been read from the intent;
        // in the other order a null id would be passed.
        initData();
        setOfflineDid(mDid);
    }

    private void initData() {
        setCommonTitle(R.string.dev_people_track);
        showDefault();
        mDid = getIntent().getStringExtra("did");
        mCap = (DEV_CAP) getIntent().getSerializableExtra("cap");

        // The chosen list position is used directly as the channel number and triggers a fresh
        // query of that channel.
        commonTitle.initChannelPopupWindow(mDid, new ChannelListAdapter.OnChannelClickListener() {
            @Override
            public void onChannelClick(int position, String name) {
                mChannel = position;
                sendCmd();
            }
        });
        initCmd();
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    protected void initCmd() {
        // Starts on channel 1 until the user picks another channel from the title popup.
        mChannel = 1;
        sendCmd();
    }

    protected void sendCmd() {
        // One dialog covers both requests below; it is closed when the people-detect reply
        // arrives, on either request's timeout, or when no capability is available.
        showCommonDialog();
        getPtzCap();
        if (mCap == null) {
            // The people-detect query waits for the capability, because the capability decides
            // which command version to send.
            getDeviceCap();
            return;
        }
        getPeopleDetect(mCap);
    }

    private void getDeviceCap() {
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                mCap = devCap;
                getPeopleDetect(mCap);
            }
        });
    }

    private void getPtzCap() {
        new CmdPtzCap(mCmdManager).getPtzCap(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                // Zoom tracking is offered only when the PTZ reply reports AFTrack as true;
                // otherwise the switch and its divider are hidden.
                boolean isSupportPtzZoom = RegexUtil.getBooleanValueByTag("AFTrack", xml);
                UIUtils.setVisibility(svPeopleTrackZoom, isSupportPtzZoom);
                UIUtils.setVisibility(vDivideLine, isSupportPtzZoom);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        });
    }

    private void getPeopleDetect(DEV_CAP devCap) {
        // Without a capability no command version can be chosen, so the dialog is closed and the
        // page keeps its default state.
        if (devCap == null) {
            dismissCommonDialog();
            return;
        }

        CmdCallback callback = new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String xml, Intent intent) {
                dismissCommonDialog();
                showContent();
                // If parsing yields null, initPeopleTrack leaves the switches untouched and save
                // stays inactive.
                people = XmlUtils.parsePeople(xml);
                initPeopleTrack();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        };

        // Devices reporting HumanSensitivity use the V1 command; putPeopleTrack makes the same
        // choice, so reading and writing use one format.
        if (devCap.HumanSensitivity) {
            new CmdPeopleDetect(mCmdManager).getPeopleDetectV1(mDid, mChannel, callback);
        } else {
            new CmdPeopleDetect(mCmdManager).getPeopleDetect(mDid, mChannel, callback);
        }
    }

    private void initPeopleTrack() {
        if (people == null) {
            return;
        }
        // Each switch is set from the loaded value and then writes every toggle straight back into
        // people, so no copy step is needed before saving.
        svPeopleTrack.setChecked(people.Track);
        svPeopleTrack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                people.Track = isChecked;
            }
        });
        svPeopleTrackZoom.setChecked(people.TrackZoom);
        svPeopleTrackZoom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                people.TrackZoom = isChecked;
            }
        });
    }

    protected void save() {
        savePeopleDetect();
    }

    protected void savePeopleDetect() {
        // Ignored without feedback until both the settings and the capability have loaded.
        if (people == null || mCap == null) {
            return;
        }
        showCommonDialog();
        putPeopleTrack();
    }

    private void putPeopleTrack() {
        ResponseStatusCallback callback = new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS response, Intent intent) {
                dismissCommonDialog();
                // Only a status code of exactly "0" counts as saved; any other code, including
                // null, shows the failure toast.
                if (TextUtils.equals(response.statusCode, "0")) {
                    showToast(R.string.save_ok);
                } else {
                    showToast(R.string.save_failed);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        };
        if (mCap.HumanSensitivity) {
            new CmdPeopleDetect(mCmdManager).putPeopleDetectV1(mDid, mChannel, PutXMLString.getPeopleXmlV1(people), callback);
        } else {
            new CmdPeopleDetect(mCmdManager).putPeopleDetect(mDid, mChannel, PutXMLString.getPeopleXml(people), callback);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_people_track;
    }
}
