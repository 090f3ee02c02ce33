/*
 * Lists the stored faces of the signed-in account in a three-column grid and lets the user pick
 * several to delete or to pass on to FaceInboundActivity. The face list is reloaded from
 * DatabaseManager in onResume and after each delete, so the grid shows what the database holds.
 * The adapter reports selection changes through selectedFace, which writes the selected count into
 * the title.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.SelectFaceAdapter;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.model.FaceBean;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.viewinterface.OnFaceSelectClickListener;

import java.util.ArrayList;
import java.util.List;

public class SelectFaceActivity extends BaseActivity implements View.OnClickListener, OnFaceSelectClickListener {

    /**
     * Read from the default preferences key "username", empty when absent, and used as the key for
     * loading face rows.
     */
    private String account;
    private SharedPreferences session;
    private RecyclerView gridView;
    private List<FaceBean> mFaceList = new ArrayList<FaceBean>();
    private SelectFaceAdapter adapter;
    private DatabaseManager manager;
    private Button btn_inbound;
    private Button btn_delete;
    /**
     * Device id taken from the launching intent and forwarded unchanged to FaceInboundActivity; it
     * stays null when no intent was supplied.
     */
    private String did;
    private String title;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_face;
    }

    @Override
    public void setUpView() {
        Intent intent = getIntent();
        if (intent != null) {
            did = intent.getStringExtra("did");
        }
        gridView = findViewById(R.id.gridview_photos);
        btn_inbound = findViewById(R.id.btn_start_inbound);
        btn_delete = findViewById(R.id.btn_start_delete);
        title = getString(R.string.face_selected);
        // The title string contains "10", which is replaced by the selected count, starting at
        // zero.
        setCommonTitle(title.replace("10", "0"));

        session = PreferenceManager.getDefaultSharedPreferences(this);
        account = session.getString("username", "");
        manager = new DatabaseManager(this);
        adapter = new SelectFaceAdapter(this, false);
        adapter.setListener(this);
        gridView.setLayoutManager(new GridLayoutManager(this, 3));
        gridView.setAdapter(adapter);
    }

    @Override
    public void setUpListeners() {
        btn_delete.setOnClickListener(this);
        btn_inbound.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made while another screen was in front.
        getAllFace();
    }

    private void getAllFace() {
        // The count in the title is reset to zero along with the reload.
        setCommonTitle(title.replace("10", "0"));
        mFaceList = manager.getFaceList(account);
        adapter.setList(mFaceList);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored, so a delete or a launch is not run twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_start_inbound:
                faceInbound();
                break;
            case R.id.btn_start_delete:
                deleteFace();
                break;
        }
    }

    private void deleteFace() {
        ArrayList<FaceBean> deleteList = adapter.getSelectList();
        if (deleteList == null || deleteList.size() == 0) {
            ToastUtil.showToast(this, getString(R.string.face_set_select_FaceImage));
            return;
        }
        // Rows are removed one at a time by their database id, and the grid is refreshed only once
        // after the loop.
        for (FaceBean bean : deleteList) {
            int id = bean.getId();
            manager.removeFaceDataByID(id);
        }

        getAllFace();

    }

    private void faceInbound() {
        ArrayList<FaceBean> inboundList = adapter.getSelectList();
        if (inboundList == null || inboundList.size() == 0) {
            ToastUtil.showToast(this, getString(R.string.face_set_select_FaceImage));
            return;
        }
        Intent intent = new Intent(this, FaceInboundActivity.class);
        // The whole selected list is handed over as one extra under "Select_Face", together with
        // the device id.
        intent.putExtra("Select_Face", inboundList);
        intent.putExtra("did", did);
        startActivity(intent);
    }

    @Override
    public void onAddClicked() {

    }

    @Override
    public void selectedFace(List<FaceBean> faceBeanList) {
        setCommonTitle(title.replace("10", faceBeanList.size() + ""));
    }
}
