package com.velleno.p6slite.model.xmlconfig;

/**
 * Carries a single enable flag, which is false until set.
 */
public class MoveTrack {
    public boolean enable;
}
