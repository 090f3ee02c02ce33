// Stand-in for the vendor's native P2P session layer (the library under the P2P core, not served).
// It makes no network connection: a DID connects only to the in-process StandInCamera registered
// under it. Commands and their answers, and the camera's media packets, travel through this class.
package standin.camera;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class P2PLink {
    public static final int ERROR_Successful = 0;
    public static final int ERROR_NotInitialized = -1;
    public static final int ERROR_TimeOut = -3;
    public static final int ERROR_InvalidID = -4;
    public static final int ERROR_InvalidParameter = -5;
    public static final int ERROR_DeviceNotOnline = -6;
    public static final int ERROR_InvalidSessionHandle = -11;
    public static final int ERROR_SessionClosedRemote = -12;
    public static final int ERROR_SessionClosedCalled = -14;

    /** What the session layer hands up: answers, media packets, and the end of a session. */
    public interface Receiver {
        /** The answer to the command sent with seq (body: JSON text, HTTP text or binary). */
        void onReply(int handle, String did, short seq, String cmd, byte[] body);

        /** A media packet: the 32-byte frame header followed by the frame data. */
        void onMedia(int handle, String did, byte[] packet, int length);

        /** A message the device sends on its own (alarm, sleep, too many clients...). */
        void onEvent(int handle, String did, String event, String body);

        /** The session ended; reason is one of the ERROR_SessionClosed codes. */
        void onClosed(int handle, String did, int reason);
    }

    private static volatile Receiver receiver;
    private static final AtomicInteger nextHandle = new AtomicInteger(1);
    /** The time a command and its answer spend on the network; no answer comes back sooner. */
    private static final long ROUND_TRIP_MS = 80;
    private static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();

    static final class Session {
        final int handle;
        final String did;
        final StandInCamera camera;
        /** One thread per session keeps answers in the order the commands were sent. */
        final ExecutorService worker;

        Session(int handle, String did, StandInCamera camera) {
            this.handle = handle;
            this.did = did;
            this.camera = camera;
            this.worker = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "P2PLink-" + did);
                t.setDaemon(true);
                return t;
            });
        }
    }

    private P2PLink() {
    }

    public static int initialize(Receiver r) {
        receiver = r;
        return ERROR_Successful;
    }

    public static void deInitialize() {
        for (Integer h : sessions.keySet().toArray(new Integer[0])) {
            close(h);
        }
        receiver = null;
    }

    /** Whether the device can be reached now (0), or why not. Opens no session. */
    public static int check(String did) {
        if (receiver == null) return ERROR_NotInitialized;
        StandInCamera cam = StandInCamera.get(did);
        if (cam == null) return ERROR_InvalidID;
        if (!cam.isReachable()) return ERROR_DeviceNotOnline;
        return ERROR_Successful;
    }

    /** Opens a session to the device; returns its handle (>0) or an error code. */
    public static int connect(String did, int timeoutMs) {
        int ret = check(did);
        if (ret != ERROR_Successful) return ret;
        StandInCamera cam = StandInCamera.get(did);
        int handle = nextHandle.getAndIncrement();
        Session s = new Session(handle, did, cam);
        sessions.put(handle, s);
        cam.attach(s);
        return handle;
    }

    public static int close(int handle) {
        Session s = sessions.remove(handle);
        if (s == null) return ERROR_InvalidSessionHandle;
        s.camera.detach(s);
        s.worker.shutdownNow();
        return ERROR_Successful;
    }

    public static boolean isOpen(int handle) {
        return sessions.containsKey(handle);
    }

    /** Sends a command; the answer (if the command has one) arrives on Receiver.onReply. */
    public static int send(int handle, final short seq, final String cmd, final byte[] body) {
        final Session s = sessions.get(handle);
        if (s == null) return ERROR_InvalidSessionHandle;
        s.worker.execute(() -> {
            try {
                Thread.sleep(ROUND_TRIP_MS);
            } catch (InterruptedException e) {
                return;
            }
            byte[] answer = s.camera.handle(s, cmd, body == null ? new byte[0] : body);
            Receiver r = receiver;
            if (answer != null && r != null && sessions.containsKey(s.handle)) {
                r.onReply(s.handle, s.did, seq, cmd, answer);
            }
        });
        return ERROR_Successful;
    }

    /** Sends talk audio (G.711u) to the device. */
    public static int sendAudio(int handle, int channel, byte[] data, int len) {
        Session s = sessions.get(handle);
        if (s == null) return ERROR_InvalidSessionHandle;
        s.camera.receiveTalk(channel, data, len);
        return ERROR_Successful;
    }

    /** Asks the wake-up servers to wake a sleeping device; there are no real servers to ask. */
    public static int wakeup(String did, String[] servers) {
        StandInCamera cam = StandInCamera.get(did);
        if (cam == null) return ERROR_InvalidID;
        if (servers == null || servers.length == 0) return ERROR_InvalidParameter;
        return cam.wakeup() ? ERROR_Successful : ERROR_DeviceNotOnline;
    }

    static void deliverMedia(Session s, byte[] packet) {
        Receiver r = receiver;
        if (r != null && sessions.containsKey(s.handle)) r.onMedia(s.handle, s.did, packet, packet.length);
    }

    static void deliverEvent(Session s, String event, String body) {
        Receiver r = receiver;
        if (r != null && sessions.containsKey(s.handle)) r.onEvent(s.handle, s.did, event, body);
    }

    /** The device side closed the session (went offline, slept, rebooted). */
    static void closedByDevice(Session s) {
        if (sessions.remove(s.handle) == null) return;
        s.worker.shutdownNow();
        Receiver r = receiver;
        if (r != null) r.onClosed(s.handle, s.did, ERROR_SessionClosedRemote);
    }
}
