/*
 * Lets the user pick how many snapshots (one, two or three) a device takes on alarm, then sends
 * the device's full snapshot configuration back to it. setPosition and setGrapth must be called
 * before initData: the position selects the DeviceInfo from FList, and the GRAPTH object supplies
 * the current values and is edited by the spinner. Saving, from the button or the host activity's
 * save icon, sends a PUT command through cmd902, shows a wait dialog and arms a 10-second timeout.
 * The reply comes back as a broadcast, and a success status returns the new count to the calling
 * activity and closes it.
 */
package com.velleno.p6slite.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.GRAPTH;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

public class DeviceAlarmGrapthFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener {

    /**
     * Request line placed ahead of the XML body; it is also passed to cmd902 as the command's tag.
     */
    private static final String PUT_SNAPSHOT = "PUT /Snapshot/Config";
    private DeviceInfo dev;
    private Dialog exitDialog;

    private Spinner dev_alarm_grapth;
    private Button alarm_grapth_save;
    /**
     * Index into FList used to find the target device; it must be set before initData runs.
     */
    private int position;

    /**
     * Message code the timeout runnable sends to the handler.
     */
    private static final int TIME_OUT = 0;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ftagment_alarm_grapth, container, false);
        dev_alarm_grapth = view.findViewById(R.id.dev_alarm_grapth);
        alarm_grapth_save = view.findViewById(R.id.alarm_grapth_save);
        return view;
    }

    @Override
    protected void initData() {
        alarm_grapth_save.setOnClickListener(this);
        // Registered here and unregistered in onDestroy, so replies are only handled while the
        // fragment exists.
        regFilter();
        // Created only once per fragment; it is cancelable, so the user can dismiss it while
        // waiting.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            Window window = exitDialog.getWindow();
            window.setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
        dev = FList.getInstance().get(position);
        dev_alarm_grapth.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_grapth)));

        // Without a GRAPTH object the spinner keeps its default entry and no listener is attached.
        if (grapth != null) {
            String count = grapth.SnapshotCount;
            // Maps the stored count to a spinner index: "2" gives 1, "3" gives 2, and anything
            // else, including null, gives 0 (one snapshot).
            if ("2".equals(count)) {
                dev_alarm_grapth.setSelection(1);
            } else if ("3".equals(count)) {
                dev_alarm_grapth.setSelection(2);

            } else {
                dev_alarm_grapth.setSelection(0);
            }

            // Attached after setSelection; if the spinner reports its initial selection, it writes
            // back the mapped value, so an unrecognised count such as "5" becomes "1".
            dev_alarm_grapth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Inverse of the mapping above: index 1 gives "2", index 2 gives "3", and any
                    // other index gives "1".
                    if (position == 1) {
                        grapth.SnapshotCount = "2";
                    } else if (position == 2) {
                        grapth.SnapshotCount = "3";
                    } else {
                        grapth.SnapshotCount = "1";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP": {
                    // Cancels the pending timeout so no timeout toast appears after a reply has
                    // arrived.
                    handler.removeCallbacks(runnable);
                    exitDialog.dismiss();
                    String http = intent.getStringExtra("http");
                    String did = intent.getStringExtra("deviceId");
                    // Replies for other devices arrive on the same action and are ignored.
                    if (did == null || !did.equals(dev.getDid())) {
                        return;
                    }
                    String msg = HttpUtils.getResponseXML(http);
                    // The key is the reply's XML root information; null means there is nothing
                    // usable to parse.
                    String key = HttpUtils.getHttpXmlInfo(msg);
                    if (key == null) {
                        return;
                    }
                    if (key.contains("ResponseStatus")) {
                        RESPONSESTATUS response = XmlUtils.parseResponse(msg);
                        // Only status replies whose request URL mentions Snapshot belong to this
                        // screen; replies to other settings fall through.
                        if (!response.requestURL.contains("Snapshot")) {
                            return;
                        }
                        exitDialog.dismiss();
                        // Status "0" means success; result code 200 and the "count" extra hand the
                        // new SnapshotCount back to the caller.
                        if ("0".equals(response.statusCode)) {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
                            Intent intentExit = new Intent();
                            intentExit.putExtra("count", grapth.SnapshotCount);
                            getActivity().setResult(200, intentExit);
                            getActivity().finish();
                        } else {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                    }
                    break;
            }
        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The dialog is dismissed when a reply arrives, so a late run does nothing.
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, intentFilter);
    }

    /**
     * Called both by the host activity's save action and by this fragment's save button.
     */
    @Override
    public void callback() {
        String msg = PUT_SNAPSHOT + "\r\n\r\n" + getSnapshotXML();
        DevicesManage.getInstance().cmd902(dev.getDid(), msg, PUT_SNAPSHOT);
        exitDialog.show();
        // Removing before reposting restarts the 10-second window on each save instead of stacking
        // timeouts.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 10000);
    }


    /**
     * Only SnapshotCount is edited here; the other four fields are sent back unchanged. For
     * example, SnapshotCount "2" yields <SnapshotCount>2</SnapshotCount>.
     */
    private String   getSnapshotXML() {
        return String.format("<SnapshotConfig Version=\"1.0\">\n" +
                "<ResolutionWidth>%1$s</ResolutionWidth>\n" +
                "<ResolutionHeight>%2$s</ResolutionHeight>\n" +
                "<Quality>%3$s</Quality>\n" +
                "<SnapshotCount>%4$s</SnapshotCount>\n" +
                "<SnapshotIntervalTime>%5$s</SnapshotIntervalTime>\n" +
                "</SnapshotConfig>"
                , grapth.ResolutionWidth
                , grapth.ResolutionHeight
                , grapth.Quality
                , grapth.SnapshotCount
                , grapth.SnapshotIntervalTime);
    }

    @Override
    public void onClick(View v) {
        // Ignores a second tap that comes too soon after the first, so one save does not send two
        // PUT commands.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.alarm_grapth_save:
                callback();
                break;
        }
    }

    /**
     * Shared by the spinner listener, the XML builder and the receiver, which reads the count it
     * returns.
     */
    private GRAPTH grapth;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setGrapth(GRAPTH grapth) {
        this.grapth = grapth;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiver!=null) {
            // Stops further broadcasts from reaching a destroyed fragment.
            getActivity().unregisterReceiver(receiver);
        }
    }
}
