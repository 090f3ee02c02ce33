/*
 * Reads and writes the motion-alarm push flag for each channel of a multi-channel device.
 * getSelectList sends one motion query per channel, keeps each parsed MOVE in moveList and reports
 * each channel's flag to the listener. A shared countdown decides when to call onFinished.
 * updateSelectList must run after that, because it only rewrites channels whose MOVE was stored:
 * it sets push from the user's selection and sends the whole MOVE back.
 */
package com.velleno.p6slite.activity.push.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.velleno.p6slite.cmd.pictures.CmdMotion;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.NVRPushInfo;
import com.velleno.p6slite.model.xmlconfig.MOVE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmPushController extends BasePushController {

    /**
     * Parsed motion settings keyed by zero-based channel index. getSelectList replaces the map on
     * each call, and updateSelectList uses the stored entries as the base for each write.
     */
    private Map<Integer, MOVE> moveList;
    /**
     * Number of channel queries still pending. Only onResult and onTimeOut lower it, and reaching
     * zero triggers onFinished.
     */
    private int count = 0;

    public AlarmPushController(Context mContext, CmdManager mCmdManager, String mDid, Handler handler) {
        super(mContext, mCmdManager, mDid, handler);
    }

    @Override
    public void getSelectList(final OnNVRAlarmInfoListener listener) {
        // With no device info for the id, nothing is sent and the listener gets no callback at
        // all.
        if (info != null) {
            int size = info.getChannelSize();
            moveList = new HashMap<>();
            count = size;
            for (int i = 0; i < size; i++) {
                // Channels are one-based in the request but zero-based in the map and listener.
                // With four channels, requests go to 1..4 and results are stored under 0..3.
                final int curChannel = i;
                CmdMotion cmdMotion = new CmdMotion(mCmdManager);
                // Each query waits up to 60000 ms, one minute, on the shared command handler.
                cmdMotion.getMotionByCmdId(mDid, curChannel + 1, new CmdSerialCallback(mCmdHandler, 60000L) {

                    @Override
                    protected boolean onResult(String xml, Intent intent) {
                        count--;
                        MOVE move = XmlUtils.parseMove(xml);
                        if (move != null) {
                            if (moveList != null) {
                                moveList.put(curChannel, move);
                            }
                            if (listener != null) {
                                // A missing or non-"true" push value counts as unselected; the
                                // comparison ignores case.
                                listener.onSelectList("true".equalsIgnoreCase(move.push), curChannel);
                            }
                        } else {
                            if (listener != null) {
                                // Error code 2 marks a reply that could not be parsed into a MOVE;
                                // the countdown still advances below.
                                listener.onFailed(2);
                            }
                        }
                        if (count == 0) {
                            if (listener != null) {
                                listener.onFinished();
                            }
                        }
                        return true;
                    }

                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                        count--;
                        if (count == 0) {
                            if (listener != null) {
                                listener.onFinished();
                            }
                        }
                    }

                    @Override
                    protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                        // A non-zero status code is passed on as its number, so "401" becomes 401.
                        // The base class still handles the status afterwards.
                        if (status != null && !"0".equalsIgnoreCase(status.statusCode)) {
                            int errorCode = Integer.parseInt(status.statusCode);
                            if (listener != null) {
                                listener.onFailed(errorCode);
                            }
                        }
                        return super.onResponseStatus(status, intent);
                    }
                });
            }
        }
    }

    @Override
    public void updateSelectList(List<NVRPushInfo> list, final OnNVRAlarmInfoListener listListener) {
        // List position i is matched to stored channel i, so the list must be in channel order.
        // Positions with no stored MOVE, such as channels that failed to load, are skipped.
        if (list != null && moveList != null) {
            for (int i = 0; i < list.size(); i++) {
                final int curChannel = i;
                MOVE move = moveList.get(curChannel);
                if (move != null) {
                    move.push = list.get(curChannel).isSelect() ? "true" : "false";
                    CmdMotion cmdMotion = new CmdMotion(mCmdManager);
                    cmdMotion.putMotionByCmdId(mDid, curChannel + 1, PutXMLString.getAlarmMoveXml(move), new CmdSerialCallback() {

                        @Override
                        protected boolean onResult(String xml, Intent intent) {
                            return false;
                        }

                        @Override
                        protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                            // Success is reported only for status "0" on a request whose URL
                            // contains "Motion", and only with a listener present is the status
                            // marked handled here. Every other status goes to the base class.
                            if (status.requestURL.contains("Motion")) {
                                if ("0".equalsIgnoreCase(status.statusCode)) {
                                    if (listListener != null) {
                                        listListener.onDataSaveSuccess(curChannel);
                                        return true;
                                    }
                                }
                            }
                            return super.onResponseStatus(status, intent);
                        }
                    });
                }
            }
        }
    }

}
