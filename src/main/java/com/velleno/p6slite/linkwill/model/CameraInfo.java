/*
 * Holds product identity strings and several int capability flags for a camera, with plain getters
 * and setters and no validation.
 */
package com.velleno.p6slite.linkwill.model;

public class CameraInfo {


    /*
     *产品类型名称
     *
     */
    private String productName;
    /**
     * 拓展类型
     */
    private String platform;
    /**
     * 产品型号名称
     */
    private String modelName;
    /**
     * 产品类型
     */
    private int productType;

    /**
    是否支持双pir 0：不支持 1:支持
     */
    private int dualPir;
    /**
     * 是否是cw2015 0:否 1:是
     */
    private int supportCW2015;

    //0 : 需要app控制 1：不要app控制
    private int ledType;

    /**
     * Every int field starts at 0. An unfilled object therefore reads as not supported for dualPir
     * and as "no" for supportCW2015 by their comments, and ledType reads as needing app control.
     */
    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public int getDualPir() {
        return dualPir;
    }

    public void setDualPir(int dualPir) {
        this.dualPir = dualPir;
    }

    public int getLedType() {
        return ledType;
    }

    public void setLedType(int ledType) {
        this.ledType = ledType;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getSupportCW2015() {
        return supportCW2015;
    }

    public void setSupportCW2015(int supportCW2015) {
        this.supportCW2015 = supportCW2015;
    }

    /**
     * getModelName, getProductName and getPlatform return null until their setters have run.
     */
    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
}
