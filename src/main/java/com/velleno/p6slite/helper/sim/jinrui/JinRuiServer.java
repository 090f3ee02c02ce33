package com.velleno.p6slite.helper.sim.jinrui;

/**
 * Holds Base64-encoded values read by {@link JinRuiUtils} through reflection by field name.
 */
public class JinRuiServer {
    /**
     * JinRuiUtils looks these fields up by name, so renaming any of them makes getHost and getStr
     * return null.
     */
    private String str1 = "aHR0cHM6Ly8=";
    private String str2 = "aDVycy5idWRpb3QuY29tLmNu";
    private String str3 = "Zmxvdy5wNnNhaS5jb20=";
    private String str4 = "aHR0cDovLw==";
    public JinRuiServer() {
    }
}
