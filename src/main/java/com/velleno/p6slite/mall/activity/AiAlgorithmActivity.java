/*
 * Shows one device's AI algorithms: a four-column grid of usable algorithms, always headed by a
 * built-in HUMAN entry, and a list of algorithms that can be bought. setUpListeners reads the
 * "did" extra, looks up the device, builds both adapters, starts measuring label heights and hands
 * the root view to a MallAiAlgorithm controller. setView takes the server's AiAlgoInfo, moves
 * FLAME to the front and, for an algorithm in use, compares package versions and starts a status
 * poll every five seconds on the main-thread handler. Config screens return through request 999,
 * and their results are passed back to the caller on back press. Static helpers turn enable-config
 * flags into disable XML, cleared flags or a list of display names.
 */
package com.velleno.p6slite.mall.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.SimpleWebActivity;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.mall.activity.face.FaceConfigActivity;
import com.velleno.p6slite.mall.activity.fall.FallConfigActivity;
import com.velleno.p6slite.mall.activity.fire.FireConfigActivity;
import com.velleno.p6slite.mall.activity.people.PeopleIdentificationConfigActivity;
import com.velleno.p6slite.mall.activity.pet.PetConfigActivity;
import com.velleno.p6slite.mall.adapter.AvailableAlgorithmAdapter;
import com.velleno.p6slite.mall.adapter.DownloadableAlgorithmAdapter;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.controller.AlgorithmUpgradeController;
import com.velleno.p6slite.mall.controller.MallAiAlgorithm;
import com.velleno.p6slite.mall.dialog.AiAlgorithmActivityDialog;
import com.velleno.p6slite.mall.model.AiAlgoInfo;
import com.velleno.p6slite.mall.model.AlgoMallAISubProcessStatusInfo;
import com.velleno.p6slite.mall.model.AlgoMallEnableConfigInfo;
import com.velleno.p6slite.mall.model.AlgoMallFaceRecognitionInfo;
import com.velleno.p6slite.mall.model.AlgoMallFallDetectInfo;
import com.velleno.p6slite.mall.model.AlgoMallPetIdentifyInfo;
import com.velleno.p6slite.mall.model.AlgoMallPkgInfo;
import com.velleno.p6slite.mall.model.DeviceActivityPage;
import com.velleno.p6slite.mall.utils.AlgoRoute;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener only for the status row ll_view; the fields below are shared by
 * adapter click handlers, command callbacks and the handler runnables.
 */
public class AiAlgorithmActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llView;
    private RecyclerView availableRecyclerView, downloadableRecyclerView;
    private LinearLayout llBottom, llAlgorithmStatus;
    private TextView tv_fire_height, tv_fall_height, tv_pet_height, tv_face_height, tv_use_height, tv_install_height;
    /**
     * Static, so the device looked up in setUpListeners is kept at class level and read by
     * setView, showActivityDialog and initUpgradeInfo.
     */
    private static DeviceInfo info;
    public int mChannel = 0;
    //AI算法类型
    public static final String FALL_DETECTION_TYPE = "TUMBLE";//跌倒检测
    public static final String PET_IDENTIFICATION_TYPE = "ANIMAL";//宠物识别
    public static final String FACE_IDENTIFICATION_STRANGER_TYPE = "STRANGER";//陌生人识别
    public static final String FACE_IDENTIFICATION_FOLLOWERS_TYPE = "FOLLOWERS";//亲友识别
    public static final String FACE_IDENTIFICATION_TYPE = "FACE";//人脸识别
    public static final String FIRE_DETECTION_TYPE = "FLAME";//火焰检测
    public static final String MOTION_PEOPLE_TYPE = "HUMAN";//移动侦测

    /**
     * Set by the upgrade-check callback and cleared when a config screen reports success; it is
     * sent to the HUMAN config screen as "hasUpgrade".
     */
    public boolean hasUpgrade = false;//标记是否有升级
    /**
     * Filled from UPDATE_FIRMWARE.Version in the upgrade callback and sent to the HUMAN config
     * screen.
     */
    public String latestVersion = "";//标记最新版本
    /**
     * Taken from the TUMBLE entry of either server list in setView; a later TUMBLE entry
     * overwrites an earlier one.
     */
    public String deviceAlgoVersion = "";
    /**
     * Fixed value sent to the HUMAN config screen as "currentVersion".
     */
    public String currentVersion = "1.0.0-20230922";

    /**
     * Sent as algo_type in place of HUMAN when the HUMAN item is opened, and given to
     * AlgorithmUpgradeController, so it must be set before initUpgradeInfo.
     */
    public String mAlgoType = "";//人体识别算法类型
    /**
     * Becomes true once an upgrade check answers or a config screen reports success; it is never
     * reset here.
     */
    public boolean isUpgradeInit = false;//标识服务器返回值回传
    private AlgorithmUpgradeController mUpgradeController;

    /**
     * Result objects returned by config screens on request 999 and handed back to this screen's
     * caller in onBackPressed.
     */
    private AlgoMallPetIdentifyInfo algoMallPetIdentifyInfo;//宠物回传
    private AlgoMallFallDetectInfo algoMallFallDetectInfo;//跌倒回传
    private AlgoMallFaceRecognitionInfo algoMallFaceRecognitionInfo;//人脸回传
    public AvailableAlgorithmAdapter availableAdapter;

    private DownloadableAlgorithmAdapter downloadableAdapter;

    private AiAlgoInfo mAiAlgoInfo;
    /**
     * Guard that keeps the controller's package-info request to one call per activity when the
     * server has no usable algorithms.
     */
    private boolean getAlgoMallPkgInfo = false;
    /**
     * Pixel heights of the hidden probe labels, still 0 until each probe's first layout pass has
     * run.
     */
    int fireItemHeight = 0;
    int fallItemHeight = 0;
    int petItemHeight = 0;
    int faceItemHeight = 0;
    int useingHeight = 0;
    int installHeight = 0;
    /**
     * Measures how tall each label text wraps inside one grid cell. Every probe TextView gets one
     * column width, (screen width - 24dp) / 4, and its text. On its first global layout the height
     * is stored, the listener removed and the probe hidden. Example: a 1080px screen at density 3
     * gives (1080 - 72) / 4 = 252px wide probes. The heights are filled in later, after layout, so
     * setView uses whatever has been measured when it runs.
     */
    private void getItemHeight() {
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 24)) / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_fire_height.setLayoutParams(params1);
        tv_fire_height.setText(getResources().getString(R.string.push_flame_detect));
        tv_fire_height.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fireItemHeight = tv_fire_height.getHeight();
                // Removed inside the callback so it runs once; hiding the view just below causes
                // another layout pass that would otherwise fire it again.
                tv_fire_height.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Hidden only after measuring, because a GONE view has no height to read.
                tv_fire_height.setVisibility(View.GONE);
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 24)) / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_fall_height.setLayoutParams(params);
        tv_fall_height.setText(getResources().getString(R.string.fall_detection));
        tv_fall_height.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fallItemHeight = tv_fall_height.getHeight();
                tv_fall_height.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                tv_fall_height.setVisibility(View.GONE);
            }
        });

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 24)) / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_pet_height.setLayoutParams(params2);
        tv_pet_height.setText(getResources().getString(R.string.pet_identification));
        tv_pet_height.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                petItemHeight = tv_pet_height.getHeight();
                tv_pet_height.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                tv_pet_height.setVisibility(View.GONE);
            }
        });

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 24)) / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_face_height.setLayoutParams(params3);
        tv_face_height.setText(getResources().getString(R.string.face_identification));
        tv_face_height.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                faceItemHeight = tv_face_height.getHeight();
                tv_face_height.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                tv_face_height.setVisibility(View.GONE);
            }
        });

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams((ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 24)) / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_use_height.setLayoutParams(params4);
        tv_use_height.setText(getResources().getString(R.string.useing));
        tv_use_height.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                useingHeight = tv_use_height.getHeight();
                tv_use_height.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                tv_use_height.setVisibility(View.GONE);
            }
        });

        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams((ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 24)) / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_install_height.setLayoutParams(params5);
        tv_install_height.setText(getResources().getString(R.string.being_installed));
        tv_install_height.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                installHeight = tv_install_height.getHeight();
                tv_install_height.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                tv_install_height.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ai_algorithm;
    }

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        // Drops the base class's status bar view and lets ImmersionBar color the status bar white
        // instead.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.device_intelligent_algorithm), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        llView = findViewById(R.id.ll_view);
        availableRecyclerView = findViewById(R.id.available_algorithm_recyclerView);
        downloadableRecyclerView = findViewById(R.id.downloadable_algorithm_recyclerView);
        llBottom = findViewById(R.id.ll_bottom);
        llAlgorithmStatus = findViewById(R.id.ll_algorithm_status);
        tv_fire_height = findViewById(R.id.tv_fire_height);
        tv_fall_height = findViewById(R.id.tv_fall_height);
        tv_pet_height = findViewById(R.id.tv_pet_height);
        tv_face_height = findViewById(R.id.tv_face_height);
        tv_use_height = findViewById(R.id.tv_use_height);
        tv_install_height = findViewById(R.id.tv_install_height);
    }

    @Override
    public void setUpListeners() {
        // The screen needs the "did" extra; without a known device it returns before adapters and
        // controller are created, and the lists stay empty.
        mDid = getIntent().getStringExtra("did");
        info = FList.getInstance().getDevice(mDid);
        if (info == null || TextUtils.isEmpty(mDid)) {
            return;
        }
        // Adapters are built before the controller because setView writes into both of them.
        initAdapter();
        getItemHeight();

        mController = new MallAiAlgorithm(mRootView);
        mController.init();
        llView.setOnClickListener(this);
    }

    /**
     * Seeds the grid with a single HUMAN entry marked as in use. The same bean object is kept in
     * the field bean and put first in every list setView builds. mAiAlgoInfo gets a stub holding
     * this list, so a click that comes before server data still finds its item.
     */
    private void initAdapter() {
        List<AiAlgoInfo.AvailableBean> list = new ArrayList<>();
        bean = new AiAlgoInfo.AvailableBean();
        bean.algoType = MOTION_PEOPLE_TYPE;
        bean.using = true;
        list.add(bean);

        availableAdapter = new AvailableAlgorithmAdapter(this, list);
        mAiAlgoInfo = new AiAlgoInfo();
        mAiAlgoInfo.data = new AiAlgoInfo.DataBean();
        mAiAlgoInfo.data.available = list;
        availableAdapter.setOnItemClickListener(new AvailableAlgorithmAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Clears the last polled status of the algorithm in use before leaving; the next
                // poll writes a fresh code.
                for (AiAlgoInfo.AvailableBean bean : mAiAlgoInfo.data.available) {
                    if (usingType.equals(bean.algoType)) {
                        bean.statusCode = "";
                    }
                }
                AiAlgoInfo.AvailableBean bean = mAiAlgoInfo.data.available.get(position);
                String algoType = bean.algoType;
                Intent intent;
                // Chooses the config screen by type; any other type returns without navigating.
                // For HUMAN the version fields are added and algo_type is replaced with mAlgoType.
                switch (bean.algoType) {
                    case FACE_IDENTIFICATION_TYPE://人脸识别
                        intent = new Intent(mContext, FaceConfigActivity.class);
                        break;
                    case FALL_DETECTION_TYPE://跌倒检测
                        intent = new Intent(mContext, FallConfigActivity.class);
                        break;
                    case PET_IDENTIFICATION_TYPE://宠物检测
                        intent = new Intent(mContext, PetConfigActivity.class);
                        break;
                    case FIRE_DETECTION_TYPE://火焰检测
                        intent = new Intent(mContext, FireConfigActivity.class);
                        break;
                    case MOTION_PEOPLE_TYPE://移动侦测人体识别
                        intent = new Intent(mContext, PeopleIdentificationConfigActivity.class);
                        intent.putExtra("currentVersion", currentVersion);
                        intent.putExtra("latestVersion", latestVersion);
                        intent.putExtra("hasUpgrade",hasUpgrade);
                        algoType = mAlgoType;
                        break;
                    default:
                        return;
                }
                // 跳转到具体Activity传递orderAggreId
                int operateType;
                // operate_type comes from the first order if there is one: isRenewal == 1 gives 3,
                // anything else 2. With no order it is 1 for an unused algorithm and 2 for one in
                // use. Example: a FALL bean with no orders and using == false opens with
                // operate_type 1.
                if (null != bean.orderList && bean.orderList.size() > 0) {
                    AiAlgoInfo.OrderBean orderBean = bean.orderList.get(0);
                    intent.putExtra("orderAggreId", orderBean.orderAggreId);
                    intent.putExtra("comboId", orderBean.comboId);
                    operateType = orderBean.isRenewal == 1 ? 3 : 2;
                } else if (!bean.using) {
                    operateType = 1;
                } else {
                    operateType = 2;
                }
                intent.putExtra("algo_type", algoType);
                intent.putExtra("operate_type", operateType);
                intent.putExtra("did", mDid);
                intent.putExtra("aiAlgoInfo", mAiAlgoInfo);
                // Request code 999 is read back in onActivityResult.
                startActivityForResult(intent, 999);
            }
        });

        // Four columns, matching the divisor used for the probe widths in getItemHeight; vertical
        // scrolling is switched off on both lists.
        GridLayoutManager gridlayoutManage = new GridLayoutManager(mContext, 4, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        availableRecyclerView.setLayoutManager(gridlayoutManage);
        availableRecyclerView.setFocusable(false);
        availableRecyclerView.setAdapter(availableAdapter);
        //可添加
        downloadableAdapter = new DownloadableAlgorithmAdapter(mContext, null, mDid);
        downloadableAdapter.setmOnItemClickListener(new DownloadableAlgorithmAdapter.OnItemClickListener() {
            @Override
            public void onIntroduction(int position) {
                AiAlgoInfo.DownloadableBean bean = downloadableAdapter.getItem(position);
                // -1 is passed to AlgoRoute when the entry has no order; otherwise the first
                // order's comboId is used.
                long comboId = -1;
                if (null != bean.orderList && bean.orderList.size() > 0) {
                    comboId = bean.orderList.get(0).comboId;
                }
                AlgoRoute.toAlgoDetail(AiAlgorithmActivity.this, mDid, bean.algoType, bean.buyButton, comboId);
            }

            @Override
            public void onBuy(int position) {
                AiAlgoInfo.DownloadableBean bean = downloadableAdapter.getItem(position);
                long comboId = -1;
                if (null != bean.orderList && bean.orderList.size() > 0) {
                    comboId = bean.orderList.get(0).comboId;
                }
                AlgoRoute.toBuy(AiAlgorithmActivity.this, mDid, bean.algoType, bean.buyButton, comboId);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        downloadableRecyclerView.setLayoutManager(linearLayoutManager);
        downloadableRecyclerView.setFocusable(false);
        downloadableRecyclerView.setAdapter(downloadableAdapter);
        // Visible at first; setView hides it when the server has nothing to buy.
        llBottom.setVisibility(View.VISIBLE);

    }

    private MallAiAlgorithm mController;

    @Override
    public void onClick(View view) {
        // Only ll_view is registered with this listener; it opens the algorithm status page.
        switch (view.getId()) {
            case R.id.ll_view://状态
                AlgoRoute.toAlgoStatus(AiAlgorithmActivity.this, mDid);
                break;
        }
    }

    /**
     * The HUMAN placeholder created in initAdapter, reused as the first grid item on every
     * setView.
     */
    private AiAlgoInfo.AvailableBean bean;
    public String mDid;

    /**
     * Applies server data. The passed object becomes mAiAlgoInfo and its available list is
     * replaced by the one built here. That keeps click positions in step with the grid.
     */
    public void setView(AiAlgoInfo algoInfo) {
        mAiAlgoInfo = algoInfo;

        //待购买
        List<AiAlgoInfo.DownloadableBean> downloadable = algoInfo.data.downloadable;
        // The downloadable list is reordered in place with FLAME first, and the same list object
        // is given to the adapter.
        if (downloadable != null && downloadable.size() > 0) {
            downloadableAdapter.setList(sortDownloadableBean(downloadable));
            downloadableAdapter.notifyDataSetChanged();
            llBottom.setVisibility(View.VISIBLE);
            for (AiAlgoInfo.DownloadableBean bean : downloadable) {
                if (FALL_DETECTION_TYPE.equals(bean.algoType)) {
                    deviceAlgoVersion = bean.deviceAlgoVersion;
                }
            }
        } else {
            llBottom.setVisibility(View.GONE);
        }

        // The grid list is rebuilt each time: HUMAN first, then the server's usable entries with
        // FLAME moved to the front.
        List<AiAlgoInfo.AvailableBean> list = new ArrayList<>();
        list.add(bean);
        // The upgrade badge is cleared first; getAlgoMallPkgInfo sets it again only if the device
        // package is older than maxVersion.
        availableAdapter.setUpgrade(false);
        //可使用（购买）
        if (algoInfo.data.available != null && algoInfo.data.available.size() > 0) {
            list.addAll(sortAvailableBean(algoInfo.data.available));
            // The status row is shown only when the device's preSaleStatus is not 1.
            if (info.preSaleStatus != 1) {
                llAlgorithmStatus.setVisibility(View.VISIBLE);
            }
            // Only non-HUMAN entries marked using drive polling. Each one overwrites usingType and
            // maxVersion and starts a status query. startRunnable drops any pending poll first, so
            // only one five-second chain remains, tracking the last such entry.
            for (AiAlgoInfo.AvailableBean bean : list) {
                if (FALL_DETECTION_TYPE.equals(bean.algoType)) {
                    deviceAlgoVersion = bean.deviceAlgoVersion;
                }
                if (bean.using && !MOTION_PEOPLE_TYPE.equals(bean.algoType)) {
                    usingType = bean.algoType;
                    maxVersion = bean.maxVersion;
                    if (!TextUtils.isEmpty(maxVersion)) {
                        getAlgoMallPkgInfo();
                    }
                    getAlgoMallAISubProcessStatus();
                    startRunnable();
                }
            }
        } else {
            // With no usable algorithms the controller is asked for package info, once per
            // activity.
            if (!getAlgoMallPkgInfo) {
                mController.getAlgoMallPkgInfo();
                getAlgoMallPkgInfo = true;
            }
        }
        mAiAlgoInfo.data.available = list;

        // Cell height is the tallest probe label among the types present. Example: HUMAN, TUMBLE
        // (60px) and FLAME (90px) give 90. HUMAN adds nothing, so a grid with only HUMAN gets 0.
        availableAdapter.itemHeight = getMaxItemHeight(list);
        availableAdapter.usingHeight = useingHeight;
        availableAdapter.setList(list);
        availableAdapter.notifyDataSetChanged();
    }

    /**
     * Returns 0 for an empty list or one holding only types outside the four measured ones.
     */
    private int getMaxItemHeight(List<AiAlgoInfo.AvailableBean> list) {
        int height = 0;
        for (AiAlgoInfo.AvailableBean bean : list) {
            switch (bean.algoType) {
                case FALL_DETECTION_TYPE://跌倒检测
                    if (fallItemHeight > height) height = fallItemHeight;
                    break;
                case PET_IDENTIFICATION_TYPE://宠物检测
                    if (petItemHeight > height) height = petItemHeight;
                    break;
                case FACE_IDENTIFICATION_TYPE://人脸检测
                    if (faceItemHeight > height) height = faceItemHeight;
                    break;
                case FIRE_DETECTION_TYPE://火焰检测
                    if (fireItemHeight > height) height = fireItemHeight;
                    break;
            }
        }
        return height;
    }

    /**
     * Moves the FLAME entry to the front of the same list, keeping the others in order; lists
     * under two items are returned as they are. With no break, the last FLAME match wins. Example:
     * [TUMBLE, ANIMAL, FLAME] becomes [FLAME, TUMBLE, ANIMAL].
     */
    private List<AiAlgoInfo.DownloadableBean> sortDownloadableBean(List<AiAlgoInfo.DownloadableBean> list) {
        if (list.size() >= 2) {
            int index = -1;
            for (int i = 0; i < list.size(); i++) {
                if (FIRE_DETECTION_TYPE.equals(list.get(i).algoType)) {
                    index = i;
                }
            }
            if (index != -1) {
                AiAlgoInfo.DownloadableBean bean = list.get(index);
                list.remove(index);
                list.add(0, bean);
            }
        }
        return list;
    }

    /**
     * Same FLAME-first reorder as sortDownloadableBean, for usable entries, also done in place.
     */
    private List<AiAlgoInfo.AvailableBean> sortAvailableBean(List<AiAlgoInfo.AvailableBean> list) {
        if (list.size() >= 2) {
            int index = -1;
            for (int i = 0; i < list.size(); i++) {
                if (FIRE_DETECTION_TYPE.equals(list.get(i).algoType)) {
                    index = i;
                }
            }
            if (index != -1) {
                AiAlgoInfo.AvailableBean bean = list.get(index);
                list.remove(index);
                list.add(0, bean);
            }
        }
        return list;
    }

    /**
     * Message code the handler turns into a timeout toast.
     */
    private static final int TIME_OUT = 0;

    /**
     * Asks the device for its algorithm package version and flags an upgrade when it is older than
     * maxVersion. Both versions keep the text before the first '-', drop the dots and parse as an
     * int. Example: "1.0.3-x" gives 103 and a maxVersion of "1.1.0-y" gives 110, so the badge is
     * set. A parse failure is ignored and the badge stays as it was.
     */
    public void getAlgoMallPkgInfo() {
        new CmdAlgoCustom(mCmdManager).getAlgoMallPkgInfo(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {

                AlgoMallPkgInfo algoMallPkgInfo = ModelConverter.convertXml(xml, AlgoMallPkgInfo.class);
                if (algoMallPkgInfo != null && !TextUtils.isEmpty(algoMallPkgInfo.pkgVersion)) {
                    String[] pkgVersion = algoMallPkgInfo.pkgVersion.split("-");
                    if (pkgVersion != null && pkgVersion.length > 0) {
                        try {
                            int currentVersion = Integer.parseInt(pkgVersion[0].replace(".", ""));
                            // maxVersion comes from the in-use entry in setView; setView calls
                            // this method only when that value is non-empty.
                            int cloudVersion = Integer.parseInt(maxVersion.split("-")[0].replace(".", ""));
                            if (currentVersion < cloudVersion) {
                                availableAdapter.setUpgrade(true);
                                availableAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                return super.onResponseStatus(responseStatus, intent);
            }
        });
    }


    /**
     * Main-looper handler used both for the timeout message and for scheduling statusRunnable.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT://超时
                    ToastUtil.showToast(AiAlgorithmActivity.this, getString(R.string.request_timeout));
                    // A timeout also closes the common progress dialog.
                    dismissCommonDialog();
                    break;
            }
        }
    };
    /**
     * When run, sends TIME_OUT unless the activity is already finishing.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                mHandler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    /**
     * Opens the promotion dialog for this device's chip. A click opens the web page only when the
     * url is non-empty and jumpType is "URL"; a null homeName is sent as "". Closing the dialog
     * destroys its banner.
     */
    public void showActivityDialog(List<DeviceActivityPage.PictureData> pictureDataList, DeviceActivityPage.AutoAlgo code) {
        AiAlgorithmActivityDialog mAcitivtiesDialog = new AiAlgorithmActivityDialog(this, pictureDataList, info.chipID);
        mAcitivtiesDialog.setListener(new AiAlgorithmActivityDialog.ClickOpenObsActiListener() {
            @Override
            public void onClick(String url, String title, String homeName) {
                Intent intent = new Intent(AiAlgorithmActivity.this, SimpleWebActivity.class);
                if (!TextUtils.isEmpty(url)) {
                    if ("URL".equals(code.jumpType)) {
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        intent.putExtra("EuropeTitle", homeName == null ? "" : homeName);
                        startActivity(intent);
                    }
                }
            }
        });
        mAcitivtiesDialog.show();
        mAcitivtiesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                mAcitivtiesDialog.destroyBanner();
            }
        });
    }

    /**
     * 101 and 102 reload algorithms whatever the result code. 999 is acted on only with RESULT_OK
     * and expects a data intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                mController.getAiAlgo();
                break;
            case 102:
                mController.getAiAlgo();
                break;
            case 999://人体检测升级 宠物识别 跌倒检测 人脸检测
                if (resultCode == RESULT_OK) {
                    mController.getAiAlgo();
                    // Kept so onBackPressed can return whichever result object the config screen
                    // sent.
                    algoMallPetIdentifyInfo = (AlgoMallPetIdentifyInfo) data.getSerializableExtra("algoMallPetIdentifyInfo");
                    algoMallFallDetectInfo = (AlgoMallFallDetectInfo) data.getSerializableExtra("algoMallFallDetectInfo");
                    algoMallFaceRecognitionInfo = (AlgoMallFaceRecognitionInfo) data.getSerializableExtra("algoMallFaceRecognitionInfo");
                    boolean isSuccess = data.getBooleanExtra("isSuccess", false);
                    // A successful config screen clears the upgrade flag and redraws the grid.
                    if (isSuccess) {
                        isUpgradeInit = true;
                        hasUpgrade = false;
                        availableAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Returns at most one result object, checked in order pet, then fall, then face. If all three
     * are null, no result is set.
     */
    @Override
    public void onBackPressed() {
        if (algoMallPetIdentifyInfo != null) {
            Intent intent = new Intent();
            intent.putExtra("algoMallPetIdentifyInfo", algoMallPetIdentifyInfo);
            setResult(RESULT_OK, intent);
        } else if (algoMallFallDetectInfo != null) {
            Intent intent = new Intent();
            intent.putExtra("algoMallFallDetectInfo", algoMallFallDetectInfo);
            setResult(RESULT_OK, intent);
        } else if (algoMallFaceRecognitionInfo != null) {
            Intent intent = new Intent();
            intent.putExtra("algoMallFaceRecognitionInfo", algoMallFaceRecognitionInfo);
            setResult(RESULT_OK, intent);

        }
        super.onBackPressed();
    }

    @Override
    protected void clickLeft() {
        // Routes the title bar's back button through onBackPressed, so the same result is set.
        onBackPressed();
    }

    /**
     * 需要注册的广播
     */
    @Override
    protected String[] getActions() {
        String[] action = new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP", "com.welteren.gcd10000.GET_DEVICES_STATE"};
        return action;
    }

    /**
     * Checks for an algorithm firmware upgrade for mAlgoType. The callback records whether one
     * exists and its version, then redraws the grid so the badge follows hasUpgrade.
     */
    public void initUpgradeInfo() {
        mUpgradeController = new AlgorithmUpgradeController(this, mDid, info, mAlgoType, mCmdManager, mCmdHandler);
        mUpgradeController.setNewCheckUpgradeCallback(new AlgorithmUpgradeController.NewCheckUpgradeCallback() {
            @Override
            public void onUpgrade(boolean isUpgrade, UPDATE_FIRMWARE updateFirmware, String content) {
                isUpgradeInit = true;
                hasUpgrade = isUpgrade;
                availableAdapter.notifyDataSetChanged();
                if (updateFirmware != null) {
                    latestVersion = updateFirmware.Version;
                }
            }
        });
        mUpgradeController.initFirmwareUpdate();
    }

    /**
     * 获取enableConfig对应字段 数据
     *
     * @param enableConfig enableConfig字段
     * @param algoType     算法
     */
    public static String getml(AlgoMallEnableConfigInfo enableConfig, String algoType) {
        // Builds one "false" tag for each named algorithm that is currently enabled. Input is
        // comma-separated: FallDetect gives TUMBLE, PetDetect ANIMAL, FaceReco FACE, FireDetect
        // FLAME. Other names and empty pieces are skipped. Example: "FallDetect,FireDetect" with
        // TUMBLE on and FLAME off yields only the TUMBLE tag. A null or empty algoType returns an
        // empty string.
        StringBuilder xml = new StringBuilder();
        xml.append("");
        //算法类型切割组装
        if (!TextUtils.isEmpty(algoType)) {
            String[] algoTypeArr = algoType.split(",");
            for (String s : algoTypeArr) {
                if (!TextUtils.isEmpty(s)) {
                    if ("FallDetect".equals(s)) {
                        if (enableConfig.TUMBLE) {
                            xml.append(PutXMLString.tag("TUMBLE", "false"));
                        }
                    } else if ("PetDetect".equals(s)) {
                        if (enableConfig.ANIMAL) {
                            xml.append(PutXMLString.tag("ANIMAL", "false"));
                        }
                    } else if ("FaceReco".equals(s)) {
                        if (enableConfig.FACE) {
                            xml.append(PutXMLString.tag("FACE", "false"));
                        }
                    } else if ("FireDetect".equals(s)) {
                        if (enableConfig.FLAME) {
                            xml.append(PutXMLString.tag("FLAME", "false"));
                        }
                    }
                }
            }
        }
        return xml.toString();
    }

    /**
     * 返回当前变更后的entableConfig
     */
    public static AlgoMallEnableConfigInfo getEnableConfig(AlgoMallEnableConfigInfo enableConfig, String algoType) {
        //算法类型切割组装
        if (!TextUtils.isEmpty(algoType)) {
            // Uses the same name-to-flag mapping as getml, but clears the flags on the object it
            // was given and returns that same object. Running both on one algoType makes the
            // returned config match the XML built.
            String[] algoTypeArr = algoType.split(",");
            for (String s : algoTypeArr) {
                if (!TextUtils.isEmpty(s)) {
                    if ("FallDetect".equals(s)) {
                        if (enableConfig.TUMBLE) {
                            enableConfig.TUMBLE = false;
                        }
                    } else if ("PetDetect".equals(s)) {
                        if (enableConfig.ANIMAL) {
                            enableConfig.ANIMAL = false;
                        }
                    } else if ("FaceReco".equals(s)) {
                        if (enableConfig.FACE) {
                            enableConfig.FACE = false;
                        }
                    } else if ("FireDetect".equals(s)) {
                        if (enableConfig.FLAME) {
                            enableConfig.FLAME = false;
                        }
                    }
                }
            }
        }

        return enableConfig;
    }

    /**
     * 显示唤醒弹窗 需要唤醒的算法等
     *
     * @param algoMallEnableConfigInfo enableConfig字段的内容
     * @param algoTypeAll              传入的算法 唤醒 包含全部的算法
     * @param isMove                   移动侦测是否需要唤醒
     * @return 需要唤醒的算法
     */
    public static String isShowEnableDialog(AlgoMallEnableConfigInfo algoMallEnableConfigInfo, String algoTypeAll, boolean isMove) {
        // Lists the display names of the named algorithms that are enabled, for a wake-up prompt;
        // a null config gives an empty string.
        if (algoMallEnableConfigInfo == null) {
            return "";
        }
        //算法类型切割组装
        String[] algoTypeArr = algoTypeAll.split(",");
        // Names are joined with "、". PeopleDetect depends only on isMove, not on a config flag.
        // Example: "FallDetect,PeopleDetect" with TUMBLE on and isMove true gives the two
        // localized names joined by "、".
        StringBuilder algoType = new StringBuilder();
        for (String s : algoTypeArr) {
            if (!TextUtils.isEmpty(s)) {
                if ("FallDetect".equals(s)) {
                    if (algoMallEnableConfigInfo.TUMBLE) {
                        algoType.append(TextUtils.isEmpty(algoType.toString()) ? MyApplication.app.getString(R.string.FallDetect) : "、" + MyApplication.app.getString(R.string.FallDetect));
                    }
                } else if ("PetDetect".equals(s)) {
                    if (algoMallEnableConfigInfo.ANIMAL) {
                        algoType.append(TextUtils.isEmpty(algoType.toString()) ? MyApplication.app.getString(R.string.PetDetect) : "、" + MyApplication.app.getString(R.string.PetDetect));
                    }
                } else if ("FaceReco".equals(s)) {
                    if (algoMallEnableConfigInfo.FACE) {
                        algoType.append(TextUtils.isEmpty(algoType.toString()) ? MyApplication.app.getString(R.string.FaceReco) : "、" + MyApplication.app.getString(R.string.FaceReco));
                    }
                } else if ("FireDetect".equals(s)) {
                    if (algoMallEnableConfigInfo.FLAME) {
                        algoType.append(TextUtils.isEmpty(algoType.toString()) ? MyApplication.app.getString(R.string.FireDetect) : "、" + MyApplication.app.getString(R.string.FireDetect));
                    }
                } else if ("PeopleDetect".equals(s)) {
                    if (isMove) {
                        algoType.append(TextUtils.isEmpty(algoType.toString()) ? MyApplication.app.getString(R.string.PeopleDetect) : "、" + MyApplication.app.getString(R.string.PeopleDetect));
                    }
                }
            }
        }
        return algoType.toString();
    }

    /**
     * Cloud package version of the algorithm in use, set in setView and compared in
     * getAlgoMallPkgInfo.
     */
    private String maxVersion = "";

    /**
     * Type of the non-HUMAN algorithm in use. It stays empty until setView finds one and drives
     * every status query and status write.
     */
    private String usingType = "";

    /**
     * Calling this repeatedly still leaves a single pending poll, because the old one is removed
     * before the new one is posted five seconds out.
     */
    public void startRunnable() {
        if (mHandler != null) {
            mHandler.removeCallbacks(statusRunnable);
            mHandler.postDelayed(statusRunnable, 5000);
        }
    }

    public void getAlgoMallAISubProcessStatus() {
        // 跌倒和宠物算法查询状态时使用专用名称
        String statusType;
        // TUMBLE and ANIMAL are queried as FallDetectState and PetIdentifyState; other types, such
        // as FLAME, are sent as they are.
        if (FALL_DETECTION_TYPE.equals(usingType)) {
            statusType = "FallDetectState";
        } else if (PET_IDENTIFICATION_TYPE.equals(usingType)) {
            statusType = "PetIdentifyState";
        } else {
            statusType = usingType;
        }
        new CmdAlgoCustom(mCmdManager).getAlgoMallAISubProcessStatus(mDid, statusType, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                try {
                    // Writes the returned code to the in-use entry as a string. Code "66052" picks
                    // the height measured for the "useing" label; any other code picks the
                    // "being_installed" label height. Any exception while parsing or updating is
                    // ignored.
                    AlgoMallAISubProcessStatusInfo algoMallAISubProcessStatusInfo = ModelConverter.convertXml(xml, AlgoMallAISubProcessStatusInfo.class);
                    for (AiAlgoInfo.AvailableBean bean : mAiAlgoInfo.data.available) {
                        if (usingType.equals(bean.algoType)) {
                            bean.statusCode = algoMallAISubProcessStatusInfo.statusCode + "";
                            if (!"66052".equals(bean.statusCode)) {
                                availableAdapter.usingHeight = installHeight;
                            } else {
                                availableAdapter.usingHeight = useingHeight;
                            }
                        }
                    }
                    availableAdapter.setList(mAiAlgoInfo.data.available);
                    availableAdapter.notifyDataSetChanged();
                } catch (Exception e) {

                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                // An error status also writes its code into the in-use entry, but leaves the label
                // height unchanged.
                if (responseStatus != null) {
                    for (AiAlgoInfo.AvailableBean bean : mAiAlgoInfo.data.available) {
                        if (usingType.equals(bean.algoType)) {
                            bean.statusCode = responseStatus.statusCode;
                        }
                    }
                    availableAdapter.setList(mAiAlgoInfo.data.available);
                    availableAdapter.notifyDataSetChanged();
                }
                return super.onResponseStatus(responseStatus, intent);
            }
        });
    }


    /**
     * Queries status and reschedules itself every five seconds; only onPause or the next
     * startRunnable removes it.
     */
    public Runnable statusRunnable = new Runnable() {
        @Override
        public void run() {
            getAlgoMallAISubProcessStatus();
            mHandler.postDelayed(this, 5 * 1000);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while the screen is paused; within this class, polling starts again only
        // through startRunnable.
        if (mHandler != null) {
            mHandler.removeCallbacks(statusRunnable);
        }
    }
}
