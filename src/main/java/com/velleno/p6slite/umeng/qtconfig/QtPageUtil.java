/*
 * Attaches a referring-page name to an Intent as the "ref_page_name" extra, so the screen it opens
 * can tell where it came from. Callers either pass the name directly, or, from the main screen,
 * let the selected bottom-navigation tab choose one of three fixed page names.
 */
package com.velleno.p6slite.umeng.qtconfig;

import android.content.Context;
import android.content.Intent;

import com.velleno.p6slite.MainActivity;

public class QtPageUtil {
    public static final String REF_PAGE_NAME = "ref_page_name";


    /**
     * Does nothing if either argument is null. putExtra replaces any value already stored under
     * the same key.
     */
    public static void collectRefPageName(Intent intent, String ref_page_name) {
        if (ref_page_name != null && intent != null) {
            intent.putExtra(REF_PAGE_NAME, ref_page_name);
        }
    }

    /**
     * 主页的refPageName根据底部导航栏决定
     * @param context
     * @param intent
     * @param ref_page_name
     */
    public static void mainPageRefPageName(Context context, Intent intent, String ref_page_name) {
        // ref_page_name only gates the call; the value written comes from the tab. Nothing is
        // written when context is not a MainActivity, when curTag is null, or when the tag matches
        // none of the three cases.
        if (ref_page_name != null && intent != null) {
            if (context != null && context instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) context;
                if (mainActivity.buttomLayout.curTag != null) {
                    switch (mainActivity.buttomLayout.curTag) {
                        case "tag_camera": //设备页
                            intent.putExtra(REF_PAGE_NAME, "home_pg");
                            break;
                        case "tag_msg": //消息页
                            intent.putExtra(REF_PAGE_NAME, "messages_pg");
                            break;
                        case "tag_user": //我的页
                            intent.putExtra(REF_PAGE_NAME, "my_pg");
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
