package com.velleno.p6slite.activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.device.custom.yuv.GLFrameRenderer;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferGetCallback;
import com.velleno.p6slite.cmd.images.CmdIrCutFilter;
import com.velleno.p6slite.cmd.system.CmdDeviceCap;
import com.velleno.p6slite.cmd.system.CmdDeviceDigitalMultiple;
import com.velleno.p6slite.cmd.system.CmdLightCap;
import com.velleno.p6slite.fragment.LiveChooseFragment;
import com.velleno.p6slite.fragment.PlayBackChooseFragment;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.CapCacheForLive;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DigitalMultiple;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.DeviceCapUtils;
import com.velleno.p6slite.model.ptz.PTZBean;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.IRCUT;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.PTZPopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.ZoomView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener,
		View.OnClickListener, P2POfflineListener,
		ReConnectManager.LiveDisconnectListener {

	/**
	 * Grid layouts; initMonitor always starts in FOUR.
	 */
	public enum ChannelType{
		ONE,FOUR,NINE,HEX
	}
	public boolean isObsPlayback;
	public ChannelType channelType;
	private ChannelType isInitMode;
	private ImageView backScreenLand;
	private MonitorView monitorView;
	private LinearLayout monitorContent;
	private ArrayList<MonitorInfo> devices = new ArrayList<>();
	private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>();
	private ArrayList<MonitorInfo> totalDevices;
	private MonitorInfo curSelectedMonitor;

	private LiveChooseFragment liveChooseFragment;
	private PlayBackChooseFragment playBackChooseFragment;
	public DeviceInfo curDeviceInfo;
	//当前第几通道方格
	private int channelCurSelected=0;

	private ArrayList<String> list=new ArrayList<String>();
	private ImageView showFullScreen, ivMirror, voice_light_iv;
	private ImageView imgPlaybackSpeed;
	protected Handler mCmdHandler;
		
	HashMap<Integer, DEV_CAP> map = new HashMap<Integer, DEV_CAP>();

	boolean isPlayBack=false;
	
	//云台控制相关param
	private boolean isCanClickPtz = false;
	private PTZBean ptzBean;
	private PTZPopupWindow ptzDialog;
	
	//是否能全双工对讲
	public boolean canFullDuplexTalkback = false;
	private int channelTotal=4;
	private boolean fullScreen=false;
	private int mLastPosition;

	private DEV_CAP cap;
	private IRCUT ircut;
	private int preIrcutMonitorPositon;
	private boolean isLiveviewCap;

	protected CmdManager mCmdManager;
	private boolean tag;
	private Handler handler, mHandler;
	Runnable plusRunnable;
	float magnify;
	Runnable reduceRunnable;
	Runnable run;
	private String notiDid;
	private CapCacheForLive mCapCache;

	private ZoomView layoutZoom;
	private DigitalMultiple mDigitalMultiple;
	private void initDeviceCaps() {
		mCapCache = new CapCacheForLive();
		new CmdDeviceCap(mCmdManager);
		CmdIrCutFilter cmdIrCutFilter = new CmdIrCutFilter(mCmdManager);
		// More than one channel is treated as an NVR, and PTZ clicks are enabled.
		if (curDeviceInfo.getChannelSize() > 1) {
			//nvr
			isCanClickPtz = true;
			// Devices with 32 or more channels get no per-channel capability requests.
			if (curDeviceInfo.getChannelSize() < 32) {
				for (int i = 0; i < curDeviceInfo.getChannelSize(); i++) {
					// Device channels are 1-based.
					final int channel = i + 1;
					new CmdDeviceCap(mCmdManager).getDeviceCapByCmdId(curDeviceInfo.did, channel, new CmdSerialCallback(mCmdHandler) {
						@Override
						protected boolean onResult(String xmlString, Intent rawIntent) {
							DEV_CAP devCap = XmlUtils.parseCAP(xmlString);
							DeviceCapUtils.getDeviceCap(xmlString);
							if (devCap != null){
								initByCap(devCap, channel);
							}
							return true;
						}
					});
					cmdIrCutFilter.getIrCutFilter(curDeviceInfo.did, channel, new CmdSerialCallback() {
						@Override
						protected boolean onResult(String xmlString, Intent rawIntent) {
							IRCUT cap = ModelConverter.convertXml(xmlString, IRCUT.class);
							if (cap != null) {
								mCapCache.putDoubleIrCutSupport(channel, cap);
							}
							getCapForNextChannel(channel);
							return true;
						}
					});
					if(DeviceUtils.isOldNVR(curDeviceInfo)){
						return;
					}
					final int finalI = i;
					NVRTransfer.get(mCmdManager, curDeviceInfo.did, channel, "/System/DeviceCap", new TransferGetCallback() {
						@Override
						public void onTransferSuccess(String xml, Intent rawIntent) {
							if (!TextUtils.isEmpty(xml)) {
								DEV_CAP cap = XmlUtils.parseCAP(xml);
								if(cap != null){
									if ("true".equals(cap.AudioAlarm)){
										// Keyed by the 0-based loop index, unlike mCapCache, which
										// uses the 1-based channel.
										map.put(finalI,cap);
										if(cap.oneClickAlarmTrigger && !cap.AIOTConfigV1) {
											DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(),
													"PUT /System/TransferRequest\r\n\r\n" + PutXMLString.getTransferXML(getCurChannnel(), "Get", "/System/AlarmoutState", ""), "");
											DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(),
													"PUT /System/TransferRequest\r\n\r\n" + PutXMLString.getTransferXML(getCurChannnel(), "Get", "/Alarm/1/VoiceLightState", ""), "");
										}
									}
								}
							}
						}
					});
				}
			}
		} else {
			//单通道
			DeviceCapManager.INSTANCE.getDeviceCap(this.curDeviceInfo.did,mCmdManager, this.mHandler, new DeviceCapCallback(){
				@Override
				public void onSuccess(DEV_CAP devCap){
					// initByCap runs first so that cap is set before PTZ and zoom bar setup.
					initByCap(devCap, 1);
					initPtzCap();
					LiveOrBackActivity.this.initZoomScalebar();
				}
			});
			cmdIrCutFilter.getIrCutFilter(curDeviceInfo.did, 1, new CmdSerialCallback() {

				@Override
				protected boolean onResult(String xmlString, Intent rawIntent) {
					IRCUT cap = ModelConverter.convertXml(xmlString, IRCUT.class);
					if (cap != null) {
						mCapCache.putDoubleIrCutSupport(1, cap);
					}
					getCapForNextChannel(1);
					return true;
				}
			});
		}
	}

	private void initZoomScalebar() {
		if (curDeviceInfo.ZoomScalebar) {
			layoutZoom.setListener(s -> setDigitalMultiple(s));
			// A tap on the zoom bar toggles the landscape controls only in full screen with the
			// back button shown and tag false.
			layoutZoom.setOnZoomClickListener(() -> {
				if (fullScreen && backScreenLand.getVisibility() == View.VISIBLE && !tag) {
					hideOrShowLandscape();
				}
			});
			getDigitalMultiple();
			findViewById(R.id.land_ptz_zoom).setVisibility(View.GONE);
		}
	}

	public void getDigitalMultiple() {
		CmdDeviceDigitalMultiple cmd = new CmdDeviceDigitalMultiple(mCmdManager);
		cmd.getDigitalMultiple(curDeviceInfo.did, new CmdSerialCallback() {
			@Override
			protected boolean onResult(String xmlString, Intent rawIntent) {
				mDigitalMultiple = EasyGson.fromXml(xmlString, DigitalMultiple.class);
				if (mDigitalMultiple != null) {
					// Same ScaleStep rule as when the value is set.
					if (!TextUtils.isEmpty(curDeviceInfo.ScaleStep)) {
						layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultipleDouble);
					} else {
						layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultiple);
					}
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showFullScreen.getLayoutParams();
					// In playback the zoom bar is hidden; in live view the full-screen button is
					// moved 63dp left of it.
					if (isPlayBack) {
						layoutZoom.setVisibility(View.GONE);
						params.rightMargin = 0;
					} else {
						layoutZoom.setVisibility(View.VISIBLE);
						params.rightMargin = (int) BannerUtils.dp2px(63);
					}
					showFullScreen.setLayoutParams(params);
				}
				return true;
			}

			@Override
			protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent rawIntent) {
				return super.onResponseStatus(responsestatus, rawIntent);
			}
		});
	}

	/**
	 * A non-empty ScaleStep means the zoom bar edits the Double value; the other value is sent
	 * back as last read. Nothing is sent before a value has been read.
	 */
	public void setDigitalMultiple(final String digitalMultiple) {
		if (mDigitalMultiple == null) return;
		showCommonDialog();
		final String Digit;
		final String DoubleDigit;
		if (!TextUtils.isEmpty(curDeviceInfo.ScaleStep)) {
			Digit = mDigitalMultiple.DigitalMultiple;
			DoubleDigit = digitalMultiple;
		} else {
			DoubleDigit = mDigitalMultiple.DigitalMultipleDouble;
			Digit = digitalMultiple;
		}
		String xml = PutXMLString.getDigitalMultipleXml(Digit, DoubleDigit, mDigitalMultiple.DeviceDigitalMultipleType, mDigitalMultiple);
		new CmdDeviceDigitalMultiple(mCmdManager).setDigitalMultiple(curDeviceInfo.did, xml, new CmdSaveCallback() {
			@Override
			protected void onSaveSuccess(RESPONSESTATUS status, Intent rawIntent) {
				dismissCommonDialog();
				showToast(R.string.ptz_set_success);
				// The stored value changes only after the device confirms, so a failure can
				// restore the bar from it.
				if (!TextUtils.isEmpty(curDeviceInfo.ScaleStep)) {
					mDigitalMultiple.DigitalMultipleDouble = digitalMultiple;
				} else {
					mDigitalMultiple.DigitalMultiple = digitalMultiple;
				}
			}

			@Override
			protected void onSaveFailure(RESPONSESTATUS status, Intent rawIntent) {
				dismissCommonDialog();
				showToast(R.string.ptz_set_failed);
				if (!TextUtils.isEmpty(curDeviceInfo.ScaleStep)) {
					layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultipleDouble);
				} else {
					layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultiple);
				}
			}
		});
	}

	private void initByCap(DEV_CAP cap, final int channel) {
		// Each channel's answer overwrites this field, so it holds the most recent reply.
		this.cap = cap;
		showPower(cap);
		show4GSingnalInfo(cap);
		if (this.curDeviceInfo.getChannelSize() == 1 && cap.MotionTrack) {
			getMotionTrack();
		}
		// Without a selected monitor only power and 4G info are applied.
		if (this.curSelectedMonitor != null) {
			this.preIrcutMonitorPositon = this.curSelectedMonitor.getPosition();
			if (null != cap && cap.NightLed) {
				initNightLed(cap.NightLedRealStatus);
			}
			if (cap.playbackSpeedSupport && this.curDeviceInfo != null) {
				this.curDeviceInfo.playbackSpeedSupport = true;
				if (mLastPosition == 1) {
					if(!isObsPlayback) {
						imgPlaybackSpeed.setVisibility(View.VISIBLE);
					}
				}
			}
			if (cap.FullDuplexTalkback && this.curDeviceInfo != null) {
				this.canFullDuplexTalkback = true;
				getIntercomMode();
			}
			if ("true".equalsIgnoreCase(cap.isShakingHead)) {
				this.curDeviceInfo.isShakingHead = true;
			}
			if (this.curDeviceInfo.isShakingHead && this.curDeviceInfo.getChannelSize() == 1) {
				this.ptzBean.setShowPtzWatch(false);
				this.ptzBean.setShowPtzCruise(false);
				this.ptzBean.setShowPtzZoom(false);
				this.ptzBean.setShowPtzFocus(false);
				if (null != this.ptzDialog) {
					this.ptzDialog.setData(this.ptzBean);
				}
			}
			// Mirror control is offered only for single-channel devices.
			if((cap != null && cap.FlipSwitch || this.curDeviceInfo.isShakingHead) && this.curDeviceInfo.getChannelSize() == 1) {
				this.ivMirror.setVisibility(View.VISIBLE);
				DevicesManage.getInstance().getMirrorMode(this.curDeviceInfo.getDid(), "0");
			}

			if (this.curDeviceInfo.getChannelSize() == 1) {
				getAiCap();
			}

			if (cap != null && (cap.Motor || "true".equalsIgnoreCase(cap.isShakingHead)) && !FList.getInstance().isRLDevice(this.curDeviceInfo.getDid())) {
				this.ptzBean.setShowPtzSceneMemory(true);
			}

			// Alarm output and voice light state are queried only for single-channel devices
			// without AIOTConfigV1.
			if (cap != null && cap.oneClickAlarmTrigger && this.curDeviceInfo.getChannelSize() == 1 && !cap.AIOTConfigV1) {
				this.curDeviceInfo.isAlarmOutSupport = true;
				DevicesManage.getInstance().cmd902(this.curDeviceInfo.getDid(), "GET /System/AlarmoutState", "");
				voice_light_iv.setVisibility(View.VISIBLE);
				DevicesManage.getInstance().cmd902(this.curDeviceInfo.getDid(), "GET /Alarm/1/VoiceLightState", "");
			}

			// Only the first cap answer after opening with a non-empty notiDid takes this branch;
			// it sets the double IR-cut and PTZ watch flags and skips the PTZ bean and light cap
			// setup below.
			if (!isLiveviewCap && notiDid != null && notiDid.length() > 0) {
				isLiveviewCap = true;
				if (cap != null && cap.ColorNight && cap.IntelligentNight && !cap.AIOTConfigV1) {
					this.curDeviceInfo.isDoubleIrcut = true;
					showDoubleIrcut(true);
				}
				if (cap != null && cap.PTZ_Advance_Watch && cap.PTZ_Advance_Cruise && !"true".equalsIgnoreCase(cap.isShakingHead)) {
					this.curDeviceInfo.isPtzWatchSupport = true;
				}
				return;
			}
			boolean showPtzWatch = cap != null && cap.PTZ_Advance_Watch && this.curDeviceInfo != null && 
					this.curDeviceInfo.isShakingHead == false;
			boolean showPtzCruise = cap != null && cap.PTZ_Advance_Cruise && this.curDeviceInfo != null && 
					this.curDeviceInfo.isShakingHead == false;
			// Digital zoom stays shown when no cap is available.
			boolean PTZDigitZoom = cap == null || cap.PTZDigitZoom;
			this.ptzBean.setShowPtzWatch(showPtzWatch);
			this.ptzBean.setShowPtzCruise(showPtzCruise);
			this.ptzBean.setShowDigitZoom(PTZDigitZoom);
			// Only the current channel's answer, or any answer for an IPC, refreshes the PTZ
			// dialog, so other channels' replies don't overwrite it.
			if (channel == getCurChannnel() || DeviceUtils.isIPC(this.curDeviceInfo)) {
				if (null != this.ptzDialog) {
					this.ptzDialog.setData(this.ptzBean);
				}
			}
			initDoubleIrcut(channel);
		}
	}

	private void initDoubleIrcut(final int channel) {
		// Caches the field cap, which initByCap sets just before calling here.
		mCapCache.put(channel, cap);
		if (!checkLightCap(channel)) {
			//需要查光源能力
			CmdSerialCallback callback = new CmdSerialCallback(mCmdHandler) {
				@Override
				protected boolean onResult(String xmlString, Intent rawIntent) {
					LogUtils.e("initDeviceCaps", "getLightCap " + curDeviceInfo.did + "-" + channel + ": " + xmlString);
					if (!TextUtils.isEmpty(xmlString) && xmlString.contains("LightMode")) {
						LightCapBean bean = ModelConverter.convertXml(xmlString, LightCapBean.class);
						DEV_CAP newCap = DeviceCapUtils.convertToDevCap(mCapCache.get(channel), bean);
						mCapCache.put(channel, newCap);
						mCapCache.putLightCap(channel, bean);
						getCapForNextChannel(channel);
						return true;
					}
					return false;
				}
			};
			// Multi-channel devices address the channel explicitly; single-channel devices use the
			// overload without one.
			if (curDeviceInfo.getChannelSize() > 1) {
				new CmdLightCap(mCmdManager).getLightCap(curDeviceInfo.did, channel, callback);
			} else {
				new CmdLightCap(mCmdManager).getLightCap(curDeviceInfo.did, callback);
			}
		}
		getCapForNextChannel(channel);
	}

	/**
	 * Called from every capability and IR-cut callback because their answers can arrive in any
	 * order; the display runs once both the cap and any needed light cap are cached.
	 */
	private void getCapForNextChannel(int channel) {
		if (checkLightCap(channel) && mCapCache.isGotForChannel(channel)) {
			// channel is 1-based while channelCurSelected is 0-based, so only the selected cell's
			// answer is shown.
			if (channel == channelCurSelected + 1) {
				showDoubleIrcutForChannel();
			}
		}
	}

	/**
	 * False until a cap is cached for the channel; true when the device lacks LightCapability or
	 * its light cap is already stored.
	 */
	private boolean checkLightCap(int channel) {
		DEV_CAP cap = mCapCache.get(channel);
		if (cap == null) return false;
		return !cap.LightCapability || mCapCache.getLightCap(channel) != null;
	}

	/**
	 * Zero magnification is the lower limit; the pan offset is reset before zooming out. Both zoom
	 * methods always return true.
	 */
	private boolean ivReduce() {
		if (curSelectedMonitor == null || curSelectedMonitor.monitor == null) {
			return true;
		}
		if (magnify == 0)
			return true;
		GLFrameRenderer glFrameRenderer = curSelectedMonitor.monitor.glRenderer;
		curSelectedMonitor.monitor.glRenderer.m_transY = 0;
		glFrameRenderer.m_transX = 0;
		mHandler.postDelayed(reduceRunnable, 100);
		return true;
	}

	private boolean ivPlus() {
		if (curSelectedMonitor == null || curSelectedMonitor.monitor == null) {
			return true;
		}
		// 60 is the upper magnification limit.
		if (magnify == 60.0F)
			return true;
		mHandler.postDelayed(plusRunnable, 100);
		return true;
	}

	private void initViewFragments() {
		liveChooseFragment=new LiveChooseFragment();
		playBackChooseFragment=new PlayBackChooseFragment();
	}

	private void initMonitor() {
		monitorContent.removeAllViews();
		monitorView = new MonitorView(this);
		// 初始化
		int size = selectedDevices.size();
		
		// With nothing selected, four empty placeholder cells are created.
		if (size == 0) {
			channelTotal=4;
			for (int i = 0; i < channelTotal; i++)
				devices.add(new MonitorInfo("", -1, "", i));
		} else {
			// Grid cells are padded up to a multiple of four, e.g. 5 selected devices give more =
			// 1 and channelTotal = (1 + 1) * 4 = 8; 8 devices give exactly 8. The padding entries
			// have position -1.
			int more = size % 4;
			channelTotal=(size/4+(more==0?0:1) )*4;
			devices.addAll(selectedDevices);
			for (int i = size; i < channelTotal; i++)
			{
				devices.add(new MonitorInfo("", -1, "", i));
			}
		}

		List<Monitor> monitors = monitorView.createFourMonitor(monitorContent,
				devices, channelCurSelected, channelTotal);
		// Monitors are attached only when the view built one per entry; totalDevices gets a
		// monitor only for indexes it actually has.
		if (monitors.size() == devices.size()) {
			int size2 = totalDevices.size();
			for (int i = 0; i < channelTotal; i++) {
				devices.get(i).monitor = monitors.get(i);
				if(i < size2)
					totalDevices.get(i).monitor = monitors.get(i);
			}
		}
		touchOperateListener(monitors);
		// modeChange runs only when the layout is not already four cells.
		isInitMode = ChannelType.FOUR;
		if (channelType != ChannelType.FOUR) {
			channelType = ChannelType.FOUR;
			modeChange(ChannelType.FOUR);
		}
		// run starts 4 seconds after the grid is built.
		handler.postDelayed(run, 4*1000);

	}

}
