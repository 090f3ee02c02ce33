/*
 * Stores pending session records as strings in a preferences file and forwards tracking events for
 * upload. save writes the value, then reads it back and throws IllegalStateException if it is
 * absent or different; PendingRecordCodec catches that. onEvent copies an event's type, code,
 * detail and named string parameters into a ReportEvent and passes it to EventUploader.upload.
 */
package com.belrenor.track;

import android.content.Context;

import com.belrenor.model.ReportEvent;
import com.belrenor.prefs.PrefsEditor;
import com.belrenor.prefs.PrefsManager;
import com.belrenor.sdk.core.SDKContext;

public final class PendingRecordStore implements EventReporter {

    public final void save(String key, String value) {
        // Null or empty keys and null values are refused before anything is written.
        if (key == null || key.isEmpty() || value == null) {
            throw new IllegalStateException("Invalid TK4 pending record");
        }
        Context context = SDKContext.getInstance().getContext();
        PrefsManager prefsManager = PrefsManager.getInstance();
        PrefsEditor editor = prefsManager.open(context, "sdm_adx_rp_tk4_track_session_tkv", 2);
        editor.put(key, value, 2);
        String stored = (String) editor.get("", key);
        // Read back to verify the record was written
        if (!editor.contains(key) || !value.equals(stored)) {
            throw new IllegalStateException("TK4 pending record was not persisted");
        }
    }

    @Override
    public final void onEvent(TrackingEvent event) {
        Integer code;
        // A null code becomes an empty string rather than "null".
        ReportEvent payload = new ReportEvent(event.type, (code = event.code) == null ? "" : String.valueOf(code));
        // summary and msg2 both take the msg2 parameter. Each parameter is cast to String, so a
        // non-String value throws ClassCastException and nothing is uploaded; a missing parameter
        // becomes null.
        payload.summary = (String) event.params.get("msg2");
        payload.detail = event.detail;
        payload.key = (String) event.params.get("key");
        payload.msg = (String) event.params.get("msg");
        payload.msg1 = (String) event.params.get("msg1");
        payload.msg2 = (String) event.params.get("msg2");
        payload.msg3 = (String) event.params.get("msg3");
        payload.msg4 = (String) event.params.get("msg4");
        payload.msg5 = (String) event.params.get("msg5");
        payload.msg6 = (String) event.params.get("msg6");
        payload.msg7 = (String) event.params.get("msg7");
        payload.msg8 = (String) event.params.get("msg8");
        payload.msg9 = (String) event.params.get("msg9");
        payload.msg10 = (String) event.params.get("msg10");
        payload.msg11 = (String) event.params.get("msg11");
        payload.msg12 = (String) event.params.get("msg12");
        payload.msg13 = (String) event.params.get("msg13");
        payload.msg14 = (String) event.params.get("msg14");
        payload.msg15 = (String) event.params.get("msg15");
        EventUploader.upload(payload);
    }
}
