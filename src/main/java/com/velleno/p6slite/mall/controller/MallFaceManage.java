/*
 * Loads and edits the two face lists of the face-manage screen: recently seen faces that are not
 * yet recorded, and faces recorded on the device white list. getRecentFace first checks that the
 * device is online, then starts both paged queries at once. Each query's callbacks set their own
 * done flag, and the shared loading dialog is closed only once both flags are set. Results pile up
 * in cache lists and are copied into the lists handed to the activity's adapters. Adding a face
 * resets the white-list state and reloads it with tag set, while deleting filters the shown list
 * locally after the device confirms.
 */
package com.velleno.p6slite.mall.controller;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdGetStatusCallback;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.mall.activity.face.FaceManageActivity;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.model.AlgoConfigInfo;
import com.velleno.p6slite.mall.model.AlgoMallFaceRecognitionInfo;
import com.velleno.p6slite.mall.model.FaceWhiteInfo;
import com.velleno.p6slite.mall.model.RecentFaceInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;

public class MallFaceManage extends BaseMallController {

    /**
     * Set only when the root view's context is a FaceManageActivity; every other method calls
     * through it, so this controller must be built from that activity's view.
     */
    private FaceManageActivity mActivity;
    protected Context mContext;
    public AlgoConfigInfo info;
    public AlgoMallFaceRecognitionInfo algoMallFaceRecognitionInfo;
    private String algoType;
    /**
     * Index of the next recent-face page to request; it advances only when a page returns at least
     * one face.
     */
    public int pageNum = 0;
    public final  String MALL_STATUS_INSTALLING_OTHER = "1003";
    /**
     * The list instance given to notNotedAdapter; it is rebuilt from notNotedListCache on every
     * refresh, so the cache can grow across pages without touching the adapter's list directly.
     */
    public ArrayList<RecentFaceInfo.FaceInfo> notNotedList = new ArrayList<>();
    public ArrayList<RecentFaceInfo.FaceInfo> notNotedListCache = new ArrayList<>();
    /**
     * Shown by notedAdapter and rebuilt from notedListCache; after a delete it is filtered in
     * place instead.
     */
    public ArrayList<FaceWhiteInfo.FaceInfo> notedList = new ArrayList<>();
    public ArrayList<FaceWhiteInfo.FaceInfo> notedListCache = new ArrayList<>();
    private int whitePageNum = 0;
    /**
     * The two done flags let whichever query finishes second close the shared dialog, whatever
     * order the replies arrive in.
     */
    private boolean isGetFaceWhite = false;
    private boolean isGetRecentFace = false;
    /**
     * Set only after a successful add, so that the white-list reload that follows ends with
     * exactly one save or failure toast; each reload outcome clears it.
     */
    private boolean tag =false;

    /**
     * Set when a recent-face page is empty, has fewer than 3 faces, or brings the cache to exactly
     * 50; nothing in this class sets it back to false.
     */
    public boolean isNotMore = false;

    public MallFaceManage(View mRootView) {
        super(mRootView);

        mContext = mRootView.getContext();
        if (mContext instanceof FaceManageActivity) {
            mActivity = (FaceManageActivity) mContext;
            algoType = "ANIMAL";
            mCmdManager = mActivity.mCmdManager;
            mCmdHandler = mActivity.mCmdHandler;
            mDid = mActivity.mDid;
            mChannel = mActivity.mChannel;
            mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        }
    }


    @Override
    protected void initView() {

    }

    /**
     * Shows the dialog that the two queries started by getRecentFace close between them.
     */
    @Override
    public void initData(){
        mActivity.showCommonDialog();
        getRecentFace();
    }

    public void getRecentFace(){
        // Resets both page counters and the white-list cache, and clears the activity's feature
        // and name lists so the reload does not append duplicates; the recent-face cache is
        // cleared later, when page 0 arrives.
        whitePageNum = 0;
        notedListCache.clear();//进入页面时将已记录缓存数据清空
        pageNum = 0;
        mActivity.notedFeatureList.clear();
        mActivity.notedFeatureNameList.clear();
        isGetFaceWhite = false;
        isGetRecentFace = false;
        CmdConnect cmdConnect = new CmdConnect(mCmdManager);
        // State 1 is treated as online; any other state, or no reply within 15000 ms, closes the
        // dialog with a toast and starts no query.
        cmdConnect.getDeviceState(mDid, new CmdGetStatusCallback(mCmdHandler, 15000L) {
            @Override
            protected boolean onComplete(String did, int state, String msg, Intent intent) {
                if (1 == state) {
                    getAlgoMallQueryAllRecentFace();
                    getAlgoMallQueryAllFaceWhiteList();
                } else {
                    mActivity.dismissCommonDialog();
                    mActivity.showToast(mActivity.getResources().getString(R.string.device_offline_config_tips));
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                mActivity.dismissCommonDialog();
                mActivity.showToast(mActivity.getResources().getString(R.string.request_timeout));
            }
        });
    }

    public void getAlgoMallQueryAllRecentFace(){
        // Sends the current pageNum, so calling this again after a successful page requests the
        // next one.
        String xml = PutXMLString.putAlgoMallQueryAllRecentFaceInfo(pageNum);
        new CmdAlgoCustom(mCmdManager).getAlgoMallQueryAllRecentFace(mDid, xml, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                // Clearing only on page 0 lets later pages append. For example, page 0 with 3
                // faces gives a cache of 3 and pageNum 1; page 1 with 2 faces gives 5, sets
                // isNotMore because 2 < 3, and pageNum 2.
                if(pageNum == 0){
                    notNotedListCache.clear();
                }
                RecentFaceInfo info = ModelConverter.convertXml(xml, RecentFaceInfo.class);
                if (info != null && info.faceList != null && info.faceList.faceInfo != null && info.faceList.faceInfo.size()>0){
                    notNotedListCache.addAll(info.faceList.faceInfo);

                    // The 50 check is an equality. With full pages of 5, the tenth page brings the
                    // cache to 50 and stops paging; sizes that skip past 50 do not trigger it.
                    if(info.faceList.faceInfo.size() < 3 || notNotedListCache.size()==50){
                        isNotMore = true;
                    }
                    pageNum++;
                }else {
                    isNotMore = true;
                }
                // Result, timeout and error status each mark the query done and refresh the
                // adapter, so the dialog cannot stay open because of this query whichever way it
                // ends.
                isGetRecentFace = true;
                if(isGetFaceWhite){
                    mActivity.dismissCommonDialog();
                }
                notNotedAdapterNotify();
                return true;
            }

            @Override
            protected void onTimeOut() {
                isGetRecentFace = true;
                if(isGetFaceWhite){
                    mActivity.dismissCommonDialog();
                }
                notNotedAdapterNotify();
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                isGetRecentFace = true;
                if(isGetFaceWhite){
                    mActivity.dismissCommonDialog();
                }
                notNotedAdapterNotify();
                return super.onResponseStatus(responseStatus, intent);
            }
        });
    }

    /**
     * Swaps the contents rather than the list object, so the adapter keeps the same notNotedList
     * instance.
     */
    private void notNotedAdapterNotify() {
        notNotedList.clear();
        notNotedList.addAll(notNotedListCache);
        mActivity.notNotedAdapter.setNotNotedList(notNotedList);
        mActivity.notNotedAdapter.notifyDataSetChanged();
    }

    public void getAlgoMallQueryAllFaceWhiteList(){
        // Pages are fetched one after another by recursion: a page of exactly 2 while the cache
        // holds fewer than 10 triggers the next page. With pages of 2, the fifth page brings the
        // cache to 10 and stops; a page of 1 or 0 stops at once. Flags and the adapter are updated
        // only after the last page.
        String xml = PutXMLString.putAlgoMallQueryAllFaceWhiteListInfo(whitePageNum);
        new CmdAlgoCustom(mCmdManager).getAlgoMallQueryAllFaceWhiteList(mDid, xml, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                FaceWhiteInfo info = ModelConverter.convertXml(xml, FaceWhiteInfo.class);
                if (info != null && info.faceList != null && info.faceList.faceInfo != null && info.faceList.faceInfo.size()>0){
                    notedListCache.addAll(info.faceList.faceInfo);
                    for(FaceWhiteInfo.FaceInfo faceInfo : info.faceList.faceInfo){
                        // Caches each image under its feature and appends feature and name to the
                        // activity's parallel lists in the same order as notedListCache.
                        mActivity.bitmapLruCacheMemory(faceInfo.feature,faceInfo.imageData);
                        mActivity.notedFeatureList.add(faceInfo.feature);
                        mActivity.notedFeatureNameList.add(faceInfo.name);
                    }
                    if(info.faceList.faceInfo.size() == 2 && notedListCache.size() < 10){
                        whitePageNum++;
                        getAlgoMallQueryAllFaceWhiteList();
                    }else {
                        // When this reload follows a successful add, the save toast is shown here,
                        // once the last page has arrived.
                        if(tag){
                            mActivity.showToast(R.string.save_ok);
                            tag = false;
                        }
                        isGetFaceWhite = true;
                        if(isGetRecentFace){
                            mActivity.dismissCommonDialog();
                        }
                        notedAdapterNotify();
                    }

                }else {
                    if(tag){
                        mActivity.showToast(R.string.save_ok);
                        tag = false;
                    }
                    isGetFaceWhite = true;
                    if(isGetRecentFace){
                        mActivity.dismissCommonDialog();
                    }
                    notedAdapterNotify();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                isGetFaceWhite = true;
                if(isGetRecentFace){
                    mActivity.dismissCommonDialog();
                }
                notedAdapterNotify();
                // A timeout on the reload after an add is reported as a failed operation even
                // though the add itself succeeded.
                if (tag) {
                    tag = false;
                    mActivity.showToast(R.string.operation_failed);
                }
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                isGetFaceWhite = true;
                if(isGetRecentFace){
                    mActivity.dismissCommonDialog();
                }
                if (tag) {
                    tag = false;
                    // Status code "1005" selects the al_face_note_all message; any other code gets
                    // the generic retry message.
                    if ("1005".equals(responseStatus.statusCode)) {
                        mActivity.showToast(R.string.al_face_note_all);
                    }else {
                        mActivity.showToast(R.string.operation_failed_try_again);
                    }
                }
                notedAdapterNotify();
                return super.onResponseStatus(responseStatus, intent);
            }
        });
    }
    /**
     * Also pushes the cache size to the activity as the face count, so the count matches all pages
     * loaded.
     */
    private void notedAdapterNotify() {
        notedList.clear();
        notedList.addAll(notedListCache);
        mActivity.notedAdapter.setNotedList(notedList);
        mActivity.notedAdapter.notifyDataSetChanged();
        mActivity.setFaceCount(notedListCache.size());
    }

    public void putAlgoMallAddFaceToWhiteList(byte[] imageData,String feature,String featureName){
        // NO_WRAP keeps the Base64 text free of line breaks before it is embedded in the request
        // XML.
        byte[] bytes = Base64.encode(imageData, Base64.NO_WRAP);
        String xml = PutXMLString.putAlgoMallAddFaceToWhiteList(new String(bytes),feature ,featureName);
        new CmdAlgoCustom(mCmdManager).putAlgoMallAddFaceToWhiteList(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                // Resets the white-list state the same way getRecentFace does and reloads only
                // that list; the recent-face list is left as it is. The dialog is not closed here:
                // the reload's callbacks close it when isGetRecentFace is already true from the
                // earlier load.
                whitePageNum = 0;
                notedListCache.clear();
                mActivity.notedFeatureList.clear();
                mActivity.notedFeatureNameList.clear();
                isGetFaceWhite = false;
                tag = true;
                getAlgoMallQueryAllFaceWhiteList();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                mActivity.dismissCommonDialog();
                // Status code "1005" selects the al_face_note_all message, as in the white-list
                // reload.
                if ("1005".equals(responseStatus.statusCode)) {
                    mActivity.showToast(R.string.al_face_note_all);
                }else {
                    mActivity.showToast(R.string.operation_failed_try_again);
                }

            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                mActivity.dismissCommonDialog();
                mActivity.showToast(R.string.operation_failed);
            }
        });
    }

    public void putAlgoMallDeleteFaceFromWhiteList(ArrayList<String> list){
        // The list of identifiers is built into the request through an overload of the add builder
        // and sent with the delete command.
        String xml = PutXMLString.putAlgoMallAddFaceToWhiteList(list);
        new CmdAlgoCustom(mCmdManager).putAlgoMallDeleteFaceFromWhiteList(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                // Entries are not re-queried: rows marked isSelected are dropped from notedList,
                // and the feature and name lists are rebuilt from the rows that remain.
                // notedListCache is rebuilt only by a later reload.
                mActivity.dismissCommonDialog();
                mActivity.showToast(R.string.share_delete_success);
                ArrayList<FaceWhiteInfo.FaceInfo> mList = new ArrayList<>();
                for(FaceWhiteInfo.FaceInfo faceInfo : notedList){
                    if(!faceInfo.isSelected){
                        mList.add(faceInfo);
                    }
                }
                notedList.clear();
                notedList.addAll(mList);
                mActivity.notedFeatureList.clear();
                mActivity.notedFeatureNameList.clear();
                for(FaceWhiteInfo.FaceInfo faceInfo : notedList){
                    mActivity.notedFeatureList.add(faceInfo.feature);
                    mActivity.notedFeatureNameList.add(faceInfo.name);
                }
                // The adapter already holds notedList, so a notify is enough; the count uses the
                // filtered size.
                mActivity.notedAdapter.notifyDataSetChanged();
                mActivity.setFaceCount(mList.size());
                mActivity.cancelEdit();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                mActivity.dismissCommonDialog();
                mActivity.showToast(R.string.delete_failed);
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                mActivity.dismissCommonDialog();
                mActivity.showToast(R.string.request_timeout);
            }
        });
    }

}
