/*
 * Shows a QR code for sharing the device given by the "did" extra. setUpView shows the loading
 * dialog, displays the did, and requests a share link together with the "share" extra. The
 * callback dismisses the dialog and encodes the returned data into a bitmap on a background task.
 * Tapping the refresh row shows the dialog again and repeats the request.
 */
package com.velleno.p6slite.linkwill.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.http.interfaces.ShareLinkCallback;
import com.velleno.p6slite.http.manager.ShareHttpManager;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.utils.QrCodeUtils;

//链威分享二维码页面
public class LinkSharingActivity extends BaseActivity {
    private LinkLoadingDialog mLoadingDialog;
    private LinearLayout ll_refresh;
    private String uid, share;

    private ImageView ivQR;


    @Override
    public void setUpView() {
        setCommonTitle(R.string.share_qr_code);

        ivQR = (ImageView) findViewById(R.id.qr_iv);
        ll_refresh = (LinearLayout) findViewById(R.id.ll_refresh);
        TextView tv_did = findViewById(R.id.tv_did);
        mLoadingDialog = new LinkLoadingDialog.Builder(this).setCancelable(false).create();
        // Shown before the first request and not cancelable. Only the share-link callback or
        // onDestroy dismisses it.
        mLoadingDialog.toShow();
        uid = getIntent().getStringExtra("did");
        share = getIntent().getStringExtra("share");
        if (!TextUtils.isEmpty(uid))
            tv_did.setText(uid);


        link();
    }

    @Override
    public void setUpListeners() {
        ll_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLoadingDialog.toShow();
                link();
            }
        });

    }

    private void link() {
        // The callback ignores the result code and encodes data whatever the outcome.
        ShareHttpManager.getShareLink(this, "YOUR_SHARE_APP_KEY", uid, "2", share, new ShareLinkCallback() {
            @Override
            public void onResult(String code, String data) {
                mLoadingDialog.toDismiss();
                createEnglishQRCode(data);
            }
        });
    }

    private void createEnglishQRCode(final String data) {


        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                // Encodes at 600 by 600 pixels off the UI thread.
                return QrCodeUtils.generateBitmap(data, 600, 600);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // On a null bitmap the previous QR image is left in place.
                if (bitmap != null) {
                    ivQR.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_sharing_layout;
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so a request still pending when the screen closes does not leave the
        // dialog attached.
        mLoadingDialog.toDismiss();
        super.onDestroy();
    }
}
