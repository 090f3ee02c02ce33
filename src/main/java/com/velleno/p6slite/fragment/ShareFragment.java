/*
 * Shows which permissions a shared device grants to the current user as a grid of icon-and-label
 * cells, and lets that user remove the share. The host sets the device index with setPosition
 * before initData runs; initData reads the device from FList at that index, splits its
 * comma-separated attr2 value into permission codes, and turns each code into a cell through the
 * mGet and getDrawable lookups. Rows of three cells are padded with empty weighted spacers so
 * cells keep equal widths. The unbind button opens a confirmation dialog that sends a DELETE
 * request with OkHttp; the reply is handed to a main-thread handler that closes the progress
 * dialog and then either finishes the activity or shows an error toast.
 */
package com.velleno.p6slite.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.OkhttpManager;
import com.velleno.p6slite.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class ShareFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener, View.OnClickListener{
    private Button bt_unbind;
    private LinearLayout ll_content;
    /**
     * Permission codes parsed from the device's attr2 value, in their original order; each entry
     * becomes one cell.
     */
    private ArrayList<String> list = new ArrayList<>();
    private TextView tv_name;
    /**
     * Index into FList of the device being shown; it must be set through setPosition before
     * initData and unbind read it.
     */
    private int position;
    private DeviceInfo device;
    /**
     * Default shared preferences, read in unbind to pick the user name that is sent as the
     * visitor.
     */
    private SharedPreferences session;
    /**
     * Non-cancelable progress dialog shown while the unbind request is in flight and dismissed by
     * unbindHandler.
     */
    private Dialog exitDialog;
    /**
     * Inflates the layout and keeps references to the button, the grid container and the name
     * label; initData fills them in later.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ftagment_share, container,false);
        bt_unbind = (Button) view.findViewById(R.id.bt_unbind);
        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        return view;
    }

    /**
     * Builds the permission grid and the device-name label. Code index 0 to 2 goes in row 1, 3 to
     * 5 in row 2, and 6 onward in row 3; rows 2 and 3 are only created when the list has at least
     * 4 or 7 entries. For example, attr2 "1,2,3,5" gives four codes: codes 1, 2 and 3 fill row 1,
     * and code 5 goes in row 2 with two spacers, so it takes a third of the width.
     */
    @Override
    protected void initData() {
        // The dialog is built only once, so a later call to initData reuses the same instance.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        // Reads preferences through getActivity(), so the fragment has to be attached when this
        // runs.
        session = PreferenceManager.getDefaultSharedPreferences(getActivity());
        bt_unbind.setOnClickListener(this);
        device = FList.getInstance().get(position);
        // A value with no commas gives a one-element array, which still makes one cell.
        String[] split = device.getAttr2().split(",");
        for (String s : split) {
            list.add(s);
        }
        // Row 1 is always created and added. Margins are given in dp and converted to pixels for
        // the current screen.
        LinearLayout linearLayout1 = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins(0, PublicFunction.dip2px(getActivity(), 7), 0, PublicFunction.dip2px(getActivity(), 28));
        linearLayout1.setLayoutParams(layoutParams1);
        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout1.setBackgroundColor(getResources().getColor(R.color.white));
        LinearLayout linearLayout2 = null;
        if (list.size() >= 4) {
            linearLayout2 = new LinearLayout(getActivity());
            LinearLayout.LayoutParams layoutParams2= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(0, PublicFunction.dip2px(getActivity(), 7), 0, PublicFunction.dip2px(getActivity(), 28));
            linearLayout2.setLayoutParams(layoutParams2);
            linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout2.setBackgroundColor(getResources().getColor(R.color.white));
        }
        LinearLayout linearLayout3 = null;
        if (list.size() >= 7) {
            linearLayout3 = new LinearLayout(getActivity());
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams3.setMargins(0, PublicFunction.dip2px(getActivity(), 7), 0, PublicFunction.dip2px(getActivity(), 28));
            linearLayout3.setLayoutParams(layoutParams3);
            linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout3.setBackgroundColor(getResources().getColor(R.color.white));
        }

        // Each cell is a vertical layout with weight 1 and the icon above the label. The icon size
        // comes from the per-code dp values, so icons can differ in size while the cells stay the
        // same width.
        for (int i = 0; i < list.size(); i++) {
            String str = list.get(i);
            LinearLayout linearLayout = new LinearLayout(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.weight = 1;
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams imageLin = new LinearLayout.LayoutParams(PublicFunction.dip2px(getActivity(), mGetWidth(str)), PublicFunction.dip2px(getActivity(), mGetHeight(str)));
            imageLin.gravity = Gravity.CENTER_HORIZONTAL;
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(imageLin);
            imageView.setBackground(getResources().getDrawable(getDrawable(str)));
            linearLayout.addView(imageView);
            LinearLayout.LayoutParams txtLin = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            txtLin.setMargins(0, PublicFunction.dip2px(getActivity(), 12), 0, 0);
            txtLin.gravity = Gravity.CENTER_HORIZONTAL;
            TextView textView = new TextView(getActivity());
            textView.setTextSize(14);
            textView.setText(mGetText(str));
            textView.setLayoutParams(txtLin);
            textView.setTextColor(getResources().getColor(R.color.common_text_color));
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayout.addView(textView);
            // Choosing the row by index matches the size checks above: an index of 3 or more only
            // occurs when the list has at least 4 codes, and an index of 6 or more only when it
            // has at least 7.
            if (i < 3) {
                linearLayout1.addView(linearLayout);
            } else if (i < 6) {
                linearLayout2.addView(linearLayout);
            } else {
                linearLayout3.addView(linearLayout);
            }
        }

        // The spacer height is 50 raw pixels, not dp. Its weight of 1 makes it take a cell's share
        // of the row's width.
        LinearLayout.LayoutParams viewLayOutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50);
        viewLayOutParams.weight = 1;
        // Pads row 1 up to three weighted slots: one code needs two spacers, two codes need one.
        if (list.size() == 1) {
            LinearLayout linearLayout1_1 = new LinearLayout(getActivity());
            linearLayout1_1.setLayoutParams(viewLayOutParams);
            linearLayout1_1.setOrientation(LinearLayout.VERTICAL);
            LinearLayout linearLayout1_2 = new LinearLayout(getActivity());
            linearLayout1_2.setLayoutParams(viewLayOutParams);
            linearLayout1_2.setOrientation(LinearLayout.VERTICAL);
            linearLayout1.addView(linearLayout1_1);
            linearLayout1.addView(linearLayout1_2);
        } else if (list.size() == 2) {
            LinearLayout linearLayout2_1 = new LinearLayout(getActivity());
            linearLayout2_1.setLayoutParams(viewLayOutParams);
            linearLayout2_1.setOrientation(LinearLayout.VERTICAL);
            linearLayout1.addView(linearLayout2_1);
        }
        ll_content.addView(linearLayout1);

        // Row 2 gets the same padding: four codes in total leave one cell in the row and need two
        // spacers; five codes leave two cells and need one.
        if (list.size() > 3) {
            if (list.size() == 4) {
                LinearLayout linearLayout2_1 = new LinearLayout(getActivity());
                linearLayout2_1.setLayoutParams(viewLayOutParams);
                linearLayout2_1.setOrientation(LinearLayout.VERTICAL);
                LinearLayout linearLayout2_2 = new LinearLayout(getActivity());
                linearLayout2_2.setLayoutParams(viewLayOutParams);
                linearLayout2_2.setOrientation(LinearLayout.VERTICAL);
                linearLayout2.addView(linearLayout2_1);
                linearLayout2.addView(linearLayout2_2);
            } else if (list.size() == 5) {
                LinearLayout linearLayout2_3 = new LinearLayout(getActivity());
                linearLayout2_3.setLayoutParams(viewLayOutParams);
                linearLayout2_3.setOrientation(LinearLayout.VERTICAL);
                linearLayout2.addView(linearLayout2_3);
            }
            ll_content.addView(linearLayout2);
        }

        // Row 3 is padded only when it holds a single cell, which happens with exactly seven
        // codes.
        if (list.size() > 6) {
            if (list.size() == 7) {
                LinearLayout linearLayout3_1 = new LinearLayout(getActivity());
                linearLayout3_1.setLayoutParams(viewLayOutParams);
                linearLayout3_1.setOrientation(LinearLayout.VERTICAL);
                LinearLayout linearLayout3_2 = new LinearLayout(getActivity());
                linearLayout3_2.setLayoutParams(viewLayOutParams);
                linearLayout3_2.setOrientation(LinearLayout.VERTICAL);
                linearLayout3.addView(linearLayout3_1);
                linearLayout3.addView(linearLayout3_2);
            }
            ll_content.addView(linearLayout3);
        }
        // When there is no nickname the label still shows its title and the colon, with nothing
        // after it.
        if (device != null && !TextUtils.isEmpty(device.getNickName())) {
            tv_name.setText(this.getResources().getString(R.string.dev_info_name) + ":" + device.getNickName());
        } else {
            tv_name.setText(this.getResources().getString(R.string.dev_info_name) + ":");
        }
    }

    /**
     * Maps a permission code from "1" to "7" to its label string; any other string gives an empty
     * label.
     */
    private String mGetText(String str) {
        String text = "";
        if("1".equals(str)) {
            text = getResources().getString(R.string.permission_live);
        } else if ("2".equals(str)) {
            text = getResources().getString(R.string.permission_playback);
        } else if ("3".equals(str)) {
            text = getResources().getString(R.string.permission_ptz);
        } else if ("4".equals(str)) {
            text = getResources().getString(R.string.permission_intercom);
        } else if ("5".equals(str)) {
            text = getResources().getString(R.string.permission_sound);
        } else if ("6".equals(str)) {
            text = getResources().getString(R.string.permission_push);
        } else if ("7".equals(str)) {
            text = getResources().getString(R.string.permission_device_management);
        }
        return text;
    }

    /**
     * Icon width in dp for each code; any code outside "1" to "7" gives 0, which makes the icon
     * zero pixels wide.
     */
    private int mGetWidth(String str) {
        int width = 0;
        if("1".equals(str)) {
            width = 20;
        } else if ("2".equals(str)) {
            width = 20;
        } else if ("3".equals(str)) {
            width = 20;
        } else if ("4".equals(str)) {
            width = 15;
        } else if ("5".equals(str)) {
            width = 20;
        } else if ("6".equals(str)) {
            width = 19;
        } else if ("7".equals(str)) {
            width = 19;
        }
        return width;
    }
    /**
     * Icon height in dp for each code, paired with mGetWidth; unknown codes give 0.
     */
    private int mGetHeight(String str) {
       int height = 0;
        if("1".equals(str)) {
            height = 17;
        } else if ("2".equals(str)) {
            height = 18;
        } else if ("3".equals(str)) {
            height = 20;
        } else if ("4".equals(str)) {
            height = 20;
        } else if ("5".equals(str)) {
            height = 17;
        } else if ("6".equals(str)) {
            height = 19;
        } else if ("7".equals(str)) {
            height = 19;
        }
        return height;
    }

    /**
     * Maps each code to its icon drawable resource; any other string returns 0.
     */
    private int getDrawable(String str) {
        int res = 0;
        if("1".equals(str)) {
            res = R.drawable.permission_live;
        } else if ("2".equals(str)) {
            res = R.drawable.permission_playback;
        } else if ("3".equals(str)) {
            res = R.drawable.permission_ptz;
        } else if ("4".equals(str)) {
            res = R.drawable.permission_speak;
        } else if ("5".equals(str)) {
            res = R.drawable.permission_sound;
        } else if ("6".equals(str)) {
            res = R.drawable.permission_push;
        } else if ("7".equals(str)) {
            res = R.drawable.permission_set;
        }
        return res;
    }

    /**
     * Must be called before the fragment's data is loaded, because initData and unbind both use
     * this index to look up the device in FList.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Required by DeviceConfigActivity.OnSaveIVClickListener; nothing happens here when it is
     * called.
     */
    @Override
    public void callback() {

    }
    /**
     * A click that the helper reports as a fast repeat is ignored, so one tap cannot open two
     * confirmation dialogs.
     */
    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.bt_unbind:
                //删除设备
                unbind();
                break;
        }
    }
    /**
     * 解绑设备，取消分享
     */
    @Deprecated
    private void unbind() {
        // Nothing is sent until the user confirms. Cancel only closes the confirmation dialog.
        new AlertDialog.Builder(getActivity()).setMessage(getResources().getString(R.string.unbind_tips))
                .setPositiveButton( getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The progress dialog is shown before the request and cannot be cancelled,
                        // so the screen stays blocked until unbindHandler dismisses it.
                        exitDialog.show();
                        // Users with the thirdLogin flag are identified by their stored "account"
                        // value, everyone else by "username"; a missing key gives an empty string.
                        String username = session.getBoolean("thirdLogin", false)?session.getString("account", ""):session.getString("username", "");
                        // The device is looked up again from FList by position at confirm time, so
                        // its did comes from the list as it is now.
                        DeviceInfo info = FList.getInstance().get(position);
                        if(info==null) return;
                        String did = info.getDid();
                        // The DELETE carries an empty form body; the device id and visitor name go
                        // only in the query string.
                        FormBody formBody = new FormBody.Builder().build();
                        Request request = new Request.Builder().delete(formBody).url(ErpCustom.ERP_ROOT + "/api/mgr/new/deleteShare?did=" + did + "&visitor=" + username).build();
                        // enqueue runs the call on OkHttp's background threads, so both callbacks
                        // post to the handler instead of touching views themselves.
                        OkhttpManager.okHttpClient.newCall(request)
                                .enqueue(new okhttp3.Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        // A failed call sends a message with no obj, which the
                                        // handler treats the same as an empty response.
                                        Message msg = Message.obtain();
                                        msg.what = -1;
                                        unbindHandler.sendMessage(msg);
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // The body is read here on the background thread and
                                        // passed on as a string in msg.obj.
                                        String result = response.body().string();
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        msg.obj = result;
                                        unbindHandler.sendMessage(msg);
                                    }
                                });
                        // The confirmation dialog is dismissed right away, without waiting for the
                        // reply.
                        dialog.dismiss();
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Adds nothing beyond the base class behaviour.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Bound to the main looper so that the dialog, the activity and the toasts are only touched on
     * the UI thread. It never checks msg.what; it only looks at whether obj holds a non-empty
     * string. The response is split into a code and data. Code "0" sets result 200 and finishes
     * the host activity. Code "1" with data "1" or "2" shows a toast for that case, and other data
     * under code "1" shows no toast here. Any other code, or a failure with a null obj, shows the
     * server data exception toast.
     */
    private Handler unbindHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first, so the progress dialog closes on every result, success and failure
            // alike.
            exitDialog.dismiss();
            String str = (String) msg.obj;
            if(str != null && str.length() != 0) {
                String data = LoginDataUtils.getData(str);
                String code = LoginDataUtils.getCode(str);
                // handleCode is given every non-empty response's code before this method's own
                // branches run.
                HttpUtils.handleCode(mActivity, code);
                if ("0".equals(code)) {
                    getActivity().setResult(200);
                    getActivity().finish();
                } else {
                    if ("1".equals(code)) {
                        if ("1".equals(data)) {
                            ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_parameter_empty));
                        } else if ("2".equals(data)) {
                            ToastUtil.showToast(getActivity(), getResources().getString(R.string.share_device_not_master));
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
                    }
                }
            } else {
                ToastUtil.showToast(getActivity(), getString(R.string.server_data_exception));
            }

        }
    };
}
