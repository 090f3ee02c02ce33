/*
 * Drives face-library work on networked devices with cmd902 commands and turns the devices'
 * broadcast replies back into callbacks. parseXML is fed each broadcast Intent. Device-online and
 * auth events lead to login and a library query, and HTTP replies become either a face-library
 * list for the OnFaceInboundCallback or an add-face result. Uploads run one at a time from a
 * shared queue: updateFaceList or updateFaceByOne fills it, nextRequest sends its head and arms a
 * 10-second timeout on the Handler, and each result or timeOutRequest polls that head, logs and
 * stores it, then calls nextRequest again. The queue, listener and result list are fields of one
 * instance, so starting a new batch replaces any batch still in progress.
 */
package com.velleno.p6slite.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.FaceInboundSelectActivity;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.FaceBean;
import com.velleno.p6slite.model.face.FaceInboundChildBean;
import com.velleno.p6slite.model.face.FaceInboundGroupBean;
import com.velleno.p6slite.model.face.FaceLogBean;
import com.velleno.p6slite.model.face.UpdateFaceBean;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.view.viewinterface.OnFaceInboundCallback;
import com.velleno.p6slite.view.viewinterface.OnFaceUpdateListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FaceNetworkUtils {

    //新增人脸指令
    private final static String ADD_FACE = "POST /FaceGroup/AddPersonInfoAndFaceImage";

    /**
     * Substring that marks an HTTP reply as a face-library listing; it is checked before
     * GET_FACE_RESPONSE_XML, so a reply containing both is treated as a listing.
     */
    private final static String GET_FACE_XML = "FaceGroups";
    /**
     * Command text sent through cmd902 with an empty body to ask a device for all its face groups.
     */
    private final static String GET_ADD_FACE_INBOUND = "PUT /FaceGroups/QueryAll";
    /**
     * Substring that marks an HTTP reply as the status of an add-face upload.
     */
    private final static String GET_FACE_RESPONSE_XML = "ResponseStatus";

    private FList fList = null;

    /**
     * Created lazily in getInstant; every caller shares its queue, listeners and results.
     */
    private static FaceNetworkUtils instant;
    //人脸添加cmd902网络请求队列
    private LinkedList<UpdateFaceBean> queue;
    //人脸库列表接口回调
    private OnFaceInboundCallback faceInboundCallback;
    //更新人脸进度接口回调
    private OnFaceUpdateListener faceUpdateListener;
    //用于更新成功的人脸记录
    private ArrayList<FaceBean> updateFaceList = new ArrayList<>();
    /**
     * Number of requests in the current batch, fixed when the queue is built and used as the
     * denominator of the progress percentage.
     */
    private int maxSize = 0;
    /**
     * Optional Handler set by setHandler; without it nextRequest arms no timeout, so the queue
     * only advances when a device replies.
     */
    private Handler mHandler = null;
    //超时指令
    public static final int TIME_OUT = 0xa001;

    private FaceNetworkUtils() {
        // Caches the FList singleton used for every device lookup in this class.
        fList = FList.getInstance();
    }

    //单例
    public static FaceNetworkUtils getInstant() {
        if (instant == null) {
            synchronized (FaceNetworkUtils.class) {
                if (instant == null) {
                    instant = new FaceNetworkUtils();
                }
            }
        }
        return instant;
    }

    /**
     * Must be set before uploads start for their timeouts to be armed.
     */
    public void setHandler(Handler mHandler){
        this.mHandler = mHandler;
    }

    /**
     * Dispatches one broadcast by action, and any other action is ignored. The Activity supplies
     * strings and database access, and in the RET_AUTH case its class decides whether the library
     * is queried again.
     */
    public void parseXML(Activity mContext, Intent intent) {
        switch (intent.getAction()) {
            case "com.welteren.gcd10000.GET_DEVICES_STATE":
                String DID = intent.getStringExtra("DID");
                // A missing status defaults to 2, which does nothing, as does every value except
                // 1; 1 means online and starts login with the stored username and password.
                int state = intent.getIntExtra("status", 2);
                DeviceInfo deviceInfoById = fList.getDeviceInfoById(DID);
                if (deviceInfoById != null) {
                    if (1 == state) {
                        DevicesManage.getInstance().verification(DID, deviceInfoById.getUsername(), deviceInfoById.getPassword());
                    }
                }
                break;
            case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                String http = intent.getStringExtra("http");
                // Only replies for which checkInvalid returns true are parsed; all others fall
                // through to break.
                boolean is = HttpUtils.checkInvalid(http);
                if (is) {
                    LogUtils.e("TAG", http);
                    String responseXML = HttpUtils.getResponseXML(http);
                    String httpXmlInfo = HttpUtils.getHttpXmlInfo(responseXML);

                    // A reply with no extractable body is dropped without touching the queue.
                    if (httpXmlInfo == null) {
                        return;
                    }
                    String did = intent.getStringExtra("deviceId");
                    DeviceInfo deviceInfo = fList.getDeviceInfoById(did);
                    if (httpXmlInfo.contains(GET_FACE_XML)) { //人脸库列表
                        List<FaceInboundChildBean> faceInboundList = XmlUtils.parseFaceInbound(responseXML);
                        // One group bean per device reply, so the callback fires once for each
                        // device that answers.
                        FaceInboundGroupBean faceInboundGroupBean = new FaceInboundGroupBean(faceInboundList, deviceInfo.getNickName(),did);
                        LogUtils.e("tag","devtype = " +deviceInfo.getDtype());
                        if (faceInboundCallback != null) {
                            faceInboundCallback.onFaceInboundResponse(faceInboundGroupBean);
                        }
                    }  else if (httpXmlInfo.contains(GET_FACE_RESPONSE_XML)) { //添加人脸后返回的结果
                        // A status reply that arrives when no upload is pending only reports the
                        // finished batch again and leaves all state alone.
                        if (queue == null || queue.size() <= 0) {
                            //所有网络请求已结束
                            if (faceUpdateListener != null){
                                faceUpdateListener.onFinished(updateFaceList);
                            }
                            return;
                        }

                        int errorCode = XmlUtils.parseFaceResponse(responseXML);
                        // The head of the queue is the face nextRequest sent, so replies are
                        // matched to faces in send order; poll removes it so the next call sends
                        // the following entry.
                        UpdateFaceBean poll = queue.poll();
                        String msg = getMsg(mContext, errorCode, poll);
                        FaceBean faceBean = poll.getFaceBean();
                        faceBean.addLog(msg);
                        // On success the error info is reset to an empty string so an earlier
                        // failure no longer shows; on failure it holds the same JSON log text.
                        if (errorCode != 0){
                            faceBean.setErrorInfo(msg);
                        } else {
                            faceBean.setErrorInfo("");
                        }
                        //更新数据库数据
                        updateFaceList.add(faceBean);
                        // Each processed face, success or failure, is counted in updateFaceList,
                        // which drives progress, and is written back through a new
                        // DatabaseManager.
                        DatabaseManager databaseManager = new DatabaseManager(mContext);
                        databaseManager.updateFace(faceBean);

                        // Sends the next face or, if the queue is now empty, reports completion.
                        nextRequest();
                    }
                }
                break;
            case "com.welteren.gcd10000.RET_AUTH":
                // Only a successful authentication seen by FaceInboundSelectActivity re-queries
                // that device's library; other screens ignore it.
                if ("ok".equals(intent.getStringExtra("result"))) {
                    String DID1 = intent.getStringExtra("DID");
                    if (mContext instanceof FaceInboundSelectActivity) {
                        getFaceInboundListByDID(DID1);
                    }
                }
                break;
        }
    }

    /**
     * 获取人脸库列表
     */
    public void getFaceInboundList(OnFaceInboundCallback callback) {
        faceInboundCallback = callback;
        // Queries every known device: online ones (status 1) get the library request at once,
        // others get a status check, and if that later reports online, the GET_DEVICES_STATE
        // branch logs in and RET_AUTH then queries the library.
        for (DeviceInfo deviceInfo : fList.list()) {
            if (deviceInfo.getStatus() == 1) {
                DevicesManage.getInstance().cmd902(deviceInfo.getDid(), GET_ADD_FACE_INBOUND, "");
            } else {
                DeviceUtils.checkDeviceStatus(deviceInfo.getDid());
            }
        }
    }

    public void setFaceInboundCallback(OnFaceInboundCallback callback) {
        faceInboundCallback = callback;
    }

    public void getFaceInboundListByDID(String did) {
        DevicesManage.getInstance().cmd902(did, GET_ADD_FACE_INBOUND, "");
    }

    /**
     * 更新多张人脸
     * 通过队列形式发送请求；当请求成功或请求超时或请求失败，都会发起下一条请求
     *
     * @param did      设备id
     * @param faceBeans 人脸列表
     * @param callback 人脸更新接口回调
     */
    public void updateFaceList(String did, List<FaceBean> faceBeans, FaceInboundChildBean faceInboundChildBean, OnFaceUpdateListener callback) {
        // Replaces the listener and the queue, so entries still waiting from an earlier batch are
        // dropped.
        faceUpdateListener = callback;
        this.queue = new LinkedList<>();
        //生成网络请求队列
        for (FaceBean faceBean : faceBeans) {
            // Every entry shares the same device id and target group from faceInboundChildBean;
            // only the face differs.
            UpdateFaceBean bean = new UpdateFaceBean();
            bean.setDid(did);
            bean.setGroupid(faceInboundChildBean.getGroupID());
            bean.setGroupName(faceInboundChildBean.getGroupName());
            bean.setFaceBean(faceBean);
            queue.addLast(bean);
        }
        // Fixes the denominator for onProgress: with three faces, completions report 33, 66 and
        // then 100.
        maxSize = queue.size();
        if (queue.size() > 0) {
            // Results are reset only when there is something to send; an empty face list finishes
            // at once and sends nothing.
            updateFaceList.clear();
            nextRequest();
        } else {
            //没有需要更新的人脸
            if (faceUpdateListener != null) {
                faceUpdateListener.onFinished(updateFaceList);
            }
        }
    }

    /**
     * 更新单张人脸
     * @param faceBean 更新的人脸数据
     * @param callback 人脸更新接口回调
     */
    public void updateFaceByOne(UpdateFaceBean faceBean, OnFaceUpdateListener callback) {
        faceUpdateListener = callback;
        // Same flow as updateFaceList for one prepared entry; maxSize becomes 1, so progress goes
        // from 0 straight to 100.
        this.queue = new LinkedList<>();
        //生成网络请求队列
        queue.addLast(faceBean);
        maxSize = queue.size();
        if (queue.size() > 0) {
            updateFaceList.clear();
            nextRequest();
        } else {
            //没有需要更新的人脸
            if (faceUpdateListener != null) {
                faceUpdateListener.onFinished(updateFaceList);
            }
        }
    }

    /**
     * 更新人脸
     * @param faceBean 人脸数据
     */
    private void updateFace(UpdateFaceBean faceBean) {
        // Builds the add-face request for one queued entry and sends it as an image command; its
        // reply comes back later through parseXML.
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(faceBean.getDid());
        // Device credentials are joined as name:password and embedded in the XML body built by
        // PutXMLString.
        String username = deviceInfo.getUsername() + ":" + deviceInfo.getPassword();
        // The image is scaled down by BitmapUtils.sizeCompress with limits 360 and 480 before
        // upload.
        byte[] imgByte = BitmapUtils.sizeCompress(faceBean.getFaceBean().getImagePath(), 360, 480);
        String sex = "";
        // Sex -1 sends an empty value, 1 sends male, and any other value sends female.
        if (faceBean.getFaceBean().getSex() == -1){
            sex = "";
        } else if (faceBean.getFaceBean().getSex() == 1){
            sex = "male";
        } else {
            sex = "female";
        }
        // Dashes are stripped from the birthday, so the device receives the date as digits only.
        byte[] bytes = PutXMLString.addFaceXML(username,
                faceBean.getFaceBean().getName(),
                faceBean.getFaceBean().getBirthday().replace("-",""),
                sex,
                faceBean.getGroupid(),
                imgByte);
        DevicesManage.getInstance().cmd902ForImg(faceBean.getDid(), bytes);
    }

    /**
     * 生成错误信息
     *
     * @param errorCode  错误码
     * @param faceBean 网络请求数据信息
     * @return 错误信息
     */
    private String getMsg(Activity mContext, int errorCode, UpdateFaceBean faceBean) {
        // Builds a JSON FaceLogBean that records device name, group, code and the current time,
        // with text chosen by error code; an unlisted code returns null before any JSON is made.
        DeviceInfo deviceInfo = fList.getDeviceInfoById(faceBean.getDid());
        FaceLogBean bean = new FaceLogBean();
        bean.setDid(faceBean.getDid());
        bean.setDeviceName(deviceInfo.getNickName());
        bean.setGroupID(faceBean.getGroupid());
        bean.setGroupName(faceBean.getGroupName());
        bean.setType(errorCode);
        bean.setTime(System.currentTimeMillis());
        // Codes fall into the timeout marker, 0 for success, negatives from -1 to -13, and two hex
        // ranges for face-library and face-switch results, each mapped to its own string resource.
        switch (errorCode) {
            case TIME_OUT:
                bean.setMsg(mContext.getString(R.string.request_timeout));
                break;
            case 0:
                bean.setMsg(mContext.getString(R.string.face_success));
                break;
            case -1:
                bean.setMsg(mContext.getString(R.string.face_set_error_1));
                break;
            case -2:
                bean.setMsg(mContext.getString(R.string.face_set_error_2));
                break;
            case -3:
                bean.setMsg(mContext.getString(R.string.face_set_error_3));
                break;
            case -4:
                bean.setMsg(mContext.getString(R.string.face_set_error_4));
                break;
            case -5:
                bean.setMsg(mContext.getString(R.string.face_set_error_5));
                break;
            case -6:
                bean.setMsg(mContext.getString(R.string.face_set_error_6));
                break;
            case -7:
                bean.setMsg(mContext.getString(R.string.face_set_error_7));
                break;
            case -8:
                bean.setMsg(mContext.getString(R.string.face_set_error_8));
                break;
            case -9:
                bean.setMsg(mContext.getString(R.string.face_set_error_9));
                break;
            case -10:
                bean.setMsg(mContext.getString(R.string.face_set_error_10));
                break;
            case -11:
                bean.setMsg(mContext.getString(R.string.face_set_error_11));
                break;
            case -12:
                bean.setMsg(mContext.getString(R.string.face_set_error_12));
                break;
            case -13:
                bean.setMsg(mContext.getString(R.string.face_set_error_13));
                break;
            //设置人脸库返回结果
            case 0x1001:
                bean.setMsg(mContext.getString(R.string.face_set_error_4097));
                break;
            case 0x1002:
                bean.setMsg(mContext.getString(R.string.face_set_error_4098));
                break;
            case 0x1003:
                bean.setMsg(mContext.getString(R.string.face_set_error_4099));
                break;
            case 0x1004:
                bean.setMsg(mContext.getString(R.string.face_set_error_4100));
                break;
            case 0x1005:
                bean.setMsg(mContext.getString(R.string.face_set_error_4101));
                break;
            case 0x1006:
                bean.setMsg(mContext.getString(R.string.face_set_error_4102));
                break;
            case 0x1007:
                bean.setMsg(mContext.getString(R.string.face_set_error_4103));
                break;
            case 0x1008:
                bean.setMsg(mContext.getString(R.string.face_set_error_4104));
                break;
            case 0x1009:
                bean.setMsg(mContext.getString(R.string.face_set_error_4105));
                break;
            case 0x100A:
                bean.setMsg(mContext.getString(R.string.face_set_error_4106));
                break;
            case 0x100B:
                bean.setMsg(mContext.getString(R.string.face_set_error_4107));
                break;
            case 0x100C:
                bean.setMsg(mContext.getString(R.string.face_set_error_4108));
                break;
            case 0x100D:
                bean.setMsg(mContext.getString(R.string.face_set_error_4109));
                break;
            case 0x100E:
                bean.setMsg(mContext.getString(R.string.face_set_error_4110));
                break;
            case 0x100F:
                bean.setMsg(mContext.getString(R.string.face_set_error_4111));
                break;
            //人脸开关返回结果
            case 0x1064:
                bean.setMsg(mContext.getString(R.string.face_set_error_4196));
                break;
            case 0x1065:
                bean.setMsg(mContext.getString(R.string.face_set_error_4197));
                break;
            case 0x1066:
                bean.setMsg(mContext.getString(R.string.face_set_error_4198));
                break;
            case 0x1067:
                bean.setMsg(mContext.getString(R.string.face_set_error_4199));
                break;
            default:
                return null;
        }
        // This JSON string is the face's log entry and, on failure, also its stored error info.
        String msg = GsonUtils.toJson(bean);
        return msg;
    }

    /**
     * 发起人脸更新请求
     */
    private void nextRequest(){
        // Clears every pending message and callback on the Handler first, which cancels the
        // previous timeout so it cannot fire for a face already answered.
        if (mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        if (queue != null && queue.size() > 0) {
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(TIME_OUT,10000); //10秒连接超时
            }
            // getFirst leaves the entry queued; it is removed only when its reply or timeout is
            // handled, so the head always names the face in flight.
            UpdateFaceBean first = queue.getFirst();
            updateFace(first);
        } else {
            //全部请求结束
            if (faceUpdateListener != null){
                faceUpdateListener.onFinished(updateFaceList);
            }
        }
        if (faceUpdateListener != null) {
            // Reported on every call, including the final one after onFinished, as completed faces
            // times 100 divided by maxSize in integer arithmetic.
            faceUpdateListener.onProgress(updateFaceList.size() * 100 / (maxSize));
        }
    }

    /**
     * 人脸更新超时
     */
    public void timeOutRequest(Activity mContext){
        //超时请求
        UpdateFaceBean poll = queue.poll();
        // Treats the in-flight head as failed with the timeout code. It is logged, given error
        // info, counted and saved just as a device reply would be, and then the next face is sent.
        String msg = getMsg(mContext, TIME_OUT, poll);
        FaceBean faceBean = poll.getFaceBean();
        faceBean.addLog(msg);
        faceBean.setErrorInfo(msg);
        updateFaceList.add(faceBean);
        DatabaseManager databaseManager = new DatabaseManager(mContext);
        databaseManager.updateFace(faceBean);
        nextRequest();
    }

    public void onDestroy(){
        // Drops both listeners so replies that arrive after the screen closes call nothing; the
        // queue and Handler are left as they are.
        faceInboundCallback = null;
        faceUpdateListener = null;
    }

}
