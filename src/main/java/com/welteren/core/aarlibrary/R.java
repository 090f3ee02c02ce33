package com.welteren.core.aarlibrary;

public final class R {
    // To prevent this class from being constructed
    private R() {
    }
}
