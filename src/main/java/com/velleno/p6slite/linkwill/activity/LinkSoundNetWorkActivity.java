/*
 * Runs the sound step of Wi-Fi provisioning. The uid, SSID and Wi-Fi password come from the
 * intent, and a fresh random device password is generated. Tapping the send area asks
 * LinkWiFiConfigApi to play the configuration as sound. The play listener counts finished plays,
 * and on the second it stops playback and posts a message whose handler restores the resend ripple
 * and unlocks Next. Next passes the uid, generated password, SSID and Wi-Fi password to
 * LinkConnectDeviceActivity. While sound is playing, a bottom sheet expands whenever the music
 * volume is below half of its maximum.
 */
package com.velleno.p6slite.linkwill.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.linkwill.sinvoice.LinkWiFiConfigApi;
import com.velleno.p6slite.linkwill.widget.LinkBottomDialogView;
import com.velleno.p6slite.linkwill.widget.LinkRippleDiffuse;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;

public class LinkSoundNetWorkActivity extends BaseActivity {

    private LinkRippleDiffuse mLinkRippleDiffuse;
    private RelativeLayout mlinkSpendVoicelayout;
    private TextView mTvLedNot;
    private LottieAnimationView mSoundAnimation;
    private Button mBtnLedOkNext;
    private NestedScrollView mNestedScrollView;
    /**
     * Set in onStop so that onResume restarts the ripple, which onStop cancelled.
     */
    private boolean isOnstop = false;
    private TextView mTxActionTitle;
    private String mUid;
    private String wifiSsid;
    private String wifiPassword;
    private BottomSheetBehavior<NestedScrollView> bottomSheetBehavior;
    private LinkBottomDialogView mBottomDialog;
    private static final int MSG_ID_SPEND_VOICE_END = 10;
    /**
     * Counts finished plays since the last send tap; the send handler resets it to 0.
     */
    private int mSpendVoiceNumber = 0;
    /**
     * Becomes true after the first completed send and never goes back to false; the Next handler
     * refuses to continue until it is true.
     */
    private boolean isSpendSound = false; //是否发声
    /**
     * True only between a send tap and the end message; volume key presses trigger a volume check
     * only while it is true.
     */
    private boolean isSpendingSound = false; //是否正在发声
    private String mPassWord = "admin";
    private MyHandler myHandler = new MyHandler(this);

    /**
     * Holds the activity weakly, so a queued message does not keep the activity alive. It is built
     * with no looper argument during field initialization, so messages run on the looper of the
     * thread that constructs the activity.
     */
    private static class MyHandler extends Handler {

        private WeakReference<LinkSoundNetWorkActivity> reference;

        public MyHandler(LinkSoundNetWorkActivity superRemoteCtrlActivity) {
            reference = new WeakReference<>(superRemoteCtrlActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            reference.get().handleMsg(msg);
        }
    }

    /**
     * The end-of-sound state: hides the volume sheet, brings back the tap-to-resend layout and its
     * ripple, hides the Lottie animation, and shows the green-LED prompt. It also restores Next to
     * full opacity (255 of 255), enables it, and marks the sound as sent.
     */
    private void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_ID_SPEND_VOICE_END: {
                mNestedScrollView.setVisibility(View.GONE);
                isSpendingSound = false;
                mlinkSpendVoicelayout.setVisibility(View.VISIBLE);
                mLinkRippleDiffuse.showWaveAnimation();
                mSoundAnimation.setVisibility(View.GONE);
                mTxActionTitle.setText(getString(R.string.link_spend_voice_Describe_green));
                mBtnLedOkNext.getBackground().setAlpha(255);
                mBtnLedOkNext.setEnabled(true);
                isSpendSound = true;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_sound_nextwork_layout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isOnstop) {
            mLinkRippleDiffuse.showWaveAnimation();
            isOnstop = false;
        }
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.link_activity_spend_sound_title);
        mLinkRippleDiffuse = findViewById(R.id.link_add_device_sound_wave_RippleDiffuse);
        mlinkSpendVoicelayout = findViewById(R.id.activity_link_Rl_spend_voice);
        mTvLedNot = findViewById(R.id.tv_led_not_text);
        mSoundAnimation = findViewById(R.id.LottieAnimationView);
        mTxActionTitle = findViewById(R.id.tx_link_sound_action_title);
        mBtnLedOkNext = findViewById(R.id.btn_led_ok_next);
        mNestedScrollView = findViewById(R.id.link_NestedScrollView);
        bottomSheetBehavior = BottomSheetBehavior.from(mNestedScrollView);

        // An alpha of 100 of 255 dims Next to signal it is not ready. The button stays enabled
        // here; the click handler's isSpendSound check blocks the step instead.
        mBtnLedOkNext.getBackground().setAlpha(100);
        mUid = getIntent().getStringExtra("uid");
        wifiSsid = getIntent().getStringExtra("wifiSsid");
        wifiPassword = getIntent().getStringExtra("wifiPassword");

        // A length of 6 gives a 9-character password, so it replaces the default every time the
        // view is set up.
        String randomString = getRandomString(6);
        if (!TextUtils.isEmpty(randomString)) {
            mPassWord = randomString;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isOnstop = true;
        if (mLinkRippleDiffuse.getVisibility() == View.VISIBLE) {
            mLinkRippleDiffuse.cancelWaveAnimation();
        }
    }

    @Override
    public void setUpListeners() {
        //设置声音控制为多媒体
        //将该activity上下文中的声音控制类型设置为STREAM_MUSIC
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Only the first tap after a successful send is useful. Before that, the handler shows an
        // error toast and stays on this screen.
        mBtnLedOkNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DoubleClickAble.isFastDoubleClick()) return;
                if (!isSpendSound) {
                    ToastUtil.showToast(LinkSoundNetWorkActivity.this, getString(R.string.link_spend_voice_next_error_tips));
                } else {
                    // The value from LinkDeviceType.replaceUid is used only when it is non-empty.
                    // Because it overwrites mUid, a later tap passes the already replaced uid back
                    // in.
                    String s = LinkDeviceType.replaceUid(mUid);
                    if (!TextUtils.isEmpty(s)) {
                        mUid = s;
                    }
                    Intent intent = new Intent(LinkSoundNetWorkActivity.this, LinkConnectDeviceActivity.class);
                    intent.putExtra("uid", mUid);
                    intent.putExtra("password", mPassWord);
                    intent.putExtra("wifiSsid", wifiSsid);
                    intent.putExtra("wifiPassword", wifiPassword);
                    startActivity(intent);
                }
            }
        });
        mTvLedNot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomBlueDialog();
            }
        });
        // Starting a send dims and disables Next and resets the play counter, so two new play-end
        // callbacks are needed before Next unlocks again. The ripple gives way to the sound
        // animation, and the volume sheet container becomes visible before checkPhoneVolume
        // decides whether to expand or hide it.
        mlinkSpendVoicelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DoubleClickAble.isFastDoubleClick()) return;
                isSpendingSound = true;
                mBtnLedOkNext.setEnabled(false);
                mBtnLedOkNext.getBackground().setAlpha(100);
                mSpendVoiceNumber = 0;
                mTxActionTitle.setText(getString(R.string.link_Sending_sound));
                mLinkRippleDiffuse.cancelWaveAnimation();
                mlinkSpendVoicelayout.setVisibility(View.GONE);
                mSoundAnimation.setVisibility(View.VISIBLE);
                LinkWiFiConfigApi.getInstance().startSmartConfig(LinkSoundNetWorkActivity.this, mUid, wifiSsid, wifiPassword, mPassWord, false);
                mNestedScrollView.setVisibility(View.VISIBLE);
                checkPhoneVolume();
            }
        });

        LinkWiFiConfigApi.getInstance().setListener(new LinkWiFiConfigApi.PlayListener() {
            @Override
            public void onSinVoicePlayStart() {

            }

            @Override
            public void onSinVoicePlayEnd() {
                // The first end raises the count to 1 and does nothing. The second raises it to 2
                // and finishes the send. Any further end before the next tap (3, 4, and so on)
                // passes the test again.
                mSpendVoiceNumber++;
                if (mSpendVoiceNumber >= 2) {
                    // stopSmartConfig runs on its own thread, so this callback returns without
                    // waiting for it. The view changes are posted to myHandler instead of being
                    // made here.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LinkWiFiConfigApi.getInstance().stopSmartConfig();
                        }
                    }).start();
                    myHandler.sendEmptyMessage(MSG_ID_SPEND_VOICE_END);
                }
            }
        });
    }

    /**
     * The dialog is created on the first call and reused after that. If it is already showing, it
     * is not shown again. Its texts and button listener are set again on every call, and the third
     * content line is hidden.
     */
    private void showBottomBlueDialog() {
        if (mBottomDialog == null) {
            mBottomDialog = new LinkBottomDialogView(this, R.layout.dialog_link_add_device_red_led_layout, true);
            mBottomDialog.show();
        } else {
            if (!mBottomDialog.isShowing()) {
                mBottomDialog.show();
            }
        }

        TextView textView = mBottomDialog.findViewById(R.id.tx_link_bottom_title);
        textView.setText(getString(R.string.link_activity_spend_blue_led_not_title));
        TextView title_1 = mBottomDialog.findViewById(R.id.tx_link_bottom_title_1);
        title_1.setText(getString(R.string.link_dialog_blue_led_not_title_1));
        TextView tip_1 = mBottomDialog.findViewById(R.id.tx_link_bottom_content_1);
        tip_1.setText(getString(R.string.link_dialog_blue_led_not_content_1));
        TextView tip_2 = mBottomDialog.findViewById(R.id.tx_link_bottom_content_2);
        tip_2.setText(getString(R.string.link_dialog_blue_led_not_content_2));
        TextView content_3 = mBottomDialog.findViewById(R.id.tx_link_bottom_content_3);
        content_3.setVisibility(View.GONE);
        mBottomDialog.findViewById(R.id.btn_red_ok_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume key presses during a send re-evaluate the volume tip. The method always returns
        // super's result, so the keys still change the volume as usual.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            if(isSpendingSound) {
                checkPhoneVolume();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads STREAM_MUSIC, the same stream that setUpListeners ties the volume keys to. For
     * example, with a maximum of 15 the threshold is 7.5: a volume of 7 expands the tip sheet and
     * 8 hides it. With a maximum of 16, a volume of 8 already hides it.
     */
    private void checkPhoneVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        //设备最大音量
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        //当前音量
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume < maxVolume * 0.5) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any sound still playing once the screen is gone, since the play listener would
        // otherwise keep receiving callbacks for it.
        LinkWiFiConfigApi.getInstance().stopSmartConfig();
        LogUtils.e("tanyi", "LinkSoundNetWorkActivity onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the open help dialog first and leaves the activity only
        // when no dialog is showing.
        if (item.getItemId() == android.R.id.home) {
            if (mBottomDialog != null && mBottomDialog.isShowing()) {
                mBottomDialog.dismiss();
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void clickLeft() {
        // Mirrors onOptionsItemSelected for the base class's left title button: an open dialog is
        // dismissed instead of running the default action.
        if (mBottomDialog != null && mBottomDialog.isShowing()) {
            mBottomDialog.dismiss();
        } else {
            super.clickLeft();
        }
    }


    /**
     * Builds length characters from the 62 letters and digits, then appends one digit, one
     * lowercase letter and one uppercase letter. The result always has length + 3 characters and
     * contains each character class. For example, length 6 gives 9 characters and length 0 gives
     * 3.
     */
    public static String getRandomString(int length) { //length为随机部分的长度，末尾另加数字、小写、大写字母各一位
        String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        sb.append("0123456789".charAt(random.nextInt(10)));
        sb.append("abcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(26)));
        sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(random.nextInt(26)));

        return sb.toString();
    }
}
