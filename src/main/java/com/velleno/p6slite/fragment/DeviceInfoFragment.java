/*
 * Shows details for the device at a list position and can copy them to the clipboard. initData
 * registers a broadcast receiver, loads the device from FList, and, if it is online, asks
 * DevicesManage for device info, netcard info and network config while a waiting dialog is shown.
 * The answers arrive as broadcasts: device info fills model and version, network info sets the
 * mode, and netcfg fills the entry whose type matches that mode. If the dialog is still up after
 * 10 seconds, the handler toasts a timeout and finishes the activity. callback builds the
 * clipboard text from the values cached along the way.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.List;

public class DeviceInfoFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {

	private TextView tvDevModel, tvDevVersion, tvDevIp, tvDevMac, tvName, tvType, tvMask, tvGateway, tvDNS;
	private Dialog exitDialog;
	/**
	 * Index into FList. It must be set through setPosition before initData runs, or the wrong
	 * device is loaded.
	 */
	private int position;
	private SharedPreferences session;
	private boolean ipc = true;
	/**
	 * Stays empty until a RET_GET_NETWORK_INFO broadcast arrives. An empty mode falls into the
	 * wired branch when netcfg is parsed.
	 */
	private String mode = "";
	/**
	 * Bound to the main looper, so dialog, toast and finish calls run on the UI thread even when
	 * posted from timers.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SET_INFO_PREPARE:
					exitDialog.show();
					// The timeout fires only if nothing has dismissed the dialog within 10
					// seconds, such as a matching device info reply.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (exitDialog.isShowing()) {
								handler.sendEmptyMessage(TIME_OUT);
							}
						}
					}, 10 * 1000);
					break;
				case TIME_OUT:
					ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
					exitDialog.dismiss();
					mActivity.finish();
					break;
			}
		}
	};
	/**
	 * Hidden when the netcfg reply is not "ok".
	 */
	protected LinearLayout layoutIpMac;
	/**
	 * version, model and mac are cached from broadcasts so that callback can copy them later.
	 */
	private String version = "";
	private String model = "";
	private String mac = "";
	protected DeviceInfo dev;
	protected Activity mActivity;
	/**
	 * Value 0, which is the literal that actionAfterConn sends to trigger the timeout path.
	 */
	private static final int TIME_OUT = 0x00;
	private static final int SET_INFO_PREPARE = 0x01;

	public static final String TYPE_WIRE = "wire";
	public static final String TYPE_WIRELESS = "wireless";
	private static final String RESUME_OK = "ok";
	private static final String RESUME_NEED_REBOOT = "need_reboot";
	private static final String RESUME_OTHER_ERROR = "other error";

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflate(inflater, container);

		tvDevModel = (TextView) view.findViewById(R.id.frag_dev_info_model);
		tvDevVersion = (TextView) view.findViewById(R.id.frag_dev_info_version);
		tvDevIp = (TextView) view.findViewById(R.id.frag_dev_info_ip);
		tvDevMac = (TextView) view.findViewById(R.id.frag_dev_info_mac);
		tvName = (TextView) view.findViewById(R.id.frag_dev_info_name);
		tvType = (TextView) view.findViewById(R.id.frag_dev_info_type);
		tvMask = (TextView) view.findViewById(R.id.frag_dev_info_mask);
		tvGateway = (TextView) view.findViewById(R.id.frag_dev_info_gateway);
		tvDNS = (TextView) view.findViewById(R.id.frag_dev_info_dns);
		layoutIpMac = (LinearLayout) view.findViewById(R.id.frag_info_ip_mac_layout);
		return view;
	}

	/**
	 * Subclasses can return another layout, but it must contain every id that initView looks up.
	 */
	protected View inflate(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_dev_info, container, false);
	}

	@Override
	protected void initData() {
		// Must be assigned first, because regFilter and the dialog constructor both use mActivity.
		mActivity = getActivity();
		regFilter();
		dev = FList.getInstance().get(position);
		session = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// The dialog is built once. The back key can close it, but touching outside it cannot.
		if (exitDialog == null) {
			exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCancelable(true);
			exitDialog.setCanceledOnTouchOutside(false);
		}
		actionAfterConn();
	}

	private void actionAfterConn() {
		exitDialog.dismiss();
		if (dev.getStatus() == 1) { // 在线
			// These three calls only send requests. Results come back asynchronously through
			// receiver.
			DevicesManage.getInstance().getDeviceInfo(dev.getDid());
			DevicesManage.getInstance().getNetcardInfo(dev.getDid());
			DevicesManage.getInstance().getNetcfg(dev.getDid());
			tvName.setText(dev.getNickName());
			if (!exitDialog.isShowing()) {
				exitDialog.show();
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (exitDialog.isShowing()) {
						handler.sendEmptyMessage(0);
					}
				}
			}, 10000);
		} else {
			// For an offline device, the screen is closed right away and no requests are sent.
			ToastUtil.showToast(mActivity, mActivity.getString(R.string.device_offline));
			mActivity.finish();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action, result;
			// Only the netcfg case reads result.
			result = intent.getStringExtra("result");
			action = intent.getAction();
			switch (action) {
				case "com.welteren.gcd10000.RET_DEVICEINFO": {
					String did = intent.getStringExtra("DID");
					// Replies for other device ids are ignored. If dev is null, any reply is
					// accepted.
					if (dev != null && !did.equals(dev.getDid())) {
						break;
					}
					// Dismissing here turns the pending timeout runnable into a no-op, because it
					// checks isShowing.
					exitDialog.dismiss();
					version = intent.getStringExtra("version");
					model = intent.getStringExtra("model");
					tvDevModel.setText(model);
					// Only the displayed text is converted by ToDBC. The raw version is what
					// callback copies.
					tvDevVersion.setText(ToDBC(version));
				}
				break;
				case "com.welteren.gcd10000.RET_GET_NETCFG":
					if ("ok".equals(result)) {
						List<NetworkVO> networkVOList = (List<NetworkVO>) intent.getSerializableExtra("network");
						if (networkVOList == null) {
							break;
						}
						// Every entry of the matching type overwrites the views, so when several
						// match, the last one in the list wins.
						for (NetworkVO network : networkVOList) {
							if (TYPE_WIRELESS.equals(mode)) {
								if (TYPE_WIRELESS.equals(network.getType())) {
									String ip = network.getIp();
									mac = network.getMac();
									tvDevIp.setText(ip);
									tvDevMac.setText(mac);
									tvType.setText(getString(R.string.dev_info_type_wireless));
									tvMask.setText(network.getNetmask());
									tvGateway.setText(network.getGw());
									// The two DNS servers are joined with a comma, for example
									// "a,b".
									tvDNS.setText(network.getDns1() + "," + network.getDns2());
								}
							} else {
								if (TYPE_WIRE.equals(network.getType())) {
									String ip = network.getIp();
									mac = network.getMac();
									tvDevIp.setText(ip);
									tvDevMac.setText(mac);
									tvType.setText(getString(R.string.dev_info_type_wire));
									tvMask.setText(network.getNetmask());
									tvGateway.setText(network.getGw());
									tvDNS.setText(network.getDns1() + "," + network.getDns2());
								}
							}
						}
					} else {
						layoutIpMac.setVisibility(View.GONE);
					}
					break;
				case "com.welteren.gcd10000.RET_GET_NETWORK_INFO":
					String type = intent.getStringExtra("netcardType");
					if ("4G".equals(type)) {
						// A later "ok" netcfg reply that contains a wireless entry replaces this
						// label with the wireless type text.
						tvType.setText(mActivity.getString(R.string.cellular_network));
					}
					// wifi and 3G/4G/5G count as wireless. Anything else, including a missing
					// extra, counts as wired.
					if ("wifi".equals(type) || "3G".equals(type) || "4G".equals(type) || "5G".equals(type)) {
						mode = TYPE_WIRELESS;
					} else {
						mode = TYPE_WIRE;
					}
					break;
			}
		}
	};

	//全角转半角
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the ideographic space U+3000, which becomes an ASCII space (32).
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}

			// Full-width forms 65281–65374 are shifted down by 65248. For example, 65313
			// (full-width A) becomes 65.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	private void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welteren.gcd10000.RET_DEVICEINFO");
		filter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
		filter.addAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");

		// Registered through BroadcastUtils but unregistered directly on the activity in
		// onDestroy.
		BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
	}

	/**
	 * Call before the fragment's initData so that FList.get picks the intended device.
	 */
	public void setPosition(int position) {
		this.position = position;
	}


	public void setIpc(boolean ipc) {
		this.ipc = ipc;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Drops any pending timeout runnable or message so that none fires after the fragment
			// is gone.
			handler.removeCallbacksAndMessages(null);
		}
		if (receiver != null) {
			mActivity.unregisterReceiver(receiver);
		}
		//低功耗设备且不是重连进入时，手动登出
		if (dev.isLowPower && !mActivity.getIntent().getBooleanExtra("INTENT_RECONN_LOW_POWER", false)) {
			ReConnectManager.getInstance().logout();
		}
	}

	@Override
	public void callback() {
		if (dev == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(dev.getDid())) {
			sb.append("DID:").append(dev.getDid());
		}
		if (!TextUtils.isEmpty(version)) {
			sb.append("\nVersion:").append(version);
		}
		if (!TextUtils.isEmpty(model)) {
			sb.append("\nModel:").append(model);
		}
		if (TextUtils.isEmpty(mac)) {
			// If no netcfg reply has supplied a MAC, it falls back to the device record, and the
			// field keeps that value afterwards.
			mac = dev.mac;
		}
		// The MAC is left out for devices that DeviceUtils.is4GCard reports as 4G-card devices.
		if (!TextUtils.isEmpty(mac) && !DeviceUtils.is4GCard(dev)) {
			sb.append("\nMac:").append(mac);
		}
		if (!TextUtils.isEmpty(dev.iccid)) {
			sb.append("\nICCID:").append(dev.iccid);
		}
		if (!TextUtils.isEmpty(dev.imei)) {
			sb.append("\nIMEI:").append(dev.imei);
		}
		if (dev.isDeviceShared) {
			// For shared devices, attr3 is parsed as an int. Zero copies the logged-in account
			// from preferences, a positive value copies dev.host, and an empty attr3 adds no Host
			// line.
			if (!TextUtils.isEmpty(dev.getAttr3()) && Integer.parseInt(dev.getAttr3()) == 0) {
				String username = session.getString("username", "");
				String account = "";
				boolean thirdLogin = session.getBoolean("thirdLogin", false);
				// A third-party login, or a username longer than 26 characters (for example 27),
				// uses the "account" preference instead of "username".
				if (thirdLogin || (!TextUtils.isEmpty(username) && username.length() > 26)) {
					account = session.getString("account", "");
				} else {
					account = session.getString("username", "");
				}
				sb.append("\nHost:").append(account);
			} else if (!TextUtils.isEmpty(dev.getAttr3()) && Integer.parseInt(dev.getAttr3()) > 0) {
				sb.append("\nHost:").append(dev.host);
			}
		}
		ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		String str = sb.toString();
		// The text is written both with setText and as a plain-text primary clip with no label.
		cm.setText(str);
		cm.setPrimaryClip(ClipData.newPlainText(null, str));
		ToastUtil.showToast(getActivity(), getResources().getString(R.string.dev_info_copy_success));
	}
}
