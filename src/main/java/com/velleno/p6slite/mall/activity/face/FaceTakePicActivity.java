/*
 * Shows a face photo handed over by the caller and, on confirm, asks the device to rate its
 * quality before returning it. The photo's bytes arrive inside a BigBinder under the "bytes" extra
 * and are decoded and shown circle-cropped. Confirm sends the bytes as Base64 inside XML. A
 * quality score of 100 returns the same bytes, again in a BigBinder under "bytes", plus the
 * device's feature string with RESULT_OK and closes the screen. Any other reply shows a failure
 * toast and leaves the screen open.
 */
package com.velleno.p6slite.mall.activity.face;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.model.BigBinder;
import com.velleno.p6slite.mall.model.ImageQualityInspectInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class FaceTakePicActivity extends FaceInputPhotographActivity {
    private ImageView imageView;
    private TextView tvConfirm;
    private String mDid = "";
    private byte[] mImageData;
    private RequestOptions options;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_take_pic;
    }

    @Override
    public void setUpView() {

    }

    /**
     * All view and data setup happens here, since setUpView is empty in this class.
     */
    @Override
    public void setUpListeners() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(FaceTakePicActivity.this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.al_face_takePhoto1), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        commonTitle.setTitleMargin((int) BannerUtils.dp2px(20));
        imageView = (ImageView) findViewById(R.id.image);
        // tvTips is a field of the parent class, and the showTips calls below show or hide it.
        tvTips = (TextView) findViewById(R.id.tv_tips);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(this);

        mDid = getIntent().getStringExtra("did");
        Bundle bundle = getIntent().getExtras();
        // The image is carried in a binder rather than a byte-array extra. The extras must hold
        // one under "bytes", and its bytes are kept in mImageData for the confirm step.
        BigBinder binder = (BigBinder) bundle.getBinder("bytes");
        mImageData = binder.getBytes();

        options = new RequestOptions();
        options = RequestOptions.circleCropTransform();
        // If the bytes are empty or fail to decode, the image view stays blank and the tips are
        // left as they were.
        if (mImageData != null && mImageData.length > 0) {
            Bitmap bitmap = Bytes2Bimap(mImageData);
            if (bitmap != null) {
                Glide.with(this).load(bitmap).apply(options).into(imageView);
                showTips("", View.GONE);
            }
        }

    }

    @Override
    public Bitmap Bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    @Override
    protected void setTvConfirmGone() {
        // Intentionally empty: the confirm button stays shown.
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            // While the parent's isIdentification flag is set, confirm taps are ignored.
            if (isIdentification) {
                return;
            }
            showTips(getResources().getString(R.string.al_face_storage), View.VISIBLE);
            // The request carries the photo as NO_WRAP Base64 text, so no line breaks end up
            // inside the XML.
            byte[] encoded = Base64.encode(mImageData, Base64.NO_WRAP);
            String imagedata = new String(encoded);
            getAlgoMallImageQualityInspect(imagedata);
        }
    }

    private void getAlgoMallImageQualityInspect(String imageData) {
        String s = PutXMLString.putAlgoMallImageQualityInspect(imageData);
        CmdAlgoCustom cmdAlgoCustom = new CmdAlgoCustom(mCmdManager);
        cmdAlgoCustom.getAlgoMallImageQualityInspect(mDid, s, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String text, Intent data) {
                // Every outcome clears the tip and the common dialog before acting on the reply.
                showTips("", View.GONE);
                dismissCommonDialog();
                ImageQualityInspectInfo inspectInfo = ModelConverter.convertXml(text, ImageQualityInspectInfo.class);
                // Only a score of exactly 100 is accepted. A score of 99, or a reply that cannot
                // be parsed, falls through to the retry toast.
                if (inspectInfo != null && inspectInfo.imageQuality == 100 ) {
                    Intent intent = new Intent();
                    // The result uses the same "bytes" binder key the screen was opened with, so
                    // the caller reads it back the same way.
                    BigBinder binder = new BigBinder(mImageData);
                    Bundle bundle = new Bundle();
                    bundle.putBinder("bytes", binder);
                    intent.putExtras(bundle);
                    intent.putExtra("feature", inspectInfo.feature);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast(getResources().getString(R.string.operation_failed_try_again));
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                showTips("", View.GONE);
                dismissCommonDialog();
                // A timeout shows a plain failure message, unlike the retry message used for a low
                // score or an error status.
                showToast(getResources().getString(R.string.operation_failed));
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent data) {
                showTips("", View.GONE);
                dismissCommonDialog();
                showToast(getResources().getString(R.string.operation_failed_try_again));
                return super.onResponseStatus(responsestatus, data);
            }
        });
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP", "com.welteren.gcd10000.GET_DEVICES_STATE"};
    }
}
