package com.welvevan.cyprustimes.models;

import java.io.Serializable;

/**
 * One entry of an item's video gallery. Serializable because it travels inside an Item.
 */
public class Video implements Serializable {

    protected String title;
    protected String link;
    protected String caption;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

}
