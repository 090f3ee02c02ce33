/*
 * Holds a list of card strings and a list of entries, each with a dealer id and counts of inserted
 * and unplugged cards.
 */
package com.velleno.p6slite.model;

import java.util.List;

public class CloudCardInfo {

    public List<String> cloudCard;
    public List<DataServiceBean> dataService;

    public static class DataServiceBean {

        public int dealerId;
        public int insertCard;
        public int unpluggedCard;
    }
}
