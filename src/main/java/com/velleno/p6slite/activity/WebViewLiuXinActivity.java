/*
 * Uses the inherited web screen unchanged and adds no members.
 */
package com.velleno.p6slite.activity;

public class WebViewLiuXinActivity extends Base4GWebActivity {
}
