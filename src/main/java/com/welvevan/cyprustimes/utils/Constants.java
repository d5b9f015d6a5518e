package com.welvevan.cyprustimes.utils;

public class Constants {

    /**
     * How a feed result was obtained: fetched now, read from the database after a failed fetch,
     * or neither.
     */
    public enum DataStatus {
        ONLINE,
        OFFLINE,
        UNAVAILABLE
    }

    /**
     * Row kinds of the home and category lists. The type of a Tuple's first wrapper picks the
     * row layout.
     */
    public enum ItemType {
        HEADER_ROW,
        TRIPLE_HEADER_ROW,
        SINGLE_ROW,
        DOUBLE_ROW,
        SECTION_ROW,
        AD_ROW
    }
}
