/*
 * Completes a phone sign-up or password reset using countryCode, phone, an optional auth token and
 * an isForgetPassword flag taken from the intent. Without auth, a Timer counts down a 180-second
 * window once per second and the user must type a verification code. With auth, the code widgets
 * are hidden and only the new password is sent. register validates the two password fields, shows
 * a blocking dialog and posts JSON through MyHttpOperate, whose reply reaches registerHandler. On
 * a "1" reply it broadcasts REGISTER_ACTION, opens LoginActivity with logOut set and finishes.
 */
package com.velleno.p6slite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.core.utils.Toast;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.lingdian.common.tools.util.Tools;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.DataUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.MyHttpOperate;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@Deprecated
public class PhoneVerifyActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = PhoneVerifyActivity.class.getSimpleName();
	
	private TextView tv_phone,tv_verify_info,txt_showCodeSend;
	private Button btn_register, btn_verify_code;
	private EditText et_pwd, et_confirm_pwd,et_verify_code;
	private String phone,countryCode;
	private Timer mtimer;
	private Handler timerHandler,verifyHandler;
	private LinearLayout ll_verify_code;

	/**
	 * Lets registerHandler dismiss the dialog only once per request; register sets it back to true
	 * before each send.
	 */
	private boolean progressShow = true; 
	private Handler registerHandler;
	private Dialog exitDialog;
	
	private SharedPreferences session;
	
	/**
	 * Seconds left in the resend window. The timer thread decrements it on each tick, and
	 * repeatVerify refuses to resend while it is above zero.
	 */
	private int verifyTimerOut = 180;
	//注册成功／修改密码成功后发送的广播
	private String REGISTER_ACTION = "RRGISTER_SUCCESS";
	private boolean isForgetPassword = false;
	
	private String auth;
	
	@Override
	public void setUpView() {
		
		session = PreferenceManager.getDefaultSharedPreferences(this);
		Intent intent = getIntent();
		countryCode = intent.getStringExtra("countryCode");
		phone = intent.getStringExtra("phone");
		auth = intent.getStringExtra("auth");
		// Only affects the title and whether register demands a verification code; it defaults to
		// false when the extra is absent.
		isForgetPassword = intent.getBooleanExtra("isForgetPassword", false);
		// initHandler has to run before the timer below is scheduled with zero delay, because the
		// first tick uses timerHandler straight away.
		initView();
		initHandler();
		if(!isForgetPassword){
			setCommonTitle(R.string.wizard);
		}else{
			setCommonTitle(R.string.forget);
		}
		// Both labels show the number in international form: countryCode "1" and phone "5550100"
		// give "+1 5550100".
		String phoneText = "+"+countryCode+" "+phone;
		tv_phone.setText(phoneText);
		txt_showCodeSend.setText(phoneText);
		//如果有auth，跳过验证码输入，直接修改密码
		if(Tools.isEmpty(auth)){
			mtimer = new Timer("timer_verify_code");
			mtimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					// what carries the value from before the decrement, so the button reads 180s,
					// 179s and so on, one step per second.
					message.what = verifyTimerOut--;
					timerHandler.sendMessage(message);
				}
			}, 0,1000);
		}else{
			// An auth token replaces the verification code, so the code row and its hint are
			// hidden and the button becomes a plain OK.
			ll_verify_code.setVisibility(View.GONE);
			tv_verify_info.setVisibility(View.GONE);
			btn_register.setText(getString(R.string.ok));
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler(){
		// Created with no Looper argument, so it is bound to the looper of the thread running
		// initHandler, and the request reply is handled there.
		registerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(progressShow){
					progressShow = false;
					PhoneVerifyActivity.this.exitDialog.dismiss();
				}
				String result = (String) msg.obj;
				// The outcome is read from the reply's data field. Values 2 to 5 each show their
				// own error toast and keep the screen open, 1 is success, and any other value is
				// passed over without a message.
				String code = DataUtils.getData(result);
				
				if ("2".equals(code)) {
					Toast.makeShort(PhoneVerifyActivity.this.mContext, getString(R.string.phone_form_error));
					return;
				} else if ("3".equals(code)) {
					Toast.makeShort(PhoneVerifyActivity.this.mContext, getString(R.string.phone_exist));
					return;
				} else if("4".equals(code)){
					Toast.makeShort(PhoneVerifyActivity.this.mContext, getString(R.string.phone_number_used));
					return;
				} else if("5".equals(code)){
					Toast.makeShort(PhoneVerifyActivity.this.mContext, getString(R.string.verify_code_error));
					return;
				} else if ("1".equals(code)) {
					// The success text depends on the path: no auth means a new registration, and
					// an auth token means a password change.
					int content = (Tools.isEmpty(auth)?R.string.register_suc:R.string.modify_pwd_success);
					Toast.makeShort(PhoneVerifyActivity.this.mContext, getString(content));
					Intent intent = new Intent();
					intent.setAction(REGISTER_ACTION);
					MyApplication.app.sendBroadcast(intent);
					Intent intent_logout = new Intent(PhoneVerifyActivity.this.mContext,LoginActivity.class);
					// The logOut extra is passed to LoginActivity; finishing right after keeps
					// this screen off the back stack.
					intent_logout.putExtra("logOut", true);
					startActivity(intent_logout);
					finish();
					return;
				}
			}
		};
		verifyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String result = "";
				if ("2".equals(result)) {
					Toast.makeShort(PhoneVerifyActivity.this.mContext, getString(R.string.phone_form_error));
					return;
				} else if ("3".equals(result)) {
					Toast.makeShort(PhoneVerifyActivity.this.mContext, getString(R.string.phone_number_used));
					return;
				} else if("4".equals(result)){
					Toast.makeShort(PhoneVerifyActivity.this.mContext, getString(R.string.vfcode_timeout));
					return;
				} else if("5".equals(result)){
					Toast.makeShort(PhoneVerifyActivity.this.mContext, getString(R.string.get_phone_code_too_times));
					return;
				} else if ("1".equals(result)) {
					int content = (Tools.isEmpty(auth)?R.string.register_suc:R.string.modify_pwd_success);
					Toast.makeShort(PhoneVerifyActivity.this.mContext, getString(content));
					return;
				}
			}
		};
		
		timerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A tick that carries 0 pins the counter to 0 and sets the label to 180. The timer
				// keeps firing until onDestroy cancels it.
				switch (msg.what) {
				case 0:
					verifyTimerOut = 0;
					btn_verify_code.setText("180");
					break;
				default:
					btn_verify_code.setText(msg.what+"s");
					break;
				}
			}
		};
	}
	
	protected void initView(){

		ll_verify_code = (LinearLayout) findViewById(R.id.ll_verify_code);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_verify_info = (TextView) findViewById(R.id.tv_verify_info);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd.setTypeface(Typeface.DEFAULT);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
		et_confirm_pwd.setTypeface(Typeface.DEFAULT);
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_verify_code = (Button) findViewById(R.id.btn_verify_code);
		txt_showCodeSend = (TextView) findViewById(R.id.txt_showCodeSend);
		btn_register.setOnClickListener(this);
		btn_verify_code.setOnClickListener(this);
	}

	@Override
	public void setUpListeners() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_phone_verify;
	}

	@Override
	public void onClick(View v) {
		if (DoubleClickAble.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.btn_register:
			register();
			break;
		case R.id.btn_verify_code:
			repeatVerify();
			break;
		default:
			break;
		}
	}

	private void repeatVerify() {
		
		// Taps are ignored while the countdown is still running. Only after it reaches 0 does a
		// resend request go out with {"phone": ...}.
		if(verifyTimerOut>0){
			return;
		}
		StringBuffer sb = new StringBuffer();
		String url;
		sb.append(ErpCustom.ERP_ROOT);
		sb.append("/api/mgr/terminal/code/").append("YOUR_APP_CLIENT_ID");
		url = sb.toString();
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.accumulate("phone", phone);
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		MyHttpOperate.request(verifyHandler,
				url, 1, jsonObject.toString());
	}

	private void register() {
		
		String pwd = et_pwd.getText().toString();
		String confirmPwd = et_confirm_pwd.getText().toString();
		String verifyCode = et_verify_code.getText().toString();
		
		// Checks run in a fixed order and stop at the first failure, so only one toast appears per
		// tap.
		if (pwd == null || "".equals(pwd)) {
			Toast.makeShort(mContext, R.string.login_password);
			return;
		} 
		
		if(!isForgetPassword){
			if(verifyCode == null || "".equals(verifyCode)){
				Toast.makeShort(mContext, R.string.input_vf_code);
				return;
			}
		}
		
		// Length must be 6 to 20 characters: "abc12" (5 characters) is rejected as too short, and
		// a 21-character entry as too long.
		if(pwd.length() > 20){
			Toast.makeShort(mContext, R.string.password_length_error);
			return;
		}
		if(pwd.length() < 6){
			Toast.makeShort(mContext, R.string.password_length_short_error);
			return;
		}
		if(confirmPwd == null || "".equals(confirmPwd)){
			Toast.makeShort(mContext, R.string.reinputpassword);
			return;
		} 
		
		// The comparison is exact and untrimmed, so a trailing space in only one field counts as a
		// mismatch.
		if (!pwd.equals(confirmPwd)) {
			Toast.makeShort(mContext, R.string.pwd_inconsistence);
			return;
		}
		
		progressShow = true;
		
		if (exitDialog == null) {
			exitDialog = new Dialog(this, R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCancelable(false);
		}
		exitDialog.show();
		
		StringBuffer sb = new StringBuffer();
		String url;
		JSONObject jsonObject = new JSONObject();
		
		try {

			// With no auth, the phone, password and verification code go to the vcode endpoint.
			// With auth, the token and new password go to the rcode endpoint instead.
			if(Tools.isEmpty(auth)){
				sb.append(ErpCustom.ERP_ROOT);
				sb.append("/api/mgr/terminal/v1/vcode/")
				.append("YOUR_APP_CLIENT_ID");
				
				jsonObject.accumulate("phone", phone);
				jsonObject.accumulate("password", String.valueOf(pwd));
				jsonObject.accumulate("code", String.valueOf(verifyCode));
			}else{
				sb.append(ErpCustom.ERP_ROOT);
				sb.append("/api/mgr/terminal/rcode/")
				.append("YOUR_APP_CLIENT_ID");
				
				jsonObject.accumulate("auth", auth);
				jsonObject.accumulate("password", pwd);
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		url = sb.toString();
		// The reply is delivered to registerHandler, which dismisses the dialog and handles the
		// outcome.
		MyHttpOperate.request(registerHandler, url, 1, jsonObject
				.toString());
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// mtimer exists only when no auth was supplied. Cancelling it stops further ticks from
		// reaching timerHandler after the screen is gone.
		if(mtimer!=null){
			
			mtimer.cancel();
		}
	}
	
	@Override
	public Resources getResources() {
        // Applies a default Configuration to the resources on every call. Device settings such as
        // font scale are therefore replaced by defaults whenever resources are fetched through
        // this activity.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
	
}
