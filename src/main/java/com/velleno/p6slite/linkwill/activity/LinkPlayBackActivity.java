/*
 * Hosts playback of one camera device's recordings, showing either a cloud-recording fragment or
 * an SD-card fragment in a single container. onCreate reads the device identifiers from the intent
 * and the global device list, then picks a fragment in one of three ways: from a per-device type
 * saved in default preferences, from an asynchronous cloud-state query answered through the
 * handler, or directly through selectPlayType. The two selector buttons swap fragments and rewrite
 * the saved type. The handler polls the device's online status every 3 seconds, and the status
 * callback updates deviceState, which gates the SD button and is passed to each new SD fragment.
 */
package com.velleno.p6slite.linkwill.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.rallaria.easycamsdk.EasyCamApi;
import com.velleno.p6slite.R;
import com.velleno.p6slite.linkwill.fragment.LinkPlayBackCloudFragment;
import com.velleno.p6slite.linkwill.fragment.LinkPlayBackSdCardFragment;
import com.velleno.p6slite.linkwill.utils.LinkDeviceStateUtils;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * The cloud fragment's listener callback, onCloudState, is implemented at the bottom with an empty
 * body.
 */
public class LinkPlayBackActivity extends FragmentActivity implements LinkPlayBackCloudFragment.PlayBackCloudListener {

    private TextView mTxTitle;
    private ImageView mIvPorTraitBack;
    private RelativeLayout mPlayBackTitleLayout;
    private Button mBtnSelectObs;
    private Button mBtnSelectsSd;
    /**
     * Holds the SD-card fragment; the cloud button removes it and sets this to null.
     */
    private Fragment mPlayBackFragment;
    /**
     * Holds the cloud fragment; the SD button removes it and sets this to null.
     */
    private Fragment mPlayBackObsFragment;
    private TextView mPlayBackSdTitle;
    private String did;
    private String password;
    /**
     * Passed to each new SD fragment, but set to "" whenever the cloud fragment is shown, so later
     * SD fragments get an empty id.
     */
    private String record_id;
    private String deviceID;
    private String mMac;
    private String mDeviceName = "";
    /**
     * Taken from the "playback_data" extra and reset to "" on every manual tab switch, so a newly
     * chosen tab opens without a preset date.
     */
    private String mPlayBackDate = "";
    private String mDeviceCouldType = "";
    private View statusBarView;
    private ViewGroup decorViewGroup;
    /**
     * Both type values are stored under the preference key did + "_PlayBackType".
     */
    private static final String TYPE_SELECT_CLOUD = "CLOUD";
    private static final String TYPE_SELECT_SD = "SD";
    /**
     * Read once in onCreate; it is empty when no type was ever saved for this device.
     */
    private String mPlayBackSelectType;
    private LinkLoadingDialog mLoadingDialog;
    private SharedPreferences defaultSharedPreferences;
    /**
     * 1 for portrait and 2 for landscape, set only in onCreate.
     */
    private int mFullType = 1;
    private boolean isMasterDevice = false;
    /**
     * 1 means online, 2 offline. It defaults to 1, so the SD tab is allowed before the first
     * status result arrives.
     */
    private int deviceState = 1;
    private boolean isIntentList = false;
    /**
     * Handed to every new cloud fragment; it stays "" unless the cloud-state query answers first.
     */
    private String mCloudState = "";

    private static final int MSG_QUERY_STATE = 1;

    /**
     * Holds the activity only weakly, so queued delayed messages do not keep a closed activity in
     * memory.
     */
    private static class MyHandler extends Handler {
        private WeakReference<LinkPlayBackActivity> reference;

        MyHandler(LinkPlayBackActivity activity) {
            this.reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LinkPlayBackActivity activity = reference.get();
            activity.handleMsg(msg);
        }
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Handles three message codes: MSG_QUERY_STATE for the polling loop, and 604 and 601, which
     * carry a String in msg.obj.
     */
    private void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_QUERY_STATE:
                EasyCamApi.getInstance().onlineStatusQuery(did);
                // Rescheduling itself makes the poll repeat every 3 s until onDestroy removes the
                // pending message.
                mHandler.sendEmptyMessageDelayed(MSG_QUERY_STATE, 3000);
                break;
            case 604: // cloud state query succeeded
                if (!isFinishing()) {
                    mLoadingDialog.toDismiss();
                    mCloudState= (String) msg.obj;
                    // Only "2422" keeps isObs as read from the intent. Example: isObs true plus
                    // "2422" gives the cloud fragment, while any other value forces the SD
                    // fragment.
                    if ("2422".equals(mCloudState)) {
                        selectPlayType();
                    } else {
                        isObs = false;
                        selectPlayType();
                    }
                }
                // falls through to the failure check
            case 601: // cloud state query failed
                // Runs for both codes. After 604, msg.obj is the same state string, so this block
                // only acts when that string is "-1".
                String problem_id = (String) msg.obj;

                if(!isFinishing()){
                    // A "-1" result stores cloud state "1000" and falls back to the SD fragment.
                    if("-1".equals(problem_id)){
                        mLoadingDialog.toDismiss();
                        mCloudState = "1000";
                        isObs = false;
                        selectPlayType();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or the platform rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除窗口标题
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_playback_activity);
        ImmersionBar.with(this).statusBarColor(R.color.link_top_bar_bg).init();
        mTxTitle = (TextView) findViewById(R.id.link_play_back_title);
        mTxTitle.setText(getString(R.string.link_play_back_title));
        mIvPorTraitBack = (ImageView) findViewById(R.id.iv_portrait_back_ic);
        mPlayBackTitleLayout = (RelativeLayout) findViewById(R.id.rl_link_play_back_layout);
        mBtnSelectObs = (Button) findViewById(R.id.link_playback_select_obs);
        mBtnSelectsSd = (Button) findViewById(R.id.playback_select_sd);
        mPlayBackSdTitle = (TextView) findViewById(R.id.tx_link_playback_title);
        // The cloud button starts selected; every SD path below flips the selection and text
        // colours.
        mBtnSelectObs.setSelected(true);

        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        did = getIntent().getStringExtra("did");
        password = getIntent().getStringExtra("password");
        deviceID = getIntent().getStringExtra("DeviceID");
        record_id = getIntent().getStringExtra("record_id");
        // Overrides the field's false default; selectPlayType later reads it to choose cloud or
        // SD.
        isObs = getIntent().getBooleanExtra("isObs", false);
        isIntentList = getIntent().getBooleanExtra("isIntentList", false);
        mPlayBackSelectType = defaultSharedPreferences.getString(did + "_PlayBackType", "");

        String playBackDate = getIntent().getStringExtra("playback_data");
        if (!TextUtils.isEmpty(playBackDate)) {
            mPlayBackDate = playBackDate;
        }
        // If the device is not found, mac and cloud type stay null, the name stays "",
        // isMasterDevice stays false and deviceState stays 1.
        DeviceInfo device = FList.getInstance().getDevice(did);
        if (null != device) {
            mMac = device.mac;
            mDeviceName = device.nickName;
            mDeviceCouldType = device.mLinkCouldType;
            // The device counts as master only when attribute 3 is exactly "0".
            isMasterDevice = "0".equals(device.getAttr3());
            deviceState = device.getServerStatus();
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showLandUi();
            mFullType = 2;
        } else {
            mFullType = 1;
            showPortraitUi();
        }

        // Not cancelable, so it stays up until a 604 or 601 result dismisses it.
        mLoadingDialog = new LinkLoadingDialog.Builder(this)
                .setCancelable(false)
                .create();

        // Only list launches use the saved type; other launches go straight to selectPlayType with
        // the intent's isObs.
        if (isIntentList) {
            if (TextUtils.isEmpty(mPlayBackSelectType)) {
                // Without a DeviceID no cloud query can be made, so the SD fragment is shown at
                // once.
                if (TextUtils.isEmpty(deviceID)) {
                    isObs = false;
                    selectPlayType();
                } else {
                    // The result comes back as a handler message, which dismisses the dialog and
                    // calls selectPlayType.
                    mLoadingDialog.toShow();
                    ObsServerApi.queryEquDevice(this, deviceID, mHandler);
                }
            } else {
                // Cloud playback is offered only on these server regions. Elsewhere only the SD
                // fragment is shown, with a plain title and both selector buttons hidden.
                if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                    // The saved type is reused without rewriting the preference; mCloudState is
                    // still "" here.
                    if (TYPE_SELECT_CLOUD.equals(mPlayBackSelectType)) {
                        mPlayBackObsFragment = LinkPlayBackCloudFragment.newInstance(did, deviceID, mMac, mPlayBackDate, mDeviceName, mDeviceCouldType, isMasterDevice, mCloudState);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.fl_link_playBack_fragment_layout, mPlayBackObsFragment);
                        transaction.commitAllowingStateLoss();
                        record_id = "";
                    } else {
                        mPlayBackFragment = LinkPlayBackSdCardFragment.newInstance(did, password, record_id, mPlayBackDate, deviceState);
                        mBtnSelectsSd.setSelected(true);
                        mBtnSelectsSd.setTextColor(Color.WHITE);
                        mBtnSelectObs.setSelected(false);
                        mBtnSelectObs.setTextColor(getResources().getColor(R.color.link_tx_playback_unSelect_title_color));
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.fl_link_playBack_fragment_layout, mPlayBackFragment);
                        transaction.commitAllowingStateLoss();
                    }
                } else {
                    mPlayBackFragment = LinkPlayBackSdCardFragment.newInstance(did, password, record_id, mPlayBackDate, deviceState);
                    mPlayBackSdTitle.setVisibility(View.VISIBLE);
                    mBtnSelectObs.setVisibility(View.GONE);
                    mBtnSelectsSd.setVisibility(View.GONE);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fl_link_playBack_fragment_layout, mPlayBackFragment);
                    transaction.commitAllowingStateLoss();
                }
            }
        } else {
            selectPlayType();
        }
        setOnClickLister();

        // code 0 with a last login of 0 to 90 s means online; for example, sec 120 gives 2. code
        // -1 keeps the current value, and any other code marks the device offline.
        LinkDeviceStateUtils.getInstance().setmOnLinkQueryState(new LinkDeviceStateUtils.OnLinkQueryState() {
            @Override
            public void onQueryResult(String s, int code, int sec) {
                Log.d("LinkBell", "[" + s + "]  LinkPlayBackActivity online query result:" + code + ",lastLoginSec:" + sec);
                if (code == 0) {
                    if (sec >= 0 && sec <= 90) {
                        deviceState = 1;
                    } else {
                        deviceState = 2;

                    }
                } else if (code == -1) {
                    //默认在线
                } else {
                    deviceState = 2;
                }
            }
        });
        // Starts the polling loop; the first status query fires 3 s after creation.
        mHandler.sendEmptyMessageDelayed(MSG_QUERY_STATE, 3000);
    }

    private boolean isObs = false;

    /**
     * Builds and shows the fragment chosen by isObs. On cloud-capable regions it also saves the
     * choice so the next list launch reuses it; the SD-only branch saves nothing.
     */
    private void selectPlayType() {
        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
            if (isObs) {
                mPlayBackObsFragment = LinkPlayBackCloudFragment.newInstance(did, deviceID, mMac, mPlayBackDate, mDeviceName, mDeviceCouldType, isMasterDevice, mCloudState);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fl_link_playBack_fragment_layout, mPlayBackObsFragment);
                transaction.commitAllowingStateLoss();
                // Clears the record id so a later switch to SD does not reopen that record.
                record_id = "";
                defaultSharedPreferences.edit().putString(did + "_PlayBackType", TYPE_SELECT_CLOUD).apply();
            } else {
                mPlayBackFragment = LinkPlayBackSdCardFragment.newInstance(did, password, record_id, mPlayBackDate, deviceState);

                mBtnSelectsSd.setSelected(true);
                mBtnSelectsSd.setTextColor(Color.WHITE);
                mBtnSelectObs.setSelected(false);
                mBtnSelectObs.setTextColor(getResources().getColor(R.color.link_tx_playback_unSelect_title_color));
                defaultSharedPreferences.edit().putString(did + "_PlayBackType", TYPE_SELECT_SD).apply();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fl_link_playBack_fragment_layout, mPlayBackFragment);
                transaction.commitAllowingStateLoss();
            }
        } else {
            mPlayBackFragment = LinkPlayBackSdCardFragment.newInstance(did, password, record_id, mPlayBackDate, deviceState);
            mPlayBackSdTitle.setVisibility(View.VISIBLE);
            mBtnSelectObs.setVisibility(View.GONE);
            mBtnSelectsSd.setVisibility(View.GONE);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_link_playBack_fragment_layout, mPlayBackFragment);
            transaction.commitAllowingStateLoss();
        }

    }

    private void setOnClickLister() {
        mIvPorTraitBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnSelectObs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already-active tab does nothing, which avoids rebuilding the same
                // fragment.
                if (mBtnSelectObs.isSelected()) return;
                defaultSharedPreferences.edit().putString(did + "_PlayBackType", TYPE_SELECT_CLOUD).apply();
                mPlayBackDate = "";
                mBtnSelectObs.setSelected(true);
                mBtnSelectObs.setTextColor(Color.WHITE);
                mBtnSelectsSd.setSelected(false);
                mBtnSelectsSd.setTextColor(getResources().getColor(R.color.link_tx_playback_unSelect_title_color));
                mPlayBackObsFragment = LinkPlayBackCloudFragment.newInstance(did, deviceID, mMac, mPlayBackDate, mDeviceName, mDeviceCouldType, isMasterDevice, mCloudState);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Removes the SD fragment explicitly before replacing the container contents, then
                // drops the reference.
                transaction.remove(mPlayBackFragment);
                transaction.replace(R.id.fl_link_playBack_fragment_layout, mPlayBackObsFragment);
                transaction.commitAllowingStateLoss();
                mPlayBackFragment = null;
            }
        });

        mBtnSelectsSd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnSelectsSd.isSelected()) return;
                // The SD tab is refused while the device is offline, and the saved type is left
                // unchanged.
                if(deviceState != 1) {
                    ToastUtil.showToast(LinkPlayBackActivity.this, getString(R.string.device_offline));
                    return;
                }
                defaultSharedPreferences.edit().putString(did + "_PlayBackType", TYPE_SELECT_SD).apply();
                mPlayBackDate = "";
                mBtnSelectsSd.setSelected(true);
                mBtnSelectsSd.setTextColor(Color.WHITE);
                mBtnSelectObs.setSelected(false);
                mBtnSelectObs.setTextColor(getResources().getColor(R.color.link_tx_playback_unSelect_title_color));
                mPlayBackFragment = LinkPlayBackSdCardFragment.newInstance(did, password, record_id, mPlayBackDate, deviceState);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Removes the cloud fragment explicitly before showing the SD fragment, then drops
                // the reference.
                transaction.remove(mPlayBackObsFragment);
                transaction.replace(R.id.fl_link_playBack_fragment_layout, mPlayBackFragment);
                transaction.commitAllowingStateLoss();
                mPlayBackObsFragment = null;
            }
        });
    }

    /**
     * Reapplies the app locale before switching the title bar and fullscreen flag for the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocalManageUtil.setLocal(this);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showLandUi();
        } else {
            showPortraitUi();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Finishes the activity whenever it stops, unless it is already finishing, so playback never
     * stays open in the background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Stops the polling loop and clears the shared status callback, so the singleton no longer
     * calls into this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(MSG_QUERY_STATE);
        LinkDeviceStateUtils.getInstance().setmOnLinkQueryState(null);
    }

    /**
     * Landscape hides the title bar and goes fullscreen.
     */
    private void showLandUi() {
        mPlayBackTitleLayout.setVisibility(View.GONE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (null != decorViewGroup) {
            decorViewGroup.removeView(statusBarView);
        }
    }

    /**
     * Removing statusBarView before adding it again keeps it from being added twice.
     */
    private void showPortraitUi() {
        mPlayBackTitleLayout.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (null != decorViewGroup) {
            decorViewGroup.removeView(statusBarView);
            decorViewGroup.addView(statusBarView);
        }
    }

    /**
     * Back is always consumed here. In landscape it only requests sensor portrait, so leaving from
     * landscape takes two presses; in portrait it finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果为返回键那么销毁掉本界面
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 返回键先返回为竖屏, 在按一次返回才退出
                if (!isFinishing()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Wraps the base context with the app's chosen locale before any resources load.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    /**
     * Notifications from the cloud fragment are accepted but ignored.
     */
    @Override
    public void onCloudState(boolean isToCloudSet) {

    }
}
