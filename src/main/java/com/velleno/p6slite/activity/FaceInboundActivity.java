/*
 * Collects up to nine faces, given in the SELECT_FACE extra or added here, and uploads them to a
 * storage target the user picks on a device. FaceInboundSelectActivity returns the device id and a
 * FaceInboundChildBean. startInbound then needs that bean, shows a loading dialog and hands the
 * list to the FaceNetworkUtils singleton. That singleton reports back through onProgress and
 * onFinished and can send a timeout message to mHandler. A broadcast receiver passes config
 * broadcasts to FaceNetworkUtils.parseXML only while this screen is resumed. onFinished opens
 * FaceInboundResultActivity with the result list and closes this screen.
 */
package com.velleno.p6slite.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.yalantis.ucrop.UCrop;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.face.FaceAdapter;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.FaceBean;
import com.velleno.p6slite.model.face.FaceInboundChildBean;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.FaceNetworkUtils;
import com.velleno.p6slite.utils.FaceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.LoadingDialog;
import com.velleno.p6slite.view.viewinterface.OnFaceGalleryClickListener;
import com.velleno.p6slite.view.viewinterface.OnFaceUpdateListener;

import java.util.ArrayList;

public class FaceInboundActivity extends BaseActivity implements View.OnClickListener, OnFaceGalleryClickListener, OnFaceUpdateListener {
    private RecyclerView gridView;
    private FaceAdapter faceAdapter;
    private String did;
    /**
     * Created on first use and set back to null in onFinished, so each upload gets a new dialog.
     */
    private LoadingDialog dialog = null;
    /**
     * Set in onResume and cleared in onPause. The receiver and nothing else reads it, so
     * broadcasts that arrive while the screen is in the background are dropped.
     */
    private boolean isResume = false;
    private RelativeLayout layout_select_inbound;
    public static final String SELECT_FACE = "Select_Face";
    private Button btn_start;
    /**
     * The same list object that is given to the adapter and later sent for upload, so additions
     * must go to both, as in the request 162 branch.
     */
    private ArrayList<FaceBean> mFaceList;
    private static final int SELECT_INBOUND = 177;
    private TextView tv_inbound_group, tv_inbound_child;
    private LinearLayout layout_inbound_info;
    /**
     * The storage target from FaceInboundSelectActivity. It stays null until a selection succeeds,
     * and startInbound refuses to run while it is null.
     */
    private FaceInboundChildBean bean;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isResume) {
                // Parsing is left to the shared FaceNetworkUtils, with this activity passed as the
                // context.
                FaceNetworkUtils.getInstant().parseXML(FaceInboundActivity.this, intent);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_inbound;
    }

    @Override
    public void setUpView() {
        gridView = findViewById(R.id.gridview_photos);
        layout_select_inbound = findViewById(R.id.layout_face_inbound);
        btn_start = findViewById(R.id.btn_start_inbound);
        layout_inbound_info = findViewById(R.id.layout_inbound_info);
        tv_inbound_group = findViewById(R.id.tv_inbound_group);
        tv_inbound_child = findViewById(R.id.tv_inbound_child);
        setCommonTitle(R.string.face_stoarge);
        layout_inbound_info.setVisibility(View.GONE);
        faceAdapter = new FaceAdapter(this, true);
        faceAdapter.setListener(this);
        gridView.setLayoutManager(new GridLayoutManager(this, 3));
        gridView.setAdapter(faceAdapter);
        // Runs before the receiver is registered, so did and the face list are set before any
        // broadcast can be parsed.
        getData();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, intentFilter);
    }

    private void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            mFaceList = intent.getParcelableArrayListExtra(SELECT_FACE);
            faceAdapter.setList(mFaceList);
            // Later replaced by the "DID" returned from FaceInboundSelectActivity, so the target
            // device can differ from the one passed in.
            did = intent.getStringExtra("did");
        }
    }

    @Override
    public void setUpListeners() {
        faceAdapter.setListener(this);
        layout_select_inbound.setOnClickListener(this);
        btn_start.setOnClickListener(this);
    }

    @Override
    public void onAddClicked() {
        // The check is for exactly nine: with eight faces the bottom dialog opens, and the face
        // returned under request 162 brings the list to nine, after which every tap only shows the
        // toast.
        if (mFaceList.size() == 9) {
            ToastUtil.showToast(this, "最多选择9个人脸");
            return;
        } else {
            FaceUtils.getInstant().showBottomDialog(this);
        }
    }

    @Override
    public void onImageClicked(FaceBean faceBean) {
        // When the adapter shows no add tile, a tap edits with Type 164 and the returned bean
        // replaces its entry through updateInfo. Otherwise Type 163 with request 162 appends the
        // returned bean.
        if (!faceAdapter.isShowAdd()) {
            Intent intent = new Intent(this, EditFaceActivity.class);
            intent.putExtra("FaceBean", faceBean);
            intent.putExtra("Type", 164);
            intent.putExtra("did", did);
            startActivityForResult(intent, 164);
        } else {
            Intent intent = new Intent(this, EditFaceActivity.class);
            intent.putExtra("FaceBean", faceBean);
            intent.putExtra("did", did);
            intent.putExtra("Type", 163);
            startActivityForResult(intent, 162);
        }

    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_start_inbound) {
            // The same button either starts the upload or, when the add tile is hidden, just
            // closes the screen.
            if (faceAdapter.isShowAdd()) {
                startInbound();
            } else {
                finish();
            }
        } else if (id == R.id.layout_face_inbound) {
            Intent intent = new Intent(this, FaceInboundSelectActivity.class);
            intent.putExtra("did", did);
            startActivityForResult(intent, SELECT_INBOUND);
        }
    }

    private void startInbound() {
        if (bean == null) {
            ToastUtil.showToast(this, getString(R.string.select_device_storage));
            return;
        }
        showLoadingDialog();
        // The handler must be set before updateFaceList so that a timeout raised during the upload
        // reaches this screen.
        FaceNetworkUtils.getInstant().setHandler(mHandler);
        // This activity is passed as the OnFaceUpdateListener that receives onProgress and
        // onFinished.
        FaceNetworkUtils.getInstant().updateFaceList(did, mFaceList, bean, this);
    }

    private void showLoadingDialog() {
        if (dialog == null) {
            dialog = new LoadingDialog(this, R.style.CommonDialogStyle);
        }
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 170) {
                FaceUtils.getInstant().startUCrop(FaceUtils.getInstant().getCameraUri(), this);
            } else if (requestCode == 163) {
                FaceUtils.getInstant().startUCrop(data.getData(), this);
            } else if (requestCode == 161) {
                FaceUtils.getInstant().useCamera(this);

            } else if (requestCode == UCrop.REQUEST_CROP) {

                Uri url = UCrop.getOutput(data);
                Intent intent = new Intent(this, EditFaceActivity.class);
                intent.putExtra("Path", url.getEncodedPath());
                intent.putExtra("Type", 161);
                intent.putExtra("did", did);
                startActivityForResult(intent, 162);
            } else if (requestCode == 162) {
                FaceBean facebean = data.getParcelableExtra("AddFace");
                mFaceList.add(facebean);
                faceAdapter.addInfo(facebean);
            } else if (requestCode == SELECT_INBOUND) {
                // Both values come from the selection screen's result, which replaces the device
                // id received at launch.
                did = data.getStringExtra("DID");
                bean = data.getParcelableExtra("Child_Bean");
                updateInboundUI();
            } else if (requestCode == 164) {
                FaceBean facebean = data.getParcelableExtra("AddFace");
                faceAdapter.updateInfo(facebean);
            }
        }
    }

    private void updateInboundUI() {
        // Updates the labels only once a device id is known: the device nickname from FList, and
        // the group name from the selected bean.
        if (!TextUtils.isEmpty(did)) {
            layout_inbound_info.setVisibility(View.VISIBLE);
            DeviceInfo device = FList.getInstance().getDeviceInfoById(did);
            tv_inbound_group.setText(device.getNickName());
            tv_inbound_child.setText(bean.getGroupName());
        }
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
        // Tells the shared FaceNetworkUtils instance that this screen, which gave it the handler
        // and listener, is being destroyed.
        FaceNetworkUtils.getInstant().onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // request timed out
                case 40961:
                    FaceNetworkUtils.getInstant().timeOutRequest(FaceInboundActivity.this);
                    break;
            }
        }
    };

    @Override
    public void onProgress(final int progress) {
        // The progress value may arrive off the main thread, so the dialog is updated through
        // runOnUiThread. The null check covers a callback that runs after onFinished has cleared
        // the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.setProgress(progress);
                }
            }
        });
        LogUtils.e("tag", "progress = " + progress);
    }

    @Override
    public void onFinished(ArrayList<FaceBean> lists) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Passes the device id under both "DID" and "did". FaceInboundResultActivity reads "DID".
        Intent intent = new Intent(this, FaceInboundResultActivity.class);
        intent.putParcelableArrayListExtra(SELECT_FACE,lists);
        intent.putExtra("DID",did);
        intent.putExtra("Child_Bean",bean);
        intent.putExtra("did", did);
        startActivity(intent);
        // Finishing here removes this screen from the back stack, so leaving the result screen
        // does not return to a finished upload.
        finish();
    }
}
