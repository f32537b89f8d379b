/*
 * Marker appearance: the constructor sets only the image, and title and both views stay null until
 * assigned.
 */
package com.priberix.gamap.bean;

import android.view.View;

import com.priberix.gamap.DImage;

public class MarkStyle {
    public String title;

    public DImage image;
    public View infoWindow;
    public View infoContents;

    public MarkStyle(DImage image){
        this.image = image;
    }

}
