// Stand-in for mPaaS scan (not served): one decoded code.
package com.alipay.android.phone.scancode.export.adapter;

public class MPScanResult {
    private final String text;
    private final MPRecognizeType type;

    public MPScanResult(String text, MPRecognizeType type) {
        this.text = text;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public MPRecognizeType getType() {
        return type;
    }
}
