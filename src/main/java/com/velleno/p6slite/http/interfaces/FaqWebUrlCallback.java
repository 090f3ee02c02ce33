/*
 * Single-method callback that hands back one web URL string.
 */
package com.velleno.p6slite.http.interfaces;

public interface FaqWebUrlCallback {
    void onFaqWebUrl(String webUrl);
}
