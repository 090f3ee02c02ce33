// Stand-in for the JiGuang JGSSP ad SDK (not served): base of a splash adapter loader.
package cn.jiguang.jgssp.ad.adapter.loader;

public abstract class ADSplashLoader extends ADBaseLoader {
    public boolean isShowCustomSkip() {
        return false;
    }
}
