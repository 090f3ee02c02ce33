/*
 * A consent dialog for the user agreement and privacy policy that cannot be cancelled and reports
 * the user's choice through OnPolicyListener. onCreate wires the two buttons and then builds the
 * consent sentence with two clickable links. A tapped link opens WebActivity with that link's URL,
 * title and type.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.WebActivity;
import com.velleno.p6slite.helper.sim.jinrui.JinRuiUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.view.URLSpanNoUnderline;

public class PolicyDialog extends Dialog {

    private Context mContext;
    private TextView tvPrivacy, tvAgree, tvNotAgree;
    private OnPolicyListener listener;

    public void setListener(OnPolicyListener listener) {
        this.listener = listener;
    }

    public PolicyDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public PolicyDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public PolicyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_policy);
        // The user can leave only through agree or not agree, and neither button dismisses the
        // dialog itself.
        setCancelable(false);
        tvPrivacy = findViewById(R.id.read_privacy);
        tvAgree = findViewById(R.id.btn_agree);
        tvNotAgree = findViewById(R.id.btn_not_agree);
        tvAgree.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAgree();
            }
        });
        tvNotAgree.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNotAgree();
            }
        });
        initPrivacy();
    }

    private void initPrivacy() {
        String source = mContext.getString(R.string.read_and_accept_privacy);
        String agreement = mContext.getString(R.string.read_user_agreement);
        String policy = mContext.getString(R.string.read_privacy_policy);
        // The source string is expected to hold two format slots, filled with the agreement title
        // and then the policy title.
        String cpmlete = String.format(source, agreement, policy);
        String language = LanguageTypeUtils.getLanguage(mContext);
        // The agreement address is built from a helper's prefix plus the language code used twice,
        // once as a path segment and once in the file name.
        String userAgreementUrl = JinRuiUtils.getStr() + "docs.example/" + language + "/p6slite_" + language + "_userAgreement.html";
        String privacyPolicyUrl = ErpCustom.getPrivacyUrl(mContext);
        // indexOf finds the first occurrence of each title. For example, a title of 14 characters
        // found at index 9 gives a span over 9 to 23, with the end exclusive.
        int start1 = cpmlete.indexOf(agreement);
        int end1 = start1 + agreement.length();
        int start2 = cpmlete.indexOf(policy);
        int end2 = start2 + policy.length();
        URLSpanNoUnderline.OnLinkClickListener onLinkClickListener = (type, url, title) -> {
            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            intent.putExtra("type", type);
            mContext.startActivity(intent);
        };
        // Links are added only when both titles are found; otherwise the text view keeps its
        // layout text with no links.
        if (start1 > -1 && start2 > -1) {
            SpannableString spannableString = new SpannableString(cpmlete);
            // The type 1 and type 2 values go into the "type" extra, so WebActivity can tell the
            // agreement from the policy.
            URLSpanNoUnderline urlSpan1 = new URLSpanNoUnderline(userAgreementUrl, agreement, 1, onLinkClickListener);
            spannableString.setSpan(urlSpan1, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            URLSpanNoUnderline urlSpan2 = new URLSpanNoUnderline(privacyPolicyUrl, policy, 2, onLinkClickListener);
            spannableString.setSpan(urlSpan2, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPrivacy.setText(spannableString);
            // The text view needs LinkMovementMethod so that taps reach the spans' click listener.
            tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public interface OnPolicyListener {
        void onAgree();
        void onNotAgree();
    }
}
