// Stand-in for the TopOn (AnyThink) mediation SDK (not served): constants.
package com.anythink.core.api;

public final class ATAdConst {
    public enum CURRENCY {
        RMB_CENT
    }

    private ATAdConst() {
    }
}
