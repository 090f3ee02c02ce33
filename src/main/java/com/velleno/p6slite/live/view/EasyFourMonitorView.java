/*
 * Wraps a single player tile in a larger layout and manages two separate title views for it: a
 * grid-mode title and a full-screen title. The setters for the two titles each show one title and
 * hide the other. Which of the two is visible then decides what getMonitorName returns and whether
 * showMonitorName has any effect. showOneMonitor switches the tile's container between a fixed
 * 16:9-plus-bar height and filling its parent.
 */
package com.velleno.p6slite.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

public class EasyFourMonitorView extends EasyMonitorView {

    /**
     * Title used in grid mode; whether it is visible is the switch that the name getters and
     * toggles below check.
     */
    private TextView tvMonitorNameGrid;
    private RelativeLayout layoutMonitor;

    public EasyFourMonitorView(Context context) {
        super(context);
    }

    public EasyFourMonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // Called from the base constructor before this class's own field initializers run, so the
        // two fields assigned here must keep having no initializer, or the assigned views would be
        // overwritten with null.
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_easy_four_player, this, true);
        mMonitor = view.findViewById(R.id.easy_player_monitor);
        pbLoading = view.findViewById(R.id.easy_player_progress_bar);
        tvCodeRate = view.findViewById(R.id.easy_player_code_rate);
        tvOnline = view.findViewById(R.id.easy_player_online);
        layoutRefresh = view.findViewById(R.id.layout_easy_player_refresh);
        tvRefresh = view.findViewById(R.id.easy_player_refresh_tips);
        tvMonitorName = view.findViewById(R.id.monitor_name);
        tvFakerOSD = view.findViewById(R.id.easy_player_faker_osd);
        tvMonitorNameGrid = view.findViewById(R.id.tv_osd); // 宫格名称

        // The reopen-stream view uses a different id here than in the base layout; the base
        // initData then attaches its click handler to whichever view was found.
        llReopenStream = view.findViewById(R.id.ll_reopen_stream);//重新开启码流

        layoutMonitor = (RelativeLayout) view.findViewById(R.id.layout_monitor_four_player);
    }

    public void showOneMonitor(boolean flag){
        if(flag){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutMonitor.getLayoutParams();
            // Height is a 16:9 frame for the full screen width plus a 40dp strip. For example, a
            // 1080px width gives 1080*9/16 = 607 (integer division), plus 40dp converted to
            // pixels.
            layoutParams.height = ScreenUtils.getScreenWidth(mContext) *9/16+ ScreenUtils.dip2px(mContext, 40);
            LogUtils.e("TAG", "showOneMonitor: " + layoutParams.height +"  "+ view.getId());
            layoutMonitor.setLayoutParams(layoutParams);
        }else{
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutMonitor.getLayoutParams();
            // Any other flag value restores the container to fill its parent.
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutMonitor.setLayoutParams(layoutParams);
        }
    }

    public ViewGroup getMonitorViewGroup() {
        ViewGroup viewGroup = view.findViewById(R.id.layout_easy_player);
        return viewGroup;
    }


    /***
     * 这个是宫格标题
     * @param monitorName
     */
    public void setMonitorNameGrid(String monitorName) {
        // Grid and full-screen titles are mutually exclusive: this one shows the grid title and
        // hides the other.
        UIUtils.setVisibility(tvMonitorName, false);
        UIUtils.setVisibility(tvMonitorNameGrid, true);
        tvMonitorNameGrid.setText(monitorName);
    }

    /***
     * 这个是全屏标题
     * @param monitorName
     */
    public void setMonitorName(String monitorName) {
        UIUtils.setVisibility(tvMonitorName, true);
        UIUtils.setVisibility(tvMonitorNameGrid, false);
        tvMonitorName.setText(monitorName);
    }

    //旋转到横屏时的标题
    public void setOnlyMonitorName(String monitorName){
        // Only hides the grid title; the full-screen title keeps its current visibility and just
        // gets new text.
        UIUtils.setVisibility(tvMonitorNameGrid, false);
        tvMonitorName.setText(monitorName);
    }

    /**
     * 控制显示隐藏标题
     *
     * @param isShow
     */
    public void showMonitorName(boolean isShow) {
        // While the grid title is visible, this call does nothing, so the grid title always takes
        // precedence over the full-screen toggle.
        if (tvMonitorNameGrid != null && tvMonitorNameGrid.getVisibility() != View.VISIBLE) {
            UIUtils.setVisibility(tvMonitorName, isShow);
        }
    }

    public String getMonitorName() {
        // Returns the text of the title that is currently shown, reading the grid title first.
        if (tvMonitorNameGrid != null && tvMonitorNameGrid.getVisibility() == View.VISIBLE) {
            return tvMonitorNameGrid.getText().toString();
        } else {
            return tvMonitorName.getText().toString();
        }
    }

    /***
     * 隐藏宫格模式的标题
     */
    public void hideTitle() {
        UIUtils.setVisibility(tvMonitorNameGrid,false);
    }

    public void setMonitorNameVisiable(boolean flag) {
        UIUtils.setVisibility(tvMonitorName, flag);
    }

    /**
     * 显示或隐藏通道名称
     */
    public void hideOrShowMonitor() {
        if (tvMonitorName.getVisibility() == View.VISIBLE) {
            UIUtils.setVisibility(tvMonitorName, false);
        } else {
            // When the title is hidden, it is shown again only if it has text, so an empty name
            // never produces a blank title bar.
            UIUtils.setVisibility(tvMonitorName, tvMonitorName != null && !TextUtils.isEmpty(tvMonitorName.getText()));
        }
    }
}
