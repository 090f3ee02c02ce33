/*
 * Lets the user view a device's live stream and mark which cells of an 18-row by 32-column grid
 * count for motion detection, then writes that grid back to the device. The grid arrives as a list
 * of 32-bit values in the intent's ECPIRInfoParam; initData unpacks it into cell coordinates that
 * seed the overlay view, and savePirData packs the overlay's cells back into 18 values and sends
 * them with a set command. onResume opens a peer connection whose handle is kept in mhandle, and
 * onPause logs it out and resets the handle, so every resume reconnects. Rotation swaps between a
 * portrait layout and a full-screen landscape layout and resizes the player to 16:9 each time.
 */
package com.velleno.p6slite.linkwill.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.rallaria.easycamsdk.EasyCamApi;
import com.velleno.p6slite.R;
import com.velleno.p6slite.linkwill.adapter.VthreeGridViewAdapter;
import com.velleno.p6slite.linkwill.easycam.ECCommander;
import com.velleno.p6slite.linkwill.easycam.ECPeerConnector;
import com.velleno.p6slite.linkwill.easycam.ECSetPIRInfoCommand;
import com.velleno.p6slite.linkwill.model.ECPIRInfoParam;
import com.velleno.p6slite.linkwill.utils.BroastAddr;
import com.velleno.p6slite.linkwill.utils.ChessHandler;
import com.velleno.p6slite.linkwill.widget.LinkCustomAlertDialog;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.linkwill.widget.StationGridView;
import com.velleno.p6slite.utils.DisplayCutoutUtils;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.linkwill.LinkWillDetectionAreaGridView;
import com.velleno.p6slite.view.linkwill.LinkWillDetectionAreaMoveView;
import com.velleno.p6slite.view.linkwill.LinkWillDetectionAreaMoveView.XYLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Screen for drawing the detection area; its orientation changes are handled in
 * onConfigurationChanged, which swaps the two layouts in place.
 */
public class LinkPirAreaActivity extends FragmentActivity {

    /**
     * Passed to terminateConnection and stored by ECTerminateTask.
     */
    private static final int TERMINATE_TYPE_FAIL = 2;
    private Monitor mPirMonitor;
    private LinkLoadingDialog mLoadingDialog;
    private String did;
    private String password;
    /**
     * Local handle of the current peer connection; -1 means none, which is what onResume checks
     * before connecting and what terminateConnection restores.
     */
    private int mhandle = -1;
    private EasyCamPeerConnector peerConnector;
    private ECPIRInfoParam mPIRInfoParam;
    private LinkWillDetectionAreaGridView dialog_move_view;

    private RelativeLayout mRlALLSelectLayout;
    private RelativeLayout mRlCleanLayout;
    private ImageView mIvCleanDis;
    private ImageView mIvAllSelect;
    private ImageView mIvFullScreen;
    private ImageView mIvEraserImage;
    private ImageView mSelectALLland;
    private ImageView mIvCleanDisLand;
    private ImageView iv_eraser_land;

    private RelativeLayout mPlayerLayout;
    private RelativeLayout rl_player;
    private RelativeLayout mTopTitleLayout;
    private RelativeLayout mTopLayoutLand;
    private LinearLayout mBottomLayout;
    private RelativeLayout mRlLandControlPirLayout;
    private Button mBtnSavePir;
    private TextView mTxPortraitSave;

    private LinearLayout mVerBackLayout;
    private LinearLayout mLandBackLayout;

    /**
     * 1 while the portrait layout is shown, 0 in landscape; the full-screen button reads it to
     * choose the orientation to request.
     */
    private int dispMode;
    protected LinkWillDetectionAreaMoveView mMoveView;

    /**
     * Grid cell under the finger at ACTION_DOWN, and later the start of the next straight stroke;
     * upPosition is the latest cell seen on MOVE or UP, or -1 right after DOWN.
     */
    private int downPosition;
    private int upPosition;

    /**
     * Selected cells keyed by cell index (row * 32 + column); only keys matter, values are always
     * true.
     */
    private HashMap<Integer, Boolean> mPositionMap = new HashMap<>();
    private StationGridView stationGridView;
    private ChessHandler mChessHandler;
    /**
     * Scratch list of single bits, one per cell in row-major order, reused by binaryToDecimal and
     * savePirData.
     */
    private List<Long> integersList = new ArrayList<>();
    /**
     * 18 rows of 32 cells give 576 cells, which is the 18 values of 32 bits each that savePirData
     * produces.
     */
    private int mNumberRows = 18;
    private int mNumberColumns = 32;
    private boolean isRubberDis = false;
    private boolean isSelectEraser = false;
    /**
     * Cells decoded from the device's area; handed to mMoveView in initData.
     */
    protected Set<XYLocation> mRectSet = new HashSet<>();
    private VthreeGridViewAdapter vthreeGridViewAdapter;

    private View statusBarView;
    private ViewGroup decorViewGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_pir_area_layout);

        // Runs before any view lookups because it only touches the window and decor view, not the
        // layout.
        setTitleColor();
        mPlayerLayout = (RelativeLayout) findViewById(R.id.link_pir_area_player_container);
        rl_player = (RelativeLayout) findViewById(R.id.rl_player);
        mPirMonitor = (Monitor) findViewById(R.id.link_pir_area_monitor);
        stationGridView = (StationGridView) findViewById(R.id.gridView_link_area);

        mRlALLSelectLayout = (RelativeLayout) findViewById(R.id.rl_all_dis_layout);
        mRlCleanLayout = (RelativeLayout) findViewById(R.id.rl_clean_dis_layout);
        mIvCleanDis = (ImageView) findViewById(R.id.iv_clean_dis);
        mIvAllSelect = (ImageView) findViewById(R.id.iv_all_select);
        mIvFullScreen = (ImageView) findViewById(R.id.iv_activity_vThree_change_size);
        mTopTitleLayout = (RelativeLayout) findViewById(R.id.rl_link_pir_area_layout);
        mBottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_pir_area_layout);
        mTopLayoutLand = (RelativeLayout) findViewById(R.id.rl_land_head_layout);
        mRlLandControlPirLayout = (RelativeLayout) findViewById(R.id.activity_vThree_control_layout_land);
        mBtnSavePir = (Button) findViewById(R.id.btn_land_save);
        mTxPortraitSave = (TextView) findViewById(R.id.link_pir_area_right_save);
        mVerBackLayout = (LinearLayout) findViewById(R.id.ll_link_pir_area_top_back_layout);
        mLandBackLayout = (LinearLayout) findViewById(R.id.ll_play_back_land_layout);
        mIvCleanDisLand = (ImageView) findViewById(R.id.iv_clean_dis_land);
        iv_eraser_land = (ImageView) findViewById(R.id.iv_eraser_land);
        mSelectALLland = (ImageView) findViewById(R.id.iv_select_all_land);
        mIvEraserImage = (ImageView) findViewById(R.id.iv_eraser);
        dialog_move_view = (LinkWillDetectionAreaGridView) findViewById(R.id.dialog_move_view);

        did = getIntent().getStringExtra("did");
        password = getIntent().getStringExtra("password");
        mPIRInfoParam = (ECPIRInfoParam) getIntent().getSerializableExtra("PIRInfoParam");
        // The monitor is bound and registered for audio/video only when a device id came with the
        // intent.
        if (!TextUtils.isEmpty(did)) {
            setMonitor(did, 0, mPirMonitor);
            regMonitor(did, 0, mPirMonitor);
        }
        // Overlay that draws and edits the selected cells, stretched over the whole player
        // container.
        mMoveView = new LinkWillDetectionAreaMoveView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mMoveView.setLayoutParams(params);
        rl_player.addView(mMoveView);

        // Not cancelable at first; onPreparedConnection makes it cancelable and lets a cancel
        // finish the screen.
        mLoadingDialog = new LinkLoadingDialog.Builder(this).setCancelable(false).create();
        // Called after the views are found because the inset listener pads mTopTitleLayout.
        applyAndroid16EdgeToEdge();
        // Created here so onResume, which runs after onCreate, can start the connection.
        peerConnector = new EasyCamPeerConnector();
        // Portrait layout and player size are applied before the area data is loaded into the
        // overlay.
        showPortraitUi();
        initData();
        initListener();
    }

    /**
     * Below VANILLA_ICE_CREAM, makes the status bar translucent and lays a view of the status
     * bar's height, filled with the theme's button colour, across the top of the decor view;
     * showLandUi removes it and showPortraitUi puts it back.
     */
    private final void setTitleColor() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            decorViewGroup = (ViewGroup) getWindow().getDecorView();

            statusBarView = new View(getWindow().getContext());
            int statusBarHeight = DisplayCutoutUtils.getStatusBarHeight(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            params.gravity = Gravity.TOP;
            statusBarView.setLayoutParams(params);
            statusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.link_btn_next_bg_color));
            decorViewGroup.addView(statusBarView);
        }
    }

    /**
     * From VANILLA_ICE_CREAM up, draws behind transparent system bars and pads views by hand from
     * window insets; older versions return at once and rely on setTitleColor instead.
     */
    private void applyAndroid16EdgeToEdge() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarDividerColor(Color.TRANSPARENT);
        getWindow().setStatusBarContrastEnforced(false);
        getWindow().setNavigationBarContrastEnforced(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightNavigationBars(true);

        View contentView = findViewById(R.id.link_pir_area_root);
        contentView.setFitsSystemWindows(false);
        // The original paddings are captured once so each inset dispatch adds to the layout's own
        // padding rather than to padding already grown by an earlier dispatch.
        final int contentLeft = contentView.getPaddingLeft();
        final int contentTop = contentView.getPaddingTop();
        final int contentRight = contentView.getPaddingRight();
        final int contentBottom = contentView.getPaddingBottom();
        final int headerLeft = mTopTitleLayout.getPaddingLeft();
        final int headerTop = mTopTitleLayout.getPaddingTop();
        final int headerRight = mTopTitleLayout.getPaddingRight();
        final int headerBottom = mTopTitleLayout.getPaddingBottom();
        // Sides and bottom of the root take the larger of the status/cutout and navigation insets;
        // the top of the root is left as laid out and only the header grows by the status bar
        // height, so its background runs under the bar. Example: a 24 px status bar and 48 px
        // navigation bar add 24 to the header's top and 48 to the root's bottom.
        ViewCompat.setOnApplyWindowInsetsListener(contentView, (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.statusBars()
                    | WindowInsetsCompat.Type.displayCutout());
            Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            view.setPadding(
                    contentLeft + Math.max(systemBars.left, navigationBars.left),
                    contentTop,
                    contentRight + Math.max(systemBars.right, navigationBars.right),
                    contentBottom + navigationBars.bottom);
            mTopTitleLayout.setPadding(headerLeft, headerTop + systemBars.top, headerRight, headerBottom);
            return insets;
        });
        // Forces an inset pass now so the listener sets padding without waiting for the next
        // system change.
        ViewCompat.requestApplyInsets(contentView);
    }

    /**
     * Builds the cell handler for a 32 by 18 board, then fills it and the overlay from the
     * intent's area; without the parameter the screen shows a load error whose OK closes it.
     */
    private void initData() {
        mChessHandler = new ChessHandler(mNumberColumns, mNumberRows);
        if (mPIRInfoParam != null) {
            List<Long> aiDetRoi = mPIRInfoParam.getmAiDetRoi();
            binaryToDecimal(aiDetRoi);
            mMoveView.setDateSet(mRectSet);
        } else {
            showErrorDialog("",getString(R.string.link_doorbell_setting_get_param_fail));
        }
    }

    /**
     * Unpacks each value into 32 bits, most significant first, so bit index i in the flattened
     * list maps to column i % 32 and row i / 32; each set bit is recorded in mPositionMap, in the
     * cell handler and in mRectSet. Example: a first value of 2^31 + 1 selects cells (0,0) and
     * (31,0); the top bit of the second value selects (0,1).
     */
    public void binaryToDecimal(List<Long> aiDetRoi) {
        // 只记录所选区域  没选择的区域全部置为0
        integersList.clear();
        // An empty list selects nothing and leaves all three stores as they were.
        if (aiDetRoi.size() > 0) {
            for (int i = 0; i < aiDetRoi.size(); i++) {
                // 每个值按从高位到低位拆成32个位
                for (int j = 31; j >= 0; j--) {
                    // Unsigned shift then mask isolates bit j of the long; only the low 32 bits
                    // are read, so higher bits of a value are ignored.
                    Long temp1 = (aiDetRoi.get(i) >>> j) & 1;
                    integersList.add(temp1);
                }
            }

            if (integersList.size() > 0) {
                for (int i = 0, j = integersList.size(); i < j; i++) {
                    // 记录选择区域
                    if (integersList.get(i) == 1) {
                        mPositionMap.put(i, true);
                        // Row-major layout with 32 columns: index 70 gives column 6, row 2.
                        int indexX = i % mNumberColumns;
                        int indexY = i / mNumberColumns;
                        mChessHandler.selectPosition(indexX, indexY);
                        XYLocation xyLocation = new XYLocation(indexX, indexY);
                        mRectSet.add(xyLocation);
                    }
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Connects only when no handle is held and no attempt is already running, so a resume
        // during a pending connect does not start a second one.
        if (mhandle < 0) {
            if (!peerConnector.isConnecting()) {
                mhandle = peerConnector.start(did, password);
            }
        }
    }

    @Override
    protected void onPause() {
        // Logs out whatever handle is held and clears mhandle, so the next onResume opens a fresh
        // connection.
        terminateConnection(true, TERMINATE_TYPE_FAIL);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the binding made in onCreate: the monitor stops receiving, the device stream is
        // closed and the monitor is reset to an empty id and channel -1.
        unRegMonitor(did, 0, mPirMonitor);
        DevicesManage.getInstance().easyCamCloseStream(did);
        clearMonitor(mPirMonitor);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape returns to portrait instead of leaving; only back in portrait finishes
        // the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!isFinishing()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Binds the monitor view to a device id and channel; regMonitor then registers it with the
     * device manager as the audio/video listener for that pair.
     */
    private void setMonitor(String did, int channel, Monitor monitor) {
        monitor.setDID(did);
        monitor.setMchannel(channel);
    }

    private void regMonitor(String did, int channel, Monitor monitor) {
        DevicesManage.getInstance().regAVListener(did, channel, monitor);
    }

    private void unRegMonitor(String did, int channel, Monitor monitor) {
        DevicesManage.getInstance().unregAVListener(did, channel, monitor);
    }


    /**
     * Resets the monitor to an empty id and channel -1 after it has been unregistered.
     */
    private void clearMonitor(Monitor monitor) {
        monitor.setDID("");
        monitor.setMchannel(-1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横向 全屏
            showLandUi();
        } else {
            //竖向
            showPortraitUi();
        }
    }

    /**
     * Full-screen layout: hides the portrait bars, shows the landscape controls, sets the
     * fullscreen flag and removes the status bar view, then sizes the player 16:9 from the
     * screen's short side. Example: heightPixels 1080 gives a 1920 by 1080 player.
     */
    private void showLandUi() {
        dispMode = 0;
        mTopTitleLayout.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.GONE);
        mTopLayoutLand.setVisibility(View.VISIBLE);
        mRlLandControlPirLayout.setVisibility(View.VISIBLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (decorViewGroup != null) {
            decorViewGroup.removeView(statusBarView);
        }

        final WindowManager windowManager = getWindowManager();
        final DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        // In landscape the display height is the short side, so it becomes the player's height.
        final int width = outMetrics.heightPixels;
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mPlayerLayout.getLayoutParams());
        layoutParams.width = width * 16 / 9;
        layoutParams.height = width;
        layoutParams.gravity = Gravity.CENTER;
        mPlayerLayout.setLayoutParams(layoutParams);

        // The grid overlay is re-measured with the new player size half a second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog_move_view.retMeasure(layoutParams.width, layoutParams.height);
            }
        }, 500);
    }

    /**
     * Portrait layout: shows the title and bottom bars, hides landscape controls and sizes the
     * player to the screen width at 16:9. Example: 1080 px wide gives height 1080 * 9 / 16 = 607
     * after integer division.
     */
    private void showPortraitUi() {
        dispMode = 1;
        mTopTitleLayout.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.VISIBLE);
        mTopLayoutLand.setVisibility(View.GONE);
        mRlLandControlPirLayout.setVisibility(View.GONE);

        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Removed before re-adding because a view that already has a parent cannot be added again;
        // this keeps a single status bar view across rotations.
        if (decorViewGroup != null) {
            decorViewGroup.removeView(statusBarView);
            decorViewGroup.addView(statusBarView);
        }

        final WindowManager windowManager = getWindowManager();
        final DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        final int width = outMetrics.widthPixels;
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mPlayerLayout.getLayoutParams());
        layoutParams.width = width;
        layoutParams.height = width * 9 / 16;
        layoutParams.gravity = Gravity.CENTER;
        mPlayerLayout.setLayoutParams(layoutParams);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog_move_view.retMeasure(layoutParams.width, layoutParams.height);
            }
        }, 500);

    }

    /**
     * Wires the buttons: select-all and clear-all, eraser toggles, rotation, save, back, and the
     * touch handler that paints cells on the grid.
     */
    void initListener() {
        mSelectALLland.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectALL();
            }
        });
        mRlALLSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectALL();
            }
        });
        mRlCleanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //全部清除
                showCleanDialog();

            }
        });
        mIvCleanDisLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 全部清除
                showCleanDialog();
            }
        });
        iv_eraser_land.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both eraser buttons flip the same flag and mirror it into the overlay's isClear,
                // and both icons take the new selected state so portrait and landscape controls
                // stay in step.
                if (isSelectEraser) {
                    isSelectEraser = false;
                    mMoveView.isClear = false;
                } else {
                    isSelectEraser = true;
                    mMoveView.isClear = true;
                }
                mIvEraserImage.setSelected(isSelectEraser);
                iv_eraser_land.setSelected(isSelectEraser);
            }
        });
        // Only requests an orientation; the layout switch itself happens in
        // onConfigurationChanged.
        mIvFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换全屏/竖屏
                if (dispMode == 1) {
                    //当前竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    //当前全屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }

            }
        });

        mBtnSavePir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //全屏保存
                savePirData();

            }
        });

        mTxPortraitSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 半屏 保存
                savePirData();

            }
        });

        mVerBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //竖屏返回
                finish();
            }
        });

        mLandBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换为竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        });


        // Paints cells as the finger moves: each touched cell is selected, and if the stroke stays
        // in the start cell's row or column, every cell between start and current is filled in;
        // the eraser mode instead removes the touched cell. The event is always consumed.
        stationGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Cell index under the touch point; a negative value means the point is on no
                // cell.
                int position = stationGridView.pointToPosition((int) event.getX(), (int) event.getY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //记录按下时的position
                        downPosition = position;
                        upPosition = -1;
                        break;

                    // MOVE is treated like UP, so upPosition tracks the finger continuously and
                    // lines fill while dragging.
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        //记录抬起时的position
                        upPosition = position;
                        break;
                    default:
                        break;
                }

                // Eraser mode only removes cells already in mPositionMap and then refreshes the
                // grid; it skips the line logic below.
                if (isSelectEraser) {
                    if (position > 0) {
                        if (mPositionMap.containsKey(position)) {
                            mPositionMap.remove(position);
                            int indexX = position % mNumberColumns;
                            int indexY = position / mNumberColumns;
                            mChessHandler.onSelectPosition(indexX, indexY);
                        }
                        vthreeGridViewAdapter.notifyDataSetChanged();
                    }
                } else {
                    // The current cell is selected first; the line loops below stop one short of
                    // their end cell, which is this one.
                    if (position >= 0) {
                        mPositionMap.put(position, true);
                        int indexX = position % mNumberColumns;
                        int indexY = position / mNumberColumns;
                        mChessHandler.selectPosition(indexX, indexY);
                    }

                    //如果按下时的点position 和 抬起时的点position 都不等于 -1
                    if (downPosition >= 0 && upPosition >= 0) {
                        // Row check. Example: down at 34 and current at 38 are both row 1, so
                        // cells 34 to 37 are added and 38 was already added above.
                        int downRows = downPosition / mNumberColumns;
                        int upRows = upPosition / mNumberColumns;
                        boolean isLine = false;
                        if (downRows == upRows) {
                            isLine = true;
                            //如果抬起的position 大于按下的position， 将按下、抬起位置之间的所有position都记录下来
                            if (downPosition < upPosition) {
                                for (int i = downPosition; i < upPosition; i++) {
                                    mPositionMap.put(i, true);
                                    int indexX = i % mNumberColumns;
                                    int indexY = i / mNumberColumns;
                                    mChessHandler.selectPosition(indexX, indexY);
                                }
                            } else {
                                //抬起的position 小于按下的position， 将按下、抬起位置之间的所有position都记录下来
                                for (int i = upPosition; i < downPosition; i++) {
                                    mPositionMap.put(i, true);
                                    int indexX = i % mNumberColumns;
                                    int indexY = i / mNumberColumns;
                                    mChessHandler.selectPosition(indexX, indexY);
                                }
                            }
                        }

                        // 如果按下和抬起的列数相同  将按下、抬起位置之间的所有position都记录下来
                        if (downPosition % mNumberColumns == upPosition % mNumberColumns) {
                            // Column check steps by 32. Example: down at 2 and current at 66 share
                            // column 2, so cells 2 and 34 are added. When down equals up both
                            // checks match but the loops run zero times.
                            isLine = true;
                            if (downPosition < upPosition) {
                                for (int i = downPosition; i < upPosition; i += mNumberColumns) {
                                    mPositionMap.put(i, true);
                                    int indexX = i % mNumberColumns;
                                    int indexY = i / mNumberColumns;
                                    mChessHandler.selectPosition(indexX, indexY);
                                }
                            } else {
                                for (int i = upPosition; i < downPosition; i += mNumberColumns) {
                                    mPositionMap.put(i, true);
                                    int indexX = i % mNumberColumns;
                                    int indexY = i / mNumberColumns;
                                    mChessHandler.selectPosition(indexX, indexY);
                                }
                            }
                        }

                        //既不同行也不同列时，以当前position作为新的起点
                        if (!isLine) {
                            // A diagonal move restarts the stroke at the current cell, so later
                            // moves draw lines from here.
                            downPosition = position;
                        }

                        // Cells the handler reports as selected are copied into mPositionMap by
                        // row * 32 + column before the grid is refreshed.
                        if (mChessHandler.calculateSelectList().size() > 0) {
                            for (ChessHandler.Item item : mChessHandler.calculateSelectList()) {
                                int itemPosition = item.getPositionY() * mNumberColumns + item.getPositionX();
                                mPositionMap.put(itemPosition, true);
                            }
                        }
                        vthreeGridViewAdapter.notifyDataSetChanged();
                    }

                }
                return true;
            }
        });


        mIvEraserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelectEraser) {
                    isSelectEraser = false;
                    mMoveView.isClear = false;

                } else {
                    isSelectEraser = true;
                    mMoveView.isClear = true;

                }
                mIvEraserImage.setSelected(isSelectEraser);
                iv_eraser_land.setSelected(isSelectEraser);
            }
        });

    }

    /**
     * Select-all and clear-all act on the overlay's own set, which is what savePirData reads.
     */
    private void selectALL() {
        mMoveView.putAllSet();
    }

    /**
     * Clearing runs only after the user confirms; it empties the cell handler and the overlay set,
     * and the dialog cannot be dismissed without choosing a button.
     */
    private void showCleanDialog() {
        LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(LinkPirAreaActivity.this)
                .setMessage(getString(R.string.link_video_area_delete_all_alert))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mChessHandler.clear();
                        mMoveView.clearSet();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 将位置的点存入ECPIRInfoParam里面，然后接口去保存就可以了
     */
    private void savePirData() {
        // The loading dialog stays up until the command's success or fail callback dismisses it.
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.toShow();
        ArrayList<Long> mList = new ArrayList<>();
        // The saved area comes from the overlay's set, not from mPositionMap.
        int size = mMoveView.getDateSet().size();
        if (size > 0) {
            integersList.clear();
            // 576 zero bits, one per cell of the 18 by 32 grid, row-major.
            for (int i = 0; i < 576; i++) {
                integersList.add(0l);
            }
            for (XYLocation location : mMoveView.getDateSet()) {
                // Locations must lie inside the 32 by 18 grid for set() to find an index.
                int position = location.indexY * 32 + location.indexX;
                integersList.set(position, 1L);
            }

            // Packs each run of 32 bits into one value: num counts 1 to 32 within a row and a set
            // bit adds 2^(32 - num), so column 0 is the highest bit and column 31 is 2^0, matching
            // how binaryToDecimal unpacks. Example: row 0 with columns 0 and 31 selected yields
            // 2147483649.
            long sum = 0;
            int num = 1;
            for (int i = 0, j = integersList.size(); i < j; i++) {
                // The 32nd bit of each row (i = 31, 63, ...) closes the row: its bit is added, the
                // value is appended and the counters reset, giving 18 values.
                if ((i + 1) % 32 != 0) {
                    if (integersList.get(i) == 1L) {
                        sum += Math.pow(2.0, (double) (32 - num));
                    }
                    num++;
                } else {
                    if (integersList.get(i) == 1L) {
                        sum += Math.pow(2.0, (double) (32 - num));
                    }
                    num = 1;
                    mList.add(sum);
                    sum = 0;
                }
            }
        } else {
            // With no cells selected, 18 zero values are sent so the device gets a full, empty
            // area.
            for (int i = 0; i < 18; i++) {
                mList.add(0l);
            }
        }

        // Replaces the area in the parameter from the intent, keeping its other settings, and
        // sends it on the current handle.
        mPIRInfoParam.setmAiDetRoi(mList);
        final EasyCamSetPIRInfoCommand command = new EasyCamSetPIRInfoCommand(mhandle, mPIRInfoParam);
        // A negative send result is reported at once; otherwise the outcome arrives in
        // EasyCamSetPIRInfoCommand's callbacks.
        if (ECCommander.getInstance().send(command) < 0) {
            showErrorDialog("",getString(R.string.link_setting_set_param_fail));
        }
    }


    /**
     * Drops the failed connection, then shows a dialog whose cancel finishes the screen and whose
     * positive button retries with the stored id and password.
     */
    private void onConnectFail(int errCode, String uid) {
        // 连接失败
        Log.d("LinkBell", "Connect fail:" + errCode);
        terminateConnection(true, TERMINATE_TYPE_FAIL);
        String message = getString(R.string.device_connect_failed);
        String buttonText = getString(R.string.reTry);
        // Timeout keeps the retry label; wrong password and too many connections clear it.
        switch (errCode) {
            case -1:// 超时
                message = getString(R.string.request_timeout);
                break;
            case -2:// 密码错误
                message = getString(R.string.tips_wifi_wrongpassword);
                buttonText = null;
                break;
            case -3:// 连接数过多
                message = getString(R.string.connstus_connection_too_many);
                buttonText = null;
                break;
            default:
                break;
        }
        // The dialog is only shown while the activity is alive; the connection is dropped either
        // way.
        if (!this.isFinishing()) {
            LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(LinkPirAreaActivity.this)
                    .setTitle(R.string.link_dialog_Unfortunately)
                    .setMessage(message)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The retry's new handle is stored so onConnectResult accepts its
                            // result.
                            mhandle = peerConnector.retry();
                        }
                    })
                    .create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Snapshots the current handle into a logout task on a background thread, then clears mhandle;
     * the task works from its copy, so clearing here does not affect it.
     */
    private synchronized void terminateConnection(boolean immediately, int type) {
        new ECTerminateTask(mhandle).executeOnExecutor(Executors.newCachedThreadPool(), type);
        mhandle = -1;
    }

    /**
     * Connector that remembers the id and password for retry and drives the loading dialog and
     * stream opening from connection callbacks.
     */
    private class EasyCamPeerConnector extends ECPeerConnector {

        /**
         * Thirty seconds, in milliseconds.
         */
        static final int CONNECT_TIMEOUT = 30 * 1000;
        private String mUid;
        private String mPassword;

        public int start(String uid, String password) {
            Log.d("LinkBell", "Start connect to peer:" + uid);
            mUid = uid;
            mPassword = password;
            // Starts an attempt and returns its local handle, which onResume and retry store in
            // mhandle.
            return super.start(7, uid, password,
                    BroastAddr.getAddr(LinkPirAreaActivity.this), CONNECT_TIMEOUT, 1, 0);
        }

        public int retry() {
            return start(mUid, mPassword);
        }

        /**
         * Shows the loading dialog while connecting; cancelling it closes the screen.
         */
        @Override
        protected void onPreparedConnection(int localHandle, String peerId) {
            if (!isFinishing()) {
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                mLoadingDialog.toShow();
            }
        }

        /**
         * Results for any handle other than mhandle are dropped, which filters out attempts that
         * were terminated or replaced. On success the device stream is opened on that handle; any
         * other code goes to onConnectFail.
         */
        @Override
        protected void onConnectResult(int localHandle, String peerId, int iotcSessionID, int channel,
                                       int stream, int errCode) {
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                if (mhandle != localHandle) {
                    Log.d("LinkBell", "Ignore old connect result");
                    return;
                }

                if (errCode == 0) {
                    Log.e("tanyi", "onConnectResult " + errCode);
                    //连接成功
                    mhandle = localHandle;
                    DevicesManage.getInstance().easyCamOpenStream(mhandle, mUid, 1, 0);
                } else {
                    //连接失败
                    onConnectFail(errCode, peerId);
                }
            }
        }

        @Override
        protected void onConnectCancelled(String peerId, boolean timeout) {
            // Without braces only the dismiss is guarded; the finish or failure below runs even
            // while finishing.
            if (!isFinishing())
                mLoadingDialog.toDismiss();
            // A cancel that was not a timeout closes the screen; a timeout is reported as error
            // -1.
            if (!timeout) {
                finish();
            } else {
                onConnectFail(-1, peerId);
            }
        }
    }

    /**
     * Background logout of one local handle; the first execute argument is the terminate type,
     * kept in mType.
     */
    private class ECTerminateTask extends AsyncTask<Integer, Void, Void> {

        private int mLocalHandle;
        private int mType = 0;

        private ECTerminateTask(int localHandle) {
            mLocalHandle = localHandle;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            // Expects exactly one argument, as terminateConnection always passes.
            mType = integers[0];
            Log.d("LinkBell", "start logout, handle:" + mLocalHandle);
            int ret = EasyCamApi.getInstance().logOut(mLocalHandle);
            Log.d("LinkBell", "logout complete, return = " + ret + ", handle = " + mLocalHandle);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    /**
     * Set command whose callbacks close the loading dialog and report the save result, skipped
     * once the screen is finishing.
     */
    private class EasyCamSetPIRInfoCommand extends ECSetPIRInfoCommand {


        EasyCamSetPIRInfoCommand(int localHandle, ECPIRInfoParam specialParam) {
            super(localHandle, specialParam);
        }

        @Override
        protected void onCommandSuccess(ECSetPIRInfoCommand command, ECPIRInfoParam specialParam) {
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                ToastUtil.showToast(LinkPirAreaActivity.this, getString(R.string.ptz_set_success));
            }
        }

        /**
         * A failed save shows an error dialog whose OK closes the screen.
         */
        @Override
        protected void onCommandFail(int errorCode) {
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                showErrorDialog("",getString(R.string.link_setting_set_param_fail));
            }
        }
    }

    /**
     * Non-cancelable dialog with a single OK that dismisses and finishes the screen, so every
     * error shown through it ends this screen.
     */
    private void showErrorDialog(String title, String content) {
        LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(LinkPirAreaActivity.this)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Wraps the base context through LocalManageUtil.setLocal before the activity is built, so
     * resources are loaded from the returned context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

}
