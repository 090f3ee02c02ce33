/*
 * Records the outcome of one reflective price search over ad SDK objects and turns it into JSON
 * through toString. The trace holds the slot, the versions, the elapsed time, the highest price
 * found and every distinct price path. GromoreBidTraceReflector fills it: it appends chains
 * through addPricePathChain and raises highestPrice directly through the package-private field. A
 * PricePathChain pairs a price with the ordered PathStep list that leads from the root object to
 * the field holding that price. Chains are deduplicated by value, so reaching the same field again
 * by the same path adds nothing.
 */
package cn.jiguang.jgssp.adapter.gromore.bid;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class GromoreBidTrace {
    /**
     * Package-private so the reflector in this package can update it in place; the reflector only
     * ever replaces it with a larger price, starting from 0.
     */
    double highestPrice;
    String slotId;
    String pluginVersion;
    String rootObjectClasspath;
    long costTime;
    /**
     * Read once, when the trace is constructed, from the TTAdSdk ad manager; the getter returns
     * this stored value and does not query the SDK again.
     */
    final String gromoreSdkVersion = TTAdSdk.getAdManager().getSDKVersion();
    /**
     * Synchronized wrapper so single add and contains calls from concurrent work do not corrupt
     * the list; insertion order is kept and becomes the order of allPathChains in the JSON.
     */
    final List<PricePathChain> pricePathChainList = Collections.synchronizedList(new ArrayList<>());

    @Override
    public String toString() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("highestPrice", highestPrice);
            jsonObject.put("slotId", slotId);
            jsonObject.put("gmVersion", gromoreSdkVersion);
            jsonObject.put("pluginVersion", pluginVersion);
            jsonObject.put("costTime", costTime);
            jsonObject.put("rootObjectClasspath", rootObjectClasspath);
            JSONArray allChainsJson = new JSONArray();
            for (PricePathChain chain : pricePathChainList) {
                allChainsJson.put(convertToJson(chain));
            }
            jsonObject.put("allPathChains", allChainsJson);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return super.toString();
        }
    }

    /**
     * Maps a chain to price and steps, with each step carrying classPath, fieldType, fieldName,
     * index, tag and level. A null index or tag leaves that key out. If an exception is thrown
     * partway, it is printed and the partly filled object is still returned rather than null.
     */
    private static JSONObject convertToJson(PricePathChain chain) {
        JSONObject jsonObject = new JSONObject();
        try {
            // 添加 price
            jsonObject.put("price", chain.getPrice());

            // 添加 steps 数组
            JSONArray stepsJson = new JSONArray();
            for (PathStep step : chain.getPathSteps()) {
                JSONObject stepJson = new JSONObject();
                stepJson.put("classPath", step.getClassPath());
                stepJson.put("fieldType", step.getFieldType());
                stepJson.put("fieldName", step.getFieldName());
                stepJson.put("index", step.getIndex());
                stepJson.put("tag", step.getTag());
                stepJson.put("level", step.getLevel());  // 添加 level 字段
                stepsJson.put(stepJson);
            }
            jsonObject.put("steps", stepsJson);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Copies the caller's step list so that later edits to the search's working path cannot change
     * a stored chain. The chain is added only if no equal chain exists, and synchronizing makes
     * that check and add one step for concurrent callers on the same trace. Example: adding 10.0
     * and then 10.0005 with equal steps stores only the first.
     */
    public synchronized void addPricePathChain(List<PathStep> pathSteps, double price) {
        PricePathChain pricePathChain = new PricePathChain(price, new ArrayList<>(pathSteps));
        if (!pricePathChainList.contains(pricePathChain)) {
            pricePathChainList.add(pricePathChain);
        }
    }


    public static class PricePathChain {
        private double price;
        private List<PathStep> pathSteps;

        public PricePathChain(double price, List<PathStep> pathSteps) {
            this.price = price;
            this.pathSteps = pathSteps;
        }

        public double getPrice() {
            return price;
        }

        public List<PathStep> getPathSteps() {
            return pathSteps;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PricePathChain that = (PricePathChain) o;
            // Prices closer than 0.001 count as the same: 5.0 and 5.0009 are equal here, while 5.0
            // and 5.002 differ.
            return Math.abs(that.price - price) < 0.001 && // 处理浮点数比较
                    Objects.equals(pathSteps, that.pathSteps);
        }

        @Override
        public int hashCode() {
            return Objects.hash(price, pathSteps);
        }

        @Override
        public String toString() {
            return "{" +
                    "price=" + price +
                    ", path=" + pathSteps +
                    '}';
        }
    }

    /**
     * One hop in a path: the runtime class of the object holding the field, the declared field
     * type, the field name, the list or array index (null for a plain field), a tag, and the
     * inheritance level of the declaring class.
     */
    public static class PathStep {
        private String classPath;
        private String fieldType;
        private String fieldName;
        private Integer index = -1; // null表示非集合类型
        private String tag;
        private int level; // 继承深度，0为当前类，1为父类，以此类推


        public PathStep(String classPath,
                        String fieldType,
                        String fieldName,
                        Integer index,
                        String tag,
                        int level
        ) {
            this.classPath = classPath;
            this.fieldType = fieldType;
            this.fieldName = fieldName;
            // The constructor always assigns index, so the -1 initializer never survives
            // construction; the reflector passes null for unindexed steps.
            this.index = index;
            this.tag = tag;
            this.level = level;  // 继承层级
        }

        public String getClassPath() {
            return classPath;
        }

        public String getFieldType() {
            return fieldType;
        }

        public String getFieldName() {
            return fieldName;
        }

        public Integer getIndex() {
            return index;
        }

        public String getTag() {
            return tag;
        }

        public int getLevel() {
            return level;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PathStep step = (PathStep) o;
            // Tag takes no part in equals or hashCode, so steps that differ only in tag are equal,
            // and chains built from them deduplicate.
            return level == step.level &&
                    Objects.equals(classPath, step.classPath) &&
                    Objects.equals(fieldType, step.fieldType) &&
                    Objects.equals(fieldName, step.fieldName) &&
                    Objects.equals(index, step.index);
        }

        @Override
        public int hashCode() {
            return Objects.hash(classPath, fieldType, fieldName, index, level);
        }

        @Override
        public String toString() {
            return '{' +
                    "classPath='" + classPath + '\'' +
                    ", fieldType='" + fieldType + '\'' +
                    ", fieldName='" + fieldName + '\'' +
                    ", index=" + index +
                    ", tag='" + tag + '\'' +
                    ", level=" + level +
                    '}'
                    ;
        }
    }

    public double getHighestPrice() {
        return highestPrice;
    }

    public void setHighestPrice(double highestPrice) {
        this.highestPrice = highestPrice;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public void setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
    }

    public String getRootObjectClasspath() {
        return rootObjectClasspath;
    }

    public void setRootObjectClasspath(String rootObjectClasspath) {
        this.rootObjectClasspath = rootObjectClasspath;
    }

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public String getGromoreSdkVersion() {
        return gromoreSdkVersion;
    }
}
