/*
 * Runs one JSON command string through EasyCamApi and blocks its worker thread until the matching
 * reply arrives or 20 seconds pass. call registers this object as a result callback under its
 * sequence number, sends the message, then waits on this object's monitor. onCommandResult wakes
 * it when both the handle and the sequence match, and dropCommand wakes it when the command is
 * abandoned. Both outcomes are reported through the ECCommandResponse given at construction.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.util.Log;

import com.rallaria.easycamsdk.EasyCamApi;

import java.util.concurrent.Callable;

public class ECCommandTask implements EasyCamApi.CommandResultCallback, Callable<Integer> {

    public interface ECCommandResponse {
        void onCommandSendFail(ECCommandTask task, int handle, int sendReturn);
        void onCommandResult(ECCommandTask task, int handle, int errCode, String message);
    }

    private EasyCamApi mEasyCamApi;
    private int mHandle;
    private String mMessage;
    /**
     * The sequence number is taken once, when the object is created, so ECCommander can return it
     * to the caller before the task runs.
     */
    private int mSeq = SeqManager.getSeq();
    private ECCommandResponse mCommandResponse;
    private int mReturnValue;

    public ECCommandTask(int handle, String message, ECCommandResponse response) {
        this();
        mHandle = handle;
        mMessage = message;
        mCommandResponse = response;
    }

    /**
     * The private constructor clears every field first; the public constructor then overwrites the
     * handle, message and response.
     */
    private ECCommandTask() {
        mEasyCamApi = EasyCamApi.getInstance();
        clearParams();
    }

    public int getCmdSeq() {
        return mSeq;
    }

    @Override
    public Integer call() {

        Log.d("LinkBell", "call command:" + mMessage + " start");

        // The callback is registered before sending, so a reply that arrives quickly still finds a
        // listener for this sequence number.
        if (!mEasyCamApi.addCommandResultCallback(this, mSeq)) {
            Log.e("LinkBell", "addCommandResultCallback fail");
            return -1;
        }

        // The length passed is the String's char count.
        mReturnValue = mEasyCamApi.sendCommand(mHandle, mMessage, mMessage.length(), mSeq);

        if (mReturnValue < 0) {
            // A negative send return is reported with handle -1, and no wait happens on this path.
            mCommandResponse.onCommandSendFail(this, -1, mReturnValue);
        } else {
            waitResponse();

            if (!mEasyCamApi.removeCommandResultCallback(this)) {
                Log.e("LinkBell", "removeCommandResultCallback fail");
            }
        }

        Log.d("LinkBell", "call command:" + mMessage + " complete");

        // Clearing the fields resets mHandle to -1. A late reply carrying the old handle then no
        // longer passes the match in onCommandResult.
        clearParams();

        return mReturnValue;
    }

    public void dropCommand(int handle) {
        Log.d("LinkBell", "Drop command:" + mMessage);
        // -4 is the code that marks a dropped command, and the message passed is null.
        mCommandResponse.onCommandResult(this, handle, -4, null);
        synchronized(this) {
            notify();
        }
    }

    @Override
    public void onCommandResult(int handle, int errorCode, String message, int seq) {

        // Results for other sessions or other sequence numbers arrive here as well, so both values
        // must match before anything is forwarded.
        if (mHandle == handle && mSeq == seq) {
            mCommandResponse.onCommandResult(this, handle, errorCode, message);
            synchronized(this) {
                notify();
            }
        }
    }

    private void clearParams() {
        mHandle = -1;
        mReturnValue = -1;
        mCommandResponse = null;
        mMessage = null;
    }

    private void waitResponse() {
        if (mReturnValue >= 0) {
            synchronized(this) {
                try {
                    // The wait lasts 20 * 1000 = 20000 ms. A notify and a timeout both return here
                    // in the same way, and call continues regardless of which one happened.
                    wait(20 * 1000);
                } catch (InterruptedException e) {
                    Log.e("LinkBell", "send command ok, but timeout 60 seconds");
                }
            }
        }
    }
}
