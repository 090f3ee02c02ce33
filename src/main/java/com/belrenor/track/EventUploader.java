package com.belrenor.track;

import android.content.Context;

import com.belrenor.config.ConfigManager;
import com.belrenor.model.QueuedItem;
import com.belrenor.report.ReportEvent;
import com.belrenor.sdk.core.SDKContext;
import com.belrenor.settings.ConfigSettings;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Entry point for report events: each event is queued in the process-wide AdLoadController, which
 * batches and uploads them.
 */
public final class EventUploader {
    /** Free space of the data partition, measured once per process, e.g. "1024MB". */
    public static String freeStorage;

    /** Upload interval and the pending count that forces an upload early. */
    public static final long UPLOAD_INTERVAL_MILLIS = 5 * 60 * 1000L;
    public static final int UPLOAD_RETRY_LIMIT = 50;

    private static volatile AdLoadController controller;

    private EventUploader() {
    }

    /** A report event waiting in the upload queue. */
    public static final class QueuedEvent extends QueuedItem {
        public final ReportEvent event;

        public QueuedEvent(ReportEvent event) {
            this.event = event;
        }
    }

    /**
     * Events are dropped when the SDK has no context yet; nothing could send them.
     */
    public static void upload(ReportEvent event) {
        if (event == null) {
            return;
        }
        ConfigSettings settings = ConfigManager.getInstance().getSettings();
        if (settings != null && isFiltered(event, settings)) {
            return;
        }
        AdLoadController queue = controller();
        if (queue != null) {
            queue.enqueue(new QueuedEvent(event), false);
        }
    }

    /**
     * A batch size of zero or less switches event upload off, so every event is filtered.
     */
    public static boolean isFiltered(ReportEvent event, ConfigSettings settings) {
        return event == null || settings == null || settings.batchSize <= 0;
    }

    private static AdLoadController controller() {
        if (controller == null) {
            synchronized (EventUploader.class) {
                if (controller == null) {
                    Context context = SDKContext.getInstance().getContext();
                    if (context == null) {
                        return null;
                    }
                    controller = new AdLoadController(context, UPLOAD_INTERVAL_MILLIS, UPLOAD_RETRY_LIMIT);
                }
            }
        }
        return controller;
    }

    /**
     * Every public non-empty string field of the event, by field name, plus eventId.
     */
    public static JSONObject toJson(ReportEvent event) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : event.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) {
                    continue;
                }
                Object value = field.get(event);
                if (value != null && !((String) value).isEmpty()) {
                    json.put(field.getName(), value);
                }
            }
        } catch (Throwable ignored) {
        }
        return json;
    }
}
