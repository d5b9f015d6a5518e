package com.welvevan.cyprustimes.utils;

/**
 * One entry of a Tuple: an item, a section heading or an ad, with the row type it is drawn as.
 */
public abstract class Wrapper {

    private final Constants.ItemType type;

    protected Wrapper(Constants.ItemType type) {
        this.type = type;
    }

    public Constants.ItemType getType() {
        return type;
    }
}
