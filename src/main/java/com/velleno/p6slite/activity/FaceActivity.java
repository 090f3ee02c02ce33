/*
 * Shows the saved faces for the logged-in account in a three-column grid, and reloads them from
 * the database on each resume. Tapping a face opens EditFaceActivity for that face. The add tile
 * opens a bottom dialog from FaceUtils. The right title action opens SelectFaceActivity.
 * onActivityResult links the capture steps: the picked or captured image goes through UCrop, the
 * cropped file goes to EditFaceActivity, and the face it returns is added to the adapter.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.UCrop;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.face.FaceAdapter;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.model.FaceBean;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.FaceUtils;
import com.velleno.p6slite.view.viewinterface.OnFaceGalleryClickListener;

import java.util.ArrayList;
import java.util.List;

public class FaceActivity extends BaseActivity implements View.OnClickListener, OnFaceGalleryClickListener {
    private RecyclerView gridView;
    private List<FaceBean> mFaceList = new ArrayList<>();
    private FaceAdapter adapter;
    private DatabaseManager manager;
    private SharedPreferences session;
    /**
     * Read from the "username" preference, and empty when none is stored, so the database query
     * then runs with an empty account.
     */
    private String account;
    /**
     * Stays null when the launching intent has no "did" extra, and is passed on as is to every
     * screen opened from here.
     */
    private String did;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.face_gallery);
        setRightText(R.string.select_face);
        Intent intent = getIntent();
        if (intent != null) {
            did = intent.getStringExtra("did");
        }
        gridView = findViewById(R.id.gridview_photos);

        session = PreferenceManager.getDefaultSharedPreferences(this);
        account = session.getString("username", "");
        manager = new DatabaseManager(this);
        // Same constructor flag as the inbound screen's adapter.
        adapter = new FaceAdapter(this, true);
        gridView.setLayoutManager(new GridLayoutManager(this, 3));
        gridView.setAdapter(adapter);
    }

    private void getAllFace() {
        // Replaces the list reference on each load rather than merging, so the adapter always
        // mirrors the latest database result.
        mFaceList = manager.getFaceList(account);
        adapter.setList(mFaceList);
    }

    @Override
    public void setUpListeners() {
        adapter.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in setUpView picks up faces saved or edited in screens opened
        // from this one.
        getAllFace();
    }

    @Override
    protected void clickRight() {
        Intent intent = new Intent(this, SelectFaceActivity.class);
        intent.putExtra("did", did);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        DoubleClickAble.isFastDoubleClick();
    }

    @Override
    public void onAddClicked() {
        FaceUtils.getInstant().showBottomDialog(this);
    }

    @Override
    public void onImageClicked(FaceBean faceBean) {
        Intent intent = new Intent(this, EditFaceActivity.class);
        intent.putExtra("FaceBean", faceBean);
        intent.putExtra("did", did);
        intent.putExtra("Type", 163);
        // Uses request 162, the same code as a newly added face, so the returned "AddFace" bean is
        // appended through adapter.addInfo.
        startActivityForResult(intent, 162);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only successful results are handled, and request codes 170, 163, 161,
            // UCrop.REQUEST_CROP and 162 each lead to the next step of the add flow. Cancelled
            // results leave the grid unchanged.
            if (requestCode == 170) {
                // A camera capture has no data Uri, so the crop uses the Uri that FaceUtils kept
                // for the capture.
                FaceUtils.getInstant().startUCrop(FaceUtils.getInstant().getCameraUri(), this);
            } else if (requestCode == 163) {
                FaceUtils.getInstant().startUCrop(data.getData(), this);
            }else if (requestCode == 161){
                FaceUtils.getInstant().useCamera(this);

            }else if (requestCode == UCrop.REQUEST_CROP){

                Uri url = UCrop.getOutput(data);
                Intent intent = new Intent(this, EditFaceActivity.class);
                // Sends only the encoded path of the cropped file, with Type 161, so
                // EditFaceActivity treats it as a new face rather than an existing FaceBean.
                intent.putExtra("Path", url.getEncodedPath());
                intent.putExtra("Type", 161);
                intent.putExtra("did", did);
                startActivityForResult(intent, 162);
            }else if (requestCode == 162){
                FaceBean facebean = data.getParcelableExtra("AddFace");
                // onResume runs right after this callback and reloads the list from the database.
                adapter.addInfo(facebean);
            }
        }
    }
}
