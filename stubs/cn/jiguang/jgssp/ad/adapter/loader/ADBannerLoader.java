// Stand-in for the JiGuang JGSSP ad SDK (not served): base of a banner adapter loader.
package cn.jiguang.jgssp.ad.adapter.loader;

public abstract class ADBannerLoader extends ADBaseLoader {
}
