/*
 * Gson fills these private fields by reflection from the post JSON, and there are no setters. Each
 * field name must match its JSON key exactly, which is why featured_media and _embedded keep their
 * underscores. Title, content and guid arrive as objects whose HTML sits under rendered, and the
 * nested classes mirror the embedded author and featured-media arrays.
 */
package com.welvevan.cyprustimes.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One post of the news site's WordPress REST API (wp/v2/posts with _embed), as Gson reads it.
 * Author and featured media are ids; their details come in "_embedded".
 */
public class ItemViewModel {

    /**
     * Keys missing from the JSON leave ints at 0 and objects and lists at null.
     */
    private int id;
    private RenderedViewModel title;
    private RenderedViewModel content;
    private RenderedViewModel guid;
    private String link;
    private String date;
    private int author;
    /**
     * Holds the media id only; its URL is in the embedded featured-media list, under source_url.
     */
    private int featured_media;
    private EmbeddedViewModel _embedded;

    public int getId() {
        return id;
    }

    public RenderedViewModel getTitle() {
        return title;
    }

    public RenderedViewModel getContent() {
        return content;
    }

    public RenderedViewModel getGuid() {
        return guid;
    }

    public String getLink() {
        return link;
    }

    public String getDate() {
        return date;
    }

    public int getAuthor() {
        return author;
    }

    public int getFeatured_media() {
        return featured_media;
    }

    public EmbeddedViewModel get_embedded() {
        return _embedded;
    }

    /**
     * A field the API returns as an object holding its HTML under "rendered".
     */
    public static class RenderedViewModel {

        private String rendered;

        public String getRendered() {
            return rendered;
        }
    }

    public static class EmbeddedViewModel {

        /**
         * Null when the JSON has no such key.
         */
        private ArrayList<AuthorViewModel> author;
        /**
         * The JSON key holds a colon, which no Java name can contain, so the annotation maps that
         * key to this field.
         */
        @SerializedName("wp:featuredmedia")
        private ArrayList<FeaturedMediaViewModel> wp_featuredmedia;

        public ArrayList<AuthorViewModel> getAuthor() {
            return author;
        }

        public ArrayList<FeaturedMediaViewModel> getWp_featuredmedia() {
            return wp_featuredmedia;
        }
    }

    public static class AuthorViewModel {

        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class FeaturedMediaViewModel {

        private int id;
        private String source_url;

        public int getId() {
            return id;
        }

        public String getSource_url() {
            return source_url;
        }
    }
}
