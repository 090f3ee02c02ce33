// Stand-in for the JiGuang JGSSP ad SDK (not served): a requested ad size in pixels.
package cn.jiguang.jgssp.ad.entity;

public class ADJgAdSize {
    private final int width;
    private final int height;

    public ADJgAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
