/*
 * Deprecated screen where the user picks one of four service areas and then continues to a login,
 * password reset or registration flow. Values 1 to 4 belong to the china, other, europe and
 * america rows. Each tap updates serviceArea, the highlighted image, ErpCustom's root and the
 * "serviceArea" preference together. The "TAG" extra decides the title, the starting tip image and
 * which activity the next button opens. In every flow, area 1 opens a direct screen, while any
 * other area goes through RegisterChooseAreaActivity.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.R;

@Deprecated
public class SelectRegisterAreaActivity extends BaseActivity implements View.OnClickListener {

    private SharedPreferences session;
    private RelativeLayout rl_china_area;
    private RelativeLayout rl_other_area;
    private RelativeLayout rl_europe_area;
    private RelativeLayout rl_america_area;
    private TextView btn_next;
    private ImageView img_china;
    private ImageView img_other;
    private ImageView img_europe;
    private ImageView img_america;
    /**
     * Current area choice, 1 by default and overwritten by the "serviceArea" extra. It drives both
     * the highlight and the routing on next.
     */
    private int serviceArea = 1;
    /**
     * Replaced by the "TAG" extra whenever an intent exists, so it becomes null if the extra is
     * missing. A null tag falls into the registration branches, since each comparison calls equals
     * on the constant.
     */
    private String type = "TAG_REGISTER";
    private ImageView img_tips;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_register_area;
    }

    @Override
    public void setUpView() {
        session = PreferenceManager.getDefaultSharedPreferences(this);
        setLeftImage(R.drawable.back_white);
        img_tips = (ImageView) findViewById(R.id.img_tips);
        rl_china_area = (RelativeLayout) findViewById(R.id.rl_china_area);
        rl_other_area = (RelativeLayout) findViewById(R.id.rl_other_area);
        rl_europe_area = (RelativeLayout) findViewById(R.id.rl_europe_area);
        rl_america_area = (RelativeLayout) findViewById(R.id.rl_america_area);
        btn_next = (TextView) findViewById(R.id.btn_next);
        img_china = (ImageView) findViewById(R.id.img_china);
        img_other = (ImageView) findViewById(R.id.img_other);
        img_europe = (ImageView) findViewById(R.id.img_europe);
        img_america = (ImageView) findViewById(R.id.img_america);

        if (getIntent() != null) {
            serviceArea = getIntent().getIntExtra("serviceArea", 1);
            type = getIntent().getStringExtra("TAG");
        }

        // At launch only the title, highlight and tip image are set; ErpCustom and the stored
        // preference are not touched until a row is tapped.
        if ("TAG_CODE_LOGIN".equals(type)) {
            setCommonTitle(R.string.phoneLogin);
            imgCtl(serviceArea);
            // In the code-login flow the tip image is step_img05 whatever the area, whereas the
            // other two flows show step_img05 only for area 1.
            img_tips.setImageDrawable(getResources().getDrawable(R.drawable.step_img05));
        } else if ("TAG_FORGET".equals(type)) {
            setCommonTitle(R.string.forget);
            imgCtl(serviceArea);
            if (serviceArea == 1) {
                img_tips.setImageDrawable(getResources().getDrawable(R.drawable.step_img05));
            } else {
                img_tips.setImageDrawable(getResources().getDrawable(R.drawable.step_img01));
            }
        } else {
            setCommonTitle(R.string.register);
            imgCtl(serviceArea);
            if (serviceArea == 1) {
                img_tips.setImageDrawable(getResources().getDrawable(R.drawable.step_img05));
            } else {
                img_tips.setImageDrawable(getResources().getDrawable(R.drawable.step_img01));
            }
        }

    }

    @Override
    public void setUpListeners() {
        rl_other_area.setOnClickListener(this);
        rl_china_area.setOnClickListener(this);
        rl_europe_area.setOnClickListener(this);
        rl_america_area.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_other_area:
                // Each area case follows the same order: tip image, field, highlight, ErpCustom
                // root, then the preference written asynchronously with apply.
                img_tips.setImageDrawable(getResources().getDrawable(R.drawable.step_img01));
                serviceArea = 2;
                imgCtl(2);
                ErpCustom.setRoot(2);
                session.edit().putInt("serviceArea", 2).apply();
                break;
            case R.id.rl_china_area:
                img_tips.setImageDrawable(getResources().getDrawable(R.drawable.step_img05));
                serviceArea = 1;
                imgCtl(1);
                ErpCustom.setRoot(1);
                session.edit().putInt("serviceArea", 1).apply();
                break;
            case R.id.rl_europe_area:
                img_tips.setImageDrawable(getResources().getDrawable(R.drawable.step_img01));
                serviceArea = 3;
                imgCtl(3);
                ErpCustom.setRoot(3);
                session.edit().putInt("serviceArea", 3).apply();
                break;
            case R.id.rl_america_area:
                img_tips.setImageDrawable(getResources().getDrawable(R.drawable.step_img01));
                serviceArea = 4;
                imgCtl(4);
                ErpCustom.setRoot(4);
                session.edit().putInt("serviceArea", 4).apply();
                break;
            case R.id.btn_next:
                Intent intent = new Intent();
                if ("TAG_CODE_LOGIN".equals(type)) {
                    // Area 1 opens CodeLoginActivity with no extras; other areas pass the area and
                    // the tag on to RegisterChooseAreaActivity.
                    if (serviceArea == 1) {
                        intent.setClass(this, CodeLoginActivity.class);
                    } else {
                        intent.setClass(this, RegisterChooseAreaActivity.class);
                        intent.putExtra("serviceArea", serviceArea);
                        intent.putExtra("TAG", "TAG_CODE_LOGIN");
                    }
                    startActivity(intent);
                } else if ("TAG_FORGET".equals(type)) {
                    // Both targets receive TAG_FORGET, and the area extra is added after the
                    // branch for either of them.
                    if (serviceArea == 1) {
                        intent.setClass(this, RegiseterEmailOrPhoneActivity.class);
                        intent.putExtra("TAG", "TAG_FORGET");
                    } else {
                        intent.setClass(this, RegisterChooseAreaActivity.class);
                        intent.putExtra("TAG", "TAG_FORGET");
                    }
                    intent.putExtra("serviceArea", serviceArea);
                    startActivity(intent);
                } else {
                    // Routing matches the reset flow but with TAG_REGISTER; this branch also
                    // serves any unknown or null tag.
                    if (serviceArea == 1) {
                        intent.setClass(this, RegiseterEmailOrPhoneActivity.class);
                        intent.putExtra("TAG", "TAG_REGISTER");
                    } else {

                        intent.setClass(this, RegisterChooseAreaActivity.class);
                        intent.putExtra("TAG", "TAG_REGISTER");
                    }
                    intent.putExtra("serviceArea", serviceArea);
                    startActivity(intent);
                }
        }
    }


    /**
     * Runs the base handling and then closes the screen.
     */
    @Override
    protected void clickLeft() {
        super.clickLeft();
        finish();
    }

    /**
     * Highlights exactly one of the four images for areas 1 to 4 and clears the rest; any other
     * value leaves none selected. For example, area 3 selects only img_europe.
     */
    private void imgCtl(int area) {
        switch (area) {
            case 1:
                img_china.setSelected(true);
                img_other.setSelected(false);
                img_europe.setSelected(false);
                img_america.setSelected(false);
                break;
            case 2:
                img_china.setSelected(false);
                img_other.setSelected(true);
                img_europe.setSelected(false);
                img_america.setSelected(false);
                break;
            case 3:
                img_china.setSelected(false);
                img_other.setSelected(false);
                img_europe.setSelected(true);
                img_america.setSelected(false);
                break;
            case 4:
                img_china.setSelected(false);
                img_other.setSelected(false);
                img_europe.setSelected(false);
                img_america.setSelected(true);
                break;
            default:
                img_china.setSelected(false);
                img_other.setSelected(false);
                img_europe.setSelected(false);
                img_america.setSelected(false);
                break;
        }
    }
}
