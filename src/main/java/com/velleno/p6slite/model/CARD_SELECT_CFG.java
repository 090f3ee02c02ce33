/*
 * Holds the card selection and auto-switch settings as strings that start empty.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;

/***
 *   获取设置卡选择
 */
public class CARD_SELECT_CFG implements Serializable {
    public String CardSelect="";
    public String AutoSwitchCard="";
}
