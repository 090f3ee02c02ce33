package com.velleno.p6slite.lib.cmd;

public final class R {
    private R() {
    }
}
