/*
 * A Gson-shaped reply: a code, a data object with an entries list, and for each entry its timing,
 * type, image URL and a headers object. Each HeadersBean field is bound by @SerializedName to an
 * exact header name, so renaming a Java field does not change its JSON key. The two transient
 * flags are skipped by Gson and start false on every parsed entry.
 */
package com.velleno.p6slite.linkwill.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 云存储事件图片列表应答。每条图片：s 开始时间（毫秒）、d 时长、t 事件类型、u 图片地址，
 * headers 为下载图片需带的签名请求头。select、showPhoto 是列表界面的本地状态。
 */
public class LinkTsPictureBean {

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

    public static class DataBean {

        /**
         * Null rather than empty when the reply leaves out entries.
         */
        private List<EntriesBean> entries;

        public List<EntriesBean> getEntries() {
            return entries;
        }

        public void setEntries(List<EntriesBean> entries) {
            this.entries = entries;
        }

        public static class EntriesBean {

            /**
             * s is a long because a time in milliseconds does not fit in an int.
             */
            private long s;
            /**
             * d and t stay strings exactly as the reply gives them, with no parsing here.
             */
            private String d;
            private String t;
            private String u;
            private HeadersBean headers;
            /**
             * transient keeps select out of JSON in both directions, so it is lost if an entry is
             * serialized and read back.
             */
            private transient boolean select;
            private transient boolean showPhoto;

            public long getS() {
                return s;
            }

            public void setS(long s) {
                this.s = s;
            }

            public String getD() {
                return d;
            }

            public void setD(String d) {
                this.d = d;
            }

            public String getT() {
                return t;
            }

            public void setT(String t) {
                this.t = t;
            }

            public String getU() {
                return u;
            }

            public void setU(String u) {
                this.u = u;
            }

            public HeadersBean getHeaders() {
                return headers;
            }

            public void setHeaders(HeadersBean headers) {
                this.headers = headers;
            }

            public boolean isSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }

            public boolean isShowPhoto() {
                return showPhoto;
            }

            public void setShowPhoto(boolean showPhoto) {
                this.showPhoto = showPhoto;
            }

            public static class HeadersBean {

                /**
                 * The keys must match the reply's header names exactly, including case, for Gson
                 * to fill these fields; a mismatch leaves the field null.
                 */
                @SerializedName("Authorization")
                private String authorization;
                @SerializedName("x-amz-content-sha256")
                private String xamzcontentsha256;
                @SerializedName("x-amz-expires")
                private String xamzexpires;
                @SerializedName("Host")
                private String host;
                @SerializedName("x-amz-date")
                private String xamzdate;

                /**
                 * HeadersBean has getters only, so its values are set only by parsing.
                 */
                public String getAuthorization() {
                    return authorization;
                }

                public String getXamzcontentsha256() {
                    return xamzcontentsha256;
                }

                public String getXamzexpires() {
                    return xamzexpires;
                }

                public String getHost() {
                    return host;
                }

                public String getXamzdate() {
                    return xamzdate;
                }
            }
        }
    }
}
