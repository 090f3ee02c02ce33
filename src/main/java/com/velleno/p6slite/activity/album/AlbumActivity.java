/*
 * Shows media returned by GetMediaInfo as a three-column grid grouped under date headers, and lets
 * the user select and delete items. On the first visit a privacy dialog must be confirmed before
 * storage permission is requested; after that, permission is checked straight away and a granted
 * result triggers checkImages. checkImages reads media on a background pool, and
 * convertMediaInfo2List flattens it into mList and posts the refresh to the UI thread. Edit mode,
 * toggled from the title bar, shows the delete button. deleteSelect and delete turn the adapter's
 * selectMap into file names and URIs for CaptureDelete, and both the delete callback and the
 * OS_11_REQUEST_DELETE result trigger a rescan.
 */
package com.velleno.p6slite.activity.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.WebActivity;
import com.velleno.p6slite.adapter.AlbumAdapter;
import com.velleno.p6slite.helper.GetMediaInfo;
import com.velleno.p6slite.model.Album;
import com.velleno.p6slite.model.ImageBean;
import com.velleno.p6slite.model.ImageStateBean;
import com.velleno.p6slite.utils.CaptureDelete;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.view.CustomDialog;
import com.velleno.p6slite.view.URLSpanNoUnderline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlbumActivity extends BaseActivity implements View.OnClickListener, URLSpanNoUnderline.OnLinkClickListener {
    /**
     * Request code matched in onActivityResult; whenever a result arrives with it, the grid is
     * rescanned, whatever the result code.
     */
    public static final int OS_11_REQUEST_DELETE = 0x47;
    private AlbumAdapter mAdapter;
    private RecyclerView mRv;
    private Button btnDelete;
    /**
     * Flat list of date headers (objType 0) and media items (objType 1). It is handed to the
     * adapter once and afterwards only cleared and refilled in place, so the positions used as
     * selectMap keys index into it.
     */
    private ArrayList<Album> mList = new ArrayList<>();
    private TextView tvRight, tvLeft, tvTitle;
    private ImageView ivLeft, ivRight;
    private LinearLayout layoutLeft, layoutRight, layoutNoPic;
    private SharedPreferences session;
    /**
     * True while the grid is in selection mode; showRightByMode mirrors it into the title bar, the
     * delete button and the adapter.
     */
    private boolean isEditMode = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_album;
    }

    @Override
    public void setUpView() {
        applyAndroid16EdgeToEdge(R.color.white, true);
        setWhiteTitle("");
        hideCommonTitle();
        layoutLeft = findViewById(R.id.ablum_title_left_layout);
        layoutRight = findViewById(R.id.ablum_title_right_layout);
        tvLeft = findViewById(R.id.ablum_title_left_text);
        tvRight = findViewById(R.id.ablum_title_right_text);
        tvTitle = findViewById(R.id.ablum_title_content);
        ivLeft = findViewById(R.id.ablum_title_left_image);
        ivRight = findViewById(R.id.ablum_title_right_image);
        mRv = findViewById(R.id.album_rv);
        btnDelete = findViewById(R.id.album_delete);
        layoutNoPic = findViewById(R.id.no_photo_layout);
        tvTitle.setText(R.string.album);
    }


    @Override
    public void setUpListeners() {
        mAdapter = new AlbumAdapter(this);
        // Three cells per row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        mRv.setLayoutManager(manager);
        mRv.setAdapter(mAdapter);
        mAdapter.setData(mList);
        layoutLeft.setOnClickListener(this);
        layoutRight.setOnClickListener(this);
        btnDelete.setOnClickListener(this);

        session = PreferenceManager.getDefaultSharedPreferences(this);
        // FirstAlbum defaults to false, so the privacy dialog appears until the user taps its
        // confirm button, which is the only place the flag is set to true.
        boolean isFirstLogin = session.getBoolean("FirstAlbum", false);
        if (!isFirstLogin) {
            showPrivacyDialog();
        } else {
            PermissionUtils.checkStoragePermission(this, new PermissionUtils.PermissionCallback() {
                @Override
                public void onResult(boolean isGranted) {
                    if (isGranted) {
                        checkImages();
                    }
                }
            });
        }
    }

    /**
     * Runs the media query on the shared cached pool so the UI thread is not blocked. If
     * GetMediaInfo throws, the exception is swallowed and the empty list still goes to
     * convertMediaInfo2List, which then shows the no-photo layout and leaves edit mode.
     */
    private void checkImages() {
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<ImageBean> imageBeanList = new ArrayList<>();
                try {
                    GetMediaInfo mediaInfoGetter = new GetMediaInfo(AlbumActivity.this);
                    imageBeanList.addAll(mediaInfoGetter.getImages());
                } catch (Exception e) {

                }
                convertMediaInfo2List(imageBeanList);
            }
        });
    }

    /**
     * An empty selectMap makes this a no-op. On API 30 and later delete runs without this
     * activity's confirmation dialog; below that the user must confirm first.
     */
    private void deleteSelect() {
        if (mAdapter.selectMap.size() == 0) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 30) {
            delete(AlbumActivity.this);
            return;
        }
        new AlertDialog.Builder(AlbumActivity.this)
                .setTitle(getString(R.string.tips))
                .setMessage(R.string.album_delete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete(AlbumActivity.this);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).show();
    }

    private void delete(Activity activity) {
        Iterator<Map.Entry<Integer, Boolean>> it = mAdapter.selectMap.entrySet().iterator();
        List<String> pngResultList = new ArrayList<>();
        List<String> mp4ResultList = new ArrayList<>();
        List<Uri> urisList = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry<Integer, Boolean> item = it.next();
            if (item.getValue()) {
                int i = item.getKey();
                Album album = mList.get(i);
                if (album.isVideo()) {
                    String videoUri = album.getVideoUri().toString();
                    String fileName = videoUri.substring(videoUri.lastIndexOf("/") + 1);
                    mp4ResultList.add(fileName);
                    urisList.add(album.getVideoUri());
                } else {
                    String imageUri = album.getImageUri().toString();
                    String fileName = imageUri.substring(imageUri.lastIndexOf("/") + 1);
                    pngResultList.add(fileName);
                    urisList.add(album.getImageUri());
                }
            }
        }
        new CaptureDelete(activity, pngResultList, mp4ResultList, urisList).delete(new CaptureDelete.FileDeleteCallback() {
            @Override
            public void onDeleteSuccess(boolean isSuccess) {
                checkImages();
            }
        });
    }

    /**
     * Rebuilds mList on the calling background thread, and clears selectMap because the old
     * positions no longer match. Each ImageBean yields one header followed by its items, so groups
     * of 3 and 2 items give 7 entries, with headers at positions 0 and 4. index holds the item's
     * zero-based position within its group.
     */
    private void convertMediaInfo2List(List<ImageBean> imageBeanList) {
        mList.clear();
        mAdapter.selectMap.clear();
        for (int i = 0; i < imageBeanList.size(); i++) {
            // Slashes in the group time become dashes; the same string labels the header and each
            // of its items.
            String time = imageBeanList.get(i).imageTimes.replace("/", "-");
            // object type 0: date header
            mList.add(new Album(0, time));
            List<ImageStateBean> fileBeanList = imageBeanList.get(i).imageStateBeanLists;
            for (int n = 0; n < fileBeanList.size(); n++) {
                ImageStateBean imageStateBean = fileBeanList.get(n);
                Album album = new Album();
                // object type 1: media item
                album.setObjType(1);
                album.setIndex(n);
                album.setTimeStr(time);
                album.setImagePath(imageStateBean.imagePath);
                // Video items carry a video URI and the video flag; image items carry only an
                // image URI. delete reads whichever one matches the flag.
                if (imageStateBean.isVideo()) {
                    album.setVideoUri(imageStateBean.getVideoUri());
                    album.setVideo(true);
                } else {
                    album.setImageUri(imageStateBean.imageUri);
                }
                mList.add(album);
            }
        }
        // View and adapter updates are posted to the UI thread. An empty result forces edit mode
        // off, so the delete button is hidden when there is nothing to delete.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mList.size() > 0) {
                    layoutNoPic.setVisibility(View.GONE);
                }else{
                    isEditMode=false;
                    showRightByMode(isEditMode);
                    layoutNoPic.setVisibility(View.VISIBLE);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case OS_11_REQUEST_DELETE:
                LogUtils.e("album_", "OS_11_REQUEST_DELETE");
                checkImages();
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back arrow: leaves edit mode if it is active, otherwise closes the screen.
            case R.id.ablum_title_left_layout:
                if (isEditMode) {
                    isEditMode = false;
                    showRightByMode(isEditMode);
                } else {
                    finish();
                }
                break;
            // The right action does nothing on an empty list. In edit mode it selects every media
            // item and skips the headers; otherwise it enters edit mode.
            case R.id.ablum_title_right_layout:
                if (mList.size() != 0) {
                    if (isEditMode) {
                        for (int i = 0; i < mList.size(); i++) {
                            if (1 == mList.get(i).getObjType()) {
                                mAdapter.selectMap.put(i, true);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        isEditMode = true;
                        showRightByMode(isEditMode);
                    }
                }
                break;
            case R.id.album_delete:
                deleteSelect();
                break;
        }
    }

    /**
     * In edit mode the title icons are replaced by text labels and the delete button is shown; the
     * mode is also passed to the adapter.
     */
    private void showRightByMode(boolean isEditMode) {
        if (isEditMode) {
            ivRight.setVisibility(View.GONE);
            tvRight.setVisibility(View.VISIBLE);
            ivLeft.setVisibility(View.GONE);
            tvLeft.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            ivRight.setVisibility(View.VISIBLE);
            tvRight.setVisibility(View.GONE);
            ivLeft.setVisibility(View.VISIBLE);
            tvLeft.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
        }
        mAdapter.setEditMode(isEditMode);
    }


    /**
     * Wraps the base context with the locale from LocalManageUtil, so resources load in the chosen
     * language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    /**
     * Deletes the rows in the external images table whose _ID equals the given string, so it takes
     * a row id rather than a full URI. It runs on the shared pool and only logs the number of rows
     * removed.
     */
    public static void deleteImgByUri(Context context, final String imageUri) {
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                int ret = context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{imageUri});
                LogUtils.e("uri delete_", "ret:" + ret + " img id:" + imageUri);
            }
        });
    }

    /**
     * Cancel only closes the dialog, which leaves FirstAlbum false, so the dialog shows again next
     * time and no scan runs. Confirm stores the flag first, then requests storage permission and
     * scans if it is granted.
     */
    private void showPrivacyDialog() {
        CustomDialog mPrivacyDialog;
        mPrivacyDialog = new CustomDialog(this, R.style.CommonDialogStyleWithDim,
                R.layout.dialog_custom_album_tip);
        mPrivacyDialog.show();
        mPrivacyDialog.findViewById(R.id.album_cancel).setOnClickListener(v -> {
            mPrivacyDialog.dismiss();
        });
        mPrivacyDialog.findViewById(R.id.album_sure).setOnClickListener(v -> {
            session.edit().putBoolean("FirstAlbum", true).apply();
            PermissionUtils.checkStoragePermission(this, new PermissionUtils.PermissionCallback() {
                @Override
                public void onResult(boolean isGranted) {
                    if (isGranted) {
                        checkImages();
                    }
                }
            });
            mPrivacyDialog.dismiss();
        });

        TextView tvAlbumPrivacy = (TextView) mPrivacyDialog.findViewById(R.id.album_privacy);
        String fullText = getResources().getString(R.string.privacy_agreement_one);
        LanguageTypeUtils.getLanguage(this);
        int linkType = 2;
        String linkUrl = ErpCustom.getPrivacyUrl(this);
        // The whole privacy sentence becomes one link span, given linkType 2, the URL from
        // ErpCustom and this activity as listener. An empty string leaves the TextView as laid
        // out.
        if (!TextUtils.isEmpty(fullText)) {
            SpannableString spannableString = new SpannableString(fullText);
            spannableString.setSpan(
                    new URLSpanNoUnderline(linkUrl, fullText, linkType, this),
                    0,
                    fullText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            tvAlbumPrivacy.setText(spannableString);
            tvAlbumPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Opens WebActivity with the link's url, title and type as extras.
     */
    @Override
    public void onLinkClick(int linkType, String linkUrl, String linkTitle) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", linkUrl);
        intent.putExtra("title", linkTitle);
        intent.putExtra("type", linkType);
        startActivity(intent);
    }
}
