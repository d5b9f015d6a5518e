/*
 * Holds one feed channel as plain fields with get and set methods and no logic of its own. An Rss
 * wraps it, and the channel's items list carries the articles. Dates stay the raw strings the feed
 * gives, and title has a setter but no getter here. Unlike Item, Channel is not Serializable, so
 * it cannot be put in a Bundle as a Serializable.
 */
package com.welvevan.cyprustimes.models;

import java.util.ArrayList;

/**
 * A feed's channel and its items. Stored channels carry the feed key in title and link.
 */
public class Channel {

    protected String title;
    protected String link;
    protected String description;
    protected String language;
    /**
     * Kept as the feed's text; nothing here parses or checks it.
     */
    protected String lastBuildDate;
    protected String image;
    protected String copyright;
    protected String pubDate;
    protected String category;
    protected String generator;
    protected String atom;
    protected String atom10;
    /**
     * Starts out null; no empty list is made here.
     */
    protected ArrayList<Item> items;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLastBuildDate() {
        return lastBuildDate;
    }

    public void setLastBuildDate(String lastBuildDate) {
        this.lastBuildDate = lastBuildDate;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getGenerator() {
        return generator;
    }

    public void setGenerator(String generator) {
        this.generator = generator;
    }

    public String getAtom() {
        return atom;
    }

    public void setAtom(String atom) {
        this.atom = atom;
    }

    public String getAtom10() {
        return atom10;
    }

    public void setAtom10(String atom10) {
        this.atom10 = atom10;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes the channel's items.
     */
    public ArrayList<Item> getItems() {
        return items;
    }

    /**
     * Keeps a reference to the given list, not a copy.
     */
    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

}
