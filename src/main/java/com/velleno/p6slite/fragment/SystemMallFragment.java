/*
 * Shows the algorithm services available for the user's algorithm-capable devices, and opens
 * AiAlgorithmActivity with a device's did when the user taps buy. initGetObsList collects the dids
 * from FList, sends them comma-joined with the mall language through AlgoApi, parses the reply
 * into DeviceAlgo, and builds a fresh adapter from its data. The load runs from initData, and
 * again from onCreateAnimator on the first entering transition after the isGetData flag was
 * cleared.
 */
package com.velleno.p6slite.fragment;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.SystemAiAdapter;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.interfaces.algo.AlgoCallback;
import com.velleno.p6slite.http.manager.AlgoApi;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.mall.activity.AiAlgorithmActivity;
import com.velleno.p6slite.mall.model.DeviceAlgo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;

import java.util.List;

/**
 * AI服务->设备算法服务
 */
public class SystemMallFragment extends BaseFragment {
    private RecyclerView recyclerView;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_system_obs, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        return view;
    }

    private List<DeviceInfo> deviceLists;


    @Override
    protected void initData() {

        initGetObsList();
    }


    /**
     * A new adapter is created for every successful load, which replaces the previous one on the
     * RecyclerView.
     */
    private void initAdapter(DeviceAlgo.DataBean data) {
        SystemAiAdapter adapter = new SystemAiAdapter(mActivity);
        adapter.setList(data);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation((LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter.setListener(new SystemAiAdapter.OnObsListClickListener() {
            @Override
            public void onClickBuyObs(String did) {
                Intent intent = new Intent(mActivity, AiAlgorithmActivity.class);
                intent.putExtra("did", did);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void initGetObsList() {
        // Skips the load when the fragment has no activity or is detached, since the callback and
        // adapter both need mActivity.
        if (mActivity == null || isDetached()) {
            return;
        }
        deviceLists = FList.getInstance().list();
        // With no devices at all, no request is made and the list keeps whatever it showed before.
        if (deviceLists == null || deviceLists.size() == 0) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (DeviceInfo info : deviceLists) {
            //国内智能分析过滤掉链邑虚拟设备
            if ((ErpCustom.isServerChina() || ErpCustom.isServerSgp()) && LinkDeviceType.isLinkUid(info.getDid())) {
                continue;
            }
            if (DeviceUtils.isAlgorithmDevice(info)) {
                builder.append(info.getDid()).append(",");
            }
        }
        // Drops the trailing comma. For example, "A1,B2," becomes "A1,B2"; if no device qualified,
        // an empty string is still sent.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        AlgoApi.getDeviceAlgo(mActivity, builder.toString(), LanguageTypeUtils.getMallLanguage(mActivity), new AlgoCallback() {
            @Override
            public void onSuccess(String body) {
                // The fragment may have been detached while the request ran, so the state is
                // checked again before touching views.
                if (mActivity == null || isDetached()) {
                    return;
                }
                if (TextUtils.isEmpty(body)) {
                    return;
                }
                // A blank body, a failed parse or a missing data block leaves the current list
                // unchanged.
                DeviceAlgo deviceAlgo = EasyGson.fromJson(body, DeviceAlgo.class);
                if (deviceAlgo == null || deviceAlgo.data == null) {
                    return;
                }
                initAdapter(deviceAlgo.data);
            }
        });
    }

    /**
     * Set when an entering transition triggers a reload, and cleared by any other animator call,
     * so the next entry reloads again.
     */
    private boolean isGetData = false;

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // For example, the first entry with the flag false reloads and sets it to true, an exit
        // clears it, and the next entry reloads again.
        if (enter && !isGetData) {
            isGetData = true;
            initGetObsList();
        } else {
            isGetData = false;
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }
}
