/*
 * Holds two URL strings behind getters and setters; both stay null until their setter is called.
 */
package com.sydenex.cokestudiopk.gallery_helper;

import java.io.Serializable;

/**
 * One gallery entry: the thumbnail URL shown in the grid and the large URL shown in the slideshow.
 * Serializable, because the whole list goes to the slideshow in its arguments.
 */
public class Image implements Serializable {

    private String thumb, large;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }
}
