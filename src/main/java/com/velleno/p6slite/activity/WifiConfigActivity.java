/*
 * Lets the user pick one of the Wi-Fi networks a device can see and sends it that network's
 * password. On start it asks the device for its capabilities, its access point list and its
 * network config. The wireless interface's MAC then triggers a Wi-Fi info request whose reply
 * supplies the random token. A chosen network and password go to the device encoded with that
 * token, and a matching success reply saves the password locally, moves the phone onto the same
 * network using the latest scan results and opens the result screen. A cancel-proof progress
 * dialog plus a 10 second runnable on the handler track each pending request.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.WifiConfigAdapter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialog;
import com.velleno.p6slite.view.WifiCustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiConfigActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Device id taken from the launching intent; every device command and the result screen use
	 * it.
	 */
	private  String did;
	/**
	 * MAC of the device's "wireless" interface, filled from the network config reply and later
	 * compared with the MAC in the set-Wi-Fi reply.
	 */
	private  String mac;
	/**
	 * Token from the Wi-Fi info reply; it is prefixed to the password before encoding and must
	 * match the token echoed in the set-Wi-Fi reply.
	 */
	private  String random;
	private  ImageView wifiRefresh;
	private  List<APListVO> m_APListVOs;
	private  WifiConfigAdapter wifiConfigAdapter;

	private static final String GET_DEVCAP = "GET /System/DeviceCap";
	/**
	 * Shows the progress dialog and starts the 10 second timeout.
	 */
	private static final int GET_WIFI_INFO_PREPARE = 130;
	/**
	 * Sent by the timeout runnable when the progress dialog is still up.
	 */
	private static final int GET_WIFI_INFO_FINISHED = 140;
	private Dialog exitDialog;

	private TextView mTitle;
	private ImageView mLeftBtn;
	private ImageView mRightBtn;
	private String wifiName;
	private String wifiPassword;
	private ListView m_listView;
	/**
	 * Saved entries of the form name + "_apwifi" + password, at most 10, loaded from shared
	 * preferences.
	 */
	private List<String> wifiNameAndPasswordLists;
	/**
	 * Network names cut from wifiNameAndPasswordLists in the same order, so an index here finds
	 * the matching saved entry.
	 */
	private List<String> ap_wifiNameLists;
	private WifiManager wifiManager;
	/**
	 * Stays -1 until the scan result loop assigns 0, 1 or 2, and only then are the password and
	 * type passed to the result screen.
	 */
	private int wifiType = -1;

	private boolean isDeviceExist = false;


	/**
	 * Handles the device replies registered in regFilter; each case reads the "result" extra and
	 * acts only on "ok" unless noted.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String result = intent.getStringExtra("result");
			switch (action) {
			case "com.welteren.gcd10000.RET_GET_AP_LIST":   //获取手机连接设备的AP热点，不做

				break;
			case "com.welteren.gcd10000.RET_GET_WIFI_INFO":

				if ("ok".equals(result)) {
					random = intent.getStringExtra("random");
				}

				break;
			case "com.welteren.gcd10000.RET_SET_WIFI_INFO":

				if ("ok".equals(result)) {
					// A success reply also ends the pending timeout, so the queued runnable is
					// removed.
					exitDialog.dismiss();//重发一次902后dialog是显示着的，需要dismiss
					handler.removeCallbacks(runnable);

					String mac = intent.getStringExtra("mac");
					String ssid = intent.getStringExtra("ssid");
					String random = intent.getStringExtra("random");
					// The reply counts only if MAC, SSID and token all equal the values this
					// screen sent; otherwise the result screen opens with failure.
					if (mac.equals(WifiConfigActivity.this.mac) && ssid.equals(WifiConfigActivity.this.wifiName) && random.equals(WifiConfigActivity.this.random)){
						if (wifiPassword != null && wifiPassword.length()>0){
							//保存密码到sharedPre
							String wifiNamePassword = wifiName+"_apwifi"+wifiPassword;
							// For "Home" and "abc123" the entry is "Home_apwifiabc123"; an
							// identical entry is not saved again.
							if (!wifiNameAndPasswordLists.contains(wifiNamePassword)){
								// A known name with a new password replaces the entry at the same
								// index, keeping both lists aligned.
								if (ap_wifiNameLists.contains(wifiName)){//设置的WiFi密码已存在，直接更新
									wifiNameAndPasswordLists.set(ap_wifiNameLists.indexOf(wifiName), wifiNamePassword);
								}else {
									// At 10 entries the oldest, at index 0, is dropped before
									// adding.
									if (wifiNameAndPasswordLists.size()>=10)
										wifiNameAndPasswordLists.remove(0);
									wifiNameAndPasswordLists.add(wifiNamePassword);
								}
								SharedPreferenceUtil.saveArray(getApplicationContext(), wifiNameAndPasswordLists);
							}
						}

						//链接wifi
						if (wifiManager != null){
							LogUtils.e("ap_", "wifi change by scanresult");
							// The phone leaves its current network first, then joins the chosen
							// one if the last scan saw it.
							wifiManager.disableNetwork(wifiManager.getConnectionInfo().getNetworkId());//disable 手机的wifi
							if (listSource!=null && listSource.size()>0) {
								for (int i = 0; i < listSource.size(); i++) {
									ScanResult wifi = listSource.get(i);
									String ssid_ = wifi.SSID;
									// wifiType is assigned for every scan entry, so after the loop
									// it holds the type of the last entry in listSource.
									wifiType = getType(wifi);
									if (ssid_ != null && ssid_.equalsIgnoreCase(wifiName)) {
										// SSIDs match ignoring case; an existing configuration
										// keeps its networkId, otherwise a networkId of -1 makes
										// it get added to get one.
										WifiConfiguration wifiInfo = NetworkUtils.configWifiInfo(WifiConfigActivity.this, wifiName, wifiPassword, wifiType);
										int netID = wifiInfo.networkId;
										if (netID == -1) {
											netID = wifiManager.addNetwork(wifiInfo);
										}
										// Passing true asks the system to disable the other
										// configured networks.
										boolean b = wifiManager.enableNetwork(netID, true);
										LogUtils.e("ap_", "wifi change by scanresult" + b);
									}
								}
							}
						}
						startActivity2class(true,false);
					} else {
						startActivity2class(false,false);
					}
				} else {
					startActivity2class(false,false);
				}

				break;

			case "com.welteren.gcd10000.RET_GET_NETCFG":

				if ("ok".equals(result)) {
					// The first interface of type "wireless" supplies the MAC, and the Wi-Fi info
					// request that yields the token needs it.
					List<NetworkVO> networkVOs = (List<NetworkVO>) intent.getSerializableExtra("network");
					for (NetworkVO n : networkVOs) {
						if (n.getType().equals("wireless")) {
							WifiConfigActivity.this.mac = n.getMac();
							DevicesManage.getInstance().getWifiInfo(did, WifiConfigActivity.this.mac);
							break;
						}
					}
				}

				break;

			case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":

				String http = intent.getStringExtra("http");
				// checkInvalid returns false for an unusable reply, which is dropped.
				if (!HttpUtils.checkInvalid(http)) {// 非法的http
					return;
				}

				String resultXML = HttpUtils.getResponseXML(http);
				String httpInfo = HttpUtils.getHttpXmlInfo(resultXML);
				if (httpInfo == null) {
					return;
				}
				String deviceId = intent.getStringExtra("deviceId");

				if (httpInfo.contains("Device")) {
					DEV_CAP dev_cap = XmlUtils.parseCAP(resultXML);
					if (dev_cap != null && dev_cap.isShakingHead != null) {
						// The flag is set only for this screen's device and only to true; a
						// "false" capability leaves it unchanged.
						if (deviceId.equalsIgnoreCase(did) && dev_cap.isShakingHead.equalsIgnoreCase("true")) {//摇头机
							FList.getInstance().getDeviceInfoById(did).isShakingHead = true;
						}
					}
				} else if (httpInfo.contains("WIFIAccessPointList")) {
					List<APListVO> apListVOs = XmlUtils.parseWIFIList(resultXML);
					// The list has arrived, so the dialog closes; the still-posted runnable then
					// does nothing because it checks isShowing.
					exitDialog.dismiss();
					handler.removeMessages(GET_WIFI_INFO_FINISHED);
					m_APListVOs.clear();
					m_APListVOs.addAll(apListVOs);

					// Networks whose name has a saved password are marked so a click can prefill
					// it.
					for (APListVO apListVO: m_APListVOs) {
						String apName = apListVO.getSsid();
						if (ap_wifiNameLists.contains(apName)){
							apListVO.setSavePassword(true);
						}
					}

					// Strongest signal first; the adapter shares this list, so the notify redraws
					// it.
					Collections.sort(m_APListVOs, new WifiComparatorUp());
					wifiConfigAdapter.notifyDataSetChanged();
					if (m_APListVOs.isEmpty()){
						Toast.makeText(WifiConfigActivity.this, R.string.no_get_wifi, Toast.LENGTH_LONG).show();
					}else
						Toast.makeText(WifiConfigActivity.this, R.string.get_wifi_success, Toast.LENGTH_LONG).show();
				}

				break;

			// Closes this screen once another part of the app reports the device set up.
			case "SET_APDEVICE_SUCCESS":

				finish();

				break;
			default:
				break;
			}
		}

	};
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Every PREPARE posts its own 10 second runnable; a refresh or a new password send
			// adds another.
			case GET_WIFI_INFO_PREPARE:
				exitDialog.show();
				handler.postDelayed(runnable, 10000);
				break;

			case GET_WIFI_INFO_FINISHED:
				//AP设备状态检测
				if (WifiConfigActivity.this==null || WifiConfigActivity.this.isFinishing())
					return;

				// Only acts if nothing dismissed the dialog in the meantime, i.e. no reply
				// arrived.
				if (exitDialog.isShowing()) {
					exitDialog.dismiss();
					String ssid = NetworkUtils.getSSIDByNetWorkId(WifiConfigActivity.this);
					// The phone is still on a network whose name starts with "ZWAP_"; if mobile
					// data is also connected, a dialog offers the data roaming settings.
					if (ssid.startsWith("ZWAP_")) {
						if (NetworkUtils.checkMobileConn(WifiConfigActivity.this)){
							final CustomDialog dialog = new CustomDialog(WifiConfigActivity.this, R.style.CommonDialogStyle, R.layout.dialog_close_mobile);
							dialog.setCanceledOnTouchOutside(true);
							dialog.setCancelable(true);
							dialog.show();
							dialog.findViewById(R.id.mobile_set).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
									startActivity(intent);
									dialog.dismiss();
								}
							});
							dialog.findViewById(R.id.mobile_not).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									dialog.dismiss();
								}
							});
						}else {
							Toast.makeText(WifiConfigActivity.this, R.string.request_timeout, Toast.LENGTH_LONG).show();
							// Without mobile data the request is reported as timed out and a
							// broadcast asks for this device's status to be refreshed.
							refreshDeviceStatus(did);
						}
					} else {
						// Shown when the phone's network name lacks the "ZWAP_" prefix.
						Toast.makeText(WifiConfigActivity.this, R.string.ap_disconn, Toast.LENGTH_LONG).show();
					}
				}

				break;

			default:
				break;
			}
		}

	};

	/**
	 * Timeout check for the progress dialog, run 10 seconds after each PREPARE.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (exitDialog.isShowing()) {
				handler.sendEmptyMessage(GET_WIFI_INFO_FINISHED);
			}
		}
	};

	@Override
	protected int getLayoutId() {
		// Returns 0 here; the layout is set through the Bundle overload below instead.
		return 0;
	}

	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wifi_setting);
	}

	@Override
	public void setUpView() {
		// The cast picks the Bundle overload, which inflates activity_wifi_setting, rather than
		// the framework's int or View forms.
		setContentView((Bundle) null);
		mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
		mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
		mTitle = (TextView) findViewById(R.id.tv_top_title);
		wifiRefresh = (ImageView) findViewById(R.id.iv_wifiRefresh);
		m_listView = (ListView) findViewById(R.id.lv_wifi_info);
	}

	@Override
	public void setUpListeners() {

		mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setVisibility(View.GONE);
		mTitle.setText(getString(R.string.dev_wifi_set));
		wifiRefresh.setOnClickListener(this);

		// Receivers are registered before any request is sent so no reply is missed.
		regFilter();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		registerReceiver(mBroadcastReceiver, intentFilter);
		m_APListVOs = new ArrayList<>();
		wifiConfigAdapter = new WifiConfigAdapter(this, m_APListVOs);
		m_listView.setAdapter(wifiConfigAdapter);
		m_listView.setOnItemClickListener(this);


		// The dialog cannot be cancelled by back, so only a reply or the timeout closes it.
		if (exitDialog==null) {
			exitDialog = new Dialog(this, R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCancelable(false);
		}

		Intent intent = getIntent();
		if (intent != null) {
			did = intent.getStringExtra("did");
			isDeviceExist = intent.getBooleanExtra("isDeviceExist", false);
			if (did!=null) {
				// The capability and access point list replies both arrive as
				// GET_SET_CONFIG_BY_HTTP broadcasts.
				handler.sendEmptyMessage(GET_WIFI_INFO_PREPARE);
				DevicesManage.getInstance().cmd902(did, GET_DEVCAP, "");
				DevicesManage.getInstance().cmd902(did, "GET /Network/Interfaces/2/WIFIAccessPointList", "");
			}
		}

		// The network config reply leads to the MAC and then the token, both needed before a
		// password can be sent.
		DevicesManage.getInstance().getNetcfg(did);

		wifiNameAndPasswordLists = SharedPreferenceUtil.loadArray(getApplicationContext());
		ap_wifiNameLists = new ArrayList<>();
		for (String wifiNamePassword:
				wifiNameAndPasswordLists) {
			// Each entry is cut at its first "_apwifi": "Home_apwifiabc123" gives "Home".
			String wifiName = wifiNamePassword.substring(0, wifiNamePassword.indexOf("_apwifi"));
			ap_wifiNameLists.add(wifiName);
		}

		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Scan results arrive in mBroadcastReceiver and are used only when the phone reconnects.
		wifiManager.startScan();
	}

	@Override
	public void onClick(View view) {
		// Rapid repeated taps are ignored.
		if (DoubleClickAble.isFastDoubleClick()) return;
		switch (view.getId()) {
			case R.id.iv_left_back:
				finish();
				break;

			case R.id.iv_wifiRefresh:
				// A queued PREPARE is removed first so the dialog is not shown twice for one tap.
				handler.removeMessages(GET_WIFI_INFO_PREPARE);
				handler.sendEmptyMessage(GET_WIFI_INFO_PREPARE);
				DevicesManage.getInstance().cmd902(did, "GET /Network/Interfaces/2/WIFIAccessPointList", "");

				break;
			default:
				break;
		}
	}

	private void regFilter() {

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welteren.gcd10000.RET_GET_AP_LIST");
		filter.addAction("com.welteren.gcd10000.RET_GET_WIFI_INFO");
		filter.addAction("com.welteren.gcd10000.RET_SET_WIFI_INFO");
		filter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
		filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
		filter.addAction("SET_APDEVICE_SUCCESS");

		// From Android 13 the receiver is registered as not exported, so only this app's
		// broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

	}

	@Override
	protected void onDestroy() {
		if (exitDialog!=null){
			exitDialog.dismiss();
		}
		// Both receivers are unregistered before super, matching the two registrations in
		// setUpListeners.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (mBroadcastReceiver !=null)
			unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Latest scan results; empty until the first SCAN_RESULTS_AVAILABLE_ACTION.
	 */
	private List<ScanResult> listSource = new ArrayList<>();
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
				LogUtils.e("dev_", "SCAN_RESULTS_AVAILABLE_ACTION");
				listSource = wifiManager.getScanResults();
				// An empty scan waits 500 ms and starts another, so scanning repeats until results
				// appear.
				if (listSource.size()<=0) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					wifiManager.startScan();
				}
			}
		}
	};
	/**
	 * Orders by the numeric signal string, higher first: for 40 and 70, compare returns 1, placing
	 * 70 before 40; it never returns 0.
	 */
	public static class WifiComparatorUp implements Comparator<APListVO> {
		@Override
		public int compare(APListVO lhs, APListVO rhs) {
			if(Integer.parseInt(lhs.getSignal()) <= Integer.parseInt(rhs.getSignal())) {
				return 1;
			} else
				return -1;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		APListVO apListVO = m_APListVOs.get(i);
		wifiName = m_APListVOs.get(i).getSsid();
		if (apListVO.isSavePassword()){
			// The password is the text after the first "_apwifi": "Home_apwifiabc123" gives
			// "abc123".
			String wifiNamePassword = wifiNameAndPasswordLists.get(ap_wifiNameLists.indexOf(wifiName));
			wifiPassword = wifiNamePassword.substring(wifiNamePassword.indexOf("_apwifi")+"_apwifi".length());
			showAlertDialog(wifiName, wifiPassword);
		}else
			showAlertDialog(wifiName, "");
	}

	/**
	 * Asks for the password, prefilling savePassword when it is not empty, and sends it to the
	 * device on OK.
	 */
	public void showAlertDialog(String wifiName, String savePassword){

		final WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(this);
		builder.setMessage(wifiName);
		builder.setTitle(getString(R.string.input_wifi_password));

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// A null or empty entry is sent as an empty password.
				wifiPassword = builder.getWifiPassword();
				if (wifiPassword == null || wifiPassword.length() == 0) {
					wifiPassword = "";
				}

				dialog.dismiss();
				//连接wifi
				String orValue = random + ":" + wifiPassword;//密码规则
				DevicesManage.getInstance().setWifiInfo(did, mac, WifiConfigActivity.this.wifiName, random, Base64Util.encode(orValue.getBytes()));
				handler.removeMessages(GET_WIFI_INFO_PREPARE);
				handler.sendEmptyMessage(GET_WIFI_INFO_PREPARE);//链接wifi

			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final WifiCustomDialog dialog = builder.create();
		// The password is set after create, so the dialog's field exists.
		if (!savePassword.equals(""))
			builder.setWifiPassword(savePassword);
		dialog.show();

		//弹出输入法,延迟150ms
		Timer timer = new Timer();
		// The keyboard opens 150 ms after the dialog shows, and the Timer thread posts that step
		// back to the UI thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						builder.showKeyboard();//弹出软键盘的代码
					}
				});
			}
		}, 150);
	}

	/**
	 * Every shown call passes false for isAP, while the "isAP" extra is always the string "true".
	 */
	private void startActivity2class(Boolean result, boolean isAP){
		Intent intent2 = new Intent(WifiConfigActivity.this, WifiConfigResultActivity.class);
		intent2.putExtra("setWifiInfo", result);
		intent2.putExtra("isSetAP", isAP);
		intent2.putExtra("setWifi", wifiName);
		intent2.putExtra("isAP", "true");
		if (wifiType != -1){
			intent2.putExtra("wifiPassword",wifiPassword);
			intent2.putExtra("wifiType",wifiType);
		}

		if (isDeviceExist)
			intent2.putExtra("isDeviceExist", isDeviceExist);

		intent2.putExtra("DID", did);
		startActivity(intent2);
	}

	/**
	 * Broadcast through the application context with this device id so listeners refresh its
	 * status.
	 */
	private void refreshDeviceStatus(String did){
		Intent intent = new Intent();
		intent.putExtra("DID", did);
		intent.setAction("DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS");
		MyApplication.app.sendBroadcast(intent);
	}

	/**
	 * Checks "WPA" before "WEP"; the 2, 1 or 0 returned is passed to NetworkUtils.configWifiInfo
	 * and to the result screen.
	 */
	private int getType(ScanResult wifi) {
		if (wifi.capabilities.contains("WPA")) {
			return 2;
		} else if (wifi.capabilities.contains("WEP")) {
			return 1;
		} else {
			return 0;
		}
	}
}
