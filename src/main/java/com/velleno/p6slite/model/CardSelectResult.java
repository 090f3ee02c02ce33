/*
 * Holds a select result: ICCID starts empty, while the boxed SelectErrCode and CardID stay null
 * until set.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;

/***
 *    设置卡选择返回接口
 */
public class CardSelectResult implements Serializable {
    public String ICCID = "";
    public Integer SelectErrCode;
    public Integer CardID;
}
