/*
 * Turns a server error code into a message for the user, taken from string resources, and returns
 * "" when there is nothing to show. The four-argument getErrorMsg is the entry point. It returns
 * "" for the subscription-cancel endpoint or a null context, sends code 3022 to
 * getAccountLockedMsg, which reads a lock duration from the raw response body, and passes every
 * other code to the two-argument table lookup. An empty result therefore always means "show
 * nothing".
 */
package com.velleno.p6slite.http;

import android.content.Context;
import android.text.TextUtils;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.LoginDataUtils;

import org.json.JSONObject;

public class HttpError {
	/**
	 * Handled apart from the table because its message needs the lock duration from the response
	 * body.
	 */
	public static final int ACCOUNT_LOCKED = 3022;
	/**
	 * Same value as the literal case 3020 in the table. The switch does not reference this
	 * constant, so changing it here would not change the lookup.
	 */
	public static final int ADD_CUSTOM_DEVICE_FAIL = 3020;

	/**
	 * Passes a null response body. For code 3022, the result then depends on how LoginDataUtils
	 * handles null.
	 */
	public static String getErrorMsg(Context context, int errcode, String interfaceName) {
		return getErrorMsg(context, errcode, interfaceName, null);
	}

	public static String getErrorMsg(Context context, int errcode, String interfaceName, String httpResult) {
		// contains is called before the null-context check, so a null interfaceName throws
		// NullPointerException. The match is a substring test, so any interface path that contains
		// the cancel-subscription path yields "".
		if (interfaceName.contains(HttpConst.Device.DEVICE_SUB_CANCEL)) {
			return "";
		}
		if (context == null) {
			return "";
		}
		// Only ACCOUNT_LOCKED needs the response body; every other code is mapped by number alone.
		switch (errcode) {
			case ACCOUNT_LOCKED:
				return getAccountLockedMsg(context, httpResult);
			default:
				return getErrorMsg(context, errcode);
		}
	}

	private static String getAccountLockedMsg(Context context, String httpResult) {
		// -1 stands for "unknown". Only a positive value selects the timed message, so 0 or a
		// missing field falls through to the server's text.
		int lockSecond = -1;
		// A malformed body is caught and logged, and lockSecond stays -1. optInt also returns -1
		// when the key is absent or its value is not numeric.
		try {
			String data = LoginDataUtils.getData(httpResult);
			if(!TextUtils.isEmpty(data)) {
				JSONObject dataObj = new JSONObject(data);
				lockSecond = dataObj.optInt("lockSecond", -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (lockSecond > 0) {
			// The seconds fill the resource's format argument; for example, lockSecond 120 is
			// formatted into the message as 120.
			return context.getString(R.string.account_locked_retry_android, lockSecond);
		}
		// Falls back to the server's own message, and finally to "".
		String errMsg = LoginDataUtils.getErrorMsg(httpResult);
		if(!TextUtils.isEmpty(errMsg)) {
			return errMsg;
		} else {
			return "";
		}
	}

	/**
	 * Maps known codes to string resources and returns "" for any other code. Several codes share
	 * a message: 2003 and 2013 both give phone_verification_code_expired, and 2007 and 2019 both
	 * give email_fmt_error. Example: 2202 returns tips_have_add_device.
	 */
	public static String getErrorMsg(Context context,int errCode) {
		if (context == null){
			return "";
		}
		switch (errCode){
			case 2001:
				return context.getString(R.string.param_error);
			case 2002:
				return context.getString(R.string.error_code_sended);
			case 2003:
				return context.getString(R.string.phone_verification_code_expired);
			case 2004:
				return context.getString(R.string.sms_verification_code_failed);
			case 2005:
				return context.getString(R.string.error_sms_failed);
			case 2006:
				return context.getString(R.string.sms_verification_code_valid);
			case 2007:
				return context.getString(R.string.email_fmt_error);
			case 2008:
				return context.getString(R.string.phone_form_error);
			case 2009:
				return context.getString(R.string.pwd_different);
			case 2010:
				return context.getString(R.string.error_sms_out_of_size);
			case 2011:
				return context.getString(R.string.user_pwd_error);
			case 2012:
				return context.getString(R.string.firmware_no_update);
			case 2013:
				return context.getString(R.string.phone_verification_code_expired);
			case 2014:
				return context.getString(R.string.sms_code_failed);
			case 2015:
				return context.getString(R.string.sending_quantity_exceeds_limit);
			case 2016:
				return context.getString(R.string.share_email_code_error);
			case 2017:
				return context.getString(R.string.send_frequently);
			case 2018:
				return context.getString(R.string.share_code_prompt);
			case 2019:
				return context.getString(R.string.email_fmt_error);
			case 2020:
				return context.getString(R.string.dev_cloud_no_data);
			case 2021:
				return context.getString(R.string.image_verify_code_expired);
			case 2022:
				return context.getString(R.string.image_verification_code_failed);
			case 2023:
				return context.getString(R.string.email_verification_code_failed);
			case 2024:
				return context.getString(R.string.email_verification_code_expired);
			case 2025:
				return context.getString(R.string.email_verification_code_error);
			case 2101:
				return context.getString(R.string.no_account_info);
			case 2102:
				return context.getString(R.string.easy_vms_user_not_exist);
			case 2103:
				return context.getString(R.string.error_user_registered);
			case 2104:
				return context.getString(R.string.the_guest_user_does_not_exist);
			case 2105:
				return context.getString(R.string.share_visitor);
			case 2201:
				return context.getString(R.string.tips_no_device);
			case 2202:
				return context.getString(R.string.tips_have_add_device);
			case 2203:
				return context.getString(R.string.share_device_not_master);
			case 2204:
				return context.getString(R.string.enabel_transfer_to_oneself);
			case 2205:
				return context.getString(R.string.only_transfer_once);
			case 2206:
				return context.getString(R.string.transfer_timeout_error);
			case 2207:
				return context.getString(R.string.sharing_own_error);
			case 2208:
				return context.getString(R.string.share_support_16);
			case 2209:
				return context.getString(R.string.device_match_server_error);
			case 2210:
				return context.getString(R.string.sharing_timeout_error);
			case 2211:
				return context.getString(R.string.not_device_info_error);
			case 2212:
				return context.getString(R.string.guest_device_error);
			case 2213:
				return context.getString(R.string.qrcode_connect_tip8);
			case 2214:
				return context.getString(R.string.device_value_exist_error);
			case 2215:
				return context.getString(R.string.device_value_not_exist_error);
			case 2301:
				return context.getString(R.string.qrcode_connect_tip3);
			case 2302:
				return context.getString(R.string.setting_communication_error);
			case 2303:
				return context.getString(R.string.decryption_error);
			case 2304:
				return context.getString(R.string.another_used_error);
			case 2305:
				return context.getString(R.string.check_error);
			case 2306:
				return context.getString(R.string.systemMaintenance);
			case 2307:
				return context.getString(R.string.call_failed_error);
			case 2308:
				return context.getString(R.string.token_null_error);
			case 2309:
				return context.getString(R.string.token_timeout_error);
			case 2310:
				return context.getString(R.string.token_failed_error);
			case 2311:
				return context.getString(R.string.face_set_error_3);
			case 2312:
				return context.getString(R.string.download_app);
			case 2313:
				return context.getString(R.string.share_permission_fail);
			case 2314:
				return context.getString(R.string.transfer_error_tips1);
			case 2315:
				return context.getString(R.string.transfer_error_tips2);

			// These codes sit outside their numeric neighbours, but case order in a switch does
			// not affect the result.
			case 2034: return context.getString(R.string.email_cant_use);
			case 2318: return context.getString(R.string.invalid_cal);

			case 2524: return context.getString(R.string.cctv_face_ai_23);
			case 2525: return context.getString(R.string.cctv_face_ai_24);
			case 2526: return context.getString(R.string.cctv_face_ai_25);
			case 2527: return context.getString(R.string.cctv_face_ai_26);

			case 3002: return context.getString(R.string.verify_code_not_matched);

			case 3155:
				return context.getString(R.string.device_type_not_in_ai);
			// Same number as ADD_CUSTOM_DEVICE_FAIL, written as a literal.
			case 3020:
				return context.getString(R.string.add_device_sn_error);
			// Unlisted codes give "", which callers receive as "no message".
			default:
				return "";
		}
	}
}
