/*
 * Fetches a list of areas from the server, shows it, and after the user picks one and confirms a
 * tips dialog, saves the choice in default shared preferences and opens the next screen named by
 * the "TAG" extra. setUpView reads the extras, wires the adapter and calls initData, which posts
 * GET_AREA to mHandler. The handler sets the server root from serviceArea and asks ErpServerApi
 * for the list, passing itself in, so the reply comes back as message 43521 with the list or 43522
 * to resend. The Next button is enabled only from the adapter's selection callback.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.google.gson.internal.LinkedTreeMap;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.SelectAreaAdapter;
import com.velleno.p6slite.adapter.SelectAreaCodeAdapter;
import com.velleno.p6slite.dialog.SelectAreaTipsDialog;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.model.AreaBean;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class RegisterChooseAreaActivity extends BaseActivity  implements
        View.OnClickListener {
    private RecyclerView rv_select_area;
    private SelectAreaCodeAdapter adapter;
    private Button btn_next;
    private ImageView imageView;
    private SharedPreferences session;
    /**
     * Replaced in setUpView by the "TAG" extra, which may be null; any value other than
     * TAG_CODE_LOGIN or TAG_FORGET, null included, gets the register title and the register flow.
     */
    private String type = "TAG_REGISTER";
    /**
     * Server region passed to ErpCustom.setRoot before each area request; it comes from the
     * "serviceArea" extra and falls back to 2.
     */
    private int serviceArea = 2;
    /**
     * Message code that starts the first request; it shares the request branch with 43522.
     */
    private static final int GET_AREA = 0xA1;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_choose_area;
    }

    @Override
    public void setUpView() {
        session = PreferenceManager.getDefaultSharedPreferences(this);
        serviceArea = getIntent().getIntExtra("serviceArea", 2);
        type = getIntent().getStringExtra("TAG");
        rv_select_area = findViewById(R.id.rv_select_area);
        btn_next = findViewById(R.id.btn_next);
        imageView = findViewById(R.id.img_tips);
        rv_select_area.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectAreaCodeAdapter(this);
        // Fires when the user taps an area; it only restyles and enables Next, and onClick reads
        // the selection back from the adapter.
        adapter.setListener(new SelectAreaAdapter.OnSelectAreaClickListener() {
            @Override
            public void onSelectedArea(String area, String areaCode) {
                btn_next.setBackground(getResources().getDrawable(R.drawable.circle_corner_register));
                btn_next.setEnabled(true);
            }
        });
        rv_select_area.setAdapter(adapter);
        if ("TAG_CODE_LOGIN".equals(type)) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.step_img07));
        } else if ("TAG_FORGET".equals(type)){
            setCommonTitle(R.string.forget);
        } else {
            setCommonTitle(R.string.register);
        }
        initData();
    }

    /**
     * Built with no Looper argument, so it binds to the thread that creates the activity, and
     * replies from ErpServerApi run where the adapter and views may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // No break here: GET_AREA falls through into the request code below.
                case GET_AREA:
                // area request failed: request again
                case 43522:
                    ErpCustom.setRoot(serviceArea);
                    ErpServerApi.getAreaNew(RegisterChooseAreaActivity.this, mHandler);
                    break;
                // area list received
                case 43521: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String listStr = bundle.getString("area");
                        if (!TextUtils.isEmpty(listStr)) {
                            List<AreaBean> areas = new ArrayList<>();
                            // Each element is parsed as a string-to-string map, and each map is
                            // read as one entry whose key is the country code.
                            List<LinkedTreeMap<String, String>> list = GsonUtils.fromJson(listStr, new ArrayList<LinkedTreeMap<String, String>>().getClass());
                            if (list == null) {
                                return;
                            }
                            for (LinkedTreeMap<String, String> map : list) {
                                // Only the first key of each map is read; any further entries are
                                // ignored.
                                String countryCode = map.keySet().iterator().next();
                                String content = map.get(countryCode);
                                // The code starts 9 characters after the first '&', so the '&' and
                                // the 8 characters after it are skipped; for "Abcd&xxxxxxxxZ",
                                // indexOf gives 4 and the code is "Z", taken from index 13.
                                String areaCode = content.substring(content.indexOf("&") + 9);
                                // The display name is the text before the first '&'.
                                String name = content.substring(0, content.indexOf("&"));
                                LogUtils.e("TAG", areaCode);
                                areas.add(new AreaBean(countryCode, name, false, areaCode));
                            }
                            // The whole list replaces the adapter's data at once; a null parse
                            // returns earlier and leaves the adapter unchanged.
                            adapter.setList(areas);
                        }
                    }
                    break;
                }
            }
        }
    };

    private void initData() {
        mHandler.sendEmptyMessage(GET_AREA);
    }


    @Override
    public void setUpListeners() {
        setLeftImage(R.drawable.back_white);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Drops taps that DoubleClickAble reports as too close to the previous one.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_next: {
                AreaBean areaBean = adapter.getSelectArea();
                if (areaBean != null) {
                    // Both values are written before the dialog opens, so they stay saved even if
                    // the user cancels.
                    session.edit().putString("area", areaBean.getArea()).apply();
                    session.edit().putString("areaCode", areaBean.getAreaCode()).apply();
                    showAreaTipsDialog();

                } else {
                    ToastUtil.showToast(this, getString(R.string.select_area_title));
                }
                break;
            }
        }
    }

    private void showAreaTipsDialog() {
        SelectAreaTipsDialog dialog = new SelectAreaTipsDialog(this);
        dialog.setListener(new SelectAreaTipsDialog.OnSelectAreaTipsDialogListener() {
            @Override
            public void onCancel(SelectAreaTipsDialog root) {
                root.dismiss();
            }

            @Override
            public void onConfirm(SelectAreaTipsDialog root) {
                // The area is read again from the adapter; it was non-null when the dialog was
                // opened from onClick.
                root.dismiss();
                AreaBean area = adapter.getSelectArea();
                if ("TAG_CODE_LOGIN".equals(type)) {
                    Intent intent = new Intent(RegisterChooseAreaActivity.this, CodeLoginActivity.class);
                    intent.putExtra("areaCode", area.getAreaCode());
                    startActivity(intent);
                } else if ("TAG_FORGET".equals(type)) {
                    Intent intent = new Intent(RegisterChooseAreaActivity.this, RegiseterEmailOrPhoneActivity.class);
                    intent.putExtra("TAG", "TAG_FORGET");
                    // The forget flow always sends region 2, whatever serviceArea this screen
                    // received.
                    intent.putExtra("serviceArea", 2);
                    intent.putExtra("regular", area.getRegular());
                    intent.putExtra("areaCode", area.getAreaCode());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(RegisterChooseAreaActivity.this, RegiseterEmailOrPhoneActivity.class);
                    intent.putExtra("TAG", "TAG_REGISTER");
                    intent.putExtra("serviceArea", serviceArea);
                    intent.putExtra("regular", area.getRegular());
                    intent.putExtra("areaCode", area.getAreaCode());
                    startActivity(intent);
                }
            }
        });
        dialog.show();
    }
}
