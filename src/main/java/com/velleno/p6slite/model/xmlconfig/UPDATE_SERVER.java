/*
 * Update server location and login: protocol, host, path, port, username and password, all strings
 * starting empty.
 */
package com.velleno.p6slite.model.xmlconfig;

public class UPDATE_SERVER {

    public String Protocol = "";
    public String HostIP = "";
    public String Path = "";
    public String Port = "";
    public String Username = "";
    public String Password = "";

}
