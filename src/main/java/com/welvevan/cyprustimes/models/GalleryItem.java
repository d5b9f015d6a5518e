package com.welvevan.cyprustimes.models;

import java.io.Serializable;

/**
 * One image of a Gallery: its enclosure and a description used as the caption.
 */
public class GalleryItem implements Serializable {

    protected Enclosure enclosure;
    protected String description;

    public Enclosure getEnclosure() {
        return enclosure;
    }

    public String getDescription() {
        return description;
    }

}
