// Stand-in for the JiGuang JGSSP ad SDK (not served): what every ad listener hears on failure.
package cn.jiguang.jgssp.ad.listener;

import cn.jiguang.jgssp.ad.error.ADJgError;

public interface ADJgAdListener {
    void onAdFailed(ADJgError error);
}
