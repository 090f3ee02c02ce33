/*
 * A single live-player tile: it inflates the player layout and exposes show and hide toggles for
 * its overlays. These overlays are a loading bar, a code-rate label and an online-count label, a
 * refresh panel with a message, a channel name, an OSD label and a reopen-stream button. The
 * constructor inflates the views through the overridable initView and then wires clicks in
 * initData. Taps are forwarded to listeners that the owner registers: refresh-panel taps go to a
 * click listener, and reopen taps go to a 4G refresh callback. The online label is shown only
 * while the code rate is also shown.
 */
package com.velleno.p6slite.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.LiveActivity;
import com.velleno.p6slite.utils.UIUtils;

public class EasyMonitorView extends RelativeLayout {
    protected Monitor mMonitor;
    protected ProgressBar pbLoading;
    protected TextView tvCodeRate, tvOnline, tvRefresh, tvMonitorName;
    protected TextView tvFakerOSD;
    protected View layoutRefresh, llReopenStream;
    protected View view;
    private OnClickListener mRefreshListener;
    protected Context mContext;
    private LiveActivity.OnMonitor4GRefresh monitor4gListener;

    /**
     * Remembers the last requested online-label state so showCodeRate can restore it; the label is
     * visible only when this flag and the code-rate visibility are both true.
     */
    private boolean mHasOnline = false;

    public EasyMonitorView(Context context) {
        this(context, null);
    }

    public EasyMonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Order matters: initData dereferences layoutRefresh and llReopenStream, so initView,
        // including any override, must find both views first.
        initView();
        initData();
    }

    protected void initView() {
        // The layout is attached directly to this RelativeLayout, so the returned view is this
        // instance and later findViewById calls search its children.
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_easy_player, this, true);
        mMonitor = view.findViewById(R.id.easy_player_monitor);
        pbLoading = view.findViewById(R.id.easy_player_progress_bar);
        tvCodeRate = view.findViewById(R.id.easy_player_code_rate);
        tvOnline = view.findViewById(R.id.easy_player_online);
        layoutRefresh = view.findViewById(R.id.layout_easy_player_refresh);
        tvRefresh = view.findViewById(R.id.easy_player_refresh_tips);
        tvMonitorName = view.findViewById(R.id.monitor_name);
        tvFakerOSD = view.findViewById(R.id.easy_player_faker_osd);

        llReopenStream = view.findViewById(R.id.monitor_reopen_stream);
    }

    private void initData() {
        // The refresh panel starts hidden and only appears through showRefresh, showTooManyOnline
        // or showDisconnect.
        UIUtils.setVisibility(layoutRefresh, false);
        layoutRefresh.setOnClickListener(view -> {
            if (mRefreshListener != null) {
                mRefreshListener.onClick(view);
            }
        });
        // The button hides itself before notifying the listener, so a repeated tap cannot fire
        // while the stream is reopening.
        llReopenStream.setOnClickListener(view -> {
            llReopenStream.setVisibility(GONE);
            if (monitor4gListener != null) monitor4gListener.onRefresh();
        });
    }

    public Monitor getMonitor() {
        return mMonitor;
    }

    /**
     * 打开重组流
     */
    public void showReopenStream(boolean isShow) {
        UIUtils.setVisibility(llReopenStream, isShow);
    }

    public void showLoadingProgressBar(boolean isShow) {
        UIUtils.setVisibility(pbLoading, isShow);
    }

    public void showCodeRate(boolean isShow) {
        UIUtils.setVisibility(tvCodeRate, isShow);
        // The online label follows the code-rate state, but only if showOnline last asked for it.
        UIUtils.setVisibility(tvOnline, isShow && mHasOnline);
    }

    public boolean isCodeRateVisible() {
        return tvCodeRate.getVisibility() == View.VISIBLE;
    }

    public void setCodeRate(String codeRate) {
        tvCodeRate.setText(codeRate);
    }

    public void setOnline(String online) {
        if (tvOnline == null) return;
        tvOnline.setText(online);
    }

    public void showOnline(boolean isShow) {
        mHasOnline = isShow;
        // Reads the current code-rate visibility, so calling showOnline(true) while the code rate
        // is hidden keeps the label hidden until showCodeRate(true).
        UIUtils.setVisibility(tvOnline, isShow && isCodeRateVisible());
    }

    public void setMonitorName(String monitorName) {
        UIUtils.setVisibility(tvMonitorName, true);
        tvMonitorName.setText(monitorName);
    }

    public void setOnlyMonitorName(String monitorName){
        tvMonitorName.setText(monitorName);
    }

    /**
     * 控制显示隐藏标题
     *
     * @param isShow
     */
    public void showMonitorName(boolean isShow) {
        UIUtils.setVisibility(tvMonitorName, isShow);
    }

    public String getMonitorName() {
        return tvMonitorName.getText().toString();
    }

    public void setMonitorNameTopMargin(int topMargin) {
        // The cast requires the name view's parent to be a RelativeLayout; any other parent makes
        // this throw ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) tvMonitorName.getLayoutParams();
        layoutParams.topMargin = topMargin;
        tvMonitorName.setLayoutParams(layoutParams);
    }

    public void showRefresh(boolean isShow) {
        UIUtils.setVisibility(layoutRefresh, isShow);
    }

    public void showTooManyOnline() {
        showRefresh(true);
        tvRefresh.setText(R.string.online_preview_is_full);
    }

    public void showDisconnect() {
        showRefresh(true);
        tvRefresh.setText(R.string.network_error_please_connect);
    }

    public void setOnRefreshListener(OnClickListener listener) {
        mRefreshListener = listener;
    }

    public void setNotPadding() {
        view.findViewById(R.id.layout_easy_player).setPadding(0, 0, 0, 0);
    }

    public void setNotBg() {
        view.findViewById(R.id.layout_easy_player).setBackground(null);
    }

    public void setFakerOSD(String osd) {
        // Only GONE is turned to VISIBLE; an INVISIBLE OSD label stays invisible and just gets new
        // text.
        if (tvFakerOSD.getVisibility() == GONE) {
            tvFakerOSD.setVisibility(VISIBLE);
        }
        tvFakerOSD.setText(osd);
    }

    public void hide() {
        // Both the Monitor child and this tile are hidden, so show must be used to bring back
        // both.
        mMonitor.setVisibility(GONE);
        setVisibility(GONE);
    }

    public void show() {
        mMonitor.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public LiveActivity.OnMonitor4GRefresh getMonitor4gListener() {
        return monitor4gListener;
    }

    public void setMonitor4gListener(LiveActivity.OnMonitor4GRefresh mMonitor4gListener) {
        this.monitor4gListener = mMonitor4gListener;
    }

}
