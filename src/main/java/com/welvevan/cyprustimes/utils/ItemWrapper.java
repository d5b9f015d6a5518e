package com.welvevan.cyprustimes.utils;

import com.welvevan.cyprustimes.models.Item;

/**
 * An article entry, with its index in the feed's item list.
 */
public class ItemWrapper extends Wrapper {

    private final Item item;
    private final int position;

    public ItemWrapper(Item item, int position, Constants.ItemType type) {
        super(type);
        this.item = item;
        this.position = position;
    }

    public Item getItem() {
        return item;
    }
}
