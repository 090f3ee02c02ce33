/*
 * Callback reporting whether a 4G card is external or internal.
 */
package com.velleno.p6slite.cmd.callback;

public interface Check4GCardCallback {
    void isIsExternalCard();
    void isIsInternalCard();
}
