package com.velleno.p6slite.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.push.adapter.AiEventTypeAdapter;
import com.velleno.p6slite.activity.push.controller.AiEventTypeController;
import com.velleno.p6slite.control.push.PushDataController;
import com.velleno.p6slite.model.cloud.CloudAiEventTypeItem;
import com.velleno.p6slite.umeng.qtconfig.AlarmEventUtil;
import com.velleno.p6slite.utils.KeyboardUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import java.util.Comparator;
import java.util.List;

public class PushImgActivityNewest extends PushImgActivityNew implements View.OnClickListener, P2POfflineListener {
    private TextView tv_default_screen;
    private TextView iv_search_ai;
    private TextView tv_search_ok2;
    private ImageView iv_date , iv_speech , iv_delete2;
    private KeyboardUtils keyboardUtils;
    private boolean isShowAiSearchResult = false;
    private boolean isShowPhotoDialog = false;
    private View parent;
    private AiEventTypeController aiEventTypeController;
    private AiEventTypeAdapter aiEventTypeAdapter;
    private PushDataController pushDataController;
    private LinearLayout ll_type;
    private TextView tvAllEvent;
    private RecyclerView rvAiEvent;
    private int selectedAiEventCode;


    private void loadAiEventTypes() {
        if (aiEventTypeController == null) {
            return;
        }
        aiEventTypeController.loadAiEventTypes(new AiEventTypeController.LoadCallback() {
            @Override
            public void onSuccess(List<CloudAiEventTypeItem> list) {
                // An empty or null list returns before any visibility change, so the section keeps
                // whatever state it had before.
                if (aiEventTypeAdapter == null || list == null || list.isEmpty()) {
                    return;
                }
                // Codes 102 and 103 swap places in the sort order
                list.sort(Comparator.comparingInt(item -> {
                    // For example, codes 101, 102, 103 and 104 come out as 101, 103, 102, 104.
                    // List.sort reorders the caller's list in place.
                    switch (item.getCode()) {
                        case 102:
                            return 103;
                        case 103:
                            return 102;
                        default:
                            return item.getCode();
                    }
                }));
                aiEventTypeAdapter.submitData(list, selectedAiEventCode, isAiEventFilterEnabled());
                updateAiEventSectionVisibility(true);
                if (rvAiEvent != null) {
                    rvAiEvent.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                }
                refreshAiEventUiState();
            }

            @Override
            public void onFailed(String errorMessage) {
                // On failure both the "all" entry and the type list are hidden.
                updateAiEventSectionVisibility(false);
            }
        });
    }

    /**
     * This overload never triggers a data refresh; it only syncs the filter and the views.
     */
    private void refreshAiEventUiState() {
        refreshAiEventUiState(false);
    }

    private void refreshAiEventUiState(boolean requestDataByTypeChange) {
        boolean aiEnabled = isAiEventFilterEnabled();
        // A selected code of 0 means "all events". In that case, or when the filter is off, the AI
        // type sent to the data controller is an empty string.
        boolean allSelected = aiEnabled && selectedAiEventCode == 0;
        if (pushDataController != null) {
            pushDataController.setAiType(aiEnabled && selectedAiEventCode != 0
                    ? String.valueOf(selectedAiEventCode)
                    : "");
        }
        // The regular type row and the AI event section are shown one at a time. Unlike the other
        // views, ll_type is not null-checked, so it must be bound before this runs.
        ll_type.setVisibility(aiEnabled ? View.GONE : View.VISIBLE);
        if (tvAllEvent != null) {
            tvAllEvent.setVisibility(aiEnabled ? View.VISIBLE : View.GONE);
            tvAllEvent.setTextColor(ContextCompat.getColor(this, allSelected ? R.color.get_code : R.color.color_passenger_flow_tv));
            tvAllEvent.setBackground(ContextCompat.getDrawable(this, allSelected ? R.drawable.bg_push_ai_event_all_selected : R.drawable.cloud_search_msg_event_bg));
        }

        if (aiEventTypeAdapter != null) {
            aiEventTypeAdapter.updateUiState(selectedAiEventCode, aiEnabled);
        }
        // A reload only happens when the caller flags a type change and the AI filter is active.
        // The dialog is shown before the request starts.
        if (requestDataByTypeChange && aiEnabled && pushDataController != null) {
            showCommonDialog();
            pushDataController.refresh("-1", false);
        }
    }

    private void updateAiEventSectionVisibility(boolean visible) {
        if (tvAllEvent != null) {
            tvAllEvent.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (rvAiEvent != null) {
            rvAiEvent.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * AI event types are loaded only for a single non-NVR device, when messageAi is 1 and the sale
     * URL is non-empty.
     */
    private boolean shouldLoadAiEventTypes() {
        return rvAiEvent != null
                && !isMultiDid
                && !isNVR()
                && ObsServerApi.messageAi == 1
                && !TextUtils.isEmpty(ObsServerApi.messageSaleUrl);
    }

    /**
     * The filter also needs isOpenAi, so types can be loaded and displayed while filtering stays
     * off.
     */
    private boolean isAiEventFilterEnabled() {
        return shouldLoadAiEventTypes() && isOpenAi;
    }

    private void initQtEvent() {
        // parent is dereferenced unchecked and must be set before this is called.
        View rlCloudStore = parent.findViewById(R.id.rl_cloud_store);
        if (rlCloudStore != null) {
            AlarmEventUtil.msgDeviceCsExpEvent(curDeviceInfo, rlCloudStore, new QTExposureConfig.Builder()
                    .setCallback(new QTExposureConfig.ExposureCallback() {
                        @Override
                        public void onExposure(View view) {
                            AlarmEventUtil.customMsgDeviceCsExpEvent(curDeviceInfo);
                        }
                    })
                    .build());
        }

        if (iv_search_ai != null) {
            AlarmEventUtil.msgDevicePreviewBelowCloudAiExpEvent(curDeviceInfo, iv_search_ai, new QTExposureConfig.Builder()
                    .setCallback(new QTExposureConfig.ExposureCallback() {
                        @Override
                        public void onExposure(View view) {
                            AlarmEventUtil.customMsgDevicePreviewBelowCloudAiExpEvent(curDeviceInfo);
                        }
                    })
                    .build());
        }

        if (tv_search_ok2 != null) {
            // The multi-device exposure event carries no device info. The single-device event
            // passes curDeviceInfo.
            if (isMultiDid) {
                AlarmEventUtil.msgCloudAiTextSearchButtonExpEvent(tv_search_ok2, new QTExposureConfig.Builder()
                        .setRepeated(false)
                        .setCallback(new QTExposureConfig.ExposureCallback() {
                            @Override
                            public void onExposure(View view) {
                                AlarmEventUtil.customMsgCloudAiTextSearchButtonExpEvent();
                            }
                        })
                        .build());
            } else {
                AlarmEventUtil.msgDevCloudAiTextSearchExpEvent(curDeviceInfo, tv_search_ok2, new QTExposureConfig.Builder()
                        .setRepeated(false)
                        .setCallback(new QTExposureConfig.ExposureCallback() {
                            @Override
                            public void onExposure(View view) {
                                AlarmEventUtil.customMsgDevCloudAiTextSearchExpEvent(curDeviceInfo);
                            }
                        })
                        .build());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard callbacks below dereference the search views unchecked, so they must be
        // bound before the keyboard first changes visibility.
        keyboardUtils = new KeyboardUtils(this);
        keyboardUtils.setOnKeyboardVisibilityChangeListener(new KeyboardUtils.OnKeyboardVisibilityChangeListener() {
            @Override
            public void onKeyboardShow() {
                tv_search_ok2.setVisibility(View.VISIBLE);
                tv_default_screen.setVisibility(View.GONE);
                iv_date.setVisibility(View.GONE);
                // With an empty query the speech button replaces the delete button while typing.
                if (TextUtils.isEmpty(et_search2.getText().toString().trim())) {
                    iv_delete2.setVisibility(View.GONE);
                    iv_speech.setVisibility(View.VISIBLE);
                } else {
                    isShowPhotoDialog = false;
                    iv_delete2.setBackground(getDrawable(R.drawable.push_search_delete));
                    iv_delete2.setVisibility(View.VISIBLE);
                    iv_speech.setVisibility(View.GONE);
                }
            }

            @Override
            public void onKeyboardHide() {
                // iv_delete2 stays visible after the keyboard hides. With an empty query it shows
                // the push_search_ai drawable and sets isShowPhotoDialog; otherwise it shows the
                // delete drawable.
                iv_delete2.setVisibility(View.VISIBLE);
                iv_speech.setVisibility(View.GONE);
                if (TextUtils.isEmpty(et_search2.getText().toString().trim())) {
                    isShowPhotoDialog = true;
                    iv_delete2.setBackground(getDrawable(R.drawable.push_search_ai));
                    tv_search_ok2.setVisibility(View.GONE);
                    // The date button appears only for a single device with no AI search result
                    // shown. The default-screen entry appears only for a single device showing a
                    // result while queryValue2 is empty.
                    if (!isMultiDid && !isShowAiSearchResult) {
                        iv_date.setVisibility(View.VISIBLE);
                    } else if (!isMultiDid && isShowAiSearchResult && TextUtils.isEmpty(queryValue2)) {
                        tv_default_screen.setVisibility(View.VISIBLE);
                    }
                } else {
                    isShowPhotoDialog = false;
                    iv_delete2.setBackground(getDrawable(R.drawable.push_search_delete));
                    tv_search_ok2.setVisibility(View.VISIBLE);
                    iv_date.setVisibility(View.GONE);
                    tv_default_screen.setVisibility(View.GONE);
                }
            }
        });

        // Listening starts only after the listener is registered, so no visibility change is
        // missed.
        keyboardUtils.startKeyboardListener(this);

    }

}
