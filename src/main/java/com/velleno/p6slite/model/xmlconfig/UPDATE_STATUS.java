/*
 * Transfer progress: status and passport strings with integer sent and total sizes.
 */
package com.velleno.p6slite.model.xmlconfig;

import java.io.Serializable;

public class UPDATE_STATUS implements Serializable {
    public String Status = "";
    public int SentSize;
    public int TotalSize;
    public String Passport = "";

}
