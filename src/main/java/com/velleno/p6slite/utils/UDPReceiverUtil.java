/*
 * Listens for UDP datagrams on one port in a background thread and forwards each one to a Handler.
 * Each message has what = UDP_SEARCH_END and obj set to the payload up to its first NUL, followed
 * by "&IP=" and the sender's host name. One shared instance holds at most one listening thread at
 * a time, from searching until stopSearching.
 */
package com.velleno.p6slite.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class UDPReceiverUtil {

    public static final int UDP_SEARCH_END= 20;

    public Handler handler;

    private static UDPReceiverUtil manager;


    private UDPThread udpThread;

    private UDPReceiverUtil(){}

    public static synchronized UDPReceiverUtil getInstance() {
        if (manager == null) {
            synchronized (UDPThread.class) {
                manager = new UDPReceiverUtil();
            }
        }
        return manager;
    }

    public boolean searching(Handler handler, int port) {
        // The handler is replaced before the running check, so a second call while listening
        // returns false but still redirects messages to the new handler.
        this.handler = handler;
        if (udpThread == null) {
            udpThread = new UDPThread(port);
            udpThread.start();
            return true;
        } else {
            return false;
        }
    }

    public void stopSearching() {
        if (udpThread != null) {
            udpThread.stopRun();
            // Clearing the reference lets a later searching call start a fresh thread on a
            // possibly different port.
            udpThread = null;
        }
    }

    private void handerMsg(DatagramPacket packet) {
        // Decodes the whole 2048-byte buffer with the default charset and keeps text before the
        // first NUL; without any NUL the payload becomes empty. For example, "ID=5\0..." becomes
        // "ID=5&IP=" plus the host.
        String in = new String(packet.getData());
        int end = in.indexOf(0);
        if (in.contains("\0")) {
            in = in.substring(0, end);
        } else {
            in = "";
        }
        in += "&IP=";
        // getCanonicalHostName returns the resolved host name or, when it cannot be resolved, the
        // IP address text.
        if (packet.getAddress() != null && (!TextUtils.isEmpty(packet.getAddress().getCanonicalHostName()))) {
            in += packet.getAddress().getCanonicalHostName();
        }
        if (handler != null) {
            Message msg = new Message();
            msg.what = UDP_SEARCH_END;
            msg.obj = in;
            // Sent from the listener thread; the Handler delivers it on its own looper's thread.
            handler.sendMessage(msg);
        }
    }

    class UDPThread extends Thread {
        private boolean canRun = true;
        private int port = 0;
        private DatagramSocket responseSocket;

        public UDPThread(int port) {
            this.port = port;
        }

        @Override
        public void run() {
            int port = this.port;
            byte[] buffer = new byte[2048];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                responseSocket = new DatagramSocket(port);
                LogUtils.e("QRConnect","udp start:"+this.port);
            } catch (SocketException e) {
                e.printStackTrace();
            }
            // Each datagram is handled fully before the next receive, and the same packet buffer
            // is reused.
            while (canRun) {
                try {
                    if (responseSocket != null) {
                        LogUtils.e("QRConnect","udp receive");
                        responseSocket.receive(packet);
                    }
                    // 设备IP
                    LogUtils.e("QRConnect","ip信息 getCanonicalHostName() ："+packet.getAddress().getCanonicalHostName());
                    handerMsg(packet);
                    LogUtils.e("QRConnect","udp handerMsg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        public void stopRun() {
            canRun = false;
            // Closing the socket makes a blocked receive throw, which the loop catches before it
            // checks canRun and exits.
            if (responseSocket != null && !responseSocket.isClosed()) {
                responseSocket.close();
            }
        }
    }
}
