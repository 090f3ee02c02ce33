/*
 * Reads a bid price out of a loaded ad object. It hands the object to GromoreBidTraceReflector
 * with a fresh path list, a reference-compared object set and depth 0, then returns the highest
 * price recorded on the trace.
 */
package cn.jiguang.jgssp.adapter.gromore.bid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;

/**
 * 从已加载的广告对象中取出价：按代码位在SDK对象中查找价格字段，取最高值（分）
 */
public class GECPMUtils {

    public static int getPrice(Object ad, String slotId) {
        // A null ad or slot gives 0, the same result as a failed walk.
        if (ad == null || slotId == null) {
            return 0;
        }
        try {
            long start = System.currentTimeMillis();
            GromoreBidTrace trace = new GromoreBidTrace();
            trace.slotId = slotId;
            trace.rootObjectClasspath = ad.getClass().getName();
            new GromoreBidTraceReflector().reflectObject(ad, slotId, trace,
                    new ArrayList<GromoreBidTrace.PathStep>(), Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()), 0);
            trace.costTime = System.currentTimeMillis() - start;
            return (int) trace.highestPrice;
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }
}
