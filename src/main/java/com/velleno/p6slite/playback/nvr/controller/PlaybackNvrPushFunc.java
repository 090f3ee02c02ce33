/*
 * Loads the alarm message list shown beside recorder playback from the message server, filtered by
 * channel and event type for the day of startTime. getObsPushMsgCount builds the query parameters
 * and picks the v1 or v2 endpoint. On a response it either replaces showList (refresh) or appends
 * to it, then updates the adapter, and every outcome stops both the refresh and load-more
 * indicators. The empty state shows the no-push-message layout instead of the cloud one.
 */
package com.velleno.p6slite.playback.nvr.controller;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.MsgHttp;
import com.velleno.p6slite.http.MsgHttpSelector;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.notify.NotifyBean;
import com.velleno.p6slite.playback.controller.PlaybackPushFunc;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class PlaybackNvrPushFunc extends PlaybackPushFunc {

    public PlaybackNvrPushFunc(View view, CmdManager cmdManager, Handler cmdHandler, String did) {
        super(view, cmdManager, cmdHandler, did);
    }

    @Override
    public void getObsPushMsgCount(String buoyId, String action) {
        // No request is sent while the message server URL is empty.
        if (TextUtils.isEmpty(ObsServerApi.messageSaleUrl)) {
            return;
        }
        String time = TimeUtils.getDualDate(startTime);
        String eventType = NotifyBean.getEvent(mContext, msgType, mDid);

        Map<String, Object> bodyParamMap = new HashMap<>();
        bodyParamMap.put("did", mDid);
        bodyParamMap.put("action", action);
        bodyParamMap.put("buoyId", buoyId);
        // "all" is sent as is. Numeric channels are zero-based and get +1 when SubscribeByChannel
        // is set, so "2" is sent as 3. Integer.parseInt throws NumberFormatException for any other
        // non-numeric text.
        if ("all".equalsIgnoreCase(mChannel)) {
            bodyParamMap.put("channel", mChannel);
        } else {
            bodyParamMap.put("channel", Integer.parseInt(mChannel) + (mDeviceInfo.SubscribeByChannel ? 1 : 0));
        }
        bodyParamMap.put("userId", userId);
        bodyParamMap.put("userName", "");
        // An empty event type from NotifyBean falls back to "all".
        bodyParamMap.put("type", TextUtils.isEmpty(eventType) ? "all" : eventType);
        bodyParamMap.put("dateTime", time);
        // The default time zone ID is sent alongside dateTime, so the day is given in the phone's
        // local zone.
        bodyParamMap.put("timeZone", TimeZone.getDefault().getID());

        EasyCallBack callBack = new EasyCallBack() {
            @Override
            public void onSuccess(String data) {
                String msg = LoginDataUtils.getData(data);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String entries = jsonObject.getString("entries");
                    // "refresh" replaces the list; any other action appends, so load-more pages
                    // accumulate in showList.
                    if ("refresh".equalsIgnoreCase(action)) {
                        showList.clear();
                        showList.addAll(LoginDataUtils.getEvent(entries));
                    } else {
                        showList.addAll(LoginDataUtils.getEvent(entries));
                    }
                    if (!showList.isEmpty()) {
                        linearPush.setVisibility(View.VISIBLE);
                        linearNotPush.setVisibility(View.GONE);
                        adapter.setList(showList);
                    } else {
                        showNotMsg();
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    showNotMsg();
                } finally {
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                showNotMsg();
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                // After showing the empty state and stopping the indicators, the base handler's
                // result is returned.
                return super.onFail(code, msg);
            }
        };

        String url = MsgHttpSelector.getUrl("/dispose-server/api/v1/msg/get-event", "/dispose-server/api/v2/msg/get-event");
        MsgHttp.getInstance().get(mContext, url, bodyParamMap, callBack);
    }

    @Override
    protected void showNotPushMsgLayout() {
        UIUtils.setVisibility(linearNotPushMsg, true);
        UIUtils.setVisibility(linearNotObsMsg, false);
    }
}
