// Stand-in for the EasyCam SDK (proprietary, not served): one detected-object rectangle.
package com.rallaria.easycamsdk;

public class IVPRect {
    public int x;
    public int y;
    public int width;
    public int height;
}
