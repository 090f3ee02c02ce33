/*
 * Scans QR codes for FAQ entries and opens the matching FAQ web page. handleDecode accepts a
 * result only if it contains "p6scloud:faq" and splits on "/" into exactly two parts. It then asks
 * ErpServerApi.getFaqWebUrl for a page URL for the second part. A non-empty URL opens
 * FaqWebActivity with a "url" extra and closes the scanner.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.view.scan.CustomScanActivity;

/**
 * 二维码Faq扫描页
 */
public class FaqScanActivity extends CustomScanActivity {
    /**
     * Blocks further decodes once one is being handled; it is reset only when the lookup returns
     * an empty URL, which allows another scan.
     */
    private boolean isHandling=false;
    @Override
    public void setUpView() {
        super.setUpView();
        tip_tv.setText(getString(R.string.scan_faq_tips));
        showBeginnerTutorialTips(false);
    }


    @Override
    protected void handleDecode(String resultString) {
        if (isHandling) {
            return;
        }
        isHandling=true;
        playDi();
        // 获取扫描结果
        if(resultString!=null&&resultString.contains("p6scloud:faq")){
            String[] strings=resultString.split("/");
            // For example, "p6scloud:faq/abc" splits into two parts and "abc" is looked up; a
            // result with any other number of parts goes no further.
            if(strings.length==2){
                ErpServerApi.getFaqWebUrl(mContext, strings[1], webUrl -> {
                    if(!TextUtils.isEmpty(webUrl)){
                        Intent intent = new Intent(mContext, FaqWebActivity.class);
                        intent.putExtra("url", webUrl);
                        startActivity(intent);
                        finish();
                    }else {
                        isHandling =false;
                    }
                });
            }
        }else {
            showToast(R.string.qr_failed);
        }
    }
}
