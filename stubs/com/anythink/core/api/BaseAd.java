// Stand-in for the TopOn (AnyThink) mediation SDK (not served): base of an ad a custom adapter delivers.
package com.anythink.core.api;

public abstract class BaseAd {
}
