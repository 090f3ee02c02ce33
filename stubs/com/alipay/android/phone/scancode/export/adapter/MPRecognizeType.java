// Stand-in for mPaaS scan (not served): the code types.
package com.alipay.android.phone.scancode.export.adapter;

public enum MPRecognizeType {
    QR_CODE
}
