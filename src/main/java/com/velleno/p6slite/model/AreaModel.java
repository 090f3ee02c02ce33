/*
 * Holds an area name, its country strings and a numeric area id, all set once through the
 * constructor.
 */
package com.velleno.p6slite.model;

public class AreaModel {
    public String area;
    public String[] country;
    public int areasId;

    public AreaModel(String area, String[] country, int areasId) {
        this.area = area;
        this.country = country;
        this.areasId = areasId;
    }
}
