/*
 * Holds one grid cell's image URL, which GridViewAdapter hands to Picasso.
 */
package com.obvara.funnymemes.Utils;

public class GridItem {

    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
