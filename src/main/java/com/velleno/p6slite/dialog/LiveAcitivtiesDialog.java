/*
 * Shows activity entries in a Banner carousel, fed by LiveActivityAdapter, with up to five
 * indicator views below it. Selecting a page highlights an indicator. Tapping an indicator stops
 * autoplay, jumps to a page and restarts. The close view is the only way to dismiss it from the
 * UI. When built with the tracking constructor, show() also registers an exposure event through
 * CommonEventUtil.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnPageChangeListener;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.LiveActivityAdapter;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.obsreturn.OBS_ACTIVE_SCREEN;
import com.velleno.p6slite.umeng.qtconfig.CommonEventUtil;
import com.velleno.p6slite.utils.ScreenUtils;

import java.util.List;

public class LiveAcitivtiesDialog extends Dialog {
    private Context mContext;
    private Banner banner;
    private List<OBS_ACTIVE_SCREEN.DataBean.EntriesBean> list;
    private LiveActivityAdapter mActivityAdapter;
    private LinearLayout ll_indicator;
    private DeviceInfo mDev;
    private String pageName;
    private Pair<String, String> pairName;
    private View dialogContent;

    /**
     * Call this before the first show(): initBanner passes mListener to the adapter once, in
     * onCreate, and a later call does not replace the reference the adapter already holds.
     */
    public void setListener(ClickOpenObsActiListener listener) {
        mListener = listener;
    }

    private ClickOpenObsActiListener mListener;

    public LiveAcitivtiesDialog(Context context,List<OBS_ACTIVE_SCREEN.DataBean.EntriesBean> list) {
        super(context);
        this.list = list;
        mContext = context;
    }

    /**
     * The page name, the pair's first and second values and dev are passed to the exposure events
     * in show(); with the two-argument constructor they stay null.
     */
    public LiveAcitivtiesDialog(Context context, List<OBS_ACTIVE_SCREEN.DataBean.EntriesBean> list, String page_name, Pair<String, String> source_element_id, DeviceInfo dev) {
        this(context, list);
        pageName = page_name;
        pairName = source_element_id;
        this.mDev = dev;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window background is made transparent so only the layout's own shapes show.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_activities);
        findViewById(R.id.layout_close_obs_acti_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveAcitivtiesDialog.this.dismiss();
            }
        });
        banner = (Banner)findViewById(R.id.banner);
        ll_indicator = (LinearLayout)findViewById(R.id.ll_indicator);
        dialogContent = findViewById(R.id.dialog_content);
        // Back and outside taps are ignored; only the close view dismisses the dialog.
        setCancelable(false);
        initBanner();
    }

    private void initBanner() {
        mActivityAdapter = new LiveActivityAdapter(mContext,list,mListener);
        banner.setAdapter(mActivityAdapter);
        initIndicator();
        banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions above 5 are set to 4, so page 6 highlights the fifth indicator, while
                // page 5 is passed unchanged and matches no indicator from 0 to 4, leaving all of
                // them unselected.
                setSelect(position > 5 ? 4 : position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The loop runs over the whole list, but getChildAt returns null past the last indicator (and
     * none exist for fewer than two entries), so those indices are skipped.
     */
    private void setSelect(int position) {
        for (int i=0; i < list.size(); i++){
            View view = ll_indicator.getChildAt(i);
            // at most five indicators exist
            if (view == null){
                continue;
            }
            if (i == position){
                view.setBackground(mContext.getResources().getDrawable(R.drawable.banner_select_bg));
            }else{
                view.setBackground(mContext.getResources().getDrawable(R.drawable.link_custom_dialog_bg));
            }
        }
    }

    private void initIndicator() {
        // No indicators are built for a null list or a single entry; removeAllViews lets a rebuild
        // start without duplicating earlier children.
        if (list == null || list.size() < 2){
            return;
        }
        ll_indicator.removeAllViews();
        for (int i=0; i < list.size(); i++){
            if (i > 4){
                break;
            }
            View view = new View(mContext);
            // Each indicator is 40 dp by 45 dp with 6 dp margins on both sides.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dip2px(mContext,40),ScreenUtils.dip2px(mContext,45));
            params.setMargins(ScreenUtils.dip2px(mContext,6),0,ScreenUtils.dip2px(mContext,6),0);
            view.setLayoutParams(params);
            if (i == 0){
                view.setBackground(mContext.getResources().getDrawable(R.drawable.banner_select_bg));
            }else{
                view.setBackground(mContext.getResources().getDrawable(R.drawable.link_custom_dialog_bg));
            }
            // The tag holds the index plus one, so the first indicator stores 1 and its tap calls
            // setCurrentItem(1).
            view.setTag(i+1);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    banner.stop();
                    int position = (Integer) v.getTag();
                    banner.setCurrentItem(position);
                    banner.start();
                }
            });
            ll_indicator.addView(view);
        }
    }

    /**
     * This does nothing before onCreate, because banner is still null then.
     */
    public void destroyBanner(){
        if (banner != null){
            banner.destroy();
        }
    }

    /**
     * super.show() runs onCreate on the first show, which assigns dialogContent; the tracking is
     * added after it. The callback reports a custom popup event with the same page, pair and
     * device values.
     */
    @Override
    public void show() {
        super.show();
        if (pairName != null && dialogContent != null) {
            CommonEventUtil.popupExpEvent(dialogContent, pairName.first, pageName, pairName.second, mDev, new QTExposureConfig.Builder()
                    .setCallback(v -> CommonEventUtil.customExpPopupEvent(pairName.first, pageName, pairName.second, mDev)).build());
        }
    }

    public interface ClickOpenObsActiListener{
        void onClick(OBS_ACTIVE_SCREEN.DataBean.EntriesBean data);
    }
}
