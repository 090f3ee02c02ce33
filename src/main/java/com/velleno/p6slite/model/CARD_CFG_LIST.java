/*
 * Holds a list of card slot entries, each with an ICCID, a card status, a card type and a
 * selection flag; the list starts empty at construction.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CARD_CFG_LIST implements Serializable {
    public ArrayList<CardCfg> cardCfgList=new ArrayList<>();

    public static class CardCfg implements Serializable {
        //卡槽上面的SIM卡的iccid
        public String ICCID;

        public String CardStatus;

        public boolean isSelect;

        public String CardType;
    }

}
