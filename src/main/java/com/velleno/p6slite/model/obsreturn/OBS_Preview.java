/*
 * Reply for the cloud storage promotion slot: the inherited code and msg plus a data block with an
 * image URL and a redirect URL.
 */
package com.velleno.p6slite.model.obsreturn;

/**
 * 云存储宣传位（advertising）的图片
 */
public class OBS_Preview extends BaseOBS {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Both URLs are plain strings with no checks here, and either is null until set.
     */
    public static class DataBean {

        private String pictureUrl;
        private String redirectUrl;

        public String getPictureUrl() {
            return pictureUrl;
        }

        public void setPictureUrl(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public void setRedirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
        }
    }
}
