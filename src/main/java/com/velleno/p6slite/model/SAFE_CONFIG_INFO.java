/*
 * Maps a server configuration response: a result code plus a DataBean holding global links and
 * switches, a per-country list of links, and groups of wake-up servers. Gson is used only inside
 * DataBean, to turn the wake-up server list back into a JSON string. Country, DataBean, XRSServer
 * and XRSIP are non-static inner classes, so each instance is tied to an enclosing
 * SAFE_CONFIG_INFO, and building one by hand needs an outer instance, as in info.new
 * DataBean(url). Several links appear both globally in DataBean and per country in Country, and
 * nothing in this class chooses between the two.
 */
package com.velleno.p6slite.model;

import com.google.gson.Gson;

import java.util.List;

public class SAFE_CONFIG_INFO {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Per-country links and flags. Most fields are private with accessors, but storeMainUrl,
     * saleUrlV2, helpH5 and pictureVerifyH5 are public and can also be read and written directly.
     * aiStoreH5Url has a getter but no setter. saleUrl, storeUrl, messageUrl, maintenanceUrl,
     * p6siot, helpH5 and pictureVerifyH5 share names with DataBean fields but are stored
     * separately for each country.
     */
    public class Country {
        private int id;
        private String countryCode;
        private String countryName;
        private String saleUrl;
        private String storeUrl;
        private String messageUrl;
        private String messageH5Url;
        private String messageH5UrlV2;
        private String messageSaleUrl;
        private String maintenanceUrl;
        private String p6siot;
        /**
         * Stored as a long as received; this class does not set its unit or convert it.
         */
        private long createTime;
        private String aiStoreUrl;
        private String aiStoreH5Url;
        private String storeH5UrlNew;
        /**
         * Both flags are ints rather than booleans, so the numeric values from the server are kept
         * as they arrive.
         */
        private int messageAi; // 是否展示回复迹象
        private int messageAiStatus;// 是否展示回复迹象的彩蛋

        public int getMessageAiStatus() {
            return messageAiStatus;
        }

        public void setMessageAiStatus(int messageAiStatus) {
            this.messageAiStatus = messageAiStatus;
        }

        public int getMessageAi() {
            return messageAi;
        }

        public void setMessageAi(int messageAi) {
            this.messageAi = messageAi;
        }

        public String getMessageH5Url() {
            return messageH5Url;
        }

        public void setMessageH5Url(String messageH5Url) {
            this.messageH5Url = messageH5Url;
        }

        public String getMessageH5UrlV2() {
            return messageH5UrlV2;
        }

        public void setMessageH5UrlV2(String messageH5UrlV2) {
            this.messageH5UrlV2 = messageH5UrlV2;
        }

        public String getMessageSaleUrl() {
            return messageSaleUrl;
        }

        public void setMessageSaleUrl(String messageSaleUrl) {
            this.messageSaleUrl = messageSaleUrl;
        }

        public String getStoreH5UrlNew() {
            return storeH5UrlNew;
        }

        public void setStoreH5UrlNew(String storeH5UrlNew) {
            this.storeH5UrlNew = storeH5UrlNew;
        }

        /**
         * Public fields with no accessors, read and written directly.
         */
        public String storeMainUrl;
        public String saleUrlV2;

        //帮助链接
        public String helpH5;
        //预览验证码链接
        public String pictureVerifyH5;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getCountryName() {
            return countryName;
        }

        public void setCountryName(String countryName) {
            this.countryName = countryName;
        }

        public String getSaleUrl() {
            return saleUrl;
        }

        public void setSaleUrl(String saleUrl) {
            this.saleUrl = saleUrl;
        }

        public String getStoreUrl() {
            return storeUrl;
        }

        public void setStoreUrl(String storeUrl) {
            this.storeUrl = storeUrl;
        }

        public String getMessageUrl() {
            return messageUrl;
        }

        public void setMessageUrl(String messageUrl) {
            this.messageUrl = messageUrl;
        }

        public String getMaintenanceUrl() {
            return maintenanceUrl;
        }

        public void setMaintenanceUrl(String maintenanceUrl) {
            this.maintenanceUrl = maintenanceUrl;
        }

        public String getP6siot() {
            return p6siot;
        }

        public void setP6siot(String p6siot) {
            this.p6siot = p6siot;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getAiStoreUrl() {
            return aiStoreUrl;
        }

        public void setAiStoreUrl(String aiStoreUrl) {
            this.aiStoreUrl = aiStoreUrl;
        }

        public String getAiStoreH5Url() {
            return aiStoreH5Url;
        }

        /**
         * This getter and the public helpH5 field access the same value; it is separate from
         * DataBean's global helpH5.
         */
        public String getHelpH5() {
            return helpH5;
        }

        public void setHelpH5(String helpH5) {
            this.helpH5 = helpH5;
        }

        public String getPictureVerifyH5() {
            return pictureVerifyH5;
        }

        public void setPictureVerifyH5(String pictureVerifyH5) {
            this.pictureVerifyH5 = pictureVerifyH5;
        }
    }

    /**
     * The top-level payload: wake-up server groups, the country list, and global links and
     * switches. It is the only inner class that declares a constructor, and that constructor takes
     * pictureVerifyH5, so DataBean has no no-argument constructor; every other field starts null
     * until a setter fills it.
     */
    public class DataBean {
        /**
         * Reachable as a list through getXrsList and setXrsList, and as JSON text through
         * getXrsWakeupServerString.
         */
        private List<XRSServer> xrsWakeupServer;
        private List<Country> countryList;
        //帮助链接
        private String helpH5;
        //预览验证码链接
        private String pictureVerifyH5;
        private String maintenanceUrl;
        private String p6siot; //浏览录像和浏览事件图片配置文件
        /**
         * Held as a String, not a boolean, so callers compare text instead of testing a flag.
         */
        private String shouldCheckCountry;//检测是否需要检测所属国家和本地时区，本地时区在设置里查询
        private List<String> orientFlowList;//防误点反馈联系人列表
        private String saleUrl; //销售数据
        private String storeUrl; //产品商城
        private String messageUrl; //回话信息

        private String obsPlayBackPrefix; //obs 录像回放信息
        private String obsConfPrefix; //obs 组件信息

        public String getObsPlayBackPrefix() {
            return obsPlayBackPrefix;
        }

        public void setObsPlayBackPrefix(String obsPlayBackPrefix) {
            this.obsPlayBackPrefix = obsPlayBackPrefix;
        }

        public String getObsConfPrefix() {
            return obsConfPrefix;
        }

        public void setObsConfPrefix(String obsConfPrefix) {
            this.obsConfPrefix = obsConfPrefix;
        }

        public String getMessageUrl() {
            return messageUrl;
        }

        public void setMessageUrl(String messageUrl) {
            this.messageUrl = messageUrl;
        }

        public String getStoreUrl() {
            return storeUrl;
        }

        public void setStoreUrl(String storeUrl) {
            this.storeUrl = storeUrl;
        }

        public List<String> getOrientFlowList() {
            return orientFlowList;
        }

        public void setOrientFlowList(List<String> orientFlowList) {
            this.orientFlowList = orientFlowList;
        }

        public String getSaleUrl() {
            return saleUrl;
        }

        public void setSaleUrl(String saleUrl) {
            this.saleUrl = saleUrl;
        }

        public List<Country> getCountryList() {
            return countryList;
        }

        public void setCountryList(List<Country> countryList) {
            this.countryList = countryList;
        }

        public String getMaintenanceUrl() {
            return maintenanceUrl;
        }

        public void setMaintenanceUrl(String maintenanceUrl) {
            this.maintenanceUrl = maintenanceUrl;
        }

        public String getP6siot() {
            return p6siot;
        }

        public void setP6siot(String p6siot) {
            this.p6siot = p6siot;
        }

        public String getShouldCheckCountry() {
            return shouldCheckCountry;
        }

        public void setShouldCheckCountry(String shouldCheckCountry) {
            this.shouldCheckCountry = shouldCheckCountry;
        }

        public DataBean(String pictureVerifyH5) {
            this.pictureVerifyH5 = pictureVerifyH5;
        }

        public String getHelpH5() {
            return helpH5;
        }

        public void setHelpH5(String helpH5) {
            this.helpH5 = helpH5;
        }

        public String getPictureVerifyH5() {
            return pictureVerifyH5;
        }

        public void setPictureVerifyH5(String pictureVerifyH5) {
            this.pictureVerifyH5 = pictureVerifyH5;
        }

        /**
         * Serializes the wake-up server list with a new Gson instance; for example, a list holding
         * one XRSServer becomes a JSON array with one element. Returns an empty string when the
         * list is null or empty or when serialization throws, so the result is never null, but a
         * failure looks the same as an empty list.
         */
        public String getXrsWakeupServerString() {
            if (xrsWakeupServer != null && xrsWakeupServer.size() > 0) {
                try {
                    return new Gson().toJson(xrsWakeupServer);
                } catch (Exception e) {
                    return "";
                }
            }
            return "";
        }

        /**
         * Returns the stored list itself rather than a copy, so changes made through it change
         * this DataBean.
         */
        public List<XRSServer> getXrsList() {
            return xrsWakeupServer;
        }

        public void setXrsList(List<XRSServer> xrsWakeupServer) {
            this.xrsWakeupServer = xrsWakeupServer;
        }

    }

    /**
     * One group of wake-up servers tied to a device ID prefix and a device ID range. The fields
     * are public, have no accessors, and map by their exact names, including the capitalised
     * DIDPrefix and DIDKey.
     */
    public class XRSServer {
        public List<XRSIP> servers;

        //did前缀，如L0PLC
        public String DIDPrefix;

        //设备did范围，如ABCDEF-GHKLMN-000000-111111，全部为数字或大写字母
        public String DIDKey;
    }

    /**
     * One server address with its port; according to the note on port, a stream port of 8000 gives
     * a wake-up port of 8003.
     */
    public class XRSIP {
        public String ip;

        //唤醒端口，码流端口+3
        public int port;
    }
}
