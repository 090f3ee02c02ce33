package com.belrenor.track;

import android.content.Context;

import com.belrenor.model.QueuedItem;
import com.belrenor.net.NetworkCallback;
import com.belrenor.net.NetworkRequest;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Log uploader. Batches from the queue wait in a pending list; flushPending sends them in one
 * request, and the response removes as many as the server accepted. RetryCheckTask runs every
 * intervalMillis and sends again once the interval has passed or retryLimit items wait.
 */
public final class AdLoadController extends RequestQueue {
    /** Oldest items are dropped beyond this many, so a long offline spell cannot grow the list. */
    public static final int MAX_PENDING = 1000;
    /** Business type of a log upload request. */
    public static final int BUSINESS_TYPE_LOG = 1000;

    public volatile boolean sending;
    public final AtomicInteger pendingCount = new AtomicInteger();
    public final long intervalMillis;
    public final int retryLimit;

    private final ArrayList<QueuedItem> pending = new ArrayList<>();
    private List<QueuedItem> inFlight = new ArrayList<>();

    public AdLoadController(Context context, long intervalMillis, int retryLimit) {
        super(context);
        this.intervalMillis = intervalMillis;
        this.retryLimit = retryLimit;
        if (executor != null && intervalMillis > 0) {
            executor.scheduleWithFixedDelay(new RetryCheckTask(this), intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void sendBatch(ArrayList batch) {
        synchronized (pending) {
            for (Object item : batch) {
                if (item instanceof QueuedItem) {
                    pending.add((QueuedItem) item);
                }
            }
            while (pending.size() > MAX_PENDING) {
                pending.remove(0);
            }
            pendingCount.set(pending.size());
        }
        if (!sending) {
            flushPending();
        }
    }

    /**
     * Sends every pending item in one request. Nothing is sent while a request is in flight.
     */
    public void flushPending() {
        String payload;
        synchronized (pending) {
            if (sending || pending.isEmpty()) {
                return;
            }
            sending = true;
            inFlight = new ArrayList<>(pending);
            JSONArray array = new JSONArray();
            for (QueuedItem item : inFlight) {
                if (item instanceof EventUploader.QueuedEvent) {
                    array.put(EventUploader.toJson(((EventUploader.QueuedEvent) item).event));
                }
            }
            payload = array.toString();
        }
        final ResponseListener listener = new ResponseListener(this);
        try {
            new NetworkRequest(payload, BUSINESS_TYPE_LOG).send(new NetworkCallback() {
                @Override
                public void onSuccess(Object data) {
                    listener.onSuccess(data);
                }

                @Override
                public void onFailure(Throwable error) {
                    listener.onError(error);
                }
            });
        } catch (Throwable e) {
            listener.onError(e);
        }
    }

    /**
     * The server's answer to an upload: how many of the sent items it accepted. Those leave the
     * pending list; the rest stay for the next try.
     */
    public void onResult(Integer accepted) {
        synchronized (pending) {
            int count = accepted == null ? 0 : Math.min(Math.max(accepted, 0), inFlight.size());
            for (int i = 0; i < count; i++) {
                pending.remove(inFlight.get(i));
            }
            inFlight = new ArrayList<>();
            pendingCount.set(pending.size());
        }
    }
}
