/*
 * Controls the people-tracking toggle on the live view. It reads the device's people-detect
 * config, flips its Track flag when the landscape icon is tapped, and writes the config back.
 * initData also fetches whether fall detection is on. While it is on, a tap opens a dialog
 * instead; confirming saves fall detection off and then toggles tracking. getAiAlgo separately
 * finds the TUMBLE order id, which is reported to the mall service when fall detection changes.
 * The fields mPeople, isOpen and fallTrack hold the last known device state, and showTrack pushes
 * isOpen to the UI.
 */
package com.velleno.p6slite.live.controller;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.interfaces.algo.AlgoAddDeviceCallback;
import com.velleno.p6slite.http.interfaces.algo.AlgoCallback;
import com.velleno.p6slite.http.manager.AlgoApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.mall.activity.AiAlgorithmActivity;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.model.AiAlgoInfo;
import com.velleno.p6slite.mall.model.AlgoMallEnableConfigInfo;
import com.velleno.p6slite.mall.model.AlgoMallFallDetectInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialogFullScreen;

import java.util.List;

public class LiveTrack extends BaseLiveController {

	/**
	 * Last parsed people-detect config; it stays null until getPeopleDetect parses a reply, and
	 * click does nothing while it is null.
	 */
	protected PEOPLE mPeople;
	protected ImageView ivTrackLand;
	/**
	 * Tracking state as the UI sees it. It is flipped before the device confirms and flipped back
	 * by setPeopleTrack's failure handler.
	 */
	protected boolean isOpen;
	protected LiveFunc mLiveFunc;
	private OnPeopleTrackChanged mOnPeopleTrackChanged;

	/**
	 * Set once either fall-detection query gets a result, a status reply or a timeout. On devices
	 * whose algorithmWarehouse is "true", taps are ignored until then.
	 */
	private boolean isGetAlgoMallFallDetect = false;
	/**
	 * True while fall detection is reported on; it is cleared only after fall detection is saved
	 * off.
	 */
	private boolean fallTrack = false;
	/**
	 * Chooses which command pair reads and writes fall detection: enable-config when true,
	 * fall-detect config otherwise.
	 */
	private boolean interfaceV1 = false;
	private AlgoMallEnableConfigInfo algoMallEnableConfigInfo;
	private AlgoMallFallDetectInfo algoMallFallDetectInfo;

	/**
	 * orderAggreId of the TUMBLE algorithm found by getAiAlgo; it stays 0 if none is found.
	 */
	private long fallOrderAggreId;

	public LiveTrack(View parent, LiveFunc func) {
		super(parent);
		mLiveFunc = func;
	}

	@Override
	protected void initView() {
		ivTrackLand = (ImageView) findViewById(R.id.land_liveview_people_iv);
		ivTrackLand.setVisibility(View.VISIBLE);
		ivTrackLand.setOnClickListener(v -> click(ivTrackLand));
	}

	@Override
	public void initData() {
		// An empty value leaves interfaceV1 false, and any text other than "true" (ignoring case)
		// also parses as false.
		if (!TextUtils.isEmpty(mDeviceInfo.interfaceV1)) {
			try {
				interfaceV1 = Boolean.parseBoolean(mDeviceInfo.interfaceV1);
			} catch (Exception e) {
			}
		}
		// These requests are sent one after another, but their replies arrive asynchronously and
		// in no fixed order.
		getAiAlgo();
		if(interfaceV1){
			getAlgoMallEnableConfig();
		}else{
			getAlgoMallFallDetect();
		}
		getPeopleDetect();
	}

	public void getPeopleDetect() {
		new CmdPeopleDetect(mCmdManager).getPeopleDetectByCmdId(mDid, 1, new CmdSerialCallback() {
			@Override
			protected boolean onResult(String xml, Intent it) {
				// A reply that fails to parse leaves mPeople and the icon unchanged.
				mPeople = XmlUtils.parsePeople(xml);
				if(mPeople != null) {
					isOpen = mPeople.Track;
					showTrack(isOpen);
				}
				return true;
			}
		});
	}

	public boolean isPeopleDetectOpen() {
		return mPeople != null && mPeople.Enable;
	}

	public void click(ImageView v) {
		// Stops a tap before fall-detection state is known, so a tap cannot toggle tracking while
		// fall detection may still be on.
		if("true".equals(FList.getInstance().getDeviceInfoById(mDid).algorithmWarehouse) && !isGetAlgoMallFallDetect){
			return;
		}
		if(mPeople == null) {
			return;
		}
		// While fall detection is on, tracking is not toggled directly. The dialog names both
		// features, for example "Track、Fall detect".
		if(fallTrack){
			String currentExclusionFunc = isShowEnableDialog();
			showEnableDialog(String.format(mContext.getString(R.string.android_al_mutually_exclusive_02), currentExclusionFunc));
			return;
		}
		showCommonDialog();
		// The flip happens before the save. For example, false becomes true here, and a failed
		// save sets it back to false.
		isOpen = !isOpen;
		setPeopleTrack(isOpen);
	}

	/**
	 * The parameter shadows the field, so the callbacks read the value that was requested; only
	 * the failure branch writes the field.
	 */
	protected void setPeopleTrack(final boolean isOpen) {
		mPeople.Track = isOpen;
		String xml = PutXMLString.getPeopleXml(mPeople);
		new CmdPeopleDetect(mCmdManager).putPeopleDetectByCmdId(mDid, 1, xml, new CmdSaveCallback() {
			@Override
			protected void onSaveSuccess(RESPONSESTATUS rs, Intent it) {
				dismissCommonDialog();
				showTrack(isOpen);
				if (isOpen) {
					showToast(R.string.open_people_detect_success);
				} else {
					showToast(R.string.close_people_detect_success);
				}
			}

			@Override
			protected void onSaveFailure(RESPONSESTATUS rs, Intent it) {
				super.onSaveFailure(rs, it);
				dismissCommonDialog();
				// Either of these two status codes shows the low-battery message instead of the
				// generic open or close failure.
				if ("-1859583998".equals(rs.statusCode) || "-1859583997".equals(rs.statusCode)) {
					showToast(R.string.device_battery_level_is_too_low_track);
				} else {
					if (isOpen) {
						showToast(R.string.open_people_detect_failed);
					} else {
						showToast(R.string.close_people_detect_failed);
					}
				}
				LiveTrack.this.isOpen = !isOpen;
			}
		});
	}

	/**
	 * Turns tracking off with no progress dialog or toast. A failed save puts Track back to true
	 * and leaves isOpen unchanged.
	 */
	protected void closePeopleTrackAuto(){
		mPeople.Track = false;
		String xml = PutXMLString.getPeopleXml(mPeople);
		new CmdPeopleDetect(mCmdManager).putPeopleDetectByCmdId(mDid, 1, xml, new CmdSaveCallback() {
			@Override
			protected void onSaveSuccess(RESPONSESTATUS rs, Intent it) {
				showTrack(false);
				isOpen = mPeople.Track;
			}

			@Override
			protected void onSaveFailure(RESPONSESTATUS rs, Intent it) {
				super.onSaveFailure(rs, it);
				mPeople.Track = true;
			}
		});
	}

	/**
	 * Keeps the function menu item, the landscape icon and any listener in step with one state
	 * value.
	 */
	protected void showTrack(boolean isOpen){
		mLiveFunc.setItemSel("tag_people_track", isOpen);
		ivTrackLand.setSelected(isOpen);
		if(mOnPeopleTrackChanged != null)
			mOnPeopleTrackChanged.onChanged(isOpen);
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOnPeopleTrackChanged(OnPeopleTrackChanged onPeopleTrackChanged) {
		this.mOnPeopleTrackChanged = onPeopleTrackChanged;
	}

	public interface OnPeopleTrackChanged {
		void onChanged(boolean isOpen);
	}
	/**
	 * A timeout or status reply still sets the fetched flag without changing fallTrack, so taps
	 * are not blocked for good.
	 */
	public void getAlgoMallEnableConfig(){
		new CmdAlgoCustom(mCmdManager).getAlgoMallEnableConfig(mDid, new CmdSerialCallback(mCmdHandler) {
			@Override
			protected boolean onResult(String xml, Intent it) {
				dismissCommonDialog();
				isGetAlgoMallFallDetect = true;
				algoMallEnableConfigInfo = ModelConverter.convertXml(xml, AlgoMallEnableConfigInfo.class);
				if(algoMallEnableConfigInfo != null) {
					fallTrack = algoMallEnableConfigInfo.TUMBLE;
				}
				return true;
			}

			@Override
			protected void onTimeOut() {
				isGetAlgoMallFallDetect = true;
				super.onTimeOut();
			}

			@Override
			protected boolean onResponseStatus(RESPONSESTATUS rs, Intent it) {
				isGetAlgoMallFallDetect = true;
				return super.onResponseStatus(rs, it);
			}
		});
	}

	/**
	 * Same as the enable-config query, but a reply here does not dismiss the common dialog.
	 */
	private void getAlgoMallFallDetect(){
		new CmdAlgoCustom(mCmdManager).getAlgoMallFallDetect(mDid, new CmdSerialCallback(mCmdHandler) {
			@Override
			protected boolean onResult(String xml, Intent it) {
				isGetAlgoMallFallDetect = true;
				algoMallFallDetectInfo = ModelConverter.convertXml(xml, AlgoMallFallDetectInfo.class);
				if(algoMallFallDetectInfo != null) {
					fallTrack = algoMallFallDetectInfo.enable;
				}
				return true;
			}

			@Override
			protected boolean onResponseStatus(RESPONSESTATUS rs, Intent it) {
				isGetAlgoMallFallDetect = true;
				return super.onResponseStatus(rs, it);
			}

			@Override
			protected void onTimeOut() {
				isGetAlgoMallFallDetect = true;
				super.onTimeOut();
			}
		});
	}

	public void setFallTrack(boolean fallTrack) {
		this.fallTrack = fallTrack;
	}

	/**
	 * The tracking name comes first, then "、" if it is non-empty, then the fall-detection name.
	 */
	public String isShowEnableDialog() {
		StringBuilder builder  = new StringBuilder();
		builder.append(mContext.getString(R.string.dev_people_track));

		if (!TextUtils.isEmpty(builder.toString())) {
			builder.append("、");
		}
		builder.append(mContext.getString(R.string.FallDetect));
		return builder.toString();
	}

	/**
	 * OK turns fall detection off, and tracking then toggles. Cancel only closes the dialog, and
	 * tracking stays as it was.
	 */
	public void showEnableDialog(String msg) {
		final CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext,
				R.style.CommonDialogStyle, R.layout.dialog_algorithm_config);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		dialog.setContent(msg);
		dialog.setTips(mContext.getString(R.string.dev_people_track));
		dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setFallDetection();
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.ll_cancel).setVisibility(View.VISIBLE);
		dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * If the config for the current interface version was never loaded, this returns quietly and
	 * no progress dialog is shown.
	 */
	public void setFallDetection(){
		if(!interfaceV1) {
			if (algoMallFallDetectInfo == null || algoMallFallDetectInfo.functionCfg == null) {
				return;
			}
		}
		if(interfaceV1 && algoMallEnableConfigInfo == null){
			return;
		}
		showCommonDialog();
		if(interfaceV1){
			putAlgoMallEnableConfig();
		}else {
			putAlgoMallFallDetect();
		}
	}

	public void putAlgoMallEnableConfig(){
		// The flag is cleared before the XML is built so the device receives it off. A failed save
		// restores it to true.
		algoMallEnableConfigInfo.TUMBLE = false;
		String functionList = AiAlgorithmActivity.getml(algoMallEnableConfigInfo, mDeviceInfo.fallList);
		String xml = PutXMLString.putFallAlgoMallEnableConfigInfo(algoMallEnableConfigInfo.TUMBLE, functionList);
		new CmdAlgoCustom(mCmdManager).putAlgoMallEnableConfig(mDid, xml, new CmdSaveCallback(mCmdHandler) {
			@Override
			protected void onSaveSuccess(RESPONSESTATUS rs, Intent it) {
				fallTrack = false;
				updateOpen(algoMallEnableConfigInfo.TUMBLE,"TUMBLE", fallOrderAggreId);
				isOpen = !isOpen;
				setPeopleTrack(isOpen);
			}

			@Override
			protected void onSaveFailure(RESPONSESTATUS rs, Intent it) {
				showToast(R.string.modify_fail);
				dismissCommonDialog();
				algoMallEnableConfigInfo.TUMBLE = true;
			}
		});
	}

	/**
	 * Skipped when the mall root is empty or device info is missing. The server's reply is
	 * ignored.
	 */
	protected void updateOpen(boolean enable,String algoType,long id) {
		if(ObsHttp.isMallRootEmpty() || mDeviceInfo==null) return;
		AlgoApi.updateOpen(mContext, algoType,mDeviceInfo.chipID,id,enable, new AlgoCallback() {
			@Override
			public void onSuccess(String json) {
			}
		});
	}

	/**
	 * Sends the whole fall-detect config with enable set to false. Success and failure are handled
	 * like the enable-config path.
	 */
	private void putAlgoMallFallDetect(){
		algoMallFallDetectInfo.enable = false;
		String xml = PutXMLString.putAlgoMallFallDetectInfo(algoMallFallDetectInfo);
		new CmdAlgoCustom(mCmdManager).putAlgoMallFaceRecognitionInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {
			@Override
			protected void onSaveSuccess(RESPONSESTATUS rs, Intent it) {
				fallTrack = false;
				updateOpen(algoMallFallDetectInfo.enable,"TUMBLE",fallOrderAggreId);
				isOpen = !isOpen;
				setPeopleTrack(isOpen);
			}

			@Override
			protected void onSaveFailure(RESPONSESTATUS rs, Intent it) {
				showToast(R.string.modify_fail);
				dismissCommonDialog();
				algoMallFallDetectInfo.enable = true;
			}
		});
	}

	/**
	 * Does nothing when the mall root is empty or device info is missing. A failure is swallowed,
	 * which leaves fallOrderAggreId unchanged.
	 */
	public void getAiAlgo(){
		if(ObsHttp.isMallRootEmpty() || mDeviceInfo==null) return;
		AlgoApi.getAiAlgo(mContext,mDid,mDeviceInfo.deviceType ,mDeviceInfo.chipID, new AlgoAddDeviceCallback() {
			@Override
			public void onSuccess(String json) {
				if (!TextUtils.isEmpty(json)) {
					AiAlgoInfo data = EasyGson.fromJson(json, AiAlgoInfo.class);
					if (data != null && data.data != null) {
						List<AiAlgoInfo.AvailableBean> available = data.data.available;
						// Entries with no orders are skipped. For a TUMBLE entry, its first
						// order's id is kept, and a later TUMBLE entry would overwrite an earlier
						// one.
						for (AiAlgoInfo.AvailableBean availableBean : available) {
							if(availableBean.orderList==null || availableBean.orderList.size()<1) continue;
							AiAlgoInfo.OrderBean orderBean = availableBean.orderList.get(0);
							if (availableBean.orderList != null && availableBean.orderList.size() > 0) {
							} else {
								continue;
							}
							if("TUMBLE".equals(availableBean.algoType)){
								fallOrderAggreId = orderBean.orderAggreId;
							}
						}
					}
				}
			}

			@Override
			public boolean onFail(int code, String message) {
				return true;
			}
		});
	}
}
