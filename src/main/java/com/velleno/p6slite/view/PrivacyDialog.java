/*
 * Shows the agreement dialog: a title, agree and decline labels, and a body in which %1$s and %2$s
 * become tappable links to the user agreement and the privacy policy. buildAgreementContent walks
 * the template and calls appendAgreement for each placeholder. appendAgreement wraps the inserted
 * name in a URLSpanNoUnderline that carries the dialog's click listener. A placeholder missing
 * from the template gets its link appended on a new line, so both agreements are still offered.
 */
package com.velleno.p6slite.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.sim.jinrui.JinRuiUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivacyDialog extends Dialog {
    /**
     * Group 1 captures the digit, which tells the user agreement (1) apart from the privacy policy
     * (2).
     */
    private static final Pattern AGREEMENT_PLACEHOLDER = Pattern.compile("%([12])\\$s");
    private URLSpanNoUnderline.OnLinkClickListener listener;

    public PrivacyDialog(Context context, int themeResId, URLSpanNoUnderline.OnLinkClickListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        TextView tvPrivacy = findViewById(R.id.dialog_privacy);
        TextView tvSubTitle = findViewById(R.id.dialog_sub_title);
        TextView tvCancel = findViewById(R.id.dialog_cancel);
        TextView tvOk = findViewById(R.id.dialog_ok);
        tvPrivacy.setMovementMethod(ScrollingMovementMethod.getInstance());

        String privacyTitle = getContext().getResources().getString(R.string.privacy_agreement_dialog_title);
        String privacyContent = getContext().getResources().getString(R.string.privacy_agreement_dialog_content_new);
        String privacyServer = getContext().getResources().getString(R.string.user_agreement);
        String privacyPolicy = getContext().getResources().getString(R.string.privacy);
        String cancel = getContext().getResources().getString(R.string.not_agree);
        String ok = getContext().getResources().getString(R.string.agree);
        tvCancel.setText(cancel);
        tvOk.setText(ok);
        String lan = LanguageTypeUtils.getLanguage(getContext());
        // The language code appears twice in the path, once as a folder and once inside the file
        // name.
        String serUrl = JinRuiUtils.getStr() + "agreement.vendor.example/" + lan + "/" + "p6slite" + "_" + lan + "_userAgreement.html";
        String privacyUrl = ErpCustom.getPrivacyUrl(getContext());

        tvSubTitle.setText(privacyTitle);

        tvPrivacy.setText(buildAgreementContent(privacyContent, privacyServer, privacyPolicy, serUrl, privacyUrl));
        // Replaces the scrolling method set above, because link spans only respond to taps under
        // LinkMovementMethod.
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private SpannableStringBuilder buildAgreementContent(String content, String serverName, String privacyName, String serUrl, String privacyUrl) {
        String uaName = serverName;
        String ppName = privacyName;
        if (serverName == null || serverName.isEmpty()) {
            uaName = getContext().getString(R.string.terms_service_two);
        }
        if (privacyName == null || privacyName.isEmpty()) {
            ppName = getContext().getString(R.string.privacy_agreement_one);
        }
        // Index 0 of each array is the user agreement and index 1 the privacy policy, matching the
        // placeholder digit minus one.
        String[] names = {uaName, ppName};
        String[] defaultNames = {
                getContext().getString(R.string.terms_service_two),
                getContext().getString(R.string.privacy_agreement_one)
        };
        String[] urls = {serUrl, privacyUrl};
        int[] types = {1, 2};
        SpannableStringBuilder builder = new SpannableStringBuilder();
        boolean[] placeholderFound = new boolean[2];
        // Null content becomes empty; an empty template finds no placeholders, so the result is
        // just a newline and a linked name for each agreement.
        String normalizedContent = content == null ? "" : content;

        try {
            Matcher matcher = AGREEMENT_PLACEHOLDER.matcher(normalizedContent);
            int start = 0;
            // Text between matches is copied unchanged; for "Read %1$s and %2$s." the result is
            // "Read ", linked name 0, " and ", linked name 1, ".". A placeholder used twice gets
            // two links, and their order in the template does not matter.
            while (matcher.find()) {
                builder.append(normalizedContent, start, matcher.start());
                int index = "1".equals(matcher.group(1)) ? 0 : 1;
                appendAgreement(builder, names[index], defaultNames[index], urls[index], types[index]);
                placeholderFound[index] = true;
                start = matcher.end();
            }
            builder.append(normalizedContent, start, normalizedContent.length());
        } catch (RuntimeException e) {
            Log.w("PrivacyDialog", "Unable to render privacy template; using fallback", e);
            // The fallback puts the names in as plain text; clearing both flags makes the loop
            // below append linked copies after them.
            builder = new SpannableStringBuilder(normalizedContent.replace("%1$s", names[0]).replace("%2$s", names[1]));
            placeholderFound[0] = false;
            placeholderFound[1] = false;
        }

        for (int i = 0; i < placeholderFound.length; i++) {
            if (!placeholderFound[i]) {
                Log.w("PrivacyDialog", "Missing agreement placeholder type=" + types[i]);
                builder.append('\n');
                appendAgreement(builder, names[i], defaultNames[i], urls[i], types[i]);
            }
        }
        return builder;
    }

    private void appendAgreement(SpannableStringBuilder builder, String name, String fallbackName, String url, int type) {
        int start = builder.length();
        builder.append(name);
        int end = builder.length();
        // An empty name makes end equal to start, and the name is then left without a link.
        if (start < 0 || end <= start || end > builder.length()) {
            Log.w("PrivacyDialog", "Invalid agreement range type=" + type);
            return;
        }
        try {
            // fallbackName and type travel with the span to the listener.
            builder.setSpan(new URLSpanNoUnderline(url, fallbackName, type, listener), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (RuntimeException e) {
            Log.w("PrivacyDialog", "Unable to set agreement link type=" + type, e);
        }
    }
}
