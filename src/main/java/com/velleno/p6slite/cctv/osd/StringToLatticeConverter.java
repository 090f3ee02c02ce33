/*
 * Renders a text string into packed one-bit-per-pixel data. convertStringToLattice turns each ^
 * into a line break. drawMultiLineStringToImage draws the lines black on white into a bitmap
 * padded to the alignment sizes. convertImageToPixelData thresholds each pixel to 1 for dark and 0
 * for light. writeByBit then packs the bits eight per byte, most significant bit first, row by
 * row. The result carries the bytes, the padded width, the height, the byte count and the rendered
 * bitmap.
 */
package com.velleno.p6slite.cctv.osd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串转点阵数据生成器
 */
public class StringToLatticeConverter {
    /**
     * Passed to Paint.setTextSize, so the unit is pixels; a change applies from the next
     * conversion on.
     */
    private float fontSize = 16.0f; // 默认字体大小
    /**
     * Used only to load the font asset.
     */
    private final Context context;

    /**
     * 构造函数，接收Context参数
     * @param context Android上下文
     */
    public StringToLatticeConverter(Context context) {
        this.context = context;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * 将字符串转换为点阵数据（默认8像素宽对齐，16像素高对齐）
     * @param inputString 输入字符串
     * @return 包含点阵数据、宽度、高度和长度的结果对象
     */
    public LatticeResult convertStringToLattice(String inputString) {
        return convertStringToLattice(inputString, 8, 16);
    }

    /**
     * 将字符串转换为点阵数据
     * @param inputString 输入字符串
     * @param moduloWidth 图像宽度按多少像素对齐
     * @param moduloHeight 图像高度按多少像素对齐
     * @return 包含点阵数据、宽度、高度和长度的结果对象
     */
    public LatticeResult convertStringToLattice(String inputString, int moduloWidth, int moduloHeight) {
        // Null input returns null. An empty string still yields an all-zero image 8 pixels wide,
        // because its width of 1 is aligned up.
        if (inputString == null) {
            return null;
        }
        // A trailing ^ adds no line, because split drops trailing empty strings: "AB^" draws a
        // single line.
        String strName=inputString.replace("^","\n");
        Bitmap bitmap = drawMultiLineStringToImage(strName, fontSize, moduloWidth, moduloHeight);
        PixelDataResult pixelData = convertImageToPixelData(bitmap);
        if (pixelData == null) {
            return null;
        }
        return writeByBit(pixelData.pixelData, pixelData.width, pixelData.height, pixelData.bitmap);
    }


    /**
     * If the bundled font cannot be loaded, the exception is swallowed and monospace is used, then
     * the default face.
     */
    private Typeface getBestFontWithSize() {
        Typeface VelleNoLattice = null;
        try {
            VelleNoLattice = Typeface.createFromAsset(context.getAssets(), "fonts/Microsoft_Sans_Serif.ttf");
            if (VelleNoLattice != null)
                return VelleNoLattice;
        } catch (Exception ignored) {
        }
        if(Typeface.MONOSPACE!=null)
            return Typeface.MONOSPACE;
        return Typeface.DEFAULT;
    }

    /**
     * 将字符串绘制为图像
     */
    private Bitmap drawMultiLineStringToImage(String inputString, float fontSize, int moduloWidth, int moduloHeight) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Typeface typeface = getBestFontWithSize();
        paint.setTypeface(typeface);
        paint.setTextSize(fontSize);
        paint.setColor(Color.BLACK);
        String[] lines = inputString.split("\n");
        // The line pitch spans the full font metrics from top to bottom, so stacked lines do not
        // overlap.
        float lineHeight = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
        float maxTextWidth = 0;
        for (String line : lines) {
            Rect bounds = new Rect();
            paint.getTextBounds(line, 0, line.length(), bounds);
            maxTextWidth = Math.max(maxTextWidth, bounds.width());
        }
        float textHeight = lines.length * lineHeight;
        // The +1 keeps at least one pixel before rounding up. For example, a widest line of 37.4
        // px gives ceil(38.4)=39, which aligns to 40 with moduloWidth 8. A one-line height of
        // 18.75 gives 20, which aligns to 32 with moduloHeight 16.
        int width = alignWidth((int) Math.ceil(maxTextWidth+1), moduloWidth);
        int height = alignHeight((int) Math.ceil(textHeight+1), moduloHeight);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // The text is centred in the padded image. Subtracting the negative top metric moves the
        // first baseline down by the ascent.
        float x = (width - maxTextWidth) / 2;
        float y = (height - textHeight) / 2 - paint.getFontMetrics().top;
        for (int i = 0; i < lines.length; i++) {
            float yLine = y + i * lineHeight;
            canvas.drawText(lines[i], x, yLine, paint);
        }
        return bitmap;
    }

    /**
     * 将图像转换为点阵数据
     */
    private PixelDataResult convertImageToPixelData(Bitmap bitmap) {
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The list is row-major, so pixel (x, y) sits at index y*width+x, which writeByBit relies
        // on.
        List<Integer> pixelData = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                // This is a weighted luminance. Pure red (255,0,0) gives 76, which is under 128
                // and so becomes 1. Anti-aliased edge pixels become 1 or 0 by the same threshold.
                int gray = (int) (Color.red(pixel) * 0.299 + Color.green(pixel) * 0.587 + Color.blue(pixel) * 0.114);
                pixelData.add(gray < 128 ? 1 : 0); // 像素为黑色记为1，白色记为0
            }
        }

        return new PixelDataResult(pixelData, width, height,bitmap);

    }

    /**
     * 按位将点阵数据写入字节数组
     */
    private LatticeResult writeByBit(List<Integer> pixelData, int width, int height, Bitmap bitmap) {
        // Rows are padded to whole bytes, so width 39 would pad to 40. With the default
        // moduloWidth of 8 the width is already a multiple, and nothing is added.
        int paddedWidth = ((width + 8 - 1) / 8) * 8; // 每行像素按8位对齐
        byte[] data = new byte[paddedWidth * height / 8];
        int listSize=pixelData.size();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < paddedWidth; x++) {
                int bit;
                // Padding columns, and any index past the list, are written as 0.
                if(x<width && (y*width+x)<listSize)
                bit = pixelData.get(y * width + x).byteValue();
                else
                bit= 0;
                int bitIndex = x % 8;
                // Each byte is zeroed at its first bit, then bits are ORed in from the most
                // significant end. For example, with width 40 a row has 5 bytes, and pixel x=10
                // lands in byte y*5+1 at bit index 2, shifted by 5, giving mask 0x20.
                if (bitIndex == 0) {
                    data[y * (paddedWidth / 8) + x / 8] = 0; // 初始化8位字节
                }
                data[y * (paddedWidth / 8) + x / 8] |= bit << (7 - bitIndex); // 将像素值按位左移写入字节
            }
        }
        // bufferLength equals data.length, which is paddedWidth/8 bytes per row times height: 40
        // by 32 gives 160.
        return new LatticeResult(data, paddedWidth, height,data.length, bitmap);
    }

    /**
     * 高度对齐
     */
    private int alignHeight(int height, int moduloHeight) {
        // A non-positive modulo leaves the size unchanged. Otherwise the size rounds up: 20 with
        // 16 gives (20+15)/16=2, so 32, while 32 stays 32.
        if (moduloHeight <= 0) {
            return height;
        }
        int align = (height + moduloHeight - 1) / moduloHeight;
        return align * moduloHeight;
    }

    /**
     * 宽度对齐
     */
    private int alignWidth(int width, int moduloWidth) {
        // Applies the same rounding as alignHeight to the width.
        if (moduloWidth <= 0) {
            return width;
        }
        int align = (width + moduloWidth - 1) / moduloWidth;
        return align * moduloWidth;
    }

    /**
     * 存放点阵数据的结果
     */
    public static class LatticeResult {
        public byte[] data;
        /**
         * This is the byte-padded row width in pixels, not the width of the drawn text.
         */
        public int width;
        public int height;
        /**
         * The rendered image is kept alongside the packed bytes.
         */
        public Bitmap bitmap;
        public int bufferLength;

        // 构造函数
        public LatticeResult(byte[] data, int width, int height,int bufferLength,Bitmap bitmap) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.bitmap = bitmap;
            this.bufferLength = bufferLength;
        }

        // 获取点阵数据
        public byte[] getData() {
            return data;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getBufferLength() {
            return bufferLength;
        }
    }

    /**
     * 存放从图像转换为点阵数据的结果
     */
    private static class PixelDataResult {
        /**
         * One entry per pixel, with 1 for dark and 0 for light.
         */
        public final List<Integer> pixelData;
        public final int width;
        public final int height;
        public Bitmap bitmap;

        public PixelDataResult(List<Integer> pixelData, int width, int height,Bitmap bitmap) {
            this.pixelData = pixelData;
            this.width = width;
            this.height = height;
            this.bitmap = bitmap;
        }
    }
}
