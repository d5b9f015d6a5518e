/*
 * Builds an ordered, mixed list of section, ad and item wrappers. Each add method appends one
 * wrapper, and getItems returns them in the order they were added.
 */
package com.welvevan.cyprustimes.utils;

import com.welvevan.cyprustimes.models.Item;

import java.util.ArrayList;
import java.util.List;

public class Tuple {

    private List<Wrapper> wrappers;

    public Tuple() {
        wrappers = new ArrayList<>();
    }

    public void addSection(String rssKey, String title, String rssUrl, Constants.ItemType itemType) {
        wrappers.add(new SectionWrapper(rssKey, title, rssUrl, itemType));
    }

    public void addAd(String adUnitId, Constants.ItemType itemType) {
        wrappers.add(new AdWrapper(adUnitId, itemType));
    }

    public void addItem(Item item, int position, Constants.ItemType itemType) {
        wrappers.add(new ItemWrapper(item, position, itemType));
    }

    /**
     * Returns the backing list itself, so later adds show up in a list the caller already holds.
     */
    public List<Wrapper> getItems() {
        return wrappers;
    }
}
