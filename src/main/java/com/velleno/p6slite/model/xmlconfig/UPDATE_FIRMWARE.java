/*
 * Serializable firmware details as strings, including langEn and langCn text fields, all empty by
 * default.
 */
package com.velleno.p6slite.model.xmlconfig;

import java.io.Serializable;

public class UPDATE_FIRMWARE implements Serializable {
    public String Name = "";
    public String Desc = "";
    public String Version = "";
    public String TotalSize = "";


    public String langEn = "";
    public String langCn = "";


}
