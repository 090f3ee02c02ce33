/*
 * Gson model of a package's type and version, both kept as strings read from capitalised keys.
 */
package com.velleno.p6slite.mall.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AlgoMallPkgInfo implements Serializable {

    @SerializedName("PkgType")
    public String pkgType;

    @SerializedName("PkgVersion")
    public String pkgVersion;
}
