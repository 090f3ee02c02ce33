/*
 * Serializable update result: status, passport and firmware name strings, empty by default.
 */
package com.velleno.p6slite.model.xmlconfig;

import java.io.Serializable;

public class UPDATE_RESULT implements Serializable {
    public String Status = "";
    public String Passport = "";
    public String FirmwareName = "";

}
