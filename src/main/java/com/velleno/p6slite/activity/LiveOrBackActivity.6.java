package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.fragment.LiveChooseFragment;
import com.velleno.p6slite.fragment.PlayBackChooseFragment;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.AdsLiveManager;
import com.velleno.p6slite.helper.MobileTrafficTips;
import com.velleno.p6slite.helper.ObsCloudDeviceManager;
import com.velleno.p6slite.helper.sim.jinrui.JinRuiUtils;
import com.velleno.p6slite.http.interfaces.obs.ObsCloudDeviceCallback;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DeviceInfoCGI;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.RemoteRecordBean;
import com.velleno.p6slite.model.obsreturn.ObsCloudDeviceCombo;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DisplayUtil;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.StringParseUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.monitor.MonitorUtils;
import com.velleno.p6slite.view.RockerView;
import com.velleno.p6slite.view.ZFTimeLine;
import com.velleno.p6slite.view.ZoomView;
import java.util.ArrayList;
import java.util.Calendar;

public class LiveOrBackActivity extends CanBackByFragmentActivity implements
		IAVListener, View.OnClickListener,
		P2POfflineListener , ReConnectManager.LiveDisconnectListener {

	/**
	 * Fragment tags, indexed by mLastPosition: 0 is live view and 1 is playback.
	 */
	private static final String[] TAGS = { "LIVEVIEW", "PLAYBACK" };

	private ZFTimeLine mRuleView;
	private TextView choosePlayback;
	private TextView chooseLiveview;
	private GestureDetector gestureDetector;

	/**
	 * The four upgrade-host endpoints share the JinRuiUtils.getStr() prefix. initDatas copies
	 * exactly one of them into mUpdateUrl.
	 */
	public static final String CHupdateUrl_CH_test = JinRuiUtils.getStr() + "upgrade-test.vendor.example:8081/UtilERP/device/GetCloudUpgradeHost"; //ERP升级
	public static final String updateUrl_CH = JinRuiUtils.getStr() + "upgrade.vendor.example:8081/UtilERP/device/GetCloudUpgradeHost"; //ERP升级
	public static final String updateUrl = JinRuiUtils.getStr() + "upgrade.vendor.example:8090/UtilERP/device/GetCloudUpgradeHost"; //erp升级
	public static final String updateUrl_test = JinRuiUtils.getStr() + "upgrade-test.vendor.example:8090/UtilERP/device/GetCloudUpgradeHost"; //erp
	private ArrayList<MonitorInfo> openLists, closeLists;
	private ArrayList<MonitorInfo> totalDevices, nextDecices, playDevices;//playDevices 在播放的设备
	public DeviceInfo curDeviceInfo;

	private boolean isAIOTPeopleTrackActivity;
	private boolean isDeviceAIActivity;

	/**
	 * 获取推送的信息
	 */
	private String notiDid, notiChannel;

	private ArrayList<String> list = new ArrayList<>();
	/**
	 * Starts as enabled until the intent or the ObsServer status callback says otherwise.
	 */
	private boolean obsServerEnable = true;

	private String saleStopTime = "";
	private String indexesStopTime = "";
	private String storeStopTime = "";

	private AnimationDrawable animationDrawable1;
	private AnimationDrawable animationDrawable2;
	private ImageView backScreenLand;
	private Button btnObsPlayback;
	private Button btnSdPlayback;
	private Calendar calendar;
	private Dialog exitDialog;
	private int height;
	private TextView highPlaybackQuality;
	private TextView highQuality;
	private ImageView imgPlaybackSpeed;
	private TextView ircutColor;
	private TextView ircutIntelli;
	private TextView ircutNormal;
	private ImageView ivMirror;
	private ImageView ivMotion;
	private ImageView ivObsError;
	private ImageView ivPeople;
	private ImageView iv_capture;
	private ImageView iv_capture_click;
	private ImageView iv_nvr_speak_close;
	private ImageView iv_playview_talk_btn;
	private ImageView iv_playview_talking;
	private ImageView iv_ptz_down;
	private ImageView iv_ptz_left;
	private ImageView iv_ptz_right;
	private ImageView iv_ptz_up;
	private ZoomView layoutZoom;
	private int layoutZoomHeight;
	private LiveChooseFragment liveChooseFragment;
	private TextView lowQuality;
	private Context mContext;
	private ImageView mImgFour;
	private ImageView mImgHex;
	private ImageView mImgIrcut;
	private ImageView mImgNine;
	private ImageView mImgOne;
	private ImageView mImgPlayBackSound;
	private RelativeLayout mImgPtzEast;
	private RelativeLayout mImgPtzNorth;
	private RelativeLayout mImgPtzSouth;
	private RelativeLayout mImgPtzWest;
	private Fragment mLastFragment;
	private int mLastPosition;
	private View mLeftBtn;
	private Monitor mSingleMonitor;
	private TextView mTvchannel;
	private int m_timezoneOffset;
	private TextView midPlaybackQuality;
	private TextView midQuality;
	private ZFTimeLine mlandRuleview;
	private LinearLayout mllPlay;
	private LinearLayout monitorContent;
	private MonitorUtils monitorUtils;
	private String myDay;
	private String myMonth;
	private String myYear;
	private StringBuilder nickName;
	private TextView noDataHelp;
	private LinearLayout nvrSmoothLayout;
	private PlayBackChooseFragment playBackChooseFragment;
	private GestureDetector playbackGestureDetector;
	private PTZListener ptzListener;
	private String quality_distinct;
	private String quality_hd;
	private String quality_smooth;
	private RelativeLayout rlMonitorContent;
	private RelativeLayout rl_playview_talk_btn;
	private RockerView rockerView;
	private ImageView showFullScreen;
	private TextView tvObsOpen;
	private ImageView voice_light_iv;
	private DatabaseManager manager = null;
	boolean isPlayBack = false;
	private int screenWidth = 0;
	private int currentYear = 0;
	private int currentMonth = 0;
	private int currentDay = 0;
	private String myHour = "00";
	private String myMinute = "00";
	private int curNicknameLegth;
	private boolean isNotify;
	private String mUpdateUrl;

	private ViewGroup llMobileTrafficTips;
	private ViewGroup llLandMobileTrafficTips;
	private MobileTrafficTips mMobileTrafficTips;

	private AdsLiveManager manager1;

	private boolean isDefaultSmooth;
	private boolean isDefaultLiveVoice;
	private boolean isDefaultBackVoice;

	/**
	 * 默认设置（音频、流畅等）的存储
	 */
	private SharedPreferences session;

	private boolean isPositiveConnLive;

	private void initDatas() {
		screenWidth = DisplayUtil.getScreenWidth(this);
		iv_playview_talk_btn.setImageResource(R.drawable.playview_talk_btn);
		iv_playview_talking.setImageResource(R.drawable.playview_talking);
		// These casts need the two drawables to be animation lists. Any other drawable type throws
		// ClassCastException.
		animationDrawable1 = (AnimationDrawable) iv_playview_talk_btn
				.getDrawable();
		animationDrawable2 = (AnimationDrawable) iv_playview_talking
				.getDrawable();

		initViewFragments();

		iv_nvr_speak_close.setOnClickListener(this);

		iv_capture_click.setOnClickListener(this);

		mLeftBtn.setOnClickListener(this);
		voice_light_iv.setOnClickListener(this);
		chooseLiveview.setOnClickListener(this);
		choosePlayback.setOnClickListener(this);
		ivObsError.setOnClickListener(this);
		mImgOne.setOnClickListener(this);
		mImgFour.setOnClickListener(this);
		mImgNine.setOnClickListener(this);
		mImgHex.setOnClickListener(this);

		lowQuality.setOnClickListener(this);
		midQuality.setOnClickListener(this);
		highQuality.setOnClickListener(this);

		midPlaybackQuality.setOnClickListener(this);
		highPlaybackQuality.setOnClickListener(this);

		showFullScreen.setOnClickListener(this);
		ivPeople.setOnClickListener(this);
		ivMotion.setOnClickListener(this);
		ivMirror.setOnClickListener(this);
		backScreenLand.setOnClickListener(this);
		mImgIrcut.setOnClickListener(this);
		ircutNormal.setOnClickListener(this);
		ircutColor.setOnClickListener(this);
		ircutIntelli.setOnClickListener(this);
		mllPlay.setOnClickListener(this);
		mImgPlayBackSound.setOnClickListener(this);
		mRuleView.setOnTimeSeeklistener(onTimeSeeklistener);
		mlandRuleview.setOnTimeSeeklistener(onTimeSeeklistener);

		// 切换通道
		mTvchannel.setOnClickListener(this);

		imgPlaybackSpeed.setOnClickListener(this);

		ptzListener = new PTZListener();
		mImgPtzEast.setOnTouchListener(ptzListener);
		mImgPtzWest.setOnTouchListener(ptzListener);
		mImgPtzSouth.setOnTouchListener(ptzListener);
		mImgPtzNorth.setOnTouchListener(ptzListener);

		noDataHelp.setOnClickListener(this);

		// With state-change mode the listener fires only when the direction changes, not on every
		// move, using four directions rotated by 45 degrees.
		rockerView
				.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
		rockerView.setOnShakeListener(
				RockerView.DirectionMode.DIRECTION_4_ROTATE_45, onShakeListener);

		NvrSpeakListener nvrSpeakListener = new NvrSpeakListener();
		rl_playview_talk_btn.setOnTouchListener(nvrSpeakListener);

		btnObsPlayback.setOnClickListener(this);
		btnSdPlayback.setOnClickListener(this);
		tvObsOpen.setOnClickListener(this);

		gestureDetector = new GestureDetector(this, onGestureListener);

		totalDevices = new ArrayList<>();
		playDevices = new ArrayList<>();
		nextDecices = new ArrayList<>();
		openLists = new ArrayList<>();
		closeLists = new ArrayList<>();
		iv_ptz_up.setAlpha(0.6f);
		iv_ptz_left.setAlpha(0.6f);
		iv_ptz_down.setAlpha(0.6f);
		iv_ptz_right.setAlpha(0.6f);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) rlMonitorContent
				.getLayoutParams();
		// Portrait gives the video area a 4:3 box, e.g. 1080 px wide gives 810 px high. Landscape
		// uses -1 (MATCH_PARENT), and layoutZoomHeight keeps whichever value was set.
		if (isScreenOriatationPortrait(this)) {
			height = dm.widthPixels * 3 / 4;
			linearParams.height = height;
		} else {
			height = dm.heightPixels * 3 / 4;
			linearParams.height = -1;
		}
		layoutZoomHeight = linearParams.height;
		rlMonitorContent.setLayoutParams(linearParams);
		regFilter();

		quality_smooth = getString(R.string.record_quality_smooth); // 流畅档
		quality_distinct = getString(R.string.record_quality_SD); // 标清档
		quality_hd = getString(R.string.record_quality_HD); // 高清档

		// The loading dialog is built only once, and it can be dismissed by back or by an outside
		// tap.
		if (null == exitDialog) {
			exitDialog = new Dialog(this.mContext,
					R.style.CommonDialogStyle); // 加载动画
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCancelable(true);
			exitDialog.setCanceledOnTouchOutside(true);
		}

		calendar = Calendar.getInstance();
		// Worked example: in UTC+8 with no daylight saving, ZONE_OFFSET is 28800000 ms and
		// DST_OFFSET is 0, so m_timezoneOffset ends up as -28800000 after the negation below. The
		// value is taken once here and does not follow later zone changes.
		m_timezoneOffset = calendar.get(Calendar.ZONE_OFFSET)
				+ calendar.get(Calendar.DST_OFFSET);
		m_timezoneOffset = -m_timezoneOffset; // 本地时区偏移取负值

		playbackGestureDetector = new GestureDetector(this, playBackonGestureListener);

		// Every touch goes to the playback gesture detector first. support_zoom is cleared on each
		// event so the monitor's own zoom stays off, and the monitor's return value decides
		// whether the touch is consumed.
		mSingleMonitor.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				playbackGestureDetector.onTouchEvent(event);
				mSingleMonitor.support_zoom = false;
				return mSingleMonitor.onTouchEvent(event);
			}
		});

		// Keeps the display awake for as long as this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		session = PreferenceManager.getDefaultSharedPreferences(this);
		// Each default is false when it has never been stored. These values must be read before
		// changeAudioStatus below uses them.
		isDefaultSmooth = session.getBoolean("default_live_smooth", false);
		isDefaultLiveVoice = session.getBoolean("default_live_voice", false);
		isDefaultBackVoice = session.getBoolean("default_back_voice", false);

		manager = new DatabaseManager(this);

		liveChooseFragment.changeAudioStatus(isDefaultLiveVoice);
		playBackChooseFragment.changeAudioStatus(isDefaultBackVoice);		//初始化音频状态

		Intent intent = getIntent();
		String splashActivity_time = intent.getStringExtra("splashActivity_time");
		if (!TextUtils.isEmpty(splashActivity_time))
			MyApplication.callTimes.add(splashActivity_time);
		isAIOTPeopleTrackActivity = getIntent().getBooleanExtra("isAIOTPeopleTrackActivity",false);
		isDeviceAIActivity = getIntent().getBooleanExtra("isDeviceAIActivity",false);
		if (intent != null) {
			boolean isRemoteRecord = intent.getBooleanExtra("isRemoteRecord",
					false);
			if (!isRemoteRecord) {

				notiDid = getIntent().getStringExtra("noti_did");
				notiChannel = getIntent().getStringExtra("noti_channel");
				if(!TextUtils.isEmpty(notiDid)) {
					isNotify = true;
				}
				String targetDid;
				if (notiDid != null && notiDid.length() > 0) {
					targetDid = notiDid;
					// A notification can open this screen with no main screen in the task. In that
					// case the same did and channel are handed to SplashActivity and this instance
					// finishes. The return stops any further setup on a half-built screen.
					if (!isExsitMianActivity(MainActivity.class)) {
						Intent intent3 = new Intent(this, SplashActivity.class);
						intent3.putExtra("noti_did", notiDid);
						intent3.putExtra("noti_channel", notiChannel);
						startActivity(intent3);
						LiveOrBackActivity.this.finish();
						return;
					}
				} else {
					targetDid = intent.getStringExtra("did");
				}

				// A missing or empty notification channel falls back to channel "0".
				if (notiChannel == null || notiChannel.length() == 0) {
					notiChannel = "0";
				}

				curDeviceInfo = FList.getInstance().getDeviceInfoById(targetDid);

				// The did is not in the device list, so the screen closes before anything below
				// dereferences curDeviceInfo.
				if(curDeviceInfo == null){
					finish();
					return;
				}

				if(curDeviceInfo.AutoHighBright){
					CommonUtils.setWindowBrightness(this,1.0f);
				}

				if (!TextUtils.isEmpty(notiDid)) {
					if (ErpCustom.isServerChina()) {
						//判断是否是云产品
						if (curDeviceInfo.isCloudDevice()) {
							DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(curDeviceInfo.deviceInfoCGI,DeviceInfoCGI.class);
							if (deviceInfoCGI != null && !TextUtils.isEmpty(deviceInfoCGI.boardType)) {
								// boardType must be a plain decimal integer string, otherwise
								// parseInt throws NumberFormatException.
								int boardType = Integer.parseInt(deviceInfoCGI.boardType);
								//云产品获取套餐组合
								String hex = "0x" + StringParseUtils.toLowerCase(Integer.toHexString(boardType),
										0, Integer.toHexString(boardType).length());
								ObsCloudDeviceManager.INSTANCE.putBorderType(curDeviceInfo.getDid(), hex);
								ObsApi.getCloudDevice(mContext, curDeviceInfo.getDid(), hex, new ObsCloudDeviceCallback() {
									@Override
									public void onSuccess(String response) {
										//标记已获取套餐组合
										curDeviceInfo.setGetCombo(true);
										ObsCloudDeviceCombo obsCloudDeviceCombo =
												EasyGson.fromJson(response, ObsCloudDeviceCombo.class);
										ObsCloudDeviceManager.INSTANCE.putCombo(curDeviceInfo.getDid(), obsCloudDeviceCombo);
									}
								});
							}
						}

					}
				}

				DevicesManage.getInstance().getDeviceInfo(
						curDeviceInfo.getDid());
				// The upgrade host is chosen from two flags: isCHSpecial picks the product line
				// and ObsServerApi.isTest picks test or production, giving four possible URLs.
				if (!MyApplication.isDown
						&& curDeviceInfo != null) {
					if(curDeviceInfo.isCHSpecial){
						if (ObsServerApi.isTest){
							mUpdateUrl = CHupdateUrl_CH_test;
						}else {
							mUpdateUrl = updateUrl_CH;
						}
					}else{
						if (ObsServerApi.isTest){
							mUpdateUrl = updateUrl_test;
						}else {
							mUpdateUrl = updateUrl;
						}
					}
					initUpgradeInfo();
				}

				initLandSpace();

				// Multi-channel devices get a different rocker centre image. Single-channel
				// devices keep the default one.
				if (curDeviceInfo.getChannelSize() > 1) {
					Bitmap downImg = BitmapFactory
							.decodeResource(getResources(),
									R.drawable.hp_land_center);
					rockerView.setCenterView(downImg);
				}

				curNicknameLegth = curDeviceInfo.getNickName().length();
				// Reserves 15 chars beyond the nickname so later appends fit without growing the
				// buffer. curNicknameLegth records where the plain nickname ends.
				nickName = new StringBuilder(curNicknameLegth + 15);
				nickName.append(curDeviceInfo.getNickName());

				// The intent value applies first, and the ObsServer status callback below can
				// later overwrite it.
				obsServerEnable = intent.getBooleanExtra("obsServerEnable", true);
				AIOT_CALL = session.getBoolean(curDeviceInfo.getDid() + "_call", false);
				initSelectPlayback();
				isPlayBack = intent.getBooleanExtra("isPlayBack", false);
				manager1 = new AdsLiveManager(this, curDeviceInfo.did, isPlayBack);
				manager1.init();
				manager1.setListener(new AdsLiveManager.OnObsServerStatusListener() {
					@Override
					public void getObsServerStatusSuccess() {
						obsServerEnable = true;
					}

					@Override
					public void getObsServerStatusFail(String saleTime, String maintainTime, String dailyMaintainTime) {
						obsServerEnable = false;
						if (!TextUtils.isEmpty(saleTime)){
							saleStopTime = saleTime;
						}

						if (!TextUtils.isEmpty(maintainTime)) {
							indexesStopTime = maintainTime;
						}

						if (!TextUtils.isEmpty(dailyMaintainTime)) {
							storeStopTime = dailyMaintainTime;
						}
					}
				});

				if (!isPlayBack) {

					mLastPosition = 0;
					mLastFragment = liveChooseFragment;
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					ft.replace(R.id.content_frame_layout, mLastFragment,
							TAGS[mLastPosition]);
					// commitAllowingStateLoss still commits after the activity state has been
					// saved, where commit() would throw IllegalStateException. The fragment tag is
					// TAGS[mLastPosition]: 0 is live and 1 is playback.
					ft.commitAllowingStateLoss();

					// Marks that the connection was opened for live view. The playback branch
					// below sets it to false.
					isPositiveConnLive = true;

					exitDialog.show();
					UIUtils.setVisibility(iv_capture, true);
					monitorUtils
							.setDefaultMonitorImage(mContext, iv_capture, targetDid, 0);
					checkDev(curDeviceInfo.getDid());
				} else {
					// Only the playback paths set up the monitor before attaching the fragment.
					// The live path relies on checkDev instead.
					initMonitor();
					mLastPosition = 1;
					mLastFragment = playBackChooseFragment;
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					ft.replace(R.id.content_frame_layout, mLastFragment,
							TAGS[mLastPosition]);
					ft.commitAllowingStateLoss();

					showplayBack();
					monitorContent.setVisibility(View.GONE);

					// Server status 1 means a live connection check runs first with the loading
					// dialog shown. Any other status goes straight to actionAfterConn(false).
					if (curDeviceInfo.getServerStatus() == 1) {
						isPositiveConnLive = false;
						exitDialog.show();
						checkDev(curDeviceInfo.getDid());
					} else {
						actionAfterConn(false);
					}
				}
			} else {
				String did = intent.getStringExtra("did");
				curDeviceInfo = FList.getInstance().getDeviceInfoById(did);
				initLandSpace();

				curNicknameLegth = curDeviceInfo.getNickName().length();
				nickName = new StringBuilder(curNicknameLegth + 15);
				nickName.append(curDeviceInfo.getNickName());

				initMonitor();
				if (DeviceUtils.isNVR(curDeviceInfo)
						|| DeviceUtils.isHVR(curDeviceInfo)) {
					nvrSmoothLayout.setVisibility(View.GONE);
				}

				mLastPosition = 1;
				mLastFragment = playBackChooseFragment;
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.replace(R.id.content_frame_layout, mLastFragment,
						TAGS[mLastPosition]);
				ft.commitAllowingStateLoss();

				RemoteRecordBean remoteRecordBean = (RemoteRecordBean) intent
						.getSerializableExtra("remoteRecordBean");
				// startTime is read by fixed positions: year from chars 0-3, month 4-5, day 6-7,
				// hour 9-10 and minute 12-13. Chars 8 and 11 are skipped, and the string must hold
				// at least 14 chars or substring throws.
				myYear = remoteRecordBean.startTime.substring(0, 4);
				myMonth = remoteRecordBean.startTime.substring(4, 6);
				myDay = remoteRecordBean.startTime.substring(6, 8);
				myHour = remoteRecordBean.startTime.substring(9, 11);
				myMinute = remoteRecordBean.startTime.substring(12, 14);
				// Radix 10 is given explicitly, so zero-padded parts such as "08" parse as 8.
				currentYear = Integer.parseInt(myYear, 10);
				currentMonth = Integer.parseInt(myMonth, 10);
				currentDay = Integer.parseInt(myDay, 10);
				showPlayBackFragmentByRemoteRecord(remoteRecordBean);

				if (curDeviceInfo == null) return;

				mMobileTrafficTips = new MobileTrafficTips(this, curDeviceInfo.getDid(), llMobileTrafficTips, llLandMobileTrafficTips);

				initDeviceCaps();

				// attr2 为逗号分隔的列表
				String cid = curDeviceInfo.getAttr2();
				// Cleared first so a repeated run does not accumulate entries. A null or empty
				// attr2 leaves the list empty, and split drops trailing empty parts, e.g. "a,b,"
				// gives [a, b].
				list.clear();
				if(!TextUtils.isEmpty(cid)) {
					String[] split = cid.split(",");
					for (String s : split) {
						list.add(s);
					}
				}
			}
		} else {
			initLandSpace();
		}

		layoutZoom.setDeviceInfo(curDeviceInfo);
	}

}
