/*
 * Pairs an image time string with its list of image states. The constructor keeps the given list
 * itself, so later edits to that list show here.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;
import java.util.List;

public class ImageBean implements Serializable {
    public String imageTimes;
    public List<ImageStateBean> imageStateBeanLists;

    public ImageBean(String imageTimes,List<ImageStateBean> imageStateBeanLists){
        this.imageTimes = imageTimes;
        this.imageStateBeanLists = imageStateBeanLists;
    }
}
