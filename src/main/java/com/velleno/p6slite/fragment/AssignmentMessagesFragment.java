/*
 * Shows the share entries whose dtype is "2", taken from the hosting ShareMessagesActivity's
 * shareList, and lets the user accept or reject each one. Tapping a row stores its index in
 * position and opens a dialog. Accepting posts a confirm-transfer request with the entry's did;
 * rejecting sends the entry's id through ErpServerApi.deviceInfoCancel with deletehandler as the
 * reply target. After either succeeds, the entry's did is purged from the activity's shareList and
 * the row leaves the local list. If the activity's list is then empty, the activity finishes with
 * RESULT_OK and that list; otherwise the adapter is redrawn.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ShareMessagesActivity;
import com.velleno.p6slite.helper.TrafficStoreManager;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.model.ShareInfo;
import com.velleno.p6slite.utils.DeviceShareResultHolder;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssignmentMessagesFragment extends MyBaseFragment implements View.OnClickListener {

    private SwipeRecyclerView mRecyclerView;
    private ImageView iv_bg;
    /**
     * Loading dialog shown while the accept request runs. It is handed to EasyLoadingCallback and
     * dismissed by deletehandler.
     */
    private Dialog exitDialog;
    private Adapter adapter;
    /**
     * Index of the row the latest tap acted on. It is cleared and refilled on every tap, so it
     * holds at most one entry, which deletehandler and the accept callback read later.
     */
    ArrayList<Integer> position = new ArrayList<>();
    /**
     * Filtered copy of the activity's entries that backs the adapter; the indices in position
     * refer to this list.
     */
    ArrayList<ShareInfo> list = new ArrayList<>();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assignment_messages, container, false);
        mRecyclerView = view.findViewById(R.id.device_recycler_view);
        iv_bg = view.findViewById(R.id.iv_bg);
        return view;
    }

    @Override
    protected void initData() {
        // Built only once, so a repeated initData call reuses the same dialog.
        if (exitDialog == null) {
            exitDialog = new Dialog(getActivity(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }

        // The host activity must be a ShareMessagesActivity for this cast. Calling equals on the
        // literal means an entry with a null dtype is simply skipped.
        for (ShareInfo shareInfo : ((ShareMessagesActivity) getActivity()).shareList) {
            if ("2".equals(shareInfo.getDtype())) {
                list.add(shareInfo);
            }
        }

        // With no matching entries the list is hidden and iv_bg serves as the empty state.
        if (list.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            iv_bg.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            iv_bg.setVisibility(View.VISIBLE);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new Adapter(getActivity());
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // No case is handled, so every click falls to default and does nothing.
        switch (v.getId()) {

            default:
                break;
        }

    }

    /**
     * Formats a millisecond epoch time using the device's default time zone and locale, with a new
     * formatter on each call. For example, 0 with "yyyy-MM-dd" gives "1970-01-01" in a UTC zone.
     */
    public static String getDateToString(long time, String format) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat(format);
        return sf.format(d);
    }

    /**
     * Reads the fragment's list directly, so any change to list must be followed by a notify call,
     * as the reply handlers do.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        private LayoutInflater inflater;
        private Context mContext;

        public Adapter(Context context) {
            this.mContext = context;
            this.inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_assignment_messages, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Captured by the listeners below, so each dialog acts on the entry bound to this row
            // at bind time.
            ShareInfo shareInfo = list.get(position);
            // The checkbox is hidden, but its listener still copies the checked state into the
            // ShareInfo.
            holder.cb.setVisibility(View.GONE);
            holder.iv.setVisibility(View.VISIBLE);
            holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        shareInfo.setChecked(true);
                    } else {
                        shareInfo.setChecked(false);
                    }
                }
            });
            holder.tv_alias.setText(getResources().getString(R.string.device_share_name) + shareInfo.getAlias());
            StringBuilder builder = new StringBuilder();
            String host = shareInfo.getHost();
            if (!TextUtils.isEmpty(host)) {
                if (host.contains("@")) {
                    builder.append(host.substring(0, 3)).append("****").append(host.substring(host.indexOf("@")));
                } else {
                    builder.append(host.substring(0, 3)).append("****").append(host.substring(7));
                }
            }
            holder.tv_name.setText(getResources().getString(R.string.device_share_name) + shareInfo.getAlias());
            holder.tv_host.setText(getResources().getString(R.string.device_share_account) + builder.toString());
            // A value without '-' is read as epoch milliseconds and must parse as a long. A value
            // containing '-' is treated as already formatted and shown as is.
            if (!shareInfo.getCreateTime().contains("-")) {
                holder.tv_createTime.setText(getResources().getString(R.string.device_share_create_time) + getDateToString(Long.parseLong(shareInfo.getCreateTime()), "yyyy-MM-dd HH:mm:ss"));
            } else {
                holder.tv_createTime.setText(getResources().getString(R.string.device_share_create_time) + shareInfo.getCreateTime());
            }
            if (!shareInfo.getExpireTime().contains("-")) {
                holder.tv_expireTime.setText(getResources().getString(R.string.device_share_end_time) + getDateToString(Long.parseLong(shareInfo.getExpireTime()), "yyyy-MM-dd HH:mm:ss"));
            } else {
                holder.tv_expireTime.setText(getResources().getString(R.string.device_share_end_time) + shareInfo.getExpireTime());
            }

            holder.tv_id.setText("ID: " + shareInfo.getId());

            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position parameter shadows the field, hence the qualified name. The list
                    // is reset so that only this row's index remains for the reply handlers.
                    AssignmentMessagesFragment.this.position.clear();
                    AssignmentMessagesFragment.this.position.add(position);
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getResources().getString(R.string.tips_title))
                            .setMessage(getResources().getString(R.string.accept_device_transfer))
                            .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Shown before the request starts, so the user waits on it
                                    // until the callback runs.
                                    exitDialog.show();
                                    String did = shareInfo.getDid();
                                    String visitor = shareInfo.getVisitor();
                                    confireShare(did, visitor);
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.reject), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Rejection is keyed by the entry's id, while acceptance uses
                                    // its did.
                                    String deleteId = shareInfo.getId();
                                    deleteShare(deleteId);
                                }
                            })
                            .setNeutralButton(getResources().getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .show();


                }
            });

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_id;
            TextView tv_alias;
            TextView tv_host;
            TextView tv_name;
            TextView tv_createTime;
            TextView tv_expireTime;
            LinearLayout ll;
            CheckBox cb;
            ImageView iv;

            public ViewHolder(@NonNull View view) {
                super(view);
                tv_id = (TextView) view.findViewById(R.id.tv_alias);
                tv_alias = view.findViewById(R.id.tv_alias);
                tv_host = view.findViewById(R.id.tv_host);
                tv_name = view.findViewById(R.id.tv_name);
                tv_createTime = view.findViewById(R.id.tv_createTime);
                tv_expireTime = view.findViewById(R.id.tv_expireTime);
                ll = view.findViewById(R.id.ll);
                cb = view.findViewById(R.id.cb);
                iv = view.findViewById(R.id.iv);
            }

        }
    }

    /**
     * Runs on the main thread whenever deviceInfoCancel posts to it. It does not inspect the
     * message, so every message is handled as a successful rejection.
     */
    private Handler deletehandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            exitDialog.dismiss();
            ToastUtil.showToast(getActivity(), getString(R.string.device_rejected_successfully));
            // Removes from the activity's shareList the entries whose did matches the rejected
            // row's did.
            for (final int position : position){
                for (int j = 0; j < ((ShareMessagesActivity) getActivity()).shareList.size(); j++) {
                    if (((ShareMessagesActivity) getActivity()).shareList.get(j).getDid().equals(list.get(position).getDid())) {
                        ((ShareMessagesActivity) getActivity()).shareList.remove(j);
                    }
                }
            }
            // Rows are removed from the highest index down, so earlier removals do not shift
            // indices still waiting to be removed.
            for (int i = position.size() - 1; i >= 0; i--) {
                list.remove(position.get(i).intValue());
            }
            // When nothing is left to show, the now-empty shareList is returned as the result and
            // the activity closes.
            if (((ShareMessagesActivity) getActivity()).shareList.size() < 1) {
                Intent intent1 = new Intent();
                intent1.putParcelableArrayListExtra("shareList", ((ShareMessagesActivity) getActivity()).shareList);
                getActivity().setResult(Activity.RESULT_OK, intent1);
                getActivity().finish();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };//拒绝分享

    private void deleteShare(String id) {
        ErpServerApi.deviceInfoCancel(getActivity(), id, deletehandler);
    }

    private void confireShare(String did, String visitor) {

        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("sn", "YOUR_SN_PLACEHOLDER");
        requestMap.put("did", did);
        // The request body carries sn and did, and exitDialog is passed to the callback as its
        // loading dialog.
        EasyHttp.getInstance().postJson(mActivity, HttpConst.getUrl(HttpConst.Device.DEVICE_CONFIRE_TRANSFER), requestMap, new EasyLoadingCallback(exitDialog) {

            @Override
            public void onSuccess(String response) {
                DeviceShareResultHolder.markDeviceAccepted();
                ToastUtil.showToast(getActivity(), getString(R.string.device_accepted_successfully));
                List<ShareInfo> delList = new ArrayList<>();
                delList.addAll(((ShareMessagesActivity) getActivity()).shareList);
                // Walks backwards so that removing one entry does not skip the next. Every entry
                // sharing the accepted row's did is dropped.
                for (int i = ((ShareMessagesActivity) getActivity()).shareList.size() - 1; i >= 0; i--) {
                    if (((ShareMessagesActivity) getActivity()).shareList.get(i).getDid().equals(list.get(position.get(0)).getDid())) {
                        ((ShareMessagesActivity) getActivity()).shareList.remove(i);
                    }
                }
                // unload4GUnbindInfo reads list at this index, so it must run before the row is
                // removed.
                int index = position.get(0).intValue();
                unload4GUnbindInfo(index);
                list.remove(index);

                // Unlike the reject path, a non-empty list here also asks the activity to refresh.
                if (((ShareMessagesActivity) getActivity()).shareList.size() < 1) {
                    Intent intent1 = new Intent();
                    intent1.putParcelableArrayListExtra("shareList", ((ShareMessagesActivity) getActivity()).shareList);
                    getActivity().setResult(Activity.RESULT_OK, intent1);
                    getActivity().finish();
                } else {
                    adapter.notifyDataSetChanged();
                    ((ShareMessagesActivity) getActivity()).refresh();
                }
            }

        });
    }

    /**
     * Uploads unbind data for the entry's did and host, then bind-assignment data for its did. A
     * null entry returns before either upload.
     */
    private void unload4GUnbindInfo(int delIndex) {
        ShareInfo shareInfo = list.get(delIndex);
        if (shareInfo == null) {
            return;
        }
        TrafficStoreManager.upload4GUnbindData(getActivity(), shareInfo.getDid(), shareInfo.getHost());
        TrafficStoreManager.upload4GBindDataAssignment(getActivity(), shareInfo.getDid());

    }


}
