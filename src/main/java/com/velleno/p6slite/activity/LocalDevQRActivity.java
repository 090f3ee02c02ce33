/*
 * Shows a QR code and the text of the did passed in the "did" extra, and lets the user save the
 * framed code as an image. setUpView sizes the code from the screen width and fills both views.
 * The save button records the frame's margins, hands the frame to ViewUtils.viewSaveToImage,
 * reports the outcome in a toast and writes the recorded margins back.
 */
package com.velleno.p6slite.activity;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.QrCodeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.ViewUtils;

public class LocalDevQRActivity extends BaseActivity {

    private TextView mSave, mTv;
    private ImageView mQR;
    private ConstraintLayout qrLayout;
    private String did;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_dev_qr_new;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.share_qr);
        did = getIntent().getStringExtra("did");
        // An absent or empty did makes the screen close.
        if(did == null || did.length() == 0){
            finish();
        }
        mTv = findViewById(R.id.local_dev_did_tv);
        mQR = (ImageView)findViewById(R.id.local_dev_did_qr);
        mSave = findViewById(R.id.local_dev_save);
        qrLayout = findViewById(R.id.qr_layout_cl);

        int widthPixels = getQRIvWidth();
        // The bitmap side is larger than the screen width: on a 1080-pixel-wide screen, 1080 /
        // 0.57 gives 1894.7, cast down to 1894 pixels.
        int contentSize = (int) (widthPixels / 0.57);
        Bitmap bitmap = QrCodeUtils.generateBitmap(did, contentSize, contentSize);
        mQR.setImageBitmap(bitmap);
        mTv.setText(did);
    }

    /**
     * Converts dp to pixels with the display density, adding 0.5 so the cast rounds to nearest: 10
     * dp at density 2.75 gives 27.5 + 0.5, so 28.
     */
    private int dp2px(int dp){
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void setUpListeners() {
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left and top margins are read before the image is taken so the frame can be
                // put back to them afterwards.
                ConstraintLayout.LayoutParams cLPramasOri = (ConstraintLayout.LayoutParams) qrLayout.getLayoutParams();

                oldLM = cLPramasOri.leftMargin;
                oldTM = cLPramasOri.topMargin;

                try {
                    boolean saveRet = ViewUtils.viewSaveToImage(LocalDevQRActivity.this, qrLayout, did);
                    if (saveRet) {
                        ToastUtil.showToast(LocalDevQRActivity.this, getString(R.string.save_ok));
                    } else {
                        ToastUtil.showToast(LocalDevQRActivity.this, getString(R.string.save_failed));
                    }
                    ConstraintLayout.LayoutParams cLPramas = (ConstraintLayout.LayoutParams) qrLayout.getLayoutParams();
                    cLPramas.topMargin = oldTM;
                    cLPramas.leftMargin = oldLM;
                    qrLayout.setLayoutParams(cLPramas);
                } catch (Exception e) {
                    // Any exception here is only logged; no toast appears and the margins are not
                    // written back.
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * Margins of the QR frame, recorded on each save click.
     */
    private int oldTM, oldLM;
    /**
     * Returns the full screen width in pixels from the default display, not the width of the image
     * view.
     */
    private int getQRIvWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels= metrics.widthPixels;
        return  widthPixels;
    }
}
