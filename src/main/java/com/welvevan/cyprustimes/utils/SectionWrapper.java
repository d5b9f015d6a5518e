package com.welvevan.cyprustimes.utils;

/**
 * A section heading: the section's feed key, its title and its feed URL, in Tuple.addSection's
 * order.
 */
public class SectionWrapper extends Wrapper {

    private final String rssKey;
    private final String title;
    private final String rssUrl;

    public SectionWrapper(String rssKey, String title, String rssUrl, Constants.ItemType type) {
        super(type);
        this.rssKey = rssKey;
        this.title = title;
        this.rssUrl = rssUrl;
    }

    public String getRssKey() {
        return rssKey;
    }

    public String getTitle() {
        return title;
    }

    public String getRssUrl() {
        return rssUrl;
    }
}
