/*
 * Data-message callback service for the push SDK that lets the base class process each message and
 * then logs its content under the tag "TAG".
 */
package com.oppo;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;
import com.velleno.p6slite.utils.LogUtils;

public class AppPushMessageService extends DataMessageCallbackService {
    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);
        LogUtils.e("TAG","AppPushMessageService :" + dataMessage.getContent());
    }
}
