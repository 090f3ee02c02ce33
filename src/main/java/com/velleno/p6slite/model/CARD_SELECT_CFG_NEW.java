/*
 * Holds a card id, an ICCID and an auto-switch string; CardID is boxed, so it stays null until
 * set.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;

/***
 *    设置卡选择，新接口
 */

public class CARD_SELECT_CFG_NEW implements Serializable {
    public Integer CardID;
    public String ICCID="";
    public String AutoSwitchCard="";
}
