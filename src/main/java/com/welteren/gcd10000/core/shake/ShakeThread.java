/*
 * Runs one round of UDP broadcast discovery and reports each answering device to a Handler. run
 * binds a receive socket and starts a helper thread that broadcasts a default ShakePacket once per
 * second for broadcastCount rounds. It then loops reading replies until stopShake clears the
 * running flag. Each reply is cut at fixed byte offsets into a JSON string and posted as message
 * 18; when the loop ends, both sockets are closed and message 17 is posted. Set the handler, count
 * and lock before start so that run sees them.
 */
package com.welteren.gcd10000.core.shake;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.utils.LogUtils2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONObject;

public class ShakeThread extends Thread {

    /**
     * Broadcasts go to RECV_PORT, while run binds its listening socket to SEND_PORT.
     */
    public static final int RECV_PORT = 5555;
    public static final int SEND_PORT = 5556;
    public static final int MAX_COUNT = 999;

    private String targetAddress;
    private DatagramSocket sendSocket;
    private DatagramSocket recvSocket;
    private int port = RECV_PORT;
    public int broadcastCount = 10;
    private Handler handler;

    /**
     * Shared by run, the sender thread and stopShake; clearing it ends both loops at their next
     * check.
     */
    private boolean running;

    private WifiManager.MulticastLock multicastLock;

    public static final int NONE = 0x0000;

    public ShakeThread(Handler handler) {

    }

    @Override
    public void run() {
        running = true;

        try {
            // Each receive waits at most five seconds, so the loop wakes up to recheck running
            // even when no device answers.
            recvSocket = new DatagramSocket(SEND_PORT, InetAddress.getByName("255.255.255.255"));
            recvSocket.setSoTimeout(5000);
            // Both packets wrap this one array; each receive overwrites it, and parseReply reads
            // it straight after.
            byte[] buffer = new byte[2048];
            DatagramPacket sendPacket = new DatagramPacket(buffer, 2048);
            DatagramPacket recvPacket = new DatagramPacket(buffer, 2048);

            // Released in stopShake; while it is held, the Wi-Fi stack passes on packets that are
            // not addressed to this device.
            if (multicastLock != null) {
                multicastLock.acquire();
            }

            new Thread() {

                @Override
                public void run() {
                    try {
                        sendSocket = new DatagramSocket();
                        sendSocket.setBroadcast(true);
                        // running is rechecked before each send, so stopShake ends the broadcasts
                        // within about one second.
                        for (int i = 0; i < broadcastCount; i++) {
                            if (!running) {
                                // 已停止：不输出结束日志，直接关闭
                                return;
                            }

                            LogUtils2.logInfo("my", "shake thread send broadcast.");
                            // Reassigned on every round, so packets always go to the limited
                            // broadcast address whatever setTargetAddress stored.
                            targetAddress = "255.255.255.255";
                            ShakePacket shakePacket = new ShakePacket();
                            byte[] bytes = ShakePacket.toBytes(shakePacket);

                            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(targetAddress), port);
                            sendSocket.send(packet);

                            Thread.sleep(1000);
                        }

                        LogUtils2.logInfo("my", "shake thread broadcast end.");
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils2.logInfo("my", "shake thread broadcast socked exception");
                    } finally {
                        try {
                            sendSocket.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Runs whether the broadcasts finished or failed, so the end of the
                        // sending phase also asks ShakeManager to stop.
                        ShakeManager.getInstance().stopShaking();
                    }
                }

            }.start();

            while (running) {
                try {
                    if (sendSocket != null) {
                        // No timeout is set on sendSocket, so this blocks until a reply arrives or
                        // the sender thread closes the socket, which makes it throw into the catch
                        // below.
                        sendSocket.receive(sendPacket);
                    }
                    parseReply(sendPacket);
                    if (recvSocket != null) {
                        recvSocket.receive(recvPacket);
                    }
                    parseReply(recvPacket);
                } catch (Exception ignored) {
                    LogUtils2.logInfo("ShakeThread", ignored.toString());
                }
            }

            LogUtils2.logInfo("shake_", "shake thread end.");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.logInfo("shake_", "shake thread server socked exception");
        } finally {
            ShakeManager.getInstance().stopShaking();

            try {
                // Either socket may still be null if setup failed; the resulting exception is
                // caught and printed.
                sendSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                recvSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (handler != null) {
                Message message = new Message();
                // 摇一摇结束
                message.what = 17;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * 设置广播次数
     * @param waitTime  等待时长（毫秒），每秒广播一次
     */
    public void setBroadcastCount(long waitTime) {
        // Integer division truncates: 10500 ms gives 10 broadcasts, and anything under 1000 ms
        // gives none.
        this.broadcastCount = (int) (waitTime / 1000);
    }

    public void setMulticastLock(WifiManager.MulticastLock multicastLock) {
        this.multicastLock = multicastLock;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setTargetAddress(String address) {
        this.targetAddress = address;
    }

    private void parseReply(DatagramPacket datagramPacket) throws Exception {
        byte[] buffer = datagramPacket.getData();
        byte[] mac = PublicFunction.subByte(buffer, 17, 6);
        byte[] ip = PublicFunction.subByte(buffer, 24, 16);
        byte[] DID = PublicFunction.subByte(buffer, 139, 32);
        byte[] sid = PublicFunction.subByte(buffer, 97, 4);

        byte[] qrKey = PublicFunction.subByte(buffer, 463, 5);
        byte[] firmVersion = PublicFunction.subByte(buffer, 171, 32);
        byte[] sn = PublicFunction.subByte(buffer, 203, 32);

        // The bytes are decoded with the platform default charset; the trim calls below also strip
        // NUL padding, because trim drops every character at or below a space.
        String strIp = new String(ip);
        String strDid = new String(DID);
        String strMac = toMacString(mac);
        String strQrKey = new String(qrKey);
        String sne = new String(sn);
        String version = new String(firmVersion);
        int iSid = PublicFunction.byteToInt(sid);

        if (!TextUtils.isEmpty(strIp)) {
            strIp = strIp.trim();
        }

        if (!TextUtils.isEmpty(strDid)) {
            strDid = strDid.trim();
            // Keeps only the text before the first comma, e.g. ABC,XYZ becomes ABC.
            strDid = strDid.split(",")[0];
        }

        if (!TextUtils.isEmpty(sne)) {
            sne = sne.trim();
        }

        JSONObject deviceInfo = new JSONObject();
        deviceInfo.accumulate("ip", strIp);
        deviceInfo.accumulate("DID", strDid);
        deviceInfo.accumulate("mac", strMac);
        deviceInfo.accumulate("sid", String.valueOf(iSid));
        deviceInfo.accumulate("qrKey", strQrKey);
        deviceInfo.accumulate("sn", sne);
        deviceInfo.accumulate("firmVersion", version);

        Message message = Message.obtain();
        // 收到设备应答
        message.what = 18;
        message.obj = deviceInfo.toString();
        // A handler must be set here; without one this throws, and the receive loop logs the
        // exception and drops the reply.
        handler.sendMessage(message);
    }

    /**
     * Turns each byte into two upper-case hex digits joined by colons. A negative byte such as
     * 0xAB gives FFFFFFAB from toHexString, which substring(6) cuts to AB; 0x0A gives A, which is
     * padded to 0A.
     */
    private static String toMacString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (byte byt : b) {
            String s = Integer.toHexString(byt).toUpperCase();
            if (s.length() == 8) {
                s = s.substring(6);
            }
            if (s.length() <= 1) {
                s = "0" + s;
            }
            if (i++ == 0) {
                sb.append(s);
            } else {
                sb.append(":").append(s);
            }
        }
        return sb.toString();
    }

    /**
     * Only clears the flag; the loops stop at their next check, and run's finally closes the
     * sockets. A release failure is logged, not thrown.
     */
    public void stopShake() {
        if (running) {
            running = false;
        }

        try {
            if (multicastLock != null && multicastLock.isHeld()) {
                LogUtils2.logError("shake_", "lock release");
                multicastLock.release();
            }
        } catch (Exception e) {
            LogUtils2.logError("shake_", "under-locked");
        }
    }

    public static void writeFile(String fileName, byte[] bytes) throws IOException {
        FileOutputStream outputStream = new FileOutputStream(fileName);
        outputStream.write(bytes);
        outputStream.close();
    }
}
