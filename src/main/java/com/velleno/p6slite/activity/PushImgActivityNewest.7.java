package com.velleno.p6slite.activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.push.PushObsAdapter;
import com.velleno.p6slite.control.push.PushDataController;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.umeng.qtconfig.AlarmEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.KeyboardUtils;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.aliyun.AliyunSpeechRecognizer;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Push image page that handles keyword search, AI search by text, image and voice, sorting,
 * orientation and playback clicks.
 */
public class PushImgActivityNewest extends PushImgActivityNew implements View.OnClickListener, P2POfflineListener {

    private boolean isDelete;

    // 点击事件
    @Override
    public void onClick(View v) {
        // Taps that come too fast are dropped, so a double tap cannot start two queries or open a
        // screen twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        boolean isCloudReportAiListMode = isAiSearch || isShowAiSearchResult;
        // Entered from a cloud report while the AI list is shown (search panel or results), only
        // clicks that isCloudReportPlaybackAction accepts get through. Every other control is
        // ignored.
        if (isCloudReportSource && isCloudReportAiListMode && !isCloudReportPlaybackAction(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_zoom://进入大图
            case R.id.tv_default_screen://进入大图
                showFullScreenImageDialog();
                break;
            case R.id.iv_search://三种搜索
                isSearch = true;
                showSearch();
                break;
            case R.id.tv_stranger_human:
                et_search.setText(getString(R.string.stranger_human));
                // 0-陌生人
                getEventRefreshBySearch("0");
                break;
            case R.id.tv_stranger_car:
                et_search.setText(getString(R.string.license_plate_surveillance));
                // 1-车牌监控
                getEventRefreshBySearch("1");
                break;
            case R.id.tv_blacklist_person:
                et_search.setText(getString(R.string.blacklist_person));
                // 2-黑名单人员
                getEventRefreshBySearch("2");
                break;
            case R.id.tv_no_card_car:
                et_search.setText(getString(R.string.no_card_car));
                // 3-无卡车辆
                getEventRefreshBySearch("3");
                break;
            case R.id.tv_search_ok://确定-关键字搜索
                String searchKeyword = et_search.getText().toString();
                // Only an empty string is rejected. This keyword is not trimmed.
                if (searchKeyword.length() < 1) {
                    showToast(getResources().getString(R.string.msg_search_tip));
                    return;
                } else getEventRefreshBySearch(searchKeyword);
                break;
            case R.id.iv_delete://删除文本
                et_search.setText("");
                break;
            case R.id.iv_search_back:
                // isToSearch means a nested search view is open, so back returns to the search
                // screen instead of closing it.
                if (isToSearch) {
                    isToSearch = false;
                    showSearch();
                } else {
                    isSearch = false;
                    dismissSearch();
                    // The full list is reloaded with "-1" only if a search refresh actually
                    // happened. Otherwise the current list is just shown again.
                    if (isGetEventRefresh) {
                        isGetEventRefresh = false;
                        // 搜索框消失触发重新刷新逻辑
                        pushDataController.getEventRefresh("-1", false);
                    } else {
                        if (pushDataController.showList.size() > 0) {
                            rl_push_no_notification.setVisibility(View.GONE);
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                            tvEventCount.setVisibility(View.VISIBLE);
                        } else {
                            rl_push_no_notification.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setVisibility(View.GONE);
                            tvEventCount.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case R.id.tv_sort_score://按照分数排序
                // Tapping the sort that is already active does nothing, so no repeat query is
                // sent.
                if (isSortScore) {
                    return;
                }
                isSortScore = true;
                setSortView();
                queryMsg();
                break;
            case R.id.tv_sort_time://按照时间排序
                if (!isSortScore) {
                    return;
                }
                isSortScore = false;
                setSortView();
                queryMsg();
                break;
            case R.id.iv_search_ai://进入智能云识搜索页面
                // Without the AI event filter, this entry leads to the purchase page instead.
                if (isAiEventFilterEnabled()) {
                    isAiSearch = true;
                    showAiSearch();
                    rlMonitorContent.setVisibility(View.VISIBLE);
                    iv_search_ai.setVisibility(View.GONE);
                    if (this.layout_cloud_daily_enter != null && isShowCloudDailyEnter) {
                        layout_cloud_daily_enter.setVisibility(View.GONE);
                    }
                    AlarmEventUtil.msgDevicePreviewBelowClkEvent("云识搜索",curDeviceInfo);
                } else {
                    gotoBuyObs();
                }
                break;
            case R.id.iv_close:
                showAiSearch();
                break;
            case R.id.iv_delete2:
                // This button has two jobs. With the photo dialog flag set and either several
                // devices or AI on, it opens the photo dialog. Otherwise it clears the text.
                if (isShowPhotoDialog && (isMultiDid || isOpenAi)) {
                    showPhotoDialog();
                } else {
                    if (isShowAiSearchResult && !keyboardUtils.isKeyboardVisible()) {
                        showKeyboard();
                    }
                    // Set before the text is cleared, so it already holds when the resulting text
                    // change is delivered.
                    isDelete = true;
                    et_search2.setText("");
                }
                if (isMultiDid) {
                    AlarmEventUtil.msgCloudAiSearchPreClkEvent("图片搜索");
                }else {
                    AlarmEventUtil.msgDeviceCloudAiButtonClkEvent("图片搜索",curDeviceInfo);
                }
                break;
            case R.id.rl_upgrade_ai_tips_close:
                ll_upgrade_ai_tips.setVisibility(View.GONE);
                recordUpgradeAiTipsClosed();
                break;
            case R.id.tv_upgrade_ai_tips_close:
                Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("OBS_TYPE", 0);
                intent.putExtra("isObsPush", true);
                intent.putExtra("OBS_TYPE", 4);
                QtPageUtil.collectRefPageName(intent,isMultiDid ? "messages_cloud_ai_search_pg" : "messages_device_pg");
                setCanJumpMain(false);
                startActivityForResult(intent, 100);
                break;
            case R.id.iv_date://选择日期
                pushDataController.showPushAiPopCalendar();
                // 搜索日期有哪些是有事件
                pushDataController.searchCalendar(mDidList);
                AlarmEventUtil.msgDeviceCloudAiButtonClkEvent("日期",curDeviceInfo);
                break;
            // The analytics event is logged before validation, so rejected taps are counted too.
            case R.id.tv_search_ok2:
                if (isMultiDid) {
                    AlarmEventUtil.msgCloudAiOkButtonClkEvent("确定按钮");
                }else {
                    AlarmEventUtil.msgDevCloudAiTextSearchClkEvent("确定按钮",curDeviceInfo);
                }
                // The keyboard is hidden even when the input is then rejected. The trimmed text
                // must be 1 to 100 characters.
                imm.hideSoftInputFromWindow(et_search2.getWindowToken(), 0);
                queryValue2 = et_search2.getText().toString().trim();
                if (queryValue2.length() < 1) {
                    showToast(getResources().getString(R.string.msg_search_tip2));
                    return;
                }
                if (queryValue2.length() > 100) {
                    showToast(getResources().getString(R.string.msg_search_tip7));
                    return;
                }
                queryMsg();
                break;
            case R.id.iv_push_ai_search_back:
                imm.hideSoftInputFromWindow(et_search2.getWindowToken(), 0);
                // When entered from a cloud report, back returns there and skips the normal AI
                // search teardown.
                if (isCloudReportSource) {
                    exitAiSearchToCloudReport();
                    break;
                }
                // isToAiSearch means a nested AI screen is open, so back only steps out one level
                // and keeps the AI search visible.
                if (isToAiSearch) {
                    isToAiSearch = false;
                    showAiSearch();
                    rlMonitorContent.setVisibility(View.VISIBLE);
                    iv_search_ai.setVisibility(View.GONE);
                } else {
                    iv_search_ai.setVisibility(View.VISIBLE);
                    if (this.layout_cloud_daily_enter != null && isShowCloudDailyEnter) {
                        layout_cloud_daily_enter.setVisibility(View.VISIBLE);
                    }
                    isAiSearch = false;
                    disMissAiSearch();
                    //是Ai消息回退 才弹框
                    if (isQueryMsg) {
                        // 搜索框消失触发重新刷新逻辑
                        swipeRefreshLayout.setEnableRefresh(true);
                        swipeRefreshLayout.setEnableLoadMore(true);
                        pushDataController.aiSearchStartTime = -1L;
                        pushDataController.aiSearchEndTime = -1L;
                        showCommonDialog();
                        isQueryMsg = false;
                        pushDataController.getEventRefresh("-1", false);
                    } else {
                        // No query ran, so nothing is reloaded. Only the list or the empty view is
                        // shown, depending on whether showList has items.
                        if (pushDataController.showList.size() > 0) {
                            rl_push_no_notification.setVisibility(View.GONE);
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                            tvEventCount.setVisibility(View.VISIBLE);
                        } else {
                            rl_push_no_notification.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setVisibility(View.GONE);
                            tvEventCount.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case R.id.iv_search_ai_by_image:
                // The loading dialog is shown here. Every failure path in downloadAndProcessImage
                // dismisses it.
                showCommonDialog();
                downloadAndProcessImage(pushBean.backgroundPictureUrl);
                break;
            case R.id.iv_channel:
                pushDataController.showDialogChannel();
                break;
            case R.id.iv_show_fullScreen:
                // Link devices use sensor-based orientations chosen by dispMode and return early,
                // so the fullScreen branch below never applies to them.
                if (pushBean!=null && LinkDeviceType.isLinkUid(pushBean.did)){
                    if (dispMode == 1) {
                        // 竖屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        land_iv_back_screen.setVisibility(View.VISIBLE);
                    } else {
                        // 横屏
                        land_iv_back_screen.setVisibility(View.GONE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                    return;
                }

                // fullScreen is only read here, not toggled. Leaving landscape also restores the
                // system bars.
                if (fullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR);
                    land_iv_back_screen.setVisibility(View.GONE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    land_iv_back_screen.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.land_iv_back_screen:// 横屏
                land_iv_back_screen.setVisibility(View.GONE);
                if (pushBean!=null && LinkDeviceType.isLinkUid(pushBean.did)){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    return;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR);
                break;
            case R.id.tv_all_event:// 查看全部
                // Does nothing when the filter is off or already showing all events (code 0).
                if (!isAiEventFilterEnabled() || selectedAiEventCode == 0) {
                    return;
                }
                removePromotion();
                selectedAiEventCode = 0;
                refreshAiEventUiState(true);
                break;
            case R.id.rl_play_back:// 回放
                // State 0 starts playback, but only if checkPlay passes. Any other state is
                // paused.
                if (mediaCurState == 0) {
                   if (checkPlay()) {
                       playRecord();  // 播放
                   }
                }else {
                    controlPlayPause(); //暂停
                }
                break;
            case R.id.iv_all_time://选择日期
                pushDataController.showPopCalendar();
                pushDataController.getDateEvent(pushDataController.date);
                AlarmEventUtil.msgDevicePreviewBelowClkEvent("日期",curDeviceInfo);
                break;
            case R.id.ll_type:
                pushDataController.showDialogType();
                AlarmEventUtil.msgDevicePreviewBelowClkEvent("事件选择",curDeviceInfo);
                break;
            case R.id.ll_select:
                showAiSelectPopup(ll_select);
                break;
            case R.id.ll_ai_select:
                showAiSelectPopup(ll_ai_select);
                break;
            case R.id.tv_search_ai_help:
                goSearchAiHelp();
                AlarmEventUtil.msgCloudAiSearchPreClkEvent("了解云识");
                break;
            case R.id.iv_speech://语音转文字
                // setCanJumpMain(false) is called only when the audio permission still has to be
                // requested.
                if (!PermissionUtils.hasAudioPermission(this)) setCanJumpMain(false);
                PermissionUtils.checkAudioPermission(this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted) {
                        if (isGranted) {
                            ll_speech_layout.setVisibility(View.VISIBLE);
                            imm.hideSoftInputFromWindow(et_search2.getWindowToken(), 0);
                        }
                    }
                });
                if (isMultiDid) {
                    AlarmEventUtil.msgCloudAiOkButtonClkEvent("语音图标");
                }else {
                    AlarmEventUtil.msgDevCloudAiTextSearchClkEvent("语音图标",curDeviceInfo);
                }
                break;
            case R.id.speech_close: // 关闭语音转字
                ll_speech_layout.setVisibility(View.GONE);
                // stopSpeechRecognition is used only while the recognizer is running. Otherwise
                // only the UI is reset.
                if (mSpeechRecognizer != null && mSpeechRecognizer.isRecognizing()) {
                    stopSpeechRecognition();
                } else {
                    resetSpeechUI();
                }
                break;
        }
    }

    // 下载并处理图片
    private void downloadAndProcessImage(String imageUrl) {
        // With no URL there is nothing to search, so the dialog opened by the caller is closed.
        if (TextUtils.isEmpty(imageUrl)) {
            dismissCommonDialog();
            return;
        }
        Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // 检查Activity是否已销毁
                        if (isFinishing()) {
                            return;
                        }
                        
                        // 检查bitmap是否回收
                        if (resource == null || resource.isRecycled()) {
                            dismissCommonDialog();
                            ToastUtil.showToast(getResources().getString(R.string.image_processing_failed));
                            return;
                        }
                        
                        // A null file means the save failed. Handling for that is the same as a
                        // failed image load.
                        File originalFile = saveBitmapToFile(resource);
                        if (originalFile != null) {
                            processedFile = processImage(originalFile.getAbsolutePath());
                            // Clears the text query so the search runs on the image alone. The
                            // event type and id come from pushBean when it is present.
                            queryValue2 = "";
                            if (pushBean != null) {
                                type = pushBean.event;
                                eventId = pushBean.eventId;
                            }
                            queryMsg();
                        } else {
                            // 图片保存失败的处理
                            dismissCommonDialog();
                            ToastUtil.showToast(getResources().getString(R.string.image_processing_failed));
                        }
                    }

                    // The bitmap is written to a file inside onResourceReady and not kept, so
                    // there is nothing to release here.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        // 清理资源时的回调
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // 图片加载失败的处理
                        dismissCommonDialog();
                        ToastUtil.showToast(getResources().getString(R.string.image_processing_failed));
                    }
                });
    }

    // 保存bitmap到文件
    private File saveBitmapToFile(Bitmap bitmap) {
        // Every failure, including a recycled bitmap or an I/O error, returns null rather than
        // throwing.
        try {
            // 检查bitmap是否回收
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            // A timestamp in the name keeps each saved image from overwriting the previous one in
            // the external cache. JPEG quality 100 keeps compression loss to a minimum.
            File file = new File(getExternalCacheDir(), "item_image_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Highlights whichever sort is active and resets the other to the plain style.
     */
    private void setSortView() {
        if (isSortScore) {
            tv_sort_score.setBackground(getDrawable(R.drawable.ai_msg_sort_tv_bg));
            tv_sort_score.setTextColor(getResources().getColor(R.color.get_code));
            tv_sort_time.setBackground(null);
            tv_sort_time.setTextColor(getResources().getColor(R.color.color_passenger_flow_tv));
        } else {
            tv_sort_time.setBackground(getDrawable(R.drawable.ai_msg_sort_tv_bg));
            tv_sort_time.setTextColor(getResources().getColor(R.color.get_code));
            tv_sort_score.setBackground(null);
            tv_sort_score.setTextColor(getResources().getColor(R.color.color_passenger_flow_tv));
        }
    }

    /**
     * Starts an AI search with the current text or image. The keyword search and the sort bar are
     * hidden, and the AI search panel is opened if it is not already showing.
     */
    private void queryMsg() {
        String sort = isSortScore ? "score" : "time";
        dismissSearch();
        ll_top.setVisibility(View.GONE);
        if (!isAiSearch) {
            isAiSearch = true;
            showAiSearch();
        }
        queryMsgTag = true;
        showAiSearchResult();
        // The cloud report adapter is switched into AI search mode only when the adapter is a
        // PushObsAdapter.
        if (isCloudReportSource && pushAdapter instanceof PushObsAdapter) {
            ((PushObsAdapter) pushAdapter).setCloudReportAiSearchMode(true);
        }
        showCommonDialog();
        // Sort is "score" or "time". A null processedFile means a text-only query. Refresh and
        // load-more are disabled below and only re-enabled by the AI search back button.
        pushDataController.queryMsg(mDidList, queryValue2, processedFile == null ? null : processedFile, sort);
        // 显示云识搜索结果期间关闭刷新和加载更多
        swipeRefreshLayout.setEnableRefresh(false);
        swipeRefreshLayout.setEnableLoadMore(false);
    }

    private PushDataController pushDataController;
    SmartRefreshLayout swipeRefreshLayout;
    private LinearLayout ll_top;//排序栏
    private RelativeLayout iv_show_fullScreen;//全屏
    private TextView tv_sort_time;
    private TextView tv_sort_score;
    private AliyunSpeechRecognizer mSpeechRecognizer;
    private boolean fullScreen;//全屏
    private ImageView iv_date;//日期
    private LinearLayout rl_push_no_notification;
    private TextView iv_all_time;
    private boolean queryMsgTag;
    private PushBean pushBean;
    /**
     * 0 means all events, which is the state that "view all" restores.
     */
    private int selectedAiEventCode;
    private ArrayList<String> mDidList;
    private TextView iv_search_ai;
    private boolean isSortScore;
    private TextView tv_blacklist_person;
    private TextView tv_no_card_car;
    private TextView tv_stranger_car;
    private TextView tv_stranger_human;
    private ImageView iv_search_ai_by_image;
    private TextView tv_search_ai_help;
    private ImageView iv_push_ai_search_back;
    private LinearLayout ll_speech_layout;
    private ImageView iv_delete2;
    private TextView tv_search_ok2;
    private ImageView iv_channel;
    private ImageView iv_close;
    private RelativeLayout rl_upgrade_ai_tips_close;
    private TextView tv_upgrade_ai_tips_close;
    private LinearLayout ll_upgrade_ai_tips;
    private View layout_cloud_daily_enter;
    private boolean isShowCloudDailyEnter;
    /**
     * 1 is treated as portrait: tapping full screen then switches to landscape.
     */
    private int dispMode;
    /**
     * 0 means not playing.
     */
    private int mediaCurState;
    private TextView tv_default_screen;
    private boolean isShowPhotoDialog;
    private RelativeLayout rlMonitorContent;
    private boolean isShowAiSearchResult;
    private InputMethodManager imm;
    private KeyboardUtils keyboardUtils;
    private TextView tv_search_ok;
    private ImageView iv_delete;
    private ImageView iv_search_back;
    private ImageView land_iv_back_screen;
    private ImageView iv_search;
    // 是否从云报告进入搜索/回放
    private boolean isCloudReportSource;
    private RelativeLayout rl_play_back;
    private ImageView iv_speech;
    private RelativeLayout speech_close;
    private ImageView iv_zoom;
    private LinearLayout ll_type;
    /**
     * Private and never cleared in this class. After one image search, later queries from queryMsg
     * still pass this file along with any text.
     */
    private File processedFile;


}
