/*
 * Pushes person records with face photos to one device, one person at a time. updateFaceList or
 * updateFaceByOne fill a queue and call nextRequest. nextRequest arms a 15-second TIME_OUT message
 * on the owner's Handler and starts updateFace for the head of the queue. updateFace downloads and
 * shrinks the photo on a worker thread, then builds the XML on the main thread and sends it
 * through DevicesManage. The device's reply arrives as a broadcast Intent, which the owner passes
 * to parseXML; parseXML pops the head, records it and moves on, while a timeout goes through
 * timeOutRequest. Starting another batch replaces the queue and listener of the batch in progress.
 */
package com.velleno.p6slite.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PersonInfo;
import com.velleno.p6slite.model.face.FaceLogBean;
import com.velleno.p6slite.model.face.UpdateFaceBean;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AddFaceUtils {
    private OnFaceUpdateListener faceUpdateListener;



    /**
     * These callbacks run on whichever thread calls nextRequest, including the worker thread when
     * a photo download fails.
     */
    public interface OnFaceUpdateListener {
        void onProgress(int progress);

        void onFinished(ArrayList<PersonInfo> list);
    }

    private static final String GET_FACE_RESPONSE_XML = "ResponseStatus";
    /**
     * Persons still waiting. The head is the one in flight and stays queued until a reply, a
     * timeout or a download failure removes it.
     */
    private LinkedList<PersonInfo> queue;
    /**
     * Batch size at start, used as the divisor of the progress percentage.
     */
    private int maxSize = 0;

    /**
     * Persons that received a reply. This same list object is handed to onFinished, and it is
     * cleared only when a non-empty batch starts.
     */
    private ArrayList<PersonInfo> updateFaceList = new ArrayList<>();

    /**
     * When null, nextRequest arms no timeout and clears nothing.
     */
    private Handler mHandler = null;

    private String did = "";

    private String deviceCode = "";
    private DeviceInfo info;

    /**
     * Group id written into each person's XML request.
     */
    private String faceId = "";

    private FList fList = FList.getInstance();
    private static AddFaceUtils instant = null;

    private AddFaceUtils() {
    }

    /**
     * Lazily creates the single shared instance that holds all batch state.
     */
    public static AddFaceUtils getInstant() {
        if (instant == null) {
            synchronized (FaceNetworkUtils.class) {
                if (instant == null) {
                    instant = new AddFaceUtils();
                }
            }

        }
        return instant;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * Advances the queue from device replies and re-verifies devices that report a state change.
     * The owner must forward the matching broadcasts here.
     */
    public void parseXML(Intent intent) {
        switch (intent.getAction()) {
            case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                String xml = intent.getStringExtra("http");
                if (HttpUtils.checkInvalid(xml)) {
                    LogUtils.e("TAG", xml);
                    xml = HttpUtils.getResponseXML(xml);
                    String prex = HttpUtils.getHttpXmlInfo(xml);
                    // Only replies whose status block refers to UpdatePersonInfoAndFaceImage move
                    // the queue; any other reply is ignored.
                    if (prex != null && prex.contains(GET_FACE_RESPONSE_XML) && xml.contains("/FaceGroup/UpdatePersonInfoAndFaceImage")) {
                        if (queue != null && queue.size() > 0) {
                            // A response of 0 marks the person as synced and successful. Any other
                            // code still adds the person to the results, with the flags left as
                            // they were.
                            int response = XmlUtils.parseFaceResponse(xml);
                            PersonInfo info = queue.poll();
                            if (response == 0) {
                                info.isRefresh = false;
                                info.isDistribute = true;
                                info.isSuccess = true;
                            }
                            updateFaceList.add(info);
                            nextRequest();
                        } else {
                            if (faceUpdateListener != null) {
                                faceUpdateListener.onFinished(updateFaceList);
                            }
                        }
                    }
                }
                break;
            case "com.welteren.gcd10000.GET_DEVICES_STATE":

                // This local did shadows the field, because the state broadcast can be about any
                // device.
                final String did = intent.getStringExtra("DID");
                int status = intent.getIntExtra("status", 2);

                DeviceInfo deviceInfo = fList.getDeviceInfoById(did);
                // status defaults to 2 when missing. Only status 1 for a known device triggers
                // verification with that device's stored credentials.
                if (deviceInfo != null && 1 == status) {

                    DevicesManage.getInstance().verification(did, deviceInfo.getUsername(), deviceInfo.getPassword());
                }
                break;

        }

    }

    /*
     * 更新列表
     * 按队列一个个更新
     * . @param did 设备ID
     * */
    public void updateFaceList(final String did, final String deviceCode, final String faceId, List<PersonInfo> list, final OnFaceUpdateListener listener) {
        this.faceUpdateListener = listener;
        this.did = did;
        this.deviceCode = deviceCode;
        this.faceId = faceId;
        this.info = fList.getDeviceInfoById(did);
        // The caller's list is copied into a fresh queue, so the caller's list is not consumed.
        queue = new LinkedList<>();
        for (PersonInfo info : list) {
            queue.addLast(info);
        }
        maxSize = queue.size();

        // An empty list reports finished at once, with the results list still holding whatever the
        // previous batch left in it.
        if (maxSize > 0) {
            updateFaceList.clear();
            nextRequest();
        } else {
            if (faceUpdateListener != null) {
                faceUpdateListener.onFinished(updateFaceList);
            }
        }
    }

    public void updateFaceByOne(final String did, final String deviceCode, final String faceId, PersonInfo personInfo, final OnFaceUpdateListener listener) {
        this.faceUpdateListener = listener;
        this.did = did;
        this.deviceCode = deviceCode;
        this.faceId = faceId;
        this.info = fList.getDeviceInfoById(did);
        // The queue always holds exactly one entry here, so the else branch below is never
        // reached.
        queue = new LinkedList<>();
        queue.addLast(personInfo);
        maxSize = queue.size();

        if (maxSize > 0) {
            updateFaceList.clear();
            nextRequest();
        } else {
            if (faceUpdateListener != null) {
                faceUpdateListener.onFinished(updateFaceList);
            }
        }
    }

    /**
     * Shared across worker runs and overwritten by each photo that is resized.
     */
    private Bitmap bitmap, bitmap1;

    private void updateFace(PersonInfo bean) {
        // Credentials come from the device record looked up when the batch started.
        final String pwd = info.getUsername() + ":" + info.getPassword();
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A person without a URL starting with "http" is sent with an empty image
                    // array.
                    byte[] imageData = new byte[0];
                    if (!TextUtils.isEmpty(bean.pictureUrl) && bean.pictureUrl.startsWith("http")) {
                        try {
                            imageData = downloadImageFromUrl(bean.pictureUrl);
                            // The size is counted in whole KB by integer division. So a photo of
                            // 30 KB plus up to 1023 bytes still reads as 30 and is sent unchanged.
                            long length = getByteArraySizeInKB(imageData);
                            if (length > 30) {
                                bitmap = decodeImage(imageData);
                                // 计算缩放因子，使宽高不超过300
                                float scaleFactor = 0;
                                //先对高度进行计算，如果高度超过300，则进行压缩
                                if (bitmap.getHeight() > 300) {
                                    // Example: for 400 high by 600 wide, the height factor is 0.75
                                    // and the width factor is 0.5. The smaller one, 0.5, is kept,
                                    // giving 200 by 300.
                                    scaleFactor = 300 / (float) bitmap.getHeight();
                                }
                                //对宽度进行计算，如果宽度超过300，则进行压缩
                                if (bitmap.getWidth() > 300) {
                                    float scaleFactor1 = 300 / (float) bitmap.getWidth();
                                    //如果之前已经进行过压缩，则取收缩比例最小的，保证宽高都在300以内
                                    if (scaleFactor == 0 || scaleFactor1 < scaleFactor) {
                                        scaleFactor = scaleFactor1;
                                    }
                                }
                                // The factor stays 0 when both sides are 300 or less; the bitmap
                                // is then used at its own size but still goes through
                                // sizeCompress.
                                if (scaleFactor > 0) {
                                    // 缩放 Bitmap
                                    bitmap1 = bitmapScale(bitmap, scaleFactor);
                                } else {
                                    bitmap1 = bitmap;
                                }
                                imageData = BitmapUtils.sizeCompress(bitmap1);
                            }
                        } catch (Exception e) {
                            // A failed download or decode drops the head and advances the queue
                            // before rethrowing, so the batch continues without that person.
                            PersonInfo info = queue.poll();
                            nextRequest();
                            throw new RuntimeException(e);
                        }
                    }
                    byte[] finalImageData = imageData;
                    // 切换至主线程发送人脸数据
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            String sex = "";
                            // Mapping: -1 gives an empty string, 0 gives "male", and any other
                            // value gives "female".
                            if (bean.sex == -1) {
                                sex = "";
                            } else if (bean.sex == 0) {
                                sex = "male";
                            } else {
                                sex = "female";
                            }
                            String tStr = TimeUtils.getCurrentTimeTStr();
                            // The code is an MD5 of deviceCode plus the current timestamp string,
                            // so each request carries a code tied to its own time.
                            String code = MD5Util.getFaceMD5String(deviceCode + tStr);
                            // /FaceGroup/UpdatePersonInfoAndFaceImage
                            byte[] temp = PutXMLString.addFaceXML(pwd, sex, code,
                                    tStr, faceId, bean, finalImageData);
                            // The reply arrives later through parseXML; until then this person
                            // stays at the head of the queue.
                            DevicesManage.getInstance().cmd902ForImg(did, temp);
                        }
                    });
                }
            }).start();


        } catch (Exception e) {
            // Covers only creating and starting the thread; failures inside the thread are handled
            // by the inner catch.
            e.printStackTrace();
            PersonInfo info = queue.poll();
            nextRequest();
        }

    }

    /**
     * Blocks on the network, so it must run off the main thread; Android refuses network access
     * there. Connect and read each time out after 5 seconds, and any status other than 200 throws.
     */
    public byte[] downloadImageFromUrl(String imageUrl) throws Exception {
        URL url = new URL(imageUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);

        int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            inputStream.close();
            return byteArrayOutputStream.toByteArray();
        } else {
            throw new Exception("Failed to fetch image. Response code: " + responseCode);
        }
    }

    /**
     * BitmapFactory returns null when the bytes are not a decodable image.
     */
    public static Bitmap decodeImage(byte[] imageData) {
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }

    /**
     * Scales both axes by the same factor, with filtering turned on for smoother downscaling.
     */
    public static Bitmap bitmapScale(Bitmap bitmap, float scaleFactor) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Truncates. For example, 1500 bytes gives 1 and 1023 bytes gives 0.
     */
    public static long getByteArraySizeInKB(byte[] byteArray) {
        return byteArray.length / 1024;
    }


    /**
     * Serves both as the Handler message code for a timeout and as a case in getMsg.
     */
    public static final int TIME_OUT = 40961;

    /**
     * Maps a result code to a localized message in a log record for the device and group, and
     * returns it as JSON. Unknown codes return null. The device must exist in FList.
     */
    private String getMsg(Activity mActivity, int paramType, UpdateFaceBean bean) {
        DeviceInfo mDeviceInfo = fList.getDeviceInfoById(bean.getDid());
        FaceLogBean logbean = new FaceLogBean();
        logbean.setDid(bean.getDid());
        logbean.setDeviceName(mDeviceInfo.getNickName());
        logbean.setGroupID(bean.getGroupid());
        logbean.setGroupName(bean.getGroupName());
        logbean.setType(paramType);
        logbean.setTime(System.currentTimeMillis());
        switch (paramType) {
            case TIME_OUT:
                logbean.setMsg(mActivity.getString(R.string.request_timeout));
                break;
            case 0:
                logbean.setMsg(mActivity.getString(R.string.face_success));
                break;
            case -1:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_1));
                break;
            case -2:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_2));
                break;
            case -3:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_3));
                break;
            case -4:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_4));
                break;
            case -5:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_5));
                break;
            case -6:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_6));
                break;
            case -7:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_7));
                break;
            case -8:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_8));
                break;
            case -9:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_9));
                break;
            case -10:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_10));
                break;
            case -11:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_11));
                break;
            case -12:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_12));
                break;
            case -13:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_13));
                break;
            case 4097:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_4097));
                break;
            case 4098:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_4098));
                break;
            case 4099:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_4099));
                break;
            case 4100:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_4100));
                break;
            case 4101:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_4101));
                break;
            case 4102:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_4102));
                break;
            case 4103:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_4103));
                break;
            case 4104:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_4104));
                break;
            case 4105:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_4105));
                break;
            case 4106:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_4106));
                break;
            case 4107:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_4107));
                break;
            case 4108:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_4108));
                break;
            case 4109:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_4109));
                break;
            case 4110:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_4110));
                break;
            case 4111:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_4111));
                break;
            case 4196:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_4196));
                break;
            case 4197:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_4197));
                break;
            case 4198:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_4198));
                break;
            case 4199:
                logbean.setMsg(mActivity.getString(R.string.face_set_error_4199));
                break;
            default:
                return null;
        }
        String msg = GsonUtils.toJson(logbean);

        return msg;
    }


    /**
     * Moves to the next person, or finishes the batch, and then reports progress. Progress is
     * reported even after onFinished. Example: with 4 persons and 3 answered, it reports 75.
     */
    private void nextRequest() {
        if (mHandler != null) {
            // removeCallbacksAndMessages(null) clears every pending message and callback on this
            // handler, not only TIME_OUT. This keeps an old timeout from popping the next person.
            mHandler.removeCallbacksAndMessages(null);
        }

        if (queue != null && queue.size() > 0) {
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(TIME_OUT, 15 * 1000);
            }
            updateFace(queue.getFirst());
        } else {
            if (faceUpdateListener != null) {
                faceUpdateListener.onFinished(updateFaceList);
            }
        }
        if (faceUpdateListener != null) {
            faceUpdateListener.onProgress(updateFaceList.size() * 100 / maxSize);
        }
    }


    /**
     * The timed-out person is dropped without being added to the results. Example: 4 persons with
     * one timeout end with 3 in onFinished and a final progress of 75.
     */
    public void timeOutRequest() {
        PersonInfo info = queue.poll();

        nextRequest();
    }

    /**
     * Clears only the listener. Later replies still advance the queue but report nothing.
     */
    public void onDestroy() {
        faceUpdateListener = null;
    }
}
