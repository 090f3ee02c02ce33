/*
 * Runs a background receiver for push (DPS) messages, stores each alarm in the local database, and
 * shows it as a notification or opens a call or doorbell screen directly. onCreate and
 * onStartCommand start the receiver thread only when default shared preferences hold a "DPS_TOKEN"
 * value. A watchdog thread, started once from onCreate, checks the connection's last-alive time
 * every 30 seconds and re-initialises it through the synchronized syncDeinitAndInitDPS; the
 * receiver calls the same method after some error codes. The main thread and both worker threads
 * read and write the RUN_THREAD and RUN_DOG flags and the DPS_token field. sendNotifi turns one
 * decoded message into a notification, an activity launch, or neither, depending on event type,
 * message age, subscription and which screen is on top.
 */
package com.torbemex.ppcs_api;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.cs2.sps.SPS_API;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.KeyToCallActivity;
import com.velleno.p6slite.activity.SplashActivity;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.linkwill.activity.LinkVideoDeviceActivity;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.linkwill.utils.DateUtils;
import com.velleno.p6slite.model.notify.NotifyBean;
import com.velleno.p6slite.model.notify.NotifyInfo;
import com.velleno.p6slite.model.notify.Payload;
import com.velleno.p6slite.model.notify.SPSBean;
import com.velleno.p6slite.model.sub.SubInfo;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.FileOperation;
import com.velleno.p6slite.utils.IOUtils;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.SystemUtils;
import com.velleno.p6slite.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;

public class DPS_Service extends Service{

    /**
     * Push token read from the "DPS_TOKEN" preference. While it is empty, the receive loop and the
     * watchdog only sleep and re-read it.
     */
    String DPS_token="";
	/**
	 * Receiver thread running DPS_RecvNotify. A new Thread is created each time a start finds
	 * RUN_THREAD false.
	 */
	Thread readthread;

	/**
	 * Values of Message.what that msgHandler switches on.
	 */
	private static final int PARSE_ERROR = 101;
	private static final int RECV_ERROR	 = 102;
	private static final int OTHER_ERROR = 104;


	/**
	 * RUN_THREAD keeps the receive loop running and is set before the thread starts, so
	 * onStartCommand cannot start a second one. onDestroy, error -12 or the end of the loop clear
	 * it. RUN_DOG stops onCreate from starting a second watchdog.
	 */
	Boolean RUN_THREAD=false;
	Boolean RUN_DOG=false;

	private static final String CHANNEL_ID_FORGROUND = "com.velleno.p6slite.noti.forground";
    /**
     * Channel id used for every alarm notification. The channel is created on API 26 and later
     * just before posting.
     */
    private static final String CHANNEL_ID_DPS = "com.velleno.p6slite.noti";
    private NotificationManager nMgr;
	/**
	 * Default shared preferences. The watchdog reads the token from them, and sendNotifi reads the
	 * "<did>_sub" subscription entry.
	 */
	private SharedPreferences session;

	/**
	 * Used by startActivitys to skip opening the doorbell screen while the keyguard restricts
	 * input.
	 */
	private KeyguardManager mKeyguardManager;
	
    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * Partial wake lock taken in onCreate and dropped in onDestroy, so the CPU keeps running
	 * during the blocking receive.
	 */
	private PowerManager.WakeLock wakeLock = null;
	
    int maxAlarmCount = 0;
    /**
     * The receiver checks it before calling DPS_Init, and onDestroy resets it.
     */
    boolean isInit = false;
	/**
	 * Blocks the calling thread until a network is connected and it is not the device's AP Wi-Fi,
	 * checking every 15 seconds. It then initialises the push library with the host from the
	 * p6s.push.host system property (or a fixed default), port 32750 and the project key, and
	 * returns the library's result code. It sleeps, so it must not run on the main thread.
	 */
	public int DPS_Init(){
		while(true) {
			if (!NetworkUtils.isNetConn(this) || NetworkUtils.isAPWifiName(this)) {
				// 没网络
				LogUtils.e("dev_", "dps net_error");
				try {
					// An interrupt is only logged, so the wait goes on and the network is checked
					// again.
					Thread.sleep(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		};
		// Callers treat -1 as a failed initialisation: the receive loop then wakes the screen.
		return DPS_API.DPS_Initialize(System.getProperty("p6s.push.host", "203.0.113.10"), 32750, "YOUR_DPS_PROJECT_KEY", 0);
	}
	
    @Override
    public void onCreate() {
		// Taken before the receiver starts, so the CPU stays awake from the first receive on.
		acquireWakeLock();

		session = PreferenceManager.getDefaultSharedPreferences(this);
		DPS_token = session.getString("DPS_TOKEN","");
		// With no token stored yet, no thread starts here; a later onStartCommand starts it once a
		// token exists.
		if(!TextUtils.isEmpty(DPS_token)) {
            RUN_THREAD=true;
            readthread = new Thread(DPS_RecvNotify);
			LogUtils.v("DPS_Service", "onCreate - readthread.start");
            readthread.start();
        }

		nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// The watchdog waits for a token on its own, so it is started even when the token is
		// empty.
		if (!RUN_DOG) {
            RUN_DOG=true;
            new MyWatchDogThread().start();
        }

		mKeyguardManager = (KeyguardManager) MyApplication.app.getSystemService(Context.KEYGUARD_SERVICE);
        
        super.onCreate();
    }
    
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.e("DPS_Service", " is onStartCommand   intent = "+intent+"   RUN_THREAD="+RUN_THREAD);
		session = PreferenceManager.getDefaultSharedPreferences(this);
		DPS_token = session.getString("DPS_TOKEN","");
		if(TextUtils.isEmpty(DPS_token)){
            return START_NOT_STICKY;
        }
		// Skips the start when onCreate or an earlier command already started a receiver that is
		// still running.
		if(!RUN_THREAD){
            RUN_THREAD=true;
            readthread = new Thread(DPS_RecvNotify);
			LogUtils.e("DPS_Service", "readthread  is start ");
            readthread.start();
        }
		return START_NOT_STICKY;
	}
    
	@Override
	public void onDestroy() {
		LogUtils.e("dps_", "onDestroy");
		// Clearing the flag only ends the loop after the current DPS_RecvNotify call returns, and
		// that call can block for up to the one-day timeout.
		RUN_THREAD = false;
		releaseWakeLock();
		isInit = false;
		super.onDestroy();
	}
	
	/**
	 * Creates and acquires a lock only when none is held, tagged with the class's canonical name.
	 * acquire() is called without a timeout, so the lock stays until releaseWakeLock.
	 */
	private void acquireWakeLock() {
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.getClass().getCanonicalName());
            if (null != wakeLock) {
                LogUtils.i("PM", "call acquireWakeLock");
                wakeLock.acquire();
            }
        }
    }

    /**
     * Sets the field back to null after releasing, so a later acquireWakeLock creates a new lock.
     */
    private void releaseWakeLock() {
        if (null != wakeLock && wakeLock.isHeld()) {
            LogUtils.i("PM", "call releaseWakeLock");
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Receiver loop. It initialises the library, then repeats: load the token if it is missing,
     * wait up to a day for one message, handle error codes, decode the JSON, notify, and broadcast
     * the device id. When the loop ends, the library is deinitialised.
     */
    private Runnable DPS_RecvNotify = new Runnable() {
		@Override
		public void run() {
			LogUtils.e("recv", "thread.start");

			// Any exception inside the loop ends it through this try: a ParseException from
			// sendNotifi, a malformed payload or a failed sleep. The library is then shut down
			// below.
			try {
				byte recvByte[] = new byte[1408];
				// In/out length: the capacity is passed in, and the number of received bytes is
				// read back from element 0.
				int recvLenth[]={1440};

				int iRet = 0;
				
				// If already initialised, iRet stays 0 and the log shows 0.
				if (!isInit) {
					iRet = DPS_Init();
				}
				
				LogUtils.e("recv", "Thread - Init: "+iRet);

				while(RUN_THREAD){

					if(TextUtils.isEmpty(DPS_token)){
						SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(DPS_Service.this.getApplicationContext());
						DPS_token = session.getString("DPS_TOKEN","");
						if(TextUtils.isEmpty(DPS_token)){
							// No token yet: check the preference again every 30 seconds.
							Thread.sleep(30000);
							continue;
						}
					}
					LogUtils.e("dps_", "Thread is in a while ");
					// Both the buffer and the length were overwritten by the previous receive, so
					// they are reset before each call.
					Arrays.fill(recvByte,(byte) 0);
					recvLenth[0]=1440;
					// Timeout of 3600*24*1000 = 86,400,000 ms, which is one day.
					iRet=DPS_API.DPS_RecvNotify(DPS_token, recvByte, recvLenth,3600*24*1000);
					LogUtils.e("dps_", "DPS_RecvNotify ret:"+iRet);

					if(iRet<0){
						// -12 ends the loop. -1, -8 and -7 deinitialise and re-initialise the
						// library, and the screen is woken if that returns -1. Every other
						// negative code only posts RECV_ERROR. Each error path waits 10 seconds
						// before the next receive.
						if(iRet==-12){
							RUN_THREAD=false;
						}else if(iRet==-1 || iRet == -8 || iRet == -7){
							int code = syncDeinitAndInitDPS();
							if (code == -1) {
								wakeUpAndUnlock();
							}
							msgHandler.sendEmptyMessage(RECV_ERROR);
						} else {
							msgHandler.sendEmptyMessage(RECV_ERROR);
						}
						Thread.sleep(10000);
						continue;
					}
					// Only the first recvLenth[0] bytes are decoded, using the platform's default
					// charset.
					String recvStr  = new String(Arrays.copyOf(recvByte, recvLenth[0]));
					LogUtils.e("dps_", "recvStr:" + recvStr);
					NotifyInfo notifyInfo = GsonUtils.fromJson(recvStr, NotifyInfo.class);
					String did = "";
					// A message without custom content produces no notification and no broadcast,
					// because did stays empty.
					if (notifyInfo != null && notifyInfo.getCustom_content() != null) {
						// The cut below starts at "payload".length() + 2 = 9 and drops the last
						// character. For a value such as {payload=X}, that keeps X.
						String pl = notifyInfo.getCustom_content().toString();
						// strip the "payload" wrapper around the inner content
						if (pl.contains("payload"))
							pl = pl.substring("payload".length() + 2, pl.length() - 1);
						LogUtils.e("TAG", "payload = " + pl);
						Payload payload = new Payload(pl);
						did = payload.getDid();

						LogUtils.e("TAG", "payload = " + payload.toString());
						NotifyBean notifyBean = new NotifyBean(DPS_Service.this, notifyInfo.getContent(),
								payload, notifyInfo.getTitle());
						LogUtils.e("TAG", "notifyBean = " + notifyBean.toString());
						sendNotifi(payload, notifyBean, notifyInfo.getSPS());
					}

					// Lets listeners for UPDATE_ALARM_MSG refresh that device's alarm list. It is
					// sent even when sendNotifi returned without posting a notification.
					if (!TextUtils.isEmpty(did)) {
						Intent intent = new Intent();
						intent.setAction("UPDATE_ALARM_MSG");
						intent.putExtra("alarm_did", did);
						MyApplication.app.sendBroadcast(intent);
					}
					LogUtils.e("TAG", String.valueOf(notifyInfo));
				}
				// Clearing the flag on every exit lets a later onStartCommand start a fresh
				// receiver.
				RUN_THREAD=false;
			}catch (Exception e) {
				e.printStackTrace();
			}
			RUN_THREAD=false;
            DPS_API.DPS_DeInitialize();//终止DPS服务器
		}
	};

	/**
	 * Bound to the main looper, so messages posted from the receiver thread can show a toast. Only
	 * PARSE_ERROR does anything visible.
	 */
	private Handler msgHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECV_ERROR:
				if (DPS_token.length() == 0) {
				}
				break;
				
			case PARSE_ERROR:
                ToastUtil.showToast(DPS_Service.this, getString(R.string.push_msg_parse_error));
                break;
			
			case OTHER_ERROR:
                if (DPS_token.length() == 0) {
				}
				break;

			default:
				break;
			}
		}};

	/**
	 * Intent for the alarm button in the custom notification layout. It opens the device screen in
	 * "device_list" mode with the alarm flag, the event time and the notification id.
	 */
	private Intent getIntent(Payload payload, int notifyID) {
        Intent intent = new Intent();
		intent.setClass(this, LinkVideoDeviceActivity.class);
		intent.putExtra("did", payload.getDid());
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("noti_did", payload.getDid());
		intent.putExtra("noti_channel", payload.getChannel());
		intent.putExtra("notifyID", notifyID);
		intent.putExtra("IntentType", "device_list");
		// 布防 重要
		intent.putExtra("isOpenAlarm", true);
		intent.putExtra("isNotify", true);
		intent.putExtra("time", payload.getTime());
		return intent;
	}

	/**
	 * Handles one decoded message. It reads the device's stored subscription and fills the custom
	 * layout, stores a push record (with a downloaded image when there is a URL), and then chooses
	 * what to do. Devices with a third-party subscription may open a call or doorbell screen but
	 * never get a notification. Other devices get a notification, and certain events also launch a
	 * screen. Runs on the receiver thread, so network and database work is allowed here.
	 */
	public void sendNotifi(Payload payload, NotifyBean notifyBean, SPSBean spsBean) throws ParseException {
        String subInfoStr = session.getString(payload.getDid() + "_sub", "");
        SubInfo subInfo = GsonUtils.fromJson(subInfoStr, SubInfo.class);
		// The cast keeps the low 32 bits of the millisecond clock, so the id can be negative. It
		// serves both as the notification id and as the PendingIntent request code, which gives
		// each notification its own PendingIntent.
		int notifyID = (int) System.currentTimeMillis();
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		DatabaseManager manager = new DatabaseManager(this);
		RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.layout_notify_btn);
		remoteViews.setTextViewText(R.id.tv_title, notifyBean.getTitle());
		remoteViews.setTextViewText(R.id.tv_content, notifyBean.getContent());
		// The alarm button appears only for link-type devices without a third-party subscription.
		// Its request code notifyID / 2 differs from notifyID for any nonzero id, so it does not
		// replace the tap intent's PendingIntent.
		if (LinkDeviceType.isLinkUid(payload.getDid()) && (subInfo == null || !DeviceUtils.isThirdSub(this, payload.getDid()))) {
			remoteViews.setOnClickPendingIntent(R.id.btn_alarm, PendingIntent.getActivity(this, notifyID / 2,
					getIntent(payload, notifyID), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			remoteViews.setViewVisibility(R.id.btn_alarm, View.VISIBLE);
		}
		NotificationCompat.Builder mBuilder = null;
		// With an image URL, getbitmap stores the record itself when it gets bytes. When it
		// returns null, the record is stored here with the URL instead. Without a URL, the record
		// is stored with an empty one.
		if (spsBean != null && !TextUtils.isEmpty(spsBean.getUrl())) {
			Bitmap bitmap = getbitmap(payload, notifyBean, spsBean);
            if (bitmap == null) {
				// The stored message is the device and channel names joined by "&". The ternary
				// picks between that and a longer form that adds the face name and temperature
				// after another "&" and a ";".
				String msg = TextUtils.isEmpty(notifyBean.getFaceName()) ? notifyBean.getDeviceName() + "&"
								+ notifyBean.getChannelName()
								+ "&" + notifyBean.getFaceName() + ";" + notifyBean.getTmp()
								: notifyBean.getDeviceName() + "&" + notifyBean.getChannelName();
				manager.addPushData(payload.getDid(), payload.getChannel(), payload.getTime(),
						"1", "1", notifyBean.getEventString(), spsBean.getUrl(),
						msg, payload.getStartTm(), payload.getEndTm(), payload.getCount(), payload.getmTime());
				mBuilder = new NotificationCompat.Builder(getApplicationContext(),
                        CHANNEL_ID_DPS).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(notifyBean.getTitle()).
                        setContentText(notifyBean.getContent()).setAutoCancel(true).setCustomBigContentView(remoteViews);
            } else {
				remoteViews.setImageViewBitmap(R.id.img, bitmap);
				mBuilder = new NotificationCompat.Builder(getApplicationContext(),
                        CHANNEL_ID_DPS).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(notifyBean.getTitle()).
                        setContentText(notifyBean.getContent()).setAutoCancel(true).setCustomBigContentView(remoteViews);
            }

		} else {
			String msg;
			if (TextUtils.isEmpty(notifyBean.getFaceName())) {
				msg = notifyBean.getDeviceName() + "&"
						+ notifyBean.getChannelName()
						+ "&" + notifyBean.getFaceName() + ";" + notifyBean.getTmp();
			} else {
				msg = notifyBean.getDeviceName() + "&" + notifyBean.getChannelName();
			}
			manager.addPushData(payload.getDid(), payload.getChannel(), payload.getTime(), "1",
					"1", notifyBean.getEventString(), "", msg,
					payload.getStartTm(), payload.getEndTm(), payload.getCount(), payload.getmTime());
			mBuilder = new NotificationCompat.Builder(getApplicationContext(),
                    CHANNEL_ID_DPS).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(notifyBean.getTitle()).
                    setContentText(notifyBean.getContent()).setAutoCancel(true).setCustomBigContentView(remoteViews);
		}

		// For devices with a third-party subscription this block always returns before any
		// notification is built or posted.
		if (subInfo != null && DeviceUtils.isThirdSub(this, payload.getDid())) {
			// Event 702 opens the call screen once per push time (guarded by
			// MyApplication.callTimes) while the app's main activity is running.
			if (isExsitMianActivity(MainActivity.class) && "702".equals(payload.getEventType()) && !MyApplication.callTimes.contains(payload.getTime())) {
                // Only pushes at most 60,000 ms old count. A push 45 s old passes, one 61 s old is
                // ignored. A push time later than now gives a negative difference and also passes.
                long pushTime = DateUtils.dateToStamps(payload.getTime());
                long currentTimeMillis = System.currentTimeMillis();
                // 1分钟内数据有效
                if (currentTimeMillis - pushTime <= 60 * 1000) {
                    if (isTopActivity2()) {
						return;
                    }
					startActivity(payload, notifyID, spsBean);
                    // removeCallbacks first keeps only one run2 pending. It then repeats every
                    // second until removeCallNotify is empty.
                    handler.removeCallbacks(run2);
                    handler.postDelayed(run2, 1000);
                }
			} else if ("10135".equals(payload.getEventType())) {
				// Event 10135 only broadcasts a hang-up for the device.
				hangUpTheOneClickCall(payload.getDid());
			} else if (isExsitMianActivity(MainActivity.class)) {
                // Event 208 on a link-type device opens the doorbell screen once per push time
                // (guarded by MyApplication.times), unless a device screen is already on top and
                // the flag for it is unset.
                long pushTime = DateUtils.dateToStamps(payload.getTime());
                long currentTimeMillis = System.currentTimeMillis();
                // 1分钟内数据有效
                if (currentTimeMillis - pushTime <= 60 * 1000 && (!isTopActivity() || MyApplication.isLinkVideoDeviceActivity)) {
                    if (LinkDeviceType.isLinkUid(payload.getDid())) {
                        if ("208".equals(payload.getEventType())) {
                            if (!MyApplication.times.contains(payload.getTime())) {
                                startActivitys(payload, notifyID, spsBean);
                                handler.removeCallbacks(run);
                                handler.postDelayed(run, 1000);
                            }
                        }
                    }
                }
			}
			LogUtils.e("dps_", "有厂商推送的设备屏蔽了DPS通知");
			return;
		}

		// Created on every call. Creating a channel that already exists updates its name and
		// description but keeps its other settings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel_forground = new NotificationChannel(CHANNEL_ID_DPS,
					getString(R.string.noti_describe_push), NotificationManager.IMPORTANCE_DEFAULT);
			nm.createNotificationChannel(notificationChannel_forground);
		}

		Intent intent = new Intent();
		// Tap target: the link device screen ("door_message" for event 208, with the image URL
		// when present) or the device's live screen, both only when the main activity runs and the
		// device is in FList. Otherwise the splash screen.
		if (isExsitMianActivity(MainActivity.class) && FList.getInstance().containsKey(payload.getDid())) {
			if (LinkDeviceType.isLinkUid(payload.getDid())) {
				intent.setClass(this, LinkVideoDeviceActivity.class);
                if ("208".equals(payload.getEventType())) {
                    intent.putExtra("IntentType", "door_message");
                    intent.putExtra("doorTime", System.currentTimeMillis());
                    if (spsBean != null && !TextUtils.isEmpty(spsBean.getUrl())) {
                        intent.putExtra("ImageUrl", spsBean.getUrl());
                    }
                } else {
                    intent.putExtra("IntentType", "device_list");
                }
                intent.putExtra("did", payload.getDid());
			} else {
				intent.setClass(this, CommonUtils.getLiveClass(payload.getDid()));
			}
		} else {
			intent.setClass(this, SplashActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("noti_did", payload.getDid());
		intent.putExtra("noti_channel", payload.getChannel());
		intent.putExtra("isNotify", true);
		intent.putExtra("notifyID", notifyID);

		// The same event rules as the subscribed branch, but without the callTimes and times
		// guards. The notification below is still posted in every case except when the call screen
		// is already on top.
		if (isExsitMianActivity(MainActivity.class) && "702".equals(payload.getEventType())) {
			long pushTime = DateUtils.dateToStamps(payload.getTime());
			long currentTimeMillis = System.currentTimeMillis();
			// 1分钟内数据有效
			if (currentTimeMillis - pushTime <= 60 * 1000) {
				if (isTopActivity2()) {
					return;
				}
				// 对讲
				CommonUtils.wakeUpAndUnlock(DPS_Service.this);
				startActivity(payload, notifyID, spsBean);
			}
		} else if ("10135".equals(payload.getEventType())) {
			hangUpTheOneClickCall(payload.getDid());
		} else if (isExsitMianActivity(MainActivity.class)) {
			long pushTime = DateUtils.dateToStamps(payload.getTime());
			long currentTimeMillis = System.currentTimeMillis();
			// 1分钟内数据有效
			if (currentTimeMillis - pushTime <= 60 * 1000 && (!isTopActivity() || MyApplication.isLinkVideoDeviceActivity)) {
				if (LinkDeviceType.isLinkUid(payload.getDid())) {
					if ("208".equals(payload.getEventType())) {
						LogUtils.e("dps_", "doorbell");
						if (this.getTopActivity(DPS_Service.this).contains("LinkVideoDeviceActivity")) {
							intent.putExtra("isShowDoor", true);
						}
						// NEW_TASK is added because an activity started from a Service context
						// needs it. The notification's tap intent then carries these flags as
						// well.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				}
			}
		}

		mBuilder.setCategory(NotificationCompat.CATEGORY_REMINDER);

		Notification noti = mBuilder.build();

		// The content intent is set after build(). FLAG_UPDATE_CURRENT replaces the extras of an
		// existing PendingIntent if the same request code comes up again.
		noti.contentIntent = PendingIntent.getActivity(DPS_Service.this, notifyID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		//点击后消失
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		noti.defaults = Notification.DEFAULT_VIBRATE;
		nm.notify(notifyID, noti);
		// Runs after every posted notification, so a screen that was off is lit for each alarm.
		wakeUpAndUnlock();
	}

    /**
     * Posts one notification with a fixed title, text and device id, using the same channel and
     * PendingIntent setup as sendNotifi.
     */
    private void testPush() {
		int notifyID = (int) System.currentTimeMillis();
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Android 8.0
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel_forground = new NotificationChannel(CHANNEL_ID_DPS,
                    getString(R.string.noti_describe_push), NotificationManager.IMPORTANCE_DEFAULT);
			nm.createNotificationChannel(notificationChannel_forground);
		}

		Intent intent = new Intent();
		if (isExsitMianActivity(MainActivity.class)) {
			intent.setClass(this, CommonUtils.getLiveClass("XXXXXX-111111-XXXXX"));
		} else {
			intent.setClass(this, SplashActivity.class);
		}

		String infoString = "123123";

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(),
                CHANNEL_ID_DPS).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(infoString).
                setContentText(infoString).setAutoCancel(true);

		intent.putExtra("noti_did", "XXXXXX-111111-XXXXX");
		intent.putExtra("noti_channel", "1");
		Notification noti = mBuilder.build();
		noti.contentIntent = PendingIntent.getActivity(DPS_Service.this, notifyID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        noti.defaults = Notification.DEFAULT_VIBRATE;
		nm.notify(notifyID, noti);
	}

	/**
	 * Broadcasts "hang_up_the_one_click_call" with the device id, so receivers for that action can
	 * end the call for that device.
	 */
	private void hangUpTheOneClickCall(String did) {
		Intent intent = new Intent();
		intent.setAction("hang_up_the_one_click_call");
		intent.putExtra("did", did);
		MyApplication.app.sendBroadcast(intent);
	}

	// 判断是否处于顶层
	private boolean isTopActivity() {
		// Looks only at the most recent task and assumes the list is not empty. True when its top
		// activity's class name contains "LinkVideoDeviceActivity". Recent Android versions report
		// only this app's own tasks here.
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);// 得到当前运行的activity
		ComponentName cn = runningTaskInfo.topActivity;//得到activity的类名
		if (!cn.getClassName().contains("LinkVideoDeviceActivity")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Same check as isTopActivity, matching "KeyToCallActivity" instead. sendNotifi uses it to
	 * avoid opening a second call screen.
	 */
	private boolean isTopActivity2() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);// 得到当前运行的activity
		ComponentName cn = runningTaskInfo.topActivity;//得到activity的类名
		if (!cn.getClassName().contains("KeyToCallActivity")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * True when the top class name contains any listed live-screen name. Because contains is used,
	 * "FourLiveActivity" also matches "RealFourLiveActivity" and any other name that ends with it.
	 */
	private boolean isTopLiveActivity() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);// 得到当前运行的activity
		ComponentName cn = runningTaskInfo.topActivity;//得到activity的类名
		if (!cn.getClassName().contains("DualLiveNewActivity") &&
				!cn.getClassName().contains("FiveLiveActivity") &&
				!cn.getClassName().contains("FakerEightLiveActivity") &&
				!cn.getClassName().contains("FakerFourLiveActivity") &&
				!cn.getClassName().contains("AOVTriocularLiveActivity") &&
				!cn.getClassName().contains("LowPowerTriocularLiveActivity") &&
				!cn.getClassName().contains("LowPowerDualLiveActivity") &&
				!cn.getClassName().contains("AOVLiveActivity") &&
				!cn.getClassName().contains("LowPowerLiveActivity") &&
				!cn.getClassName().contains("RealTriocularLiveActivity") &&
				!cn.getClassName().contains("TriocularLiveActivity") &&
				!cn.getClassName().contains("H82LiveActivity") &&
				!cn.getClassName().contains("RealFourLiveActivity") &&
				!cn.getClassName().contains("FourLiveActivity") &&
				!cn.getClassName().contains("MallLiveActivity") &&
				!cn.getClassName().contains("LiveOrBackActivity")
		) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Overloads Context.startActivity. It does nothing for devices missing from FList. If a live
	 * screen is on top, it first finishes activities through ActivityCollector.finishAll2 and
	 * opens MainActivity, then opens KeyToCallActivity as a call with the picture URL when one
	 * exists.
	 */
	private void startActivity(Payload payload, int notifyID, SPSBean spsBean) {
        if (!FList.getInstance().containsKey(payload.getDid())) {
            return;
        }
		if (isTopLiveActivity()) {
			Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityCollector.finishAll2();
            this.startActivity(intent);
		}
		Intent intent = new Intent();
		intent.setClass(this, KeyToCallActivity.class);
		intent.putExtra("doorTime", System.currentTimeMillis());
		if (spsBean != null && !TextUtils.isEmpty(spsBean.getUrl())) {
			intent.putExtra("ImageUrl", spsBean.getUrl());
		}
		intent.putExtra("callTag", true);
		intent.putExtra("did", payload.getDid());
		intent.putExtra("noti_did", payload.getDid());
		intent.putExtra("noti_channel", payload.getChannel());
		intent.putExtra("isNotify", true);
		intent.putExtra("notifyID", notifyID);
		intent.putExtra("time", payload.getTime());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		this.startActivity(intent);
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the service,
     * which is the main thread. run and run2 are posted from the receiver but execute there.
     */
    Handler handler = new Handler();

	/**
	 * Cancels every active notification whose text extra contains a device id listed in
	 * MyApplication.removeNotify, and removes the matched ids. It repeats every second while any
	 * id is left.
	 */
	Runnable run = new Runnable() {
        @Override
        public void run() {
            if (MyApplication.removeNotify.size() > 0) {
                StatusBarNotification[] activeNotifications = nMgr.getActiveNotifications();
                for (String deviceId : MyApplication.removeNotify) {
                    for (StatusBarNotification activeNotification : activeNotifications) {
                        // "android.text" is the extra that holds the text set by setContentText,
                        // so matching depends on the device id appearing in the notification's
                        // content text.
                        String noticeDid = (String) activeNotification.getNotification().extras.get("android.text");
                        if (!TextUtils.isEmpty(noticeDid) && noticeDid.contains(deviceId)) {
							cancelNotification(DPS_Service.this, activeNotification.getId());
							MyApplication.removeNotify.remove(deviceId);
                        }
                    }
                }
                if (MyApplication.removeNotify.size() > 0) {
                	handler.postDelayed(run, 1000);
                }
            }
        }
    };

    /**
     * Same cancel-and-repeat cycle as run, driven by MyApplication.removeCallNotify for call
     * notifications.
     */
    Runnable run2 = new Runnable() {
        @Override
        public void run() {
            if (MyApplication.removeCallNotify.size() > 0) {
                StatusBarNotification[] activeNotifications = nMgr.getActiveNotifications();
                for (String callDeviceId : MyApplication.removeCallNotify) {
                    for (StatusBarNotification activeNotification : activeNotifications) {
                        String noticeDid = (String) activeNotification.getNotification().extras.get("android.text");
                        if (!TextUtils.isEmpty(noticeDid) && noticeDid.contains(callDeviceId)) {
                            cancelNotification(DPS_Service.this, activeNotification.getId());
                            MyApplication.removeCallNotify.remove(callDeviceId);
                        }
                    }
                }
                if (MyApplication.removeCallNotify.size() > 0) {
                    handler.postDelayed(run2, 1000);
                }
            }
        }
    };

    /**
     * Opens the device screen in "door_message" mode for a doorbell event. It adds isShowDoor when
     * that screen is already on top.
     */
    private void startActivitys(Payload payload, int notifyID, SPSBean spsBean) {
    	// Nothing is launched while the keyguard restricts input. The notification posted later,
    	// if any, stays the only signal.
    	if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
    		return;
		}
		Intent intent = new Intent();
		intent.setClass(this, LinkVideoDeviceActivity.class);
		intent.putExtra("IntentType", "door_message");
		intent.putExtra("doorTime", System.currentTimeMillis());
		if (spsBean != null && !TextUtils.isEmpty(spsBean.getUrl())) {
			intent.putExtra("ImageUrl", spsBean.getUrl());
		}
		intent.putExtra("did", payload.getDid());
		intent.putExtra("noti_did", payload.getDid());
		intent.putExtra("noti_channel", payload.getChannel());
		intent.putExtra("isNotify", true);
		intent.putExtra("notifyID", notifyID);
		intent.putExtra("time", payload.getTime());
		if (this.getTopActivity(DPS_Service.this).contains("LinkVideoDeviceActivity")) {
			intent.putExtra("isShowDoor", true);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

    /**
     * Returns the class name of the top activity of the most recent task and logs its package and
     * class. Throws if no task is reported.
     */
    public String getTopActivity(Context context){
        String topActivityClassName;
        ActivityManager activityManager = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
        ComponentName topActivity = activityManager.getRunningTasks(1).get(0).topActivity;
        String packageName = topActivity.getPackageName();
        topActivityClassName = topActivity.getClassName();
        Log.d("测试", "pkg:"+packageName);
        Log.d("测试", "cls:"+topActivityClassName);
        return topActivityClassName;
    }
    
    /**
     * Downloads the event image through the SPS library into a buffer one byte larger than the
     * file size; iLen passes in the expected size. On result 0 it stores the push record, saves
     * the bytes as "<record id>.jpg" under alarm/<did>/, and decodes them. A non-zero result is
     * logged and gives null.
     */
    public Bitmap getbitmapBySPS(Payload payload, NotifyBean notifyBean, SPSBean spsBean){

        byte[] data = new byte[spsBean.getFileSize() + 1];
        int[] iLen = {spsBean.getFileSize()};

        int iRet = SPS_API.CS2_SPS_Download(spsBean.getDLInfo(), "YOUR_SPS_KEY",
				spsBean.getFileName(), data, iLen, '\0');

        if (iRet == 0) {
            if (data.length > 0) {
                try {
                    DatabaseManager manager = new DatabaseManager(this);
					String msg = TextUtils.isEmpty(notifyBean.getFaceName()) ? notifyBean.getDeviceName() + "&"
									+ notifyBean.getChannelName()
									+ "&" + notifyBean.getFaceName() + ";" + notifyBean.getTmp()
									: notifyBean.getDeviceName() + "&" + notifyBean.getChannelName();
					long id = manager.addPushData(payload.getDid(), payload.getChannel(), payload.getTime(),
							"1", "1", notifyBean.getEventString(), spsBean.getUrl(),
							msg, payload.getStartTm(), payload.getEndTm(), payload.getCount(), payload.getmTime());
                    // Image directory under the app's external files directory. The device id is
                    // appended as a subfolder only after isInsideDir accepts it.
                    String imgdir = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";
                    // A device id such as "../x" resolves outside the alarm directory, so no file
                    // is written; the bitmap is still decoded and returned.
                    if (isInsideDir(imgdir, payload.getDid())) {
                        IOUtils.byte2File(FileOperation.createFileByDir(imgdir + payload.getDid(), id + ".jpg"), data);
                    }
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    return bitmap;

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } else {
            LogUtils.e("DPS_", "sps download fail:"+iRet);
        }
        return null;
    }

    /**
     * Fetches the image URL over HTTP and reads the whole body. If any bytes arrive, it stores the
     * push record, saves "<record id>.jpg" under alarm/<did>/ and decodes the bitmap. Returns null
     * on an IOException or an empty body; in those cases no record is stored here.
     */
    public Bitmap getbitmap(Payload payload, NotifyBean notifyBean, SPSBean spsBean){
        URL imageUrl = null;
        Bitmap bitmap = null;
        try {
            imageUrl = new URL(spsBean.getUrl());
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            byte[] b = IOUtils.is2byte(is);
            if (b != null && b.length > 0) {
                DatabaseManager manager = new DatabaseManager(this);
				String msg = TextUtils.isEmpty(notifyBean.getFaceName()) ? notifyBean.getDeviceName() + "&"
								+ notifyBean.getChannelName()
								+ "&" + notifyBean.getFaceName() + ";" + notifyBean.getTmp()
								: notifyBean.getDeviceName() + "&" + notifyBean.getChannelName();
                long id = manager.addPushData(payload.getDid(), payload.getChannel(), payload.getTime(),
						"1", "1", notifyBean.getEventString(), spsBean.getUrl(),
						msg, payload.getStartTm(), payload.getEndTm(), payload.getCount(), payload.getmTime());
                String imgdir = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";
                if (isInsideDir(imgdir, payload.getDid())) {
                    IOUtils.byte2File(FileOperation.createFileByDir(imgdir + payload.getDid(), id + ".jpg"), b);
                }
                bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            }
            // Reached only without an exception; a thrown IOException skips this close.
            is.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Watchdog loop. While there is no token it checks again every 20 seconds. Otherwise it asks
     * the library for the last alive time every 30 seconds.
     */
    private class MyWatchDogThread extends Thread{
    	@Override
    	public void run() {
    		int res;
    		while(RUN_DOG) {
                if (TextUtils.isEmpty(DPS_token)) {
                    DPS_token = session.getString("DPS_TOKEN","");
                    if (TextUtils.isEmpty(DPS_token)) {
                        try {
                            Thread.sleep(20000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                }
    			int [] pctime={0};
    			// A value above 40 or a negative result forces a reconnect. pctime 41 reconnects,
    			// 40 does not.
    			res=DPS_API.DPS_GetLastAliveTime(pctime);
    			// reconnect when the connection has been silent too long or the query failed
    			if((pctime[0]>40)||(res<0)) {
					// This can block for a long time, because DPS_Init waits for a usable network.
					syncDeinitAndInitDPS();
    			}
    			try {
    				Thread.sleep(30000);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    }
    
    /**
     * Downloads a URL and writes it as "<dbid>.jpg" directly in the alarm directory. Failures are
     * only logged.
     */
    private class GetPushImgThread extends Thread{
    	
    	private String uri;
    	private long dbid;
    	public GetPushImgThread(long dbid, String uri){
			super();
			this.dbid = dbid;
			this.uri = uri;
		}

    	@Override
    	public void run() {
    		try {
    			URL url = new URL(uri);
				InputStream is = url.openStream();
				byte[] b = IOUtils.is2byte(is);
				String imgdir = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/alarm/";
				IOUtils.byte2File(FileOperation.createFileByDir(imgdir, dbid + ".jpg"), b);
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }

	/**
	 * Resolves both paths canonically, following "..", "." and symbolic links. Returns true when
	 * the child is the base itself or lies below it. The added separator keeps "/a/alarmX" from
	 * matching base "/a/alarm". A null or empty child resolves to the base and returns true. For
	 * example, "dev1" gives /a/alarm/dev1 and is accepted, while "../dev1" gives /a/dev1 and is
	 * rejected.
	 */
	private static boolean isInsideDir(String baseDir, String child) throws IOException {
		File base = new File(baseDir).getCanonicalFile();
		File target = new File(base, child == null ? "" : child).getCanonicalFile();
		return target.equals(base) || target.getPath().startsWith(base.getPath() + File.separator);
	}

	/**
	 * Synchronized on the service instance, so a deinit and reinit from the watchdog and one from
	 * the receiver cannot interleave. Returns DPS_Init's code.
	 */
	private synchronized int syncDeinitAndInitDPS() {
    	DPS_API.DPS_DeInitialize();
		//reactive DPS connection
    	return DPS_Init();
	}

	/**
	 * Cancels a notification by id through the given context's notification manager. Called from
	 * the main-thread runnables run and run2.
	 */
	public static void cancelNotification(Context ctx, int notifyId) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(ns);
		mNotificationManager.cancel(notifyId);
	}

	/**
	 * Does nothing on the ROM families that SystemUtils detects. Elsewhere, when the screen is
	 * off, it takes a bright wake lock whose acquisition turns the screen on, with a 10 second
	 * timeout, and releases it immediately.
	 */
	public void wakeUpAndUnlock() {
    	if (SystemUtils.isEMUI() || SystemUtils.isMIUI() || SystemUtils.isOppo()
				|| SystemUtils.isVivo() || SystemUtils.isHonor()) {
		} else {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (!pm.isScreenOn()) {
				PowerManager.WakeLock pw = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");// 点亮屏幕
				pw.acquire(10000);
				pw.release();
			}
		}
	}

	private boolean isExsitMianActivity(Class<?> cls) {
		boolean flag = false;
		try {
			// First confirms that the class resolves to an activity in this package, then looks
			// for it as the base activity of the 10 most recent tasks. Any exception counts as
			// false.
			Intent intent = new Intent(this, cls);
			ComponentName cmpName = intent.resolveActivity(getPackageManager());
			//说明系统中存在这个activity
			if (cmpName != null) {
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE); //获取应用程序管理器
				List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);//获取栈、在最近的任务中取出10个运行的Task
				for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
					if (taskInfo.baseActivity.equals(cmpName)) { //说明它已经启动了
						flag = true;
						break;  //跳出循环，优化效率
					}
				}
			}
		} catch (Exception e) {

		}
		return flag;
	}

	/**
	 * True only when a running process named after this package reports IMPORTANCE_FOREGROUND.
	 * False when the manager or the process list is null.
	 */
	public static boolean isAppInForeground(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (mActivityManager == null) {
			return false;
		}

		List<ActivityManager.RunningAppProcessInfo> tasks = mActivityManager.getRunningAppProcesses();
		if (tasks == null) {
			return false;
		}

		for (ActivityManager.RunningAppProcessInfo taskInfo : tasks) {
			if (taskInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& taskInfo.processName.equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Passes the base context through LocalManageUtil.setLocal before attaching it, so getString
	 * and the other resource lookups in this service use the context it returns.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocalManageUtil.setLocal(newBase));
	}
}
