/*
 * Lets the user pick an email provider and opens DeviceConfigActivity to bind that provider. Each
 * provider row launches the activity with the same position and tag and differs only in the type
 * string. The EMAIL object that comes back is passed up as the host activity's result, and then
 * the host activity is finished.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.model.xmlconfig.EMAIL;
import com.velleno.p6slite.utils.DoubleClickAble;

public class OutlookFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener {
    /**
     * Request code that onActivityResult matches to recognise the reply from the email setup
     * screen.
     */
    private static final int REQUEST_CODE_SET_EMAIL = 0x386;

    private LinearLayout ll_qq_email;
    private LinearLayout ll_yahu_email;
    private LinearLayout ll_gmail_email;
    private LinearLayout ll_hotmail_email;
    private LinearLayout ll_163_email;
    private LinearLayout ll_sina_email;
    private LinearLayout ll_other_email;
    /**
     * Set through setPosition before any click, and copied into every launch intent.
     */
    private int position;
    private Intent setIntent;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.ftagment_out_look,container,false);
        ll_qq_email= (LinearLayout) view.findViewById(R.id.ll_qq_email);
        ll_yahu_email= (LinearLayout) view.findViewById(R.id.ll_yahu_email);
        ll_gmail_email= (LinearLayout) view.findViewById(R.id.ll_gmail_email);
        ll_hotmail_email= (LinearLayout) view.findViewById(R.id.ll_hotmail_email);
        ll_163_email= (LinearLayout) view.findViewById(R.id.ll_163_email);
        ll_sina_email= (LinearLayout) view.findViewById(R.id.ll_sina_email);
        ll_other_email= (LinearLayout) view.findViewById(R.id.ll_other_email);
        return view;
    }

    @Override
    protected void initData() {
        // All seven rows share this fragment's onClick, which tells them apart by view id.
        ll_qq_email.setOnClickListener(this);
        ll_yahu_email.setOnClickListener(this);
        ll_gmail_email.setOnClickListener(this);
        ll_hotmail_email.setOnClickListener(this);
        ll_163_email.setOnClickListener(this);
        ll_sina_email.setOnClickListener(this);
        ll_other_email.setOnClickListener(this);
    }

    @Override
    public void callback() {

    }

    @Override
    public void onClick(View v) {
        // Taps that isFastDoubleClick reports as too close to the previous one are ignored, so a
        // double tap does not open the setup screen twice.
        if (!DoubleClickAble.isFastDoubleClick()) {
            // A fresh intent is built on each click. Position and tag are the same for every row,
            // and the switch below adds the provider type; for example, the Gmail row sends type
            // "gmail".
            setIntent = new Intent(getActivity(), DeviceConfigActivity.class);
            setIntent.putExtra("position", position);
            setIntent.putExtra("tag", "tag_bind_email");
            switch (v.getId()) {
                case R.id.ll_qq_email:
                    setIntent.putExtra("type","qq");
                    startActivityForResult(setIntent, REQUEST_CODE_SET_EMAIL);
                    break;
                case R.id.ll_yahu_email:
                    setIntent.putExtra("type","yahu");
                    startActivityForResult(setIntent, REQUEST_CODE_SET_EMAIL);
                    break;
                case R.id.ll_gmail_email:
                    setIntent.putExtra("type","gmail");
                    startActivityForResult(setIntent, REQUEST_CODE_SET_EMAIL);
                    break;
                case R.id.ll_hotmail_email:
                    setIntent.putExtra("type","hotmail");
                    startActivityForResult(setIntent, REQUEST_CODE_SET_EMAIL);
                    break;
                case R.id.ll_163_email:
                    setIntent.putExtra("type","163");
                    startActivityForResult(setIntent, REQUEST_CODE_SET_EMAIL);
                    break;
                case R.id.ll_sina_email:
                    setIntent.putExtra("type","sina");
                    startActivityForResult(setIntent, REQUEST_CODE_SET_EMAIL);
                    break;
                // Any provider without a row of its own uses type "other".
                case R.id.ll_other_email:
                    setIntent.putExtra("type","other");
                    startActivityForResult(setIntent, REQUEST_CODE_SET_EMAIL);
                    break;
            }
        }
    }

    public void setPosition(int position) {
        this.position=position;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any reply that carries a data intent is forwarded, whatever its resultCode; a reply with
        // no data leaves this screen open.
        if (requestCode == REQUEST_CODE_SET_EMAIL) {
            if (data != null) {
                // The EMAIL extra is put back under the same key "mEmail", so whoever started the
                // host activity reads it just as the setup screen sent it.
                EMAIL mEmail= (EMAIL) data.getSerializableExtra("mEmail");
                Intent mIntent=new Intent();
                mIntent.putExtra("mEmail",mEmail);
                mActivity.setResult(Activity.RESULT_OK,mIntent);
                mActivity.finish();
            }
        }
    }
}
