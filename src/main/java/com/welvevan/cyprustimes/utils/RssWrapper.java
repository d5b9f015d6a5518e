/*
 * A mutable holder that pairs a fetched Rss feed with its load status and the listeners waiting on
 * it. The fields start as null, null and an empty list, and are accessed only through the getters
 * and setters.
 */
package com.welvevan.cyprustimes.utils;

import com.welvevan.cyprustimes.components.JsonFetcher;
import com.welvevan.cyprustimes.models.Rss;

import java.util.ArrayList;

public class RssWrapper {
    private Rss rss = null;
    /**
     * Null means no status has been recorded yet.
     */
    private Constants.DataStatus status = null;
    private ArrayList<JsonFetcher.RssListener> listeners = new ArrayList<>();

    public Rss getRss() {
        return rss;
    }

    public void setRss(Rss rss) {
        this.rss = rss;
    }

    /**
     * Returns the live list, so anything a caller adds here changes this wrapper's listeners.
     */
    public ArrayList<JsonFetcher.RssListener> getListeners() {
        return listeners;
    }

    public void setListeners(ArrayList<JsonFetcher.RssListener> listeners) {
        this.listeners = listeners;
    }

    public Constants.DataStatus getStatus() {
        return status;
    }

    public void setStatus(Constants.DataStatus status) {
        this.status = status;
    }
}
