/*
 * Collects an account email for password recovery, which can be prefilled from the caller's
 * "account" extra. It checks that the email is non-empty and matches an email pattern, then sends
 * it to the server in a background task. A non-cancelable progress dialog is created once and
 * reused: it is shown before the task starts and dismissed in onPostExecute on the UI thread. The
 * response's code field, and for code "1" its data field, decides which toast appears. Only code
 * "0" closes the screen; every other outcome leaves it open for another try.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welteren.core.utils.Toast;
import com.welteren.core.utils.ValidateUtil;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.DataUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.MyHttpOperate;
import com.velleno.p6slite.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

@Deprecated
public class ForgetPasswordByEmailActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = ForgetPasswordByEmailActivity.class.getSimpleName();
	
	private Button btn_email_next;
	private EditText et_email_find;
	/**
	 * Progress dialog shared by emailSubmit, which builds and shows it, and EmailSubmitTask, which
	 * dismisses it when the request completes.
	 */
	private Dialog exitDialog;
	
	@Override
	public void setUpView() {
		et_email_find = (EditText) findViewById(R.id.find_password_user);
		btn_email_next = (Button) findViewById(R.id.btn_email_next);
	}

	@Override
	public void setUpListeners() {
		setCommonTitle(R.string.forget);
		btn_email_next.setOnClickListener(this);
		
		// The "account" extra only fills the field when it is non-empty, so an empty extra leaves
		// the field as laid out.
		Intent intent=this.getIntent();
		if(intent!=null){
			String account=intent.getStringExtra("account");
			if(!TextUtils.isEmpty(account)){
				et_email_find.setText(account);
			}
			
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_forget_password_by_email;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_email_next:
				emailSubmit();
				break;
		}
	}
	
	private void emailSubmit() {

		final String email = et_email_find.getText().toString().trim();

		if (email == null || "".equals(email)) {
			Toast.makeShort(ForgetPasswordByEmailActivity.this, R
					.string.input_email);
			return;
		} 
		
		String emailRegex = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
		boolean validate = ValidateUtil.check(emailRegex, email);
		if(!validate){
			Toast.makeShort(ForgetPasswordByEmailActivity.this, R
					.string.email_fmt_error);
			return;
		}
		
		// Built lazily on the first valid submit. setCancelable(false) keeps the user from
		// dismissing it, so the screen stays blocked until onPostExecute runs.
		if (exitDialog == null) {
			exitDialog = new Dialog(ForgetPasswordByEmailActivity.this,
					R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCancelable(false);
		}
		exitDialog.show();
		// The task receives the trimmed email through its constructor, and each valid tap starts a
		// new task.
		new EmailSubmitTask(email).execute();
	}

	private class UpdateServerThread extends Thread {
		private String email;

		public UpdateServerThread(String email) {
			this.email = email;
		}

		@Override
		public void run() {
			try {
				StringBuffer sb = new StringBuffer();
				sb.append(ErpCustom.ERP_ROOT).append("/api/mgr/terminal/sendmsg").append("/")
						.append("YOUR_APP_CLIENT_ID")
						.append("?email=").append(email);
				// 创建url资源
				URL url = new URL(sb.toString());
				// 建立http连接
				HttpURLConnection conn = (HttpURLConnection) url
				.openConnection();
				conn.setRequestMethod("GET");
				// 设置超时时间
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					exitDialog.dismiss();
					// 获取返回值
					InputStream inputStream = conn.getInputStream();
					String resultStr = readStream(inputStream);
					LogUtils.w("dev__", "test email pwd" + resultStr);
					String code = DataUtils.getData(resultStr);
					
					HttpUtils.handleCode(ForgetPasswordByEmailActivity.this.mContext, code);
					if ("2".equals(code)) {
						Toast.makeShort(ForgetPasswordByEmailActivity.this,getString(R.string.email_fmt_error));
						return;
					} else if ("3".equals(code)) {
						Toast.makeShort(ForgetPasswordByEmailActivity.this,getString(R.string.email_used));
						return;
					} else if ("1".equals(code)) {
						Toast.makeShort(ForgetPasswordByEmailActivity.this,getString(R.string.send_pwd_email));
						finish();
					} else {
						return;
					}
				} else {
					Toast.makeShort(ForgetPasswordByEmailActivity.this,getString(R.string.server_data_exception));
					exitDialog.dismiss();
					return;
				}
			} catch (Exception e) {
				Looper.prepare();
				Toast.makeShort(ForgetPasswordByEmailActivity.this,getString(R.string.server_data_exception));
				exitDialog.dismiss();
				Looper.loop();
				e.printStackTrace();
			}
		}
	}

	private static String readStream(InputStream is) {
		String result = "";
		try {
			InputStreamReader reader = new InputStreamReader(is, "UTF-8");
			BufferedReader br = new BufferedReader(reader);
			String read = "";
			while ((read = br.readLine()) != null) {
				result = result + read;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Raw AsyncTask: doInBackground returns the response body as an Object, and onPostExecute
	 * casts it back to String.
	 */
	class EmailSubmitTask extends AsyncTask {

		private String email;

		public EmailSubmitTask(String email) {

			this.email = email;
		}

		@Override
		protected Object doInBackground(Object... params) {

			// The email is not placed in the URL; it travels as a JSON body through requestGet.
			String url = ErpCustom.ERP_ROOT + "/api/mgr/terminal/sendmsg" + "/"
					+ "YOUR_APP_CLIENT_ID";

			JSONObject jsonObject = new JSONObject();
			try {
				// On a fresh object, accumulate simply stores the value, giving {"email":"..."}.
				jsonObject.accumulate("email", email);
			} catch (Exception e) {
				Log.e(TAG, e.toString(), e);
			}
			String result = MyHttpOperate.requestGet(url, jsonObject
					.toString());

			return result;
		}

		@Override
		protected void onPostExecute(Object result) {

			// Dismissed before any branch, so the dialog clears on success, error and null
			// responses alike.
			exitDialog.dismiss();
			// A "-1" response is treated the same as no response at all.
			if (result == null || "-1".equals(result)) {
				Toast.makeShort(ForgetPasswordByEmailActivity.this,getString(R.string.server_data_exception));
			} else {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;

				String resultStr = (String) result;
				String data = DataUtils.getData(resultStr);
				String code = DataUtils.getCode(resultStr);
				
				HttpUtils.handleCode(ForgetPasswordByEmailActivity.this.mContext, code);
				// Code "0" is the only path that closes the screen after its toast.
				if("0".equals(code)){
					ToastUtil.showToast(ForgetPasswordByEmailActivity.this, getString(R.string.send_pwd_email));
					finish();
				}else if("1".equals(code)){
					if("0".equals(data)){//获取验证码成功
						ToastUtil.showToast(ForgetPasswordByEmailActivity.this, getString(R.string.get_verify_code_suc));
					}else if("1".equals(data)){//参数错误
						ToastUtil.showToast(ForgetPasswordByEmailActivity.this, getString(R.string.param_error));
					}else if("2".equals(data)){//邮箱格式错误
						ToastUtil.showToast(ForgetPasswordByEmailActivity.this, getString(R.string.email_fmt_error));
					}else if("3".equals(data)){//该邮箱已被其它用户使用
						ToastUtil.showToast(ForgetPasswordByEmailActivity.this, getString(R.string.email_exist));
					}else {//获取验证码失败
						ToastUtil.showToast(ForgetPasswordByEmailActivity.this, getString(R.string.get_verify_code_fail));
					}
				}else if("2".equals(code)){//邮箱格式错误
					ToastUtil.showToast(ForgetPasswordByEmailActivity.this, getString(R.string.email_fmt_error));
				}else if("3".equals(code)){//该邮箱已被其它用户使用
					ToastUtil.showToast(ForgetPasswordByEmailActivity.this, getString(R.string.email_exist));
				}else {//获取验证码失败
					ToastUtil.showToast(ForgetPasswordByEmailActivity.this, getString(R.string.get_verify_code_fail));
				}
			}
		}

	}
}
