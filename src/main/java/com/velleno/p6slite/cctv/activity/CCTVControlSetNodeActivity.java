/*
 * Shows one level of a layered face control list, with white list, black list and visitor
 * sections, and lets the user send selected persons to a device or withdraw them. getData reads
 * shared maps from GlobalDataHolder by the current parent ids and flattens them into `list` in a
 * fixed order: white groups, white persons, black groups, black persons, visitor groups, visitor
 * persons. blackPosition and visitorPosition record where each section starts, and FaceAdapter
 * draws the rows. Tapping a group opens another instance of this activity one level deeper,
 * passing down nameMap and idList so the breadcrumb and the chain of group ids grow. Going back
 * sends a target level through result intents, so each screen in between finishes in turn. Sending
 * a person goes through putOrganizationMemberAdd and then AddFaceUtils.updateFaceList, while
 * withdrawing goes out in pages of 100 through putDeletePersonList.
 */
package com.velleno.p6slite.cctv.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cctv.adapter.FaceAdapter;
import com.velleno.p6slite.cctv.adapter.FaceListAdapter;
import com.velleno.p6slite.cctv.face.GlobalDataHolder;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdFaceGroup;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.model.DevPersonInfo;
import com.velleno.p6slite.model.FaceIndexInfo;
import com.velleno.p6slite.model.PersonInfo;
import com.velleno.p6slite.model.SonInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.AddFaceUtils;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.MD5Util;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 布控名单列表页面
 */
public class CCTVControlSetNodeActivity extends BaseActivity {
    /**
     * Read from the intent and then raised by one in setUpListeners, so a root screen started
     * without the extra runs at level 1. It sets how many breadcrumb entries addView draws and
     * which level goBack reports.
     */
    public int tag;//区别当前页面的标识：1：全部布控名单页面  2：非全部列表的子级页面
    protected String title;
    /**
     * Maps a breadcrumb level to the name shown for it: key 0 holds the root title and key n holds
     * the group opened at level n. setUpListeners overwrites this with the intent extra, which is
     * null on a root screen started without one; a null map hides the breadcrumb bar.
     */
    protected HashMap<Integer, String> nameMap = new HashMap<>();
    /*
    * 点击的当前条目的类型
    * 1：白名单
    * 2：黑名单
    * 3：访客
    * 其他类型都属于其他类型
    * */
    protected int menuType;//具体的页面类型：1：白名单  2：黑名单  3：访客
    /*
    * 页面进入的类型
    * 1：白名单
    * 2：黑名单
    * 3：访客
    * 4：其他名单
    * 0：全部布控名单
    * */
    private int controlType;//页面类型：1：白名单  2：黑名单  3：访客
    protected String mDid;
    protected ArrayList<SonInfo> sonList;//子级List
    protected ArrayList<PersonInfo> personList;//分类的最后一级数据（人员列表）
    protected LinearLayout llTop, llBottom, ll;
    protected RelativeLayout rlNoData;
    /**
     * Ids handed down the hierarchy: the face id first, then the id of each group opened on the
     * way down. When it is non-empty, sending a person goes through putOrganizationMemberAdd
     * instead of updating faces straight away.
     */
    protected ArrayList<String> idList = new ArrayList<>();
    /**
     * Flattened rows for FaceAdapter, holding both SonInfo and PersonInfo objects, so every reader
     * checks the type before casting. Index ranges per section are given by blackPosition and
     * visitorPosition.
     */
    protected ArrayList<Object> list = new ArrayList<>();
    protected HashMap<Integer, ArrayList<SonInfo>> sonMap = new HashMap<>();
    protected HashMap<Integer, ArrayList<PersonInfo>> personMap = new HashMap<>();
    /**
     * Shared maps from GlobalDataHolder: index 0 is white, 1 is black and 2 is visitor, and each
     * map is keyed by a parent pid. personMapList follows the same layout for person lists.
     */
    private ArrayList<HashMap<String, ArrayList<SonInfo>>> sonMapList;
    private ArrayList<HashMap<String, ArrayList<PersonInfo>>> personMapList;
    private RecyclerView recyclerView, whiteNameRecyclerView, blackRecyclerView, visitorRecyclerView, whiteFaceRecyclerView, blackFaceRecyclerView, visitorFaceRecyclerView;
    private ScrollView scrollView2;
    protected FaceListAdapter curFaceListAdapter;//当前点击选中的那个人脸列表
    /**
     * page is the number of 100-entry batches in one withdrawal, and curPage is the 1-based batch
     * that getDelInfos will return next. curPos is the row opened in the details screen, which is
     * replaced when that screen returns.
     */
    private int page, curPage, curPos;
    /**
     * Withdrawal entries built from the selected persons, sliced into batches by getDelInfos.
     */
    private ArrayList<DevPersonInfo.PersonInfo> devPersonInfos;
    private TextView tvDistribute, tvCancelControl, tvControlType;
    private Dialog mFaceCommonDialog;
    private FaceAdapter faceAdapter;
    private ArrayList<PersonInfo> curPersonList = new ArrayList<>();
    /**
     * Per-pid counts taken from GlobalDataHolder in getData. They supply the number in brackets
     * after each section title and are also given to FaceAdapter.
     */
    private HashMap<String, Integer> numMap = new HashMap<>();
    /**
     * True only between onResume and onPause; the broadcast receiver ignores replies while it is
     * false.
     */
    private boolean isResume = false;
    private String deviceCode = "";
    private HorizontalScrollView scrollView;
    /**
     * Overwritten by getFaceId with the face id of the section being acted on. It is then passed
     * to child screens, to the details screen and to updateFaceList.
     */
    String faceId = "";
    public String whiteTitle = "", blackTitle = "", visitorTitle = "";/*白名单/黑名单/访客的标题*/
    /**
     * Section being acted on: 1 white, 2 black, 3 visitor. It is derived from a row position in
     * the click callbacks, or from the adapter's editTag when a section is in edit mode.
     */
    private int curMenuType;/*人脸分发/取消人脸分发，条目管理*/
    private String curPid = "";
    /* 白名单、黑名单、访客的pid值*/
    protected String whitePid, blackPid, visitorPid;

    /* 白名单、黑名单、访客的faceId值*/
    private String blackFaceId, whiteFaceId, visitorFaceId;
    public HashMap<String, SonInfo> sonMapAll = new HashMap<>();// 缓存组织结构和组织结构子级项的map
    /**
     * Each pair is assigned in getData only when that section's group list or person list is
     * non-empty. The pairs feed the section offsets and the edit flags.
     */
    public int whiteSonNum = 0, whitePersonNum = 0, blackSonNum = 0, blackPersonNum = 0, visitorSonNum = 0, visitorPersonNum = 0;// 三种类型的组织结构和人脸列表的大小
    public boolean hasWhiteData = false, hasBlackData = false, hasVisitorData = false;// 三种类型下的组织结构或人脸列表是否有数据
    public boolean isShowWhite = false, isShowBlack = false, isShowVisitor = false;// 三种类型下是否进行展示
    /**
     * blackPosition equals the white group count plus the white person count, and visitorPosition
     * adds the black rows on top. Example: 2 white groups, 3 white persons and 1 black group give
     * blackPosition 5 and visitorPosition 6.
     */
    public int blackPosition = 0, visitorPosition = 0;// 黑名单和访客标记的起始位置
    public boolean isShowWhiteEdit = false, isShowBlackEdit = false, isShowVisitorEdit = false;// 三种类型下是否进行编辑
    public String mControlType = "";
    /**
     * A section keeps -1 unless it has both groups and persons. In that case the value is the
     * group count, which is also the index within the section of the first person row.
     */
    public int whiteLineTag = -1, visitorLineTag = -1, blackLineTag = -1;// 白名单和黑名单结构和访客结构的组织个数
    private LinearLayout llWhite, llBlack, llVisitor, llWhiteSelectAll, llBlackSelectAll, llVisitorSelectAll;
    private TextView tvWhiteAll, tvBlackAll, tvVisitorAll, tvWhiteCancel, tvBlackCancel, tvVisitorCancel, tvWhiteTitle, tvBlackTitle, tvVisitorTitle;
    private View viewWhiteFace, viewBlackFace, viewVisitorFace;
    LinearLayout selectAll = null;
    private ImageView ivWhiteEdit, ivBlackEdit, ivVisitorEdit;
    private RelativeLayout rlWhiteTitle, rlBlackTitle, rlVisitorTitle;
    RelativeLayout rlTitle = null;
    private FaceIndexInfo faceIndexInfo;

    /**
     * Binds every view that setUpListeners and getData later touch, so this must run before them.
     * It also registers the broadcast receiver for the config action and gives mHandler to
     * AddFaceUtils so timeout messages come back here. receiver and mHandler are field
     * initializers, so they already exist when this runs.
     */
    @Override
    public void setUpView() {
        ll = (LinearLayout) findViewById(R.id.ll);
        llTop = (LinearLayout) findViewById(R.id.ll_top);
        llBottom = findViewById(R.id.ll_bottom);
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        scrollView2 = findViewById(R.id.scrollView2);
        rlNoData = (RelativeLayout) findViewById(R.id.rl_no_data);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        whiteNameRecyclerView = (RecyclerView) findViewById(R.id.white_name_recyclerView);
        visitorRecyclerView = (RecyclerView) findViewById(R.id.visitor_recyclerView);
        blackRecyclerView = (RecyclerView) findViewById(R.id.black_recyclerView);
        tvWhiteTitle = findViewById(R.id.tv_white_title);
        tvBlackTitle = findViewById(R.id.tv_black_title);
        tvVisitorTitle = findViewById(R.id.tv_visitor_title);
        viewWhiteFace = findViewById(R.id.white_face_view);
        viewBlackFace = findViewById(R.id.black_face_view);
        viewVisitorFace = findViewById(R.id.visitor_face_view);
        whiteFaceRecyclerView = (RecyclerView) findViewById(R.id.white_face_recyclerView);
        blackFaceRecyclerView = (RecyclerView) findViewById(R.id.black_face_recyclerView);
        visitorFaceRecyclerView = (RecyclerView) findViewById(R.id.visitor_face_recyclerView);
        ivWhiteEdit = findViewById(R.id.iv_white_edit);
        ivBlackEdit = findViewById(R.id.iv_black_edit);
        ivVisitorEdit = findViewById(R.id.iv_visitor_edit);
        tvWhiteAll = findViewById(R.id.tv_white_all);
        tvBlackAll = findViewById(R.id.tv_black_all);
        tvVisitorAll = findViewById(R.id.tv_visitor_all);
        llWhite = findViewById(R.id.ll_white);
        llBlack = findViewById(R.id.ll_black);
        llVisitor = findViewById(R.id.ll_visitor);
        llWhiteSelectAll = findViewById(R.id.ll_white_select_all);
        llBlackSelectAll = findViewById(R.id.ll_black_select_all);
        llVisitorSelectAll = findViewById(R.id.ll_visitor_select_all);
        tvWhiteCancel = findViewById(R.id.tv_white_cancel);
        tvBlackCancel = findViewById(R.id.tv_black_cancel);
        tvVisitorCancel = findViewById(R.id.tv_visitor_cancel);
        rlWhiteTitle = findViewById(R.id.rl_white_title);
        rlBlackTitle = findViewById(R.id.rl_black_title);
        rlVisitorTitle = findViewById(R.id.rl_visitor_title);
        tvDistribute = findViewById(R.id.tv_distribute);
        tvCancelControl = findViewById(R.id.tv_cancel_control);
        tvControlType = findViewById(R.id.tv_control_type);
        scrollView.setHorizontalScrollBarEnabled(true);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mContext,receiver, filter);
        AddFaceUtils.getInstant().setHandler(mHandler);
    }

    /**
     * Passes each matching broadcast to AddFaceUtils.parseXML, but only while the screen is
     * resumed.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isResume) {// 只有在界面存在的时候执行，当后台处于关闭状态时，不接收数据，防止出现异常
                AddFaceUtils.getInstant().parseXML(intent);
            }
        }
    };

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread
     * AddFaceUtils posts from. Message codes other than the one handled below are ignored.
     */
    private Handler mHandler = new Handler (Looper.getMainLooper ()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 40961:// 请求超时
                    AddFaceUtils.getInstant().timeOutRequest();
                    break;
            }
        }
    };

    /**
     * Reads the navigation state from the launching intent, moves to the next level, builds the
     * title and breadcrumb, and then loads data. getData runs before setNum because getData
     * replaces numMap with the shared counts that setNum reads.
     */
    @Override
    public void setUpListeners() {
        mDid = getIntent().getStringExtra("did");
        tag = getIntent().getIntExtra("tag", 0);
        title = getIntent().getStringExtra("title");
        nameMap = (HashMap<Integer, String>) getIntent().getSerializableExtra("nameMap");/*箭头拼接*/
        menuType = getIntent().getIntExtra("menuType", 1);/*点击Item对应的类型*/
        controlType = getIntent().getIntExtra("controlType", 1);/*页面的类型*/
        deviceCode = getIntent().getStringExtra("deviceCode");
        whitePid = getIntent().getStringExtra("whitePid");/*白名单的pid值*/
        blackPid = getIntent().getStringExtra("blackPid");/*黑名单的pid值*/
        visitorPid = getIntent().getStringExtra("visitorPid");/*访客的pid值*/
        whiteFaceId = getIntent().getStringExtra("whiteFaceId");/*白名单的FaceId值*/
        blackFaceId = getIntent().getStringExtra("blackFaceId");/*黑名单的FaceId值*/
        visitorFaceId = getIntent().getStringExtra("visitorFaceId");/*访客的FaceId值*/
        mControlType = getIntent().getStringExtra("mControlType");
        faceId = getIntent().getStringExtra("faceId");




        // A root screen started without "tag" becomes level 1. startNextActivity passes the
        // current tag on, so each child ends up one level deeper than its parent.
        tag += 1;
        setTitle();
        /*头部一级级的切换展示*/
        if (nameMap != null) {
            addView();/*返回上一级页面的文本箭头*/
        } else {
            scrollView.setVisibility(View.GONE);
        }
        getData();
        setNum();
    }

    /**
     * Builds the section titles. Below the root, each title comes from the intent and gets its
     * count in full-width brackets, for example a passed name "Staff" with a numMap count of 12
     * becomes "Staff（12）". On the root, the title for controlType comes from string resources.
     * Afterwards the list's top margin is set to 58dp when the breadcrumb is shown, else 12dp, so
     * the rows start below it.
     */
    protected void setNum() {
        if (tag > 1) {
            whiteTitle = getIntent().getStringExtra("whiteTitle");
            if (!TextUtils.isEmpty(whiteTitle)) {
                // The containsKey check gives 0 for a missing pid; without it, a missing Integer
                // would be unboxed by the conditional expression and throw.
                whiteTitle = whiteTitle + "（" + (numMap.containsKey(whitePid)?numMap.get(whitePid):0) + "）";
            }

            blackTitle = getIntent().getStringExtra("blackTitle");
            if (!TextUtils.isEmpty(blackTitle)) {
                blackTitle = blackTitle + "（" + (numMap.containsKey(blackPid)?numMap.get(blackPid):0) + "）";
            }

            visitorTitle = getIntent().getStringExtra("visitorTitle");
            if (!TextUtils.isEmpty(visitorTitle)) {
                visitorTitle = visitorTitle + "（" + (numMap.containsKey(visitorPid)?numMap.get(visitorPid):0) + "）";
            }
        } else {
            switch (controlType) {
                case 1:
                    whiteTitle = getResources().getString(R.string.white_name);
                    break;
                case 2:
                    blackTitle = getResources().getString(R.string.black_name);
                    break;
                case 3:
                    visitorTitle = getResources().getString(R.string.visitor);
                    break;
            }
        }
        if (!TextUtils.isEmpty(whiteTitle)) {
            tvWhiteTitle.setText(whiteTitle);
        }
        if (!TextUtils.isEmpty(blackTitle)) {
            tvWhiteTitle.setText(blackTitle);
        }
        if (!TextUtils.isEmpty(visitorTitle)) {
            tvWhiteTitle.setText(visitorTitle);
        }

        float top;
        if (nameMap != null) {/*标题栏的下方*/
            top = BannerUtils.dp2px(58);
        } else {
            top = BannerUtils.dp2px(12);
        }

        // All four margins are set again here, so any earlier layout params on the RecyclerView
        // are replaced.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins((int) BannerUtils.dp2px(12),(int) top,(int) BannerUtils.dp2px(12),(int) BannerUtils.dp2px(12));
        recyclerView.setLayoutParams(lp);
    }

    /**
     * Rebuilds the screen's rows. It shows the section containers for menuType, computes the
     * control-type header, appends each loaded section to `list` in white, black, visitor order
     * while recording offsets and flags, and creates the adapter when anything was found. It also
     * rebinds the two bottom-bar click listeners. onActivityResult calls it again after a child
     * screen returns.
     */
    protected void getData() {
        // Cleared because getData runs again after returning from a child; without this the rows
        // would be appended twice.
        list.clear();
        switch (menuType) {
            case 1:
                llWhite.setVisibility(View.VISIBLE);
                break;
            case 2:
                llBlack.setVisibility(View.VISIBLE);
                break;
            case 3:
                llVisitor.setVisibility(View.VISIBLE);
                break;
            // Any menuType other than 1, 2 or 3, such as 0 for the full list, shows all three
            // sections.
            default:
                llWhite.setVisibility(View.VISIBLE);
                llBlack.setVisibility(View.VISIBLE);
                llVisitor.setVisibility(View.VISIBLE);
                break;
        }

        sonMapList = GlobalDataHolder.getInstance().getSonMapList();
        personMapList = GlobalDataHolder.getInstance().getPersonMapList();
        numMap = GlobalDataHolder.getInstance().getNumMap();
        sonMapAll = GlobalDataHolder.getInstance().getSonMapAll();
        // The summary and idList are read again from this screen's own launching intent on every
        // call.
        faceIndexInfo = (FaceIndexInfo) getIntent().getSerializableExtra("faceIndexInfo");
        idList = getIntent().getStringArrayListExtra("idList");
        // 列表控制类型页面布控类型
        if (controlType == 4) {
            mControlType = getString(R.string.cctv_current_control_type) + getResources().getString(R.string.stranger_person);
        } else {
            int total = 0, whiteNum = 0, blackNum = 0, visitorNum = 0;
            String whiteControl = "";
            // 各类型的人数
            if (faceIndexInfo != null && faceIndexInfo.data != null && faceIndexInfo.data.groupList != null && faceIndexInfo.data.groupList.size() > 0) {
                for (FaceIndexInfo.Group group : faceIndexInfo.data.groupList) {
                    switch (group.menuType) {
                        case 1:
                            whiteNum = group.groupNum;
                            break;
                        case 2:
                            blackNum = group.groupNum;
                            break;
                        case 3:
                            visitorNum = group.groupNum;
                            break;
                    }
                }
            }
            // Picks the total and label for the page type. Example: whiteNum 10, blackNum 4,
            // visitorNum 1 on the full list page (controlType 0) gives total 15 and a header
            // ending in "（15/5000）".
            switch (controlType) {
                // 全部控制名单
                case 0:
                    total = whiteNum + blackNum + visitorNum;
                    whiteControl = getResources().getString(R.string.cctv_current_control_type) + getResources().getString(R.string.cctv_all_person);
                    break;
                // 白名单控制名单
                case 1:
                    total = whiteNum;
                    whiteControl = getResources().getString(R.string.cctv_current_control_type) + getResources().getString(R.string.whitelist_person);
                    break;
                // 黑名单控制名单
                case 2:
                    total = blackNum;
                    whiteControl = getResources().getString(R.string.cctv_current_control_type) + getResources().getString(R.string.blacklist_person);
                    break;
                // 访客控制名单
                case 3:
                    total = visitorNum;
                    whiteControl = getResources().getString(R.string.cctv_current_control_type) + getResources().getString(R.string.visitor_person);
                    break;
            }
            // A header passed down by a parent screen is kept as is, so child levels show the same
            // text and don't recount.
            if (TextUtils.isEmpty(mControlType)) {
                mControlType = whiteControl + "（" + total + "/5000" + "）";
            }
        }
        tvControlType.setText(mControlType);

        hasWhiteData = false;
        hasBlackData = false;
        hasVisitorData = false;

        // The white section loads for every menuType except 2 and 3, and reads map index 0 by
        // whitePid.
        if (menuType != 2 && menuType != 3) {/*白名单当中的子级数据*/
            // The size and null checks let a missing or short shared list fall through to an empty
            // section instead of throwing.
            if (sonMapList != null && sonMapList.size() > 0 && sonMapList.get(0) != null) {
                sonList = sonMapList.get(0).get(whitePid);
            } else {
                sonList = null;
            }

            if (personMapList != null && personMapList.size() > 0 && personMapList.get(0) != null) {
                personList = personMapList.get(0).get(whitePid);
            } else {
                personList = null;
            }

            if (sonList != null && sonList.size() > 0) {
                whiteSonNum = sonList.size();
                for (SonInfo sonInfo : sonList) {
                    list.add(sonInfo);
                }
            }

            if (personList != null && personList.size() > 0) {
                whitePersonNum = personList.size();
                for (PersonInfo personInfo : personList) {
                    list.add(personInfo);
                }
            }

            hasWhiteData = whiteSonNum > 0 || whitePersonNum > 0;
            // Edit mode is offered only for a level that holds persons but no subgroups.
            isShowWhiteEdit = whiteSonNum < 1 && whitePersonNum > 0;
            if (whiteSonNum > 0 && whitePersonNum > 0) {
                whiteLineTag = whiteSonNum;
            }
            // Below the root a section is always shown, even when empty; on the root only sections
            // with data are shown.
            if (tag != 1) {
                isShowWhite = true;
            } else {
                if (hasWhiteData) {
                    isShowWhite = true;
                } else {
                    isShowWhite = false;
                }
            }
        }

        // When the white section was not loaded, its counts keep their starting 0 on a first load,
        // so black rows then start at index 0.
        blackPosition = whiteSonNum + whitePersonNum;

        // The black section loads unless menuType is 1 or 3, and reads map index 1 by blackPid.
        if (menuType != 1 && menuType != 3) {// 黑名单结构
            if (sonMapList != null && sonMapList.size() > 1 && sonMapList.get(1) != null) {
                sonList = sonMapList.get(1).get(blackPid);
            } else {
                sonList = null;
            }

            if (personMapList != null && personMapList.size() > 1 && personMapList.get(1) != null) {
                personList = personMapList.get(1).get(blackPid);
            } else {
                personList = null;
            }

            if (sonList != null && sonList.size() > 0) {
                blackSonNum = sonList.size();
                for (SonInfo sonInfo : sonList) {
                    list.add(sonInfo);
                }
            }

            if (personList != null && personList.size() > 0) {
                blackPersonNum = personList.size();
                for (PersonInfo personInfo : personList) {
                    list.add(personInfo);
                }
            }

            hasBlackData = blackSonNum > 0 || blackPersonNum > 0;
            isShowBlackEdit = blackSonNum < 1 && blackPersonNum > 0;
            if (blackSonNum > 0 && blackPersonNum > 0) {
                blackLineTag = blackSonNum;
            }
            if (tag != 1) {
                isShowBlack = true;
            } else {
                if (hasBlackData) {
                    isShowBlack = true;
                } else {
                    isShowBlack = false;
                }
            }
        }

        // Visitor rows begin after all white and black rows.
        visitorPosition = blackPosition + blackSonNum + blackPersonNum;

        // The visitor section loads unless menuType is 1 or 2, and reads map index 2 by
        // visitorPid.
        if (menuType != 1 && menuType != 2) {// 访客结构
            if (sonMapList != null && sonMapList.size() > 2 && sonMapList.get(2) != null) {
                sonList = sonMapList.get(2).get(visitorPid);
            } else {
                sonList = null;
            }

            if (personMapList != null && personMapList.size() > 2 && personMapList.get(2) != null) {
                personList = personMapList.get(2).get(visitorPid);
            } else {
                personList = null;
            }

            if (sonList != null && sonList.size() > 0) {
                visitorSonNum = sonList.size();
                for (SonInfo sonInfo : sonList) {
                    list.add(sonInfo);
                }
            }

            if (personList != null && personList.size() > 0) {
                visitorPersonNum = personList.size();
                for (PersonInfo personInfo : personList) {
                    list.add(personInfo);
                }
            }

            hasVisitorData = visitorSonNum > 0 || visitorPersonNum > 0;
            isShowVisitorEdit = visitorSonNum < 1 && visitorPersonNum > 0;
            if (visitorSonNum > 0 && visitorPersonNum > 0) {
                visitorLineTag = visitorSonNum;
            }
            if (tag != 1) {
                isShowVisitor = true;
            } else {
                if (hasVisitorData) {
                    isShowVisitor = true;
                } else {
                    isShowVisitor = false;
                }
            }
        }

        // The adapter is created only when some section has rows; with no data, faceAdapter is not
        // created here and the no-data views keep their layout state.
        if (hasWhiteData || hasBlackData || hasVisitorData) {
            setShow(true);
            initAdapter();
        }


        /*选中列表，点击人脸分发*/
        tvDistribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Splits the selection in two. personInfos holds only the selected persons not yet
                // sent, and selectets holds every selected person so an empty selection can be
                // caught. Example: three selected rows, one already sent, give 2 entries to send
                // and 3 counted as selected.
                ArrayList<PersonInfo> personInfos = new ArrayList<>();
                ArrayList<PersonInfo> selectets = new ArrayList<>();
                for (Object object : list) {
                    if (object instanceof PersonInfo) {
                        PersonInfo info = (PersonInfo) object;
                        if (info.isSelect && !info.isDistribute) {
                            personInfos.add(info);
                        }
                        if (info.isSelect) {
                            selectets.add(info);
                        }
                    }

                }

                // With nothing selected, a hint is shown and no dialog opens.
                if (selectets.size() < 1) {
                    showToast(getResources().getString(R.string.cctv_face_ai_22));
                    return;
                }

                // An editTag of -1 means no section is in edit mode, so the last used section is
                // kept; otherwise the section being edited wins. getFaceId then updates faceId for
                // that section before the dialog uses it.
                int menuType = faceAdapter.editTag == -1 ? curMenuType : faceAdapter.editTag;
                curMenuType = menuType;

                getFaceId(curMenuType);

                showDistributeTipDialog(personInfos);
            }
        });


        /*选中列表，点击取消人脸分发*/
        tvCancelControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For withdrawal only rows that are both selected and already sent are collected;
                // selectets again catches an empty selection.
                ArrayList<PersonInfo> personInfos = new ArrayList<>();
                ArrayList<PersonInfo> selectets = new ArrayList<>();
                for (Object object : list) {
                    if (object instanceof PersonInfo) {
                        PersonInfo info = (PersonInfo) object;
                        if (info.isSelect && info.isDistribute) {
                            personInfos.add(info);
                        }

                        if (info.isSelect){
                            selectets.add(info);
                        }
                    }

                }
                if (selectets.size() < 1) {
                    showToast(getResources().getString(R.string.cctv_face_ai_22));
                    return;
                }

                int menuType = faceAdapter.editTag == -1 ? curMenuType : faceAdapter.editTag;
                curMenuType = menuType;

                getFaceId(curMenuType);
                showCancelDistributeTipDialog(personInfos);
            }
        });
    }



    /*取消编辑
    * */
    private void cancelEdit() {
        // Leaves list edit mode: it resets the adapter, hides the bottom action bar and puts the
        // list's bottom margin back to 12dp. The top margin follows whether the breadcrumb bar is
        // visible.
        faceAdapter.cancelEdit();
        llBottom.setVisibility(View.GONE);
        float margin = scrollView.getVisibility() == View.VISIBLE ? BannerUtils.dp2px(58) : BannerUtils.dp2px(12);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins((int) BannerUtils.dp2px(12),(int) margin,(int) BannerUtils.dp2px(12),(int) BannerUtils.dp2px(12));
        recyclerView.setLayoutParams(lp);
    }

    /*是否显示列表数据*/
    protected void setShow(boolean show) {
        // True hides the no-data placeholder, the type tab strip and the white title; false shows
        // all three.
        if (show) {
            rlNoData.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);/*白名单、黑名单、访客类型标签*/
            tvWhiteTitle.setVisibility(View.GONE);
        } else {
            rlNoData.setVisibility(View.VISIBLE);
            ll.setVisibility(View.VISIBLE);
            tvWhiteTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 跳转下一个页面
     */
    protected void startNextActivity(int menuType, int pos, Class activity) {
        // Opens the next level for the group row at pos. menuType chooses the title and which pid
        // and title extras carry the group. The cast requires that pos points at a SonInfo; a
        // PersonInfo there would throw ClassCastException, and the only caller passes group rows
        // only.
        Intent intent = new Intent(mContext, activity);
        switch (menuType) {
            case 1:
                title = getResources().getString(R.string.white_name);
                break;
            case 2:
                title = getResources().getString(R.string.black_name);
                break;
            case 3:
                title = getResources().getString(R.string.visitor);
                break;
        }

        SonInfo sonInfo = null;
        if (list != null) {
            sonInfo = (SonInfo) list.get(pos);
        }
        // `list` is always a non-null field, so this guard only stops a null entry.
        if (sonInfo == null) {
            return;
        }

        switch (menuType) {
            case 1:
                intent.putExtra("whitePid", sonInfo.id);
                intent.putExtra("whiteTitle", sonInfo.name);
                break;
            case 2:
                intent.putExtra("blackPid", sonInfo.id);
                intent.putExtra("blackTitle", sonInfo.name);
                break;
            case 3:
                intent.putExtra("visitorPid", sonInfo.id);
                intent.putExtra("visitorTitle", sonInfo.name);
                break;
        }
        // The current tag is passed unchanged; the child adds one in its own setUpListeners.
        intent.putExtra("tag", tag);

        // On the root the map is created with the section title at key 0. Example: at level 1,
        // opening group "Staff" under the white list gives {0: white-list title, 1: "Staff"}, and
        // the child at level 2 draws both.
        if (nameMap == null) {
            nameMap = new HashMap<>();
            nameMap.put(0, title);
        }
        nameMap.put(tag, sonInfo.name);
        intent.putExtra("nameMap", nameMap);
        intent.putExtra("title", title);
        intent.putExtra("menuType", menuType);
        intent.putExtra("controlType", controlType);
        intent.putExtra("deviceCode", deviceCode);

        // Refreshes faceId for the target section before it goes into the intent.
        getFaceId(menuType);
        intent.putExtra("faceId", faceId);

        intent.putExtra("did", mDid);

        intent.putExtra("whiteFaceId", whiteFaceId);
        intent.putExtra("blackFaceId", blackFaceId);
        intent.putExtra("visitorFaceId", visitorFaceId);

        intent.putExtra("mControlType", mControlType);
        // A null idList is started with faceId, then the opened group's id is appended, so the
        // child gets the whole chain.
        if (idList == null) {
            idList = new ArrayList<>();
            idList.add(faceId);
        }
        idList.add(sonInfo.id);
        intent.putStringArrayListExtra("idList", idList);
        // The result comes back to this screen's onActivityResult under the general branch.
        startActivityForResult(intent,1001);
    }

    /*从这里返回，显示上一级返回链接*/
    public void addView() {
        // Rebuilds the breadcrumb: for each level 1..tag it adds the name at key level-1. Every
        // level except the current one gets the link colour, a click that calls goBack with that
        // level, and an arrow icon after it. Example: tag 3 shows keys 0, 1 and 2; the first two
        // call goBack(1) and goBack(2), and the third is the current level.
        llTop.removeAllViews();

        // Empty hook that runs before the breadcrumb items, letting a subclass put views in front
        // of them.
        addDefaultView();

        for (int i = 1; i <= tag; i++) {
            TextView textView = new TextView(mContext);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.rightMargin = (int) BannerUtils.dp2px(10);
            textView.setText(nameMap.get(i - 1));
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER);
            lp.gravity = Gravity.CENTER;
            textView.setLayoutParams(lp);
            if (i == tag) {
                textView.setTextColor(getResources().getColor(R.color.color_tips));
            } else {
                textView.setTextColor(getResources().getColor(R.color.get_code));
                int finalI = i;
                textView.setOnClickListener(v -> goBack(finalI));
            }
            llTop.addView(textView);
            if (i != tag) {
                ImageView imageView = new ImageView(mContext);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams((int) BannerUtils.dp2px(7), (int) BannerUtils.dp2px(12));
                lp1.rightMargin = (int) BannerUtils.dp2px(10);
                imageView.setBackground(getResources().getDrawable(R.mipmap.go_to_face_manage));
                lp1.gravity = Gravity.CENTER;
                imageView.setLayoutParams(lp1);
                llTop.addView(imageView);
            }

        }
    }

    protected void addDefaultView() {

    }


    /**
     * Returns the target level to the parent screen. The parent compares it with its own tag in
     * onActivityResult and keeps unwinding until it reaches the level asked for.
     */
    protected void goBack(int tag) {
        Intent intent = new Intent();
        intent.putExtra("tag", tag);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Request 1003 comes from the person details screen: the returned person replaces the row at
     * curPos. Any other OK result with data is a return from a deeper level: this screen reloads,
     * and finishes too if the target is above it. Example: at level 4, tapping level 2 sends 2;
     * level 3 sees 2 < 3 and forwards goBack(2); level 2 sees 2, stays, and has reloaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*从人员详情页返回*/
        if (requestCode == 1003 && resultCode == RESULT_OK) {
            PersonInfo personInfo = (PersonInfo) data.getSerializableExtra("personInfo");
            list.set(curPos, personInfo);
            faceAdapter.notifyDataSetChanged();
        } else if (resultCode == RESULT_OK && data != null) {/*点击返回时*/
            int tg = data.getIntExtra("tag", 0);
            getData();
            if (tg < tag) {
                goBack(tg);
            }

            // When level 1 is the target, the name map is dropped so the next child gets a fresh
            // one from startNextActivity.
            if (tg == 1) {
                nameMap = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        goBack(tag - 1);
    }

    @Override
    protected void clickLeft() {
        goBack(tag - 1);
    }

    /**
     * Sets the back icon, removes the base class's status bar view, colours the real status bar
     * white through ImmersionBar, and shows the title text from the intent.
     */
    protected void setTitle() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(title, getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    /**
     * 人脸分发
     * 布控名单页面
     */
    protected void showDistributeTipDialog(ArrayList<PersonInfo> list) {
        //自定义对话框
        CustomDialog dialog = new CustomDialog(mContext);
        // Asks before sending faces. On confirm, an empty list, meaning every selected person was
        // already sent, just leaves edit mode. Otherwise the progress dialog opens and the chosen
        // path depends on idList: a non-empty chain registers the group membership first, and an
        // empty one updates the faces straight away.
        dialog.setTitle(getString(R.string.cctv_distribute_tip1));
        dialog.setContent(getString(R.string.cctv_distribute_tip2));
        // Not cancelable, so the user must choose one of the two buttons.
        dialog.setCancelable(false);
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                if (list.size() < 1) {
                    cancelEdit();
                    return;
                }

                showFaceCommonDialog();
                if (idList != null && idList.size() > 0) {
                    putOrganizationMemberAdd(list);
                } else {
                    updateFaceByOne(list);
                }
            }
        });
        dialog.setCancelColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        dialog.show();
    }

    /**
     * Sends the persons to the device under the current faceId. onFinished receives a per-person
     * result, and each result replaces the row in `list` with the same id, so the sent flags
     * refresh. The toast depends on the result count: one result reports its own success or
     * failure, none reports failure, and several report a summary. The qualified `this.list` is
     * needed because the parameter hides the field.
     */
    private void updateFaceByOne(ArrayList<PersonInfo> list) {
        AddFaceUtils.getInstant().updateFaceList(mDid, deviceCode, faceId, list, new AddFaceUtils.OnFaceUpdateListener() {
            @Override
            public void onFinished(ArrayList<PersonInfo> faceStatus) {
                dismissFaceCommonDialog();

                for (PersonInfo info : faceStatus) {
                    for (int i = 0; i < CCTVControlSetNodeActivity.this.list.size(); i++) {
                        Object object = CCTVControlSetNodeActivity.this.list.get(i);
                        if (object instanceof PersonInfo) {
                            PersonInfo person = (PersonInfo) object;
                            if (person.id.equals(info.id)) {
                                CCTVControlSetNodeActivity.this.list.set(i, info);
                            }
                        }
                    }
                }

                // Example: a single result with isSuccess false shows the failure message; two or
                // more results always show the summary message.
                if (faceStatus.size() == 1) {
                    if (faceStatus.get(0).isSuccess) {
                        showToast(getResources().getString(R.string.cctv_batching_face_success));
                    } else {
                        showToast(getResources().getString(R.string.cctv_batching_face_failed));
                    }
                } else if (faceStatus.size() == 0) {
                    showToast(getResources().getString(R.string.cctv_batching_face_failed));
                } else {
                    showToast(getString(R.string.cctv_batching_face_all_finish));
                }
                cancelEdit();
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }


    /**
     * Registers the opened group chain on the device before sending faces. It needs a deviceCode;
     * without one, the progress dialog closes and nothing is sent. Each id in idList is resolved
     * through sonMapAll and ids with no entry are skipped. If none resolve, this step is skipped
     * and the faces are sent directly.
     */
    public void putOrganizationMemberAdd(ArrayList<PersonInfo> list) {
        if (TextUtils.isEmpty(deviceCode)) {
            dismissFaceCommonDialog();
            return;
        }

        ArrayList<SonInfo> names = new ArrayList<>();
        for (String id : idList) {
            SonInfo sonInfo = sonMapAll.get(id);
            if (sonInfo != null) {
                names.add(sonInfo);
            }
        }


        if (names.size() < 1) {
           updateFaceByOne(list);
           return;
        }

        // The same time string goes into the MD5 token and into the XML body.
        String timeStr = TimeUtils.getCurrentTimeTStr();
        String token = MD5Util.getFaceMD5String(deviceCode + timeStr);
        String xmlString = PutXMLString.putOrganizationMemberInfo(names, idList, token, timeStr);

        // Sending faces starts only after the device accepts the membership request; on failure
        // the error is reported and the progress dialog closes without sending.
        new CmdFaceGroup(mCmdManager).putOrganizationMemberAdd(mDid, xmlString, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                updateFaceByOne(list);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
                saveFailed();
                dismissFaceCommonDialog();
            }
        });
    }

    /**
     * 取消人脸分发
     * 布控名单页面
     */
    protected void showCancelDistributeTipDialog(ArrayList<PersonInfo> personInfos) {
        //自定义对话框
        CustomDialog dialog = new CustomDialog(mContext);
        // Asks before withdrawing persons. On confirm, an empty list just leaves edit mode.
        // Otherwise each sent person becomes a device entry with its id as faceUUID and its pid as
        // faceGroupID. The batch count is then worked out and the first batch is sent.
        dialog.setTitle(getString(R.string.cctv_cancel_distribution));
        dialog.setContent(getString(R.string.cctv_distribute_tip3));
        dialog.setCancelable(false);



        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                if (personInfos.size() < 1) {
                    cancelEdit();
                    return;
                }

                showCommonDialog();
                devPersonInfos = new ArrayList<>();
                for (PersonInfo info : personInfos) {
                    if (info.isDistribute) {
                        DevPersonInfo.PersonInfo devPersonInfo = new DevPersonInfo.PersonInfo();
                        devPersonInfo.faceUUID = info.id;
                        devPersonInfo.faceGroupID = info.pid;
                        devPersonInfos.add(devPersonInfo);
                    }
                }
                if (devPersonInfos.size() > 0) {
                    // Page count in batches of 100: 250 entries give 250/100+1 = 3; exactly 200
                    // give 200/100 = 2 through the remainder check; 1 entry gives 1.
                    curPage = 1;
                    // 每页100条
                    page = devPersonInfos.size() / 100 + 1;
                    if (devPersonInfos.size() % 100 == 0) {
                        page = devPersonInfos.size() / 100 + 0;
                    }

                    ArrayList<DevPersonInfo.PersonInfo> list = getDelInfos();
                    putDeletePersonList(list);
                } else {
                    // When none of the given persons is marked as sent, the loading dialog closes
                    // and no request is made.
                    dismissCommonDialog();
                }
            }
        });
        dialog.setCancelColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        dialog.show();
    }

    /**
     * Returns the slice for curPage and then moves curPage on. Every page holds exactly 100
     * entries except the last, which runs to the end of the list. Example with 250 entries and
     * page 3: batch 1 is 0..99, batch 2 is 100..199, and batch 3 is 200..249.
     */
    private ArrayList<DevPersonInfo.PersonInfo> getDelInfos() {
        ArrayList<DevPersonInfo.PersonInfo> list = new ArrayList<>();
        if (curPage == page) {
            for (int i = (curPage - 1) * 100; i < devPersonInfos.size(); i++) {
                list.add(devPersonInfos.get(i));
            }
        } else {
            for (int i = (curPage - 1) * 100; i < curPage * 100; i++) {
                list.add(devPersonInfos.get(i));
            }
        }
        curPage++;
        return list;
    }

    /**
     * 删除已分发的人员
     */
    private void putDeletePersonList(ArrayList<DevPersonInfo.PersonInfo> devPersonInfos) {
        // Sends one withdrawal batch; the parameter hides the field of the same name and holds
        // only this batch. Each success marks the matching rows as not sent, both in `list` and in
        // the shared person map, and then sends the next batch or finishes.
        if (TextUtils.isEmpty(deviceCode)) {
            dismissCommonDialog();
            return;
        }

        String timeStr = TimeUtils.getCurrentTimeTStr();
        String token = MD5Util.getFaceMD5String(deviceCode + timeStr);
        String xmlString = PutXMLString.putDeletePersonListInfo(devPersonInfos, token, timeStr);

        new CmdFaceGroup(mCmdManager).putDeletePersonList(mDid, xmlString, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                // For each withdrawn entry, rows in `list` with the same id lose their sent and
                // refresh flags.
                for (DevPersonInfo.PersonInfo info : devPersonInfos) {
                    for (int i = 0; i < list.size(); i++) {
                        Object object = list.get(i);
                        if (object instanceof PersonInfo) {
                            PersonInfo personInfo = (PersonInfo) object;
                            if (info.faceUUID.equals(personInfo.id)) {
                                personInfo.isDistribute = false;
                                personInfo.isRefresh = false;
                            }
                        }
                    }

                    // The shared map to update is chosen by section: curMenuType 1, 2 or 3 selects
                    // index 0, 1 or 2. getFaceId returns that section's pid, which keys the person
                    // list inside it.
                    curMenuType = faceAdapter.editTag == -1 ? curMenuType : faceAdapter.editTag;
                    curPid = getFaceId(curMenuType);
                    if (personMapList != null && personMapList.size() > curMenuType-1 && personMapList.get(curMenuType-1) != null) {
                        HashMap<String,ArrayList<PersonInfo>> hashMap = personMapList.get(curMenuType-1);
                        if (hashMap != null && hashMap.get(curPid) != null) {
                            ArrayList<PersonInfo> lits = hashMap.get(curPid);
                            for (int i = 0; i < lits.size(); i++) {
                                if (info.faceUUID.equals(lits.get(i).id)) {
                                    lits.get(i).isDistribute = false;
                                    lits.get(i).isRefresh = false;
                                    // The changed map is written back to GlobalDataHolder so other
                                    // screens reading it see the new state.
                                    GlobalDataHolder.getInstance().setPersonMapList(personMapList);
                                }
                            }
                        }
                    }
                }

                // curPage was already moved on by getDelInfos. With page 3 the requests go out at
                // curPage 1, 2 and 3; after the third success curPage is 4, so the loop ends.
                if (curPage <= page) {
                    ArrayList<DevPersonInfo.PersonInfo> list = getDelInfos();
                    putDeletePersonList(list);
                } else {
                    dismissCommonDialog();
                    showToast(getString(R.string.cctv_cancel_control_success));

                    // A visible bottom bar means a multi-select withdrawal, so edit mode is left;
                    // a single-row withdrawal only needs the rows redrawn.
                    if (llBottom.getVisibility() == View.VISIBLE) {
                        cancelEdit();
                    } else {
                        faceAdapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                // After a failure the remaining batches are not sent. Rows cleared by earlier
                // successful batches keep their new state.
                super.onSaveFailure(responsestatus, intent);
                saveFailed();
                if (llBottom.getVisibility() == View.VISIBLE) {
                    cancelEdit();
                }
            }
        });
    }

    /**
     * Returns the pid of the given section and also sets faceId to that section's face id. Any
     * value other than 1, 2 or 3 returns "" and leaves faceId unchanged.
     */
    private String getFaceId(int menuType) {
        String curPid = "";
        switch (menuType) {
            case 1:/*白名单*/
                curPid = whitePid;
                faceId = whiteFaceId;
                break;
            case 2:/*黑名单*/
                curPid = blackPid;
                faceId = blackFaceId;
                break;
            case 3:/*访客*/
                curPid = visitorPid;
                faceId = visitorFaceId;
                break;
        }
        return curPid;
    }

    /**
     * 初始化组织结构和人脸列表
     */
    protected void initAdapter() {
        // A new adapter is built over the shared `list` each time getData finds rows, and replaces
        // any earlier one on the RecyclerView.
        faceAdapter = new FaceAdapter(this);
        faceAdapter.setList(list);
        faceAdapter.setNumMap(numMap);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        faceAdapter.setmOnItemClickListener(new FaceAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Maps a row to its section through the start offsets. Example: with blackPosition
                // 5 and visitorPosition 6, position 3 is white, 5 is black and 6 is visitor. The
                // `> 0` checks skip an empty leading section: when white was not loaded,
                // blackPosition is 0 and the black test decides.
                if (position < blackPosition && blackPosition > 0) {
                    curMenuType = 1;
                } else if (position < visitorPosition && visitorPosition > 0) {
                    curMenuType = 2;
                } else {
                    curMenuType = 3;
                }

                Object object = list.get(position);
                // A group row opens the next level; a person row opens the details screen with
                // request 1003, and curPos is saved so the returned person replaces that row.
                if (object instanceof SonInfo) {
                    startNextActivity(curMenuType,position,CCTVControlSetNodeActivity.class);
                } else if (object instanceof PersonInfo && object != null) {
                    PersonInfo personInfo = (PersonInfo) object;
                    curPos = position;
                    Intent intent = new Intent(mContext,CCTVControlDetailsActivity.class);

                    intent.putExtra("pid", personInfo.id);

                    getFaceId(curMenuType);
                    intent.putExtra("faceId", faceId);
                    intent.putExtra("isEdit", true);

                    intent.putExtra("personInfo", (PersonInfo) list.get(position));

                    intent.putStringArrayListExtra("idList", idList);

                    intent.putExtra("deviceCode", deviceCode);
                    intent.putExtra("did", mDid);
                    startActivityForResult(intent, 1003);
                }
            }

            @Override
            public void onSend(int position) {
                // Single-row send button. It picks the section the same way as onClick, then
                // withdraws a person already sent and sends one that is not.
                if (blackPosition > 0 && position < blackPosition) {
                    // 白名单
                    curMenuType = 1;
                } else if (visitorPosition > 0 && position < visitorPosition) {
                    // 黑名单
                    curMenuType = 2;
                } else {
                    // 访客
                    curMenuType = 3;
                }

                getFaceId(curMenuType);
                PersonInfo info = (PersonInfo) list.get(position);
                ArrayList<PersonInfo> personInfos = new ArrayList<>();
                personInfos.add(info);

                if (info.isDistribute) {
                    showCancelDistributeTipDialog(personInfos);
                } else {
                    showDistributeTipDialog(personInfos);
                }
            }

            @Override
            public void onRefresh(int position) {
                // Resends one person through the send dialog whether or not it is already marked
                // as sent.
                PersonInfo info = (PersonInfo) list.get(position);
                ArrayList<PersonInfo> personInfos = new ArrayList<>();
                personInfos.add(info);
                if (blackPosition > 0 && position < blackPosition) {
                    // 白名单
                    curMenuType = 1;
                } else if (visitorPosition > 0 && position < visitorPosition) {
                    // 黑名单
                    curMenuType = 2;
                } else {
                    // 访客
                    curMenuType = 3;
                }
                getFaceId(curMenuType);
                showDistributeTipDialog(personInfos);
            }

            @Override
            public void onEdit(boolean isEdit) {
                // Edit mode shows the bottom action bar and raises the list's bottom margin to
                // 98dp so the bar does not cover the last rows; leaving edit mode puts the margin
                // back to 12dp.
                float margin = scrollView.getVisibility() == View.VISIBLE ? BannerUtils.dp2px(58) : BannerUtils.dp2px(12);
                if (isEdit) {
                    llBottom.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp1.setMargins((int) BannerUtils.dp2px(12),(int)margin,(int)BannerUtils.dp2px(12),(int)BannerUtils.dp2px(98));
                    recyclerView.setLayoutParams(lp1);
                } else {
                    llBottom.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp2.setMargins((int) BannerUtils.dp2px(12),(int) margin,(int) BannerUtils.dp2px(12),(int) BannerUtils.dp2px(12));
                    recyclerView.setLayoutParams(lp2);
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(faceAdapter);
    }

    /**
     * Sets isSelect on every person in the given list to the same value, then redraws the given
     * adapter.
     */
    private void selectAll(ArrayList<PersonInfo> personList, FaceListAdapter faceListAdapter, boolean isSelect) {
        for (PersonInfo personInfo : personList) {
            personInfo.isSelect = isSelect;
        }
        faceListAdapter.notifyDataSetChanged();
    }

    /**
     * Takes a FaceListAdapter out of edit mode: it hides its select-all row and the bottom bar,
     * shows its title row again, and sets the outer ScrollView's bottom margin back to 12dp.
     */
    private void clickCancel(FaceListAdapter faceListAdapter, LinearLayout selectAll, RelativeLayout rlTitle) {
        faceListAdapter.isEdit = false;
        selectAll.setVisibility(View.GONE);
        rlTitle.setVisibility(View.VISIBLE);
        llBottom.setVisibility(View.GONE);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.bottomMargin = (int) BannerUtils.dp2px(12);
        scrollView2.setLayoutParams(lp);

        faceListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the receiver pass replies on again.
        isResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here until the next resume, broadcast replies are dropped.
        isResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells AddFaceUtils the screen is going away, then removes the receiver registered in
        // setUpView.
        AddFaceUtils.getInstant().onDestroy();
        if(receiver != null){
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_control_set_node1;
    }

    @Override
    protected String[] getActions() {
        // Lists the same action that setUpView registers.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    /**
     * Builds the progress dialog once and shows it while its owner activity is alive. It is called
     * from dialog confirm callbacks on the main thread, where runOnUiThread runs the block at
     * once, so the dialog already exists when getOwnerActivity is read.
     */
    public void showFaceCommonDialog() {
        if (mFaceCommonDialog == null){
            runOnUiThread(()->{
                mFaceCommonDialog = new Dialog(mContext, R.style.CommonDialogStyle);
                mFaceCommonDialog.setContentView(R.layout.face_dialog_layout);
                mFaceCommonDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                mFaceCommonDialog.setCancelable(false);
                mFaceCommonDialog.setOwnerActivity(this);
            });
        }else {
            mFaceCommonDialog.setCancelable(false);
        }
        Activity ownerActivity = mFaceCommonDialog.getOwnerActivity();
        if (ownerActivity != null && !ownerActivity.isDestroyed() && !ownerActivity.isFinishing()) {
            runOnUiThread(()->{
                mFaceCommonDialog.show();
            });
        }
    }

    /**
     * Posts the dismissal to the UI thread, so it can be called from request callbacks. It acts
     * only when the dialog exists and is showing, so repeated calls do nothing.
     */
    public void dismissFaceCommonDialog() {
        runOnUiThread(()->{
            if (mFaceCommonDialog != null && mFaceCommonDialog.isShowing()){
                mFaceCommonDialog.dismiss();
            }
        });
    }
}
