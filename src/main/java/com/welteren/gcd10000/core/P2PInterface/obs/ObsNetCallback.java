package com.welteren.gcd10000.core.P2PInterface.obs;

import okhttp3.Response;

/**
 * 云存储网络请求回调
 */
public interface ObsNetCallback {
	void onSuccess(Response response);

	void onFail(int code);
}
