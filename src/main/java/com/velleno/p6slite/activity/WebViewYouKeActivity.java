/*
 * A top-up web page where back always ends in closing the screen. At most once a day for each
 * account and ICCID pair, it first shows a dialog to leave or stay. It also forces the start URL's
 * langType query parameter to the current app language, and rebuilds the query only when the value
 * differs.
 */
package com.velleno.p6slite.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.sim.SimManager;
import com.velleno.p6slite.model.SimCardInfo;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.view.CustomDialogFullScreen;

public class WebViewYouKeActivity extends Base4GWebActivity {


    @Override
    protected void hideHtmlInnerTitle() {
        super.hideHtmlInnerTitle();
    }


    @Override
    protected void back() {
        LogUtils.e("rzk", "url: " + mWebView.getUrl());
        String url = mWebView.getUrl();
        // Both branches call goFinish, so the Index/index check does not change the outcome.
        if (url != null && url.contains("Index/index")) {
            goFinish();
            return;
        } else {
            goFinish();
        }
    }

    private void goFinish(){
        String account = UserUtil.getAccount(this);
        // The key joins the account and the ICCID, as in showExitDialog_A_B, and a null ICCID
        // contributes an empty part. When executeOncePerDay returns true the dialog shows;
        // otherwise the screen closes at once.
        if (SharedPreferenceUtil.executeOncePerDay(this,"showExitDialog_"
                +account + "_"+(iccid==null?"":iccid))){
            showExitDialog();
        }else {
            finish();
        }
    }

    private void showExitDialog() {
        final CustomDialogFullScreen exitDialog =  new CustomDialogFullScreen(this, R.style.CommonDialogStyle, R.layout.dialog_ucloud_web_back);
        // The dialog is not cancelable, so only exit or continue closes it. Continue keeps the
        // page open.
        exitDialog.setCancelable(false);
        exitDialog.show();
        // exit btn
        exitDialog.findViewById(R.id.ucloud_dialog_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                finish();
            }
        });
        // continue btn
        exitDialog.findViewById(R.id.ucloud_dialog_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });
    }

    @Override
    protected String getIndexUrl(String iccid) {
        String langType = LanguageTypeUtils.getYouKeLangTypeV2();
        SimCardInfo info = SimManager.getInstance().getSimCardInfo(iccid);
        if (info != null && !TextUtils.isEmpty(info.indexUrl)) {
            // The card info URL wins when present. Otherwise getDefaultUrl is returned as is,
            // without the langType check.
            return replaceParamIfNotEqual(info.indexUrl, "langType", langType);
        }
        return getDefaultUrl(iccid);
    }


    private String replaceParamIfNotEqual(String urlString, String paramName, String targetValue) {
        Uri uri = Uri.parse(urlString);
        // 1. 快速检查目标参数是否存在且值相等
        String existingValue = uri.getQueryParameter(paramName);
        // Calling equals on targetValue makes a missing parameter, which is null, count as
        // different. For example, langType=en with target en returns the string unchanged.
        if (targetValue.equals(existingValue)) {
            return urlString; // 值相同，直接返回
        }

        // 2. 构建新URI（保持其他参数原样）
        Uri.Builder builder = uri.buildUpon();
        // clearQuery drops every parameter. The loop below re-adds every other name with all of
        // its values, in the order Uri reports the names.
        builder.clearQuery(); // 先清空所有查询参数

        // 3. 重新添加所有参数（除了要修改的这个）
        for (String name : uri.getQueryParameterNames()) {
            if (!name.equals(paramName)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }

        // 4. 最后添加新值
        builder.appendQueryParameter(paramName, targetValue);

        return builder.build().toString();
    }
}
