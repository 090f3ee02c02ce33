/*
 * Collects the account name for registration or password reset and sends it to RegiseterActivity.
 * setUpView reads the flow ("TAG"), service area, area code and an optional phone pattern from the
 * intent, and findView adjusts title, step image and prompt to match. On Next, checkInput cleans
 * the entry, decides whether it is a phone number or an email address and stores the result in
 * curTag and username, which start2Activity forwards. When the screen was opened from device
 * setup, back navigation goes to LoginActivity instead of the previous screen.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.core.utils.ValidateUtil;
import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UserUtil;

public class RegiseterEmailOrPhoneActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG_EMAIL = "EMAIL";
	public static final String TAG_PHONE = "PHONE";
	
	private TextView tvNext;
	private EditText etEnter;
	private ImageView img_tips;
	private TextView tvTips;
	private ImageView imageView;
	private SharedPreferences session;
	/**
	 * Set by checkInput to TAG_PHONE or TAG_EMAIL and forwarded as "UserType".
	 */
	private String curTag = "";
	private String jumpTag = "";
	private String fromTag = "";
	private String username = "";
	private Dialog exitDialog;
	private String areaCode = "";
	/**
	 * 1 accepts phone numbers or email; any other value accepts email only unless an area code is
	 * supplied.
	 */
	private int serviceArea = 1;
	/**
	 * Optional phone pattern from the intent; when empty, checkInput falls back to the stored
	 * preference and then to a built-in pattern.
	 */
	private String regular;

	@Override
	public void setUpView() {
		session = PreferenceManager.getDefaultSharedPreferences(this);
		jumpTag = getIntent().getStringExtra("TAG");
		if (jumpTag.length() == 0) {
			finish();
		}
		serviceArea = getIntent().getIntExtra("serviceArea", 1);

		areaCode = getIntent().getStringExtra("areaCode");
		regular = getIntent().getStringExtra("regular");
		findView();
		fromTag = getIntent().getStringExtra("FROM");
	}

	private void findView() {
		tvNext = (TextView) findViewById(R.id.register1_next);
		etEnter = (EditText) findViewById(R.id.register1_user);
		img_tips = (ImageView) findViewById(R.id.img_tips);
		tvTips = (TextView) findViewById(R.id.tv_tips);
		imageView = (ImageView) findViewById(R.id.imageView);

		if ("TAG_REGISTER".equals(jumpTag)) {
			setCommonTitle(R.string.register);
			// Area 1 and the other areas use different step images; outside area 1 without an area
			// code the prompt and icon switch to email entry.
			if (serviceArea == 1) {
				img_tips.setImageDrawable(getResources().getDrawable(R.drawable.step_img06));
			} else {
				img_tips.setImageDrawable(getResources().getDrawable(R.drawable.step_img03));
				if (TextUtils.isEmpty(areaCode)) {
					tvTips.setText(getString(R.string.input_email));
					etEnter.setHint(getString(R.string.input_email));
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.e_mail));
				}
			}
		} else {
			if (serviceArea == 1) {
				img_tips.setVisibility(View.GONE);
			} else {
				img_tips.setImageDrawable(getResources().getDrawable(R.drawable.step_img03));
			}
			setCommonTitle(R.string.forget);
			if (serviceArea != 1 && TextUtils.isEmpty(areaCode)){
				tvTips.setText(getString(R.string.input_email));
				etEnter.setHint(getString(R.string.input_email));
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.e_mail));
			}
		}
		
		tvNext.setOnClickListener(this);
	}

	@Override
	protected void clickLeft() {
		// Both the toolbar back button and the system back key lead to the login screen when the
		// flow started from adding a device.
		if (TextUtils.equals("TAG_FROM_ADD_DEVICE", fromTag)){
			jumpToLoginPage();
		}else{
			super.clickLeft();
		}
	}

	@Override
	public void onBackPressed() {
		if (TextUtils.equals("TAG_FROM_ADD_DEVICE", fromTag)) {
			jumpToLoginPage();
		} else {
			super.onBackPressed();
		}
	}

	private void jumpToLoginPage() {
		startActivity(new Intent(mContext, LoginActivity.class));
		finish();
	}

	@Override
	public void onClick(View v) {
		if (DoubleClickAble.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.register1_next:
			if (checkInput()) {
				if ("TAG_REGISTER".equals(jumpTag)) {
					start2Activity(RegiseterActivity.class, jumpTag, curTag, username);
				} else {
					start2Activity(RegiseterActivity.class, jumpTag, curTag, username);
				}
			}
			break;
		}
	}

	private boolean checkInput() {
		// Spaces are removed and UserUtil filtering is applied before any validation, and the
		// cleaned text is what gets forwarded.
		username = etEnter.getText().toString().replaceAll(" ", "");
		username = UserUtil.filterUsername(username);
		if (serviceArea == 1 || !TextUtils.isEmpty(areaCode)) {
			// Digits-only input is treated as a phone number and must pass the phone pattern;
			// anything else must look like an email address.
			if (ValidateUtil.check("^[0-9]+$", username)) {
				if (TextUtils.isEmpty(regular)) {
					String phone_pattern = session.getString("regular", "");
					if (TextUtils.isEmpty(phone_pattern)) {
						phone_pattern = "^((13[0-9])|(14[5,6,7,9])|(15[^4])|(16[5,6])|(17[0-9])|(18[0-9])|(19[1,8,9]))\\d{8}$";
					}
					if (!ValidateUtil.check(phone_pattern, username)) {
						ToastUtil.showToast(mContext, getString(R.string.phone_not_match));
						return false;
					}
					curTag = TAG_PHONE;
				} else {
					if (serviceArea == 1) {
						if (!ValidateUtil.check(regular, username)) {
							ToastUtil.showToast(mContext, getString(R.string.phone_not_match));
							return false;
						}
						curTag = TAG_PHONE;
					} else {
						// Outside area 1 the area code is prefixed before matching, so areaCode
						// "44" with input "7700" is checked as "447700"; the forwarded username
						// stays without the prefix.
						if (!ValidateUtil.check(regular, areaCode + username)) {
							ToastUtil.showToast(mContext, getString(R.string.phone_not_match));
							return false;
						}
						curTag = TAG_PHONE;
					}

				}

			} else if (ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", username)) {
				curTag = TAG_EMAIL;
			} else {
				ToastUtil.showToast(mContext, getString(R.string.phone_email_form_error));
				return false;
			}
		} else {
			// Without an area code outside area 1 only email addresses are accepted.
			if (!ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", username)) {
				ToastUtil.showToast(mContext, getString(R.string.please_input_email_success));
				return false;
			}
			curTag = TAG_EMAIL;
		}
		
		return true;
	}
	
	/**
	 * Arguments are positional: flow tag, then user type, then username; the area code is added
	 * only outside area 1.
	 */
	private void start2Activity(Class<?> clazz, String... paramTags) {
		Intent intent = new Intent(mContext, clazz);
		intent.putExtra("TAG", paramTags[0]);
		intent.putExtra("UserType", paramTags[1]);
		intent.putExtra("username", paramTags[2]);
		intent.putExtra("serviceArea", serviceArea);
		if (serviceArea != 1) {
			intent.putExtra("areaCode", areaCode);
		}
		startActivity(intent);
	}

	@Override
	public void setUpListeners() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register_email_or_phone;
	}

}
