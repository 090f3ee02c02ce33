/*
 * Compatible data-message callback service that hands each message to the base class before
 * logging its content, and it also exposes the OPPO_TOKEN key string.
 */
package com.oppo;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;
import com.velleno.p6slite.utils.LogUtils;

public class OppoPushMessageService extends CompatibleDataMessageCallbackService {
    public static final String OPPO_TOKEN = "OPPO_TOKEN";

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);
        LogUtils.e("TAG","Content : " + dataMessage.getContent());
    }
}
