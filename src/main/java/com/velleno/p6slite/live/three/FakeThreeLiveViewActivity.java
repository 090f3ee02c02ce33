/*
 * Plays one device channel in either a large or a small Monitor, and shows channels 10002 and
 * 10003 side by side as right and left halves in the other monitor pair. onCreate takes the device
 * id and channel from the intent, registers the result receiver, lays out the monitors through
 * initMonitor and then starts the stream. The isReverse field decides which pair gets the split
 * view; the reverse button flips it, and reset flips it back only from reverse. onDestroy
 * unregisters listeners, closes the stream and unregisters the receiver, in that order.
 */
package com.velleno.p6slite.live.three;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.Locale;

/**
 *
 * 虚拟三目
 */
public class FakeThreeLiveViewActivity extends Activity {


    /**
     * Device id from the "did" extra; every listener, stream call and broadcast check in this
     * class is keyed by it.
     */
    private String curDid = "";
    /**
     * Channel from the "channel" extra, 0 when absent; shown unsplit in one monitor and passed as
     * the faker channel to the split ones.
     */
    private int curChanel = 0;
    /**
     * true selects live stream calls and false selects playback calls in openStream and
     * closeStream; nothing in this class sets it to true.
     */
    private boolean isLive = false;
    /**
     * When true the split pair fills the large area and curChanel goes to the small monitor; when
     * false it is the other way round.
     */
    private boolean isReverse = false;
    private Monitor mLargeMonitor;
    private Monitor mSmallMonitor;
    /**
     * Second large monitor, shown only in reverse mode as the left half beside mLargeMonitor.
     */
    private Monitor mLargeMonitorFaker;
    /**
     * Second small monitor, shown only in normal mode as the left half beside mSmallMonitor.
     */
    private Monitor mSmallMonitorFaker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_three);
        mLargeMonitor = findViewById(R.id.live_monitor_large);
        mLargeMonitorFaker = findViewById(R.id.live_monitor_large_faker);

        mSmallMonitor = findViewById(R.id.live_monitor_small);
        mSmallMonitorFaker = findViewById(R.id.live_monitor_small_faker);

        curDid = getIntent().getStringExtra("did");
        curChanel = getIntent().getIntExtra("channel",0);

        regFileter();

        initMonitor(isReverse);

        openStream(curDid,curChanel+"","5","");

        findViewById(R.id.live_monitor_reverse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initMonitor(x) removes the listeners that initMonitor(!x) registered, so
                // flipping isReverse first makes it tear down the current layout.
                isReverse = !isReverse;
                initMonitor(isReverse);
            }
        });

        findViewById(R.id.live_monitor_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset acts only from reverse mode; calling initMonitor(false) again in normal
                // mode would register the normal layout's listeners without first removing them.
                if (isReverse){
                    isReverse = false;
                    initMonitor(isReverse);
                }

            }
        });
    }

    /**
     * First unregisters the listeners of the opposite mode, then gives each of the four monitors
     * its device id, channel, clip side and faker channel, registering the ones that show video.
     */
    private void initMonitor(boolean isReverse){
        if (isReverse) {
            DevicesManage.getInstance().unregAVListener(curDid, curChanel, mLargeMonitor);
            DevicesManage.getInstance().unregAVListener(curDid, 10002, mSmallMonitor);
            DevicesManage.getInstance().unregAVListener(curDid, 10003, mSmallMonitorFaker);

            //大屏;10002通道视频(右半屏)
            mLargeMonitor.setDID(curDid);
            mLargeMonitor.setMchannel(10002);
            mLargeMonitor.setClip("right");
            // Split monitors carry curChanel as their faker channel and a left or right clip;
            // single-channel monitors get faker channel -1 and an empty clip.
            mLargeMonitor.setFakerChannel(curChanel);
            DevicesManage.getInstance().regAVListener(curDid, 10002, mLargeMonitor);

            //10003通道视频(左半屏)
            mLargeMonitorFaker.setVisibility(View.VISIBLE);
            mLargeMonitorFaker.setDID(curDid);
            mLargeMonitorFaker.setMchannel(10003);
            mLargeMonitorFaker.setClip("left");
            mLargeMonitorFaker.setFakerChannel(curChanel);
            DevicesManage.getInstance().regAVListener(curDid, 10003, mLargeMonitorFaker);

            //小屏;当前通道视频
            mSmallMonitor.setDID(curDid);
            mSmallMonitor.setMchannel(curChanel);
            mSmallMonitor.setFakerChannel(-1);
            mSmallMonitor.setClip("");
            DevicesManage.getInstance().regAVListener(curDid, curChanel, mSmallMonitor);

            // The unused small monitor is hidden, reset to channel -1 with no clip, and not
            // registered as a listener.
            mSmallMonitorFaker.setVisibility(View.GONE);
            mSmallMonitorFaker.setDID(curDid);
            mSmallMonitorFaker.setMchannel(-1);
            mSmallMonitorFaker.setClip("");
            mSmallMonitorFaker.setFakerChannel(-1);
        } else {
            DevicesManage.getInstance().unregAVListener(curDid, 10002, mLargeMonitor);
            DevicesManage.getInstance().unregAVListener(curDid, 10003, mLargeMonitorFaker);
            DevicesManage.getInstance().unregAVListener(curDid, curChanel, mSmallMonitor);

            //大屏;当前通道视频
            mLargeMonitor.setDID(curDid);
            mLargeMonitor.setMchannel(curChanel);
            mLargeMonitor.setClip("");
            mLargeMonitor.setFakerChannel(-1);
            DevicesManage.getInstance().regAVListener(curDid, curChanel, mLargeMonitor);

            mLargeMonitorFaker.setVisibility(View.GONE);
            mLargeMonitorFaker.setDID(curDid);
            mLargeMonitorFaker.setMchannel(-1);
            mLargeMonitorFaker.setClip("");
            mLargeMonitorFaker.setFakerChannel(-1);

            //小屏;通道10002视频(右半屏)
            mSmallMonitor.setDID(curDid);
            mSmallMonitor.setMchannel(10002);
            mSmallMonitor.setFakerChannel(curChanel);
            mSmallMonitor.setClip("right");
            DevicesManage.getInstance().regAVListener(curDid, 10002, mSmallMonitor);

            //小屏;通道10003视频(左半屏)
            mSmallMonitorFaker.setVisibility(View.VISIBLE);
            mSmallMonitorFaker.setDID(curDid);
            mSmallMonitorFaker.setMchannel(10003);
            mSmallMonitorFaker.setFakerChannel(curChanel);
            mSmallMonitorFaker.setClip("left");
            DevicesManage.getInstance().regAVListener(curDid, 10003, mSmallMonitorFaker);
        }
    }

    /**
     * Live mode sends an open request for the given device, channel string and resolution;
     * playback mode ignores those arguments and starts playback of curDid and curChanel over one
     * fixed day.
     */
    private void openStream(String DID, String cmdchannel, String resolution, String ip) {
        if (isLive) {
            DevicesManage.getInstance().openVideoStream(DID, cmdchannel, resolution, null);
        } else {
            // %02d under Locale.ENGLISH zero-pads month and day with ASCII digits, giving yyyyMMdd
            // HH:mm:ss text; the window runs from 00:00:00 to 23:59:59 of that day.
            String startTime = "2024" + String.format(Locale.ENGLISH, "%02d", 8) + String.format(Locale.ENGLISH, "%02d", 26) + " 00:00:00";
            String endTime = "2024" + String.format(Locale.ENGLISH, "%02d", 8) + String.format(Locale.ENGLISH, "%02d", 26) + " 23:59:59";
            DevicesManage.getInstance().playbackStart(curDid, curChanel, 1, "all", startTime, endTime, "main");
        }
    }

    /**
     * Makes the same three unregister calls that initMonitor makes at its start for the same
     * argument.
     */
    private void unRegMonitor(boolean isReverse){
        if (isReverse) {
            DevicesManage.getInstance().unregAVListener(curDid, curChanel, mLargeMonitor);
            DevicesManage.getInstance().unregAVListener(curDid, 10002, mSmallMonitor);
            DevicesManage.getInstance().unregAVListener(curDid, 10003, mSmallMonitorFaker);
        }else {
            DevicesManage.getInstance().unregAVListener(curDid, 10002, mLargeMonitor);
            DevicesManage.getInstance().unregAVListener(curDid, 10003, mLargeMonitorFaker);
            DevicesManage.getInstance().unregAVListener(curDid, curChanel, mSmallMonitor);
        }
    }

    /**
     * Mirrors openStream: live mode closes the given channel string, and playback mode closes
     * playback of curChanel on the given device.
     */
    private void closeStream(String DID, String channel) {
        if (isLive) {
            DevicesManage.getInstance().closeVideoStream(DID, channel);
        } else {
            DevicesManage.getInstance().playbackClose(DID, curChanel);
        }
    }

    private void clearMonitor(Monitor monitor) {
        mLargeMonitor.clearDrawByBitmap();
        mLargeMonitorFaker.clearDrawByBitmap();
        mSmallMonitor.clearDrawByBitmap();
        mSmallMonitorFaker.clearDrawByBitmap();
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String result = intent.getStringExtra("result");
            String did = intent.getStringExtra("DID");
            // Broadcasts naming a different device are dropped; a missing or empty DID is not
            // filtered and still produces a toast.
            if (did != null && did.length() > 0) {
                if (!did.equals(curDid)) {
                    return;
                }
            }
            switch (action) {
                case "com.welteren.gcd10000.RET_OPENSTREAM":
                    ToastUtil.showToast(FakeThreeLiveViewActivity.this, "开流成功");
                    break;
                case "com.welteren.gcd10000.RET_CLOSESTREAM":
                    ToastUtil.showToast(FakeThreeLiveViewActivity.this, "关流成功");
                    break;
                case "com.welteren.gcd10000.RET_PLAYBACK_START":
                    ToastUtil.showToast(FakeThreeLiveViewActivity.this, "回放成功");
                    break;
                case "com.welteren.gcd10000.RET_PLAYBACK_CLOSE":
                    ToastUtil.showToast(FakeThreeLiveViewActivity.this, "关闭成功");
                    break;
            }
        }
    };

    private void regFileter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_OPENSTREAM");//开启码流结果广播
        filter.addAction("com.welteren.gcd10000.RET_CLOSESTREAM");
        filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_START");
        filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_CLOSE");
        // RECEIVER_NOT_EXPORTED exists from Android 13 (TIRAMISU) and keeps other apps' broadcasts
        // from reaching this receiver; older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegMonitor(isReverse);
        closeStream(curDid, curChanel + "");
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }



}
