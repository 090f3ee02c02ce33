/*
 * Shows the visitors a device is shared with, and the device's share, transfer and unbind actions.
 * The device is looked up in FList by the index passed to setPosition, so setPosition must be
 * called before initData; otherwise index 0 is used. Each onResume fetches the share list from the
 * server, refills the list that the adapter reads, and updates the shared and remaining counts.
 * Share and transfer only start their activities when the device's username is "admin". Unbind and
 * a DEVICE_TRANSFER broadcast both end the host activity with result 200 so the caller can react.
 */
package com.velleno.p6slite.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceAssignmentActivity;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.DeviceShareActivity;
import com.velleno.p6slite.activity.VisitorSettingsActivity;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.VisitorInfo;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareManagementFragment extends BaseFragment implements
        DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener {
    XListView listView;
    private TextView tv_share;
    private Button bt_unbind;
    private Button bt_assignment;
    private TextView tv_shared;
    private TextView tv_addible;
    private TextView tv_name;
    private MyAdapter adapter;
    /**
     * Backing store for the adapter and the item click handler. Each successful fetch clears it
     * and refills it, so it only ever holds the latest server list.
     */
    private List<VisitorInfo> list = new ArrayList<>();
    private RelativeLayout rl_shares;
    private DeviceInfo device;
    /**
     * Index into FList for the managed device. Every lookup here reads it, so it must be set
     * before initData and before any fetch or unbind.
     */
    private int position;
    private boolean isAIOT;
    private SharedPreferences session;

    /**
     * Only inflates and binds views. Listeners, the adapter and the device name are wired later in
     * initData.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ftagment_share_management, container, false);
        listView = (XListView) rootView.findViewById(R.id.listView);
        tv_share = (TextView) rootView.findViewById(R.id.tv_share);
        bt_unbind = (Button) rootView.findViewById(R.id.bt_unbind);
        bt_assignment = (Button) rootView.findViewById(R.id.bt_assignment);
        tv_shared = (TextView) rootView.findViewById(R.id.tv_shared);
        tv_addible = (TextView) rootView.findViewById(R.id.tv_addible);
        tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        rl_shares = (RelativeLayout) rootView.findViewById(R.id.rl_shares);
        return rootView;
    }

    @Override
    protected void initData() {
        // The DEVICE_TRANSFER receiver is registered before anything else. onDestroy unregisters
        // it, so it stays active for the fragment's whole lifetime.
        regFilter();
        session = PreferenceManager.getDefaultSharedPreferences(getActivity());
        tv_share.setOnClickListener(this);
        bt_unbind.setOnClickListener(this);
        bt_assignment.setOnClickListener(this);
        // Pull refresh and load-more are off because the list is reloaded in full on every
        // onResume instead.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        adapter = new MyAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List view positions run one ahead of list indices here, so a click at position 1
                // opens the visitor at index 0.
                VisitorInfo bean = list.get(position - 1);
                Intent intent = new Intent(getActivity(), VisitorSettingsActivity.class);
                intent.putExtra("info", bean);
                startActivity(intent);
            }
        });
        // The device is cached for the admin checks in onClick, while list() and unbind() read
        // FList again on each call. A null device or an empty nickname still shows the label
        // followed by a colon.
        device = FList.getInstance().get(position);
        if (device != null && !TextUtils.isEmpty(device.getNickName())) {
            tv_name.setText(getResources().getString(R.string.dev_info_name) + ":" + device.getNickName());
        } else {
            tv_name.setText(getResources().getString(R.string.dev_info_name) + ":");
        }
        // Unbind is hidden, not removed, for devices DeviceUtils reports as AIOT, so the layout
        // keeps its spacing.
        if (DeviceUtils.isAIOTDevice(device)) {
            bt_unbind.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requests the share list for the current device's did and replaces the list contents with the
     * "entries" array parsed by LoginDataUtils. If no device exists at the position, no request is
     * made.
     */
    private void list() {
        DeviceInfo deviceInfo = FList.getInstance().get(position);
        if (deviceInfo == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("did", deviceInfo.getDid());
        EasyHttp.getInstance().get(mActivity, HttpConst.getUrl(HttpConst.Device.GET_SHARE_LIST), params, new EasyLoadingCallback(mCommonDialog) {
            @Override
            public void onSuccess(String response) {
                String data=LoginDataUtils.getData(response);
                try {
                    JSONObject jsonObject=new JSONObject(data);
                    String entries=jsonObject.getString("entries");
                    list.clear();
                    list.addAll(LoginDataUtils.getList(entries));
                    // An empty result hides the share section but keeps its space, because it uses
                    // INVISIBLE rather than GONE.
                    if(list.size()>0){
                        rl_shares.setVisibility(View.VISIBLE);
                    }else {
                        rl_shares.setVisibility(View.INVISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    tv_shared.setText(list.size() + "");
                    // The remaining count is 16 minus the number of shares. For example, 3 shares
                    // show 13 here, and more than 16 shares would show a negative number.
                    tv_addible.setText((16 - list.size()) + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onFail(int errorCode, String message) {
                // After the base callback handles the error, the host activity is closed, and
                // returning true reports that the failure was handled.
                super.onFail(errorCode, message);
                mActivity.finish();
                return true;
            }
        });
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Reads the fragment's list field directly, so notifyDataSetChanged after refilling that list
     * is all a refresh needs.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public MyAdapter(Context context){
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyAdapter.ViewHolder viewHolder;
            // Recycled rows reuse the holder stored in the view tag, so findViewById runs only
            // when a row is first inflated.
            if(convertView == null){
                viewHolder = new MyAdapter.ViewHolder();
                convertView = inflater.inflate(R.layout.item_share, null, false);
                viewHolder.tv_account = (TextView) convertView.findViewById(R.id.tv_account);
                viewHolder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
                viewHolder.tv_update_time = (TextView) convertView.findViewById(R.id.tv_update_time);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (MyAdapter.ViewHolder) convertView.getTag();
            }
            VisitorInfo visitorBean = list.get(position);
            viewHolder.tv_account.setText(TextUtils.isEmpty(visitorBean.account)?"":visitorBean.account);
            String remark=visitorBean.remark;
            // A remark that is empty or the literal text "null" counts as absent and its row line
            // is hidden.
            if(TextUtils.isEmpty(remark)||"null".equals(remark)){
                viewHolder.tv_remark.setVisibility(View.GONE);
            }else {
                viewHolder.tv_remark.setVisibility(View.VISIBLE);
                viewHolder.tv_remark.setText(context.getString(R.string.txtName)+":"+remark);
            }
            // Time is only set when update_time is non-empty.
            if (!TextUtils.isEmpty(visitorBean.update_time)) {
                String time = visitorBean.update_time;
                String name = null;
                // Without a dash the time is a millisecond timestamp
                if (!time.contains("-")) {
                    // parseLong throws NumberFormatException if a dash-free value contains any
                    // non-digit characters.
                    name = getDateToString(Long.parseLong(time), "yyyy-MM-dd HH:mm:ss");
                } else {
                    // A value that already contains a dash is shown as the server sent it.
                    name = time;
                }
                viewHolder.tv_update_time.setText(context.getString(R.string.share_visitor_time)+":"+name);
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_account;
            TextView tv_remark;
            TextView tv_update_time;
        }
    }
    /**
     * Builds a new SimpleDateFormat on every call, which formats in the device's default locale
     * and time zone. Passing 0 gives the epoch moment in that zone.
     */
    public static String getDateToString(long milSecond, String pattern) {
        Date date = new Date(milSecond);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    public void setIsAiot(boolean isAIOT) {
        this.isAIOT = isAIOT;
    }

    /**
     * Required by DeviceConfigActivity.OnSaveIVClickListener; this screen takes no action on it.
     */
    @Override
    public void callback() {

    }

    @Override
    public void onClick(View v) {
        // Repeated taps within DoubleClickAble's window are ignored so activities are not opened
        // twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_share:
                // Only a device whose username is exactly "admin" may share; any other username,
                // including null, shows a toast and stops here.
                if(!"admin".equals(device.getUsername())){
                    ToastUtil.showToast(getActivity(),getString(R.string.share_user_admin));
                    return;
                }
                Intent intent = new Intent(getActivity(), DeviceShareActivity.class);
                intent.putExtra("position", position);
                startActivity(intent);
                break;
            case R.id.bt_unbind:
                unbind();
                break;
            case R.id.bt_assignment:
                // Transfer uses the same admin check as sharing, with its own message.
                if(!"admin".equals(device.getUsername())){
                    ToastUtil.showToast(getActivity(),getString(R.string.device_enabel_transfer));
                    return;
                }
                Intent intent1 = new Intent(getActivity(), DeviceAssignmentActivity.class);
                intent1.putExtra("position", position);
                // The isAssignment flag opens DeviceAssignmentActivity in transfer mode for this
                // device index.
                intent1.putExtra("isAssignment", true);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Runs on the main thread for any message from deviceHostUnbind. It closes the progress dialog
     * shown in unbind() and finishes with result 200.
     */
    private Handler unbindHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            mActivity.setResult(200);
            mActivity.finish();
        }
    };

    /**
     * Asks for confirmation first. Only the positive button sends the unbind request, and a
     * missing device shows no dialog at all.
     */
    private void unbind() {
        final DeviceInfo deviceInfo = FList.getInstance().get(position);
        if (deviceInfo == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.unbind_tips));
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The did is captured when the dialog is built, so the request targets the
                        // device shown when the user tapped unbind.
                        String did = deviceInfo.getDid();
                        ErpServerApi.deviceHostUnbind(getActivity(), did, unbindHandler);
                        dialog.dismiss();
                        // The progress dialog opens after the request is dispatched and stays up
                        // until unbindHandler dismisses it.
                        showDialog();
                    }
                });
        builder.setNegativeButton(
                getResources().getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Handles only DEVICE_TRANSFER; any other action falls through the switch and does nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "DEVICE_TRANSFER":
                    String did = intent.getStringExtra("did");
                    Intent intent1 = new Intent();
                    intent1.putExtra("did", did);
                    intent1.putExtra("isUnSub", true);
                    // Returns the transferred did with isUnSub set to true under result 200, so
                    // the caller can tell a transfer apart from a plain unbind, which sends no
                    // data.
                    getActivity().setResult(200, intent1);
                    getActivity().finish();
                    break;
            }
        }
    };

    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DEVICE_TRANSFER");
        BroadcastUtils.regBroadcastReceiver(mActivity,receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in initData so the receiver does not outlive the
        // fragment.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up shares added or removed in DeviceShareActivity or
        // VisitorSettingsActivity when the user comes back.
        list();
    }
}
