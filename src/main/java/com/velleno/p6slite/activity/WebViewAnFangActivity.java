package com.velleno.p6slite.activity;

/**
 * Top-up page of a BeiWei AnFang 4G card. The page address comes from the card's platform info.
 */
public class WebViewAnFangActivity extends Base4GWebActivity {
}
