/*
 * Lists recent faces reported by one device that have no name yet, and lets the user name one and
 * add it to the device's white list. setUpListeners drives start-up: it resolves the device from
 * the "did" extra, builds a three-column grid, then fetches faces page by page into notNotedList,
 * which the adapter shows. Tapping a cell turns its Base64 image into JPEG bytes and opens a
 * naming popup, and a confirmed name goes to MallFaceNotNoted. Back navigation returns isEdit to
 * the caller as RESULT_OK.
 */
package com.velleno.p6slite.mall.activity.face;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.adapter.FaceNotedRecycleViewAdapter;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.controller.MallFaceNotNoted;
import com.velleno.p6slite.mall.model.RecentFaceInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.RemarkFaceNamePopupWindow;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class FaceNotNotedActivity extends BaseActivity {
    public boolean isEdit = false;
    public String mDid = "";
    public int mChannel = 0;
    private RecyclerView mRecyclerView;
    private FaceNotedRecycleViewAdapter mAdapter;
    private DeviceInfo info;
    private MallFaceNotNoted mController;
    /**
     * Features and names of faces that already carry a name, read from the launching intent. The
     * popup receives both lists, and onConfirm checks new names against the second one.
     */
    private ArrayList<String> notedFeatureList;
    private ArrayList<String> notedFeatureNameList;
    private RemarkFaceNamePopupWindow dialog;
    /**
     * Zero-based page index sent with each recent-face query; it only grows while full pages keep
     * arriving.
     */
    private int pageNum = 0;
    /**
     * Collects every page of results, and grid positions index straight into this list.
     */
    public ArrayList<RecentFaceInfo.FaceInfo> notNotedList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_not_noted;
    }

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(FaceNotNotedActivity.this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.al_face_lately), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        commonTitle.setTitleMargin((int) BannerUtils.dp2px(20));
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mDid = getIntent().getStringExtra("did");

    }

    @Override
    public void setUpListeners() {
        mDid = getIntent().getStringExtra("did");
        info = FList.getInstance().getDevice(mDid);
        // When the device is unknown or no id was given, start-up stops here, so no controller,
        // adapter or query is set up and the screen stays empty.
        if (info == null || TextUtils.isEmpty(mDid)) {
            return;
        }
        mController = new MallFaceNotNoted(mRootView);
        mController.init();
        initRecyclerView();
        // Whichever query callback ends the paging closes the loading dialog shown here.
        showCommonDialog();
        getAlgoMallQueryAllRecentFace();
        notedFeatureList = getIntent().getStringArrayListExtra("notedFeatureList");
        notedFeatureNameList = getIntent().getStringArrayListExtra("notedFeatureNameList");
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP", "com.welteren.gcd10000.GET_DEVICES_STATE"};
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false));
        // The adapter gets 3, matching the grid's span count.
        mAdapter = new FaceNotedRecycleViewAdapter(FaceNotNotedActivity.this, 3);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new FaceNotedRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                RecentFaceInfo.FaceInfo info = notNotedList.get(position);
                // Entries without image data are ignored, so no popup opens for them.
                if (info == null || TextUtils.isEmpty(info.imageData)) {
                    return;
                }
                // Image data arrives as Base64 text. It is decoded, turned into a Bitmap and
                // re-compressed as JPEG at quality 100, so the popup and the white-list request
                // always get JPEG bytes whatever image format the device sent. If the bytes do not
                // decode to a bitmap, the tap does nothing.
                byte[] bytes = Base64.decode(info.imageData.getBytes(), Base64.NO_WRAP);
                Bitmap bitmap = Bytes2Bimap(bytes);
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] mImageData = baos.toByteArray();
                    showAddFaceToWhiteListPopWindow(mRecyclerView, mImageData, info.feature);
                }
            }
        });

    }

    @Override
    protected void clickLeft() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("isEdit", isEdit);
        // Always reports RESULT_OK, so the caller learns whether anything changed only from the
        // isEdit extra.
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    private void showAddFaceToWhiteListPopWindow(View view, byte[] mImageData, String feature) {
        // The popup is built on first use and kept in the field. Later taps reuse it and only
        // refresh the image it shows.
        if (dialog == null) {
            dialog = new RemarkFaceNamePopupWindow(FaceNotNotedActivity.this, view, notedFeatureList, notedFeatureNameList);
            dialog.setCallback(new RemarkFaceNamePopupWindow.OnClickCallback() {
                @Override
                public void onConfirm(String faceName) {
                    // Checks run in order: an empty name, then a full list of 10 names, then a
                    // duplicate name. Each shows its own toast and leaves the popup open, and only
                    // a name passing all three dismisses the popup and sends the request.
                    if (TextUtils.isEmpty(faceName)) {
                        showToast(getResources().getString(R.string.enter_face_name));
                        return;
                    }
                    if (notedFeatureNameList.size() == 10) {
                        showToast(getResources().getString(R.string.al_face_note_all));
                        return;
                    } else if (notedFeatureNameList.contains(faceName)) {
                        showToast(getResources().getString(R.string.al_face_sameName));
                        return;
                    }
                    dialog.dismissPopupWindow();
                    putAlgoMallAddFaceToWhiteList(mImageData, feature, faceName);
                }
            });
        }
        dialog.show();
        dialog.showBaseTitle(View.GONE);
        Bitmap bitmap = Bytes2Bimap(mImageData);
        if (bitmap != null) {
            dialog.setImage(bitmap);
        }
    }

    private void putAlgoMallAddFaceToWhiteList(byte[] mImageData, String feature, String faceName) {
        mController.putAlgoMallAddFaceToWhiteList(mImageData, feature, faceName);
    }


    /**
     * Returns null for an empty array. Otherwise BitmapFactory decodes it, which also yields null
     * when the bytes are not an image. Expects a non-null array.
     */
    public Bitmap Bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    private void getAlgoMallQueryAllRecentFace() {
        // Builds the query XML for the current pageNum, then sends it to the device named by mDid.
        String s = PutXMLString.putAlgoMallQueryAllRecentFaceInfo(pageNum);
        CmdAlgoCustom cmdAlgoCustom = new CmdAlgoCustom(mCmdManager);
        cmdAlgoCustom.getAlgoMallQueryAllRecentFace(mDid, s, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String text, Intent data) {
                RecentFaceInfo recentFaceInfo = ModelConverter.convertXml(text, RecentFaceInfo.class);
                // A reply that cannot be parsed or holds no faces ends paging: the loading dialog
                // closes and the grid shows what was gathered so far.
                if (recentFaceInfo == null || recentFaceInfo.faceList == null || recentFaceInfo.faceList.faceInfo == null || recentFaceInfo.faceList.faceInfo.size() <= 0) {
                    dismissCommonDialog();
                    notNotedAdapterNotify();
                    return true;
                }
                notNotedList.addAll(recentFaceInfo.faceList.faceInfo);
                // A page of exactly 3 faces is taken to mean more may follow, so the next page is
                // requested while fewer than 50 faces are held. With full pages the list grows 3,
                // 6, ..., 48, then 51, where paging stops; a short page stops it sooner.
                if (recentFaceInfo.faceList.faceInfo.size() == 3 && notNotedList.size() < 50) {
                    pageNum++;
                    getAlgoMallQueryAllRecentFace();
                } else {
                    dismissCommonDialog();
                    notNotedAdapterNotify();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // A timeout, like an error status below, also ends paging and keeps faces from
                // earlier pages on screen.
                dismissCommonDialog();
                notNotedAdapterNotify();
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent data) {
                dismissCommonDialog();
                notNotedAdapterNotify();
                return super.onResponseStatus(responsestatus, data);
            }
        });
    }

    private void notNotedAdapterNotify() {
        // Hands the adapter the same list object that pages are added to, then redraws the whole
        // grid.
        mAdapter.setNotNotedList(notNotedList);
        mAdapter.notifyDataSetChanged();
    }

}
