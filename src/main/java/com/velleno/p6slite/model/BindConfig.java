/*
 * Holds two strings, SCode and SCodeValid, both starting empty.
 */
package com.velleno.p6slite.model;

/***
 *      绑定配置
 */
public class BindConfig {
    public String SCode = "";
    public String SCodeValid = "";
}
