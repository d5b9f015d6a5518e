package com.welvevan.cyprustimes.utils;

import com.welvevan.cyprustimes.models.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered row list mixing section, ad and item entries. getItems returns the live list in
 * insertion order, so later adds are visible to anyone holding it.
 */
public class Tuple {

    private List<Wrapper> wrappers;

    public Tuple() {
        wrappers = new ArrayList<>();
    }

    public void addSection(String left, String right, String subSection, Constants.ItemType itemType) {
        Wrapper w = new SectionWrapper(left, right, subSection, itemType);
        wrappers.add(w);
    }

    public void addAd(String ad, Constants.ItemType itemType) {
        Wrapper w = new AdWrapper(ad, itemType);
        wrappers.add(w);
    }

    public void addItem(Item item, int position, Constants.ItemType itemType) {
        Wrapper w = new ItemWrapper(item, position, itemType);
        wrappers.add(w);
    }

    public List<Wrapper> getItems() {
        return wrappers;
    }
}
