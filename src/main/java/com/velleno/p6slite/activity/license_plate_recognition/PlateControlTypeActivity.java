/*
 * Screen that lists licence-plate surveillance types for one device and keeps the device's plate
 * group in step with the cloud car list. setUpView reads the intent extras, finds the device and
 * builds one row per type from the config's bitmask. setUpListeners starts several requests, and
 * each one counts up the shared counter index. Every answer counts it down through checkDialog; at
 * zero, checkDialog writes the owner, recreates the group or syncs the plates. Every device call
 * goes through NVRTransfer on a channel when isTransfer is set, and through CmdCarDetection
 * otherwise. Toggling a row or a returning sub-screen pushes the whole config back to the device.
 */
package com.velleno.p6slite.activity.license_plate_recognition;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.detect_time.car.CarDetectionTimeActivity;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.activity.linkage.CarLinkageActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferGetCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdCarDetection;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.AIVoiceAlarm;
import com.velleno.p6slite.model.CarIndexInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.FrontDeviceOwnnerInfo;
import com.velleno.p6slite.model.LicensePlateGroupInfo;
import com.velleno.p6slite.model.LicensePlateInfo;
import com.velleno.p6slite.model.LicensePlateSurveillanceConfig;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.MD5Util;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.VerticalSeekBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车牌布控类型页面
 */
public class PlateControlTypeActivity extends BaseActivity {
 
 /**
  * Intent key for the serialized config, read on entry and written back under the same key when
  * the screen closes.
  */
 public static final String EXTRA_CONFIG = "extra_config";
 public static final String EXTRA_DEVICE_ID = "extra_device_id";
 
 private RecyclerView recyclerView;
 private PlateTypeAdapter adapter;
 private List<PlateTypeItem> dataList;
 
 /**
  * Working copy of the device's surveillance config; rows, sub-screens and updateConfigToDevice
  * all read and change this one object.
  */
 private LicensePlateSurveillanceConfig config;
 private String deviceId;
 private DeviceInfo dev;
 /**
  * Schedule format selector: 2 means event time slots and CarDetectionTimeActivity, and any other
  * value means the seven-block schedule and CCTVRecordTimeActivity.
  */
 private int PlanMode;
 private int channel = 1;
 /**
  * Type of the row whose deploy-time screen was opened last, so onActivityResult knows which rule
  * to edit.
  */
 private String suveillanceType;
 
 private int methodType = 0;
 /**
  * Route for every device request: true sends through NVRTransfer on channel, and false goes
  * straight through CmdCarDetection.
  */
 private boolean isTransfer = false;
 
 /**
  * Each pattern is compared whole against every one of the seven TimeBlock strings of a schedule.
  */
 private static final String ALLDAY = "111111111111111111111111111111111111111111111111";
 private static final String DAYLIGHT = "000000000000000011111111111111111111111100000000";
 private static final String NIGHT = "111111111111111100000000000000000000000011111111";
 
 private static final int REQUEST_CODE_LINKAGE = 1001;
 private static final int REQUEST_CODE_TIME = 1002;
 
 /**
  * Group ID handed out by the cloud init call; it is needed before any group can be created or any
  * plate list queried.
  */
 private String licensePlateGroupID;
 /**
  * Owner code that the cloud binding assigns to this device; it is written to the device as its
  * owner and hashed into each request tag.
  */
 private String licenseOnlyCode;
 /**
  * Count of requests still outstanding. Each start counts it up, and each answer counts it down in
  * checkDialog.
  */
 private int index = 0;
 private LicensePlateGroupInfo mLicensePlateGroupInfo;
 private FrontDeviceOwnnerInfo mFrontDeviceOwnnerInfo;
 /**
  * Plates read back from the device across all pages; page 1 clears it and each later page adds to
  * it.
  */
 private ArrayList<LicensePlateInfo.LicensePlate> mLicensePlateInfoList = new ArrayList<>();
 /**
  * Largest number of plates sent in one update or delete request.
  */
 private static final int BATCH_SIZE = 50;
 
 /**
  * Null means no answer yet, true means the request answered, and false means it failed or timed
  * out. Any false stops checkDialog from syncing.
  */
 private Boolean getOwnnerInfoSuccess = null;
 private Boolean getGroupInfoSuccess = null;
 
 /**
  * Cloud car list from carIndex; it stays null until that request succeeds with a body.
  */
 private CarIndexInfo carIndexInfo;
 
 @Override
 public void setUpView() {
  setLeftImage(R.mipmap.push_left_back);
  decorViewGroup.removeView(statusBarView);
  // Swaps the base status bar view for a white immersive bar whose font colour follows dark mode.
  ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true)
   .flymeOSStatusBarFontColor(R.color.black).init();
  commonTitle.setBackground(R.color.white);
  setCommonTitle(
   getString(R.string.ai_car_control_type),
   getResources().getColor(R.color.color_passenger_flow_tv),
   18
  );
  
  Intent intent = getIntent();
  if (intent != null) {
   config = (LicensePlateSurveillanceConfig) intent.getSerializableExtra(EXTRA_CONFIG);
   deviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
   // PlanMode and channel both default to 1 when the caller leaves them out.
   PlanMode = intent.getIntExtra("PlanMode",1);
   channel = intent.getIntExtra("channel",1);
   methodType = intent.getIntExtra("methodType",0);
   isTransfer = intent.getBooleanExtra("isTransfer",false);
  }
  
  // The screen cannot work without a known device, so an empty ID or an unknown device closes it
  // at once.
  if(TextUtils.isEmpty(deviceId)){
   LogUtils.e("PlateControl", "deviceId 为空");
   finish();
   return;
  }
  
  dev = FList.getInstance().getDevice(deviceId);
  if(dev == null){
   LogUtils.e("PlateControl", "设备信息为空，deviceId: " + deviceId);
   finish();
   return;
  }
  
  recyclerView = findViewById(R.id.recycler_view);
  if (recyclerView == null) {
   LogUtils.e("PlateControl", "recyclerView 为空");
   return;
  }
  recyclerView.setLayoutManager(new LinearLayoutManager(this));
  
  // initData must run before the adapter is built, because the adapter wraps the same dataList
  // object; later changes are made in place and shown through notify calls.
  initData();
  if (dataList == null) {
   dataList = new ArrayList<>();
  }
  adapter = new PlateTypeAdapter(dataList);
  recyclerView.setAdapter(adapter);
 }

 @Override
 public void setUpListeners() {
  if(isActivityDestroyed()) {
   return;
  }
  showCommonDialog();
  
  // Each count-up comes right before its request, so the count matches the number of answers still
  // due. Without binding the count is 3, with binding 4. The counter goes to zero only after the
  // last answer.
  index++;
  getLicensePlateOwnnerInfo();
  
  index++;
  getLicensePlateGroupInfo();
  
  index++;
  // initCar counts as one request even though it chains into carIndex, because only carIndex (or
  // initCar's failure path) calls checkDialog.
  initCar();
  
  // Binding runs only when the device has no owner code yet; otherwise the cached code is used and
  // no fourth request starts.
  if(dev != null && TextUtils.isEmpty(dev.licenseOnlyCode)){
   index++;
   bindDevice();
  }else if(dev != null){//已经存在
   licenseOnlyCode = dev.licenseOnlyCode;
  }
  
 }
 
 private boolean isActivityDestroyed() {
  return isDestroyed() || isFinishing();
 }
 
 /**
  * Checks for a destroyed activity twice, once before posting and again when the runnable runs,
  * because the screen may finish in between.
  */
 private void safeRunOnUiThread(Runnable runnable) {
  if (isActivityDestroyed() || runnable == null) {
   return;
  }
  runOnUiThread(() -> {
   if (!isActivityDestroyed()) {
    runnable.run();
   }
  });
 }

 /**
  * Reads the device's plates of the current group one page at a time. A page of exactly 100 means
  * more may follow, so the next page is requested. Anything shorter ends the paging. For example,
  * 230 plates come back as 100, 100 and 30, and handleQueryComplete then runs once with all 230.
  * The isDelete flag is passed unchanged through every page.
  */
 private void putQueryLicensePlateInfoList(int pagesize,boolean isDelete){
  if(isActivityDestroyed()) return;
  if( !TextUtils.isEmpty(licensePlateGroupID) && !TextUtils.isEmpty(deviceId)){
   // Only the first page clears the list, so a fresh query does not mix with plates from an
   // earlier run.
   if(pagesize == 1){
    mLicensePlateInfoList.clear();
   }

   String xmlString = PutXMLString.putQueryLicensePlateInfoListInfo(licensePlateGroupID, pagesize);
   
   if(isTransfer){
    NVRTransfer.put(mCmdManager, deviceId, channel, "/LicensePlateGroup/QueryLicensePlateInfoList", xmlString, new CmdSerialCallback(mCmdHandler) {
     @Override
     protected boolean onResult(String result, Intent intent) {
      if(isActivityDestroyed()) return true;
      try{
       String xml = XmlUtils.parseTransfer(result);
       if(TextUtils.isEmpty(xml)){
        handleQueryComplete(isDelete);
        return true;
       }

       // Both indexOf results must be positive, so a response without the list tags skips parsing
       // and goes straight to completion.
       int startTag = xml.indexOf("<LicensePlateInfoList");
       int endTag = xml.indexOf("</LicensePlateInfoList>");
       if (startTag > 0 && endTag > 0) {
        xml = xml.substring(startTag, endTag + "</LicensePlateInfoList>".length());
        LicensePlateInfo licensePlateInfo = ModelConverter.convertXml(xml, LicensePlateInfo.class);
       
        if (licensePlateInfo != null && licensePlateInfo.licensePlate != null && !licensePlateInfo.licensePlate.isEmpty()) {
         mLicensePlateInfoList.addAll(licensePlateInfo.licensePlate);
         if (licensePlateInfo.licensePlate.size() == 100) {
          putQueryLicensePlateInfoList(pagesize + 1, isDelete);
          return true;
         }
        }
       }
       handleQueryComplete(isDelete);
      }catch(Exception e){
       LogUtils.e("PlateControl", "putQueryLicensePlateInfoList 透传解析失败: " + e.getMessage());
       handleQueryComplete(isDelete);
      }
      return true;
     }
    });
   }else{
    CmdCarDetection cmdCarDetection = new CmdCarDetection(mCmdManager);
    cmdCarDetection.putQueryLicensePlateInfoList(deviceId, xmlString, new CmdSerialCallback(mCmdHandler) {
     @Override
     protected boolean onResult(String result, Intent intent) {
      if(isActivityDestroyed()) return true;
      if(TextUtils.isEmpty(result)){
       handleQueryComplete(isDelete);
       return true;
      }

      int startTag = result.indexOf("<LicensePlateInfoList");
      int endTag = result.indexOf("</LicensePlateInfoList>");
      if (startTag > 0 && endTag > 0) {
       result = result.substring(startTag, endTag + "</LicensePlateInfoList>".length());
       LicensePlateInfo licensePlateInfo = ModelConverter.convertXml(result, LicensePlateInfo.class);
      
       if (licensePlateInfo != null && licensePlateInfo.licensePlate != null && !licensePlateInfo.licensePlate.isEmpty()) {
        mLicensePlateInfoList.addAll(licensePlateInfo.licensePlate);
        if (licensePlateInfo.licensePlate.size() == 100) {
         putQueryLicensePlateInfoList(pagesize + 1, isDelete);
         return true;
        }
       }
      }
      handleQueryComplete(isDelete);
      return true;
     }
    });
   }
  }
 }
 
 /**
  * Chooses the follow-up for a finished query. A delete run removes every plate found on the
  * device; otherwise the device list is compared with the cloud list through carDifference.
  */
 private void handleQueryComplete(boolean isDelete){
  if(isActivityDestroyed()) return;
  if(isDelete){
   putDeleteLicensePlateInfoList2(mLicensePlateInfoList);
  }else{
   carDifference();
  }
 }

 /**
  * Reads the plate groups stored on the device into mLicensePlateGroupInfo. Both routes set
  * getGroupInfoSuccess before calling checkDialog: true on any answer, even an empty or unparsable
  * one, and false on an error status or a timeout.
  */
 private void getLicensePlateGroupInfo(){
  if(isActivityDestroyed() || TextUtils.isEmpty(deviceId)) return;
  
  if(isTransfer){
   NVRTransfer.put(mCmdManager, deviceId, channel, "/LicensePlateGroup/QueryAll", "", new CmdSerialCallback(mCmdHandler) {
    @Override
    protected boolean onResult(String result, Intent intent) {
     // The flag is set before the destroyed check, so the answer counts as received even when the
     // screen is closing.
     getGroupInfoSuccess = true;
     if (!isActivityDestroyed() && !TextUtils.isEmpty(result)) {
      try{
       String xml = XmlUtils.parseTransfer(result);
       if(!TextUtils.isEmpty(xml)){
        int startIndex = xml.indexOf("<LicensePlateGroupList");
        int endIndex = xml.indexOf("</LicensePlateGroupList>");
        if (startIndex > 0 && endIndex > 0) {
         String licencePlateXmlString = xml.substring(startIndex, endIndex + "</LicensePlateGroupList>".length());
         mLicensePlateGroupInfo = ModelConverter.convertXml(licencePlateXmlString, LicensePlateGroupInfo.class);
        }
       }
      }catch(Exception e){
       LogUtils.e("PlateControl", "getLicensePlateGroupInfo 透传解析失败: " + e.getMessage());
      }
     }
     checkDialog();
     return true;
    }

    @Override
    protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
     getGroupInfoSuccess = false;
     LogUtils.e("PlateControl", "getLicensePlateGroupInfo 请求失败: " + (status != null ? status.statusCode : "unknown"));
     checkDialog();
     return true;
    }

    @Override
    protected void onTimeOut() {
     getGroupInfoSuccess = false;
     LogUtils.e("PlateControl", "getLicensePlateGroupInfo 请求超时");
     checkDialog();
     super.onTimeOut();
    }
   });
  }else{
   CmdCarDetection cmdCarDetection = new CmdCarDetection(mCmdManager);
   cmdCarDetection.getLicensePlateGroupInfo(deviceId, new CmdSerialCallback(mCmdHandler) {
    @Override
    protected boolean onResult(String result, Intent intent) {
     getGroupInfoSuccess = true;
     if (!isActivityDestroyed() && !TextUtils.isEmpty(result)) {
      int startIndex = result.indexOf("<LicensePlateGroupList");
      int endIndex = result.indexOf("</LicensePlateGroupList>");
      if (startIndex > 0 && endIndex > 0) {
       String licencePlateXmlString = result.substring(startIndex, endIndex + "</LicensePlateGroupList>".length());
       mLicensePlateGroupInfo = ModelConverter.convertXml(licencePlateXmlString, LicensePlateGroupInfo.class);
      }
     }
     checkDialog();
     return true;
    }

    @Override
    protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
     getGroupInfoSuccess = false;
     LogUtils.e("PlateControl", "getLicensePlateGroupInfo 请求失败: " + (status != null ? status.statusCode : "unknown"));
     checkDialog();
     return true;
    }

    @Override
    protected void onTimeOut() {
     getGroupInfoSuccess = false;
     LogUtils.e("PlateControl", "getLicensePlateGroupInfo 请求超时");
     checkDialog();
     super.onTimeOut();
    }
   });
  }
 }
 
 
 /**
  * Asks the cloud for this device's owner code by sending its ID and database ID. A usable code is
  * stored in licenseOnlyCode and written onto dev, the object FList returned, which setUpListeners
  * checks before binding. Every outcome, including an empty body or a JSON error, ends in
  * checkDialog so the counter still drops.
  */
 private void bindDevice(){
  if(isActivityDestroyed() || dev == null || TextUtils.isEmpty(deviceId)) return;
  Map<String, Object> map = new HashMap<>();
  map.put("sn", "YOUR_SN_KEY");
  map.put("did", deviceId);
  map.put("id", dev.DBID);
  EasyHttp.getInstance().postJson(mContext, HttpConst.getUrl("/cloud/car/LicensePlateOwnnerID"), map, new EasyCallBack() {
   @Override
   public void onSuccess(String s) {
    if(isActivityDestroyed()) return;
    if(TextUtils.isEmpty(s)) {
     checkDialog();
     return;
    }
    String data = LoginDataUtils.getData(s);
    // The service can return the literal text "null" as data, so that is treated the same as no
    // data.
    if (!TextUtils.isEmpty(data) && !TextUtils.equals(data, "null")) {
     try {
      JSONObject jsonObject = new JSONObject(data);
      licenseOnlyCode = jsonObject.optString("licenseOnlyCode");
      if (dev != null) {
       dev.licenseOnlyCode = licenseOnlyCode;
      }
     } catch (JSONException e) {
      e.printStackTrace();
     }
    }
    checkDialog();
   }

   @Override
   public boolean onFail(int state, String msg) {
    if(isActivityDestroyed()) return true;
    checkDialog();
    return true;
   }
  });
 }

 /**
  * Gets the group ID from the cloud and then loads the car list. carIndex runs even when no ID
  * came back; checkDialog later stops the sync when the ID is still empty.
  */
 private void initCar(){
  if(isActivityDestroyed()) return;
  EasyHttp.getInstance().get(mContext, HttpConst.getUrl("/cloud/car/init"), null, new EasyCallBack() {
   @Override
   public void onSuccess(String s) {
    if(isActivityDestroyed()) return;
    String data = LoginDataUtils.getData(s);
    if (!TextUtils.isEmpty(data)) {
     licensePlateGroupID = data;
    }
    carIndex();
   }

   @Override
   public boolean onFail(int state, String msg) {
    if(isActivityDestroyed()) return true;
    checkDialog();
    return true;
   }
  });
 }
 
 /**
  * Reads the owner record stored on the device into mFrontDeviceOwnnerInfo and sets
  * getOwnnerInfoSuccess; this works like getLicensePlateGroupInfo. On the transfer route, an error
  * code reported by TransferGetCallback marks the request as failed.
  */
 private void getLicensePlateOwnnerInfo(){
  if(isActivityDestroyed() || TextUtils.isEmpty(deviceId)) return;
  
  if(isTransfer){
   NVRTransfer.get(mCmdManager, deviceId, channel, "/System/LicensePlateOwnnerInfo", new TransferGetCallback(mCmdHandler) {
    @Override
    public void onTransferSuccess(String result, Intent intent) {
     getOwnnerInfoSuccess = true;
     if(isActivityDestroyed()) return;
     if(!TextUtils.isEmpty(result)){
      try{
       int startIndex = result.indexOf("<LicensePlateOwnnerInfo");
       int endIndex = result.indexOf("</LicensePlateOwnnerInfo>");
       if (startIndex > 0 && endIndex > 0) {
        String licensePlateOwnnerXml = result.substring(startIndex, endIndex + "</LicensePlateOwnnerInfo>".length());
        mFrontDeviceOwnnerInfo = ModelConverter.convertXml(licensePlateOwnnerXml, FrontDeviceOwnnerInfo.class);
       }
      }catch(Exception e){
       LogUtils.e("PlateControl", "getLicensePlateOwnnerInfo 透传解析失败: " + e.getMessage());
      }
     }
     checkDialog();
    }

    @Override
    public void onTransferFailed(int errorCode) {
     getOwnnerInfoSuccess = false;
     LogUtils.e("PlateControl", "getLicensePlateOwnnerInfo 请求失败: " + errorCode);
     checkDialog();
    }
   });
  }else{
   CmdCarDetection cmdCarDetection = new CmdCarDetection(mCmdManager);
   cmdCarDetection.getLicensePlateOwnnerInfo(deviceId, new CmdSerialCallback(mCmdHandler) {
    @Override
    protected boolean onResult(String result, Intent intent) {
     getOwnnerInfoSuccess = true;
     if(isActivityDestroyed()) return true;
     if(!TextUtils.isEmpty(result)){
      int startIndex = result.indexOf("<LicensePlateOwnnerInfo");
      int endIndex = result.indexOf("</LicensePlateOwnnerInfo>");
      if (startIndex > 0 && endIndex > 0) {
       String licensePlateOwnnerXml = result.substring(startIndex, endIndex + "</LicensePlateOwnnerInfo>".length());
       mFrontDeviceOwnnerInfo = ModelConverter.convertXml(licensePlateOwnnerXml, FrontDeviceOwnnerInfo.class);
      }
     }
     checkDialog();
     return true;
    }

    @Override
    protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
     getOwnnerInfoSuccess = false;
     LogUtils.e("PlateControl", "getLicensePlateOwnnerInfo 请求失败: " + (status != null ? status.statusCode : "unknown"));
     checkDialog();
     return true;
    }

    @Override
    protected void onTimeOut() {
     getOwnnerInfoSuccess = false;
     LogUtils.e("PlateControl", "getLicensePlateOwnnerInfo 请求超时");
     checkDialog();
     super.onTimeOut();
    }
   });
  }
 }
 
 /**
  * Counts down one answer. When none are left, it closes the dialog and decides the next sync
  * step, checked in this order. Any missing result, failed request, missing car list, owner code
  * or group ID stops the sync. An empty device owner is written and a group created. A different
  * owner is written, the groups wiped and one recreated. A missing group is created. A group with
  * another ID is wiped and recreated. Otherwise the plates are synced. Example: the device owner
  * differs from licenseOnlyCode, so putLicensePlateOwnnerInfo(true) runs, then
  * putLicensePlateGroupDelete, then putLicensePlateGroupCreate.
  */
 private void checkDialog(){
  if(isActivityDestroyed()) return;
  index--;
  if(index == 0){
   // The dialog closes as soon as the counter reaches zero, before any check below can return
   // early.
   safeRunOnUiThread(() -> {
    if(isActivityDestroyed()) return;
    dismissCommonDialog();
   });
   
   if (getOwnnerInfoSuccess == null || getGroupInfoSuccess == null) {
    return;
   }
   
   if (!getOwnnerInfoSuccess || !getGroupInfoSuccess) {
    return;
   }
   
   if (carIndexInfo == null) {
    LogUtils.e("PlateControl", "checkDialog: carIndexInfo 还未返回，等待中");
    return;
   }
   
   if (TextUtils.isEmpty(licenseOnlyCode)) {
    LogUtils.e("PlateControl", "checkDialog: licenseOnlyCode 为空，无法继续");
    return;
   }
   
   if (TextUtils.isEmpty(licensePlateGroupID)) {
    LogUtils.e("PlateControl", "checkDialog: licensePlateGroupID 为空，无法继续");
    return;
   }
   
   if (mFrontDeviceOwnnerInfo == null || TextUtils.isEmpty(mFrontDeviceOwnnerInfo.ownner)) {
    putLicensePlateOwnnerInfo(false);
    return;
   }
   
   if (!licenseOnlyCode.equals(mFrontDeviceOwnnerInfo.ownner)) {
    putLicensePlateOwnnerInfo(true);
    return;
   }
   
   if (mLicensePlateGroupInfo == null || mLicensePlateGroupInfo.licensePlateInfo == null ||
       mLicensePlateGroupInfo.licensePlateInfo.isEmpty() || mLicensePlateGroupInfo.licensePlateInfo.get(0) == null ||
       TextUtils.isEmpty(mLicensePlateGroupInfo.licensePlateInfo.get(0).licensePlateGroupID)) {
    putLicensePlateGroupCreate();
    return;
   }

   // Only the first group the device reports is compared with the cloud group ID.
   LicensePlateGroupInfo.LicensePlateGroup licensePlateGroup = mLicensePlateGroupInfo.licensePlateInfo.get(0);

   if (!licensePlateGroup.licensePlateGroupID.equals(licensePlateGroupID)) {
    putLicensePlateGroupDelete();
    return;
   }

   syncLicensePlateData(licensePlateGroup);
  }
 }
 
 /**
  * Compares the number of cloud cars with the device's plate count for the group. Cloud cars and
  * an empty device upload all cloud cars. Both sides non-empty query the device and compare the
  * lists. No cloud cars but plates on the device query the device and delete them all. When both
  * sides are empty, nothing is sent.
  */
 private void syncLicensePlateData(LicensePlateGroupInfo.LicensePlateGroup licensePlateGroup) {
  if (carIndexInfo == null || carIndexInfo.data == null || carIndexInfo.data.list == null) {
   return;
  }
  
  int carInfoListSize = carIndexInfo.data.list.size();
  int licensePlateNumber = licensePlateGroup.licensePlateNumber;
  
  if (carInfoListSize > 0 && licensePlateNumber < 1) {
   putUpdateLicensePlateInfoList(carIndexInfo.data.list);
  } else if (carInfoListSize > 0 && licensePlateNumber > 0) {
   putQueryLicensePlateInfoList(1, false);
  } else if (carInfoListSize < 1 && licensePlateNumber > 0) {
   putQueryLicensePlateInfoList(1, true);
  }
 }
 
 /**
  * Sends the device's plates (UUID and plate text) and the cloud car IDs to the difference
  * service, then applies the entries it returns. Nothing is sent when either side, after dropping
  * blank entries, is empty. Parse errors and empty answers end the flow with no device change.
  */
 private void carDifference(){
  if(isActivityDestroyed()) return;
  
  if (mLicensePlateInfoList == null || mLicensePlateInfoList.isEmpty()) {
   return;
  }
  
  if (carIndexInfo == null || carIndexInfo.data == null || 
      carIndexInfo.data.list == null || carIndexInfo.data.list.isEmpty()) {
   return;
  }
  
  List<Map<String, Object>> device = buildDeviceList();
  List<String> licenseSelect = buildLicenseSelectList();
  
  if (device.isEmpty() || licenseSelect.isEmpty()) {
   return;
  }

  Map<String, Object> map = new HashMap<>();
  map.put("device", device);
  map.put("licenseSelect", licenseSelect);

  EasyHttp.getInstance().postJson(mContext, HttpConst.getUrl("/cloud/car/tool-difference"), map, new EasyCallBack() {
   @Override
   public void onSuccess(String s) {
    if(isActivityDestroyed() || TextUtils.isEmpty(s)) return;
    
    String data = LoginDataUtils.getData(s);
    if (TextUtils.isEmpty(data) || TextUtils.equals(data, "null")) {
     return;
    }
    
    try {
     JSONObject jsonObject = new JSONObject(data);
     JSONArray entriesArray = jsonObject.optJSONArray("entries");
     
     if (entriesArray != null && entriesArray.length() > 0) {
      List<Map<String, Object>> entriesList = parseEntriesArray(entriesArray);
      if (!entriesList.isEmpty()) {
       handleCarDifferenceResult(entriesList);
      }
     }
    } catch (JSONException e) {
     // 静默处理解析异常
    }
   }
  });
 }
 
 /**
  * Plates missing a UUID or plate text are skipped, because the difference service matches on
  * both.
  */
 private List<Map<String, Object>> buildDeviceList() {
  List<Map<String, Object>> device = new ArrayList<>();
  for (LicensePlateInfo.LicensePlate hardwareList : mLicensePlateInfoList) {
   if (hardwareList == null || TextUtils.isEmpty(hardwareList.licensePlateUUID) || 
       TextUtils.isEmpty(hardwareList.licensePlate)) {
    continue;
   }
   Map<String, Object> deviceMap = new HashMap<>();
   deviceMap.put("id", hardwareList.licensePlateUUID);
   deviceMap.put("license", hardwareList.licensePlate);
   device.add(deviceMap);
  }
  return device;
 }
 
 private List<String> buildLicenseSelectList() {
  List<String> licenseSelect = new ArrayList<>();
  for (CarIndexInfo.CarInfo cloudCar : carIndexInfo.data.list) {
   if (cloudCar == null || TextUtils.isEmpty(cloudCar.id)) {
    continue;
   }
   licenseSelect.add(cloudCar.id);
  }
  return licenseSelect;
 }
 
 /**
  * optString and optInt fill gaps with defaults, so a missing operateType becomes 0. A
  * getJSONObject failure stops the loop, and only the entries parsed before it are returned.
  */
 private List<Map<String, Object>> parseEntriesArray(JSONArray entriesArray) {
  List<Map<String, Object>> entriesList = new ArrayList<>();
  try {
   for (int i = 0; i < entriesArray.length(); i++) {
    JSONObject jsonObject = entriesArray.getJSONObject(i);
    if (jsonObject != null) {
     Map<String, Object> itemMap = new HashMap<>();
     itemMap.put("id", jsonObject.optString("id"));
     itemMap.put("license", jsonObject.optString("license"));
     itemMap.put("operateType", jsonObject.optInt("operateType", 0));
     entriesList.add(itemMap);
    }
   }
  } catch (JSONException e) {
   // 静默处理解析异常
  }
  return entriesList;
 }
 
 /**
  * Splits the difference entries by operateType: 0 and 1 both upload the car, 2 deletes it, and
  * any other value is only logged. Updates are sent before deletes, and each list runs its own
  * batch chain. Entries without an ID are dropped by createCarInfo.
  */
 private void handleCarDifferenceResult(List<Map<String, Object>> entries) {
  if (entries == null || entries.isEmpty() || isActivityDestroyed()) {
   return;
  }

  List<CarIndexInfo.CarInfo> updateList = new ArrayList<>();
  List<CarIndexInfo.CarInfo> deleteList = new ArrayList<>();

  for (Map<String, Object> entry : entries) {
   if (entry == null) {
    continue;
   }
   
   String id = (String) entry.get("id");
   String license = (String) entry.get("license");
   int operateType = parseOperateType(entry.get("operateType"));
   
   CarIndexInfo.CarInfo carInfo = createCarInfo(id, license);
   if (carInfo == null) {
    continue;
   }
   
   switch (operateType) {
    case 0:
    case 1:
     updateList.add(carInfo);
     break;
    case 2: // 删除
     deleteList.add(carInfo);
     break;
    default:
     LogUtils.w("PlateControl", "未知的 operateType: " + operateType);
     break;
   }
  }

  if (!updateList.isEmpty()) {
   putUpdateLicensePlateInfoList(updateList);
  }

  if (!deleteList.isEmpty()) {
   putDeleteLicensePlateInfoList(deleteList);
  }
 }
 
 /**
  * optInt already stores an Integer, so the first branch is the usual path. Any non-number,
  * including null, counts as 0, which means an upload.
  */
 private int parseOperateType(Object operateTypeObj) {
  if (operateTypeObj instanceof Integer) {
   return (Integer) operateTypeObj;
  } else if (operateTypeObj instanceof Number) {
   return ((Number) operateTypeObj).intValue();
  }
  return 0;
 }
 
 /**
  * Builds the minimal CarInfo the batch XML needs; a null plate becomes an empty string so later
  * code never sees null, and an empty ID returns null so the entry is skipped.
  */
 private CarIndexInfo.CarInfo createCarInfo(String id, String license) {
  if (TextUtils.isEmpty(id)) {
   return null;
  }
  
  CarIndexInfo.CarInfo carInfo = new CarIndexInfo.CarInfo();
  carInfo.id = id;
  carInfo.number = license != null ? license : "";
  return carInfo;
 }
 
 
 /**
  * Deletes plates read back from the device (LicensePlate objects), while
  * putDeleteLicensePlateInfoList deletes cloud CarInfo entries; each uses its own XML builder.
  */
 private void putDeleteLicensePlateInfoList2(List<LicensePlateInfo.LicensePlate> deleteList) {
  if (deleteList == null || deleteList.isEmpty() || isActivityDestroyed()) {
   return;
  }
  processBatch(deleteList, 0, true);
 }
 
 private void putDeleteLicensePlateInfoList(List<CarIndexInfo.CarInfo> deleteList) {
  if (deleteList == null || deleteList.isEmpty() || isActivityDestroyed()) {
   return;
  }
  processCarInfoBatch(deleteList, 0, true);
 }
 
 private void putUpdateLicensePlateInfoList(List<CarIndexInfo.CarInfo> carInfoList) {
  if (carInfoList == null || carInfoList.isEmpty() || isActivityDestroyed()) {
   return;
  }
  processCarInfoBatch(carInfoList, 0, false);
 }
 
 /**
  * Sends one batch of up to 50 device plates for deletion. The next batch starts only from this
  * batch's success callback, so batches never overlap.
  */
 private void putDeleteLicensePlateInfoList2Batch(List<LicensePlateInfo.LicensePlate> deleteList, int startIndex) {
  if (isActivityDestroyed() || deleteList == null || startIndex >= deleteList.size()) {
   return;
  }
  
  List<LicensePlateInfo.LicensePlate> subList = getBatchList(deleteList, startIndex);
  if (subList.isEmpty()) {
   return;
  }
  
  // Each request gets a new message ID from the current time; the tag is built by MD5Util from the
  // owner code followed by that ID, and both go into the XML.
  String msgid = TimeUtils.getCurrentTimeTStr();
  String faceTag = MD5Util.getFaceMD5String(licenseOnlyCode + msgid);
  String xmlString = PutXMLString.putUpdateLicensePlateInfoListInfo2(
   subList, licensePlateGroupID, faceTag, msgid);
  
  if(isTransfer){
   NVRTransfer.put(mCmdManager, deviceId, channel, "/LicensePlateGroup/DeleteLicensePlateInfoList", xmlString, 
    createBatchCallback(deleteList, startIndex, subList.size(), true));
  }else{
   CmdCarDetection cmdCarDetection = new CmdCarDetection(mCmdManager);
   cmdCarDetection.putDeleteLicensePlateInfoList(deviceId, xmlString, 
    createBatchCallback(deleteList, startIndex, subList.size(), true));
  }
 }
 
 /**
  * Sends one batch of up to 50 cloud cars, as an update or as a delete, and chains to the next
  * batch on success. For example, 120 cars go out as [0,50), [50,100) and [100,120). A failed
  * batch is only logged, and the batches after it are never sent.
  */
 private void processCarInfoBatch(List<CarIndexInfo.CarInfo> list, int startIndex, boolean isDelete) {
  if (isActivityDestroyed() || list == null || startIndex >= list.size()) {
   return;
  }
  
  List<CarIndexInfo.CarInfo> subList = getBatchList(list, startIndex);
  if (subList.isEmpty()) {
   return;
  }
  
  String msgid = TimeUtils.getCurrentTimeTStr();
  String faceTag = MD5Util.getFaceMD5String(licenseOnlyCode + msgid);
  String xmlString = PutXMLString.putUpdateLicensePlateInfoListInfo(
   subList, licensePlateGroupID, faceTag, msgid);
  
  // The transfer path and the callback both follow isDelete, while the XML body is the same for
  // update and delete.
  String transferUrl = isDelete 
   ? "/LicensePlateGroup/DeleteLicensePlateInfoList"
   : "/LicensePlateGroup/UpdateLicensePlateInfoList";
  
  CmdSaveCallback callback = isDelete
   ? createCarInfoDeleteCallback(list, startIndex, subList.size())
   : createCarInfoUpdateCallback(list, startIndex, subList.size());
  
  if(isTransfer){
   NVRTransfer.put(mCmdManager, deviceId, channel, transferUrl, xmlString, callback);
  }else{
   CmdCarDetection cmdCarDetection = new CmdCarDetection(mCmdManager);
   if (isDelete) {
    cmdCarDetection.putDeleteLicensePlateInfoList(deviceId, xmlString, callback);
   } else {
    cmdCarDetection.putUpdateLicensePlateInfoList(deviceId, xmlString, callback);
   }
  }
 }
 
 private void processBatch(List<LicensePlateInfo.LicensePlate> list, int startIndex, boolean isDelete) {
  putDeleteLicensePlateInfoList2Batch(list, startIndex);
 }
 
 /**
  * Returns a copy of the slice, not a subList view, so the batch sent stays the same even if the
  * source list changes while the request is pending. The end is clamped to the list size, for
  * example start 100 of 120 gives 20 items.
  */
 private <T> List<T> getBatchList(List<T> list, int startIndex) {
  int endIndex = Math.min(startIndex + BATCH_SIZE, list.size());
  if (startIndex >= endIndex) {
   return new ArrayList<>();
  }
  return new ArrayList<>(list.subList(startIndex, endIndex));
 }
 
 /**
  * Chains the device-plate delete batches: success moves on to startIndex + batchSize, and failure
  * logs the batch range (for example start 50 and size 50 gives 50-99) and stops.
  */
 private CmdSaveCallback createBatchCallback(List<LicensePlateInfo.LicensePlate> list, 
                                             int startIndex, int batchSize, boolean isDelete) {
  return new CmdSaveCallback(mCmdHandler) {
   @Override
   protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
    if (isActivityDestroyed()) {
     return;
    }
    int nextIndex = startIndex + batchSize;
    if (nextIndex < list.size()) {
     putDeleteLicensePlateInfoList2Batch(list, nextIndex);
    }
   }

   @Override
   protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
    LogUtils.e("PlateControl", "putDeleteLicensePlateInfoList2 失败，批次: " + startIndex + "-" + (startIndex + batchSize - 1));
   }
  };
 }
 
 /**
  * Same chaining as createBatchCallback but for cloud-car uploads, continuing through
  * processCarInfoBatch with isDelete false.
  */
 private CmdSaveCallback createCarInfoUpdateCallback(List<CarIndexInfo.CarInfo> list, 
                                                     int startIndex, int batchSize) {
  return new CmdSaveCallback(mCmdHandler) {
   @Override
   protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
    if (isActivityDestroyed()) {
     return;
    }
    int nextIndex = startIndex + batchSize;
    if (nextIndex < list.size()) {
     processCarInfoBatch(list, nextIndex, false);
    }
   }

   @Override
   protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
    LogUtils.e("PlateControl", "putUpdateLicensePlateInfoList 失败，批次: " + startIndex + "-" + (startIndex + batchSize - 1));
   }
  };
 }
 
 /**
  * Chains cloud-car delete batches; it matches the update callback except that it continues with
  * isDelete true.
  */
 private CmdSaveCallback createCarInfoDeleteCallback(List<CarIndexInfo.CarInfo> list, 
                                                     int startIndex, int batchSize) {
  return new CmdSaveCallback(mCmdHandler) {
   @Override
   protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
    if (isActivityDestroyed()) {
     return;
    }
    int nextIndex = startIndex + batchSize;
    if (nextIndex < list.size()) {
     processCarInfoBatch(list, nextIndex, true);
    }
   }

   @Override
   protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
    LogUtils.e("PlateControl", "putDeleteLicensePlateInfoList 失败，批次: " + startIndex + "-" + (startIndex + batchSize - 1));
   }
  };
 }
 
 private void putLicensePlateGroupModify(){
  if(isActivityDestroyed() || mFrontDeviceOwnnerInfo == null || TextUtils.isEmpty(mFrontDeviceOwnnerInfo.ownner)) return;
  String msgid = TimeUtils.getCurrentTimeTStr();
  String faceTag = MD5Util.getFaceMD5String(mFrontDeviceOwnnerInfo.ownner + msgid);
  String xmlString = PutXMLString.putLicensePlateGroupModifyInfo(licensePlateGroupID, faceTag, msgid);
  if(isTransfer){
   NVRTransfer.put(mCmdManager, deviceId, channel, "/LicensePlateGroup/Modify", xmlString, new TransferPutCallback(mCmdHandler) {
    @Override
    public void onTransferSuccess(Intent intent) {
    }

    @Override
    public void onTransferFailed(int errorCode) {
     LogUtils.e("PlateControl", "putLicensePlateGroupModify 透传失败: " + errorCode);
    }
   });
  }else{
   CmdCarDetection cmdCarDetection = new CmdCarDetection(mCmdManager);
   cmdCarDetection.putLicensePlateGroupModify(deviceId, xmlString, new CmdSaveCallback(mCmdHandler) {
    @Override
    protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
    }
   });
  }
 }
 
 /**
  * Loads the cloud car list into carIndexInfo and then counts down once. An empty body leaves
  * carIndexInfo null, and checkDialog then stops the sync.
  */
 private void carIndex() {
  if(isActivityDestroyed()) return;
  String url = HttpConst.getUrl("/cloud/car/index");
  EasyHttp.getInstance().get(mContext, url, null, new EasyCallBack() {
   @Override
   public void onSuccess(String s) {
    if(isActivityDestroyed()) return;
    if (!TextUtils.isEmpty(s)) {
     carIndexInfo = EasyGson.fromJson(s, CarIndexInfo.class);//转model
    }
    checkDialog();
   }

   @Override
   public boolean onFail(int state, String msg) {
    LogUtils.e("PlateControl", "carIndex 失败: " + msg);
    if(isActivityDestroyed()) return true;
    checkDialog();
    return true;
   }
  });
 }
 
 /**
  * Removes every plate group on the device in one request and then creates the cloud group.
  * Nothing is created if the removal fails, because only the success callbacks continue.
  */
 private void putLicensePlateGroupDelete(){
  if(isActivityDestroyed() || TextUtils.isEmpty(licenseOnlyCode)) return;
  String msgid = TimeUtils.getCurrentTimeTStr();
  String faceTag = MD5Util.getFaceMD5String(licenseOnlyCode + msgid);
  String xmlString = PutXMLString.putLicensePlateGroupOneClickDeleteALL(faceTag, msgid);
  if(isTransfer){
   NVRTransfer.put(mCmdManager, deviceId, channel, "/LicensePlateGroup/OneClickDeleteALL", xmlString, new TransferPutCallback(mCmdHandler) {
    @Override
    public void onTransferSuccess(Intent intent) {
     if(isActivityDestroyed()) return;
     putLicensePlateGroupCreate();
    }

    @Override
    public void onTransferFailed(int errorCode) {
     LogUtils.e("PlateControl", "putLicensePlateGroupDelete 透传失败: " + errorCode);
    }
   });
  }else{
   CmdCarDetection cmdCarDetection = new CmdCarDetection(mCmdManager);
   cmdCarDetection.putOneClickDeleteALL(deviceId, xmlString, new CmdSaveCallback(mCmdHandler) {
    @Override
    protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
     if(isActivityDestroyed()) return;
     putLicensePlateGroupCreate();
    }
   });
  }
 }
 
 /**
  * Writes licenseOnlyCode to the device as its owner. With isDelete set, existing groups are wiped
  * before the group is created; otherwise the group is created directly.
  */
 private void putLicensePlateOwnnerInfo(boolean isDelete){
  if(isActivityDestroyed() || TextUtils.isEmpty(licenseOnlyCode) || TextUtils.isEmpty(deviceId)) return;
  String xmlString = PutXMLString.getLicensePlateOwnnerXml(licenseOnlyCode);
  if(isTransfer){
   NVRTransfer.put(mCmdManager, deviceId, channel, "/System/LicensePlateOwnnerInfo", xmlString, new TransferPutCallback(mCmdHandler) {
    @Override
    public void onTransferSuccess(Intent intent) {
     if(isActivityDestroyed()) return;
     if (isDelete) {
      putLicensePlateGroupDelete();
     } else {
      putLicensePlateGroupCreate();
     }
    }

    @Override
    public void onTransferFailed(int errorCode) {
     LogUtils.e("PlateControl", "putLicensePlateOwnnerInfo 透传失败: " + errorCode);
    }
   });
  }else{
   CmdCarDetection cmdCarDetection = new CmdCarDetection(mCmdManager);
   cmdCarDetection.putLicensePlateOwnnerInfo(deviceId, xmlString, new CmdSaveCallback(mCmdHandler) {
    @Override
    protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
     if(isActivityDestroyed()) return;
     if (isDelete) {
      putLicensePlateGroupDelete();
     } else {
      putLicensePlateGroupCreate();
     }
    }
   });
  }
  
 }
 
 /**
  * Creates the cloud group on the device and then uploads the whole cloud car list into it. The
  * upload runs only when the answer holds a non-empty LicensePlateGroupID value and the cloud list
  * has cars; any other answer ends the chain quietly.
  */
 private void putLicensePlateGroupCreate(){
  if(isActivityDestroyed() || TextUtils.isEmpty(licensePlateGroupID) || TextUtils.isEmpty(licenseOnlyCode)) return;
  
  String msgid = TimeUtils.getCurrentTimeTStr();
  String faceTag = MD5Util.getFaceMD5String(licenseOnlyCode + msgid);
  String xmlString = PutXMLString.putLicensePlateGroupCreateInfo(licensePlateGroupID, faceTag, msgid);
  
  if(isTransfer){
   NVRTransfer.put(mCmdManager, deviceId, channel, "/LicensePlateGroup/Create", xmlString, new CmdSerialCallback(mCmdHandler) {
    @Override
    protected boolean onResult(String result, Intent intent) {
     if(isActivityDestroyed()) return true;
     if(TextUtils.isEmpty(result)) return true;
     try{
      String xml = XmlUtils.parseTransfer(result);
      if(TextUtils.isEmpty(xml)) return true;
      
      int startTag = xml.indexOf("<LicensePlateGroupID>");
      int endTag = xml.indexOf("</LicensePlateGroupID>");
      // endTag must come after startTag, so a closing tag found before the opening one is not cut
      // out as a value.
      if (startTag > 0 && endTag > startTag) {
       xml = xml.substring(startTag + "<LicensePlateGroupID>".length(), endTag);
       xml = xml.trim();
       
       if (TextUtils.isEmpty(xml)) return true;
       
       if(carIndexInfo == null || carIndexInfo.data == null || 
          carIndexInfo.data.list == null || carIndexInfo.data.list.isEmpty()) return true;
       
       putUpdateLicensePlateInfoList(carIndexInfo.data.list);
      }
     }catch(Exception e){
      LogUtils.e("PlateControl", "putLicensePlateGroupCreate 透传解析失败: " + e.getMessage());
     }
     return true;
    }
   });
  }else{
   CmdCarDetection cmdCarDetection = new CmdCarDetection(mCmdManager);
   cmdCarDetection.putLicensePlateGroupCreate(deviceId, xmlString, new CmdSerialCallback(mCmdHandler) {
    @Override
    protected boolean onResult(String result, Intent intent) {
     if(isActivityDestroyed()) return true;
     if(TextUtils.isEmpty(result)) return true;
     
     int startTag = result.indexOf("<LicensePlateGroupID>");
     int endTag = result.indexOf("</LicensePlateGroupID>");
     if (startTag > 0 && endTag > startTag) {
      String licensePlateGroupIDValue = result.substring(startTag + "<LicensePlateGroupID>".length(), endTag);
      licensePlateGroupIDValue = licensePlateGroupIDValue.trim();
      
      if (TextUtils.isEmpty(licensePlateGroupIDValue)) return true;
      
      if(carIndexInfo == null || carIndexInfo.data == null || 
         carIndexInfo.data.list == null || carIndexInfo.data.list.isEmpty()) return true;
      
      putUpdateLicensePlateInfoList(carIndexInfo.data.list);
     }
     return true;
    }
   });
  }
 }
 
 /**
  * Pushes the whole config with a surveillance bitmask rebuilt from the rows. It creates an empty
  * config first when none was passed in. A progress dialog stays up until the device answers, and
  * a toast reports the result. Rule edits made on this screen (sensitivity, schedules) travel in
  * the same push.
  */
 private void updateConfigToDevice() {
  if(isActivityDestroyed()) return;
  
  if (config == null) {
   config = new LicensePlateSurveillanceConfig();
  }
  
  
  int licensePlateSuveillanceType = calculateTypeFlags();
  config.licensePlateSuveillanceType = licensePlateSuveillanceType;
  
  String xmlString = PutXMLString.getLicensePlateConfigXmlString(config);
  
  safeRunOnUiThread(() -> {
   if(isActivityDestroyed()) return;
   showCommonDialog();
  });
  
  if(isTransfer){
   NVRTransfer.put(mCmdManager, deviceId, channel, "/System/LicensePlateSurveillanceUIDesignCfg", xmlString, new TransferPutCallback(mCmdHandler) {
    @Override
    public void onTransferSuccess(Intent intent) {
     safeRunOnUiThread(() -> {
      if(isActivityDestroyed()) return;
      dismissCommonDialog();
      showToast(R.string.ptz_set_success);
     });
    }

    @Override
    public void onTransferFailed(int errorCode) {
     safeRunOnUiThread(() -> {
      if(isActivityDestroyed()) return;
      dismissCommonDialog();
      // The transfer route reports error code -1001 with the timeout toast; every other code gets
      // the generic failure toast.
      if (errorCode == -1001) {
       showToast(R.string.request_timeout);
      } else {
       showToast(R.string.ptz_set_failed);
      }
     });
    }
   });
  }else{
   CmdCarDetection cmdCarDetection = new CmdCarDetection(mCmdManager);
   cmdCarDetection.putLicensePlateCfg(deviceId, xmlString, new CmdSaveCallback() {
    @Override
    protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
     LogUtils.d("PlateControl", "更新车牌配置成功");
     safeRunOnUiThread(() -> {
      if(isActivityDestroyed()) return;
      dismissCommonDialog();
      showToast(R.string.ptz_set_success);
     });
    }

    @Override
    protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
     LogUtils.e("PlateControl", "更新车牌配置失败");
     safeRunOnUiThread(() -> {
      if(isActivityDestroyed()) return;
      dismissCommonDialog();
      showToast(R.string.ptz_set_failed);
     });
    }

    @Override
    protected void onTimeOut() {
     super.onTimeOut();
     LogUtils.e("PlateControl", "更新车牌配置超时");
     safeRunOnUiThread(() -> {
      if(isActivityDestroyed()) return;
      dismissCommonDialog();
      showToast(R.string.ptz_set_failed);
     });
    }
   });
  }
 }

 /**
  * Sets bit bitIndex for each checked row. For example, checking the attention row (bit 0) and the
  * yellow row (bit 3) gives 1 | 8 = 9.
  */
 private int calculateTypeFlags() {
  if (dataList == null) {
   return 0;
  }
  int typeFlags = 0;
  for (PlateTypeItem item : dataList) {
   if (item != null && item.isChecked) {
    typeFlags |= (1 << item.bitIndex);
   }
  }
  return typeFlags;
 }
 
 /**
  * Returns the checked rows in list order; a new list is built on each call.
  */
 public List<PlateTypeItem> getSelectedTypes() {
  List<PlateTypeItem> selected = new ArrayList<>();
  if (dataList != null) {
   for (PlateTypeItem item : dataList) {
    if (item != null && item.isChecked) {
     selected.add(item);
    }
   }
  }
  return selected;
 }

 /**
  * Builds one row per type and reads its checked state from the config's bitmask using the same
  * bit as its bitIndex. For example, a value of 5 checks the first and third rows. The no-plate
  * row is added only when the device reports NoPlate support, and it is the only row with a
  * sensitivity control.
  */
 private void initData() {
  dataList = new ArrayList<>();
  
  int licensePlateSuveillanceType = 0;
  if (config != null) {
   licensePlateSuveillanceType = config.licensePlateSuveillanceType;
  }
  
  addPlateTypeItem(getString(R.string.pay_attention_to_license_plates), 
   (licensePlateSuveillanceType & 0x0001) != 0, false, 0, "attentionLicensePlate");
  addPlateTypeItem(getString(R.string.unfamiliar_license_plate), 
   (licensePlateSuveillanceType & 0x0002) != 0, false, 1, "strangeLicensePlate");
  addPlateTypeItem(getString(R.string.non_green_license_plate), 
   (licensePlateSuveillanceType & 0x0004) != 0, false, 2, "nonGreenLicensePlate");
  addPlateTypeItem(getString(R.string.yellow_license_plate), 
   (licensePlateSuveillanceType & 0x0008) != 0, false, 3, "yellowLicensePlate");
  
  if (dev != null && CommonUtils.isTrue(dev.NoPlate)) {
   addPlateTypeItem(getString(R.string.no_license_plate), 
    (licensePlateSuveillanceType & 0x0010) != 0, true, 4, "NoLicensePlate");
  }
 }
 
 private void addPlateTypeItem(String name, boolean isChecked, boolean hasSensitivity, int bitIndex, String suveillanceType) {
  PlateTypeItem item = new PlateTypeItem(name, isChecked, hasSensitivity, bitIndex, suveillanceType);
  loadConfigForType(item, suveillanceType);
  dataList.add(item);
 }
 
 /**
  * Copies sensitivity and deploy-time text from the first rule whose suveillanceType matches; rows
  * without a matching rule keep their constructor defaults.
  */
 private void loadConfigForType(PlateTypeItem item, String suveillanceType) {
  if (item == null || TextUtils.isEmpty(suveillanceType) || config == null || 
   config.ruleCfgList == null || config.ruleCfgList.ruleCfgList == null) {
   return;
  }

  for (LicensePlateSurveillanceConfig.RuleCfg ruleCfg : config.ruleCfgList.ruleCfgList) {
   if (ruleCfg == null || !suveillanceType.equals(ruleCfg.suveillanceType)) {
    continue;
   }

   item.sensitivity = ruleCfg.sensitivity;
   item.deployTime = getDeployTimeText(ruleCfg);
   return;
  }
 }
 
 private String getDeployTimeText(LicensePlateSurveillanceConfig.RuleCfg ruleCfg) {
  if (ruleCfg == null) return "";

  if (PlanMode == 2) {
   return getDeployTimeMode2(ruleCfg);
  } else {
   return getDeployTimeMode1(ruleCfg);
  }
 }

 /**
  * AlarmTimeViewModel.getTimeType gives a string resource ID for the slot list; 0 gives empty
  * text. Without a slot list the seven-block schedule is used instead.
  */
 private String getDeployTimeMode2(LicensePlateSurveillanceConfig.RuleCfg ruleCfg) {
  if (ruleCfg == null || ruleCfg.eventTimeSlotList == null ||
   ruleCfg.eventTimeSlotList.schedTimeSlotList == null) {
   return getDeployTimeMode1(ruleCfg);
  }
  
  int resId = AlarmTimeViewModel.getTimeType(ruleCfg.eventTimeSlotList.schedTimeSlotList);
  
  if (resId != 0) {
   return getString(resId);
  }

  return "";
 }

 /**
  * The AllDay flag wins first. Then all seven days must match DAYLIGHT, then NIGHT, and any other
  * mix is labelled custom.
  */
 private String getDeployTimeMode1(LicensePlateSurveillanceConfig.RuleCfg ruleCfg) {
  if (ruleCfg == null || ruleCfg.schedule == null) return "";
  
  if (ruleCfg.schedule.AllDay) {
   return getString(R.string.alarm_all_day);
  }
  
  if (checkRecordType(ruleCfg, DAYLIGHT)) {
   return getString(R.string.alarm_only_day);
  }
  
  if (checkRecordType(ruleCfg, NIGHT)) {
   return getString(R.string.alarm_only_night);
  }
  
  return getString(R.string.alarm_custom);
 }

 /**
  * Expects ruleCfg.schedule and its TimeBlockList to be non-null. It is true only when every one
  * of the seven day blocks equals the pattern exactly.
  */
 private boolean checkRecordType(LicensePlateSurveillanceConfig.RuleCfg ruleCfg, String type) {
  return type.equals(ruleCfg.schedule.TimeBlockList.TimeBlock0) &&
    type.equals(ruleCfg.schedule.TimeBlockList.TimeBlock1) && 
    type.equals(ruleCfg.schedule.TimeBlockList.TimeBlock2) && 
    type.equals(ruleCfg.schedule.TimeBlockList.TimeBlock3) && 
    type.equals(ruleCfg.schedule.TimeBlockList.TimeBlock4) && 
    type.equals(ruleCfg.schedule.TimeBlockList.TimeBlock5) && 
    type.equals(ruleCfg.schedule.TimeBlockList.TimeBlock6);
 }
 
 /**
  * Returns the seven day blocks in order for the record-time screen, or an empty list when there
  * is no schedule or the first block is empty.
  */
 private ArrayList<String> getScheduleTimeListCustom(LicensePlateSurveillanceConfig.RuleCfg ruleCfg) {
  ArrayList<String> list = new ArrayList<>();
  if (ruleCfg == null || ruleCfg.schedule == null || ruleCfg.schedule.TimeBlockList == null) {
   return list;
  }
  AIVoiceAlarm.VoiceAlarmScheduleBean.TimeBlockListBean tmp = ruleCfg.schedule.TimeBlockList;
  if (TextUtils.isEmpty(tmp.TimeBlock0)) {
   return list;
  }
  list.add(tmp.TimeBlock0);
  list.add(tmp.TimeBlock1);
  list.add(tmp.TimeBlock2);
  list.add(tmp.TimeBlock3);
  list.add(tmp.TimeBlock4);
  list.add(tmp.TimeBlock5);
  list.add(tmp.TimeBlock6);
  return list;
 }

 class PlateTypeAdapter extends RecyclerView.Adapter<PlateTypeAdapter.ViewHolder> {
  
  private List<PlateTypeItem> items;
  
  /**
   * Keeps the list it is given, which is the activity's dataList, so in-place edits to items show
   * after a notify call.
   */
  PlateTypeAdapter(List<PlateTypeItem> items) {
   this.items = items != null ? items : new ArrayList<>();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
   View view = LayoutInflater.from(parent.getContext())
    .inflate(R.layout.item_plate_control_type, parent, false);
   return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
   if (items == null || position < 0 || position >= items.size()) {
    return;
   }
   
   final PlateTypeItem item = items.get(position);
   if (item == null) {
    return;
   }
   
   holder.tvName.setText(item.name);
   holder.checkbox.setChecked(item.isChecked);
   // The detail area is shown only when the row is both checked and expanded; the sensitivity bar
   // and its divider are shown only for rows that have sensitivity.
   if(item.isChecked && item.isExpanded){
    holder.llDetails.setVisibility(View.VISIBLE);
    holder.llDeployTime.setVisibility(View.VISIBLE);
    holder.llLinkageMode.setVisibility(View.VISIBLE);
    holder.tvDeployTime.setText(item.deployTime);
    if(item.hasSensitivity){
     holder.sbSensitivity.setVisibility(View.VISIBLE);
     holder.viewSensitivity.setVisibility(View.VISIBLE);
     holder.sbSensitivity.setProgress(item.sensitivity);
    }else{
     holder.sbSensitivity.setVisibility(View.GONE);
     holder.viewSensitivity.setVisibility(View.GONE);
    }
   }else{
    holder.llDetails.setVisibility(View.GONE);
   }
   // Tapping the row flips the checked state and pushes the new bitmask to the device right away,
   // with no separate save step.
   holder.itemView.setOnClickListener(v -> {
    if(isActivityDestroyed()) return;
    item.isChecked = !item.isChecked;
    item.isExpanded = item.isChecked;
    notifyItemChanged(position);
    updateConfigToDevice();
   });
   
   holder.checkbox.setOnClickListener(v -> {
    if(isActivityDestroyed()) return;
    // The checkbox has already toggled itself by the time this runs, so its current state is read
    // instead of flipping the item again.
    item.isChecked = holder.checkbox.isChecked();
    item.isExpanded = item.isChecked;
    notifyItemChanged(position);
    updateConfigToDevice();
   });
   
   holder.llDeployTime.setOnClickListener(v -> {
    if(isActivityDestroyed() || config == null) return;
    Intent intent;
    // The two time screens take different extras: plan mode 2 gets the whole config and the row
    // type, and other modes get the seven blocks plus a recordType of 0 for all day, 3 otherwise
    // and -1 without a schedule.
    if(PlanMode == 2){
     intent = new Intent(mContext, CarDetectionTimeActivity.class);
     intent.putExtra("info", config);
     intent.putExtra("suveillanceType", item.suveillanceType);
     intent.putExtra("did", deviceId);
     intent.putExtra("WhiteToolbar",true);
     intent.putExtra("channel",channel);
     intent.putExtra("methodType",methodType);
     intent.putExtra("isTransfer",isTransfer);
    }else{
     intent = new Intent(mContext, CCTVRecordTimeActivity.class);
     intent.putStringArrayListExtra("record_time", getScheduleTimeListCustom(getRuleCfgFromConfig(item.suveillanceType)));
     LicensePlateSurveillanceConfig.RuleCfg ruleCfg = getRuleCfgFromConfig(item.suveillanceType);
     intent.putExtra("recordType", (ruleCfg != null && ruleCfg.schedule != null) ? (ruleCfg.schedule.AllDay ? 0:3) : -1);
     intent.putExtra("type", 4);
     intent.putExtra("channel",channel);
     intent.putExtra("methodType",methodType);
     intent.putExtra("isTransfer",isTransfer);
    }
    // Remembers the row before leaving, because the result intent does not say which rule the
    // edited times belong to.
    suveillanceType = item.suveillanceType;
    startActivityForResult(intent, REQUEST_CODE_TIME);
   });
   holder.llLinkageMode.setOnClickListener(v -> {
    if(isActivityDestroyed() || config == null) {
     showToast(R.string.ptz_set_failed);
     return;
    }
    Intent intent = new Intent(mContext, CarLinkageActivity.class);
    intent.putExtra("config", config);
    intent.putExtra("suveillanceType", item.suveillanceType);
    intent.putExtra("did", deviceId);
    intent.putExtra("PlanMode",PlanMode);
    intent.putExtra("channel",channel);
    intent.putExtra("methodType",methodType);
    intent.putExtra("isTransfer",isTransfer);
    startActivityForResult(intent, REQUEST_CODE_LINKAGE);
   });
   if (holder.sbSensitivity != null) {
    // Each move updates the row and its rule in the config, then pushes the whole config to the
    // device.
    holder.sbSensitivity.setOnSeekListener(progress -> {
     if(isActivityDestroyed()) return;
     item.sensitivity = progress;
     LicensePlateSurveillanceConfig.RuleCfg ruleCfgLocal = getRuleCfgFromConfig(item.suveillanceType);
     if (ruleCfgLocal != null) {
      ruleCfgLocal.sensitivity = progress;
     }
     updateConfigToDevice();
    });
   }
  }

  @Override
  public int getItemCount() {
   return items != null ? items.size() : 0;
  }

  class ViewHolder extends RecyclerView.ViewHolder {
   TextView tvName;
   CheckBox checkbox;
   LinearLayout llDetails;
   LinearLayout llDeployTime;
   LinearLayout llLinkageMode;
   VerticalSeekBarView sbSensitivity;
   View viewSensitivity;
   TextView tvDeployTime;
   ImageView ivDeployTimeArrow;
   ImageView ivLinkageModeArrow;

   ViewHolder(View itemView) {
    super(itemView);
    tvName = itemView.findViewById(R.id.tv_name);
    checkbox = itemView.findViewById(R.id.checkbox);
    llDetails = itemView.findViewById(R.id.ll_details);
    llDeployTime = itemView.findViewById(R.id.ll_deploy_time);
    llLinkageMode = itemView.findViewById(R.id.ll_linkage_mode);
    sbSensitivity = itemView.findViewById(R.id.sb_sensitivity);
    viewSensitivity = itemView.findViewById(R.id.view_sensitivity);
    tvDeployTime = itemView.findViewById(R.id.tv_deploy_time);
    ivDeployTimeArrow = itemView.findViewById(R.id.iv_deploy_time_arrow);
    ivLinkageModeArrow = itemView.findViewById(R.id.iv_linkage_mode_arrow);
   }
  }
 }

 /**
  * One row of the list. isExpanded starts equal to isChecked and is reset to it on every toggle,
  * and bitIndex is the bit this row owns in the surveillance bitmask.
  */
 static class PlateTypeItem {
  String name;
  boolean isChecked;
  boolean hasSensitivity;
  boolean isExpanded;
  int bitIndex;
  String suveillanceType;
  int sensitivity = 50;
  String deployTime = "全天";

  PlateTypeItem(String name, boolean isChecked, boolean hasSensitivity, int bitIndex, String suveillanceType) {
   this.name = name;
   this.isChecked = isChecked;
   this.hasSensitivity = hasSensitivity;
   this.bitIndex = bitIndex;
   this.suveillanceType = suveillanceType;
   this.isExpanded = isChecked;
  }
 }
 
 @Override
 protected int getLayoutId() {
  return R.layout.activity_plate_control_type;
 }

 @Override
 protected String[] getActions() {
  // Supplies BaseActivity's action list, which here holds a single entry.
  return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
 }

 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  super.onActivityResult(requestCode, resultCode, data);
  if (isActivityDestroyed()) {
   return;
  }

  // A seven-entry record comes from the block-based time screen: it is written into the remembered
  // rule, pushed to the device and shown. Any other time result replaces the config with the
  // returned "info" object and only refreshes the rows.
  if (requestCode == REQUEST_CODE_TIME && resultCode == RESULT_OK) {
   if (data != null) {
    ArrayList<String> record = data.getStringArrayListExtra("record");
    int type = data.getIntExtra("type", 0);
    if(record != null && record.size() == 7) {
     getRuleCfg(type, record);
     updateConfigToDevice();
     updedata();
     return;
    }
    config = (LicensePlateSurveillanceConfig) data.getSerializableExtra("info");
    updedata();
   }
  }

  // A linkage result replaces the whole config only when one came back; the linkage screen
  // receives the config, so nothing is pushed again here.
  if (requestCode == REQUEST_CODE_LINKAGE && resultCode == RESULT_OK) {
   if (data != null) {
    LicensePlateSurveillanceConfig newConfig = (LicensePlateSurveillanceConfig) data.getSerializableExtra("config");
    if (newConfig != null) {
     config = newConfig;
     updedata();
    }
   }
  }
 }
 
 /**
  * Re-reads every row from the current config: the checked state from its bit, expansion from
  * that, and sensitivity and time text from its rule. The whole list is then refreshed on the UI
  * thread.
  */
 private void updedata(){
  if(isActivityDestroyed() || dataList == null || dataList.isEmpty()) {
   return;
  }
  int licensePlateSuveillanceType = config != null ? config.licensePlateSuveillanceType : 0;
  for(PlateTypeItem item : dataList){
   if (item != null) {
    item.isChecked = (licensePlateSuveillanceType & (1 << item.bitIndex)) != 0;
    item.isExpanded = item.isChecked;
    if (!TextUtils.isEmpty(item.suveillanceType)) {
     loadConfigForType(item, item.suveillanceType);
    }
   }
  }
  safeRunOnUiThread(() -> {
   if(isActivityDestroyed()) return;
   if (adapter != null) {
    adapter.notifyDataSetChanged();
   }
  });
 }
 
 /**
  * Finds the first rule whose suveillanceType matches, or null when there is no type, no config or
  * no rule list.
  */
 private LicensePlateSurveillanceConfig.RuleCfg getRuleCfgFromConfig(String suveillanceType) {
  if (TextUtils.isEmpty(suveillanceType) || config == null || 
   config.ruleCfgList == null || config.ruleCfgList.ruleCfgList == null) {
   return null;
  }
  for (LicensePlateSurveillanceConfig.RuleCfg ruleCfg : config.ruleCfgList.ruleCfgList) {
   if (ruleCfg != null && suveillanceType.equals(ruleCfg.suveillanceType)) {
    return ruleCfg;
   }
  }
  return null;
 }

 /**
  * Copies the seven returned day blocks into the rule of the remembered row; type 0 marks the
  * schedule as all day and any other value clears that flag. Nothing changes when the rule or its
  * block list is missing.
  */
 private void getRuleCfg(int type, ArrayList<String> record){
  if (record == null || record.size() < 7) return;
  LicensePlateSurveillanceConfig.RuleCfg ruleCfg = getRuleCfgFromConfig(suveillanceType);
  if (ruleCfg == null || ruleCfg.schedule == null || ruleCfg.schedule.TimeBlockList == null) return;

  boolean allDay = (type == 0);
  AIVoiceAlarm.VoiceAlarmScheduleBean.TimeBlockListBean tmpList = ruleCfg.schedule.TimeBlockList;
  ruleCfg.schedule.AllDay = allDay;
  tmpList.TimeBlock0 = record.get(0);
  tmpList.TimeBlock1 = record.get(1);
  tmpList.TimeBlock2 = record.get(2);
  tmpList.TimeBlock3 = record.get(3);
  tmpList.TimeBlock4 = record.get(4);
  tmpList.TimeBlock5 = record.get(5);
  tmpList.TimeBlock6 = record.get(6);
 }

 @Override
 protected void clickLeft() {
  onBackPressed();
 }

 /**
  * Back always returns RESULT_OK with the current config, so the caller gets every toggle and edit
  * made here.
  */
 @Override
 public void onBackPressed() {
  Intent intent = new Intent();
  intent.putExtra(EXTRA_CONFIG, config);
  setResult(RESULT_OK, intent);
  finish();
 }
}
