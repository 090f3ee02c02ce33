/*
 * Provides a privacy menu with links to web pages, to the permission screen and to a consent
 * withdrawal. Four entries open WebActivity with a url and title extra; the privacy and terms
 * pages also pass a type of 2 and 1. The permission entry opens PermissionActivity. Withdrawal
 * asks for confirmation in a CustomDialog, logs out through UserLogout and resets two preference
 * flags. It then restarts at SplashActivity in a cleared task.
 */
package com.velleno.p6slite.activity.privacy_and_permissions;

import android.content.Intent;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.SplashActivity;
import com.velleno.p6slite.activity.WebActivity;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.helper.UserLogout;
import com.velleno.p6slite.helper.sim.jinrui.JinRuiUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;

public class PrivacyAndPermissionsActivity extends CanBackByBaseActivity {

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.privacy_and_permissions));
    }

    @Override
    public void setUpListeners() {
        //隐私政策协议
        findViewById(R.id.privacy_agreement).setOnClickListener(view -> toPrivacyAgreementPage());
        //服务条款
        findViewById(R.id.terms_service).setOnClickListener(view -> toTermsServicePage());
        //系统权限管理
        findViewById(R.id.system_permission_settings).setOnClickListener(view -> clickPermission());
        //收集的个人数据
        findViewById(R.id.btn_collected_personal_info).setOnClickListener(view -> toCollectedPersonalInfoPage());
        //共享的个人信息
        findViewById(R.id.btn_shared_personal_info).setOnClickListener(view -> toSharedPersonalInfoPage());
        //隐私数据撤回
        findViewById(R.id.btn_privacy_withdraw).setOnClickListener(view -> showPrivacyWithdrawDialog());
    }

    private void toPrivacyAgreementPage(){
        LanguageTypeUtils.getLanguage(mContext);
        // The privacy URL comes entirely from ErpCustom.getPrivacyUrl; the language is not added
        // to it here.
        String url = ErpCustom.getPrivacyUrl(mContext);
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getString(R.string.privacy_agreement_one));
        intent.putExtra("type",2);
        mContext.startActivity(intent);
    }

    private void toTermsServicePage(){
        String language = LanguageTypeUtils.getLanguage(mContext);
        String protocol = JinRuiUtils.getStr();
        // The language code appears twice in the path. For example, if getLanguage returns "en",
        // the URL ends in "/en/p6slite_en_userAgreement.html" after the prefix from
        // JinRuiUtils.getStr.
        String userAgreement = protocol + "help-center.example/" + language + "/p6slite_" + language + "_userAgreement.html";
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", userAgreement);
        intent.putExtra("title", getString(R.string.terms_service_two));
        intent.putExtra("type",1);
        mContext.startActivity(intent);
    }

    private void toCollectedPersonalInfoPage(){
        //收集的个人数据
        String protocol = JinRuiUtils.getStr();
        // This path is fixed to "cn" whatever the language, and no type extra is passed, unlike
        // the privacy and terms pages.
        String url = protocol + "help-center.example/cn/p6slite_collected_personal_info.html";
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getString(R.string.collected_personal_info));
        mContext.startActivity(intent);
    }

    private void toSharedPersonalInfoPage(){
        //共享的个人信息
        String protocol = JinRuiUtils.getStr();
        String url = protocol + "help-center.example/cn/p6slite_third_sdk_list.html";
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getString(R.string.shared_personal_info));
        mContext.startActivity(intent);
    }

    private void showPrivacyWithdrawDialog(){
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setTitle(getString(R.string.cloud_tip_title));
        dialog.setContent(getString(R.string.privacy_withdraw_tips));
        // Replaces the dialog's default confirm label with the withdrawal wording.
        dialog.setConfirm(getString(R.string.privacy_withdraw_confirm));
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog customDialog) {
                customDialog.dismiss();
                privacyWithdraw();
            }

            @Override
            public void onCancel(CustomDialog customDialog) {
                customDialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Logout runs before the flags are written. autoLogin is set to false and isFirst to true, and
     * both are stored before SplashActivity is started.
     */
    private void privacyWithdraw(){
        new UserLogout(mContext).logout();
        SharedPreferenceUtil.putBoolean(mContext, "autoLogin", false);
        SharedPreferenceUtil.putBoolean(mContext, "isFirst", true);

        Intent intent = new Intent(mContext, SplashActivity.class);
        // Clearing the task removes every screen of the old session from the back stack, so the
        // user cannot return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void clickPermission() {
        Intent intent = new Intent(mContext, PermissionActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_and_permissions;
    }
}
