/*
 * Adds two long-press shortcuts to a login screen, backed by a fixed table of accounts and
 * passwords. autoFillPwd installs the password listener and then calls autoFillUser, so one call
 * sets up both. The activity must already contain the referenced views before the call. The table
 * is shared static state, filled once when the class loads.
 */
package com.velleno.p6slite.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velleno.p6slite.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RememberPwdUtils {

    /**
     * Keys are emails or phone-like numbers, matched exactly against the typed user text. Several
     * keys share one password.
     */
    static Map<String, String> mPwdMap = new HashMap<>();
    static String COMMON_PWD = "<COMMON_PASSWORD>";

    static {
        mPwdMap.put("user1@mail.example", COMMON_PWD);

        mPwdMap.put("10000000001", "<PASSWORD_1>");

        mPwdMap.put("user2@mail.example", "<PASSWORD_2>");
        mPwdMap.put("user3@mail.example", "<PASSWORD_2>");

        mPwdMap.put("user4@mail.example", "<PASSWORD_3>");
        mPwdMap.put("10000000002", "<PASSWORD_3>");

        mPwdMap.put("10000000003", COMMON_PWD);
        mPwdMap.put("10000000004", COMMON_PWD);
        mPwdMap.put("10000000005", "<PASSWORD_4>");
    }

    public static void autoFillPwd(final Activity activity) {
        // Long press fills in the stored password for the entered user
        activity.findViewById(R.id.iv_remember_pwd).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Width and margin are only logged and play no part in filling.
                int width = ScreenUtils.getScreenWidth(activity);
                int margin = ScreenUtils.dip2px(activity, 30);

                LogUtils.e("debug", "width: " + width);
                LogUtils.e("debug", "margin: " + margin);

                // Matching is exact and case-sensitive with no trimming, so a trailing space after
                // a known user fills nothing.
                String user = ((EditText) activity.findViewById(R.id.login_user)).getText().toString();
                if (!TextUtils.isEmpty(user) && mPwdMap.containsKey(user)) {
                    String pwd = mPwdMap.get(user);
                    ((EditText) activity.findViewById(R.id.login_pwd)).setText(pwd);
                }
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });

        autoFillUser(activity);
    }

    private static void autoFillUser(final Activity activity) {
        // Long press adds all known users to the saved login list
        activity.findViewById(R.id.imageView).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                List<String> users = SharedPreferenceUtil.loadLoginArray(activity);
                // Only keys missing from the saved list are appended, so no new duplicates appear.
                // HashMap iteration decides their order.
                for (String key : mPwdMap.keySet()) {
                    if (!users.contains(key)) {
                        users.add(key);
                    }
                }
                // The list is saved back even when nothing was added.
                SharedPreferenceUtil.saveLoginArray(activity, users);
                return true;
            }
        });
    }
}
