package com.velleno.p6slite;

import com.velleno.standin.cloud.CloudStandIn;

/** Test helper: starts the stand-in cloud on 127.0.0.1 and points the app's server settings at it. */
public final class TestCloud {
    private TestCloud() {
    }

    public static String start() {
        String root = CloudStandIn.start();
        System.setProperty("p6s.server.root", root);
        System.setProperty("p6s.push.host", "127.0.0.1");
        System.setProperty("p6s.firmware.root", root);
        CloudStandIn.reset();
        return root;
    }
}
