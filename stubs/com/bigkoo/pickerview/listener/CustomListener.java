// Stand-in for Android-PickerView (not served): lets the caller bind its own picker layout (buttons etc.).
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
