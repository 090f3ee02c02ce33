package com.velleno.p6slite.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
import com.velleno.p6slite.control.push.PushDataController;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.model.DeviceInfo;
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
 * Event list screen for one or several devices. It offers plain search, AI search by text, voice
 * or image, playback of the selected event, and full-screen viewing.
 */
public class PushImgActivityNew extends LowPowerRootActivity implements View.OnClickListener, P2POfflineListener {
    private PushDataController pushDataController;
    public DeviceInfo curDeviceInfo;
    public String eventId;
    public boolean isOpenAi;

    // 事件总数
    public TextView tvEventCount;

    private RelativeLayout rl_play_back;

    private RelativeLayout rlMonitorContent;

    private File processedFile;

    private int mediaCurState;
    private boolean fullScreen;

    public String type;
    private ArrayList<String> mDidList;

    //搜索中
    public boolean isQueryMsg;
    //大搜索
    public boolean isSearch;
    private ImageView iv_search_back;
    public EditText et_search;
    private ImageView iv_delete;
    private TextView tv_search_ok;
    private ImageView iv_close;
    private LinearLayout ll_type;
    private LinearLayout ll_upgrade_ai_tips;
    private RelativeLayout rl_upgrade_ai_tips_close;
    private TextView tv_upgrade_ai_tips_close;
    //切换小搜索
    public boolean isToSearch;
    //精搜
    public boolean isAiSearch;
    private ImageView iv_search_ai;
    private ImageView iv_date;
    private ImageView iv_channel;
    //切换大搜索
    public boolean isToAiSearch;
    private ImageView iv_all_time;
    //获取所有事件的状态
    public boolean isGetEventRefresh;
    private ImageView iv_push_ai_search_back;
    private ImageView iv_zoom;
    private TextView tv_default_screen;
    private RelativeLayout iv_show_fullScreen;
    private ImageView land_iv_back_screen;

    private int dispMode;
    public boolean isMultiDid;
    private TextView tv_sort_score;
    private TextView tv_sort_time;
    private boolean isSortScore;
    private LinearLayout ll_top;
    private ImageView iv_search;
    private ImageView iv_search_ai_by_image;
    private ImageView iv_delete2;
    private boolean isDelete;
    public EditText et_search2;

    public LinearLayout ll_select;
    private LinearLayout ll_speech_layout;
    private ImageView iv_speech;
    private AliyunSpeechRecognizer mSpeechRecognizer;
    private TextView tv_stranger_human;
    private TextView tv_stranger_car;
    private TextView tv_blacklist_person;
    private TextView tv_no_card_car;
    private TextView tv_search_ai_help;
    private RelativeLayout speech_close;
    private LinearLayout rl_push_no_notification;
    private boolean queryMsgTag;
    private boolean isShowAiSearchResult;
    private boolean isShowPhotoDialog;
    private TextView tv_search_ok2;
    private PushBean pushBean;
    public LinearLayout ll_ai_select;
    private InputMethodManager imm;
    private KeyboardUtils keyboardUtils;
    SmartRefreshLayout swipeRefreshLayout;

    @Override
    public void onClick(View v) {
        // Drops a tap that comes too soon after the previous one, so no action below runs twice
        // from a double tap.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_play_back:
                // State 0 means nothing has started yet, so playback begins only if checkPlay
                // allows it. Any other state toggles pause and resume.
                if (mediaCurState == 0) {
                    if (checkPlay()){
                        playRecord();
                    }
                } else {
                    controlPlayPause();
                }
                break;

            case R.id.ll_type:
                pushDataController.showDialogType();
                AlarmEventUtil.msgDevicePreviewBelowClkEvent("事件选择", curDeviceInfo);
                break;
            case R.id.iv_all_time:
                pushDataController.showPopCalendar();
                pushDataController.getDateEvent(pushDataController.date);
                AlarmEventUtil.msgDevicePreviewBelowClkEvent("日期", curDeviceInfo);
                break;
            case R.id.iv_date:
                pushDataController.showPushAiPopCalendar();
                pushDataController.searchCalendar(mDidList);
                AlarmEventUtil.msgDeviceCloudAiButtonClkEvent("日期", curDeviceInfo);
                break;

            case R.id.iv_channel:
                pushDataController.showDialogChannel();
                break;
            case R.id.iv_close:
                showAiSearch();
                break;


            case R.id.iv_search_back:
                // Back from a switch into small search returns to the search view instead of
                // leaving search entirely.
                if (isToSearch) {
                    isToSearch = false;
                    showSearch();
                } else {
                    isSearch = false;
                    dismissSearch();
                    // If the event list was replaced during search, reload all events with "-1".
                    // Otherwise rebuild the view from the list already in memory. An empty
                    // showList shows the no-notification placeholder and hides the list and the
                    // count.
                    if (isGetEventRefresh) {
                        isGetEventRefresh = false;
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
            case R.id.iv_delete:
                et_search.setText("");
                break;
            case R.id.tv_search_ok:
                String queryValue = et_search.getText().toString();
                // Empty text shows a tip and skips the search.
                if (queryValue.length() < 1) {
                    showToast(getResources().getString(R.string.msg_search_tip));
                    return;
                }
                getEventRefreshBySearch(queryValue);
                break;
            case R.id.iv_search_ai:
                isAiSearch = true;
                showAiSearch();
                rlMonitorContent.setVisibility(View.VISIBLE);
                AlarmEventUtil.msgDevicePreviewBelowClkEvent("云识搜索", curDeviceInfo);
                break;
            case R.id.iv_search_ai_by_image:
                // The progress dialog goes up before the download. The load-failure and
                // save-failure paths below dismiss it. On success it stays up into queryMsg.
                showCommonDialog();
                downloadAndProcessImage(pushBean.backgroundPictureUrl);
                break;
            case R.id.iv_push_ai_search_back:
                // The keyboard is hidden before views are swapped, so it does not stay over the
                // restored list.
                imm.hideSoftInputFromWindow(et_search2.getWindowToken(), 0); //强制隐藏键盘
                if (isToAiSearch) {
                    isToAiSearch = false;
                    showAiSearch();
                    rlMonitorContent.setVisibility(View.VISIBLE);
                } else {
                    isAiSearch = false;
                    disMissAiSearch();

                    // Leaving AI search results: undo what queryMsg set up by turning refresh and
                    // load-more back on and resetting the time range to -1, then reload the full
                    // event list.
                    if (isQueryMsg) {
                        swipeRefreshLayout.setEnableRefresh(true);
                        swipeRefreshLayout.setEnableLoadMore(true);
                        pushDataController.aiSearchStartTime = -1;
                        pushDataController.aiSearchEndTime = -1;
                        showCommonDialog();
                        isQueryMsg = false;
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
            case R.id.iv_zoom:
            case R.id.tv_default_screen:
                showFullScreenImageDialog();
                break;
            case R.id.iv_show_fullScreen:
                // Link devices use sensor-driven orientations and follow dispMode rather than
                // fullScreen. dispMode 1 goes to landscape and anything else goes to portrait. The
                // return skips the status-bar restore below.
                if (pushBean != null && LinkDeviceType.isLinkUid(pushBean.did)) {
                    if (dispMode == 1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        land_iv_back_screen.setVisibility(View.VISIBLE);
                    } else {
                        land_iv_back_screen.setVisibility(View.GONE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                    return;
                }
                // Returning to portrait also brings the status bar back. Entering landscape leaves
                // it as it is.
                if (fullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    //返回竖屏时需要显示状态栏
                    ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR);
                    land_iv_back_screen.setVisibility(View.GONE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    land_iv_back_screen.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.land_iv_back_screen:
                land_iv_back_screen.setVisibility(View.GONE);
                if (pushBean != null && LinkDeviceType.isLinkUid(pushBean.did)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    //返回竖屏时需要显示状态栏
                    ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR);
                }
                break;
            case R.id.iv_search:
                isSearch = true;
                showSearch();
                break;
            case R.id.iv_delete2:
                // With the photo flag set and either several devices or AI enabled, this button
                // opens the photo dialog. Otherwise it clears the text query and reopens the
                // keyboard while results are shown. isDelete records that this button did the
                // clearing.
                if (isShowPhotoDialog && (isMultiDid || isOpenAi)) {
                    showPhotoDialog();
                } else {
                    if (isShowAiSearchResult) {
                        if (!keyboardUtils.isKeyboardVisible()) {
                            showKeyboard();
                        }
                    }
                    isDelete = true;
                    et_search2.setText("");
                }
                if (isMultiDid) {
                    AlarmEventUtil.msgCloudAiSearchPreClkEvent("图片搜索");
                } else {
                    AlarmEventUtil.msgDeviceCloudAiButtonClkEvent("图片搜索", curDeviceInfo);
                }
                break;
            case R.id.tv_sort_score:
                // Re-query only when the order actually changes. Tapping the tab that is already
                // active does nothing.
                if (!isSortScore) {
                    isSortScore = true;
                    setSortView();
                    queryMsg();
                }
                break;
            case R.id.tv_sort_time:
                if (isSortScore) {
                    isSortScore = false;
                    setSortView();
                    queryMsg();
                }
                break;
            case R.id.tv_search_ok2:
                if (isMultiDid) {
                    AlarmEventUtil.msgCloudAiOkButtonClkEvent("确定按钮");
                } else {
                    AlarmEventUtil.msgDevCloudAiTextSearchClkEvent("确定按钮", curDeviceInfo);
                }
                imm.hideSoftInputFromWindow(et_search2.getWindowToken(), 0); //强制隐藏键盘
                // The query is trimmed and must be 1 to 100 characters long. For example, "  cat
                // " is sent as "cat", while a 101-character query is rejected with a tip.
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
            case R.id.ll_select:
                showAiSelectPopup(ll_select);
                break;
            case R.id.ll_ai_select:
                showAiSelectPopup(ll_ai_select);
                break;
            case R.id.speech_close:
                ll_speech_layout.setVisibility(View.GONE);
                // Stop an active recognition. Otherwise only reset the voice UI.
                if (mSpeechRecognizer != null && mSpeechRecognizer.isRecognizing()) {
                    stopSpeechRecognition();
                } else {
                    resetSpeechUI();
                }
                break;
            case R.id.iv_speech:
                // Called only when audio permission is still missing, before the permission
                // request is made.
                if (!PermissionUtils.hasAudioPermission(this)){
                    setCanJumpMain(false);
                }
                PermissionUtils.checkAudioPermission(this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted) {
                        if (isGranted){
                            // The voice panel opens only when permission is granted. The keyboard
                            // is hidden so it does not cover the panel.
                            ll_speech_layout.setVisibility(View.VISIBLE);
                            imm.hideSoftInputFromWindow(et_search2.getWindowToken(), 0); //强制隐藏键盘
                        }
                    }
                });

                if (isMultiDid) {
                    AlarmEventUtil.msgCloudAiOkButtonClkEvent("语音图标");
                } else {
                    AlarmEventUtil.msgDevCloudAiTextSearchClkEvent("语音图标", curDeviceInfo);
                }
                break;
            case R.id.tv_stranger_human:
                et_search.setText(getString(R.string.stranger_human));
                // The box shows a readable label, but the search runs with the code "0" to "3",
                // not with the label text.
                getEventRefreshBySearch("0");
                break;
            case R.id.tv_stranger_car:
                et_search.setText(getString(R.string.license_plate_surveillance));
                getEventRefreshBySearch("1");
                break;
            case R.id.tv_blacklist_person:
                et_search.setText(getString(R.string.blacklist_person));
                getEventRefreshBySearch("2");
                break;
            case R.id.tv_no_card_car:
                et_search.setText(getString(R.string.no_card_car));
                getEventRefreshBySearch("3");
                break;
            case R.id.tv_search_ai_help:
                goSearchAiHelp();
                AlarmEventUtil.msgCloudAiSearchPreClkEvent("了解云识");
                break;
            case R.id.rl_upgrade_ai_tips_close:
                ll_upgrade_ai_tips.setVisibility(View.GONE);
                recordUpgradeAiTipsClosed();
                break;
            case R.id.tv_upgrade_ai_tips_close:
                Intent obsOfflineWebviewIntent = new Intent(mContext, ObsOfflineWebviewActivity.class);
                obsOfflineWebviewIntent.putExtra("did", mDid);
                obsOfflineWebviewIntent.putExtra("OBS_TYPE", 0);
                obsOfflineWebviewIntent.putExtra("isObsPush", true);
                obsOfflineWebviewIntent.putExtra("OBS_TYPE", 4);
                QtPageUtil.collectRefPageName(obsOfflineWebviewIntent, isMultiDid ? "messages_cloud_ai_search_pg" : "messages_device_pg");
                setCanJumpMain(false);
                startActivityForResult(obsOfflineWebviewIntent,100);
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void downloadAndProcessImage(String imageUrl) {
        // No image URL means no image search, so nothing is loaded.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // A bitmap arriving after the activity began finishing is dropped, and
                        // nothing further happens for this tap.
                        if (isFinishing()) return;

                        // If the bitmap is missing or recycled, this is reported as a failed image
                        // and the dialog is dismissed.
                        if (resource != null && !resource.isRecycled()) {
                            File imageFile = saveBitmapToFile(resource);
                            if (imageFile != null) {
                                // 处理图片
                                processedFile = processImage(imageFile.getAbsolutePath());

                                // An image search has no text query. The event type and eventId
                                // come from the pushed event, so results relate to that event.
                                queryValue2 = "";
                                if (pushBean != null) {
                                    type = pushBean.event;
                                    eventId = pushBean.eventId;
                                }
                                queryMsg();
                            } else {
                                dismissCommonDialog();
                                ToastUtil.showToast(getResources().getString(R.string.image_processing_failed));
                            }
                        } else {
                            dismissCommonDialog();
                            ToastUtil.showToast(getResources().getString(R.string.image_processing_failed));
                        }
                    }

                    // Nothing to release here, because the bitmap is written to a file inside
                    // onResourceReady and not kept.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        dismissCommonDialog();
                        ToastUtil.showToast(getResources().getString(R.string.image_processing_failed));
                    }
                });
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the external cache dir. The millisecond
     * timestamp in the name keeps each call from overwriting the previous file. Returns null for a
     * recycled bitmap or on any write error, and callers treat null as a failed image.
     */
    private File saveBitmapToFile(Bitmap bitmap) {
        try {
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            File file = new File(getExternalCacheDir(),
                    "item_image_" + System.currentTimeMillis() + ".jpg");
            // The stream is closed only on the success path. An exception skips straight to the
            // catch block.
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
     * Highlights the active sort tab and resets the other one. It must run after isSortScore
     * changes.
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

    public String queryValue2;

    /**
     * Runs an AI search over mDidList with the current text in queryValue2 and, if set,
     * processedFile. It closes the small search, hides the top bar and switches into AI search
     * mode first if needed. Pull-to-refresh and load-more stay disabled until the back button
     * leaves the results and turns them on again.
     */
    private void queryMsg() {
        // Sort key passed to the controller: "score" when sorting by score, else "time".
        String orderBy = isSortScore ? "score" : "time";
        dismissSearch();
        ll_top.setVisibility(View.GONE);
        if (!isAiSearch) {
            isAiSearch = true;
            showAiSearch();
        }
        queryMsgTag = true;
        showAiSearchResult();
        showCommonDialog();
        pushDataController.queryMsg(mDidList, queryValue2, processedFile == null ? null : processedFile, orderBy);
        swipeRefreshLayout.setEnableRefresh(false);
        swipeRefreshLayout.setEnableLoadMore(false);
    }
    public boolean isFinishing;
}
