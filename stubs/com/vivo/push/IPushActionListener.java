// Stand-in for the vivo Push SDK (not served): result of a push switch.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
