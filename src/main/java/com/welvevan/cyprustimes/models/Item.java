/*
 * Holds one article as plain fields with get and set methods and no logic. The fields are strings
 * straight from the feed, an Enclosure for the featured image, lists of Image and Video entries, a
 * Gallery, and the app's own rssKey and position. FavoritesArrayAdapter reads the title as HTML
 * and formats pubDate, so both stay raw feed text here.
 */
package com.welvevan.cyprustimes.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One article. Serializable, as DetailFragment passes it in a Bundle, so every field type must be
 * Serializable too. position is the item's index in the feed it was last shown from.
 */
public class Item implements Serializable {

    protected String title;
    protected String link;
    protected String description;
    protected String pubDate;
    protected String guid;
    protected Enclosure enclosure;
    protected String creator;
    protected String thumbnail;
    protected String origLink;
    /**
     * author and creator are separate fields; nothing here copies one into the other.
     */
    protected String author;
    protected String category;
    protected String comments;
    protected String content;
    /**
     * An int, so it is 0 when never set.
     */
    protected int live;
    protected String id;
    /**
     * Enclosure, Image and Video each implement Serializable, as does ArrayList, so these fields
     * meet the class rule.
     */
    protected ArrayList<Image> imageGallery;
    protected ArrayList<Video> videoGallery;
    /**
     * Has a getter but no setter in this class.
     */
    protected Gallery gallery;
    protected String rssKey;
    /**
     * Written only through setPosition; this class has no getter for it, and it is 0 until set.
     */
    protected int position;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Can be null; FavoritesArrayAdapter checks both it and its url for null before building the
     * image link.
     */
    public Enclosure getEnclosure() {
        return enclosure;
    }

    public void setEnclosure(Enclosure enclosure) {
        this.enclosure = enclosure;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getOrigLink() {
        return origLink;
    }

    public void setOrigLink(String origLink) {
        this.origLink = origLink;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLive() {
        return live;
    }

    public void setLive(int live) {
        this.live = live;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the stored list itself, not a copy; it is null when never set.
     */
    public ArrayList<Image> getImageGallery() {
        return imageGallery;
    }

    public void setImageGallery(ArrayList<Image> imageGallery) {
        this.imageGallery = imageGallery;
    }

    public ArrayList<Video> getVideoGallery() {
        return videoGallery;
    }

    public void setVideoGallery(ArrayList<Video> videoGallery) {
        this.videoGallery = videoGallery;
    }

    public Gallery getGallery() {
        return gallery;
    }

    public String getRssKey() {
        return rssKey;
    }

    public void setRssKey(String rssKey) {
        this.rssKey = rssKey;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
