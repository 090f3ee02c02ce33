// Stand-in for the Haorui ad SDK (not served): what a loader tells its listener; only failure ever comes.
package cn.haorui.sdk.core.ad;

public interface AdLoadListener {
    void onAdFailed(int code, String message);
}
