/*
 * Lets the user edit one polygon, the fall detection region, over a live video preview and send it
 * to the device. setUpListeners fixes the order: size the preview box, start the stream, add the
 * PolygonView, then load points into it from the AlgoMallFallDetectInfo passed in the intent. Only
 * the first region's point list is read and written. saveArea copies the drawn points into that
 * list and puts the whole model as XML; the save callback then either snapshots the result in
 * mTempPoints or rolls both model and view back to that snapshot. On back the model is returned to
 * the caller, and onDestroy detaches and closes the video stream.
 */
package com.velleno.p6slite.mall.activity.fall;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.model.AlgoMallFallDetectInfo;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.FallPopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.view.component.SwitchView;
import com.velleno.p6slite.view.polygon.Point;
import com.velleno.p6slite.view.polygon.PolygonView;

import java.util.ArrayList;
import java.util.List;

public class FallAreaActivity extends BaseActivity {

    /**
     * Drawing surface created by getAreaView and placed over the preview; initArea, clearArea and
     * saveArea all dereference it, so it must exist before any of them runs.
     */
    private PolygonView mPolygonView;
    /**
     * Model received through the intent under "algoMallFallDetectInfo", edited in place by
     * saveArea or the failure rollback, and handed back in onBackPressed.
     */
    private AlgoMallFallDetectInfo algoMallFallDetectInfo;
    /**
     * Channel read from the intent, 0 when the extra is absent; initMonitor may replace it with 2
     * before playback starts.
     */
    protected int mChannel;
    protected String mDid;
    protected ViewGroup rlArea;
    protected Monitor mMonitor;
    protected DEV_CAP mCap;
    protected SwitchView svTarget, svAlert;
    /**
     * Last outline known to be on the device, taken when the screen loads and again after each
     * successful save; a failed save restores both the model and the view from it.
     */
    private ArrayList<PolygonConfig.PointBean> mTempPoints;//暂存点

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fall_area;
    }

    @Override
    protected String[] getActions() {
        String[] actions = new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
        };
        return actions;
    }

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.al_area_title), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        rlArea = findViewById(R.id.layout_monitor_area_aiot);
        mMonitor = findViewById(R.id.monitor_area_aiot);
        svAlert = findViewById(R.id.show_alert_box);
        svTarget = findViewById(R.id.show_target_box);

    }


    @Override
    public void setUpListeners() {
        Intent intent = getIntent();
        mDid = intent.getStringExtra("did");
        mChannel = intent.getIntExtra("channel", 0);
        findViewById(R.id.tv_tips).setVisibility(View.GONE);
        // Order matters: addAreaView must run before initArea, because initArea calls
        // mPolygonView.initPoints and mPolygonView is only created inside getAreaView.
        initAreaSize();
        initMonitor();
        addAreaView();

        // Raised only after the polygon view is added, so it ends up at the top of its parent's
        // drawing order rather than under views added earlier.
        findViewById(R.id.dialog_move_view).bringToFront();
        initArea();
        initAreaBtn();

    }

    /**
     * 初始化区域
     */
    private void initArea() {
        algoMallFallDetectInfo = (AlgoMallFallDetectInfo) getIntent().getSerializableExtra("algoMallFallDetectInfo");
        // Missing containers are created so the chain can be dereferenced; if the first region has
        // no usable points (no region list, an empty one, a null point list, a null or empty point
        // array) the whole region list is replaced by one enabled region with id 1.
        if (algoMallFallDetectInfo.detectRegionList == null) algoMallFallDetectInfo.detectRegionList = new AlgoMallFallDetectInfo.DetectRegionList();
        if (
            algoMallFallDetectInfo.detectRegionList.detectRegion == null || algoMallFallDetectInfo.detectRegionList.detectRegion.size()<1 ||
            algoMallFallDetectInfo.detectRegionList.detectRegion.get(0).pointList==null || algoMallFallDetectInfo.detectRegionList.detectRegion.get(0).pointList.point==null ||
            algoMallFallDetectInfo.detectRegionList.detectRegion.get(0).pointList.point.size()<1) {
            AlgoMallFallDetectInfo.DetectRegionList.DetectRegion detectRegion = new AlgoMallFallDetectInfo.DetectRegionList.DetectRegion();
            detectRegion.enable = true;
            detectRegion.id = 1;
            detectRegion.pointList = new AlgoMallFallDetectInfo.DetectRegionList.DetectRegion.PointList();
            detectRegion.pointList.point = new ArrayList<>();
            // Pairs pointXs[i] with pointYs[i], giving eight default vertices (1000,400),
            // (9000,400), (9800,1900) and so on around the outline.
            for (int i = 0; i < pointXs.length; i++) {
                AlgoMallFallDetectInfo.DetectRegionList.DetectRegion.PointList.Point point = new AlgoMallFallDetectInfo.DetectRegionList.DetectRegion.PointList.Point();
                point.x = pointXs[i];
                point.y = pointYs[i];
                detectRegion.pointList.point.add(point);
            }
            algoMallFallDetectInfo.detectRegionList.detectRegion = new ArrayList<>();
            algoMallFallDetectInfo.detectRegionList.detectRegion.add(detectRegion);
        }
        // The converted points seed both the view and the snapshot; new ArrayList copies the list
        // itself, so later changes to the view's list do not alter mTempPoints' membership.
        List<PolygonConfig.PointBean> pointBeans = getPointBean();
        mPolygonView.initPoints(pointBeans);
        mTempPoints = new ArrayList<>(pointBeans);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeVideo();
    }

    /**
     * Unregisters the monitor's AV callback before asking DevicesManage to close the stream for
     * the monitor's own DID and channel, then zeroes the frame size and drops the YUV buffer held
     * by the monitor.
     */
    private void closeVideo() {
        if (mMonitor != null) {
            String did = mMonitor.getDID();
            int mChannel = mMonitor.getMchannel();
            //取消AV回调接听
            DevicesManage.getInstance().unregAVListener(did, mChannel, mMonitor);
            //请求关闭视频
            DevicesManage.getInstance().closeVideoStream(did, mChannel + "");
            mMonitor.m_height = 0;
            mMonitor.m_width = 0;
            mMonitor.m_yuvDatas = null;
        }
    }

    /**
     * 初始化区域View大小
     */
    private void initAreaSize() {
        LinearLayout.LayoutParams paramsAreaLayout = (LinearLayout.LayoutParams) rlArea.getLayoutParams();
        // Height is width * 9 / 16 with integer division, e.g. a 1080 px wide screen gives 9720 /
        // 16 = 607 px.
        paramsAreaLayout.height = ScreenUtils.getScreenWidth(mContext) * 9 / 16;
        rlArea.setLayoutParams(paramsAreaLayout);
    }

    private void initMonitor() {
        // Only a cached capability is consulted; when there is no cache entry the channel stays as
        // read from the intent.
        DEV_CAP deviceCap = DeviceCapManager.INSTANCE.getDeviceCapFromCache(mDid);
        if (deviceCap != null) {
            // Devices with MSTrackerLinkage set and UIVersion 1 always preview channel 2.
            if (deviceCap.MSTrackerLinkage && deviceCap.UIVersion == 1) {
                mChannel = 2;
            }
        }
        mMonitor.setDID(mDid);
        DeviceUtils.startPlay(mMonitor, mChannel);
    }

    /**
     * 添加区域View
     */

    private void addAreaView() {
        View areaView = getAreaView();
        rlArea.addView(areaView);
    }

    /**
     * Default region vertices, used pairwise by index; initArea loops over pointXs.length and
     * indexes pointYs with the same i, so both arrays must keep the same length.
     */
    int[] pointXs = new int[]{1000, 9000, 9800, 9800, 9000, 1000, 200, 200};
    int[] pointYs = new int[]{400, 400, 1900, 8100, 9600, 9600, 8100, 1900};

    /**
     * 添加按钮点击事件
     */
    private void initAreaBtn() {
        findViewById(R.id.btn_clear_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空区域
                clearArea();
            }
        });
        findViewById(R.id.btn_save_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存区域
                saveArea();
            }
        });

    }

    /**
     * 添加绘制View
     */
    private View getAreaView() {
        mPolygonView = new PolygonView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mPolygonView.setLayoutParams(params);
        return mPolygonView;
    }

    private void clearArea() {
        // Clears only the view; the model and mTempPoints keep their points until a save succeeds
        // or fails.
        mPolygonView.clear();
    }

    /**
     * 保存区域
     */

    private void saveArea() {
        // getAllPoint returning null is reported as an overlapping shape, and outlines with fewer
        // than three vertices are refused; both checks return before the model is touched.
        List<Point> points = mPolygonView.getAllPoint();
        if (points == null) {
            showToast(R.string.area_overlap);
            return;
        }
        if (points.size() < 3) {
            showToast(R.string.zone_arming_point_suppor_3);
            return;
        }
        // The first region's list is emptied and refilled in place with coordinates cast to int (a
        // float 1234.7 becomes 1234), so the model already holds the new outline when the put is
        // sent.
        ArrayList<AlgoMallFallDetectInfo.DetectRegionList.DetectRegion.PointList.Point> pointList = (ArrayList<AlgoMallFallDetectInfo.DetectRegionList.DetectRegion.PointList.Point>) algoMallFallDetectInfo.detectRegionList.detectRegion.get(0).pointList.point;
        pointList.clear();
        for (Point point : points) {
            LogUtils.e("rzk", point.toString());
            AlgoMallFallDetectInfo.DetectRegionList.DetectRegion.PointList.Point point1 = new AlgoMallFallDetectInfo.DetectRegionList.DetectRegion.PointList.Point();
            point1.x = (int) point.getX();
            point1.y = (int) point.getY();
            pointList.add(point1);
        }
        putAlgoMallFallDetect();
    }

    private void putAlgoMallFallDetect() {
        String xml = PutXMLString.putAlgoMallFallDetectInfo(algoMallFallDetectInfo);
        // The whole model, not only the points, is serialised and sent; the callback is bound to
        // mCmdHandler.
        new CmdAlgoCustom(mCmdManager).putAlgoMallFallDetect(mDid, xml, new CmdSaveCallback(mCmdHandler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                // On success the model becomes the new snapshot, so a later failure rolls back to
                // this outline rather than to the one loaded at start.
                List<PolygonConfig.PointBean> pointBeans = getPointBean();
                mTempPoints =  new ArrayList<>(pointBeans);
                FallPopupWindow popupWindow = new FallPopupWindow(mContext, mPolygonView);
                popupWindow.show();
                popupWindow.showBaseTitle(8);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                // On failure the model's points are rebuilt from mTempPoints and the view is reset
                // to them, undoing what saveArea wrote, before saveFailed reports the error.
                ArrayList<AlgoMallFallDetectInfo.DetectRegionList.DetectRegion.PointList.Point> pointList = (ArrayList<AlgoMallFallDetectInfo.DetectRegionList.DetectRegion.PointList.Point>) algoMallFallDetectInfo.detectRegionList.detectRegion.get(0).pointList.point;
                pointList.clear();
                for (PolygonConfig.PointBean point : mTempPoints) {
                    LogUtils.e("rzk", point.toString());
                    AlgoMallFallDetectInfo.DetectRegionList.DetectRegion.PointList.Point point1 = new AlgoMallFallDetectInfo.DetectRegionList.DetectRegion.PointList.Point();
                    point1.x = point.PosX;
                    point1.y = point.PosY;
                    pointList.add(point1);
                }
                mPolygonView.initPoints(mTempPoints);

                saveFailed();
            }
        });
    }


    /**
     * 获取保存的区域
     */

    private List<PolygonConfig.PointBean> getPointBean() {
        // Converts the first region's points into PointBean objects for PolygonView; it relies on
        // initArea having already ensured that the region and its point list exist.
        java.util.List<PolygonConfig.PointBean> pointBeans = new ArrayList<>();
        List<AlgoMallFallDetectInfo.DetectRegionList.DetectRegion.PointList.Point> list = algoMallFallDetectInfo.detectRegionList.detectRegion.get(0).pointList.point;
        for (AlgoMallFallDetectInfo.DetectRegionList.DetectRegion.PointList.Point point : list) {
            PolygonConfig.PointBean pointBean = new PolygonConfig.PointBean();
            pointBean.PosX = point.x;
            pointBean.PosY = point.y;
            pointBeans.add(pointBean);
        }

        return pointBeans;
    }

    @Override
    protected void clickLeft() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Since only saveArea changes the model and a failed save restores it, the caller receives
        // the last loaded or saved outline, apart from a save still awaiting its reply.
        Intent intent = new Intent();
        intent.putExtra("algoMallFallDetectInfo", algoMallFallDetectInfo);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }


}
