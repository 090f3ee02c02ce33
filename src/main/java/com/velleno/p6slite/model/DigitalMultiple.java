/*
 * Plain public-field holder; the two max-multiple strings start as empty text rather than null,
 * while the other two strings start null.
 */
package com.velleno.p6slite.model;

public class DigitalMultiple {
    public String DigitalMultiple;
    public String DigitalMultipleDouble;
    public int DeviceDigitalMultipleType;
    public String IPCSupportedBoardDigitalMaxMultiple = "";
    public String CustomBoardDigitalMaxMultiple = "";
}
