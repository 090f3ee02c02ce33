/*
 * Lets the user add one channel to a parent device by hand, choosing the TUTK, ZWP2P or P6S
 * protocol and entering either a device id or an IP address with a port. On save,
 * jumo2TongDaoManager validates the fields for the chosen protocol, builds a one-element JSON
 * array and passes it to DevicesManage.setChanelList for the parent id read from the launching
 * intent. The handler then shows a non-cancelable wait dialog with a 5 or 10 second timeout. The
 * broadcast receiver closes that dialog when the result arrives, and on "ok" announces success and
 * finishes the activity.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.view.SpinerPopWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is split between the protocol text in edts and the value flag; lockUnlock keeps the
 * enabled fields, input filters and visible rows in step with that flag.
 */
public class AddChannalByHandActivity extends BaseActivity implements OnClickListener {

	private TextView edts;
	private EditText edtNickName, edtUID, edtIP, edtPort, edtUserName, edtSecurityCode;
	private Context mContext;
	/**
	 * True only while P6S (IP and port) is selected; false means id mode for TUTK and ZWP2P.
	 */
	private boolean value = false;
	private LinearLayout liner_uid, liner_ip;
	private TextView textViewtxtDID, mode;
	/**
	 * did is the parent device id ("mydid" extra) and is the target of setChanelList; ch is the
	 * zero-based channel index from the "ch" extra.
	 */
	private String did, ch;
	private Dialog exitDialog;
	public static final int RESULT_CODE_CAMERA_ADD_BY_HAND = 10007;
	public static final String TUTK = "TUTK";
	public static final String P6S = "P6S";
	public static final String ZWP2P = "ZWP2P";

	private static final int SEARCH_PREPARE = 100;
	private static final int SEARCH_FINISHED = 120;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_channal_by_hand;
	}

	@Override
	public void setUpView() {
		initViews();
		initDatas();
		initSpiner();

		// Runs after initDatas so a prefilled id or protocol from the intent overrides the
		// defaults set there.
		setUID();
	}

	/**
	 * Prefills from the intent in two ways. A "did" extra picks the protocol by length: exactly 20
	 * characters selects TUTK and shorter selects ZWP2P. Otherwise the "UID"/"IP" pair is used,
	 * but only when the UID has at most 20 characters.
	 */
	private void setUID() {
		Intent it = getIntent();

		if (it != null) {
			String tmpDid = it.getStringExtra("did");
			if (tmpDid != null) {
				if (tmpDid.length() == 20) {
					edtUID.setText(tmpDid);
					// The protocol label is set directly without calling lockUnlock; both TUTK and
					// ZWP2P use id mode, which is the default value of false.
					edts.setText("TUTK");
					return;
				}else if(tmpDid.length() < 20){
					edtUID.setText(tmpDid);
					edts.setText(ZWP2P);
					return;
				}else {
					Toast.makeText(this,""+tmpDid, Toast.LENGTH_LONG).show();
				}
			}
		}

		if (getIntent() != null) {
			String uid1 = getIntent().getStringExtra("UID");
			String ip = getIntent().getStringExtra("IP");
			if (uid1 != null) {
				if (uid1.length() <= 20 ) {
					edtUID.setText(uid1);
					edtIP.setText(ip);
				}else {
					Toast.makeText(this, uid1+" "+ip, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private List<String> edts_list;
	private SpinerPopWindow<String> mSpinerPopWindow_edts;
	/**
	 * The list order matters, because itemClickListener_edts maps the clicked position straight
	 * back into edts_list.
	 */
	private void initSpiner() {
		edts_list = new ArrayList<String>();
		edts_list.add("TUTK");
		edts_list.add(ZWP2P);
		edts_list.add("P6S");

		edts.setOnClickListener(clickListener);
		mSpinerPopWindow_edts = new SpinerPopWindow<String>(this, edts_list, itemClickListener_edts);
		mSpinerPopWindow_edts.setOnDismissListener(dismissListener_edts);
	}
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.edts: // 选择类型
				mSpinerPopWindow_edts.setWidth(edts.getWidth());
				mSpinerPopWindow_edts.showAsDropDown(edts);
				setTextImage_edts(R.drawable.icon_up);
				break;

			default:
				break;
			}
		}
	};
	private OnItemClickListener itemClickListener_edts = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			mSpinerPopWindow_edts.dismiss();
			edts.setText(edts_list.get(pos));

			// Both id protocols switch to id mode with the same DID label; only P6S switches to IP
			// mode.
			if (edts.getText().toString().trim().equals("TUTK") || edts.getText().toString().trim().equals(ZWP2P)) {
				value = false;
				lockUnlock(value);
				
				if (edts.getText().toString().trim().equals("TUTK")) {
					textViewtxtDID.setText(getString(R.string.DID));
				}else if (edts.getText().toString().trim().equals(ZWP2P)) {
					textViewtxtDID.setText(getString(R.string.DID));
				}
			}else if (edts.getText().toString().trim().equals("P6S")) {
				value = true;
				lockUnlock(value);
			}
		}
	};
	private OnDismissListener dismissListener_edts = new OnDismissListener() {
		@Override
		public void onDismiss() {
			setTextImage_edts(R.drawable.icon_down);
		}
	};

	private void initDatas() {
		setCommonTitle(R.string.add_device_manual);
		setRightImage(R.drawable.iv_save);
		commonTitle.resetRightMargin();
		// Applies the initial id-mode layout before any protocol is chosen, and registers the
		// result receiver early so no reply is missed.
		lockUnlock(value);
		regFilter();
		Intent it = getIntent();
		if (it != null) {
			ch = it.getStringExtra("ch");
			did = it.getStringExtra("mydid");
			String text = getString(R.string.channel_manager_ch);
			// Drops the last character of the localized channel label and appends the one-based
			// channel number; for example, ch "2" gives the label prefix followed by 3.
			text = text.substring(0, text.length() - 1);
			edtNickName.setText(text + (Integer.parseInt(ch) + 1));
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void initViews() {
		mode = (TextView) findViewById(R.id.mode);
		edts = (TextView) findViewById(R.id.edts);
		edtNickName = (EditText) findViewById(R.id.edtNickName);
		edtUID = (EditText) findViewById(R.id.edtUID);
		edtIP = (EditText) findViewById(R.id.edtIp);
		edtPort = (EditText) findViewById(R.id.edtPort);
		edtUserName = (EditText) findViewById(R.id.edtUserName);
		edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);
		mContext = this;
		liner_uid = (LinearLayout) findViewById(R.id.liner_uid);
		liner_ip = (LinearLayout) findViewById(R.id.liner_ip);
		textViewtxtDID = (TextView) findViewById(R.id.textViewtxtDID);

		((CheckBox) findViewById(R.id.cb_show_password)).setOnCheckedChangeListener((compoundButton, b) -> {
			if (b) {
				// Showing or hiding the password replaces the transformation, which moves the
				// cursor, so the cursor is then put back at the end of the text.
				edtSecurityCode.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				edtSecurityCode.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			if (edtSecurityCode.getText() != null) {
				edtSecurityCode.setSelection(edtSecurityCode.getText().length());
			}
		});
	}

	@Override
	public void setUpListeners() {
	}

	@Override
	protected void clickRight() {
		jumo2TongDaoManager();
	}
	
	@Override
	public void onClick(View v) {
		if (DoubleClickAble.isFastDoubleClick()) {
			return;
		}
	}

	/**
	 * The stored port and mode come from the protocol, not from the fields: ZWP2P always sends
	 * port 6060 with mode "uid", TUTK sends 10000 with "uid", and only P6S reads the port field
	 * and sends "ip". The protocol name is lowercased here, so "proto" goes out as, for example,
	 * "tutk".
	 */
	private void jumo2TongDaoManager() {
		String devicename = edtNickName.getText().toString();
		String uid = edtUID.getText().toString().trim();
		String ipc_address = edtIP.getText().toString().trim();
		String port = edtPort.getText().toString().trim();
		String mode1 = mode.getText().toString().trim().toLowerCase();
		String edts1 = edts.getText().toString().trim().toLowerCase();

		if (edts1.equalsIgnoreCase(ZWP2P)) {
			port = "6060";
			mode1 = "uid";
		}else if(edts1.equalsIgnoreCase(TUTK)){
			port = "10000";
			mode1 = "uid";
		}else if (edts1.equalsIgnoreCase(P6S)) {
			port = edtPort.getText().toString().trim();
			mode1 = "ip";
		}
		
		String username = edtUserName.getText().toString().trim();
		String password = edtSecurityCode.getText().toString().trim();

		if (TextUtils.isEmpty(devicename)) {
			Toast.makeText(this, getText(R.string.tips_camera_name), Toast.LENGTH_SHORT).show();
			return;
		}

		// Checks run in a fixed order and stop at the first failure: name, then the mode-specific
		// fields, then username, then the parent-id clash.
		if (value) {
			if (TextUtils.isEmpty(ipc_address)) {
				Toast.makeText(this, R.string.ip_infomation, Toast.LENGTH_SHORT).show();
				return;
			}
			// IP mode needs a dotted IPv4 address that passes isIP and a non-empty port; the
			// username is checked after this.
			if (!isIP(ipc_address)) {
				Toast.makeText(this, R.string.ip_error, Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(port)) {
				Toast.makeText(this, R.string.port_infomation, Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			if (TextUtils.isEmpty(uid)) {
				Toast.makeText(this, getText(R.string.tips_dev_uid), Toast.LENGTH_SHORT).show();
				return;
			}else if (edts1.equalsIgnoreCase(ZWP2P) && (uid.length() != 19 && uid.length() != 17 || uid.split("-").length != 3)) {
				Toast.makeText(this, R.string.did_error, Toast.LENGTH_SHORT).show();
				return;
			}else if (edts1.equalsIgnoreCase(TUTK) && uid.length() != 20) {
				Toast.makeText(this, R.string.did_error, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, getText(R.string.tips_dev_acc), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// A channel may not use the parent device's own id.
		if (uid.equals(did)) {
			Toast.makeText(this, getText(R.string.not_support_addNativeDid), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The message is queued, so the wait dialog is built on a later main-loop turn, after
		// setChanelList below has been called.
		handler.sendEmptyMessage(SEARCH_PREPARE);
		final JSONObject object = new JSONObject();
		try {
			// A missing channel index is sent as channel "0".
			if (ch == null) {
				object.put("ch", "0");
			} else {
				object.put("ch", "" + ch);
			}
			object.put("mode", mode1);// "ip" : "uid"
			object.put("operate", "add");
			object.put("uid", uid);
			object.put("proto", edts1);
			object.put("username", username);
			object.put("password", password);
			object.put("ipc_address", "" + ipc_address);
			object.put("port", port);
			object.put("devicename", "");
			object.put("mac", "");

			final JSONArray myJsonArray = new JSONArray();
			myJsonArray.put(object);

			addChannelByHand(myJsonArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the whole array under the "all" key for the parent id. Without a parent id, nothing is
	 * sent and only a toast is shown.
	 */
	private void addChannelByHand(String myJsonArray) {
		if (did != null) {
			DevicesManage.getInstance().setChanelList(did, "all", myJsonArray);
		} else {
			Toast.makeText(mContext, "did不能为空", Toast.LENGTH_LONG).show();
		}
	}

	private void setTextImage(int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 一定要画边距,否则小箭头显示不出来
		mode.setCompoundDrawables(null, null, drawable, null);
	}
	
	private void setTextImage_edts(int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 一定要画边距,否则小箭头显示不出来
		edts.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * Switches between the two entry modes. The filter that returns "" for inserted text, and puts
	 * the replaced range back when the source is empty (a deletion), stops typing from changing
	 * that field. Filters that return null accept input unchanged. true locks the id field and
	 * opens IP and port, prefilling port 6060; false does the reverse.
	 */
	private void lockUnlock(boolean tofalse) {
		if (tofalse) {
			edtUID.setFilters(new InputFilter[] { new InputFilter() {
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					if (source.length() < 1)
						return dest.subSequence(dstart, dend);
					return "";
				}
			} });
			edtIP.setFilters(new InputFilter[] { new InputFilter() {
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					return null;
				}
			} });

			edtPort.setFilters(new InputFilter[] { new InputFilter() {
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					return null;
				}
			} });

			edtUID.setEnabled(false);
			edtIP.setEnabled(true);
			edtPort.setEnabled(true);

			liner_uid.setVisibility(View.GONE);
			liner_ip.setVisibility(View.VISIBLE);
			
			edtPort.setText("6060");
		} else {
			edtUID.setFilters(new InputFilter[] { new InputFilter() {
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					return null;
				}
			} });
			edtIP.setFilters(new InputFilter[] { new InputFilter() {
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					if (source.length() < 1)
						return dest.subSequence(dstart, dend);
					return "";
				}
			} });

			edtPort.setFilters(new InputFilter[] { new InputFilter() {
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					if (source.length() < 1)
						return dest.subSequence(dstart, dend);
					return "";
				}
			} });

			edtUID.setEnabled(true);
			edtIP.setEnabled(false);
			edtPort.setEnabled(false);

			liner_uid.setVisibility(View.VISIBLE);
			liner_ip.setVisibility(View.GONE);
		}
	}

	//添加通道结果的广播接收器
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.welteren.gcd10000.SET_FRONT_DEVICE_LIST")) {
				if (exitDialog.isShowing()) {
					exitDialog.dismiss();
				}
				String result = intent.getStringExtra("result");
				if ("ok".equals(result)) {
					// Announces success to other listeners through an application-wide broadcast
					// before finishing.
					Intent intent1 = new Intent();
					intent1.setAction(RET_SET_CODEC_CFG_SUCCESS);
					MyApplication.app.sendBroadcast(intent1);
					finish();
				} else if ("auth failure".equals(result)) {
					Toast.makeText(mContext, R.string.channel_validation_errors, Toast.LENGTH_LONG).show();
				} else if ("Invalid channel".equals(result)) {
					Toast.makeText(mContext, R.string.wrong_channel_number, Toast.LENGTH_LONG).show();
				} else if ("other error".equals(result)) {
					Toast.makeText(mContext, R.string.tips_connect_fail, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	private static final String RET_SET_CODEC_CFG_SUCCESS = "AddChannalByHandActivity_RET_SET_CODEC_CFG_SUCCESS";
	/**
	 * Runs on the main looper, so the dialog and toasts are touched only on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEARCH_PREPARE:
				// The dialog is created once and reused for every later save.
				if (exitDialog == null) {
					exitDialog = new Dialog(mContext, R.style.CommonDialogStyle);
					exitDialog.setContentView(R.layout.dialog_layout);
					Window win = exitDialog.getWindow();
					win.setBackgroundDrawableResource(R.color.cache);
					exitDialog.setCancelable(false);
				}
				exitDialog.show();
				
				// P6S is given 10 seconds and the other protocols 5 seconds. The timeout acts only
				// if the dialog is still showing, meaning no result broadcast has dismissed it.
				if (edts.getText().toString().equals(P6S)) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (exitDialog.isShowing()) {
								handler.sendEmptyMessage(SEARCH_FINISHED);
							}
						}
					}, 10000);
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (exitDialog.isShowing()) {
								handler.sendEmptyMessage(SEARCH_FINISHED);
							}
						}
					}, 5000);
				}
				break;
			// Reports a timeout only while the dialog is still up, so a late timer after a real
			// reply does nothing.
			case SEARCH_FINISHED:
				if (exitDialog.isShowing()) {
					Toast.makeText(mContext, R.string.request_timeout, Toast.LENGTH_LONG).show();
					exitDialog.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * The flag lets onDestroy unregister exactly once.
	 */
	public void regFilter() {
		isRegFilter = true;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.welteren.gcd10000." + "SET_FRONT_DEVICE_LIST");
		BroadcastUtils.regBroadcastReceiver(mContext, receiver, intentFilter);
	}

	private boolean isRegFilter = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isRegFilter) {
			isRegFilter = false;
			unregisterReceiver(receiver);
		}
	}

	public boolean isIP(String addr) {
		if (addr.length() < 7 || addr.length() > 15 || "".equals(addr)) {
			return false;
		}
		/**
		 * 判断IP格式合法性
		 */
		String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";

		Pattern pat = Pattern.compile(rexp);

		Matcher mat = pat.matcher(addr);

		boolean ipAddress = mat.find();

		// end of 判断ip地址是否符合IP规则
		if (ipAddress) {
			// Any part that fails to parse, such as an empty part from "1..2.3", lands in the
			// catch and returns false.
			String[] ipArray = addr.split("\\.");
			if (ipArray.length == 4) {
				try {
					for (String str : ipArray) {
						if (Integer.parseInt(str) < 0 || Integer.parseInt(str) > 255) {
							return false;
						}
					}
				} catch (Exception e) {
					return false;
				}
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

}
