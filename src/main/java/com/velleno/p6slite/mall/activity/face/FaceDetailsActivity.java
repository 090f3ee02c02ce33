/*
 * Shows one whitelisted face taken from the intent extras and lets the user rename it or remove it
 * on the device. setUpView reads the device ID, the face, and two parallel lists of features and
 * their names. It closes the page if the face or the device ID is missing. Save checks the trimmed
 * name against the others, sends a modify command and returns the renamed face. Delete asks for
 * confirmation, then sends the person ID and returns the delete flag. Each command shows a
 * progress dialog that both of its callbacks dismiss, and a timeout status gets its own message.
 */
package com.velleno.p6slite.mall.activity.face;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.dialog.CustomTipsDialog;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.model.FaceWhiteInfo;
import com.velleno.p6slite.mall.utils.BitmapLruCacheMemoryReuse;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;

/**
 * 已标注人脸详情：查看人脸、修改名称或从白名单删除。
 * 返回 RESULT_OK：修改后带回 faceInfo，删除后带回 isDelete=true。
 */
public class FaceDetailsActivity extends BaseActivity implements View.OnClickListener {

    private String mDid;
    private FaceWhiteInfo.FaceInfo faceInfo;
    private ArrayList<String> notedFeatureList;
    private ArrayList<String> notedFeatureNameList;
    private EditText etName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_details;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.al_face_manage);
        mDid = getIntent().getStringExtra("did");
        faceInfo = (FaceWhiteInfo.FaceInfo) getIntent().getSerializableExtra("faceInfo");
        notedFeatureList = getIntent().getStringArrayListExtra("notedFeatureList");
        // notedFeatureNameList[i] is the name of notedFeatureList[i]; either list may be null, and
        // isNameUsedByOther allows for that.
        notedFeatureNameList = getIntent().getStringArrayListExtra("notedFeatureNameList");
        etName = findViewById(R.id.et_face_details_name);
        ImageView ivFace = findViewById(R.id.iv_face_details);
        if (faceInfo == null || TextUtils.isEmpty(mDid)) {
            finish();
            return;
        }
        etName.setText(faceInfo.name);
        // The cached bitmap keyed by the feature is used first; the Base64 image data is decoded
        // only on a cache miss.
        Bitmap bitmap = BitmapLruCacheMemoryReuse.getInstance().getBitmapFromLruCache(faceInfo.feature);
        if (bitmap == null && !TextUtils.isEmpty(faceInfo.imageData)) {
            try {
                // Malformed Base64 throws IllegalArgumentException, which is ignored. That case,
                // and bytes that decode to null, leave the image view without a face.
                byte[] bytes = Base64.decode(faceInfo.imageData.getBytes(), Base64.NO_WRAP);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (bitmap != null) {
            ivFace.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setUpListeners() {
        findViewById(R.id.btn_face_details_save).setOnClickListener(this);
        findViewById(R.id.btn_face_details_delete).setOnClickListener(this);
    }

    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
                "com.welteren.gcd10000.GET_DEVICES_STATE"};
    }

    @Override
    public void onClick(View v) {
        // setUpView may have finished the page without a face, so clicks are ignored then.
        if (faceInfo == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_face_details_save) {
            saveName();
        } else if (id == R.id.btn_face_details_delete) {
            confirmDelete();
        }
    }

    /**
     * 名称不能为空，也不能与其他已标注人脸重名（与自己原名相同时无需保存）
     */
    private void saveName() {
        final String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.enter_face_name));
            return;
        }
        if (name.equals(faceInfo.name)) {
            // An unchanged name closes the page without calling setResult, so no result data comes
            // back.
            finish();
            return;
        }
        if (isNameUsedByOther(name)) {
            showToast(getString(R.string.al_face_sameName));
            return;
        }
        showCommonDialog();
        // Values are HTML-encoded so characters such as < or & in a name keep the XML well formed.
        // nz turns a null ID or feature into an empty element.
        String xml = "<AlgoMallModifyFaceInfo Version=\"1.0\">\n"
                + "<PersonID>" + TextUtils.htmlEncode(nz(faceInfo.personID)) + "</PersonID>\n"
                + "<Feature>" + TextUtils.htmlEncode(nz(faceInfo.feature)) + "</Feature>\n"
                + "<FeatureName>" + TextUtils.htmlEncode(name) + "</FeatureName>\n"
                + "</AlgoMallModifyFaceInfo>\n";
        new CmdAlgoCustom(mCmdManager).putAlgoMallModifyFaceInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.save_ok);
                // The local face is renamed only after the device confirms, so a failure leaves it
                // as it was.
                faceInfo.name = name;
                Intent data = new Intent();
                data.putExtra("faceInfo", faceInfo);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                showToast("TIMEOUT".equals(responseStatus.statusCode) ? R.string.request_timeout : R.string.operation_failed);
            }
        });
    }

    private boolean isNameUsedByOther(String name) {
        if (notedFeatureNameList == null) {
            return false;
        }
        for (int i = 0; i < notedFeatureNameList.size(); i++) {
            // An entry counts as this face when the feature at the same index equals this face's
            // feature. Names with no feature at their index count as others.
            boolean self = notedFeatureList != null && i < notedFeatureList.size()
                    && TextUtils.equals(notedFeatureList.get(i), faceInfo.feature);
            // The match is exact and case-sensitive. With features [a, b], names [Tom, Ann] and
            // this face being b, entering Ann is allowed and Tom is rejected.
            if (!self && name.equals(notedFeatureNameList.get(i))) {
                return true;
            }
        }
        return false;
    }

    private void confirmDelete() {
        CustomTipsDialog dialog = new CustomTipsDialog(this);
        dialog.setTitle(getString(R.string.al_face_delete));
        dialog.setContent(getString(R.string.al_face_delete_go));
        dialog.setShowCancel(true);
        dialog.setListener(new CustomTipsDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomTipsDialog d) {
                // Deletion starts only from the confirm callback.
                d.dismiss();
                deleteFace();
            }
        });
        dialog.show();
    }

    private void deleteFace() {
        showCommonDialog();
        ArrayList<String> ids = new ArrayList<>();
        ids.add(faceInfo.personID);
        // A one-element list holding this face's person ID becomes the request body.
        String xml = PutXMLString.putAlgoMallAddFaceToWhiteList(ids);
        new CmdAlgoCustom(mCmdManager).putAlgoMallDeleteFaceFromWhiteList(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.share_delete_success);
                Intent data = new Intent();
                data.putExtra("isDelete", true);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                showToast("TIMEOUT".equals(responseStatus.statusCode) ? R.string.request_timeout : R.string.delete_failed);
            }
        });
    }

    private static String nz(String s) {
        // Null becomes an empty string before encoding.
        return s == null ? "" : s;
    }
}
