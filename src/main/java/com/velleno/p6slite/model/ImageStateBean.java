/*
 * Tracks one image path, its selection state and optional image and video Uris, and sorts by the
 * time TimeUtils reads from the path.
 */
package com.velleno.p6slite.model;

import android.net.Uri;

import com.velleno.p6slite.utils.TimeUtils;

public class ImageStateBean implements Comparable<ImageStateBean>{
    public boolean isSelected;
    public String imagePath;
    public Uri imageUri;
    private boolean isVideo = false;
    private Uri videoUri;

    public ImageStateBean(String imagePath,Uri imageUri,boolean isSelected){
        this.imagePath = imagePath;
        this.isSelected = isSelected;
        this.imageUri = imageUri;
    }

    /**
     * This constructor leaves imageUri null, and for every instance isVideo starts false and
     * videoUri null until their setters run.
     */
    public ImageStateBean(String imagePath,boolean isSelected){
        this.imagePath = imagePath;
        this.isSelected = isSelected;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    @Override
    public int compareTo(ImageStateBean o) {
        // Orders by the value TimeUtils.getImageTime gives for each path, larger first. If this
        // path yields 200 and o's path yields 100, 100.compareTo(200) is -1, so this bean sorts
        // ahead. A null argument also returns -1.
        if(o!=null){
            Long time1 = TimeUtils.getImageTime(imagePath);
            Long time2 = TimeUtils.getImageTime(o.imagePath);
            return time2.compareTo(time1);
        }else {
            return -1;
        }
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }
}
