package com.velleno.p6slite.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.view.PageIndicatorsView;
import com.velleno.p6slite.view.RockerView;
import com.velleno.p6slite.view.ZFTimeLine;
import com.velleno.p6slite.view.ZoomView;

/**
 * Screen that holds both the live view and the playback controls, in portrait and landscape
 * layouts. The activity itself receives the stream, offline and reconnect callbacks and handles
 * clicks.
 */
public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener, P2POfflineListener, View.OnClickListener, ReConnectManager.LiveDisconnectListener {
	private RelativeLayout rl_playview_talk_btn;
	private RockerView rockerView;// 摇杆控制器
	private RelativeLayout mPlaybackBarLand;
	private TextView playback_time_land;
	private ZFTimeLine mlandRuleview;
	private TextView mPlaybackTimeLand;
	private ImageView iv_nvr_speak_close;
	private ImageView iv_playview_talking;
	private ImageView iv_ptz_up, iv_ptz_left, iv_ptz_right, iv_ptz_down;// nvr云台操作
	private ImageView iv_playview_talk_btn;
	private Chronometer tv_recording;
	private ImageView img_recording;// 录像
	private LinearLayout linear_recording;// 录像布局
	private ImageView iv_capture, iv_capture_click;//抓拍
	private RelativeLayout mLandSpaceControl;// 横屏下布局
	private View mLeftBtn;
	private ImageView voice_light_iv;
	private ImageView ivObsError;
	private TextView ivPower;
	private TextView mTitle;// 标题
	private TextView mTitleCloudDevice;
	private LinearLayout onlineLayout;//直播页主标题处显示
	private LinearLayout onlineLayoutLand;//直播页横屏显示
	private TextView tvOnline;
	private TextView tvOnlineLand;
	private TextView chooseLiveview;
	private TextView choosePlayback;
	private TextView  tv_voice_light_time;
	private TextView playback_time; //回放录像分页显示的日期
	private LinearLayout monitorContent;
	private Button btnSdPlayback, btnObsPlayback;
	private RelativeLayout rlMonitorContent;
	private FrameLayout mModeBar;
	private PageIndicatorsView indicatorsView;
	private LinearLayout playbackContent;
	private ImageView mImgOne;
	private ImageView mImgFour;
	private ImageView mImgNine;
	private ImageView mImgHex;
	private TextView lowQuality, midQuality, highQuality;
	private TextView midPlaybackQuality, highPlaybackQuality;
	private LinearLayout qualityLLayout;
	private LinearLayout playbackQualityLLayout;
	private LinearLayout modeLLayout;
	private LinearLayout ircutlayout;
	private ImageView showFullScreen;
	private ImageView ivPeople, ivMotion, iv_wifi, ivMirror;
	private RelativeLayout mHeaderBar;
	private RelativeLayout mChooseBar;
	private ImageView backScreenLand;
	private ImageView mImgIrcut;
	private TextView ircutNormal;
	private TextView ircutColor;
	private TextView ircutIntelli;
	private View ircutColorView, ircutIntelliView;
	private ImageView imgPlaybackSpeed;//回放速度
	private ViewGroup llMobileTrafficTips;
	private ViewGroup llLandMobileTrafficTips;
	private ImageView mImgPlayBackSound;//回放时静音状态
	private Monitor mSingleMonitor;
	private TextView mTvchannel;//通道名称

	private LinearLayout mllSpeakAnim;
	private ImageView mImgSpeakAnim;

	public LinearLayout ll_speak_nvr;// nvr 通话
	private ImageView mImgPlay;
	private LinearLayout noPlaybackControl;//没有备份录像的界面
	private TextView mDataContent;//备份日期
	private TextView noDataHelp;//有无录像说明说明书
	private TextView tv_intercom_hold_talk;
	private ZFTimeLine mRuleView;
	private TextView mPlaybackTime;
	private LinearLayout mllPlay;

	private RelativeLayout mImgPtzWest,mImgPtzSouth,mImgPtzEast,mImgPtzNorth;
	private RelativeLayout layoutSmallControl,mPlaybackBar;
	private int mLastPosition;
	private LinearLayout nvrSmoothLayout;

	private LinearLayout layoutObsLayout,layoutObsBuyLayout;
	private TextView tvObsOpen;
	private ZoomView layoutZoom;
	private View v_live_line,v_playback_line;
	/**
	 * The two counts the online label can show. isProject decides which one, and both labels are
	 * only rewritten when the title toggle fires.
	 */
	private int clientSum, streamSum;
	private boolean isProject;//是否显示码流数
	/**
	 * Number of qualifying title clicks in the current sequence. It is 0 after a toggle, is set to
	 * 1 by a click that fails the check, and only reaching exactly 5 triggers the switch.
	 */
	private int cloudModeClick = 0;
	/**
	 * Cleared together with the click counter whenever a click fails the check.
	 */
	private long lastCloudClickTime = 0;
	private View imgLiveRecord;


	/**
	 * Looks up every view of the screen and attaches the two title click handlers. It must run
	 * after the layout is set: otherwise the lookups return null, and the calls on rockerView and
	 * mTitle throw.
	 */
	private void initViews() {
		iv_nvr_speak_close = findViewById(R.id.iv_nvr_speak_close);
		ll_speak_nvr = findViewById(R.id.ll_speak_nvr);
		rl_playview_talk_btn = findViewById(R.id.rl_playview_talk_btn);
		iv_playview_talking = findViewById(R.id.iv_playview_talking);
		iv_playview_talk_btn = findViewById(R.id.iv_playview_talk_btn);
		iv_capture = findViewById(R.id.iv_capture);
		iv_capture_click = findViewById(R.id.iv_capture_click);
		mLeftBtn = findViewById(R.id.iv_left_back);
		voice_light_iv = findViewById(R.id.voice_light_iv);
		iv_wifi = findViewById(R.id.iv_wifi);
		ivPower = findViewById(R.id.iv_power);
		ivObsError = findViewById(R.id.right_iv_obs_status);

		mTitle = findViewById(R.id.tv_top_title);
		mTitleCloudDevice = findViewById(R.id.tv_top_title_cloud_device);

		chooseLiveview = findViewById(R.id.tv_liveview);
		tv_voice_light_time = findViewById(R.id.tv_voice_light_time);
		choosePlayback = findViewById(R.id.tv_playback);
		playback_time = findViewById(R.id.playback_time);//回放日期
		playback_time_land = findViewById(R.id.playback_time_land);//回放日期

		v_live_line = findViewById(R.id.v_live_line);
		v_playback_line = findViewById(R.id.v_playback_line);

		monitorContent = findViewById(R.id.ll_monitor_content);//显示网格监视画面
		rlMonitorContent =  findViewById(R.id.rl_monitor_content);

		layoutSmallControl = findViewById(R.id.small_control_layout);
		playbackContent = findViewById(R.id.playback_content);//回放界面

		mImgOne = findViewById(R.id.liveview_page_one_img);
		mImgFour = findViewById(R.id.liveview_page_four_img);
		mImgNine = findViewById(R.id.liveview_page_nine_img);
		mImgHex = findViewById(R.id.liveview_page_hex_img);
		indicatorsView = findViewById(R.id.liveview_pageindicator);//分页指示器
		lowQuality = findViewById(R.id.tv_quality_low);//流畅清晰度
		midQuality =  findViewById(R.id.tv_quality_mid);//标清
		highQuality =  findViewById(R.id.tv_quality_high);//高清
		midPlaybackQuality =  findViewById(R.id.tv_playback_quality_mid);
		highPlaybackQuality = findViewById(R.id.tv_playback_quality_high);
		qualityLLayout =  findViewById(R.id.ll_quality_change);
		playbackQualityLLayout = findViewById(R.id.ll_playback_quality_change);
		modeLLayout =  findViewById(R.id.ll_mode_change);
		ircutlayout = findViewById(R.id.ll_ircut_change);

		mllSpeakAnim = findViewById(R.id.ll_speak_anim);
		mImgSpeakAnim = findViewById(R.id.iv_speak_anim);

		showFullScreen =  findViewById(R.id.iv_show_fullScreen);

		ivPeople =  findViewById(R.id.liveview_people_iv);
		ivMotion =  findViewById(R.id.liveview_motion_iv);
		ivMirror =  findViewById(R.id.liveview_mirror_iv);

		mHeaderBar = findViewById(R.id.layout_header);
		mModeBar = findViewById(R.id.fl_mode_change);
		mChooseBar = findViewById(R.id.rl_liveview_choose);
		backScreenLand = findViewById(R.id.land_iv_back_screen);
		mSingleMonitor = findViewById(R.id.single_monitor);
		mPlaybackBar = findViewById(R.id.rl_playback_control);//回放控制栏
		mImgPlayBackSound = findViewById(R.id.iv_playback_sound);
		mTvchannel =  findViewById(R.id.tv_channel);//通道名称
		noPlaybackControl =  findViewById(R.id.no_playback_control);
		mDataContent =  findViewById(R.id.tv_data_content);//备份日期
		noDataHelp =  findViewById(R.id.tv_data_help);
		tv_intercom_hold_talk =  findViewById(R.id.tv_intercom_hold_talk);
		mRuleView =  findViewById(R.id.remote_ruleview);
		mImgPlay =  findViewById(R.id.remote_playback_controlbar_play);
		mPlaybackTime =  findViewById(R.id.tv_play_back_time);
		mllPlay =  findViewById(R.id.ll_control_play);
		mPlaybackBarLand = findViewById(R.id.rl_playback_control_land);
		mlandRuleview =  findViewById(R.id.remote_ruleview_land);
		mPlaybackTimeLand =  findViewById(R.id.tv_play_back_time_land);

		mImgPtzEast = findViewById(R.id.rl_ptz_right);
		mImgPtzWest = findViewById(R.id.rl_ptz_left);
		mImgPtzSouth = findViewById(R.id.rl_ptz_down);
		mImgPtzNorth = findViewById(R.id.rl_ptz_up);

		iv_ptz_up = findViewById(R.id.iv_ptz_up);
		iv_ptz_left = findViewById(R.id.iv_ptz_left);
		iv_ptz_down = findViewById(R.id.iv_ptz_down);
		iv_ptz_right = findViewById(R.id.iv_ptz_right);

		mImgIrcut = findViewById(R.id.iv_ircut);
		ircutNormal =  findViewById(R.id.tv_ircut_normal);
		ircutColor = findViewById(R.id.tv_ircut_color);
		ircutIntelli = findViewById(R.id.tv_ircut_intelli);
		ircutColorView =  findViewById(R.id.view_ircut_color);
		ircutIntelliView = findViewById(R.id.view_ircut_intelli);

		rockerView = findViewById(R.id.rockerView);
		rockerView.setMove(true);

		nvrSmoothLayout = findViewById(R.id.nvr_smooth_layout);
		layoutObsLayout = findViewById(R.id.playback_obs_control);
		btnSdPlayback = findViewById(R.id.playback_select_sd);
		btnObsPlayback = findViewById(R.id.playback_select_obs);
		layoutObsBuyLayout = findViewById(R.id.linear_buy_obs);
		tvObsOpen = findViewById(R.id.playback_cloud_open);

		llMobileTrafficTips = findViewById(R.id.layout_mobile_traffic_tips);
		llLandMobileTrafficTips = findViewById(R.id.layout_mobile_traffic_tips_land);
		imgPlaybackSpeed =  findViewById(R.id.playback_speed);

		mLandSpaceControl = findViewById(R.id.layout_landspace_control);

		linear_recording = findViewById(R.id.linear_recording);
		tv_recording = findViewById(R.id.tv_recording);
		img_recording = findViewById(R.id.img_recording);

		onlineLayout = findViewById(R.id.live_online_layout);
		onlineLayoutLand = findViewById(R.id.land_live_online_layout);
		tvOnline = findViewById(R.id.live_online_tv);
		tvOnlineLand = findViewById(R.id.land_live_online_tv);

		layoutZoom = findViewById(R.id.layout_zoom);
		imgLiveRecord = findViewById(R.id.iv_live_record);

		// 直播页连续点击标题 5 次，切换显示码流数 / 在线人数
		mTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks made while mLastPosition is not 0 neither count nor reset the counter, so
				// a partial sequence survives switching away and back.
				if(mLastPosition == 0){
					if(isLoginLocalDoubleClick()){
						cloudModeClick++;
						if(cloudModeClick == 5){
							// isProject starts false, so the first toggle switches the label to
							// the stream count and the next one switches it back to the online
							// count.
							isProject = !isProject;
							if(isProject){
								// The portrait and landscape labels are always written together so
								// both orientations show the same count. The text uses the value
								// at click time; for example, a streamSum of 3 gives "3" followed
								// by the streams_count string.
								tvOnline.setText(streamSum + getString(R.string.streams_count));
								tvOnlineLand.setText(streamSum + getString(R.string.streams_count));
							}else {
								tvOnline.setText(clientSum + getString(R.string.online_count));
								tvOnlineLand.setText(clientSum + getString(R.string.online_count));
							}
							// Resetting here means each toggle needs a fresh run of five clicks.
							// Without it the counter would pass 5 and never equal it again, so the
							// label could switch only once.
							cloudModeClick = 0;
						}
					}else {
						// A click that fails the check starts a new sequence and counts itself as
						// the first, so four more qualifying clicks are still needed to toggle.
						cloudModeClick = 1;
						lastCloudClickTime = 0;
					}
					LogUtils.e("LiveOrBackActivity", "click:" + cloudModeClick);
				}
			}
		});

		mTitleCloudDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleDeviceCloudStatusClick();
			}
		});
	}
}
