/*
 * Adds a privacy consent row to a login layout: a checkbox plus text whose user agreement and
 * privacy policy phrases are links that open WebActivity. init must run before checkPrivacy,
 * because it inflates the layout and binds the views. checkPrivacy gates login. When the box is
 * unchecked it shows PolicyDialog, and agreeing there ticks the box and calls
 * OnLoginPrivacyListener so the caller can carry on.
 */
package com.velleno.p6slite.helper;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.WebActivity;
import com.velleno.p6slite.dialog.PolicyDialog;
import com.velleno.p6slite.helper.sim.jinrui.JinRuiUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.view.URLSpanNoUnderline;

public class LoginPrivacy {
    private Context mContext;
    private ViewGroup llLogin;
    private View mRoot;
    private View llPrivacy;
    private CheckBox cbPrivacy;
    private TextView tvPrivacy;
    private OnLoginPrivacyListener mOnLoginPrivacyListener;

    public void setListener(OnLoginPrivacyListener l) {
        mOnLoginPrivacyListener = l;
    }

    public LoginPrivacy(Context context, ViewGroup llLogin) {
        mContext = context;
        this.llLogin = llLogin;
    }

    public void init(){
        initView();
        initPrivacy();
    }

    private void initView() {
        View childView = LayoutInflater.from(mContext)
                .inflate(R.layout.layout_login_privacy, llLogin, true);
        mRoot = childView;
        llPrivacy = findViewById(R.id.read_privacy_layout);
        cbPrivacy = (CheckBox) findViewById(R.id.read_privacy_check_box);
        tvPrivacy = (TextView) findViewById(R.id.read_privacy);

    }
    private void initPrivacy() {
        String readPrivacy = mContext.getString(R.string.read_and_accept_privacy);
        String userAgreement = mContext.getString(R.string.read_user_agreement);
        String pp = mContext.getString(R.string.read_privacy_policy);
        // The format string takes the two phrases in order. They are then found again with indexOf
        // to place the link spans.
        readPrivacy = String.format(readPrivacy, userAgreement, pp);
        final String cLanguage = LanguageTypeUtils.getLanguage(mContext);
        // The language code appears both as a folder and inside the file name; for example, "en"
        // gives /en/p6slite_en_userAgreement.html.
        String userAgreementUrl = JinRuiUtils.getStr() + "service.example/" + cLanguage +
                "/p6slite_" + cLanguage + "_userAgreement.html";
        String ppUrl = ErpCustom.getPrivacyUrl(mContext);
        int indexUA = readPrivacy.indexOf(userAgreement);
        int endUA = indexUA + userAgreement.length();
        int indexPP = readPrivacy.indexOf(pp);
        int endPP = indexPP + pp.length();
        URLSpanNoUnderline.OnLinkClickListener listener = new URLSpanNoUnderline.OnLinkClickListener() {
            @Override
            public void onLinkClick(int type, String url, String name) {
                // The type passed on is 1 for the user agreement and 2 for the privacy policy, as
                // set on the spans below.
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", name);
                intent.putExtra("type", type);
                mContext.startActivity(intent);
            }
        };
        // If a translation does not contain either phrase word for word, indexOf returns -1. The
        // text is then left without links, as the layout set it.
        if (indexUA > -1 && indexPP > -1) {
            SpannableString spannableString = new SpannableString(readPrivacy);
            URLSpanNoUnderline urlSpanUA = new URLSpanNoUnderline(userAgreementUrl,
                    userAgreement, 1, listener);
            URLSpanNoUnderline urlSpanPP = new URLSpanNoUnderline(ppUrl,
                    pp, 2, listener);
            spannableString.setSpan(urlSpanUA, indexUA, endUA, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(urlSpanPP, indexPP, endPP, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPrivacy.setText(spannableString);
            // LinkMovementMethod is needed for taps on the spans to reach their listener.
            tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public boolean checkPrivacy(){
       if(cbPrivacy.isChecked()){
           return true;
       }
        // Login is blocked for now. A later agreement in the dialog resumes it through the
        // listener rather than through this return value.
        showPolicyDialog();
       return false;
    }

    private void showPolicyDialog() {
        final PolicyDialog dialog = new PolicyDialog(mContext, R.style.common_dialog);
        dialog.show();
        dialog.setListener(new PolicyDialog.OnPolicyListener() {
            @Override
            public void onAgree() {
                // The box is ticked first, so the caller's next checkPrivacy returns true.
                cbPrivacy.setChecked(true);
                dialog.dismiss();
                if(mOnLoginPrivacyListener!=null){
                    mOnLoginPrivacyListener.onLoginPrivacy();
                }
            }

            @Override
            public void onNotAgree() {
                dialog.dismiss();
            }
        });
    }

    private void startPrivacyAnimation() {
        // Shakes the row 15 px to the right and back. Four repeats give five 200 ms runs, one
        // second in all.
        ObjectAnimator animator = ObjectAnimator.ofFloat(llPrivacy, "translationX",
                0, 15, 0);
        animator.setDuration(200);
        animator.setRepeatCount(4);
        animator.start();
    }

    public View findViewById(int resId) {
        return mRoot.findViewById(resId);
    }

    public interface OnLoginPrivacyListener{
        void onLoginPrivacy();
    }
}
