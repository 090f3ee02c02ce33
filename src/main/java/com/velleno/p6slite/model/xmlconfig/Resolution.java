/*
 * Serializable holder of a source width and height and a destination width and height, with a
 * getter and setter for each.
 */
package com.velleno.p6slite.model.xmlconfig;

import java.io.Serializable;

public class Resolution implements Serializable {

    private int SrcWidth;
    private int SrcHeight;
    private int DstWidth;
    private int DstHeight;

    /**
     * Arguments come in the order source width, source height, destination width, destination
     * height, and no range checks are made.
     */
    public Resolution(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        this.SrcWidth = srcWidth;
        this.SrcHeight = srcHeight;
        this.DstWidth = dstWidth;
        this.DstHeight = dstHeight;

    }

    /**
     * Leaves all four sizes at 0 until the setters run.
     */
    public Resolution() {

    }

    public int getSrcWidth() {
        return SrcWidth;
    }

    public void setSrcWidth(int srcWidth) {
        SrcWidth = srcWidth;
    }

    public int getSrcHeight() {
        return SrcHeight;
    }

    public void setSrcHeight(int srcHeight) {
        SrcHeight = srcHeight;
    }

    public int getDstWidth() {
        return DstWidth;
    }

    public void setDstWidth(int dstWidth) {
        DstWidth = dstWidth;
    }

    public int getDstHeight() {
        return DstHeight;
    }

    public void setDstHeight(int dstHeight) {
        DstHeight = dstHeight;
    }
}
