/*
 * Styles clickable text in a given colour or a default blue, without an underline unless asked,
 * and reports clicks to a listener with the link's type, URL and title. The first two constructors
 * set all three link values and leave the underline off; the third sets only underline, colour and
 * listener.
 */
package com.velleno.p6slite.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class URLSpanNoUnderline extends ClickableSpan {

    public static final int TYPE_TERMS_SERVICE = 1;
    public static final int PRIVACY_SERVICE = 2;
    public static final int LOGOFF_SERVICE = 3;

    /**
     * -1 means no colour was given and falls back to blue in updateDrawState; opaque white is also
     * -1 as an int, so passing Color.WHITE gives blue too.
     */
    private int color = -1;
    private int titleType;
    private String url;
    private String title;
    private boolean showUnderline;

    private OnLinkClickListener linkClickListener;

    public URLSpanNoUnderline(String url, String title, int titleType, OnLinkClickListener linkClickListener) {
        this.url = url;
        this.title = title;
        this.linkClickListener = linkClickListener;
        this.titleType = titleType;
    }

    public URLSpanNoUnderline(String url, String title, int titleType, OnLinkClickListener linkClickListener, int color) {
        this.url = url;
        this.title = title;
        this.linkClickListener = linkClickListener;
        this.titleType = titleType;
        this.color = color;
    }

    public URLSpanNoUnderline(boolean showUnderline, int color, OnLinkClickListener linkClickListener) {
        this.showUnderline = showUnderline;
        this.color = color;
        this.linkClickListener = linkClickListener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Replaces the underline setting the base span applies; false unless the third constructor
        // asked for it.
        ds.setUnderlineText(this.showUnderline);
        if (color != -1) {
            ds.setColor(color);
        } else {
            ds.setColor(Color.parseColor("#5F8ADE"));
        }
    }

    @Override
    public void onClick(View widget) {
        // With the third constructor, type is 0 and url and title are null here.
        if (linkClickListener != null) {
            linkClickListener.onLinkClick(titleType, url, title);
        }
    }

    public interface OnLinkClickListener {
        void onLinkClick(int type, String url, String title);
    }
}
