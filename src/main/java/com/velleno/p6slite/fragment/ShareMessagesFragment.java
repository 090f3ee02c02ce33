/*
 * Lists the pending device shares from the host ShareMessagesActivity and lets the user accept or
 * reject the checked ones. initData copies every shareList entry whose dtype is "1" into list and
 * pre-checks it, and the adapter binds those same objects. The accept and reject buttons record
 * the checked indexes in position and send the comma-joined ids: accept posts them to the confirm
 * endpoint, and reject calls ErpServerApi.deviceInfoCancel with deletehandler. Both completions
 * use position to drop the handled entries from shareList (matched by did) and from list. If
 * shareList is then empty they finish the activity with RESULT_OK; otherwise they redraw the list.
 */
package com.velleno.p6slite.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ShareMessagesActivity;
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
import java.util.Map;

public class ShareMessagesFragment extends MyBaseFragment implements View.OnClickListener {

    private SwipeRecyclerView mRecyclerView;
    private Adapter adapter;
    private Button bt_accept,bt_reject;
    private LinearLayout ll_bottom;
    /**
     * Indexes into list of the shares in the current accept or reject request; onClick fills them
     * in ascending order, and the completion code reads them after the reply arrives.
     */
    ArrayList<Integer> position = new ArrayList<>();
    /**
     * Holds the dtype "1" subset of the activity's shareList as the same objects, so checked flags
     * set here are visible through either list.
     */
    ArrayList<ShareInfo> list = new ArrayList<>();
    private SharedPreferences session;
    private ImageView iv_bg;
    private RelativeLayout rl;

    /**
     * Runs on the main looper and treats every message it gets as a successful reject, without
     * reading msg.
     */
    @SuppressLint("HandlerLeak")
    private Handler deletehandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Closes the dialog that onClick shows just before deleteShare.
            exitDialog.dismiss();
            ToastUtil.showToast(getActivity(),getString(R.string.device_rejected_successfully));
            // Matches each rejected entry against the activity's list by did, so the activity's
            // own list shrinks too and is what gets returned as the result.
            for(int i : position){
                for(int j=0;j<((ShareMessagesActivity)getActivity()).shareList.size();j++){
                    if(((ShareMessagesActivity)getActivity()).shareList.get(j).getDid().equals(list.get(i).getDid())){
                        ((ShareMessagesActivity)getActivity()).shareList.remove(j);
                    }
                }
            }
            // positions are ascending, so remove from the end to keep earlier indexes valid
            for(int i=position.size()-1;i>=0;i--){
                list.remove((int) position.get(i));
            }


            // When no shares remain, the now-empty list is returned to the caller and the screen
            // closes; otherwise only the adapter is redrawn.
            if(((ShareMessagesActivity)getActivity()).shareList.size()<1){
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("shareList",((ShareMessagesActivity)getActivity()).shareList);
                getActivity().setResult(Activity.RESULT_OK,intent);
                getActivity().finish();
            }else {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_messages, container, false);
        mRecyclerView = view.findViewById(R.id.device_recycler_view);
        bt_accept = view.findViewById(R.id.bt_accept);
        bt_reject = view.findViewById(R.id.bt_reject);
        ll_bottom = view.findViewById(R.id.ll_bottom);
        iv_bg = view.findViewById(R.id.iv_bg);
        rl = view.findViewById(R.id.rl);
        return view;
    }

    private Dialog exitDialog;
    @Override
    protected void initData() {
        session = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Builds the dialog only once, so a repeated initData reuses it.
        if(exitDialog == null){
            exitDialog = new Dialog(getActivity(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
        // Only entries with dtype "1" are shown, and each starts checked, so pressing a button
        // right away acts on all of them.
        for(ShareInfo shareInfo : ((ShareMessagesActivity)getActivity()).shareList){
            if("1".equals(shareInfo.getDtype())){
                shareInfo.setChecked(true);
                list.add(shareInfo);
            }
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new Adapter(getActivity());
        mRecyclerView.setAdapter(adapter);

        // With nothing to show, the list area is hidden and the background image takes its place.
        if(list.size()>0){
            rl.setVisibility(View.VISIBLE);
            iv_bg.setVisibility(View.GONE);
        }else {
            rl.setVisibility(View.GONE);
            iv_bg.setVisibility(View.VISIBLE);
        }


        bt_reject.setOnClickListener(this);
        bt_accept.setOnClickListener(this);
    }

    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private LayoutInflater inflater;
        private Context mContext;

        public Adapter(Context context) {
            this.mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.item_share_messages, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            final ShareInfo share = list.get(position);
            holder.cb.setVisibility(View.VISIBLE);
            // Restores the box from the model's flag, because recycled holders keep the previous
            // row's state.
            holder.cb.setChecked(share.getChecked());
            holder.iv.setVisibility(View.GONE);
            // Keeps the bound share's checked flag in step with the box; the button handlers read
            // only that flag.
            holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        share.setChecked(true);
                    }else {
                        share.setChecked(false);
                    }
                }
            });
            holder.tv_alias.setText(getResources().getString(R.string.device_share_name)+share.getAlias());
            StringBuilder sb = new StringBuilder();
            String host = share.getHost();
            // Masks the account by keeping characters 0 to 2 and from index 7 on. For example,
            // "13812345678" becomes "138****5678".
            if(!TextUtils.isEmpty(host)){
                sb.append(host.substring(0,3)).append("****").append(host.substring(7));
            }
            holder.tv_host.setText(getResources().getString(R.string.device_share_account)+sb.toString());
            // A value containing "-" is taken as already formatted and shown as is; any other
            // value is parsed as epoch milliseconds and formatted.
            if(!share.getCreateTime().contains("-")){
                holder.tv_createTime.setText(getResources().getString(R.string.device_share_create_time)+getDateToString(Long.parseLong(share.getCreateTime()),"yyyy-MM-dd HH:mm:ss"));
            }else {
                holder.tv_createTime.setText(getResources().getString(R.string.device_share_create_time)+share.getCreateTime());
            }
            if(!share.getExpireTime().contains("-")){
                holder.tv_expireTime.setText(getResources().getString(R.string.device_share_end_time)+getDateToString(Long.parseLong(share.getExpireTime()),"yyyy-MM-dd HH:mm:ss"));
            }else {
                holder.tv_expireTime.setText(getResources().getString(R.string.device_share_end_time)+share.getExpireTime());
            }
            holder.tv_id.setText("ID: "+share.getId());
            // Tapping anywhere on the row toggles the checkbox, which in turn updates the share
            // through the listener above. It also replaces position with this row's index, but the
            // button handlers clear position before they use it.
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareMessagesFragment.this.position.clear();
                    ShareMessagesFragment.this.position.add(position);
                    if(holder.cb.isChecked()){
                        holder.cb.setChecked(false);
                    }else{
                        holder.cb.setChecked(true);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tv_alias,tv_id,tv_host,tv_createTime,tv_expireTime;
            ImageView iv;
            CheckBox cb;
            LinearLayout ll;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_id = itemView.findViewById(R.id.tv_id);
                tv_alias = itemView.findViewById(R.id.tv_alias);
                tv_host = itemView.findViewById(R.id.tv_host);
                tv_createTime = itemView.findViewById(R.id.tv_createTime);
                tv_expireTime = itemView.findViewById(R.id.tv_expireTime);
                ll = itemView.findViewById(R.id.ll);
                cb = itemView.findViewById(R.id.cb);
                iv = itemView.findViewById(R.id.iv);
            }

        }

    }

    /**
     * Builds a new SimpleDateFormat on each call, using the device's default locale and time zone.
     */
    public static String getDateToString(long milSecond,String pattern) {
        Date date = new Date(milSecond);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_accept://接受
                StringBuilder builderAccept = new StringBuilder();
                position.clear();
                // Collects the ids of the checked shares and their indexes. For checked ids 12 and
                // 34 the builder holds "12,34,", and the trailing comma is cut to give "12,34".
                for(int i=0;i<list.size();i++){
                    if(list.get(i).getChecked()){
                        builderAccept.append(list.get(i).getId()).append(",");
                        position.add(i);
                    }
                }
                // An empty builder means nothing is checked, so a hint is shown and no request is
                // sent.
                if(!TextUtils.isEmpty(builderAccept.toString())){
                    String ids = builderAccept.toString().substring(0,builderAccept.toString().length()-1);
                    confireShare(ids);
                }else{
                    ToastUtil.showToast(getActivity(),getString(R.string.face_reselect));
                }
                break;
            case R.id.bt_reject://拒绝
                StringBuilder builder = new StringBuilder();
                position.clear();
                for(int i=0;i<list.size();i++){
                    if(list.get(i).getChecked()){
                        builder.append(list.get(i).getId()).append(",");
                        position.add(i);
                    }
                }
                if(!TextUtils.isEmpty(builder.toString())){
                    String ids = builder.toString().substring(0,builder.toString().length()-1);
                    // The dialog stays up until deletehandler dismisses it when the cancel call
                    // reports back.
                    exitDialog.show();
                    deleteShare(ids);
                }else{
                    ToastUtil.showToast(getActivity(),getString(R.string.face_reselect));
                }
                break;
        }
    }



    private void deleteShare(String ids){
        ErpServerApi.deviceInfoCancel(getActivity(),ids,deletehandler);
    }

    private void confireShare(String ids){
        Map<String, Object> imap = new HashMap<>();
        imap.put("id", ids);
        // The dialog is handed to the loading callback rather than shown here, unlike the reject
        // path.
        EasyHttp.getInstance().postJson(mActivity, HttpConst.getUrl(HttpConst.Device.DEVICE_CONFIRE_SHARE), imap, new EasyLoadingCallback(exitDialog) {
            @Override
            public void onSuccess(String s) {
                // Records that a share was accepted, through a holder other screens can read.
                DeviceShareResultHolder.markDeviceAccepted();
                ToastUtil.showToast(getActivity(),getString(R.string.device_accepted_successfully));
                for(int i : position){
                    for(int j=0;j<((ShareMessagesActivity)getActivity()).shareList.size();j++){
                        if(((ShareMessagesActivity)getActivity()).shareList.get(j).getDid().equals(list.get(i).getDid())){
                            // Clears the stored "<did>_sub" preference for each accepted device.
                            session.edit().remove(list.get(i).getDid()+"_sub").apply();
                            ((ShareMessagesActivity)getActivity()).shareList.remove(j);
                        }
                    }
                }
                // positions are ascending, so remove from the end to keep earlier indexes valid
                for(int i=position.size()-1;i>=0;i--){
                    list.remove((int) position.get(i));
                }


                // Same closing rule as after a reject: an empty shareList ends the activity with
                // RESULT_OK and the list as its result.
                if(((ShareMessagesActivity)getActivity()).shareList.size()<1){
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("shareList",((ShareMessagesActivity)getActivity()).shareList);
                    getActivity().setResult(Activity.RESULT_OK,intent);
                    getActivity().finish();
                }else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }



    private boolean isRegFilter = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(isRegFilter){
            isRegFilter = false;
        }
    }

    /**
     * Redraws from the current list, for when the activity changes the shared objects.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }
}
