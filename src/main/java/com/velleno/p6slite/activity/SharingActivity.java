/*
 * Shows a QR code for sharing a device. It reads the device id and share value from the intent,
 * shows a loading dialog, and asks ShareHttpManager for a share link. The returned link is turned
 * into a 600 by 600 bitmap off the main thread. The refresh row repeats the same request.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.http.interfaces.ShareLinkCallback;
import com.velleno.p6slite.http.manager.ShareHttpManager;
import com.velleno.p6slite.utils.QrCodeUtils;

public class SharingActivity extends BaseActivity implements View.OnClickListener {

    private String share = "";
    private ImageView ivQR;
    private LinearLayout ll_refresh;
    private String uid;
    private Dialog exitDialog;

    @Override
    public void setUpView() {
        ivQR = findViewById(R.id.qr_iv);
        ll_refresh = findViewById(R.id.ll_refresh);
        TextView tv_did = findViewById(R.id.tv_did);
        // The loading dialog is created once and reused for every request.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
        uid = getIntent().getStringExtra("did");
        share = getIntent().getStringExtra("share");
        setCommonTitle(R.string.share_qr_code);
        if (!TextUtils.isEmpty(uid)) {
            tv_did.setText(uid);
        }
        exitDialog.show();
        link();

    }

    private void link() {
        // The callback dismisses the dialog and draws the link, whatever the result string says.
        ShareHttpManager.getShareLink(this, "YOUR_SHARE_APP_KEY", uid, "2", share, new ShareLinkCallback() {

            @Override
            public void onResult(String result, String link) {
                exitDialog.dismiss();
                createEnglishQRCode(link);
            }
        });
    }

    private void createEnglishQRCode(String link) {
        // The bitmap is generated in the background. onPostExecute runs on the main thread and
        // leaves the old image in place if generation returned null.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                return QrCodeUtils.generateBitmap(link, 600, 600);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    ivQR.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }

    @Override
    public void setUpListeners() {
        ll_refresh.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_refresh:
                // Shows the dialog again and requests a fresh link.
                exitDialog.show();
                link();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sharing;
    }
}
