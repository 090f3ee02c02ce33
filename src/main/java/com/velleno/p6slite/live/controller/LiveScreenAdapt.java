/*
 * Sizes the live screen's bottom control panel from the screen height in pixels. The shown strip,
 * the hidden part and the switch row each get a fixed fraction of that height. A negative bottom
 * margin pushes the panel down so that, of the hidden part, only BOTTOM_INTERVAL dp stays on
 * screen. Screens shorter than 2100 px get a smaller interval and tighter button padding.
 */
package com.velleno.p6slite.live.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.ScreenUtils;

public class LiveScreenAdapt extends BaseLiveController{


    protected ViewGroup vgBottom;
    protected ViewGroup vgShow;
    protected ViewGroup vgHide;
    protected ViewGroup rvFunc;
    protected View btnLand;
    protected ViewGroup btnSceneMemory;
    protected ViewGroup btnElectronicZoom;
    /**
     * Static, so once initData lowers it to 10 the value holds for every instance for the rest of
     * the process.
     */
    public static  int BOTTOM_INTERVAL = 20; //底部控制栏间隔
    protected boolean isCollapsed = false;
    protected View vgSwitch;

    public LiveScreenAdapt(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        vgBottom = (ViewGroup) findViewById(R.id.live_bottom_layout);
        vgShow = (ViewGroup) findViewById(R.id.live_show_btn_layout);
        vgHide = (ViewGroup) findViewById(R.id.live_hide_btn_layout);
        vgSwitch = findViewById(R.id.layout_live_ptz_func_btn);
        rvFunc = (ViewGroup) findViewById(R.id.live_func_btn_list);
        btnLand = findViewById(R.id.btn_live_landscape);
        btnSceneMemory = (ViewGroup) findViewById(R.id.layout_live_ptz_scene_memory);
        btnElectronicZoom = (ViewGroup) findViewById(R.id.layout_live_ptz_electronic_zoom);
    }
    /**
     * For example, a 2400 px screen gives (int)(2400 * 0.567) = 1360.
     */
    public static int getWindowHeight(Context mContext) {
        int screenHeight = ScreenUtils.getScreenHeight(mContext);
        return (int) (screenHeight * 0.567);
    }
    @Override
    protected void initData() {

        int screenHeight = ScreenUtils.getScreenHeight(mContext);
        // Heights below 2100 px switch to the compact spacing.
        if (screenHeight < 2100){
            BOTTOM_INTERVAL = 10;
            rvFunc.setPadding(0, 0, 0,0);
            int padding = ScreenUtils.dip2px(mContext, 9);
            btnLand.setPadding(padding,padding,padding,padding);
            btnSceneMemory.setPadding(padding,padding,padding,padding);
            btnElectronicZoom.setPadding(padding,padding,padding,padding);
        }
        // The casts require vgShow, vgHide and vgSwitch to sit in a LinearLayout and vgBottom in a
        // RelativeLayout; any other parent type throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vgShow.getLayoutParams();
        // For example, a 2000 px screen gives 270 px shown, 864 px hidden and a 192 px switch row.
        layoutParams.height = (int) (screenHeight * 0.135);
        vgShow.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams hideParams = (LinearLayout.LayoutParams) vgHide.getLayoutParams();
        hideParams.height = (int) (screenHeight * 0.432);
        vgHide.setLayoutParams(hideParams);

        layoutParams = (LinearLayout.LayoutParams) vgSwitch.getLayoutParams();
        layoutParams.height = (int) (screenHeight * 0.096);
        vgSwitch.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) vgBottom.getLayoutParams();
        // Hides the hidden part except the interval. With 864 px hidden and 10 dp converting to 30
        // px, the margin is -834, leaving 30 px of that part visible.
        relativeParams.bottomMargin = -(hideParams.height - ScreenUtils.dip2px(mContext, BOTTOM_INTERVAL));
        vgBottom.setLayoutParams(relativeParams);
    }
}
