/*
 * Lets the user draw, save and clear a detection polygon for each of two camera channels of one
 * device. A drag view is built for each channel and filled from that channel's polygon, which is
 * fetched through CmdPolygonConfig when the channel supports polygon regions. Saving copies each
 * view's points into the cached PolygonConfig for its channel and checks the point count. It then
 * uploads the valid channels one at a time, and each upload starts only after the previous one
 * reports status "0". Clearing zeroes both cached configs and uploads every supported channel the
 * same way, and the cached configs are handed back to the caller in the result intent.
 */
package com.velleno.p6slite.activity.aov.setting;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.activity.area.BaseCCTVGridAreaActivity;
import com.velleno.p6slite.cmd.alarm.CmdPolygonConfig;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.view.polygon.Point;
import com.velleno.p6slite.view.polygon.PolygonDragView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AovDualDetectionAreaActivity extends BaseCCTVGridAreaActivity {

    private final static int CHANNEL_1 = 1;
    private final static int CHANNEL_2 = 2;
    /**
     * Cached config for channel 1. It stays null until a fetch reply arrives or ensurePolygon
     * creates it, and save, clear and the result intent all read it.
     */
    private PolygonConfig mPolygon1;
    private PolygonConfig mPolygon2;
    private PolygonDragView mAreaView1;
    private PolygonDragView mAreaView2;

    @Override
    protected List<Integer> getChannelList() {
        // The channel set is fixed at channels 1 and 2, in that order.
        return Arrays.asList(CHANNEL_1, CHANNEL_2);
    }

    @Override
    protected void initData() {
        if (tvTips != null)
            tvTips.setText(getString(R.string.cctv_operate_area_tip1));

        // Only supported channels are fetched, so an unsupported channel keeps an empty view with
        // touch disabled.
        if (isPolygonRegionSupported(CHANNEL_1)) {
            getPolygon(CHANNEL_1);
        }
        if (isPolygonRegionSupported(CHANNEL_2)) {
            getPolygon(CHANNEL_2);
        }
    }

    /**
     * Left empty because the views get their points from the fetch replies through
     * updateViewPoints.
     */
    @Override
    protected void initArea() {
    }

    @Override
    protected List<View> getAreaViewList() {
        List<View> list = new ArrayList<>();
        // Fetch replies write into these fields. If a reply arrives before they are set,
        // updateViewPoints returns without drawing, but the config is still cached.
        mAreaView1 = buildAreaView("AreaView1", CHANNEL_1);
        mAreaView2 = buildAreaView("AreaView2", CHANNEL_2);
        list.add(mAreaView1);
        list.add(mAreaView2);
        return list;
    }

    private PolygonDragView buildAreaView(String tag, int channelId) {
        PolygonDragView view = new PolygonDragView(mContext);
        view.setViewTag(tag);
        // -1 is MATCH_PARENT, so the view fills its container in both width and height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        // Eight points is also the upper bound that collectAndValidate accepts.
        view.setMaxPoint(8);
        view.setTouchEnabled(isPolygonRegionSupported(channelId));
        view.setLayoutParams(params);
        return view;
    }

    private void getPolygon(int channelId) {
        getPolygon(channelId, true, null);
    }


    /**
     * A fetch ends in one of three callbacks: result, timeout or response status. Each of them
     * ends the loading indicator when showLoading is true and runs onFinish once.
     */
    private void getPolygon(int channelId, boolean showLoading, Runnable onFinish) {
        if (showLoading) {
            beginLoading();
        }
        CmdPolygonConfig config = new CmdPolygonConfig(mCmdManager);
        config.getPolygonConfig(mDid, channelId, new CmdSerialCallback() {
            @Override
            protected boolean onResult(final String response, Intent intent) {
                PolygonConfig polygonConfig = ModelConverter.convertXml(response, PolygonConfig.class);
                // A response that does not convert still leaves the channel with an empty cached
                // config instead of null.
                if (polygonConfig == null) {
                    polygonConfig = new PolygonConfig();
                }
                if (channelId == CHANNEL_1) {
                    mPolygon1 = polygonConfig;
                    updateViewPoints(mAreaView1, mPolygon1);
                } else if (channelId == CHANNEL_2) {
                    mPolygon2 = polygonConfig;
                    updateViewPoints(mAreaView2, mPolygon2);
                }
                if (showLoading) {
                    endLoading();
                }
                if (onFinish != null) {
                    onFinish.run();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (showLoading) {
                    endLoading();
                }
                if (onFinish != null) {
                    onFinish.run();
                }
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                boolean handled = super.onResponseStatus(responsestatus, intent);
                if (showLoading) {
                    endLoading();
                }
                if (onFinish != null) {
                    onFinish.run();
                }
                return handled;
            }


        });
    }

    private void updateViewPoints(PolygonDragView areaView, PolygonConfig polygonConfig) {
        if (areaView == null || polygonConfig == null) return;
        // post queues the point update on the view's message queue so it runs on the UI thread.
        areaView.post(() -> areaView.updatePoints(polygonConfig.Point));
    }

    @Override
    protected void clearArea() {
        // Only supported channels are uploaded, and if there are none, nothing is cleared or sent.
        List<Integer> channels = getSupportedChannels();
        if (channels.isEmpty()) return;

        if (isPolygonRegionSupported(CHANNEL_1)  && mAreaView1 != null ) {
            mAreaView1.clear();
        }
        if (isPolygonRegionSupported(CHANNEL_2) && mAreaView2 != null) {
            mAreaView2.clear();
        }
        // Both cached configs are reset, but only the channels in the supported list are uploaded.
        resetPolygon(mPolygon1);
        resetPolygon(mPolygon2);
        beginLoading();
        // saveSuccess runs after the last put succeeds. A failed put calls saveFailed and stops
        // the chain.
        putPolygonSequentially(channels, 0, () -> saveSuccess());
    }

    private void resetPolygon(PolygonConfig polygonConfig) {
        if (polygonConfig == null) return;
        if (polygonConfig.Point != null) {
            // Points are zeroed in place rather than removed, so the list keeps its length while
            // PolygonLineNum becomes 0.
            for (PolygonConfig.PointBean point : polygonConfig.Point) {
                if (point == null) continue;
                point.PosX = 0;
                point.PosY = 0;
            }
        }
        polygonConfig.PolygonLineNum = 0;
    }

    @Override
    protected void saveArea() {
        List<Integer> validChannels = new ArrayList<>();

        // 0 means valid, otherwise the string resource of the error
        int error1 = 0;
        if (isPolygonRegionSupported(CHANNEL_1)) {
            error1 = collectAndValidate(mAreaView1, ensurePolygon(CHANNEL_1), CHANNEL_1,false);
            if (error1 == 0) {
                validChannels.add(CHANNEL_1);
            }
        }

        int error2 = 0;
        if (isPolygonRegionSupported(CHANNEL_2)) {
            error2 = collectAndValidate(mAreaView2, ensurePolygon(CHANNEL_2), CHANNEL_2,false);
            if (error2 == 0) {
                validChannels.add(CHANNEL_2);
            }
        }
        // A toast appears only when no channel passed, and channel 1's error takes precedence.
        if (validChannels.isEmpty()) {
            if (error1 != 0) {
                showToast(error1);
            } else if (error2 != 0) {
                showToast(error2);
            }
            return;
        }
        beginLoading();
        putPolygonSequentially(validChannels, 0, this::saveSuccess);
    }

    /**
     * The config is created lazily, and any id other than channel 1 maps to channel 2.
     */
    private PolygonConfig ensurePolygon(int channelId) {
        if (channelId == CHANNEL_1) {
            if (mPolygon1 == null) {
                mPolygon1 = new PolygonConfig();
            }
            return mPolygon1;
        }
        if (mPolygon2 == null) {
            mPolygon2 = new PolygonConfig();
        }
        return mPolygon2;
    }

    /**
     * Boolean form that shows the error toast itself and returns true only when the polygon
     * passed.
     */
    private boolean collectAndValidate(PolygonDragView areaView, PolygonConfig polygonConfig, int channelId) {
        return collectAndValidate(areaView, polygonConfig, channelId, true) == 0;
    }

    private int collectAndValidate(PolygonDragView areaView, PolygonConfig polygonConfig, int channelId, boolean showError) {
        // A missing view or config is reported as area_overlap, and no toast is shown even when
        // showError is true.
        if (areaView == null || polygonConfig == null) {
            return R.string.area_overlap;
        }
        List<Point> points = areaView.getAllPoint();
        if (points == null) {
            if (showError) {
                showToast(R.string.area_overlap);
            }
            return R.string.area_overlap;
        }
        // The accepted point count is 3 to 8 inclusive.
        if (points.size() < 3) {
            if (showError) {
                showToast(R.string.zone_arming_point_suppor_3);
            }
            return R.string.zone_arming_point_suppor_3;
        }
        if (points.size() > 8) {
            if (showError) {
                showToast(R.string.zone_arming_point_suppor);
            }
            return R.string.zone_arming_point_suppor;
        }
        // An existing list is cleared and reused, so old points are replaced rather than appended
        // to.
        if (polygonConfig.Point == null) {
            polygonConfig.Point = new ArrayList<>();
        } else {
            polygonConfig.Point.clear();
        }
        for (Point point : points) {
            PolygonConfig.PointBean pointBean = new PolygonConfig.PointBean();
            // The int cast truncates toward zero, so 12.9 becomes 12.
            pointBean.PosX = (int) point.getX();
            pointBean.PosY = (int) point.getY();
            polygonConfig.Point.add(pointBean);
        }
        polygonConfig.PolygonLineNum = points.size();
        // Keeps the cache pointing at the filled config; when it came from ensurePolygon this is
        // already the same object.
        if (channelId == CHANNEL_1) {
            mPolygon1 = polygonConfig;
        } else if (channelId == CHANNEL_2) {
            mPolygon2 = polygonConfig;
        }
        return 0;
    }

    private void putPolygon(int channelId, PolygonConfig polygonConfig, Runnable onSuccess) {
        if (polygonConfig == null) {
            polygonConfig = new PolygonConfig();
        }
        // A null config is uploaded as an empty PolygonConfig.
        String xml = PutXMLString.getRegionalProtectionXml(polygonConfig);
        CmdPolygonConfig config = new CmdPolygonConfig(mCmdManager);
        config.putPolygonConfig(mDid, channelId, xml, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                // Only status code "0" counts as success. Any other code calls saveFailed, and the
                // next step in onSuccess never runs.
                if (TextUtils.equals(responsestatus.statusCode, "0")) {
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                } else {
                    saveFailed();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                saveFailed();
            }
        });
    }

    @Override
    protected void setBackResult() {
        Intent intent = new Intent();
        // Either extra may be null if that channel was never fetched or validated.
        intent.putExtra("polygon", mPolygon1);
        intent.putExtra("polygon2", mPolygon2);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_base_detection_area_cctv_two;
    }

    @Override
    protected int getMonitorCount() {
        // The two monitors match the two channels.
        return 2;
    }

    /**
     * Channels are listed in the order channel 1, then channel 2, which is also the upload order.
     */
    private List<Integer> getSupportedChannels() {
        List<Integer> channels = new ArrayList<>();
        if (isPolygonRegionSupported(CHANNEL_1)) {
            channels.add(CHANNEL_1);
        }
        if (isPolygonRegionSupported(CHANNEL_2)) {
            channels.add(CHANNEL_2);
        }
        return channels;
    }

    /**
     * Uploads are chained through callbacks, and the index advances only inside the success
     * runnable. For the list [1, 2], channel 1 is put, then on success channel 2 is put, then
     * index 2 reaches the size and onFinish runs. A null or empty list runs onFinish at once.
     */
    private void putPolygonSequentially(List<Integer> channelIds, int index, Runnable onFinish) {
        if (channelIds == null || index >= channelIds.size()) {
            if (onFinish != null) {
                onFinish.run();
            }
            return;
        }
        int channelId = channelIds.get(index);
        PolygonConfig polygonConfig = getPolygonByChannel(channelId);
        putPolygon(channelId, polygonConfig, () -> putPolygonSequentially(channelIds, index + 1, onFinish));
    }

    /**
     * Unknown ids return null, and putPolygon then sends an empty config.
     */
    private PolygonConfig getPolygonByChannel(int channelId) {
        if (channelId == CHANNEL_1) {
            return mPolygon1;
        }
        if (channelId == CHANNEL_2) {
            return mPolygon2;
        }
        return null;
    }

}
