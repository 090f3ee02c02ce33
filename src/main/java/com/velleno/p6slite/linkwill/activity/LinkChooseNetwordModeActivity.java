/*
 * Lets the user choose how a device with the given uid joins Wi-Fi, then opens
 * LinkWifiSettingActivity with that uid and the chosen mode. The layout with id dev_type_qr sets
 * type 1 (TYPE_LINK_SOUND_NETWORK), and the layout with id dev_wifi_type_ap sets type 2
 * (TYPE_LINK_QR_NETWORK). Type 2 is the default and its layout and image start selected.
 */
package com.velleno.p6slite.linkwill.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;

public class LinkChooseNetwordModeActivity  extends BaseActivity {
    public static final int TYPE_LINK_SOUND_NETWORK = 1;
    public static final int TYPE_LINK_QR_NETWORK = 2;
    private LinearLayout dev_type_sound, dev_wifi_type_qr;
    private ImageView imgQrSelect, imgApSelect;
    private TextView btn_next;
    private String uid;
    /**
     * Starts at 2 to match the views pre-selected in setUpView; if you change one, change the
     * other.
     */
    private int type = TYPE_LINK_QR_NETWORK;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_choose_netword_mode;
    }

    @Override
    public void setUpView() {
        setCommonTitle(getString(R.string.title_select_network));
        uid = getIntent().getStringExtra("uid");
        dev_type_sound = (LinearLayout) findViewById(R.id.dev_type_qr);
        dev_wifi_type_qr = (LinearLayout) findViewById(R.id.dev_wifi_type_ap);
        imgQrSelect = (ImageView) findViewById(R.id.imgQrSelect);
        imgQrSelect.setSelected(false);
        dev_type_sound.setSelected(false);
        imgApSelect = findViewById(R.id.imgApSelect);
        imgApSelect.setSelected(true);
        dev_wifi_type_qr.setSelected(true);
        btn_next = (TextView) findViewById(R.id.btn_next);
    }

    @Override
    public void setUpListeners() {
        dev_type_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener sets both layouts and both images, so exactly one option appears
                // selected after any tap.
                dev_type_sound.setSelected(true);
                dev_wifi_type_qr.setSelected(false);
                imgApSelect.setSelected(false);
                imgQrSelect.setSelected(true);
                type = TYPE_LINK_SOUND_NETWORK;
            }
        });
        dev_wifi_type_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dev_type_sound.setSelected(false);
                dev_wifi_type_qr.setSelected(true);
                imgApSelect.setSelected(true);
                imgQrSelect.setSelected(false);
                type = TYPE_LINK_QR_NETWORK;
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so going back from the Wi-Fi settings returns
                // to it with the last choice kept.
                Intent intent = new Intent(mContext, LinkWifiSettingActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
