/*
 * Lets the user pick one of ten PTZ speed rows for a value kept only in the phone's preferences;
 * no device command is sent. initView loads the saved value and marks its row, initData attaches
 * the click handlers, and a click marks the row, saves it and closes the activity. The preference
 * "ptz_speed" holds the 0-based speed, while the rows and curIndex are 1-based.
 */
package com.velleno.p6slite.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velleno.p6slite.R;

/**
 * 设备查看，云台速度
 */
public class DevicePTZSpeedFragment extends BaseFragment implements View.OnClickListener {
	private LinearLayout layout1, layout2, layout3, layout4, layout5, layout6, layout7, layout8, layout9, layout10;
	private ImageView iv1, iv2, iv3, iv4, iv5, iv6, iv7, iv8, iv9, iv10;
	
	private SharedPreferences session;
	/**
	 * ivs[i] is the indicator for row i + 1, in layout order.
	 */
	private ImageView[] ivs;

	/**
	 * Selected row, 1-based.
	 */
	private int curIndex = 0;

	private final static  int SET_INFO_PREPARE = 1;
	private final static  int TIME_OUT = 0;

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

		// session is read here, before any click can call resetIvs, which writes to it.
		session = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// The stored value is 0-based, so adding 1 gives the row; with nothing saved, 9 selects
		// row 10.
		curIndex = session.getInt("ptz_speed", 9) + 1;
		resetIvs(curIndex);
		
		return v;
	}

	@Override
	protected void initData() {
		registerListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dev_set_ptz_speed_1:
			resetIvs(1);
			// The activity closes right after saving, so each visit records a single choice.
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_2:
			resetIvs(2);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_3:
			resetIvs(3);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_4:
			resetIvs(4);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_5:
			resetIvs(5);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_6:
			resetIvs(6);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_7:
			resetIvs(7);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_8:
			resetIvs(8);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_9:
			resetIvs(9);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_10:
			resetIvs(10);
			mActivity.finish();
			break;
		}
	}

	/**
	 * Hides every indicator, shows the one for index and saves index - 1. Example: index 4 shows
	 * ivs[3] and stores 3. An index of 0 or less hides all and stores nothing.
	 */
	private void resetIvs(int index) {
		// 将所有子项设置为不显示
		for (int i = 0; i < ivs.length; i++) {
			ivs[i].setVisibility(View.GONE);
		}

		// 再显示其中一项
		if (index > 0) {
			ivs[index - 1].setVisibility(View.VISIBLE);
			// commit writes synchronously, so the value is saved before the caller finishes the
			// activity.
			session.edit().putInt("ptz_speed", index - 1).commit();
		}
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

}
