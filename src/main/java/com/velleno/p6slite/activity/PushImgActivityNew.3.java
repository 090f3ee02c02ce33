package com.velleno.p6slite.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
import com.velleno.p6slite.adapter.push.PushAdapter;
import com.velleno.p6slite.adapter.push.PushObsAdapter;
import com.velleno.p6slite.control.push.PushDataController;
import com.velleno.p6slite.control.push.PushPlaybackParam;
import com.velleno.p6slite.control.push.PushRecordCallback;
import com.velleno.p6slite.control.push.PushRecordController;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.sub.SubInfo;
import com.velleno.p6slite.umeng.qtconfig.AlarmEventUtil;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.KeyboardUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import java.io.File;
import java.util.ArrayList;

/**
 * Lists push messages either for a single device (mDid) or for several devices passed in as
 * "mDidList". The isMultiDid flag set during setup picks the branch used throughout the screen.
 */
public class PushImgActivityNew extends LowPowerRootActivity implements View.OnClickListener, P2POfflineListener {
    RecyclerView recyclerView;
    private boolean isKey2Call;

    private PushPlaybackParam playbackParam;
    private PushDataController pushDataController;
    private PushRecordController recordController;
    public RecyclerView.Adapter<?> pushAdapter;
    PushRecordCallback recordCallback;

    private InputMethodManager imm;
    private KeyboardUtils keyboardUtils;
    private static String cacheVideoPath;
    private ArrayList<String> mDidList;
    public SharedPreferences session;
    public ArrayList<String> channelList;

    public boolean isSet;
    public boolean isSub;
    public boolean isAiSearch;
    public boolean isOpenAi;
    public boolean isToSearch;
    public boolean isToAiSearch;
    public boolean isMultiDid;
    public boolean isEngineeredMode;

    private LinearLayout ll_time;
    private LinearLayout ll_type;
    private RelativeLayout rl_play_back;
    private RelativeLayout rlMonitorContent;
    private RelativeLayout iv_show_fullScreen;

    private ImageView iv_all_time;
    private ImageView iv_date;
    private ImageView iv_search;
    private ImageView iv_close;
    private ImageView iv_zoom;
    private ImageView iv_delete;
    private ImageView iv_channel;
    private ImageView iv_delete2;
    private ImageView iv_search_back;
    private ImageView land_iv_back_screen;
    private ImageView iv_search_ai_by_image;

    private TextView tv_search_ok;
    private TextView tv_search_ok2;
    private TextView tv_stranger_car;
    private TextView tv_sort_score;
    private TextView tv_sort_time;
    private TextView tv_default_screen;
    public LinearLayout ll_ai_select;
    public LinearLayout ll_select;
    private TextView tv_search_ai_help;
    private TextView tv_stranger_human;
    private TextView tv_no_card_car;
    public EditText et_search;
    public EditText et_search2;
    private TextView tv_blacklist_person;
    public Dialog exitDialog;
    public DeviceInfo curDeviceInfo;

    private Monitor mSingleMonitor;

    private boolean isShowAiSearchResult;
    private boolean isShowPhotoDialog;
    private boolean queryMsgTag;
    private boolean isDelete;
    private RelativeLayout rl_upgrade_ai_tips_close;
    private TextView tv_upgrade_ai_tips_close;
    private int height;
    public final Handler mHandler;
    private ImageView iv_speech;
    private ImageView iv_long_press_speech;
    private RelativeLayout speech_close;
    private Handler mSpeechHandler;

    /**
     * Besides wiring listeners, this performs the screen's whole setup. Adapter creation and the
     * sizing of rlMonitorContent come last.
     */
    @Override
    public void setUpListeners() {
        ll_type.setOnClickListener(this);
        ll_time.setOnClickListener(this);
        iv_all_time.setOnClickListener(this);
        rl_play_back.setOnClickListener(this);
        mSingleMonitor.setOnClickListener(this);
        iv_show_fullScreen.setOnClickListener(this);
        land_iv_back_screen.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        iv_search_back.setOnClickListener(this);
        tv_search_ok.setOnClickListener(this);
        tv_search_ok2.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        iv_delete2.setOnClickListener(this);
        iv_channel.setOnClickListener(this);
        tv_stranger_human.setOnClickListener(this);
        tv_stranger_car.setOnClickListener(this);
        tv_blacklist_person.setOnClickListener(this);
        tv_no_card_car.setOnClickListener(this);
        tv_sort_score.setOnClickListener(this);
        tv_sort_time.setOnClickListener(this);
        iv_search_ai_by_image.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        iv_zoom.setOnClickListener(this);
        iv_date.setOnClickListener(this);
        tv_default_screen.setOnClickListener(this);
        tv_search_ai_help.setOnClickListener(this);
        ll_ai_select.setOnClickListener(this);
        ll_select.setOnClickListener(this);
        rl_upgrade_ai_tips_close.setOnClickListener(this);
        tv_upgrade_ai_tips_close.setOnClickListener(this);
        iv_speech.setOnClickListener(this);
        speech_close.setOnClickListener(this);

        iv_long_press_speech.setOnTouchListener(new View.OnTouchListener() {
            private long pressStartTime = 0;
            private Runnable longPressRunnable;
            private boolean isLongPressed = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressStartTime = System.currentTimeMillis();
                        isLongPressed = false;

                        // 用 Handler 延迟 500ms 执行长按
                        if (mSpeechHandler == null) {
                            mSpeechHandler = new Handler(Looper.getMainLooper());
                        }
                        longPressRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The press must still be unclaimed and at least 500 ms old.
                                // ACTION_UP and ACTION_CANCEL remove this runnable, so it only
                                // fires while the finger is still down.
                                if (!isLongPressed && (System.currentTimeMillis() - pressStartTime >= 500)) {
                                    isLongPressed = true;
                                    startSpeechRecognition();
                                }
                            }
                        };
                        mSpeechHandler.postDelayed(longPressRunnable, 500);
                        // Returning true on ACTION_DOWN keeps the later UP and CANCEL events
                        // coming to this listener, which is how the recognition started by the
                        // long press gets stopped.
                        return true;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Cancelling the pending runnable means a tap shorter than 500 ms never
                        // starts recognition.
                        if (mSpeechHandler != null && longPressRunnable != null) {
                            mSpeechHandler.removeCallbacks(longPressRunnable);
                        }
                        // Recognition is stopped only if the long press actually started it.
                        if (isLongPressed) {
                            stopSpeechRecognition();
                        }
                        isLongPressed = false;
                        return true;
                }
                // Other actions, such as ACTION_MOVE, are not consumed.
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only input counts as empty. isToSearch is a one-shot flag: the plain
                // search view is restored once and the flag is cleared.
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    if (isToSearch) {
                        showSearch();
                        isToSearch = false;
                    }
                    iv_delete.setVisibility(View.GONE);
                } else {
                    iv_delete.setVisibility(View.VISIBLE);
                }
            }
        });

        et_search2.setOnFocusChangeListener((view, b) -> {
            if (isMultiDid) {
                AlarmEventUtil.msgCloudAiSearchPreClkEvent("\u641c\u7d22\u6846");
            } else {
                AlarmEventUtil.msgDeviceCloudAiButtonClkEvent("\u641c\u7d22\u6846", curDeviceInfo);
            }
        });
        et_search2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When isDelete is set, this one text change is handled 100 ms later. The flag is
                // cleared at once, so later edits run with no delay.
                int delayed = 0;
                if (isDelete) {
                    isDelete = false;
                    delayed = 100;
                }
                // Even with a delay of 0, the check runs after this callback returns. It reads the
                // editable at that moment, so it sees the latest text.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(editable.toString().trim())) {
                            if (isShowAiSearchResult) {
                                // The AI result view is restored unless both queryMsgTag and
                                // isMultiDid are true.
                                if (!queryMsgTag || !isMultiDid) {
                                    isToAiSearch = false;
                                    isAiSearch = true;
                                    showAiSearch();
                                    rlMonitorContent.setVisibility(View.VISIBLE);
                                }
                            }
                            // queryMsgTag is cleared every time the box empties, whichever branch
                            // ran above.
                            queryMsgTag = false;
                            // When the box is empty, the controls depend on the keyboard. With the
                            // keyboard open, the confirm button and the speech icon show. With it
                            // closed, iv_delete2 turns into the image-search icon and
                            // isShowPhotoDialog is set.
                            if (keyboardUtils.isKeyboardVisible()) {
                                tv_search_ok2.setVisibility(View.VISIBLE);
                                iv_date.setVisibility(View.GONE);
                                iv_delete2.setVisibility(View.GONE);
                                iv_speech.setVisibility(View.VISIBLE);
                            } else {
                                tv_search_ok2.setVisibility(View.GONE);
                                if (!isMultiDid) {
                                    if (!isShowAiSearchResult) {
                                        iv_date.setVisibility(View.VISIBLE);
                                    }
                                }
                                isShowPhotoDialog = true;
                                iv_delete2.setBackground(getDrawable(R.drawable.push_search_ai));
                                iv_delete2.setVisibility(View.VISIBLE);
                                iv_speech.setVisibility(View.GONE);
                            }
                        } else {
                            iv_delete2.setVisibility(View.VISIBLE);
                            iv_speech.setVisibility(View.GONE);
                            // When there is text, iv_delete2 acts as the clear button instead.
                            // isShowPhotoDialog records which of its two roles is current.
                            isShowPhotoDialog = false;
                            iv_delete2.setBackground(getDrawable(R.drawable.push_search_delete));
                            tv_search_ok2.setVisibility(View.VISIBLE);
                            iv_date.setVisibility(View.GONE);
                        }
                    }
                }, delayed);
            }
        });

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        isKey2Call = getIntent().getBooleanExtra("isKey2Call", false);

        // A missing or empty list means single-device mode. The list is then built with just mDid,
        // so code that iterates mDidList still works.
        mDidList = getIntent().getStringArrayListExtra("mDidList");
        if (mDidList == null || mDidList.isEmpty()) {
            curDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
            mDidList = new ArrayList<>();
            mDidList.add(mDid);
        } else {
            isMultiDid = true;
            // In multi-device mode, the first entry supplies curDeviceInfo.
            curDeviceInfo = FList.getInstance().getDeviceInfoById(mDidList.get(0));
        }

        // Created once and not dismissable by back or outside touch.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
            exitDialog.setCanceledOnTouchOutside(false);
        }
        session = PreferenceManager.getDefaultSharedPreferences(this);
        // The cache folder is used only for these servers. cacheVideoPath is static, so every
        // instance shares it.
        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) { //海外
            cacheVideoPath = getCacheDir().getAbsolutePath() + "/AbroadCloudStorage";
            File file = new File(cacheVideoPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        initModel();
        initParam();
        initQtEvent();
        isEngineeredMode = session.getBoolean("engineered_mode", false);

        if (!isMultiDid) {
            DevicesManage.getInstance().regStreamOfflineListener(mDid, this);
            String jsonStr = session.getString(mDid + "_sub", "");
            // A stored sub record counts only if it parses and DeviceUtils.isSub also confirms it.
            if (jsonStr.length() > 0) {
                SubInfo subInfo = GsonUtils.fromJson(jsonStr, SubInfo.class);
                if (subInfo != null && DeviceUtils.isSub(this, mDid)) {
                    isSub = true;
                }
            }
            // Extra menu icon when the device is a sub device, when P6SMessageV2 is not "true"
            // (case ignored), or when no sale URL is known.
            if (isSub || !"true".equalsIgnoreCase(curDeviceInfo.P6SMessageV2) || TextUtils.isEmpty(ObsServerApi.messageSaleUrl)) {
                setRightImage2(R.mipmap.alarm_more);
            }
            setCommonTitle(curDeviceInfo.getNickName(), getResources().getColor(R.color.color_passenger_flow_tv), 18);
            commonTitle.getTitleView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickToShowDialog();
                }
            });
            if (DeviceUtils.isObsMessageDev(curDeviceInfo)) {
                ObsServerApi.automaticByDid(mContext, mDid, mHandler);
            }
            initTypeList(curDeviceInfo.LPRorFaceReco, curDeviceInfo.supportMessage);
            pushDataController.refresh("-1", false);
            if (isNVR()) {
                // Entry 0 is "all channels", followed by one label per channel numbered from 1.
                // For example, 4 channels gives all, [D1], [D2], [D3], [D4].
                int channelSize = curDeviceInfo.getChannelSize();
                channelList.clear();
                channelList.add(getString(R.string.all_channel));
                for (int i = 0; i < channelSize; i++) {
                    channelList.add("[D" + (i + 1) + "] ");
                }
                iv_channel.setVisibility(View.VISIBLE);
            }
        } else {
            ArrayList<String> keywordsList = new ArrayList<>();
            for (String did : mDidList) {
                DeviceInfo device = FList.getInstance().getDevice(did);
                // Devices that are unknown or have no type are skipped. Duplicate types are kept.
                if (device != null && !TextUtils.isEmpty(device.deviceType)) {
                    keywordsList.add(device.deviceType);
                }
            }
            showCommonDialog();
            showAiSearch();
            pushDataController.guessKeywords(keywordsList, LanguageTypeUtils.getObsLanguage(mContext));
            pushDataController.searchCalendar(mDidList);
            setRightImage(R.drawable.all_time_bg);
        }
        // The callback and playback parameter have to be set before build() and start().
        recordController = new PushRecordController();
        recordController.setRecordCallback(recordCallback);
        recordController.setPlaybackParam(playbackParam);
        recordController.build();
        recordController.start();
        initAdapter();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);//获取窗口的宽高
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlMonitorContent.getLayoutParams();
        if (isScreenOriatationPortrait(this)) {
            // Multiplying before dividing keeps integer precision. For example, a width of 1080 px
            // gives 56 * 1080 / 100 = 604 px.
            height = 56 * dm.widthPixels / 100;
            layoutParams.height = height;
        } else {
            // In landscape the view fills its parent. The height field still stores three quarters
            // of the screen height, for example 1080 -> 810.
            height = dm.heightPixels * 3 / 4;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        rlMonitorContent.setLayoutParams(layoutParams);
    }

    public void showKeyboard() {
        if (et_search2 != null) {
            // The field is made focusable first because requestFocus has no effect on a view that
            // cannot take focus.
            et_search2.setFocusable(true);
            et_search2.setFocusableInTouchMode(true);
            et_search2.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) et_search2.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_search2, 0);
        }
    }

    /**
     * For P6S message devices with no LPRorFaceReco value that are not NVRs, the search icon is
     * left as it is.
     */
    public void initTypeList(String LPRorFaceReco, String supportMessage) {
        if (DeviceUtils.isP6SMessage(curDeviceInfo)) {
            if (TextUtils.isEmpty(LPRorFaceReco) && !isNVR()) {
                return;
            }
            setSearchVisibility();
        } else {
            pushDataController.initTypeList(supportMessage);
        }
    }

    /**
     * Ignored in multi-device mode. Server attributes are only added when the local value is empty
     * and replaced only when the value changes. The local fields are overwritten either way, and
     * then the type list is rebuilt.
     */
    public void setAttr5(String LPRorFaceReco, String supportMessage) {
        if (isMultiDid) {
            return;
        }

        // supportMessage is sent to the server only when the new value is non-empty.
        if (TextUtils.isEmpty(curDeviceInfo.supportMessage) && !TextUtils.isEmpty(supportMessage)) {
            ErpServerApi.addAttr5New(mContext, mDid, "supportMessage", supportMessage);
        } else if (!TextUtils.isEmpty(supportMessage) && !supportMessage.equals(curDeviceInfo.supportMessage)) {
            ErpServerApi.replaceAttrNew(mContext, mDid, "supportMessage", supportMessage);
        }
        curDeviceInfo.supportMessage = supportMessage;
        // LPRorFaceReco is added whenever the local value is empty, even if the new value is also
        // empty.
        if (TextUtils.isEmpty(curDeviceInfo.LPRorFaceReco)) {
            ErpServerApi.addAttr5New(mContext, mDid, "LPRorFaceReco", LPRorFaceReco);
        } else if (!curDeviceInfo.LPRorFaceReco.equals(LPRorFaceReco)) {
            ErpServerApi.replaceAttrNew(mContext, mDid, "LPRorFaceReco", LPRorFaceReco);
        }
        curDeviceInfo.LPRorFaceReco = LPRorFaceReco;

        initTypeList(LPRorFaceReco, supportMessage);
    }

    private void setSearchVisibility() {
        // && binds tighter than ||, so an NVR always shows the search icon whatever isOpenAi is.
        if ("true".equals(curDeviceInfo.LPRorFaceReco) && !isOpenAi || isNVR()) {
            iv_search.setVisibility(View.VISIBLE);
        } else {
            iv_search.setVisibility(View.GONE);
        }
    }

    private void initAdapter() {
        // PushAdapter is used only for a single device that is not a P6S message device. Every
        // other case uses PushObsAdapter.
        if (!isMultiDid && !DeviceUtils.isP6SMessage(curDeviceInfo)) {
            pushAdapter = new PushAdapter(PushImgActivityNew.this, pushDataController);
        } else {
            pushAdapter = new PushObsAdapter(PushImgActivityNew.this, pushDataController);
            PushObsAdapter pushObsAdapter = (PushObsAdapter) pushAdapter;
            pushObsAdapter.setOnCallBack(new PushObsAdapter.onCallBack() {

                @Override
                public void loadImageView(PushObsAdapter.ItemViewHolder viewHolder, final PushBean bean, int position) {
                    loadImageView1(bean, viewHolder, bean.facePictureUrl,
                            bean.spareFacePictureUrl,
                            bean.url,
                            bean.spareUrl);
                    // isSet makes sure only the first row, at position 0, fills the preview, and
                    // only once.
                    if (!isSet && pushDataController.showList.size() > 0 && position == 0) {
                        isSet = true;
                        if ("708".equals(bean.event) || "709".equals(bean.event)
                                || "10112".equals(bean.event) || "211".equals(bean.event) || "212".equals(bean.event)
                                || "10123".equals(bean.event) || "10106".equals(bean.event)) {
                            // For these event codes the preview shows the no-data view instead of
                            // an image.
                            showNoDataView("");
                        } else {
                            // The preview gets the main URLs first and the face URLs second, the
                            // reverse of the row load above.
                            loadImageView2(bean,
                                    null,
                                    bean.url,
                                    bean.spareUrl,
                                    bean.facePictureUrl,
                                    bean.spareFacePictureUrl);
                        }
                    }
                }
            });
        }
        recyclerView.setAdapter(pushAdapter);
        // Item animations are off, so list updates redraw without animated changes.
        recyclerView.setItemAnimator(null);
    }

    private void updateAdapterList() {
        updateAdapterList(false);
    }

    private void updateAdapterList(boolean isLoadMore) {
        updateAdapterList(isLoadMore, 0);
    }

    private void updateAdapterList(final boolean isLoadMore, final int retryCount) {
        // 防止 RecyclerView 计算布局时更新导致 IllegalStateException
        if (recyclerView != null && recyclerView.isComputingLayout() && retryCount < 10) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateAdapterList(isLoadMore, retryCount + 1);
                }
            }, 50);
            return;
        }
        // Only PushObsAdapter takes the load-more flag. PushAdapter always receives the whole
        // list, and any other adapter just gets a full refresh.
        if (pushAdapter instanceof PushObsAdapter) {
            ((PushObsAdapter) pushAdapter).updateList(pushDataController.showList, isLoadMore);
        } else if (pushAdapter instanceof PushAdapter) {
            ((PushAdapter) pushAdapter).updateList(pushDataController.showList);
        } else if (pushAdapter != null) {
            pushAdapter.notifyDataSetChanged();
        }
    }

    private void refreshAdapterView() {
        refreshAdapterView(0);
    }

}
