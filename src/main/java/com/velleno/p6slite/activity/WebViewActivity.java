package com.velleno.p6slite.activity;

/**
 * Top-up page of a 4G card that is not tied to one of the card platforms with their own page
 * (external cards). The page address comes from the card's platform info.
 */
public class WebViewActivity extends Base4GWebActivity {
}
