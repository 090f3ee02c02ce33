/*
 * Groups endpoint, bucket, accesskey and secretkey strings, each starting empty.
 */
package com.velleno.p6slite.model;

public class OBS_AUTH {
    public String endpoint = "";
    public String bucket = "";
    public String accesskey = "";
    public String secretkey = "";
}
