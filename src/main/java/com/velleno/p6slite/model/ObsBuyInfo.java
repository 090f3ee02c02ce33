/*
 * Gson target that maps the JSON keys comboSurpassDueStatus and comboStoreStatus to the shorter
 * fields dueStatus and storeStatus.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ObsBuyInfo implements Serializable {

    /**
     * comboSurpassDueStatus : true
     * comboStoreStatus : true
     */

    @SerializedName("comboSurpassDueStatus")
    public boolean dueStatus;
    /**
     * Stays false when the key is absent from the JSON.
     */
    @SerializedName("comboStoreStatus")
    public boolean storeStatus;
}
