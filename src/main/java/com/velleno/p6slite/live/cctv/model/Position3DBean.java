/*
 * Holds a point as a zero-size Rect. For example, point (5,9) gives left=right=5 and top=bottom=9.
 */
package com.velleno.p6slite.live.cctv.model;

import android.graphics.Point;
import android.graphics.Rect;

public class Position3DBean {
    public Rect rect;
    public int Operator;

    public void parsePoint(Point point) {
        // Each call replaces rect with a new object instead of mutating the old one.
        rect = new Rect();
        rect.left = point.x;
        rect.right = point.x;
        rect.top = point.y;
        rect.bottom = point.y;
    }
}
