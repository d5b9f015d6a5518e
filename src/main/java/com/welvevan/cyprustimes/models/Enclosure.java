package com.welvevan.cyprustimes.models;

import java.io.Serializable;

/**
 * The article's featured image. Serializable because it travels inside an Item.
 */
public class Enclosure implements Serializable {

    protected String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
