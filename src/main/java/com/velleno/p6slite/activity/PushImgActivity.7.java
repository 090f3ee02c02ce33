package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
import com.velleno.p6slite.helper.PushObsManager;
import com.velleno.p6slite.http.interfaces.obs.ObsInitCallback;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ObsTimeParser;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.view.liveview.ViewControlUtil;
import com.velleno.p6slite.view.widget.XListView;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PushImgActivity extends LowPowerRootActivity implements View.OnClickListener,
		XListView.IXListViewListener, IAVListener, P2POfflineListener
{

	private boolean isFinishing;

	private CmdManager cmdManagerForRecoo;
	private String curDid = "";
	private String time = "";
	private long userId = -1;
	private String obsDevChannel = "1";
	private List<RemoteFile> remoteFileList = new ArrayList<>();
	private boolean isFirstLoadObs = true;
	private BaseAdapter adapter;
	private int iPlayBackChannel = 0;
	private Dialog exitDialog;
	private int mediaCurState;
	private long startTimeByMills = 0;
	private long endTimeByMills = 0;
	private int max = 30;
	private long mMessagePlayBackTime = -1;

	// 记录下当前的年月日
	private int myCurrentYear;
	private int myCurrentMonth;
	private int myCurrentDay;
	private String myYear, myMonth, myDay;
	private long middleTimeLong;//中间倒计时的时间

	private ImageView iv_background;
	private LinearLayout noPlaybackControl;
	private TextView tv_data_content;
	private View btnOpenObs;
	private ViewGroup llOpenObs;
	private String currentDate;
	private boolean hasSdcard = false;
	private ArrayList<String> list = new ArrayList<>();
	private String myHour = "00", myMinute = "00", mySecond = "00";
	private String ppcsStartTime;
	private String ppcsEndTime;
	private String obsDevID = "";
	private long astrictMinTime = 0;
	private long astrictMaxTime = 0;
	private long mPlayIngTime = 0;
	private boolean isPause = false;
	public boolean isObsPlayback = false;
	public boolean isObsNotOpen = false;//obs未开通
	private boolean isNotPlayBack = true;//记录是否无回放数据
	private String curPlaybackStream = "main";
	private DeviceInfo curDeviceInfo;
	private Monitor mSingleMonitor;
	private final Handler handler;



	/**
	 * The reconnect manager and its receiver are set up once per activity. Later calls only run
	 * the connection check.
	 */
	private void checkDev(final String did, final PushBean PushBean,final int position) {
		if (cmdManagerForRecoo == null) {
			cmdManagerForRecoo = new CmdManager();
			cmdManagerForRecoo.regReceiver(PushImgActivity.this, ReConnectManager.ACTIONS);
			ReConnectManager.getInstance().init(this, cmdManagerForRecoo, mCmdHandler, new ReConnCallback() {
				@Override
				public void onReConnectSuccess() {
					super.onReConnectSuccess();
					dismissCommonDialog();
					exitDialog.dismiss();
					exitDialog.setCanceledOnTouchOutside(true);
					adapter.notifyDataSetChanged();
					// A playback request held during reconnect is replayed only when a bean and a
					// real position (not -1) were passed.
					if (PushBean != null && position != -1){
						playBack(PushBean, position);
					}
					// Card status is fetched after reconnect if it was not known before.
					if (!hasSdcard){
						getSdcardInfo(curDid);
					}
				}

				@Override
				public void onReConnectFailed() {
					super.onReConnectFailed();
					exitDialog.dismiss();
					showToast(com.velleno.p6slite.R.string.device_connect_failed);
				}

				@Override
				public void onTimeOut() {
					super.onTimeOut();
					exitDialog.dismiss();
					showToast(com.velleno.p6slite.R.string.device_connect_failed);
				}

				@Override
				public void onReBindTip() {
					super.onReBindTip();
					exitDialog.dismiss();
				}
			});
		}
		ReConnectManager.getInstance().checkFirst(did);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1000 with OK closes this screen. Returning from the open-cloud page (100) allows
		// cloud init to run again on the next load.
		if (resultCode == RESULT_OK && requestCode == 1000) {
			finish();
			return;
		}
		if (requestCode == 100) {
			setCanJumpMain(true);
			isFirstLoadObs = true;
		}
	}


	private void actionAfterConn(PushBean PushBean) {
		parsePlaybackTimeByPush(PushBean.time);
		myYear = Integer.toString(myCurrentYear);
		myMonth = Integer.toString(myCurrentMonth);
		myDay = Integer.toString(myCurrentDay);

		// Precedence makes this (!cloudStorageSupport && isObsRootEmpty()) || !isFirstLoadObs ||
		// either region server. The else branch clears isFirstLoadObs, so cloud init runs only on
		// the first call until onActivityResult(100) sets it again.
		if (!curDeviceInfo.cloudStorageSupport && ObsHttp.isObsRootEmpty() || !isFirstLoadObs
				|| ErpCustom.isServerAmerica() || ErpCustom.isServerEurope()) {
			//说明该设备还没开通obs,或者obs没开通和未开通obs是一样逻辑
			if (isObsNotOpen) {
				// The dialog stays for 500 ms before the no-data view replaces it. The check
				// inside the Runnable skips this if the dialog was dismissed meanwhile.
				if (!isFinishing()){
					if (!exitDialog.isShowing()) exitDialog.show();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (exitDialog != null && exitDialog.isShowing()){
								showNoDataView(3);
								exitDialog.dismiss();
							}
						}
					},500);
				}
				return;
			}
			if (isObsPlayback) {
				handler.removeMessages(230);
				handler.sendEmptyMessage(220);
				// Queries the whole day, from "yyyyMMdd 000000" to "yyyyMMdd 240000".
				obsGetRecordInfoByDay(String.format(Locale.ENGLISH, "%04d%02d%02d %s",
								myCurrentYear, myCurrentMonth, myCurrentDay,"000000"),
						String.format(Locale.ENGLISH, "%04d%02d%02d %s",
								myCurrentYear, myCurrentMonth, myCurrentDay,"240000")
						, obsDevID,obsDevChannel,"0", userId, PushBean.time);
				showCloudRecord();
			} else {
				getRecordData(myYear, myMonth, myDay);
			}
		} else {
			isFirstLoadObs = false;
			// Without a user id nothing is loaded here, yet isFirstLoadObs is already false, so
			// the next call takes the branch above.
			if (userId > -1) {
				obsDevID = curDeviceInfo.deviceId;
				if (!TextUtils.isEmpty(PushBean.time)) {
					initPlayback(PushBean.time);
				} else {
					initPlayback("");
				}
			}
		}

	}

	private void showCloudRecord() {
		isObsPlayback = true;
		// A non-zero mediaCurState means SD playback was started, so it is stopped before
		// switching to cloud.
		if (mediaCurState != 0) {
			stopPlayBack(true);
		}
		controlCloudSoundByDefault();
		showNoDataView(1);
	}

	private void showNoDataView(int type) {
		ViewControlUtil.showNoDataView(false,noPlaybackControl,iv_background,type);
	}


	/**
	 * 通过time去解析时间，如果解析失败则获取当前时间
	 *
	 * @param time
	 */
	private void parsePlaybackTimeByPush(String time) {
		// Expects "y-M-d H:m:s". Any failure (null, missing part, non-number) resets year, month
		// and day to today, even if some were parsed first. Hour, minute and second keep their
		// earlier values, "00" at first.
		try {// 当获取不到指定的时间，解析后会直接走catch，赋值为系统时间
			myCurrentYear = Integer.parseInt(time.split(" ")[0].split("-")[0]);
			myCurrentMonth = Integer.parseInt(time.split(" ")[0].split("-")[1]);
			myCurrentDay = Integer.parseInt(time.split(" ")[0].split("-")[2]);

			int hour = Integer.parseInt(time.split(" ")[1].split(":")[0]);
			int minute = Integer.parseInt(time.split(" ")[1].split(":")[1]);
			int second = Integer.parseInt(time.split(" ")[1].split(":")[2]);
			myHour = String.format(Locale.ENGLISH, "%02d", hour);
			myMinute = String.format(Locale.ENGLISH, "%02d", minute);
			mySecond = String.format(Locale.ENGLISH, "%02d", second);
		}catch (Exception e){
			Calendar mycalendar = Calendar.getInstance();
			mycalendar.setTimeInMillis(System.currentTimeMillis());
			myCurrentYear = mycalendar.get(Calendar.YEAR);
			myCurrentMonth = mycalendar.get(Calendar.MONTH) + 1;
			myCurrentDay = mycalendar.get(Calendar.DAY_OF_MONTH);
		}
		currentDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d", myCurrentYear, myCurrentMonth, myCurrentDay);
	}

	/**
	 * The parseInt calls only check that the date parts are numeric. If anything fails, the old
	 * limits and play time stay as they were.
	 */
	private void parseLinkPlaybackCloudTimeByPush(String time) {
		try {
			String myCurrentYear = time.split(" ")[0].split("-")[0];
			Integer.parseInt(myCurrentYear);
			String myCurrentMonth = time.split(" ")[0].split("-")[1];
			Integer.parseInt(myCurrentMonth);
			String myCurrentDay = time.split(" ")[0].split("-")[2];
			Integer.parseInt(myCurrentDay);

			int hour = Integer.parseInt(time.split(" ")[1].split(":")[0]);
			int minute = Integer.parseInt(time.split(" ")[1].split(":")[1]);
			int second = Integer.parseInt(time.split(" ")[1].split(":")[2]);
			String myHour = String.format(Locale.ENGLISH, "%02d", hour);
			String myMinute = String.format(Locale.ENGLISH, "%02d", minute);
			String mySecond = String.format(Locale.ENGLISH, "%02d", second);

			astrictMinTime = ObsTimeParser.time2Mills(myCurrentYear + myCurrentMonth + myCurrentDay + " " + "000000");
			astrictMaxTime = ObsTimeParser.time2Mills(myCurrentYear + myCurrentMonth + myCurrentDay + " " + "235959");
			mPlayIngTime = ObsTimeParser.time2Mills(myCurrentYear + myCurrentMonth + myCurrentDay + " "
					+ myHour + myMinute + mySecond);
			Log.e("tanyi", "当前播放时间戳" + mPlayIngTime);
		}catch (Exception e){

		}

	}

	/**
	 * 以当天日期初始化obs回放限制时间戳
	 */
	private void initCurrentTime() {
		// Limits cloud playback to today, from 00:00:00 to 23:59:59.
		Calendar mycalendar = Calendar.getInstance();
		mycalendar.setTimeInMillis(System.currentTimeMillis());
		int year = mycalendar.get(Calendar.YEAR);
		int month = mycalendar.get(Calendar.MONTH) + 1;
		int date = mycalendar.get(Calendar.DAY_OF_MONTH);
		String myCurrentYear = String.format(Locale.ENGLISH, "%04d", year);
		String myCurrentMonth = String.format(Locale.ENGLISH, "%02d", month);
		String myCurrentDay = String.format(Locale.ENGLISH, "%02d", date);
		astrictMinTime = ObsTimeParser.time2Mills(myCurrentYear + myCurrentMonth + myCurrentDay + " " + "000000");
		astrictMaxTime = ObsTimeParser.time2Mills(myCurrentYear + myCurrentMonth + myCurrentDay + " " + "235959");
	}

	/**
	 * 通过time解析消息对应的回放时间戳
	 *
	 */
	private void parseLinkPlaybackTimeByPush(String time) {
		try {
			// If parsing fails, mMessagePlayBackTime keeps its previous value, -1 at first.
			String myCurrentYear = time.split(" ")[0].split("-")[0];
			String myCurrentMonth = time.split(" ")[0].split("-")[1];
			String myCurrentDay = time.split(" ")[0].split("-")[2];

			int hour = Integer.parseInt(time.split(" ")[1].split(":")[0]);
			int minute = Integer.parseInt(time.split(" ")[1].split(":")[1]);
			int second = Integer.parseInt(time.split(" ")[1].split(":")[2]);
			
			mMessagePlayBackTime = ObsTimeParser.time2Mills(myCurrentYear + myCurrentMonth + myCurrentDay + " "
					+ String.format(Locale.ENGLISH, "%02d", hour) + String.format(Locale.ENGLISH, "%02d",minute) + String.format(Locale.ENGLISH, "%02d",second));
			
		}catch (Exception e){
			Log.e("dq", e.getMessage());
		}
	}

	private void initPlayback(String jumpTime) {
		handler.removeMessages(230);//每次播放都更新下
		handler.sendEmptyMessage(220);
		// obsDevChannel must be numeric, or parseInt throws. It defaults to "1".
		PushObsManager obsManager = new PushObsManager(userId, curDeviceInfo.getDid(), "", Integer.parseInt(obsDevChannel), mCmdManager, mCmdHandler);
		obsManager.showPlayback(curDeviceInfo.deviceId, jumpTime, new ObsInitCallback() {
			@Override
			public void cloudPlayback(final int type) {
				exitDialog.dismiss();
				isObsNotOpen = true;
				if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !"null".equals(curDeviceInfo.getAttr3())){
					if (DeviceUtils.isHost(curDeviceInfo.getAttr3())){
						showOpenObs();
					}else if (DeviceUtils.isGuest(curDeviceInfo.getAttr3()) && AccessUtils.hasPlaybackAccess(PushImgActivity.this, curDeviceInfo)
							&& AccessUtils.hasPushAccess(curDeviceInfo)){
						showOpenObs();
					}else {
						if (!hasSdcard && obsManager.mSdcardStatus == -1 && curDeviceInfo.isLowPower){
							isNotPlayBack = true;
							showNoDataView(3);
							tv_data_content.setText(R.string.no_TFCard);
						}else {
							showNoDataView(2);
						}

					}
				}else {
					if (!hasSdcard && obsManager.mSdcardStatus == -1 && curDeviceInfo.isLowPower){
						isNotPlayBack = true;
						showNoDataView(3);
						tv_data_content.setText(R.string.no_TFCard);
					}else {
						showNoDataView(2);
					}

				}
			}


			@Override
			public void sdcardPlayback() {
				isObsPlayback = false;
				getRecordData(myYear, myMonth, myDay);
			}

			@Override
			public void playCloudPlayback(List<RecordListVO> cloudLists, String deviceId, String startTime, String endTime) {
				// The callback may give a different device id. It is stored in both fields so
				// later cloud queries use it.
				curDeviceInfo.deviceId = deviceId;
				obsDevID = deviceId;
				startCloudPlayback(cloudLists, deviceId, startTime, endTime, jumpTime);
			}

			@Override
			public void noData() {
				exitDialog.dismiss();
				showCloudRecord();
				if (!hasSdcard && obsManager.mSdcardStatus == -1 && curDeviceInfo.isLowPower){
					isNotPlayBack = true;
					showNoDataView(3);
					tv_data_content.setText(R.string.no_TFCard);
				}else {
					showNoDataView(2);
				}
			}
		});
	}

	private void showOpenObs(){
		llOpenObs.setVisibility(View.VISIBLE);
		// Request code 100 pairs with the branch in onActivityResult that resets isFirstLoadObs.
		btnOpenObs.setOnClickListener(v -> {
			Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
			intent.putExtra("did", curDeviceInfo.getDid());
			intent.putExtra("OBS_TYPE",0);
			setCanJumpMain(false);
			startActivityForResult(intent,100);
		});
	}

	private void getRecordData(String myYear, String myMonth, String myDay) {
		// With no SD card, no query is sent and the no-card view is shown at once.
		if (!hasSdcard){
			exitDialog.dismiss();
			handler.removeMessages(230);
			isNotPlayBack = true;
			showNoDataView(3);
			tv_data_content.setText(R.string.no_TFCard);
			return;
		}
		handler.removeMessages(230);
		handler.sendEmptyMessage(220);
		// Fast-playback devices start streaming before the record list arrives. Others start only
		// in onSuccess, after the list has set the start and end times.
		if (curDeviceInfo.isFastPlayback){
			startPlayBack();
		}
		querySdRecordDelay();
	}

	private void querySdRecordDelay(){
		// The SD record query runs 2000 ms later. Its callbacks may arrive after the user paused
		// or switched to cloud playback.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				DevicesManage.getInstance().getRecordInfoByDay(curDeviceInfo.getDid(),
						iPlayBackChannel, curDeviceInfo.getChannelSize(), "all",
						myYear, myMonth, myDay, new DevRetCallback.GetRecordInfoByDayListener() {
							@Override
							public void onSuccess(final List<RecordListVO> recordList) {
								// Drops a late result so it cannot overwrite the list or restart
								// SD playback once cloud playback is active or the screen is
								// paused.
								if (isPause || isObsPlayback){
									return;
								}
								remoteFileList.clear();
								if (recordList == null || recordList.isEmpty()) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											isNotPlayBack = true;
											showNoDataView(3);
											exitDialog.dismiss();
											handler.removeMessages(230);
										}
									});

									return;
								}

								isNotPlayBack = false;
								// Takes the list to be in time order. The first record gives the
								// start, and the last record gives the end.
								for (RecordListVO recordListVO : recordList) {
									remoteFileList.add(new RemoteFile(TimeUtils.formatP6SToMills(recordListVO.getStart_time()),
											TimeUtils.formatP6SToMills(recordListVO.getEnd_time()),recordListVO.getType()));
								}
								ppcsStartTime = recordList.get(0).getStart_time();
								// The timeline cursor starts at the first record.
								startTimeByMills = middleTimeLong = remoteFileList.get(0).getStartT();
								ppcsEndTime = recordList.get(recordList.size() - 1).getEnd_time();
								endTimeByMills = remoteFileList.get(remoteFileList.size() - 1).getEndT();
								if (!curDeviceInfo.isFastPlayback) {

									startPlayBack();
								}
							}

							@Override
							public void onFail(final String s) {
								if (isPause) return;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showNoDataView(3);
										// Two device error codes get their own message. Any other
										// failure shows the generic no-video text.
										if ("-1859583996".equals(s)) {
											tv_data_content.setText(mContext.getString(R.string.error_other_user_used));
										} else if ("-1859583995".equals(s)) {
											tv_data_content.setText(mContext.getString(R.string.low_power_dev_update_tips));
										} else {
											tv_data_content.setText(mContext.getString(R.string.no_video_data));
										}
										exitDialog.dismiss();
										handler.removeMessages(230);
									}
								});
							}
						});
			}
		},2000);
	}
	private void startPlayBack() {
		// Builds "yyyyMMdd HH:mm:ss" from the push date and time, then starts 5000 ms earlier. For
		// example, 08:30:10 becomes 08:30:05. myYear and the time fields must already be set, or
		// parseInt throws.
		ppcsStartTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d:%02d:%02d",
				Integer.parseInt(myYear), Integer.parseInt(myMonth),
				Integer.parseInt(myDay), Integer.parseInt(myHour), Integer.parseInt(myMinute),
				Integer.parseInt(mySecond));
		try {
			long l = dateToStamp(ppcsStartTime);
			ppcsStartTime = stampToDate(l -5000);
		} catch (ParseException e) {
			// A ParseException is rethrown unchecked, so it is not caught by callers.
			throw new RuntimeException(e);
		}
		// Keeps the end time from the SD record list if one was queried. Otherwise it plays to
		// 23:59:59 of that day.
		if (TextUtils.isEmpty(ppcsEndTime)) {
			ppcsEndTime = String.format(Locale.ENGLISH, "%04d%02d%02d 23:59:59",
					Integer.parseInt(myYear), Integer.parseInt(myMonth), Integer.parseInt(myDay));
		}
		max = 30;
		String did = curDeviceInfo.getDid();
		mSingleMonitor.setDID(did);
		mSingleMonitor.setMchannel(iPlayBackChannel);
		DevicesManage.getInstance().regAVListener(did, iPlayBackChannel, mSingleMonitor);
		DevicesManage.getInstance().regAVListener(did, 10000, this);
		//历史流回放
		if (curDeviceInfo.isHistoryStreamSupport){
			DevicesManage.getInstance().playbackStart(did, iPlayBackChannel,curDeviceInfo.getChannelSize(),
					"all", ppcsStartTime,ppcsEndTime,curPlaybackStream);
		}else {
			DevicesManage.getInstance().playbackStart(did, iPlayBackChannel,curDeviceInfo.getChannelSize(),
					"all", ppcsStartTime,ppcsEndTime,"main");
		}
		// Marks SD playback as running. showCloudRecord checks this to stop it.
		mediaCurState = 1;
		controlBackSoundByDefault();
	}

}
