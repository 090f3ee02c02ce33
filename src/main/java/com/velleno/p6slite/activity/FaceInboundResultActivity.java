/*
 * Summarizes an upload run from the FaceBean list passed under SELECT_FACE. A face with empty
 * errorInfo counts as a success and any other face as a failure. Each face becomes a
 * FaceResultBean with the device nickname, the group name and, where errorInfo parses as JSON, a
 * FaceLogBean. The Back key is consumed, so the only way out is the top-left view, which opens
 * FaceActivity. Tapping a row opens EditFaceActivity in Type 164, and a face returned from it
 * updates its row and the summary text.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.face.FaceResultAdapter;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.model.FaceBean;
import com.velleno.p6slite.model.face.FaceInboundChildBean;
import com.velleno.p6slite.model.face.FaceLogBean;
import com.velleno.p6slite.model.face.FaceResultBean;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.view.viewinterface.OnFaceGalleryClickListener;

import java.util.ArrayList;

public class FaceInboundResultActivity extends BaseActivity implements View.OnClickListener, OnFaceGalleryClickListener {
    private TextView tv_finished;
    private RecyclerView rv_result_list;
    private TextView tv_result;
    private FaceResultAdapter adapter = null;
    private ArrayList<FaceBean> lists = null;
    private String did;
    /**
     * Both counts are set once in setUpView from errorInfo and are not changed afterwards.
     */
    private int errorCount = 0;
    private int successCount = 0;
    private ArrayList<FaceResultBean> faceResultBeanArrayList = new ArrayList<>();
    private FaceInboundChildBean bean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_inbound_result;
    }

    @Override
    public void setUpView() {
        hideCommonTitle();
        tv_finished = findViewById(R.id.top_iv_left);
        tv_result = findViewById(R.id.tv_result);
        rv_result_list = findViewById(R.id.rv_result_list);
        adapter = new FaceResultAdapter(this);
        adapter.setListener(this);
        rv_result_list.setLayoutManager(new LinearLayoutManager(this));
        rv_result_list.setAdapter(adapter);

        Intent intent = getIntent();
        if (intent != null) {
            did = intent.getStringExtra("DID");
            bean = intent.getParcelableExtra("Child_Bean");
            lists = intent.getParcelableArrayListExtra(FaceInboundActivity.SELECT_FACE);
            if (lists != null && lists.size() > 0) {
                for (FaceBean bean : lists) {
                    // For two faces where only the second has errorInfo, the summary reads
                    // failures 1 and successes 1.
                    if (TextUtils.isEmpty(bean.getErrorInfo())) {
                        successCount++;
                    } else {
                        errorCount++;
                    }
                }
            }
            // Runs even when lists is null or empty, since the size check above only guards the
            // counting.
            initData();
        } else {
            finish();
        }
        tv_result.setText(getString(R.string.face_storage_fail) + ":" + errorCount + "," + getString(R.string.face_storage_success) + ":" + successCount);
        // Closes the screen when the device id is no longer known to FList.
        if (FList.getInstance().getDeviceInfoById(did) == null) {
            finish();
        }

    }

    private void initData() {
        for (FaceBean bean : lists) {
            FaceResultBean faceResultBean = new FaceResultBean();
            faceResultBean.setFacebean(bean);
            faceResultBean.setDevName(FList.getInstance().getDeviceInfoById(did).getNickName());
            // Here this.bean is the FaceInboundChildBean field, which the loop variable of the
            // same name would otherwise hide.
            faceResultBean.setGroupName(this.bean.getGroupName());
            if (!TextUtils.isEmpty(bean.getErrorInfo())) {
                // The error text is parsed as JSON, and a row keeps no FaceLogBean when parsing
                // returns null.
                FaceLogBean logBean = GsonUtils.fromJson(bean.getErrorInfo(), FaceLogBean.class);
                if (logBean != null) {
                    faceResultBean.setErrorInfo(logBean);
                }
            }
            faceResultBeanArrayList.add(faceResultBean);

        }

        adapter.setList(faceResultBeanArrayList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUpListeners() {
        tv_finished.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.top_iv_left) {
            startActivity(new Intent(this, FaceActivity.class));
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes Back, so the top-left view's handler is the only exit and it
            // always leads to FaceActivity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onAddClicked() {

    }

    @Override
    public void onImageClicked(FaceBean faceBean) {
        Intent intent = new Intent(this, EditFaceActivity.class);
        intent.putExtra("FaceBean", faceBean);
        intent.putExtra("Type", 164);
        intent.putExtra("did", did);
        startActivityForResult(intent, 164);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 164) {
                // Reads the returned face under SELECT_FACE, and does nothing when that extra is
                // absent.
                FaceBean bean = data.getParcelableExtra(FaceInboundActivity.SELECT_FACE);
                if (bean != null) {
                    adapter.updateFace(bean);
                    // Uses the counts taken in setUpView, shifted by one: with 3 failures and 2
                    // successes it shows 2 and 3. Because the fields are not changed, later edits
                    // show the same values.
                    tv_result.setText(getString(R.string.face_storage_fail) + ":" + (errorCount -1) + "," + getString(R.string.face_storage_success) + ":" + (successCount +1));
                }
            }
        }
    }
}
