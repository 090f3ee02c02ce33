/*
 * Shows the sharing state of one device, taken from FList by position, in one of two modes chosen
 * by the "tag" argument. With "tag_share_host" it lists the users the device is shared with: the
 * list is fetched from the share-list endpoint on every onResume and refilled into the list object
 * given to LinkShareListAdapter. Any other tag shows the comma-separated entries of the device's
 * attr2 in a three-column grid. Clicks open the share-details or assignment screens, or, after a
 * confirmation, call the unbind endpoint; on success that sets result 200 and finishes the host
 * activity. Create the fragment through newInstance, because initView reads "tag" and "position"
 * from the arguments bundle.
 */
package com.velleno.p6slite.linkwill.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.fragment.BaseFragment;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.linkwill.activity.LinkDeviceAssignmentActivity;
import com.velleno.p6slite.linkwill.activity.LinkDeviceShareDetailsActivity;
import com.velleno.p6slite.linkwill.adapter.LinkBeShareListAdapter;
import com.velleno.p6slite.linkwill.adapter.LinkShareListAdapter;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.VisitorInfo;
import com.velleno.p6slite.utils.LoginDataUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享管理页面
 */
public class LinkShareManageFragment extends BaseFragment implements View.OnClickListener {
    private TextView mTvShare;
    private TextView mTxLinkShared, mTvAddible;
    private Button mBtnAssignment, mBtnUnbind;
    private RecyclerView mLinkShareRv, mLinkBeSharedRv;
    /**
     * The device is looked up once in initView, and onClick reads its did; list() looks the device
     * up again by position instead of using this field.
     */
    private DeviceInfo device;
    private LinearLayout mLinkSharedLayout, mLinkBeSharedLayout;
    private RelativeLayout mRlShares;
    private LinkShareListAdapter linkShareListAdapter;
    private LinkBeShareListAdapter linkBeShareListAdapter;
    /**
     * Loading dialog, created lazily in onResume and only in share-host mode. In be-shared mode it
     * stays null, so each use of it checks for null first.
     */
    private Dialog exitDialog;
    private TextView mLinkTxName, mLinkTxNameTwo;
    /**
     * Refilled in place by list() with clear and addAll; this same list object is the one handed
     * to linkShareListAdapter in initView.
     */
    private List<VisitorInfo> ShareList = new ArrayList<>();
    /**
     * Filled only in initView, from the device's attr2, and only in be-shared mode.
     */
    private ArrayList<String> beShareList = new ArrayList<>();
    /**
     * True only for the "tag_share_host" mode. It decides which layout is visible, and whether
     * onResume builds the dialog and fetches the list.
     */
    private boolean isShareDevice;
    /**
     * Index into FList read from the arguments, or -1 when the key is absent; list() reuses it,
     * and the details screen receives it.
     */
    private int position;

    /**
     * 分享的标识
     * @param s1 ，判断分享页面
     * @param position，当前在多联动中的位置
     */
    public static LinkShareManageFragment newInstance(String s1, int position) {
        // The values go into the arguments Bundle rather than fields, so Android keeps them when
        // it recreates the fragment; initView reads back the same "tag" and "position" keys.
        LinkShareManageFragment fragment = new LinkShareManageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag", s1);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_link_share_manage_layout, container, false);

        mTvShare = view.findViewById(R.id.tv_share);
        mTxLinkShared = view.findViewById(R.id.tv_shared);
        mTvAddible = view.findViewById(R.id.tv_addible);
        mBtnAssignment = view.findViewById(R.id.bt_assignment);
        mLinkShareRv = view.findViewById(R.id.rv_link_share_list);
        mLinkBeSharedRv = view.findViewById(R.id.rv_link_BeShared_list);
        mLinkSharedLayout = view.findViewById(R.id.ll_link_Shared_layout);
        mLinkBeSharedLayout = view.findViewById(R.id.ll_link_beShared_layout);
        mRlShares = view.findViewById(R.id.rl_shares);
        mLinkTxName = view.findViewById(R.id.tv_name);
        mLinkTxNameTwo = view.findViewById(R.id.tv_name_two);
        mBtnUnbind = view.findViewById(R.id.bt_unbind);

        // Reads the two values stored by newInstance; position falls back to -1 when the key is
        // missing.
        Bundle buss = getArguments();
        String tag = buss.getString("tag");
        position = buss.getInt("position", -1);
        device = FList.getInstance().get(position);
        // Both name views get the same text, one for each layout. With a nickname Cam1 they read
        // "label:Cam1"; with a null device or an empty nickname they read "label:" alone.
        if (null != device && !TextUtils.isEmpty(device.getNickName())) {
            mLinkTxName.setText(getResources().getString(R.string.dev_info_name) + ":" + device.getNickName());
            mLinkTxNameTwo.setText(getResources().getString(R.string.dev_info_name) + ":" + device.getNickName());
        } else {
            mLinkTxName.setText(getResources().getString(R.string.dev_info_name) + ":");
            mLinkTxNameTwo.setText(getResources().getString(R.string.dev_info_name) + ":");
        }

        Log.e("tanyi", "分享类型 " + tag+"-----"+position);
        // Only the exact tag "tag_share_host" selects share-host mode; any other value, including
        // null, falls through to the be-shared branch.
        if ("tag_share_host".equals(tag)) {
            //为分享设备的情况，所有人为分享
            isShareDevice = true;
            //判断该设备是否支持云台 1支持 0不支持
            boolean linkPtzSupport = null != device && TextUtils.equals("1", device.mLinkPtzSupport);
            linkShareListAdapter = new LinkShareListAdapter(getActivity(), ShareList, linkPtzSupport);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            mLinkShareRv.setLayoutManager(linearLayoutManager);
            mLinkShareRv.setAdapter(linkShareListAdapter);
            // At this point ShareList is still empty, so the adapter starts with no rows; the real
            // rows arrive when list() runs from onResume.
            linkShareListAdapter.notifyDataSetChanged();
        } else {
            //为被分享设备
            String attr2 = device.getAttr2();
            // split drops trailing empty pieces, so "a,b," gives two items, while an empty attr2
            // gives one empty item.
            String[] splits = attr2.split(",");
            for (String s : splits) {
                beShareList.add(s);
            }
            isShareDevice = false;
            linkBeShareListAdapter = new LinkBeShareListAdapter(getActivity(), beShareList);
            // Three columns per row, so seven entries take three rows.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
            mLinkBeSharedRv.setLayoutManager(gridLayoutManager);
            mLinkBeSharedRv.setAdapter(linkBeShareListAdapter);
            linkBeShareListAdapter.notifyDataSetChanged();
        }
        // Exactly one of the two layouts is visible, chosen by isShareDevice.
        mLinkSharedLayout.setVisibility(isShareDevice?View.VISIBLE:View.GONE);
        mLinkBeSharedLayout.setVisibility(isShareDevice?View.GONE:View.VISIBLE);
        return view;
    }

    @Override
    protected void initData() {
        // Only these three views react to clicks, and all of them go to onClick, which switches on
        // the view id.
        mTvShare.setOnClickListener(this);
        mBtnAssignment.setOnClickListener(this);
        mBtnUnbind.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // Runs on every return to this screen, so the share list is fetched again after the
        // details or assignment screen closes. The dialog is built once and then reused; be-shared
        // mode does neither step.
        if (isShareDevice) {
            if (exitDialog == null) {
                exitDialog = new Dialog(getActivity(), R.style.CommonDialogStyle);
                exitDialog.setContentView(R.layout.dialog_layout);
                exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                exitDialog.setCancelable(true);
            }
            list();
        }
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_share:
                //跳转到管理页面
                Intent intent = new Intent(mActivity, LinkDeviceShareDetailsActivity.class);
                intent.putExtra("position", position);
                startActivity(intent);
                break;
            case R.id.bt_assignment://分配
                Intent intent3 = new Intent(mActivity, LinkDeviceAssignmentActivity.class);
                intent3.putExtra("did", device.did);
                startActivity(intent3);
                break;
            case R.id.bt_unbind://被分配解绑
                // Unbinding takes two steps. The confirm button shows the loading dialog if one
                // exists and sends the request; cancel only closes the prompt.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.unbind_tips))
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (exitDialog != null) {
                                    exitDialog.show();
                                }
                                unBindLinKDevice(device.did);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
                break;
        }

    }

    /**
     * 获取分享列表
     */
    private void list() {
        // Returns quietly, sending no request, when FList has no device at this position.
        DeviceInfo mdev = FList.getInstance().get(position);
        if (mdev == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("did", mdev.getDid());
        // list() is called only from onResume, right after the dialog has been ensured, so the
        // callback here receives a non-null dialog.
        EasyHttp.getInstance().get(mActivity, HttpConst.getUrl(HttpConst.Device.GET_SHARE_LIST), params, new EasyLoadingCallback(exitDialog) {
            @Override
            public void onSuccess(String response) {
                // The response is unwrapped by LoginDataUtils.getData, and its "entries" field is
                // turned into VisitorInfo objects by LoginDataUtils.getList.
                String data = LoginDataUtils.getData(response);
                Log.e("tanyi", "获取到分享列表：" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String data_list = jsonObject.getString("entries");
                    // Clearing and then adding keeps the list object that was given to the adapter
                    // in initView, instead of replacing it with a new one.
                    ShareList.clear();
                    ShareList.addAll(LoginDataUtils.getList(data_list));
                    if (ShareList.size() > 0) {
                        for (VisitorInfo info : ShareList) {
                            // A time without a colon is read as epoch milliseconds and rewritten
                            // as yyyy-MM-dd HH:mm:ss in the default time zone. A value that
                            // already contains a colon is left as it is.
                            if (!info.update_time.contains(":")) {
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                info.update_time = format.format(new Date(Long.parseLong(String.valueOf(info.update_time))));

                            }
                            if (!info.creat_time.contains(":")) {
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                info.creat_time = format.format(new Date(Long.parseLong(String.valueOf(info.creat_time))));

                            }
                        }
                        // With no shares the view turns INVISIBLE rather than GONE, so mRlShares
                        // keeps its space in the layout.
                        mRlShares.setVisibility(View.VISIBLE);
                    } else {
                        mRlShares.setVisibility(View.INVISIBLE);
                    }
                    if (linkShareListAdapter != null) {
                        linkShareListAdapter.notifyDataSetChanged();

                    }
                    // Shows the share count and 16 minus that count; for example, 3 shares show 3
                    // and 13.
                    mTxLinkShared.setText(""+ShareList.size());
                    mTvAddible.setText(""+(16-ShareList.size()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 解绑设备
     */
    private void unBindLinKDevice(String did) {
        // Sends the did as a form DELETE to the unbind path; both the success and the failure path
        // dismiss the loading dialog.
        Map<String, Object> map = new HashMap<>();
        map.put("did", did);
        EasyHttp.getInstance().deleteForm(mActivity, HttpConst.getUrl("/safe/device-host-unbind"), map,
                new EasyCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        Toast.makeText(mActivity, getString(R.string.share_untied_success), Toast.LENGTH_SHORT).show();
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                        // Sets result code 200 on the host activity before finishing it, so the
                        // screen that started it can see that the unbind succeeded.
                        getActivity().setResult(200);
                        getActivity().finish();
                    }

                    @Override
                    public boolean onFail(int code, String response) {
                        // The parent handling runs first and then the dialog is dismissed; the
                        // screen stays open after a failure.
                        super.onFail(code, response);
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                        return false;
                    }
                });
    }
}
