/*
 * Shows ten PTZ speed rows for one device that is configured by HTTP-style commands, and marks the
 * selected row by making its image visible. initData first marks the row saved on the phone. It
 * then sends a GET for the PTZ config through cmd902 and shows a dialog the user cannot cancel.
 * The broadcast receiver parses the reply into mPtz and moves the mark. A row click writes the new
 * speed into mPtz and PUTs the whole config back; the reply's ResponseStatus closes the dialog and
 * commits the new row. A 10-second runnable closes the activity if the dialog is still showing by
 * then.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

/**
 * CGI设备的云台速度
 */
public class DevicePTZSpeedCGIFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * The ten tappable rows and their indicator images, numbered 1 to 10 in layout order.
	 */
	private LinearLayout layout1, layout2, layout3, layout4, layout5, layout6, layout7, layout8, layout9, layout10;
	private ImageView iv1, iv2, iv3, iv4, iv5, iv6, iv7, iv8, iv9, iv10;
	private SharedPreferences session;
	/**
	 * ivs[i] is the indicator for row i + 1, and resetIvs depends on this order.
	 */
	private ImageView[] ivs;
	private Activity mActivity;
	/**
	 * Selected row, 1-based; the speed the device uses is curIndex - 1.
	 */
	private int curIndex = 0;

	/**
	 * Position in FList of the device to configure, set through setDevPosition before initData
	 * runs, otherwise 0.
	 */
	private int devPosition = 0;
	private Dialog exitDialog;

	private final static  int SET_INFO_PREPARE = 1;
	private final static  int TIME_OUT = 0;
	/**
	 * Bound to the main looper, so the timeout toast, dialog dismissal and finish run on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// No reply arrived before the deadline, so the whole activity is closed rather than
			// left on an unconfirmed value.
			case TIME_OUT:
				ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
				exitDialog.dismiss();
				mActivity.finish();
				break;
			default:
				break;
			}
		}
	};

	private static final String RESUME_OK = "ok";
	private static final String RESUME_NEED_REBOOT = "need_reboot";
	private static final String RESUME_OTHER_ERROR = "other error";

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_dev_ptz_speed, container, false);

		layout1 = (LinearLayout) v.findViewById(R.id.dev_set_ptz_speed_1);
		layout2 = (LinearLayout) v.findViewById(R.id.dev_set_ptz_speed_2);
		layout3 = (LinearLayout) v.findViewById(R.id.dev_set_ptz_speed_3);
		layout4 = (LinearLayout) v.findViewById(R.id.dev_set_ptz_speed_4);
		layout5 = (LinearLayout) v.findViewById(R.id.dev_set_ptz_speed_5);
		layout6 = (LinearLayout) v.findViewById(R.id.dev_set_ptz_speed_6);
		layout7 = (LinearLayout) v.findViewById(R.id.dev_set_ptz_speed_7);
		layout8 = (LinearLayout) v.findViewById(R.id.dev_set_ptz_speed_8);
		layout9 = (LinearLayout) v.findViewById(R.id.dev_set_ptz_speed_9);
		layout10 = (LinearLayout) v.findViewById(R.id.dev_set_ptz_speed_10);

		iv1 = (ImageView) v.findViewById(R.id.dev_set_ptz_speed_1_iv);
		iv2 = (ImageView) v.findViewById(R.id.dev_set_ptz_speed_2_iv);
		iv3 = (ImageView) v.findViewById(R.id.dev_set_ptz_speed_3_iv);
		iv4 = (ImageView) v.findViewById(R.id.dev_set_ptz_speed_4_iv);
		iv5 = (ImageView) v.findViewById(R.id.dev_set_ptz_speed_5_iv);
		iv6 = (ImageView) v.findViewById(R.id.dev_set_ptz_speed_6_iv);
		iv7 = (ImageView) v.findViewById(R.id.dev_set_ptz_speed_7_iv);
		iv8 = (ImageView) v.findViewById(R.id.dev_set_ptz_speed_8_iv);
		iv9 = (ImageView) v.findViewById(R.id.dev_set_ptz_speed_9_iv);
		iv10 = (ImageView) v.findViewById(R.id.dev_set_ptz_speed_10_iv);

		ivs = new ImageView[] {iv1, iv2, iv3, iv4, iv5, iv6, iv7, iv8, iv9, iv10};

		return v;
	}

	@Override
	protected void initData() {
		// Uses the layouts found in initView, so initView must have run first.
		registerListener();
		mActivity = getActivity();
		regFilter();

		session = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// Stored as a 1-based row; with nothing saved yet, 9 marks the ninth row until the device
		// reply replaces it.
		curIndex = session.getInt("ptz_speed_cgi", 9);
		resetIvs(curIndex);

		// dev must be set before the GET goes out, because the receiver drops any broadcast whose
		// deviceId differs from dev's.
		dev = FList.getInstance().get(devPosition);
		// The request has no body; the answer comes back as a broadcast handled in receiver.
		DevicesManage.getInstance().cmd902(dev.getDid(), GET_PTZ_SPEED, "");
		if (exitDialog == null) {
			exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCancelable(false);
		}
		exitDialog.show();
		// exitRunable acts only if the dialog is still showing after 10 s, so a reply that
		// dismisses it in time prevents the timeout.
		handler.postDelayed(exitRunable, 10000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dev_set_ptz_speed_1:
			sendCmd(1);
			break;
		case R.id.dev_set_ptz_speed_2:
			sendCmd(2);
			break;
		case R.id.dev_set_ptz_speed_3:
			sendCmd(3);
			break;
		case R.id.dev_set_ptz_speed_4:
			sendCmd(4);
			break;
		case R.id.dev_set_ptz_speed_5:
			sendCmd(5);
			break;
		case R.id.dev_set_ptz_speed_6:
			sendCmd(6);
			break;
		case R.id.dev_set_ptz_speed_7:
			sendCmd(7);
			break;
		case R.id.dev_set_ptz_speed_8:
			sendCmd(8);
			break;
		case R.id.dev_set_ptz_speed_9:
			sendCmd(9);
			break;
		case R.id.dev_set_ptz_speed_10:
			sendCmd(10);
			break;
		}
	}

	/**
	 * Hides every indicator, then shows the one for index and saves index. Example: index 3 shows
	 * ivs[2] and stores 3. An index of 0 or less leaves all hidden and stores nothing.
	 */
	private void resetIvs(int index) {
		// 将所有子项设置为不显示
		for (int i = 0; i < ivs.length; i++) {
			ivs[i].setVisibility(View.GONE);
		}

		// 再显示其中一项
		if (index > 0) {
			ivs[index - 1].setVisibility(View.VISIBLE);
			session.edit().putInt("ptz_speed_cgi", index).commit();
		}
	}

	/**
	 * Config last parsed from the device; sendCmd changes only Speed and sends the rest back as
	 * received.
	 */
	private PTZCFG mPtz;
	private DeviceInfo dev;
	private static final String GET_PTZ_SPEED = "GET /PTZ/1/Config";
	private static final String PUT_PTZ_SPEED = "PUT /PTZ/1/Config";
	private static final String PUT_PTZ_SPEED_XML = "/PTZ/1/Config";
	private static final String GET_PTZ_SUPPORT_XML = "PTZConfigChannel";
	/**
	 * Requires mPtz to already hold the GET reply. Example: row 3 sets Speed to "2".
	 */
	private void sendCmd(int index) {
		// 设备端速度从0开始
		mPtz.Speed = "" + (index - 1);

		String sendXml = PutXMLString.getPtzSpeedXml2(mPtz);
		// Request line, a blank line, then the XML body.
		String s = PUT_PTZ_SPEED + "\r\n\r\n" + sendXml;
		DevicesManage.getInstance().cmd902(dev.getDid(), s, "");

		// Blocks further clicks until the PUT reply dismisses the dialog or the timeout closes the
		// activity.
		exitDialog.show();
		handler.postDelayed(exitRunable, 10000);
	}

	private void registerListener() {
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		layout6.setOnClickListener(this);
		layout7.setOnClickListener(this);
		layout8.setOnClickListener(this);
		layout9.setOnClickListener(this);
		layout10.setOnClickListener(this);
	}

	private Runnable exitRunable = new Runnable() {
		@Override
		public void run() {
			if (exitDialog.isShowing()) {
				handler.sendEmptyMessage(TIME_OUT);
			}
		}
	};
	public void setDevPosition(int position) {
		devPosition = position;
	}

	private void regFilter() {
		IntentFilter intentFilter = new IntentFilter();
		// The one action this receiver handles; it carries the raw reply in "http" and the
		// device's id in "deviceId".
		intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
		BroadcastUtils.regBroadcastReceiver(mActivity, receiver, intentFilter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			String action = intent.getAction();
			switch (action) {
			case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
				String http = intent.getStringExtra("http");
				String deviceId = intent.getStringExtra("deviceId");
				// Replies meant for other devices are ignored.
				if (deviceId == null || !deviceId.equals(dev.getDid())) {
					return;
				}
				// A reply that fails the check is reported as unsupported and closes the activity.
				if (!HttpUtils.checkInvalid(http)) {
					ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
					mActivity.finish();
				}
				String xml = HttpUtils.getResponseXML(http);
				String httpXmlInfo = HttpUtils.getHttpXmlInfo(xml);
				if (httpXmlInfo == null){
					return;
				}
				LogUtils.e("dev_", xml);
				// A ResponseStatus answers a PUT; only those whose requestURL names the PTZ config
				// path are handled here.
				if (httpXmlInfo.contains("ResponseStatus")) {
					RESPONSESTATUS status = XmlUtils.parseResponse(xml);
					if (status.requestURL.contains(PUT_PTZ_SPEED_XML)) {
						exitDialog.dismiss();
						// Status "0" means success. The index is rebuilt from the Speed just sent
						// (for example, "2" gives row 3), and the cached DeviceInfo gets the same
						// 1-based value.
						if ("0".equals(status.statusCode)) {
							ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
							curIndex = Integer.parseInt(mPtz.Speed) + 1;
							resetIvs(curIndex);
							DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(deviceId);
							deviceInfo.ptzSpeed = curIndex;
						} else {
							// On failure the mark stays on the previous row.
							ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
						}
					}
				}else if (httpXmlInfo.contains(GET_PTZ_SUPPORT_XML)){
					mPtz = XmlUtils.parsePTZ(xml);
					exitDialog.dismiss();
					curIndex = Integer.parseInt(mPtz.Speed) + 1;
					resetIvs(curIndex);
				}
			// Control falls through from the device case into default, which does nothing.
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in regFilter so that broadcasts stop reaching this
		// fragment after it is destroyed.
		super.onDestroy();
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}
}
