/*
 * Result with code starting at -1 and data empty.
 */
package com.velleno.p6slite.model.obsreturn;

public class OBS_ADDUSER {

    public int code = -1;
    public String data = "";

}
