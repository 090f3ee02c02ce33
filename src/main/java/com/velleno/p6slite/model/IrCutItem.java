/*
 * Plain holder pairing a name and prompt with an irCutMode string and an isChecked flag; all four
 * are set by the constructor and stay public and mutable.
 */
package com.velleno.p6slite.model;

public class IrCutItem {
    public String name;
    public String prompt;
    public String irCutMode;
    public boolean isChecked;

    public IrCutItem(String name, String prompt, String irCutMode, boolean isChecked) {
        this.name = name;
        this.prompt = prompt;
        this.irCutMode = irCutMode;
        this.isChecked = isChecked;
    }
}
