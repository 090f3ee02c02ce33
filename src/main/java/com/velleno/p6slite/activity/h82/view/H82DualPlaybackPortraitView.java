/*
 * A portrait playback view that adds an event-message panel under or over the timeline. On init it
 * checks whether the device supports messages, loads the event types for the filter popup, and
 * wires pull-to-refresh and load-more to getObsPushMsgCount. That method pages events for the day
 * of playbackParam.startTime and the chosen msgType. Tapping a message marks it read on the server
 * if unread and asks the callback to seek to the event time. onPlaybackSeekSuccess then tells the
 * adapter whether to keep the row's animation. showList is shared with the adapter once it is
 * first filled.
 */
package com.velleno.p6slite.activity.h82.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.dual.view.DualPlaybackPortraitView;
import com.velleno.p6slite.activity.h82.adapter.H82MsgAdapter;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.MsgHttp;
import com.velleno.p6slite.http.MsgHttpSelector;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.model.notify.NotifyBean;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtil;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.ZFTimeLineDualView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class H82DualPlaybackPortraitView extends DualPlaybackPortraitView {
    private ImageView imgMsg,btnShaiXuan;
    private LinearLayout linearMsg,linearNotMsg;
    private RelativeLayout rlMsg;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * After the first non-empty response, the adapter holds this same instance, so clearing or
     * appending here changes what it shows once notified.
     */
    private List<PushBean> showList=new ArrayList<>();
    /**
     * Filter entries: the first is the selected "all events" entry, followed by one entry per type
     * returned by getEventType.
     */
    private List<SelectBean> mTypeList = new ArrayList<>();
    private H82MsgAdapter adapter;
    /**
     * Holds the value of the chosen filter entry. It is turned into a request type through
     * NotifyBean.getEvent before each fetch.
     */
    private String msgType="all";
    public H82DualPlaybackPortraitView(Context mContext, FrameLayout parentView, RelativeLayout rlLeftPlayback) {
        super(mContext, parentView, rlLeftPlayback);

    }
    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        rlMsg=rootView.findViewById(R.id.rl_msg);
        linearNotMsg=rootView.findViewById(R.id.linear_not_msg);
        linearMsg=rootView.findViewById(R.id.linear_message);
        imgMsg=rootView.findViewById(R.id.img_msg);
        btnShaiXuan=rootView.findViewById(R.id.btn_shaix);
        smartRefreshLayout=rootView.findViewById(R.id.smart_refresh_layout);
        recyclerView=rootView.findViewById(R.id.recycler_obs_msg);
        // This device check decides whether the panel and refresh layout are visible and whether
        // event types are fetched. getObsPushMsgCount repeats the check and sends nothing when it
        // is false.
        boolean isShowView = DeviceUtils.isPlaybackObsMessage(playbackParam.deviceInfo);
        rlMsg.setVisibility(isShowView ? View.VISIBLE : View.INVISIBLE);
        smartRefreshLayout.setVisibility(isShowView?View.VISIBLE:View.INVISIBLE);
        UIUtils.setVisibility(linearNotMsg,false);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter=new H82MsgAdapter(mContext);
        // An unread message is first reported as read, and then playback seeks to its eventTime
        // parsed as a long.
        adapter.setListener((position, pushBean) -> {
            if (null!=pushBean){
                if (pushBean.readState==0){
                    readEvent(pushBean.eventId,position);
                }
                if (null!=callback){
                    callback.onPlaybackSeek(Long.parseLong(pushBean.eventTime));
                }
            }
        });
        recyclerView.setAdapter(adapter);
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            // The header closes after a 1000 ms delay. The request callbacks also finish it, so it
            // closes on whichever comes first.
            refreshLayout.finishRefresh(1000);
            getObsPushMsgCount("-1", "refresh");
        });
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Paging uses the eventTime of the last shown message as the buoy. An empty list falls
            // back to "-1", the same value a refresh sends.
            String buoyId="-1";
            if (null!=showList&&showList.size()>0){
                buoyId=showList.get(showList.size()-1).eventTime;
            }
            getObsPushMsgCount(buoyId, "pull");
        });
        btnShaiXuan.setOnClickListener(view -> {
            showShaiXuanDialog();
        });
        if (isShowView){
            getEventType();
        }
    }
    /**
     * The animation stays on the tapped row only when playback is running and the seek succeeded;
     * otherwise it is cleared.
     */
    public void onPlaybackSeekSuccess(boolean isSuccess) {
        if(isPlaying) {
            adapter.setLastPosition(isSuccess);
        } else {
            adapter.setLastPosition(false);
        }
    }
    private void getEventType(){
        Map<String, Object> getH82TypeMap = new HashMap<>();
        getH82TypeMap.put("did", playbackParam.did);
        EasyLoadingCallback getH82TypeCallBack = new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String result) {
                String entries = LoginDataUtils.getData(result);
                try {
                    // The unwrapped data is parsed as JSON, and its "entries" string is passed to
                    // LoginDataUtils.getEventType to get the list of type codes.
                    JSONObject jsonObject = new JSONObject(entries);
                    String type = jsonObject.getString("entries");
                    ArrayList<String> list = LoginDataUtils.getEventType(type);
                    mTypeList.add(new SelectBean(playbackParam.mContext.getString(R.string.all_event), true));
                    for (String string : list) {
                        // These two codes use dedicated labels; every other code is labelled
                        // through NotifyBean.getEventName.
                        if ("10111".equals(string)) {
                            mTypeList.add(new SelectBean(playbackParam.mContext.getString(R.string.al_face_follow), false));
                        } else if ("10110".equals(string)) {
                            mTypeList.add(new SelectBean(playbackParam.mContext.getString(R.string.al_face_stanger), false));
                        } else {
                            mTypeList.add(new SelectBean(NotifyBean.getEventName(playbackParam.mContext, string), false));
                        }
                    }
                    // Sorts by the numeric code NotifyBean.getEvent gives for each label, and a
                    // label without a code counts as -1. For example, labels with codes "5", ""
                    // and "2" end up in the order "", "2", "5". A non-numeric code throws and is
                    // caught below, leaving the list unsorted.
                    Collections.sort(mTypeList, (bean, t1) -> Integer.parseInt(TextUtils.isEmpty(NotifyBean.getEvent(mContext, bean.value,playbackParam.did)) ? "-1" : NotifyBean.getEvent(mContext, bean.value,playbackParam.did)) - Integer.parseInt(TextUtils.isEmpty(NotifyBean.getEvent(mContext, t1.value,playbackParam.did)) ? "-1" : NotifyBean.getEvent(mContext, t1.value,playbackParam.did)));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public boolean onFail(int status, String errorStr) {
                LogUtil.e(errorStr);
                return super.onFail(status, errorStr);
            }
        };
        MsgHttp.getInstance().get(mContext, MsgHttpSelector.getUrl("/dispose-server/api/v1/msg/get-type-list", "/dispose-server/api/v2/msg/get-type-list"), getH82TypeMap, getH82TypeCallBack);
    }
    private void showShaiXuanDialog(){
        SelectNewPopupWindow popupWindow = new SelectNewPopupWindow(mContext, btnShaiXuan);
        popupWindow.setList(true, mTypeList);
        popupWindow.show();
        popupWindow.setTextSelMode(true);
        popupWindow.setCallback(position -> {
            // The tapped entry is marked shown and its value becomes the filter. Passing "-1" with
            // refresh then reloads the first page, which replaces the list on success.
            SelectBean bean = mTypeList.get(position);
            bean.isShow = true;
            msgType=bean.value;
            getObsPushMsgCount("-1","refresh");
            popupWindow.dismissPopupWindow();

        });
    }

    /**
     * 更新消息已读
     */
    private  void readEvent(String eventId,int position) {
        Map<String, Object> readEvenMap = new HashMap<>();
        readEvenMap.put("eventId", eventId);
        readEvenMap.put("userId", playbackParam.userId);
        readEvenMap.put("did", playbackParam.did);
        // Logs the read-event url and its parameters.
        LogUtil.e(new String[]{ObsServerApi.messageUrl + "/dispose-server/api/v2/msg/read-event", readEvenMap.toString()});
        EasyLoadingCallback readEvenCallBack = new EasyLoadingCallback(null) {

            @Override
            public void onSuccess(String result) {
                LogUtil.e("read success");
                // Uses the position captured at click time to flip the local copy to readState 1.
                // This clears the row's unread marker without reloading the list.
                PushBean pushBean = showList.get(position);
                pushBean.readState=1;
                adapter.notifyItemChanged(position);
            }

            @Override
            public boolean onFail(int status, String errorStr) {
                LogUtil.e("read error" + errorStr);
                // Returns true without calling the base handler, so a failed read is only logged
                // and the message stays unread.
                return true;
            }
        };
        MsgHttp.getInstance().postJson(mContext, MsgHttpSelector.getUrl("/dispose-server/api/v1/msg/read-event", "/dispose-server/api/v2/msg/read-event"), readEvenMap, readEvenCallBack);
    }

    /**
     * 获取消息
     */
    private  void getObsPushMsgCount(String  buoy,String action) {
        // Without playbackParam or message support on the device, no request is made and the panel
        // is left as it is.
        if (null==playbackParam || !DeviceUtils.isPlaybackObsMessage(playbackParam.deviceInfo)) {
            return;
        }

        // The query date comes from playbackParam.startTime, so the list follows the day being
        // played back. updateDate triggers a fresh load when that day changes.
        String date = TimeUtils.getDualDate(playbackParam.startTime);
        String event = NotifyBean.getEvent(playbackParam.mContext,msgType,playbackParam.did);
        Map<String, Object> obsPushParamMap = new HashMap<>();
        obsPushParamMap.put("did", playbackParam.did);
        obsPushParamMap.put("action", action);
        obsPushParamMap.put("buoyId", buoy);
        obsPushParamMap.put("channel", "all");
        obsPushParamMap.put("userId", playbackParam.userId);
        // An empty event code from the current filter falls back to "all".
        obsPushParamMap.put("type", TextUtils.isEmpty(event) ? "all" : event);
        obsPushParamMap.put("dateTime", date);
        obsPushParamMap.put("timeZone", TimeZone.getDefault().getID());

        EasyCallBack getObsPushCallBack = new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                String data = LoginDataUtils.getData(result);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String entries = jsonObject.getString("entries");
                    // A refresh replaces the list, while a pull appends to it. For example, 20
                    // shown messages plus a page of 20 gives 40.
                    if ("refresh".equalsIgnoreCase(action)) {
                        showList.clear();
                        showList.addAll(LoginDataUtils.getEvent(entries));
                    } else {
                        showList.addAll(LoginDataUtils.getEvent(entries));
                    }
                    // setList is called only with a non-empty list. notifyDataSetChanged runs in
                    // both cases, so an empty refresh also redraws the adapter's current list.
                    if (!showList.isEmpty()){
                        rlMsg.setVisibility(View.VISIBLE);
                        linearNotMsg.setVisibility(View.GONE);
                        adapter.setList(showList);

                    }else {
                        showNotMsg();
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    showNotMsg();
                }finally {
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                }
            }

            @Override
            public boolean onFail(int status, String errorStr) {
                // A failed request shows the empty hint and closes both indicators before
                // deferring to the base handler.
                showNotMsg();
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                return super.onFail(status, errorStr);
            }
        };
        MsgHttp.getInstance().get(mContext,MsgHttpSelector.getUrl("/dispose-server/api/v1/msg/get-event", "/dispose-server/api/v2/msg/get-event"), obsPushParamMap, getObsPushCallBack);
    }
    /**
     * When the panel is expanded (imgMsg selected), it stays visible so the empty hint shows
     * inside it. Otherwise the panel is hidden and only the hint remains.
     */
    private void showNotMsg(){
        if (imgMsg.isSelected()) {
            rlMsg.setVisibility(View.VISIBLE);
        } else {
            rlMsg.setVisibility(View.GONE);
        }
        linearNotMsg.setVisibility(View.VISIBLE);
    }
    @Override
    protected void initListener() {
        super.initListener();
        linearMsg.setOnClickListener(view -> changeObsMsgLayout());
    }

    /**
     * Toggles the panel. When expanded, its top is pinned to the parent (0 is the parent id), the
     * filter button is shown and timeLineView.isRecording is set true. When collapsed, it anchors
     * below time_line_view and -1 unsets the other constraint. setLayoutParams is needed to apply
     * the edited params.
     */
    private  void changeObsMsgLayout() {
        ConstraintLayout.LayoutParams rlMsgParams;
        if (imgMsg.isSelected()) {
            imgMsg.setSelected(false);
            rlMsgParams = (ConstraintLayout.LayoutParams) rlMsg.getLayoutParams();
            rlMsgParams.topToTop = -1;
            rlMsgParams.topToBottom = R.id.time_line_view;
            timeLineView.isRecording=false;
            rlMsg.setLayoutParams(rlMsgParams);
            btnShaiXuan.setVisibility(View.GONE);
            return;
        }
        imgMsg.setSelected(true);
        rlMsgParams = (ConstraintLayout.LayoutParams) rlMsg.getLayoutParams();
        rlMsgParams.topToTop = 0;
        rlMsgParams.topToBottom = -1;
        rlMsg.setLayoutParams(rlMsgParams);
        btnShaiXuan.setVisibility(View.VISIBLE);
        timeLineView.isRecording=true;
    }
    public void setTimeLineView(List<RemoteFile> sdFileList, List<RemoteFile> yunFileList) {
        // The timeline is anchored at startRecordTime, both with and without data.
        if (null == sdFileList|| sdFileList.isEmpty()) {//没有数据
            if (timeLineView instanceof ZFTimeLineDualView) {
                ((ZFTimeLineDualView) timeLineView).setCalstuff(playbackParam.startRecordTime, sdFileList, yunFileList, playbackParam.startRecordTime, playbackParam.endRecordTime);
            }
            // No data shows mode 2 for obs playback and mode 3 otherwise.
            if (playbackParam.isObsPlayback){
                showNoData(2);
                return;
            }
            showNoData(3);
            return;
        }
        // The speed button starts hidden and is shown only for non-obs playback on a device whose
        // capabilities support playback speed and that is not AOV.
        img1X.setVisibility(View.GONE);
        if (playbackParam.isObsPlayback){
            dismissObsTips();
        }else {
            if (playbackParam.devCap != null && playbackParam.devCap.playbackSpeedSupport && !DeviceUtils.isAOV(playbackParam.deviceInfo)) {
                img1X.setVisibility(View.VISIBLE);
            } else {
                img1X.setVisibility(View.GONE);
            }
        }
        // Mode 1 is shown whenever SD files exist.
        showNoData(1);
        if (timeLineView instanceof ZFTimeLineDualView) {
            ((ZFTimeLineDualView) timeLineView).setCalstuff(playbackParam.startRecordTime, sdFileList, yunFileList, playbackParam.startRecordTime, playbackParam.endRecordTime);
        }
    }
    /**
     * The time label is visible only while isTag is true, and the same flag is forwarded to the
     * callback when one is set.
     */
    protected void updateTime(boolean isTag,String time){
        tvTime.setText(time);
        UIUtils.setVisibility(tvTime,isTag);
        if (null!=callback)
            callback.onTimeLineMove(isTag);
    }
    /**
     * A new date reloads the message list from its first page.
     */
    @Override
    public void updateDate(long time) {
        super.updateDate(time);

        getObsPushMsgCount("-1", "refresh");

    }
    /**
     * Shows the tvObs label only when isShow is true.
     */
    public void showObsOrSdcardRecord(int  position,boolean isShow){
        if (isShow) {
            UIUtils.setVisibility(tvObs,true);
        } else {
            UIUtils.setVisibility(tvObs,false);
        }
    }
    protected int getLayoutId(){
        return R.layout.playback_view_h82_dual_portrait;
    }
}
