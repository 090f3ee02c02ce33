/*
 * Sends Wi-Fi credentials and a device password as sound through VoicePlayer. startSmartConfig
 * packs the three strings into numbered packets of up to 19 characters and starts a thread that
 * plays the current packet. The player's end callback advances to the next packet and wraps to the
 * first, so the set repeats until stopSmartConfig ends the thread and stops the player. The thread
 * and the callback hand off through mSinVoiceStep.
 */
package com.velleno.p6slite.linkwill.sinvoice;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

/**
 * Throught sound wave using bell send to device
 */
public final class LinkWiFiConfigApi {
    private static final String TAG = "EC_SDK";
    /**
     * Position n in this string stands for the number n when encoding lengths, packet indexes and
     * the packet count.
     */
    private static final String DEFAULT_CODE_BOOK = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ@_~!#$%^&*,:;./\\[]{}<>|`+-=\"()?'";

    private static LinkWiFiConfigApi mInstance;
    private VoicePlayer mVoicePlayer;
    private final Object mHisiMulticastSyncObj = new Object();
    private Thread mSmartConfigThread;
    private Thread mSinvoiceSendThread;
    private boolean mSinVoiceSendThreadRun;
    /**
     * Holds -1 while a packet plays; any other value tells the send loop to play packet
     * mLastSinVoiceStep.
     */
    private int mSinVoiceStep = 0;
    private int mLastSinVoiceStep = 0;
    private ArrayList<StringBuilder> wifiSyncMsgList = new ArrayList<>();
    private PlayListener mListener;

    public static LinkWiFiConfigApi getInstance() {
        if (mInstance == null) {
            mInstance = new LinkWiFiConfigApi();
        }
        return mInstance;
    }

    private LinkWiFiConfigApi() {
    }

    static {
        // Runs once at class load; a failure is only logged, so the class still loads.
        try {
            System.loadLibrary("voiceRecog");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Load libvoiceReco.so fail:" + e.getMessage());
        }
    }

    public int startSmartConfig(
            Context context,
            final String uid,
            final String wifiSsid,
            final String wifiPassword,
            final String devPassword,
            boolean onlySoundConfig
    ) {
        if (mSmartConfigThread != null) {
            return -1;
        }

        mVoicePlayer = new VoicePlayer(44100);
        // Builds 19 tones spaced 300 apart: 4500, 4800, and so on up to 4500 + 18*300 = 9900.
        int freqs[] = new int[19];
        for (int i = 0; i < freqs.length; i++) {
            freqs[i] = (4500 + i * 300);
        }
        mVoicePlayer.setFreqs(freqs);
        mVoicePlayer.setListener(new VoicePlayerListener() {
            @Override
            public void onPlayStart(VoicePlayer player) {
                if (mListener != null) {
                    mListener.onSinVoicePlayStart();
                }
            }

            @Override
            public void onPlayEnd(VoicePlayer player) {
                // Wraps after the last packet. With two packets, ending packet 1 gives 2, which
                // resets to 0, and only that wrap fires onSinVoicePlayEnd. Copying the index into
                // mSinVoiceStep clears the -1, which wakes the send loop.
                mLastSinVoiceStep++;
                if (mLastSinVoiceStep >= wifiSyncMsgList.size())
					mLastSinVoiceStep = 0;
                if (mListener != null && mLastSinVoiceStep == 0) {
					mListener.onSinVoicePlayEnd();
                }
                mSinVoiceStep = mLastSinVoiceStep;
            }
        });

        char hisiList[] = DEFAULT_CODE_BOOK.toCharArray();
        StringBuilder wifiSyncMsg = new StringBuilder();
        // Placeholder that becomes position 1 of the first packet, where it is overwritten with
        // the packet count.
        wifiSyncMsg.append(hisiList[0]);
        // Each length is stored as the code book character at that index, so length 12 becomes
        // 'c'; a length at or past the code book size throws ArrayIndexOutOfBoundsException.
        wifiSyncMsg.append(hisiList[wifiSsid.length()]);
        wifiSyncMsg.append(hisiList[wifiPassword.length()]);
        wifiSyncMsg.append(hisiList[devPassword.length()]);
        wifiSyncMsg.append(wifiSsid);
        wifiSyncMsg.append(wifiPassword);
        wifiSyncMsg.append(devPassword);
        // The singleton reuses this list, so packets from an earlier call must be dropped first.
        wifiSyncMsgList.clear();
        int len = wifiSyncMsg.length();
        int lastIndex = 0;
        int index = 0;
        do {
            // A 30-character message gives "0" plus 19 characters, then "1" plus the last 11,
            // leaving index 2; exactly 19 characters still fit in one packet.
            if (len > 19) {
                wifiSyncMsgList.add(new StringBuilder(hisiList[index] + wifiSyncMsg.substring(lastIndex, lastIndex + 19)));
                len -= 19;
                lastIndex += 19;
            } else {
                wifiSyncMsgList.add(new StringBuilder(hisiList[index] + wifiSyncMsg.substring(lastIndex)));
                len -= wifiSyncMsg.length() - lastIndex;
            }
            index++;
        } while (len > 0);
        // The first packet carries the total packet count at position 1
        wifiSyncMsgList.get(0).setCharAt(1, hisiList[index]);

        mSinVoiceStep = 0;
        mLastSinVoiceStep = 0;
        mSinVoiceSendThreadRun = true;
        mSinvoiceSendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mSinVoiceSendThreadRun) {
                    if (mSinVoiceStep != -1) {
                        // Stops any packet still sounding, plays the current one, then sets -1 and
                        // waits for onPlayEnd.
                        mVoicePlayer.stop();
                        mVoicePlayer.play(DataEncoder.encodeString(wifiSyncMsgList.get(mLastSinVoiceStep).toString()), 1, 1000);
                        mSinVoiceStep = -1;
                    } else {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        mSinvoiceSendThread.start();
        return 0;
    }

    public void stopSmartConfig() {
        synchronized (mHisiMulticastSyncObj) {
            if (mSinvoiceSendThread != null) {
                try {
                    mSinVoiceSendThreadRun = false;
                    // Waits for the send loop to see the cleared flag and exit; if interrupted,
                    // the reference is kept, but the player is still stopped below.
                    mSinvoiceSendThread.join();
                    mSinvoiceSendThread = null;
                    Log.d("LinkBell", "Sound wave joined");
                } catch (InterruptedException e2) {
                    Log.e(TAG, "Join sinvoice send thread fail");
                    e2.printStackTrace();
                }
            }

            if (mVoicePlayer != null) {
                mVoicePlayer.stop();
            }
        }
    }

    public void setListener(PlayListener listener) {
        mListener = listener;
    }

    public interface PlayListener {
        void onSinVoicePlayStart();
        void onSinVoicePlayEnd();
    }
}
