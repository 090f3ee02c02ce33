// Stand-in for the TopOn-style ad SDK under com.brilano (not served): extra facts when a splash closes.
package com.brilano.sdk.splashad.api;

public class ATSplashAdExtraInfo {
}
