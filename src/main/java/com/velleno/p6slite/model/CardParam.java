/*
 * Holds one card row's name, value, int type, Drawable image and did.
 */
package com.velleno.p6slite.model;

import android.graphics.drawable.Drawable;

public class CardParam {
    public String name;
    public String value;
    public int type;
    public Drawable img;
    public String did;
}
