/*
 * Holds one screen-theme choice for display: a preset drawable resource or a custom image path,
 * its theme type, and whether it is custom and whether it is selected.
 */
package com.velleno.p6slite.model;

public class ScreenThemeItem {
    public boolean hasCustomImage;
    public String customImagePath;
    public int themeType;
    public int presetDrawableRes;
    public boolean isCustom;
    public boolean isSelected;
}
