/*
 * Serializable holder for a gallery's image list; the list is stored and returned as given, not
 * copied.
 */
package com.welvevan.cyprustimes.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Gallery implements Serializable {

    protected ArrayList<GalleryItem> images;

    public ArrayList<GalleryItem> getImages() {
        return images;
    }

    public void setImages(ArrayList<GalleryItem> images) {
        this.images = images;
    }

}
