/*
 * Lets the user pick one child entry of a device's face image library and hands it back to the
 * calling screen. setUpView reads the "did" extra, registers this activity as the callback on the
 * FaceNetworkUtils singleton and requests that device's list. Each group that comes back through
 * onFaceInboundResponse is appended to the adapter. A broadcast receiver for two actions passes
 * each intent to FaceNetworkUtils.parseXML, but only while the activity is resumed. A child click
 * returns the group's did and the child bean with RESULT_OK and finishes; onDestroy calls the
 * singleton's onDestroy and unregisters the receiver.
 */
package com.velleno.p6slite.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.face.BaseExpandableRecyclerViewAdapter;
import com.velleno.p6slite.adapter.face.FaceInboundAdapter;
import com.velleno.p6slite.model.face.FaceInboundChildBean;
import com.velleno.p6slite.model.face.FaceInboundGroupBean;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.FaceNetworkUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.view.viewinterface.OnFaceInboundCallback;

public class FaceInboundSelectActivity extends BaseActivity implements BaseExpandableRecyclerViewAdapter.ExpandableRecyclerViewOnClickListener<FaceInboundGroupBean, FaceInboundChildBean>, View.OnClickListener, OnFaceInboundCallback {

    /**
     * Keys of the result intent built in onChildClicked; the caller reads the group's did and the
     * child bean back with them.
     */
    public static final String GROUP_DID = "DID";
    public static final String CHILD_BEAN = "Child_Bean";
    private RecyclerView gridView;
    /**
     * Set in onResume and cleared in onPause; the receiver drops every broadcast while this is
     * false.
     */
    private boolean isResume = false;
    private FaceInboundAdapter adapter;
    /**
     * Taken from the "did" extra; when it is null or empty no callback is set and no list request
     * is made, so the list stays empty.
     */
    private String did;

    @Override
    public void setUpView() {
        gridView = (RecyclerView) findViewById(R.id.gridview_photos);
        setCommonTitle(R.string.select_device_image_lib);
        adapter = new FaceInboundAdapter(this);
        gridView.setLayoutManager(new LinearLayoutManager(this));
        gridView.setAdapter(adapter);
        Intent intent = getIntent();
        if (intent != null) {
            did = intent.getStringExtra("did");
        }
        if (!TextUtils.isEmpty(did)) {
            // The callback is registered before the request so that responses reach
            // onFaceInboundResponse.
            FaceNetworkUtils.getInstant().setFaceInboundCallback(this);
            FaceNetworkUtils.getInstant().getFaceInboundListByDID(did);
        }
        // The receiver registered here is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("com.welteren.gcd10000.RET_AUTH");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_inbound_select;
    }

    @Override
    public void setUpListeners() {
        adapter.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the singleton's work for this screen before the receiver is removed.
        FaceNetworkUtils.getInstant().onDestroy();
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onClick(View v) {
        //过快点击判断
        DoubleClickAble.isFastDoubleClick();
    }

    @Override
    public void onGroupClicked(FaceInboundGroupBean groupItem) {

    }

    @Override
    public boolean onGroupLongClicked(FaceInboundGroupBean groupItem) {
        return false;
    }

    @Override
    public boolean onInterceptGroupExpandEvent(FaceInboundGroupBean groupItem, boolean isExpand) {
        return false;
    }

    @Override
    public void onChildClicked(FaceInboundGroupBean groupItem, FaceInboundChildBean childItem) {
        // Builds the result from the clicked group and child, then closes the screen so the caller
        // gets it in onActivityResult.
        LogUtils.e("tag", groupItem.getDid() + "  " + childItem.getGroupID());
        Intent intent = new Intent();
        intent.putExtra(GROUP_DID, groupItem.getDid());
        intent.putExtra(CHILD_BEAN, childItem);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onFaceInboundResponse(FaceInboundGroupBean group) {
        // Each response adds one group, so the list grows as responses arrive.
        adapter.addGroup(group);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while paused are dropped, not queued, so they are not parsed
            // later.
            if(!isResume){
                return ;
            }
            FaceNetworkUtils.getInstant().parseXML(FaceInboundSelectActivity.this, intent);
        }
    };
}
