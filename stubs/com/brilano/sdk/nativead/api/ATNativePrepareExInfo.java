// Stand-in for the TopOn-style ad SDK under com.brilano (not served): the views a self-rendered native ad is bound to.
package com.brilano.sdk.nativead.api;

public class ATNativePrepareExInfo {
}
