package com.velleno.p6slite.popupwindow.afptz;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The preset number pad laid out for a 5-column grid: 1-5, 6-9 and 0, then delete and back.
 */
public class KeyBoardAdapter extends com.velleno.p6slite.live.cctv.controller.ptz.KeyBoardAdapter {

    public KeyBoardAdapter(Context context) {
        super(context);
    }

    @Override
    protected List<String> keys() {
        List<String> keys = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            keys.add(String.valueOf(i));
        }
        keys.add("0");
        keys.add(KEY_DELETE);
        keys.add(KEY_BACK);
        return keys;
    }
}
