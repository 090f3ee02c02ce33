/*
 * Sets up face-recognition control for one device: which people a face rule watches (everyone,
 * strangers, or members of the white, black or visitor group) and each group's match threshold. On
 * start it sends several device queries, a controller load and, when the device has no face code
 * yet, a cloud bind, and it counts them in index. Each reply lowers the count through checkDialog,
 * and the reply that brings it to zero compares local group and person data with the device's,
 * removes device entries that have no local match, and makes sure the device owner and the three
 * face groups exist. Group creation and member adds are counted in indexDismiss; when that count
 * ends, a fresh getFaceGroup runs, counted in indexGetFaceGroup, and its reply reveals the
 * threshold rows. User edits go through popups that send a rule or group write and update the view
 * only after the device accepts it, and leaving the screen hands faceInfo and the group list back
 * as the result.
 */
package com.velleno.p6slite.cctv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cctv.alarm.callback.DataControllerCallback;
import com.velleno.p6slite.cctv.alarm.controller.FaceDataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cctv.face.GlobalDataHolder;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdFaceGroup;
import com.velleno.p6slite.cmd.system.CmdFaceReco;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.manager.FaceApi;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DevFaceGroupInfo;
import com.velleno.p6slite.model.DevFaceGroupInfo.Layer;
import com.velleno.p6slite.model.DevPersonInfo;
import com.velleno.p6slite.model.DeviceCodeInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.FaceGroupsCreateInfo;
import com.velleno.p6slite.model.FaceGroupsInfo;
import com.velleno.p6slite.model.FrontDeviceOwnnerInfo;
import com.velleno.p6slite.model.PersonInfo;
import com.velleno.p6slite.model.SonInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.FACE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.popupwindow.SelectThresholdPopupWindow;
import com.velleno.p6slite.utils.MD5Util;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.view.component.ArrowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Implements OnClickListener itself so all five arrow rows share one onClick, which dispatches on
 * the view id.
 */
public class CCTVSetControlPersonActivity extends BaseActivity implements View.OnClickListener {

    private String mDid;
    private DeviceInfo dev;
    private ArrowView avControlSet;
    /**
     * Maps each organization ID to its chain of IDs from the white, black or visitor root down to
     * itself; for example, root W, child A and grandchild B give B → [W, A, B]. setModel builds
     * it, and putOrganizationMemberSelect uses it to select whole subtrees.
     */
    private HashMap<String, ArrayList<String>> idMap = new HashMap<>();
    /**
     * Holds the device organization layers keyed by ID, as last read by setModel. checkDialog
     * marks local groups and prunes against it, and successful layer deletes remove entries.
     */
    private HashMap<String, Layer> devFaceGroupMap = new HashMap<>();
    private String[] controlTypeArr;
    private ArrowView avControlType;
    private ArrowView avWhitelistThreshold;
    private ArrowView avBlackThreshold;
    private ArrowView avVisitorThreshold;
    private LinearLayout llLayout;
    private LinearLayout llControlSet;
    private LinearLayout llVisitorThreshold;
    private LinearLayout llBlackThreshold;
    private LinearLayout llWhitelistThreshold;
    /**
     * These are the values written to a layer's selected field; a root group counts as chosen only
     * when its field equals SELECTED.
     */
    private final String SELECTED = "10000000";
    private final String NOT_SELECTED = "00000000";
    /**
     * Stays -1 until the device rule is known; otherwise 0 is everyone, 1 white, 2 black, 3
     * visitor and 4 stranger, which is also the index into controlTypeArr and the popup position.
     */
    private int controlType = -1;
    /**
     * Stays empty until the device has a face code; every write that needs a token returns early
     * while it is empty.
     */
    private String deviceCode = "";
    private FaceGroupsInfo mFaceGroupsInfo;
    private DevFaceGroupInfo mDevFaceGroupInfo;
    /**
     * Holds the organization layers from the latest parsed getFaceGroup reply;
     * putOrganizationMemberSelect edits its entries in place, and they are returned on back.
     */
    private ArrayList<DevFaceGroupInfo.Layer> devFaceGroupInfoList = new ArrayList<>();
    /**
     * Holds the face groups read from the device; it is never cleared, so a non-empty list means
     * the device reported groups.
     */
    private ArrayList<FaceGroupsInfo.FaceGroup> faceGroupsInfoList = new ArrayList<>();
    private FrontDeviceOwnnerInfo mFrontDeviceOwnnerInfo;
    private final String white = "WhiteList";
    private final String black = "BlackList";
    private final String visitor = "VisitorList";
    /**
     * Group names and default thresholds share one order: white 50, black 55, visitor 45. Create
     * requests use the same order, and showThresholdDialog looks up defaults with tag - 1.
     */
    private String[] groupNames = {white, black, visitor};
    private String[] groupThresholdValues = {"50.000000", "55.000000", "45.000000"};
    private FaceDataController faceDataController;
    protected BaseControllerModel model;
    protected View parent;
    /**
     * Holds the threshold chosen in the last popup; putFaceGroupsModify reads it when building the
     * request and again on success.
     */
    private int select;
    /**
     * Counts outstanding start-up requests; checkDialog runs the reconciliation only when this
     * falls to zero.
     */
    private int index = 0;
    /**
     * Counts outstanding group-create and member-add requests; when it reaches zero in
     * checkDismissDialog, a refresh of the organization tree starts.
     */
    private int indexDismiss = 0;
    /**
     * Set to 1 only for that refresh. It starts at 0, so the start-up getFaceGroup reply takes it
     * to -1 and shows nothing.
     */
    private int indexGetFaceGroup = 0;

    private DeviceCodeInfo deviceCodeInfo;
    /**
     * Local copies of the three groups. checkDialog gives them defaults through initFaceGroup
     * before it creates groups or shows thresholds, and device groups or create replies then
     * overwrite them.
     */
    private FaceGroupsInfo.FaceGroup whiteFaceGroup;
    private FaceGroupsInfo.FaceGroup blackFaceGroup;
    private FaceGroupsInfo.FaceGroup visitorFaceGroup;
    /**
     * Organization IDs of the three root layers found by setModel, passed on to the node screen.
     */
    private String whiteFaceId;
    private String blackFaceId;
    private String visitorFaceId;
    private Layer whiteGroupInfo;
    private Layer blackGroupInfo;
    private Layer visitorGroupInfo;
    /**
     * The first entry of the passed faceList. The control-type popup edits its
     * ControlPersonnelType, and a failed save restores it.
     */
    private FACE faceInfo;
    private ArrayList<FACE> faceList;
    /**
     * Device persons keyed by faceUUID; putQueryPersonInfoList fills it page by page, and it
     * shrinks as deletes succeed.
     */
    HashMap<String, DevPersonInfo.PersonInfo> devPersonInfoMap = new HashMap<>();
    /**
     * Device persons with no local match, deleted in batches of 100. curPage is the next batch,
     * counted from 1, and page is the number of batches.
     */
    private ArrayList<DevPersonInfo.PersonInfo> delPersonInfos;
    private int curPage;
    private int page;

    /**
     * Removes the base status bar view and lets ImmersionBar paint a white status bar with dark
     * text, then looks up the views used later. Listeners and data come in setUpListeners.
     */
    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.set_control_person), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        avControlSet = findViewById(R.id.av_control_set);
        avControlType = findViewById(R.id.arrow_control_type);
        avWhitelistThreshold = findViewById(R.id.av_whitelist_threshold);
        avVisitorThreshold = findViewById(R.id.av_visitor_threshold);
        avBlackThreshold = findViewById(R.id.av_black_threshold);
        llLayout = findViewById(R.id.ll_layout);
        llControlSet = findViewById(R.id.ll_control_set);
        llWhitelistThreshold = findViewById(R.id.ll_whitelist_threshold);
        llBlackThreshold = findViewById(R.id.ll_black_threshold);
        llVisitorThreshold = findViewById(R.id.ll_visitor_threshold);
        parent = findViewById(R.id.parent);
    }

    /**
     * Reads the device and the face list, wires the rows, then starts the loads. Each index++ sits
     * before its request so the count covers every request before any reply can lower it. Five
     * requests are always sent, and the bind is added only when the device lacks a face code.
     * Without a known device it returns before any of this, leaving the rows without listeners.
     */
    @Override
    public void setUpListeners() {
        mDid = getIntent().getStringExtra("did");
        dev = FList.getInstance().getDevice(mDid);
        if (null == dev) {
            return;
        }
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (null != bundle){
            faceList = (ArrayList<FACE>) bundle.getSerializable("faceList");
            // Only the first face rule is edited on this screen.
            if (null != faceList && faceList.size() > 0){
                faceInfo = faceList.get(0);
            }
        }
        avControlSet.setOnClickListener(this);
        avControlType.setOnClickListener(this);
        avWhitelistThreshold.setOnClickListener(this);
        avBlackThreshold.setOnClickListener(this);
        avVisitorThreshold.setOnClickListener(this);
        controlTypeArr = getResources().getStringArray(R.array.face_control_type);
        showCommonDialog();
        index++;
        getFaceGroupsInfo();
        index++;
        getFaceGroup();
        index++;
        getFrontDeviceOwnnerInfo();
        index++;
        initModel();
        index++;
        putQueryPersonInfoList(1);
        // With an existing code no bind is needed, and deviceCode is set at once while the loads
        // already sent are still pending.
        if (TextUtils.isEmpty(dev.faceOnlyCode)){
            index++;
            bindDevice();
        } else {
            deviceCode = dev.faceOnlyCode;
        }
    }

    public String generate32RandomDigits() {
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 31; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * Asks the cloud face service to bind the device and reads its face code from the JSON reply,
     * storing it in deviceCode and on the shared device object. Success, an empty reply and
     * failure each call checkDialog once, so the start-up count always drops for this request.
     */
    private void bindDevice() {
        FaceApi.bindDevice(mContext, mDid, dev.DBID, new EasyCallBack() {
            @Override
            public void onSuccess(String s) {
                if (TextUtils.isEmpty(s)){
                    checkDialog();
                    return;
                }
                deviceCodeInfo = EasyGson.fromJson(s, DeviceCodeInfo.class);
                // The code is taken only when every level of the parsed reply is present and the
                // code is non-empty; otherwise deviceCode stays empty and later writes are
                // skipped.
                if (null != deviceCodeInfo && null != deviceCodeInfo.data && !TextUtils.isEmpty(deviceCodeInfo.data.faceOnlyCode)) {
                    deviceCode = deviceCodeInfo.data.faceOnlyCode;
                    dev.faceOnlyCode = deviceCode;
                }
                checkDialog();
            }

            @Override
            public boolean onFail(int i, String s) {
                checkDialog();
                return false;
            }
        });
    }

    /**
     * Builds the shared model that FaceDataController reads (command manager, handler, context and
     * did) and starts the controller's load. Only onSuccess lowers the start-up count; the other
     * callbacks do nothing here.
     */
    private void initModel() {
        model = new BaseControllerModel();
        model.mCmdManager = mCmdManager;
        model.mCmdHandler = mCmdHandler;
        model.mContext = this;
        model.mDid = mDid;

        showCommonDialog();
        faceDataController = new FaceDataController(model, parent);
        faceDataController.init();
        faceDataController.setCallback(new DataControllerCallback() {
            @Override
            public void onSuccess() {
                checkDialog();
            }

            @Override
            public void showDefaultView() {

            }

            @Override
            public void dismissDialog() {

            }

            @Override
            public void onSwitchChanged(int value) {

            }

            @Override
            public void onFailed(String s) {

            }
        });
    }

    /**
     * Reads the device's organization tree. The reply XML is cut from the opening
     * OrganizationStructureTree tag to the end of its closing tag before parsing. A non-empty tree
     * replaces devFaceGroupInfoList, rebuilds idMap and the root references, and derives the
     * control type. This request is counted at start-up and again in the refresh after group
     * creation, so each reply or timeout calls both checkDialog and checkGetFaceGroupDialog.
     */
    private void getFaceGroup() {
        CmdFaceGroup cmdFaceGroup = new CmdFaceGroup(mCmdManager);
        cmdFaceGroup.getFaceGroup(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                Log.e("_test", "getFaceGroup : " + xml);
                int start = xml.indexOf("<OrganizationStructureTree");
                int end = xml.indexOf("</OrganizationStructureTree>");
                // When either tag is missing nothing is parsed, and only the counters move.
                if (start > 0 && end > 0) {
                    String xmlFormat = xml.substring(start, end + "</OrganizationStructureTree>".length());
                    mDevFaceGroupInfo = ModelConverter.convertXml(xmlFormat, DevFaceGroupInfo.class);
                    // The list is cleared only after a successful cut, so a reply without the tree
                    // keeps the previous list.
                    devFaceGroupInfoList.clear();
                    if (null != mDevFaceGroupInfo && null != mDevFaceGroupInfo.layer && mDevFaceGroupInfo.layer.size() > 0) {
                        devFaceGroupInfoList.addAll(mDevFaceGroupInfo.layer);

                        setModel();

                        setControlTypeVisibility();
                    }
                }
                // At start-up indexGetFaceGroup goes from 0 to -1 here and nothing is shown. In
                // the refresh it goes from 1 to 0 and the thresholds appear, while index drops
                // below zero so the reconciliation in checkDialog does not run again.
                checkDialog();
                checkGetFaceGroupDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                checkDialog();
                checkGetFaceGroupDialog();
                super.onTimeOut();
            }
        });
    }

    /**
     * Reads the device's person list one page at a time, with startIndex counting pages from 1. A
     * full page of 100 requests the next page and returns before checkDialog, so the start-up
     * count drops once, after the last page. Example: 230 persons come as pages 1, 2 and 3 with
     * 100, 100 and 30 entries, and only page 3 calls checkDialog.
     */
    private void putQueryPersonInfoList(int startIndex) {
        CmdFaceGroup cmdFaceGroup = new CmdFaceGroup(mCmdManager);
        String xml = PutXMLString.putQueryPersonInfoListInfo(startIndex);
        cmdFaceGroup.putQueryPersonInfoList(mDid, xml, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                Log.e("_test", "putQueryPersonInfoList : " + xml);
                int start = xml.indexOf("<PersonInfoList");
                int end = xml.indexOf("</PersonInfoList>");
                if (start > 0 && end > 0) {
                    String xmlFormat = xml.substring(start, end + "</PersonInfoList>".length());
                    DevPersonInfo devPersonInfo = ModelConverter.convertXml(xmlFormat, DevPersonInfo.class);
                    ArrayList<DevPersonInfo.PersonInfo> personInfos = new ArrayList<>();
                    if (null != devPersonInfo && null != devPersonInfo.personInfo && devPersonInfo.personInfo.size() > 0) {
                        personInfos.addAll(devPersonInfo.personInfo);
                        for (DevPersonInfo.PersonInfo personInfo : personInfos) {
                            // Keyed by faceUUID so checkDialog can match local person ids against
                            // it.
                            devPersonInfoMap.put(personInfo.faceUUID, personInfo);
                        }
                        if (personInfos.size() == 100) {
                            putQueryPersonInfoList(startIndex + 1);
                            return true;
                        }
                    }
                }
                checkDialog();
                return true;
            }

            // A status reply also lowers the count, so a rejected query does not hold the loading
            // dialog open.
            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                checkDialog();
                return super.onResponseStatus(responsestatus, intent);
            }

            @Override
            protected void onTimeOut() {
                checkDialog();
                super.onTimeOut();
            }
        });
    }

    /**
     * Adds the given organization members on the device, passing idMap to the XML builder. The
     * token comes from getFaceMD5String over the device code followed by the current timestamp,
     * and the same timestamp is sent with it. Every outcome, including the early return without a
     * device code, calls checkDismissDialog once to balance the indexDismiss++ its caller made.
     */
    public void putOrganizationMemberAdd(ArrayList<SonInfo> sonInfos) {
        if (TextUtils.isEmpty(deviceCode)) {
            checkDismissDialog();
            return;
        }
        String timestamp = TimeUtils.getCurrentTimeTStr();
        String token = MD5Util.getFaceMD5String(deviceCode + timestamp);
        String str = PutXMLString.putOrganizationMemberInfo(sonInfos, idMap, token, timestamp);
        CmdFaceGroup cmdFaceGroup = new CmdFaceGroup(mCmdManager);
        cmdFaceGroup.putOrganizationMemberAdd(mDid, str, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                checkDismissDialog();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
                checkDismissDialog();
            }
        });
    }

    /**
     * Creates the white, black and visitor groups on the device, one command each, with the
     * group's default threshold and the controller's pid, all signed with one token and timestamp.
     * indexDismiss is raised once per command before it is sent, and each reply or timeout lowers
     * it once. Reply ids are written into the matching local group so later threshold edits
     * address it. Without a device code it calls checkDismissDialog once and sends nothing.
     */
    public void putFaceGroupsCreate() {
        if (TextUtils.isEmpty(deviceCode)) {
            checkDismissDialog();
            return;
        }
        String timestamp = TimeUtils.getCurrentTimeTStr();
        String token = MD5Util.getFaceMD5String(deviceCode + timestamp);
        for (int i = 0; i < 3; i++) {
            indexDismiss++;
            // finalI is copied because the callback can only capture an effectively final
            // variable; it picks which local group receives the reply ids.
            int finalI = i;
            String str = PutXMLString.putFaceGroupsCreateInfo(i == 0 ? faceDataController.whitePid : i == 1 ? faceDataController.blackPid : i == 2 ? faceDataController.visitorPid : "", groupNames[i], groupThresholdValues[i], token, timestamp);
            CmdFaceGroup cmdFaceGroup = new CmdFaceGroup(mCmdManager);
            cmdFaceGroup.putFaceGroupsCreate(mDid, str, new CmdSerialCallback(mCmdHandler) {
                @Override
                protected boolean onResult(String xml, Intent intent) {
                    checkDismissDialog();
                    int start = xml.indexOf("<FaceGroup");
                    int end = xml.indexOf("</FaceGroup>");
                    if (start > 0 && end > 0) {
                        String result = xml.substring(start, end + "</FaceGroup>".length());
                        FaceGroupsCreateInfo faceGroupsCreateInfo = ModelConverter.convertXml(result, FaceGroupsCreateInfo.class);
                        // Without a parsable reply the group id is set to 0 while groupID2 is
                        // kept, since an empty groupID2 never replaces the current one.
                        int groupID = 0;
                        String groupID2 = "";
                        if (null != faceGroupsCreateInfo) {
                            groupID = faceGroupsCreateInfo.groupID;
                            groupID2 = faceGroupsCreateInfo.groupID2;
                        }
                        switch (finalI) {
                            case 0:
                                whiteFaceGroup.groupID = groupID;
                                if (!TextUtils.isEmpty(groupID2)) {
                                    whiteFaceGroup.groupID2 = groupID2;
                                }
                                break;
                            case 1:
                                blackFaceGroup.groupID = groupID;
                                if (!TextUtils.isEmpty(groupID2)) {
                                    blackFaceGroup.groupID2 = groupID2;
                                }
                                break;
                            case 2:
                                visitorFaceGroup.groupID = groupID;
                                if (!TextUtils.isEmpty(groupID2)) {
                                    visitorFaceGroup.groupID2 = groupID2;
                                }
                                break;
                        }
                    }
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    checkDismissDialog();
                    super.onTimeOut();
                }
            });
        }
    }

    /**
     * Deletes every face group on the device and, only on success, recreates the three defaults
     * through putFaceGroupsCreate. A failure or a missing device code closes the dialog.
     */
    public void putFaceGroupsDelete() {
        if (TextUtils.isEmpty(deviceCode)) {
            dismissCommonDialog();
            return;
        }
        String timestamp = TimeUtils.getCurrentTimeTStr();
        String token = MD5Util.getFaceMD5String(deviceCode + timestamp);
        String xml = PutXMLString.putFaceGroupsDeleteAllInfo(token, timestamp);
        CmdFaceGroup cmdFaceGroup = new CmdFaceGroup(mCmdManager);
        cmdFaceGroup.putFaceGroupsDeleteAll(mDid, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                putFaceGroupsCreate();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
                dismissCommonDialog();
            }
        });
    }

    /**
     * Shows the threshold block and writes each group's threshold as an integer, adding the
     * record_reset label when it equals that group's default. Example: white at 50.0 shows as 50
     * with the label, while 62.0 shows as plain 62. The three group fields must be set before this
     * runs.
     */
    public void setVisible() {
        llLayout.setVisibility(View.VISIBLE);
        avWhitelistThreshold.setValue((int) (whiteFaceGroup.groupThresholdValue) == 50 ? (int) (whiteFaceGroup.groupThresholdValue) + "（" + getResources().getString(R.string.record_reset) + "）" : (int) (whiteFaceGroup.groupThresholdValue) + "");
        avBlackThreshold.setValue((int) (blackFaceGroup.groupThresholdValue) == 55 ? (int) (blackFaceGroup.groupThresholdValue) + "（" + getResources().getString(R.string.record_reset) + "）" : (int) (blackFaceGroup.groupThresholdValue) + "");
        avVisitorThreshold.setValue((int) (visitorFaceGroup.groupThresholdValue) == 45 ? (int) (visitorFaceGroup.groupThresholdValue) + "（" + getResources().getString(R.string.record_reset) + "）" : (int) (visitorFaceGroup.groupThresholdValue) + "");
    }

    /**
     * Walks the device layers in list order to fill idMap and devFaceGroupMap. The white, black
     * and visitor roots map to a list of their own id and are kept as the root references. Any
     * other layer copies its parent's chain and appends its own id, so a parent must come before
     * its children in the list; a layer whose parent has not been seen yet gets an empty chain.
     * The finished map is published through GlobalDataHolder.
     */
    private void setModel() {
        for (DevFaceGroupInfo.Layer layer : devFaceGroupInfoList) {
            ArrayList<String> list = new ArrayList<>();
            if (white.equals(layer.organizationName)) {
                whiteGroupInfo = layer;
                list.add(layer.organizationID);
                whiteFaceId = layer.organizationID;
            } else if (black.equals(layer.organizationName)) {
                blackGroupInfo = layer;
                list.add(layer.organizationID);
                blackFaceId = layer.organizationID;
            } else if (visitor.equals(layer.organizationName)) {
                visitorGroupInfo = layer;
                list.add(layer.organizationID);
                visitorFaceId = layer.organizationID;
            } else {
                for (String key : idMap.keySet()) {
                    if (key.equals(layer.parentLayerID)) {
                        list.addAll(idMap.get(key));
                        list.add(layer.organizationID);
                    }
                }
            }
            idMap.put(layer.organizationID, list);
            devFaceGroupMap.put(layer.organizationID, layer);
        }
        GlobalDataHolder.getInstance().setIdMap(idMap);
    }

    /**
     * Derives controlType from the passed face rule: Everyone gives 0 and Stranger gives 4.
     * OrganizationMember takes the first of white, black and visitor whose root layer is SELECTED,
     * giving 1, 2 or 3. If nothing matches, controlType keeps its prior value, and the rows are
     * updated only when it is not -1. Without faceInfo nothing changes.
     */
    private void setControlTypeVisibility() {
        if (null != faceInfo) {
            if ("OrganizationMember".equals(faceInfo.ControlPersonnelType)){
                if (null != whiteGroupInfo && SELECTED.equals(whiteGroupInfo.selected)){
                    controlType = 1;
                } else if (null != blackGroupInfo && SELECTED.equals(blackGroupInfo.selected)){
                    controlType = 2;
                } else if (null != visitorGroupInfo && SELECTED.equals(visitorGroupInfo.selected)) {
                    controlType = 3;
                }
            } else if ("Stranger".equals(faceInfo.ControlPersonnelType)){
                controlType = 4;
            } else if ("Everyone".equals(faceInfo.ControlPersonnelType)) {
                controlType = 0;
            }
            if (controlType != -1){
                setControlType();
            }
        }
    }

    /**
     * Shows only the threshold rows that apply: 1, 2 and 3 show the white, black or visitor row,
     * and the default branch, reached by 0, 4 and any other value, shows all three. controlType
     * must be a valid index into controlTypeArr for the label line.
     */
    private void setControlType() {
        llWhitelistThreshold.setVisibility(View.GONE);
        llBlackThreshold.setVisibility(View.GONE);
        llVisitorThreshold.setVisibility(View.GONE);
        switch (controlType) {
            default:
                llWhitelistThreshold.setVisibility(View.VISIBLE);
                llBlackThreshold.setVisibility(View.VISIBLE);
                llVisitorThreshold.setVisibility(View.VISIBLE);
                break;
            case 1:
                llWhitelistThreshold.setVisibility(View.VISIBLE);
                break;
            case 2:
                llBlackThreshold.setVisibility(View.VISIBLE);
                break;
            case 3:
                llVisitorThreshold.setVisibility(View.VISIBLE);
                break;
        }
        llControlSet.setVisibility(View.VISIBLE);
        avControlType.setValue(controlTypeArr[controlType]);
    }

    /**
     * Reads which code the device records as its owner; checkDialog compares it with deviceCode to
     * decide whether the owner must be rewritten. A reply lowers the start-up count, while a
     * timeout closes the dialog.
     */
    private void getFrontDeviceOwnnerInfo() {
        CmdFaceGroup cmdFaceGroup = new CmdFaceGroup(mCmdManager);
        cmdFaceGroup.getFrontDeviceOwnnerInfo(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                Log.e("_test", "getFrontDeviceOwnnerInfo : " + xml);
                int start = xml.indexOf("<FrontDeviceOwnnerInfo");
                int end = xml.indexOf("</FrontDeviceOwnnerInfo>");
                if (start > 0 && end > 0) {
                    String result = xml.substring(start, end + "</FrontDeviceOwnnerInfo>".length());
                    mFrontDeviceOwnnerInfo = ModelConverter.convertXml(result, FrontDeviceOwnnerInfo.class);
                }
                checkDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                dismissCommonDialog();
                super.onTimeOut();
            }
        });
    }

    /**
     * Reads the face groups defined on the device and appends them to faceGroupsInfoList.
     * checkDialog and putFrontDeviceOwnnerInfo use that list to tell whether groups already exist.
     * A reply and a timeout each lower the start-up count.
     */
    private void getFaceGroupsInfo() {
        CmdFaceGroup cmdFaceGroup = new CmdFaceGroup(mCmdManager);
        cmdFaceGroup.getFaceGroupsInfo(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                Log.e("_test", "getFaceGroupsInfo : " + xml);
                int start = xml.indexOf("<FaceGroups");
                int end = xml.indexOf("</FaceGroups>");
                if (start > 0 && end > 0) {
                    String xmlFormat = xml.substring(start, end + "</FaceGroups>".length());
                    mFaceGroupsInfo = ModelConverter.convertXml(xmlFormat, FaceGroupsInfo.class);
                    if (null != mFaceGroupsInfo && null != mFaceGroupsInfo.faceGroup && mFaceGroupsInfo.faceGroup.size() > 0) {
                        faceGroupsInfoList.addAll(mFaceGroupsInfo.faceGroup);
                    }
                }
                checkDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                checkDialog();
                super.onTimeOut();
            }
        });
    }

    /**
     * Records deviceCode as the device owner, then rebuilds the groups. If the device reported
     * groups they are deleted first, after which putFaceGroupsDelete creates the defaults; with
     * none, they are created directly. A failed write closes the dialog and stops the chain.
     */
    private void putFrontDeviceOwnnerInfo() {
        String xml = PutXMLString.getFrontDeviceOwnnerXml(deviceCode);
        CmdFaceGroup cmdFaceGroup = new CmdFaceGroup(mCmdManager);
        cmdFaceGroup.putFrontDeviceOwnnerInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                if (faceGroupsInfoList.size() > 0) {
                    putFaceGroupsDelete();
                } else {
                    putFaceGroupsCreate();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
                dismissCommonDialog();
            }
        });
    }

    /**
     * Sends the threshold held in select for one group: tag 1 is white, 2 black and 3 visitor. The
     * local group is updated and its row relabelled only after the device accepts the change.
     * faceGroup is the same object as the matching group field, so the label reads the new value.
     * Example: black set to 55 shows 55 with the record_reset label, and 70 shows plain 70. On
     * failure the old value stays.
     */
    private void putFaceGroupsModify(final int tag, FaceGroupsInfo.FaceGroup faceGroup) {
        String timestamp = TimeUtils.getCurrentTimeTStr();
        String token = MD5Util.getFaceMD5String(deviceCode + timestamp);
        String str = PutXMLString.putFaceGroupsCreateInfo(faceGroup, select, token, timestamp);
        CmdFaceGroup cmdFaceGroup = new CmdFaceGroup(mCmdManager);
        cmdFaceGroup.putFaceGroupsModify(mDid, str, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                saveSuccess();
                switch (tag) {
                    case 1:
                        whiteFaceGroup.groupThresholdValue = select;
                        avWhitelistThreshold.setValue((int) (faceGroup.groupThresholdValue) == 50 ? (int) (faceGroup.groupThresholdValue) + "（" + getResources().getString(R.string.record_reset) + "）" : (int) (faceGroup.groupThresholdValue) + "");
                        break;
                    case 2:
                        blackFaceGroup.groupThresholdValue = select;
                        avBlackThreshold.setValue((int) (faceGroup.groupThresholdValue) == 55 ? (int) (faceGroup.groupThresholdValue) + "（" + getResources().getString(R.string.record_reset) + "）" : (int) (faceGroup.groupThresholdValue) + "");
                        break;
                    case 3:
                        visitorFaceGroup.groupThresholdValue = select;
                        avVisitorThreshold.setValue((int) (faceGroup.groupThresholdValue) == 45 ? (int) (faceGroup.groupThresholdValue) + "（" + getResources().getString(R.string.record_reset) + "）" : (int) (faceGroup.groupThresholdValue) + "");
                        break;
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
                dismissCommonDialog();
                saveFailed();
            }
        });
    }

    /**
     * Routes clicks from the five arrow rows. The node screen gets the controller's index info and
     * pids, the root ids from setModel, the device code, and controlType under both extras it
     * reads. The threshold rows open the picker with the group's current value cut to an integer.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.av_control_set:
                Intent intent = new Intent(mContext, CCTVControlSetNodeActivity.class);
                intent.putExtra("faceIndexInfo", faceDataController.faceIndexInfo);
                intent.putExtra("menuType", controlType);
                intent.putExtra("controlType", controlType);
                intent.putExtra("did", mDid);
                intent.putExtra("title", getResources().getString(R.string.control_set));
                intent.putExtra("deviceCode", deviceCode);
                intent.putExtra("whitePid", faceDataController.whitePid);
                intent.putExtra("blackPid", faceDataController.blackPid);
                intent.putExtra("visitorPid", faceDataController.visitorPid);
                intent.putExtra("whiteFaceId", whiteFaceId);
                intent.putExtra("blackFaceId", blackFaceId);
                intent.putExtra("visitorFaceId", visitorFaceId);
                startActivity(intent);
                break;
            case R.id.arrow_control_type:
                showControlTypeDialog();
                break;
            case R.id.av_whitelist_threshold:
                showThresholdDialog(1, (int) whiteFaceGroup.groupThresholdValue);
                break;
            case R.id.av_black_threshold:
                showThresholdDialog(2, (int) blackFaceGroup.groupThresholdValue);
                break;
            case R.id.av_visitor_threshold:
                showThresholdDialog(3, (int) visitorFaceGroup.groupThresholdValue);
                break;
        }
    }

    /**
     * Offers each entry of controlTypeArr with the current controlType marked. A pick writes the
     * matching personnel type into faceInfo before saving, so the rule request carries it. The
     * save callbacks then either commit pos to controlType or restore the type from the old
     * controlType. Without a face rule there is nothing to edit, and no popup opens.
     */
    protected void showControlTypeDialog() {
        if (null == faceInfo) {
            return;
        }
        List<SelectBean> list = new ArrayList<>();
        for (int i = 0; i < controlTypeArr.length; i++) {
            list.add(new SelectBean(controlTypeArr[i], controlType == i));
        }
        SelectNewPopupWindow selectPopupWindow = new SelectNewPopupWindow(mContext, avControlType);
        selectPopupWindow.setShowDimWindow(true);
        selectPopupWindow.setCallback(pos -> {
            selectPopupWindow.dismissPopupWindow();
            faceInfo.ControlPersonnelType = getControlType(pos);
            putRecoRuleList(pos);
        });
        selectPopupWindow.setList(true, list);
        selectPopupWindow.show();
        selectPopupWindow.setTextSelMode(true);

    }

    /**
     * Lists thresholds 0 to 100 with the current one marked and passes the group's default from
     * groupThresholdValues; for example, tag 2 gives 55. The pick is stored in select, the loading
     * dialog opens, and the matching group is sent to putFaceGroupsModify.
     */
    protected void showThresholdDialog(int tag, int value) {
        List<SelectBean> list = new ArrayList<>();
        for (int i = 0; i <= 100; i++) {
            list.add(new SelectBean(i + "", value == i));
        }
        SelectThresholdPopupWindow selectThresholdPopupWindow = new SelectThresholdPopupWindow(mContext, avControlType, (int) Float.parseFloat(groupThresholdValues[tag - 1]));
        selectThresholdPopupWindow.setShowDimWindow(true);
        selectThresholdPopupWindow.setCallback(selected -> {
            selectThresholdPopupWindow.dismissPopupWindow();
            showCommonDialog();
            select = selected;
            FaceGroupsInfo.FaceGroup faceGroup = null;
            switch (tag) {
                case 1:
                    faceGroup = whiteFaceGroup;
                    break;
                case 2:
                    faceGroup = blackFaceGroup;
                    break;
                case 3:
                    faceGroup = visitorFaceGroup;
                    break;
            }
            putFaceGroupsModify(tag, faceGroup);
        });
        selectThresholdPopupWindow.setList(true, list);
        selectThresholdPopupWindow.show();
        selectThresholdPopupWindow.setTextSelMode(true);
    }

    /**
     * Maps a control-type position to the rule's personnel type: 0 gives Everyone, 4 gives
     * Stranger, and every other value, including 1 to 3 and -1, gives OrganizationMember.
     */
    private String getControlType(int pos) {
        switch (pos) {
            case 0:
                return "Everyone";
            case 4:
                return "Stranger";
            default:
                return "OrganizationMember";
        }
    }

    /**
     * Writes faceInfo to the device's recognition rules. For Everyone and Stranger that is the
     * whole change, and controlType is updated here. For the three groups,
     * putOrganizationMemberSelect must also succeed before controlType changes. On failure
     * faceInfo is set back to the type of the current controlType.
     */
    private void putRecoRuleList(int pos) {
        showCommonDialog();
        String xml = PutXMLString.getFaceRecoListXmlNew(faceInfo);
        CmdFaceReco cmdFaceReco = new CmdFaceReco(mCmdManager);
        cmdFaceReco.putRecoRuleList(mDid, 1, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                if (0 == pos || 4 == pos) {
                    dismissCommonDialog();
                    controlType = pos;
                    setControlType();
                    saveSuccess();
                } else {
                    putOrganizationMemberSelect(pos);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
                dismissCommonDialog();
                faceInfo.ControlPersonnelType = getControlType(controlType);
                saveFailed();
            }
        });
    }

    /**
     * Marks which organization layers the rule watches: a layer is SELECTED when its idMap chain
     * contains the chosen root's id, so the whole subtree under that root is picked and all other
     * layers are cleared. Example: choosing black with root B selects a layer with chain [B, X]
     * and clears one with [W, A]. It needs a device code, a loaded tree and the chosen root layer
     * found by setModel. Success commits pos to controlType.
     */
    private void putOrganizationMemberSelect(int pos) {
        if (TextUtils.isEmpty(deviceCode)) {
            dismissCommonDialog();
            return;
        }
        if (devFaceGroupInfoList.size() < 1) {
            dismissCommonDialog();
            return;
        }
        for (DevFaceGroupInfo.Layer layer : devFaceGroupInfoList) {
            String id = "";
            switch (pos) {
                case 1:
                    id = whiteGroupInfo.organizationID;
                    break;
                case 2:
                    id = blackGroupInfo.organizationID;
                    break;
                case 3:
                    id = visitorGroupInfo.organizationID;
                    break;
            }
            if (idMap.get(layer.organizationID).contains(id)) {
                layer.selected = SELECTED;
            } else {
                layer.selected = NOT_SELECTED;
            }
        }
        String timestamp = TimeUtils.getCurrentTimeTStr();
        String token = MD5Util.getFaceMD5String(deviceCode + timestamp);
        String xml = PutXMLString.putFaceGroupInfo(devFaceGroupInfoList,idMap, token, timestamp);
        CmdFaceGroup cmdFaceGroup = new CmdFaceGroup(mCmdManager);
        cmdFaceGroup.putOrganizationMemberSelect(mDid, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                controlType = pos;
                setControlType();
                saveSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
                dismissCommonDialog();
                faceInfo.ControlPersonnelType = getControlType(controlType);
                saveFailed();
            }
        });
    }

    /**
     * Deletes one batch of device persons. On success the batch leaves devPersonInfoMap and, while
     * batches remain, the next one from getDelInfos is sent, so batches go strictly one after
     * another. A failure ends the chain, and without a device code nothing is sent.
     */
    private void putDeletePersonList(ArrayList<DevPersonInfo.PersonInfo> personInfos){
        if (TextUtils.isEmpty(deviceCode)) {
            return;
        }
        String timestamp = TimeUtils.getCurrentTimeTStr();
        String token = MD5Util.getFaceMD5String(deviceCode + timestamp);
        String xml = PutXMLString.putDeletePersonListInfo(personInfos, token, timestamp);
        CmdFaceGroup cmdFaceGroup = new CmdFaceGroup(mCmdManager);
        cmdFaceGroup.putDeletePersonList(mDid, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                for (DevPersonInfo.PersonInfo personInfo : personInfos) {
                    devPersonInfoMap.remove(personInfo.faceUUID);
                }
                if (curPage <= page) {
                    ArrayList<DevPersonInfo.PersonInfo> personInfos1 = getDelInfos();
                    putDeletePersonList(personInfos1);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
            }
        });
    }

    /**
     * Deletes the given organization layers from the device and, on success, drops them from
     * devFaceGroupMap; a failure leaves the map as it was.
     */
    private void putOrganizationMemberDelete(ArrayList<Layer> layers){
        if (TextUtils.isEmpty(deviceCode)) {
            return;
        }
        String timestamp = TimeUtils.getCurrentTimeTStr();
        String token = MD5Util.getFaceMD5String(deviceCode + timestamp);
        String xml = PutXMLString.putOrganizationMemberInfo2(layers, token, timestamp);
        CmdFaceGroup cmdFaceGroup = new CmdFaceGroup(mCmdManager);
        cmdFaceGroup.putOrganizationMemberDelete(mDid, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                for (Layer layer : layers) {
                    devFaceGroupMap.remove(layer.organizationID);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {

            }
        });
    }

    /**
     * Lowers the start-up count and, when it reaches zero, reconciles local and device data and
     * finishes setup. It flags local groups and persons as distributed or stale, then deletes
     * device layers and persons that have no local match. With a device code it sets default
     * groups and either adopts the device's groups or rewrites the owner and groups. Without a
     * device code it just closes the dialog.
     */
    private void checkDialog() {
        index--;
        if (index == 0) {
            // The controller keeps three maps per kind, looped by index 0 to 2. A local entry is
            // marked distributed when its id is on the device, and as needing refresh when its
            // version number is higher than the device's.
            for (int i = 0; i < 3; i++) {
                for (String id : faceDataController.sonMapList.get(i).keySet()) {
                    for (SonInfo sonInfo : faceDataController.sonMapList.get(i).get(id)) {
                        if (devFaceGroupMap.containsKey(sonInfo.id)) {
                            sonInfo.isDistribute = true;
                            // Versions that do not parse as integers leave isRefresh as it was.
                            try {
                                if (Integer.parseInt(sonInfo.version) > Integer.parseInt(devFaceGroupMap.get(sonInfo.id).reversion)) {
                                    sonInfo.isRefresh = true;
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
            ArrayList<Layer> layers = new ArrayList<>();
            for (String key : devFaceGroupMap.keySet()) {
                // Layers whose parent is "0" are never deleted here; any other device layer
                // missing from sonMapAll is.
                if ("0".equals(devFaceGroupMap.get(key).parentLayerID)) {
                    continue;
                }
                if (!faceDataController.sonMapAll.containsKey(key)) {
                    layers.add(devFaceGroupMap.get(key));
                }
            }
            if (layers.size() > 0) {
                putOrganizationMemberDelete(layers);
            }
            // Each person gets isDistribute set to true or false and, when both versions parse,
            // isRefresh set to true or false.
            for (int i = 0; i < 3; i++) {
                for (String id : faceDataController.personMapList.get(i).keySet()) {
                    for (PersonInfo personInfo : faceDataController.personMapList.get(i).get(id)) {
                        if (devPersonInfoMap.containsKey(personInfo.id)) {
                            personInfo.isDistribute = true;
                            try {

                                if (Integer.parseInt(personInfo.version) > Integer.parseInt(devPersonInfoMap.get(personInfo.id).faceVersion)){
                                    personInfo.isRefresh = true;
                                } else {
                                    personInfo.isRefresh = false;

                                }
                            } catch (Exception e) {

                            }
                        } else {
                            personInfo.isDistribute = false;
                        }
                    }
                }
            }
            delPersonInfos = new ArrayList<>();
            for (String key : devPersonInfoMap.keySet()) {
                if (!faceDataController.personMapAll.containsKey(key)){
                    DevPersonInfo.PersonInfo personInfo = devPersonInfoMap.get(key);
                    delPersonInfos.add(personInfo);
                }
            }
            if (delPersonInfos.size() > 0) {
                curPage = 1;
                // The batch count rounds up: 230 entries give 2 + 1 = 3 batches, while 200 give
                // exactly 2.
                page = (delPersonInfos.size() / 100) + (delPersonInfos.size() % 100 == 0 ? 0 : 1);
                ArrayList<DevPersonInfo.PersonInfo> delInfos = getDelInfos();
                putDeletePersonList(delInfos);
            }
            if (!TextUtils.isEmpty(deviceCode)) {
                // Default groups are set first, so the owner branches and setVisible find all
                // three groups set, even when the device lists fewer.
                initFaceGroup();
                // The device's groups are reused only when the device already names this code as
                // owner; otherwise putFrontDeviceOwnnerInfo rewrites the owner and rebuilds them.
                if (null != mFrontDeviceOwnnerInfo && deviceCode.equals(mFrontDeviceOwnnerInfo.ownner)) {
                    // With no groups on the device, all three are created and counted in
                    // indexDismiss. Otherwise, groups named WhiteList, BlackList or VisitorList
                    // replace the defaults.
                    if (faceGroupsInfoList.size() < 1) {
                        putFaceGroupsCreate();
                    } else {
                        for (FaceGroupsInfo.FaceGroup faceGroupInfo : faceGroupsInfoList) {
                            if (null == faceGroupInfo) {
                                continue;
                            }
                            switch (faceGroupInfo.groupName) {
                                case white:
                                    whiteFaceGroup = faceGroupInfo;
                                    break;
                                case black:
                                    blackFaceGroup = faceGroupInfo;
                                    break;
                                case visitor:
                                    visitorFaceGroup = faceGroupInfo;
                                    break;
                            }
                        }
                    }

                    // With a tree already on the device the thresholds show now. An empty tree
                    // gets the three root members added, and the view waits for indexDismiss to
                    // reach zero and the tree to be re-read.
                    if (devFaceGroupInfoList.size() > 0) {
                        dismissCommonDialog();
                        setVisible();
                    } else {
                        ArrayList<SonInfo> sonInfos = new ArrayList<>();
                        sonInfos.addAll(getDefaultSonInfos());
                        indexDismiss++;
                        putOrganizationMemberAdd(sonInfos);
                    }
                } else {
                    putFrontDeviceOwnnerInfo();
                }
            } else {
                dismissCommonDialog();
            }
        }
    }

    /**
     * Returns the batch for curPage from delPersonInfos and advances curPage. Full batches hold
     * 100 entries, and the last batch, when curPage equals page, takes the rest. Example with 230
     * entries: pages 1, 2 and 3 return entries 0–99, 100–199 and 200–229, leaving curPage at 4,
     * which stops putDeletePersonList.
     */
    private ArrayList<DevPersonInfo.PersonInfo> getDelInfos(){
        ArrayList<DevPersonInfo.PersonInfo> personInfos = new ArrayList<>();
        if (curPage == page) {
            for (int i = (curPage - 1) * 100; i < delPersonInfos.size(); i++) {
                personInfos.add(delPersonInfos.get(i));
            }
        } else {
            for (int i = (curPage  - 1) * 100; i < curPage * 100; i++) {
                personInfos.add(delPersonInfos.get(i));
            }
        }
        curPage++;
        return personInfos;
    }

    /**
     * Resets the three groups to defaults: group id 0, the controller's pid as groupID2, and
     * thresholds 50, 55 and 45 parsed from groupThresholdValues.
     */
    private void initFaceGroup() {
        whiteFaceGroup = new FaceGroupsInfo.FaceGroup();
        whiteFaceGroup.groupName = white;
        whiteFaceGroup.groupID = 0;
        whiteFaceGroup.groupID2 = faceDataController.whitePid;
        whiteFaceGroup.groupThresholdValue = Float.valueOf(groupThresholdValues[0]);
        blackFaceGroup = new FaceGroupsInfo.FaceGroup();
        blackFaceGroup.groupName = black;
        blackFaceGroup.groupID = 0;
        blackFaceGroup.groupID2 = faceDataController.blackPid;
        blackFaceGroup.groupThresholdValue = Float.valueOf(groupThresholdValues[1]);
        visitorFaceGroup = new FaceGroupsInfo.FaceGroup();
        visitorFaceGroup.groupName = visitor;
        visitorFaceGroup.groupID = 0;
        visitorFaceGroup.groupID2 = faceDataController.visitorPid;
        visitorFaceGroup.groupThresholdValue = Float.valueOf(groupThresholdValues[2]);
    }

    /**
     * Lowers the create-and-add count. At zero it re-reads the organization tree with
     * indexGetFaceGroup set to 1, so that reply reveals the thresholds.
     */
    private void checkDismissDialog() {
        indexDismiss--;
        if (indexDismiss == 0) {
            indexGetFaceGroup = 1;
            getFaceGroup();
        }
    }

    /**
     * Closes the dialog and shows the thresholds only when the refresh started by
     * checkDismissDialog has replied.
     */
    private void checkGetFaceGroupDialog() {
        indexGetFaceGroup--;
        if (indexGetFaceGroup == 0) {
            dismissCommonDialog();
            setVisible();
        }
    }

    /**
     * Builds the three root members in white, black and visitor order, each from the controller's
     * pid for that group and the group name; they are added when the device has no tree.
     */
    private ArrayList<SonInfo> getDefaultSonInfos() {
        ArrayList<SonInfo> defaultSonInfos = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            SonInfo sonInfo = null;
            switch (i) {
                case 1:
                    sonInfo = new SonInfo(faceDataController.whitePid, white, 0, faceDataController.whitePid, "0");
                    break;
                case 2:
                    sonInfo = new SonInfo(faceDataController.blackPid, black, 0, faceDataController.blackPid, "0");
                    break;
                case 3:
                    sonInfo = new SonInfo(faceDataController.visitorPid, visitor, 0, faceDataController.visitorPid, "0");
                    break;
            }
            defaultSonInfos.add(sonInfo);
        }
        return defaultSonInfos;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_control_person;
    }

    /**
     * Returns the single action name passed to the base class.
     */
    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    /**
     * Returns the device id, the possibly edited faceInfo, the organization layers with their
     * selected flags, and the face list as the result, then closes. faceInfo is the first element
     * of faceList, so both carry the same edits.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("did", mDid);
        intent.putExtra("obj", faceInfo);
        Bundle bundle = new Bundle();
        bundle.putSerializable("devFaceGroupInfoList", devFaceGroupInfoList);
        bundle.putSerializable("faceList", faceList);
        intent.putExtra("bundle", bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The title's back button takes the same path as the system back key.
     */
    @Override
    protected void clickLeft() {
        onBackPressed();
    }
}
