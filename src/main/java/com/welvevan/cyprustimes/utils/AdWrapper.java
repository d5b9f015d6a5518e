package com.welvevan.cyprustimes.utils;

/**
 * An ad row, holding the ad unit id read from remote config.
 */
public class AdWrapper extends Wrapper {

    private final String adUnitId;

    public AdWrapper(String adUnitId, Constants.ItemType type) {
        super(type);
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
