/*
 * Builds pages of live-video tiles at runtime in grids of 4 (2x2), 9 (3x3) or 16 (4x4) per page,
 * and later switches which page, row and tile are shown. Each view gets an ID of a fixed base plus
 * its page or tile index, so later methods look views up through the activity instead of keeping
 * references. A create method must run, after the constructor, before any view, hide or select
 * method for the same grid size; those methods then reuse the same ID arithmetic. Layout
 * parameters and drawables are static and shared by every view built, so changing one affects all
 * tiles at once.
 */
package com.welteren.gcd10000.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.MonitorInfo;

import java.util.ArrayList;
import java.util.List;

public class MonitorView {

    /**
     * Used both to construct every child view and to find them again by ID, so the grid must be
     * attached to this activity's window.
     */
    private Activity activity;
    /**
     * Shorter side of the screen in pixels, taken once in the constructor; page height is derived
     * from it.
     */
    private int width;
    /**
     * One instance shared by every page container, so changing its height (the fullScreenView
     * methods) resizes all pages together.
     */
    private LinearLayout.LayoutParams m_mainLinearParams;

    /**
     * ID bases: page-level views add the page index, tile-level views add the tile index. The
     * bases are 100 apart for row containers and 1000 apart otherwise, so page indices must stay
     * below 100 and tile indices below 1000 or IDs of different kinds overlap.
     */
    public static final int MAIN_ID = 11000;
    public static final int FORMAT_UP_ID = 12000;
    public static final int FORMAT_DOWN_ID = 12100;
    public static final int FORMAT_CENTER_ID = 12200;
    public static final int FORMAT_LAST_ID = 12300;
    public static final int MONITOR_RL_ID = 13000;
    public static final int MONITOR_ID = 14000;
    public static final int PROGRESSBAR_ID = 16000;
    public static final int TEXT_ID = 17000;
    public static final int IMAGE_ID = 18000;
    public static final int REFRESH_ID = 19000;
    public static final int REFRESH_IV_ID = 20000;
    public static final int REFRESH_TV_ID = 21000;
    public static final int REFRESH_TV_ID_4g = 22000;

    /**
     * Read from the application resources when the class loads, so MyApplication.app must already
     * be set before this class is first touched.
     */
    private static final int m_size = (int) MyApplication.app.getResources().getDimension(R.dimen.default_48_dip);
    private static final float m_textSize = MyApplication.app.getResources().getDimension(R.dimen.default_7_sp);
    private static final float m_smallTextSize = MyApplication.app.getResources().getDimension(R.dimen.default_3_sp);
    private static final float m_minTextSize = MyApplication.app.getResources().getDimension(R.dimen.default_2_sp);

    /**
     * Shared Drawable instances: the frame marks the selected tile and the white one marks the
     * others.
     */
    private static final Drawable m_frameDrawable = ContextCompat.getDrawable(MyApplication.app, R.drawable.video_frame_bg);
    private static final Drawable m_whiteDrawable = ContextCompat.getDrawable(MyApplication.app, R.drawable.video_frame_white_bg);
    private static final Drawable m_textDrawable = ContextCompat.getDrawable(MyApplication.app, R.drawable.video_frame_information_bg);
    private static final Drawable m_recordDrawable = ContextCompat.getDrawable(MyApplication.app, R.drawable.liveview_recording_sel_record);
    private static final Drawable m_refreshDrawable = ContextCompat.getDrawable(MyApplication.app, R.drawable.refresh_liveview2);

    /**
     * Shared across all tiles; alignment rules are added to some of them in the constructor.
     */
    private static final RelativeLayout.LayoutParams m_RelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    /**
     * Height and width MATCH_PARENT with weight 1, so visible siblings split a row or page evenly
     * and GONE siblings take no space.
     */
    private static final LinearLayout.LayoutParams m_LinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
    private static final RelativeLayout.LayoutParams m_progressParams = new RelativeLayout.LayoutParams((int) MyApplication.app.getResources().getDimension(R.dimen.progress_width_height), (int) MyApplication.app.getResources().getDimension(R.dimen.progress_width_height));
    private static final RelativeLayout.LayoutParams m_textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) MyApplication.app.getResources().getDimension(R.dimen.title_height_40));
    private static final RelativeLayout.LayoutParams m_rerordParams = new RelativeLayout.LayoutParams((int) MyApplication.app.getResources().getDimension(R.dimen.device_iv_width), (int) MyApplication.app.getResources().getDimension(R.dimen.device_iv_width));
    /**
     * Refresh icon sizes for 4-, 9- and 16-tile grids: full, half and quarter of the 48dip
     * dimension.
     */
    private static final LinearLayout.LayoutParams m_bigRefreshParams = new LinearLayout.LayoutParams(m_size, m_size);
    private static final LinearLayout.LayoutParams m_smallRefreshParams = new LinearLayout.LayoutParams(m_size / 2, m_size / 2);
    private static final LinearLayout.LayoutParams m_minRefreshParams = new LinearLayout.LayoutParams(m_size / 4, m_size / 4);
    private static final LinearLayout.LayoutParams m_refreshTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * One dip converted to pixels, used as the tile padding that lets the background frame show
     * around the video.
     */
    private static final int m_padding = PublicFunction.dip2px(MyApplication.app, 1);

    /**
     * Derives the page height from the shorter screen side, so it is the same in portrait and
     * landscape.
     */
    public MonitorView(Activity activity) {
        this.activity = activity;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: 1080x2340 portrait gives width 1080, and a page height of 1080 * 3 / 4 = 810.
        if (metrics.heightPixels > metrics.widthPixels) {
            width = metrics.widthPixels;
        } else {
            width = metrics.heightPixels;
        }
        // Adding a rule again to these static params sets the same flag again, so creating several
        // instances leaves them unchanged.
        m_progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The local names refer to the same static objects, so the rules stick for every text and
        // image view built later.
        RelativeLayout.LayoutParams m_textParams = MonitorView.m_textParams;
        m_textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        m_textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout.LayoutParams m_rerordParams = MonitorView.m_rerordParams;
        m_rerordParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        m_rerordParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        m_mainLinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width * 3 / 4);
        m_mainLinearParams.gravity = Gravity.CENTER_VERTICAL;
    }

    /**
     * Builds size / 4 pages into layout and returns the monitors in tile order; any remainder of
     * size beyond a multiple of 4 is left out, and list must hold at least that many entries or
     * list.get throws. Example: size 8 gives pages 0 and 1 with tiles 0 to 7.
     */
    public List<Monitor> createFourMonitor(LinearLayout layout, List<MonitorInfo> list, int position, int size) {
        List<Monitor> monitorInfoList = new ArrayList<>(list.size());
        int line = size / 4;
        for (int i = 0; i < line; i++) {
            // A whole page starts visible only when its page index equals position; the same
            // position is compared with the tile index below to choose which tile gets the frame.
            int monitorMainLinearVisible = i == position ? View.VISIBLE : View.GONE;
            LinearLayout monitorMainLinear = addMainLL(i, monitorMainLinearVisible);
            LinearLayout monitorUpLinear = addFormatLL(i, FORMAT_UP_ID, monitorMainLinearVisible);
            LinearLayout monitorDownLinear = addFormatLL(i, FORMAT_DOWN_ID, monitorMainLinearVisible);
            for (int j = i * 4; j < (i + 1) * 4; j++) {
                RelativeLayout monitorRelative = addRelative(j, monitorMainLinearVisible);
                if (j == position) {
                    monitorRelative.setBackground(m_frameDrawable);
                }
                MonitorInfo info = list.get(j);
                Monitor monitor = addMonitor(j, info.getDid(), info.getChannel(), monitorMainLinearVisible);
                // Child order sets drawing order in the RelativeLayout: the video first, then the
                // progress bar, caption, record image and refresh overlay drawn above it.
                monitorRelative.addView(monitor, 0);
                monitorRelative.addView(addProgressBar(j, View.GONE), 1);
                monitorRelative.addView(addText(j, monitorMainLinearVisible), 2);
                monitorRelative.addView(addImage(j), 3);
                // Mode 4 picks the full-size refresh icon and text.
                monitorRelative.addView(addImageRefresh(j, 4), 4);
                // Tiles 0 and 1 of a page go in the top row, 2 and 3 in the bottom row.
                if (j % 4 < 2) {
                    monitorUpLinear.addView(monitorRelative);
                } else {
                    monitorDownLinear.addView(monitorRelative);
                }
                monitorInfoList.add(monitor);
            }
            monitorMainLinear.addView(monitorUpLinear);
            monitorMainLinear.addView(monitorDownLinear);
            layout.addView(monitorMainLinear);
        }

        return monitorInfoList;
    }

    /**
     * Shows one tile filling the page: everything is hidden first, then only the tile's page, its
     * row and the tile are shown, so weight 1 makes the tile take the whole row and the row the
     * whole page. Example: position 6 gives page 1 and 6 % 4 = 2, the bottom row.
     */
    public void viewSingle(int position, int size, boolean isStream) {
        hideAllView(size);
        int line = position / 4;
        LinearLayout mainLayout = activity.findViewById(MAIN_ID + line);
        LinearLayout upLayout = activity.findViewById(FORMAT_UP_ID + line);
        LinearLayout downLayout = activity.findViewById(FORMAT_DOWN_ID + line);
        RelativeLayout monitorRelative = activity.findViewById(MONITOR_RL_ID + position);
        Monitor monitor = activity.findViewById(MONITOR_ID + position);
        ProgressBar progressBar = activity.findViewById(PROGRESSBAR_ID + position);
        TextView text = activity.findViewById(TEXT_ID + position);
        LinearLayout refreshLl = activity.findViewById(REFRESH_ID + position);
        mainLayout.setVisibility(View.VISIBLE);
        if (position % 4 < 2) {
            upLayout.setVisibility(View.VISIBLE);
        } else {
            downLayout.setVisibility(View.VISIBLE);
        }
        monitorRelative.setVisibility(View.VISIBLE);
        monitor.setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);
        // A tile with no device ID gets no spinner; it stays GONE from hideAllView.
        if (TextUtils.isEmpty(monitor.getDID())) {
            return;
        }
        // The spinner shows only while streaming and while the refresh overlay is not up, so the
        // two never cover the video at once.
        if (refreshLl.getVisibility() == View.GONE && isStream) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows all four tiles of the page holding position; streamList holds the tile indices that
     * are streaming, and null counts as none.
     */
    public void viewMore(int position, int size, List<Integer> streamList) {
        hideAllView(size);
        int monitorLine = position / 4;
        LinearLayout monitorMainLl = activity.findViewById(MAIN_ID + monitorLine);
        LinearLayout monitorUpLl = activity.findViewById(FORMAT_UP_ID + monitorLine);
        LinearLayout monitorDownLl = activity.findViewById(FORMAT_DOWN_ID + monitorLine);
        monitorMainLl.setVisibility(View.VISIBLE);
        monitorUpLl.setVisibility(View.VISIBLE);
        monitorDownLl.setVisibility(View.VISIBLE);

        for (int i = monitorLine * 4; i < (monitorLine + 1) * 4; i++) {
            RelativeLayout monitorRl = activity.findViewById(MONITOR_RL_ID + i);
            Monitor monitor = activity.findViewById(MONITOR_ID + i);
            ProgressBar progressBar = activity.findViewById(PROGRESSBAR_ID + i);
            TextView text = activity.findViewById(TEXT_ID + i);
            LinearLayout refreshLl = activity.findViewById(REFRESH_ID + i);
            monitorRl.setVisibility(View.VISIBLE);
            monitor.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(monitor.getDID())) {
                boolean isStream = (streamList != null && streamList.contains(i)) ? true : false;
                if (refreshLl.getVisibility() == View.GONE && isStream) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Every lookup in this class adds a tile or page index to an ID base; returns null when no
     * view has that ID.
     */
    public View findView(int linearId, int position) {
        return activity.findViewById(linearId + position);
    }

    /**
     * Outside full screen the height is width * 3 / 4 for any size, e.g. 1080 gives 810; full
     * screen uses MATCH_PARENT. Only the shared params change, so all page containers pick it up.
     */
    public void fullScreenView(int size, boolean isFullScreen) {
        int height = width * (isFullScreen ? 1 : (size == 1) ? 3 : 3) / 4;
        m_mainLinearParams.height = isFullScreen ? LinearLayout.LayoutParams.MATCH_PARENT : height;
    }

    /**
     * Frames the tile at position and gives every other tile on its page the white background;
     * tiles not found are skipped.
     */
    public void isSelectedChannel(int position) {
        int monitorLine = position / 4;
        for (int i = monitorLine * 4; i < (monitorLine + 1) * 4; i++) {
            RelativeLayout relative = (RelativeLayout) findView(MONITOR_RL_ID, i);
            if (relative == null)
                continue;
            if (i == position) {
                relative.setBackground(m_frameDrawable);
            } else {
                relative.setBackground(m_whiteDrawable);
            }
        }
    }

    /**
     * Hides every page, row and tile built for size / 4 pages and turns zoom off on each monitor;
     * refresh overlays and record images keep their state. Every looked-up view must exist, or
     * this throws.
     */
    public final void hideAllView(int size) {
        int line = size / 4;
        for (int i = 0; i < line; i++) {

            View monitorMainLinear = activity.findViewById(MAIN_ID + i);
            View monitorUpLinear = activity.findViewById(FORMAT_UP_ID + i);
            View monitorDownLinear = activity.findViewById(FORMAT_DOWN_ID + i);

            for (int j = i * 4; j < (i + 1) * 4; j++) {
                View monitorRelative = activity.findViewById(MONITOR_RL_ID + j);
                Monitor monitor = activity.findViewById(MONITOR_ID + j);
                View progressBar = activity.findViewById(PROGRESSBAR_ID + j);
                View text = activity.findViewById(TEXT_ID + j);

                monitor.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                monitorRelative.setVisibility(View.GONE);
                monitor.support_zoom = false;
            }
            monitorUpLinear.setVisibility(View.GONE);
            monitorDownLinear.setVisibility(View.GONE);
            monitorMainLinear.setVisibility(View.GONE);
        }
    }

    /**
     * Page container: vertical so its rows stack, with ID MAIN_ID + page index.
     */
    private LinearLayout addMainLL(int position, int visible) {
        LinearLayout ll = new LinearLayout(activity);
        ll.setLayoutParams(m_mainLinearParams);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setId(MAIN_ID + position);
        ll.setVisibility(visible);
        return ll;
    }

    /**
     * Row container with ID format + page index; format is one of the FORMAT_*_ID bases, so rows
     * of one page are told apart by base.
     */
    private LinearLayout addFormatLL(int position, int format, int visible) {
        LinearLayout ll = new LinearLayout(activity);
        ll.setLayoutParams(m_LinearParams);
        ll.setVisibility(visible);
        ll.setId(format + position);
        return ll;
    }

    /**
     * Tile container with ID MONITOR_RL_ID + tile index; it starts with the white background and
     * isSelectedChannel switches it to the frame.
     */
    private RelativeLayout addRelative(int position, int visible) {
        RelativeLayout rl = new RelativeLayout(activity);
        rl.setLayoutParams(m_LinearParams);
        rl.setBackground(m_whiteDrawable);
        rl.setPadding(m_padding, m_padding, m_padding, m_padding);
        rl.setId(MONITOR_RL_ID + position);
        rl.setVisibility(visible);
        return rl;
    }

    /**
     * The surface holder is set to a transparent pixel format, and the device ID and channel are
     * stored on the monitor; an empty device ID later means no spinner is shown.
     */
    private Monitor addMonitor(int position, String did, int channel, int visible) {
        Monitor monitor = new Monitor(activity, null);
        monitor.getHolder().setFormat(PixelFormat.TRANSPARENT);
        monitor.setLayoutParams(m_RelativeParams);
        monitor.setId(MONITOR_ID + position);
        monitor.setVisibility(visible);
        monitor.support_zoom = false;
        monitor.setDID(did);
        monitor.setMchannel(channel);
        return monitor;
    }

    /**
     * Spinner centred in the tile by the rule the constructor put on the shared params.
     */
    private ProgressBar addProgressBar(int position, int visible) {
        ProgressBar bar = new ProgressBar(activity);
        bar.setLayoutParams(m_progressParams);
        bar.setId(PROGRESSBAR_ID + position);
        bar.setVisibility(visible);
        return bar;
    }

    /**
     * Does nothing when no view has linearId + position.
     */
    public void setViewVisibility(int linearId, int visibility, int position) {
        View view = findView(linearId, position);
        if (view != null)
            view.setVisibility(visibility);
    }

    /**
     * Picks the text for the refresh overlay: the full-preview message when isFull, otherwise the
     * network error message. Any exception, such as the ID not belonging to a TextView, is caught
     * and the text stays as it was.
     */
    public void setRefreshTv(int textId, int position, boolean isFull) {
        View view = findView(textId, position);
        if (view != null) {
            try {
                TextView textView = ((TextView) view);
                if (isFull) {
                    textView.setText(activity.getString(R.string.online_preview_is_full));
                } else {
                    textView.setText(activity.getString(R.string.network_error_please_connect));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets the long-viewing tip on the TextView at textId + position, for example
     * REFRESH_TV_ID_4g; failures are caught as in setRefreshTv.
     */
    public void set4GRefreshTv(int textId, int position) {
        View view = findView(textId, position);
        if (view != null) {
            try {
                TextView textView = ((TextView) view);
                textView.setText(activity.getString(R.string.look_long_time_tip));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Caption strip along the bottom-left of the tile, one line, cut off with an ellipsis at the
     * end.
     */
    private TextView addText(int position, int visible) {
        TextView text = new TextView(activity, null);
        text.setLayoutParams(m_textParams);
        text.setBackground(m_textDrawable);
        text.setId(TEXT_ID + position);
        text.setTextColor(Color.WHITE);
        text.setSingleLine(true);
        text.setGravity(Gravity.LEFT);
        text.setVisibility(visible);
        text.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        return text;
    }

    /**
     * Record indicator image in the bottom-right corner, hidden when built; no drawable is set
     * here.
     */
    private ImageView addImage(int position) {
        ImageView image = new ImageView(activity, null);
        image.setLayoutParams(m_rerordParams);
        image.setId(IMAGE_ID + position);
        image.setVisibility(View.GONE);
        return image;
    }

    /**
     * Builds the refresh overlay: an icon, a hidden 4G continue label and the error text, stacked
     * vertically and centred in the tile. monitorMode 4 picks the large sizes, 9 the medium ones
     * and any other value the smallest. The overlay starts GONE and a tap on it broadcasts a
     * reconnect request for this tile index.
     */
    private LinearLayout addImageRefresh(final int position, int monitorMode) {
        ImageView image = new ImageView(activity, null);//刷新图标初始化
        if (monitorMode == 4) {
            image.setLayoutParams(m_bigRefreshParams);
        } else if (monitorMode == 9) {
            image.setLayoutParams(m_smallRefreshParams);
        } else {
            image.setLayoutParams(m_minRefreshParams);
        }
        image.setBackground(m_refreshDrawable);

        TextView tv1 = new TextView(activity, null);
        LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins here and below are raw pixels, not dip.
        ll1.setMargins(0, 0, 0, 20);
        tv1.setText(activity.getString(R.string.live_4g_continue));
        tv1.setTextColor(Color.WHITE);
        tv1.setBackgroundResource(R.drawable.continue_circle_bg_blue);
        tv1.setLayoutParams(ll1);
        if (monitorMode == 4) {
            tv1.setTextSize(m_textSize);
        } else if (monitorMode == 9) {
            tv1.setTextSize(m_smallTextSize);
        } else {
            tv1.setTextSize(m_minTextSize);
        }
        // The 4G label starts hidden; callers show it via its REFRESH_TV_ID_4g + position ID.
        tv1.setVisibility(View.GONE);

        TextView text = new TextView(activity, null);//刷新文本初始化
        text.setLayoutParams(m_refreshTextParams);
        // Default overlay text; setRefreshTv replaces it.
        text.setText(activity.getString(R.string.network_error_please_connect));
        text.setTextColor(Color.WHITE);
        if (monitorMode == 4) {
            text.setTextSize(m_textSize);
        } else if (monitorMode == 9) {
            text.setTextSize(m_smallTextSize);
        } else {
            text.setTextSize(m_minTextSize);
        }
        text.setGravity(Gravity.CENTER);

        LinearLayout layout = new LinearLayout(activity);  //刷新控件线性布局初始化
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.leftMargin = 10;
        layoutParams.rightMargin = 10;
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setVisibility(View.GONE);
        // position is final so the listener keeps this tile's index.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRefreshReconnect(position);
            }
        });

        // IDs are set before the children are added so each part of the overlay can be found by
        // its base plus tile index.
        image.setId(REFRESH_IV_ID + position);
        text.setId(REFRESH_TV_ID + position);
        tv1.setId(REFRESH_TV_ID_4g + position);

        layout.addView(image);
        layout.addView(tv1);
        layout.addView(text);

        layout.setId(REFRESH_ID + position);
        return layout;
    }

    /**
     * Ignored when the tile's caption does not exist.
     */
    public void setTextTitle(int position, final String title) {
        TextView text = (TextView) findView(TEXT_ID, position);
        if (text == null)
            return;
        text.setText(title);
    }

    /**
     * Missing views count as GONE, so callers get a valid visibility for any index.
     */
    public int getViewVisibility(int linearId, int position) {
        View view = findView(linearId, position);
        return view != null ? view.getVisibility() : View.GONE;
    }

    /**
     * Sends an app-wide broadcast with action RECONNECT_DEVICE_SUCCESS and the tile index under
     * the extra "position"; the application context is used, so no activity reference is held.
     */
    private static final void setRefreshReconnect(int position) { // 自动重连广播
        Intent intentAudio = new Intent();
        intentAudio.putExtra("position", position);
        intentAudio.setAction(MonitorView.RECONNECT_DEVICE_SUCCESS);
        MyApplication.app.sendBroadcast(intentAudio);
    }

    public static final String RECONNECT_DEVICE_SUCCESS = "MonitorView_RECORD_DEVICE_SUCCESS"; // 自动重连广播


    /**
     * Same build as createFourMonitor for 3x3 pages: size / 9 pages, list needs at least that many
     * times 9 entries, and the refresh overlay uses the medium size.
     */
    public List<Monitor> createNineMonitor(LinearLayout layout, List<MonitorInfo> list, int position, int size) {
        List<Monitor> monitorInfoList = new ArrayList<>(list.size());
        int line = size / 9; // 算出应该显示多少组9个
        for (int i = 0; i < line; i++) {
            int monitorMainLinearVisible = i == position ? View.VISIBLE : View.GONE;
            LinearLayout monitorMainLinear = addMainLL(i, monitorMainLinearVisible);//控件主线性布局线性布局初始化
            LinearLayout monitorUpLinear = addFormatLL(i, FORMAT_UP_ID, monitorMainLinearVisible);
            // The second row gets FORMAT_CENTER_ID and the third FORMAT_DOWN_ID; the view methods
            // look rows up by these IDs, not by the local names.
            LinearLayout monitorDownLinear = addFormatLL(i, FORMAT_CENTER_ID, monitorMainLinearVisible);
            LinearLayout monitorCenterLinear = addFormatLL(i, FORMAT_DOWN_ID, monitorMainLinearVisible);
            for (int j = i * 9; j < (i + 1) * 9; j++) {
                RelativeLayout monitorRelative = addRelative(j, monitorMainLinearVisible);//控件相对布局
                if (j == position) {
                    monitorRelative.setBackground(m_frameDrawable);
                }
                MonitorInfo info = list.get(j);
                Monitor monitor = addMonitor(j, info.getDid(), info.getChannel(), monitorMainLinearVisible);
                monitorRelative.addView(monitor, 0);
                monitorRelative.addView(addProgressBar(j, View.GONE), 1); //进度条
                monitorRelative.addView(addText(j, monitorMainLinearVisible), 2);  ////文本框
                monitorRelative.addView(addImage(j), 3);
                monitorRelative.addView(addImageRefresh(j, 9), 4);
                // Example: tile 13 gives 13 % 9 = 4, the middle row on page 1.
                if (j % 9 < 3) { //判断属于第一行还是第二行和第三行
                    monitorUpLinear.addView(monitorRelative);
                } else if (j % 9 < 6) {
                    monitorDownLinear.addView(monitorRelative);
                } else {
                    monitorCenterLinear.addView(monitorRelative);
                }
                monitorInfoList.add(monitor);
            }
            monitorMainLinear.addView(monitorUpLinear);  //线性布局
            monitorMainLinear.addView(monitorDownLinear); //线性布局
            monitorMainLinear.addView(monitorCenterLinear); //线性布局
            layout.addView(monitorMainLinear);
        }

        return monitorInfoList;
    }

    /**
     * Builds 4x4 pages: size / 16 pages with rows under FORMAT_UP_ID, FORMAT_CENTER_ID,
     * FORMAT_DOWN_ID and FORMAT_LAST_ID in that top-to-bottom order; the refresh overlay uses the
     * smallest size.
     */
    public List<Monitor> createHexMonitor(LinearLayout layout, List<MonitorInfo> list, int position, int size) {
        List<Monitor> monitorInfoList = new ArrayList<>(list.size());
        int line = size / 16; // 算出应该显示多少组16个
        for (int i = 0; i < line; i++) {
            int monitorMainLinearVisible = i == position ? View.VISIBLE : View.GONE;
            LinearLayout monitorMainLinear = addMainLL(i, monitorMainLinearVisible);//控件主线性布局线性布局初始化
            LinearLayout monitorUpLinear = addFormatLL(i, FORMAT_UP_ID, monitorMainLinearVisible);
            LinearLayout monitorDownLinear = addFormatLL(i, FORMAT_CENTER_ID, monitorMainLinearVisible);
            LinearLayout monitorCenterLinear = addFormatLL(i, FORMAT_DOWN_ID, monitorMainLinearVisible);
            LinearLayout monitorLastLinear = addFormatLL(i, FORMAT_LAST_ID, monitorMainLinearVisible);
            for (int j = i * 16; j < (i + 1) * 16; j++) {
                RelativeLayout monitorRelative = addRelative(j, monitorMainLinearVisible);//控件相对布局
                if (j == position) {
                    monitorRelative.setBackground(m_frameDrawable);
                }
                MonitorInfo info = list.get(j);
                Monitor monitor = addMonitor(j, info.getDid(), info.getChannel(), monitorMainLinearVisible);
                monitorRelative.addView(monitor, 0);
                monitorRelative.addView(addProgressBar(j, View.GONE), 1); //进度条
                monitorRelative.addView(addText(j, monitorMainLinearVisible), 2);  ////文本框
                monitorRelative.addView(addImage(j), 3);
                monitorRelative.addView(addImageRefresh(j, 16), 4);
                // Example: tile 21 gives 21 % 16 = 5, so it goes in the second row of page 1.
                if (j % 16 < 4) { //判断属于第一行
                    monitorUpLinear.addView(monitorRelative);
                } else if (j % 16 < 8 && j % 16 > 3) {
                    monitorDownLinear.addView(monitorRelative);
                } else if (j % 16 < 12 && j % 16 > 7) {
                    monitorCenterLinear.addView(monitorRelative);
                } else {
                    monitorLastLinear.addView(monitorRelative);
                }
                monitorInfoList.add(monitor);
            }
            monitorMainLinear.addView(monitorUpLinear);  //线性布局
            monitorMainLinear.addView(monitorDownLinear); //线性布局
            monitorMainLinear.addView(monitorCenterLinear); //线性布局
            monitorMainLinear.addView(monitorLastLinear); //线性布局
            layout.addView(monitorMainLinear);
        }

        return monitorInfoList;
    }

    /**
     * Shows a single tile of a 3x3 grid filling the page, and enlarges its refresh icon and text
     * to full size because the tile now takes the whole area; viewMoreByNine shrinks them back.
     */
    public void viewSingleByNine(int position, int size, boolean isStream) {
        hideAllViewByNine(size);
        int line = position / 9;
        LinearLayout mainLayout = activity.findViewById(MAIN_ID + line);
        LinearLayout upLayout = activity.findViewById(FORMAT_UP_ID + line);
        LinearLayout downLayout = activity.findViewById(FORMAT_DOWN_ID + line);
        LinearLayout centerLayout = activity.findViewById(FORMAT_CENTER_ID + line);
        RelativeLayout monitorRelative = activity.findViewById(MONITOR_RL_ID + position);
        Monitor monitor = activity.findViewById(MONITOR_ID + position);
        ProgressBar progressBar = activity.findViewById(PROGRESSBAR_ID + position);
        TextView text = activity.findViewById(TEXT_ID + position);
        LinearLayout refreshLl = activity.findViewById(REFRESH_ID + position);
        ImageView imageView = activity.findViewById(REFRESH_IV_ID + position);
        TextView refreshTextView = activity.findViewById(REFRESH_TV_ID + position);
        mainLayout.setVisibility(View.VISIBLE);
        // Row choice matches createNineMonitor: 0 to 2 top, 3 to 5 FORMAT_CENTER_ID, 6 to 8
        // FORMAT_DOWN_ID.
        if (position % 9 < 3) { //判断属于第一行还是第二行和第三行
            upLayout.setVisibility(View.VISIBLE);
        } else if (position % 9 > 2 && position % 9 < 6) {
            centerLayout.setVisibility(View.VISIBLE);
        } else {
            downLayout.setVisibility(View.VISIBLE);
        }
        monitorRelative.setVisibility(View.VISIBLE);
        monitor.setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);
        // An empty device ID leaves the spinner GONE, but the refresh icon is still resized below.
        if (TextUtils.isEmpty(monitor.getDID())) {
        } else {
            if (refreshLl.getVisibility() == View.GONE && isStream) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        imageView.setLayoutParams(m_bigRefreshParams);
        refreshTextView.setTextSize(m_textSize);

    }

    /**
     * Same as viewSingleByNine for the 4x4 grid; the row is picked by position % 16 in steps of
     * four, e.g. 9 gives the third row under FORMAT_DOWN_ID.
     */
    public void viewSingleByHex(int position, int size, boolean isStream) {
        hideAllViewByHex(size);
        int line = position / 16;
        LinearLayout mainLayout = activity.findViewById(MAIN_ID + line);
        LinearLayout upLayout = activity.findViewById(FORMAT_UP_ID + line);
        LinearLayout downLayout = activity.findViewById(FORMAT_DOWN_ID + line);
        LinearLayout centerLayout = activity.findViewById(FORMAT_CENTER_ID + line);
        LinearLayout lastLayout = activity.findViewById(FORMAT_LAST_ID + line);
        RelativeLayout monitorRelative = activity.findViewById(MONITOR_RL_ID + position);
        Monitor monitor = activity.findViewById(MONITOR_ID + position);
        ProgressBar progressBar = activity.findViewById(PROGRESSBAR_ID + position);
        TextView text = activity.findViewById(TEXT_ID + position);
        LinearLayout refreshLl = activity.findViewById(REFRESH_ID + position);
        ImageView imageView = activity.findViewById(REFRESH_IV_ID + position);
        TextView refreshTextView = activity.findViewById(REFRESH_TV_ID + position);
        mainLayout.setVisibility(View.VISIBLE);
        if (position % 16 < 4) { //判断属于第一行
            upLayout.setVisibility(View.VISIBLE);
        } else if (position % 16 < 8 && position % 16 > 3) {
            centerLayout.setVisibility(View.VISIBLE);
        } else if (position % 16 < 12 && position % 16 > 7) {
            downLayout.setVisibility(View.VISIBLE);
        } else {
            lastLayout.setVisibility(View.VISIBLE);
        }
        monitorRelative.setVisibility(View.VISIBLE);
        monitor.setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(monitor.getDID())) {
        } else {
            if (refreshLl.getVisibility() == View.GONE && isStream) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        imageView.setLayoutParams(m_bigRefreshParams);
        refreshTextView.setTextSize(m_textSize);

    }

    /**
     * Like hideAllView but over size / 9 pages and three rows per page.
     */
    public void hideAllViewByNine(int size) {
        int line = size / 9;
        for (int i = 0; i < line; i++) {
            View monitorMainLinear = activity.findViewById(MAIN_ID + i);
            View monitorUpLinear = activity.findViewById(FORMAT_UP_ID + i);
            View monitorDownLinear = activity.findViewById(FORMAT_DOWN_ID + i);
            View monitorCenterLinear = activity.findViewById(FORMAT_CENTER_ID + i);
            for (int j = i * 9; j < (i + 1) * 9; j++) {
                View monitorRelative = activity.findViewById(MONITOR_RL_ID + j);
                Monitor monitor = activity.findViewById(MONITOR_ID + j);
                View progressBar = activity.findViewById(PROGRESSBAR_ID + j);
                View text = activity.findViewById(TEXT_ID + j);

                monitor.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                monitorRelative.setVisibility(View.GONE);
                monitor.support_zoom = false;
            }
            monitorUpLinear.setVisibility(View.GONE);
            monitorDownLinear.setVisibility(View.GONE);
            monitorCenterLinear.setVisibility(View.GONE);
            monitorMainLinear.setVisibility(View.GONE);
        }
    }

    /**
     * Like hideAllView but over size / 16 pages and four rows per page.
     */
    public void hideAllViewByHex(int size) {
        int line = size / 16;
        for (int i = 0; i < line; i++) {
            View monitorMainLinear = activity.findViewById(MAIN_ID + i);
            View monitorUpLinear = activity.findViewById(FORMAT_UP_ID + i);
            View monitorDownLinear = activity.findViewById(FORMAT_DOWN_ID + i);
            View monitorCenterLinear = activity.findViewById(FORMAT_CENTER_ID + i);
            View monitorLastLinear = activity.findViewById(FORMAT_LAST_ID + i);
            for (int j = i * 16; j < (i + 1) * 16; j++) {
                View monitorRelative = activity.findViewById(MONITOR_RL_ID + j);
                Monitor monitor = activity.findViewById(MONITOR_ID + j);
                View progressBar = activity.findViewById(PROGRESSBAR_ID + j);
                View text = activity.findViewById(TEXT_ID + j);

                monitor.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                monitorRelative.setVisibility(View.GONE);
                monitor.support_zoom = false;
            }
            monitorUpLinear.setVisibility(View.GONE);
            monitorDownLinear.setVisibility(View.GONE);
            monitorCenterLinear.setVisibility(View.GONE);
            monitorLastLinear.setVisibility(View.GONE);
            monitorMainLinear.setVisibility(View.GONE);
        }
    }

    /**
     * Frames the tile at position among the nine on its page; all nine must exist, as no null
     * check is made.
     */
    public void isSelectedChannelByNine(int position) {
        int monitorLine = position / 9;
        for (int i = monitorLine * 9; i < (monitorLine + 1) * 9; i++) {
            RelativeLayout relative = (RelativeLayout) findView(MONITOR_RL_ID, i);
            if (i == position) {
                relative.setBackground(m_frameDrawable);
            } else {
                relative.setBackground(m_whiteDrawable);
            }
        }
    }

    /**
     * Same as isSelectedChannelByNine for the sixteen tiles on a 4x4 page.
     */
    public void isSelectedChannelByHex(int position) {
        int monitorLine = position / 16;
        for (int i = monitorLine * 16; i < (monitorLine + 1) * 16; i++) {
            RelativeLayout relative = (RelativeLayout) findView(MONITOR_RL_ID, i);
            if (i == position) {
                relative.setBackground(m_frameDrawable);
            } else {
                relative.setBackground(m_whiteDrawable);
            }
        }
    }

    /**
     * Shows all nine tiles of the page holding position, setting spinners from streamList as in
     * viewMore.
     */
    public void viewMoreByNine(int position, int size, List<Integer> streamList) {
        hideAllViewByNine(size);
        int monitorLine = position / 9;
        LinearLayout monitorMainLl = activity.findViewById(MAIN_ID + monitorLine);
        LinearLayout monitorUpLl = activity.findViewById(FORMAT_UP_ID + monitorLine);
        LinearLayout monitorCenterLl = activity.findViewById(FORMAT_CENTER_ID + monitorLine);
        LinearLayout monitorDownLl = activity.findViewById(FORMAT_DOWN_ID + monitorLine);
        monitorMainLl.setVisibility(View.VISIBLE);
        monitorUpLl.setVisibility(View.VISIBLE);
        monitorCenterLl.setVisibility(View.VISIBLE);
        monitorDownLl.setVisibility(View.VISIBLE);
        for (int i = monitorLine * 9; i < (monitorLine + 1) * 9; i++) {
            RelativeLayout monitorRl = activity.findViewById(MONITOR_RL_ID + i);
            Monitor monitor = activity.findViewById(MONITOR_ID + i);
            ProgressBar progressBar = activity.findViewById(PROGRESSBAR_ID + i);
            TextView text = activity.findViewById(TEXT_ID + i);
            LinearLayout refreshLl = activity.findViewById(REFRESH_ID + i);
            monitorRl.setVisibility(View.VISIBLE);
            monitor.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(monitor.getDID())) {
                boolean isStream = (streamList != null && streamList.contains(i)) ? true : false;
                if (refreshLl.getVisibility() == View.GONE && isStream) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
            // Only the tile at position was enlarged by viewSingleByNine, so only it is set back
            // to the medium icon and text size.
            if (position == i) { //图标处理
                ImageView imageView = activity.findViewById(REFRESH_IV_ID + i);
                TextView refreshTextView = activity.findViewById(REFRESH_TV_ID + i);
                imageView.setLayoutParams(m_smallRefreshParams);
                refreshTextView.setTextSize(m_smallTextSize);
            }
        }
    }

    /**
     * Shows all sixteen tiles of the page holding position, with spinners set from streamList.
     */
    public void viewMoreByHex(int position, int size, List<Integer> streamList) {
        hideAllViewByHex(size);
        int monitorLine = position / 16;
        LinearLayout monitorMainLl = activity.findViewById(MAIN_ID + monitorLine);
        LinearLayout monitorUpLl = activity.findViewById(FORMAT_UP_ID + monitorLine);
        LinearLayout monitorCenterLl = activity.findViewById(FORMAT_CENTER_ID + monitorLine);
        LinearLayout monitorDownLl = activity.findViewById(FORMAT_DOWN_ID + monitorLine);
        LinearLayout monitorLastLl = activity.findViewById(FORMAT_LAST_ID + monitorLine);
        monitorMainLl.setVisibility(View.VISIBLE);
        monitorUpLl.setVisibility(View.VISIBLE);
        monitorCenterLl.setVisibility(View.VISIBLE);
        monitorDownLl.setVisibility(View.VISIBLE);
        monitorLastLl.setVisibility(View.VISIBLE);
        for (int i = monitorLine * 16; i < (monitorLine + 1) * 16; i++) {
            RelativeLayout monitorRl = activity.findViewById(MONITOR_RL_ID + i);
            Monitor monitor = activity.findViewById(MONITOR_ID + i);
            ProgressBar progressBar = activity.findViewById(PROGRESSBAR_ID + i);
            TextView text = activity.findViewById(TEXT_ID + i);
            LinearLayout refreshLl = activity.findViewById(REFRESH_ID + i);
            monitorRl.setVisibility(View.VISIBLE);
            monitor.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(monitor.getDID())) {
                boolean isStream = (streamList != null && streamList.contains(i)) ? true : false;
                if (refreshLl.getVisibility() == View.GONE && isStream) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            // Sets the enlarged tile back to the smallest refresh size used in 4x4 pages.
            if (position == i) { //图标处理
                ImageView imageView = activity.findViewById(REFRESH_IV_ID + i);
                TextView refreshTextView = activity.findViewById(REFRESH_TV_ID + i);
                imageView.setLayoutParams(m_minRefreshParams);
                refreshTextView.setTextSize(m_minTextSize);
            }
        }
    }

    /**
     * Same height rule as fullScreenView: width * 3 / 4 outside full screen, MATCH_PARENT in it.
     */
    public void fullScreenViewByNine(int size, boolean isFullScreen) {
        int height = width * (isFullScreen ? 1 : 3) / 4;
        m_mainLinearParams.height = isFullScreen ? LinearLayout.LayoutParams.MATCH_PARENT : height;
    }

    /**
     * Applies the same height rule to the shared page params for the 4x4 grid.
     */
    public void fullScreenViewByHex(int size, boolean isFullScreen) {
        int height = width * (isFullScreen ? 1 : 3) / 4;
        m_mainLinearParams.height = isFullScreen ? LinearLayout.LayoutParams.MATCH_PARENT : height;
    }
}
