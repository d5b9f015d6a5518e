/*
 * Turns one ordered list of Item objects into a list of Tuple rows. There is one family of
 * builders for phone, one for tablet landscape and one for tablet portrait, plus builders for
 * category and favorites lists. Each home-screen builder claims a fixed index range of the input
 * and groups those items into tuples tagged HEADER_ROW, TRIPLE_HEADER_ROW, SINGLE_ROW or
 * DOUBLE_ROW. Every builder except the featured one starts with a section row whose title and URL
 * come from Firebase Remote Config, and some end with an ad row. The public create...Tuples
 * methods concatenate the section builders in ascending index order, so the input order decides
 * which item lands in which section. A home section whose range does not fit the input contributes
 * nothing, while the category and favorites builders accept any length and keep a trailing partial
 * row.
 */
package com.welvevan.cyprustimes.utils;

import android.content.Context;

import com.welvevan.cyprustimes.R;
import com.welvevan.cyprustimes.components.Cache;
import com.welvevan.cyprustimes.models.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps nothing between calls apart from the Context, and every create method returns a new
 * ArrayList of new Tuple objects, so one instance can serve repeated builds.
 */
public class TupleFactory {
    private final String TAG = TupleFactory.class.getSimpleName();

    /**
     * Used only to resolve string resources: the section keys passed to addSection and the pieces
     * that are concatenated into Remote Config keys.
     */
    private Context context;

    /**
     * Only stores the Context; no resource or Remote Config value is read until a create method
     * runs.
     */
    public TupleFactory(Context context) {
        this.context = context;
    }

    /**
     * Builds the phone featured block from items 0 to 6, with no section row. Item 0 becomes a
     * lone HEADER_ROW tuple, items 1 to 6 become three DOUBLE_ROW pairs (1,2), (3,4) and (5,6),
     * and an ad row follows, five tuples in all.
     */
    private List<Tuple> createFeaturedSectionPhone(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        // All-or-nothing: with fewer than seven items the whole block is skipped, the ad row
        // included, and subList(0, 7) below can never throw IndexOutOfBoundsException. A null list
        // throws NullPointerException here.
        if (7 > items.size()) {
            return tupleList;
        }

        // Items past index 6 are left to the later section builders; this bound must match the
        // guard above and the first index the Koinwnia builders read.
        List<Item> featuredItems = items.subList(0, 7);

        int rowCounter = 0;

        Tuple tuple = new Tuple();

        int position = 0;
        for (Item item : featuredItems) {
            // Position 0 gets its own tuple, added at once, so the header never shares a row with
            // a DOUBLE_ROW item.
            if (position == 0) {
                tuple = new Tuple();
                tuple.addItem(item, position, Constants.ItemType.HEADER_ROW);
                tupleList.add(tuple);
                rowCounter = 0;
                tuple = new Tuple();
            } else {
                tuple.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                // A pair tuple is added only once it holds two items and nothing is added after
                // the loop, which works here because positions 1 to 6 form exactly three pairs.
                if (++rowCounter == 2) {
                    rowCounter = 0;
                    tupleList.add(tuple);
                    tuple = new Tuple();
                }
            }
            position++;
        }

        //Create and add ad row
        Tuple adRow = new Tuple();
        // The ad tuple carries the Remote Config string stored under a key built by concatenating
        // the base_ad_1, base_device_type_phone and home_key resources. The tablet featured
        // builders use the same pieces with base_device_type_tablet.
        adRow.addAd(Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_1) + context.getString(R.string.base_device_type_phone) + context.getString(R.string.home_key)), Constants.ItemType.AD_ROW);
        tupleList.add(adRow);

        return tupleList;
    }

    /**
     * Builds the tablet-landscape featured block from items 0 to 6. Items 0, 1 and 2 share one
     * TRIPLE_HEADER_ROW tuple, items 3 to 6 form DOUBLE_ROW pairs (3,4) and (5,6), and an ad row
     * follows, four tuples in all. It returns an empty list when fewer than seven items exist.
     */
    private List<Tuple> createFeaturedSectionTabletLandscape(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (7 > items.size()) {
            return tupleList;
        }

        List<Item> featuredItems = items.subList(0, 7);

        int rowCounter = 0;

        Tuple tuple = new Tuple();

        int position = 0;
        for (Item item : featuredItems) {
            // The first three positions fill one triple tuple. The switch to pairs at position 3
            // works only because rowCounter is reset when that tuple is added.
            if (position < 3) {
                //Add header to row
                tuple.addItem(item, position, Constants.ItemType.TRIPLE_HEADER_ROW);
                // Without this reset the pair branch would count 4, 5, 6, 7 and never reach 2, so
                // no pair tuple would ever be added.
                if (++rowCounter == 3) {
                    rowCounter = 0;
                    tupleList.add(tuple);
                    tuple = new Tuple();
                }
            } else {
                tuple.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                if (++rowCounter == 2) {
                    rowCounter = 0;
                    tupleList.add(tuple);
                    tuple = new Tuple();
                }
            }
            position++;
        }

        //Create and add an ad row
        Tuple adRow = new Tuple();
        // This key is the same one the tablet-portrait featured block uses, so both tablet
        // orientations read the same ad value.
        adRow.addAd(Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_1) + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.home_key)), Constants.ItemType.AD_ROW);
        tupleList.add(adRow);

        return tupleList;
    }

    /**
     * Same grouping as the phone featured block: header at item 0, then pairs (1,2), (3,4) and
     * (5,6). It differs only in the ad key, which uses the tablet device-type resource.
     */
    private List<Tuple> createFeaturedSectionTabletPortrait(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (7 > items.size()) {
            return tupleList;
        }

        List<Item> featuredItems = items.subList(0, 7);

        int rowCounter = 0;

        Tuple tuple = new Tuple();

        int position = 0;
        for (Item item : featuredItems) {
            if (position == 0) {
                tuple.addItem(item, position, Constants.ItemType.HEADER_ROW);
                tupleList.add(tuple);
                tuple = new Tuple();
            } else {
                tuple.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                // The header branch never touches rowCounter, so counting starts from 0 at
                // position 1 and each pair closes on an even position.
                if (++rowCounter == 2) {
                    rowCounter = 0;
                    tupleList.add(tuple);
                    tuple = new Tuple();
                }
            }
            position++;
        }

        //Create and add ad row
        Tuple adRow = new Tuple();
        adRow.addAd(Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_1) + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.home_key)), Constants.ItemType.AD_ROW);
        tupleList.add(adRow);

        return tupleList;
    }

    /**
     * Builds the phone Koinwnia section from items 7 to 9. It emits a section row, item 7 as a
     * HEADER_ROW tuple, and items 8 and 9 as one SINGLE_ROW tuple each, four tuples in all and no
     * ad row. It needs at least ten items.
     */
    private List<Tuple> createKoinwniaSectionPhone(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        // The guard equals the subList end, so a list of 7 to 9 items yields no Koinwnia rows at
        // all rather than a shortened section.
        if (10 > items.size()) {
            return tupleList;
        }

        List<Item> sectionItems = items.subList(7, 10);

        // Positions are absolute indices into items, not offsets into sectionItems. This start
        // value, the subList bounds, the size guard and the position tests below must all move
        // together.
        int position = 7;
        // The section row receives the koinwnia_key resource itself, plus a title and a URL. Those
        // two are read from Remote Config under that key prefixed by the base_title_key and
        // base_url_key resources. Every section builder below repeats this pattern with its own
        // key resource.
        Tuple sectionRow = new Tuple();
        //Add section to section row
        sectionRow.addSection(context.getString(R.string.koinwnia_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.koinwnia_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.koinwnia_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow;

        for (Item item : sectionItems) {
            // A fresh tuple for each item means every article tuple in this phone section holds
            // exactly one item.
            articlesRow = new Tuple();

            if (position == 7) {
                articlesRow.addItem(item, position, Constants.ItemType.HEADER_ROW);
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.SINGLE_ROW);
            }

            tupleList.add(articlesRow);
            position++;
        }

        return tupleList;
    }

    /**
     * Builds the tablet-landscape Koinwnia section from items 7 to 9: a section row followed by
     * one TRIPLE_HEADER_ROW tuple holding all three items. It needs at least ten items.
     */
    private List<Tuple> createKoinwniaSectionTabletLandscape(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (10 > items.size()) {
            return tupleList;
        }

        int position = 7;

        // Tablet Koinwnia reads the same range as the phone builder; the phone and tablet index
        // maps first diverge at Politiki.
        List<Item> sectionItems = items.subList(7, 10);

        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.koinwnia_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.koinwnia_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.koinwnia_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow = new Tuple();
        int rowCounter = 0;

        for (Item item : sectionItems) {
            // Every position in subList(7, 10) is below 10, so all three items take this branch
            // and the tuple is added when rowCounter reaches 3. A slice extending past index 9
            // would send the extra items into DOUBLE_ROW pairs instead.
            if (position < 10) {
                articlesRow.addItem(item, position, Constants.ItemType.TRIPLE_HEADER_ROW);
                if (++rowCounter == 3) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                if (++rowCounter == 2) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            }
            position++;
        }

        return tupleList;
    }

    /**
     * Builds the tablet-portrait Koinwnia section from items 7 to 9. It emits a section row, item
     * 7 as a lone HEADER_ROW tuple, and items 8 and 9 as one DOUBLE_ROW pair, three tuples in all.
     * It needs at least ten items.
     */
    private List<Tuple> createKoinwniaSectionTabletPortrait(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (10 > items.size()) {
            return tupleList;
        }

        List<Item> sectionItems = items.subList(7, 10);

        int position = 7;

        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.koinwnia_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.koinwnia_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.koinwnia_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow = new Tuple();
        int rowCounter = 0;

        for (Item item : sectionItems) {
            // The header test compares against the absolute start index 7, so it must change
            // together with the subList start.
            if (position == 7) {
                articlesRow.addItem(item, position, Constants.ItemType.HEADER_ROW);
                tupleList.add(articlesRow);
                articlesRow = new Tuple();
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                // Items 8 and 9 complete the only pair, so every item is in the result when the
                // loop ends.
                if (++rowCounter == 2) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            }
            position++;
        }

        return tupleList;
    }

    /**
     * Builds the phone Politiki section from the single item at index 10: a section row and one
     * HEADER_ROW tuple. It needs at least eleven items.
     */
    private List<Tuple> createPolitikiSectionPhone(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (11 > items.size()) {
            return tupleList;
        }

        // Phone Politiki reads only index 10, while the tablet builders read 10 to 12. From here
        // on the phone map runs three or more indices behind the tablet map.
        List<Item> sectionItems = items.subList(10, 11);

        int position = 10;
        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.politiki_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.politiki_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.politiki_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow;

        for (Item item : sectionItems) {
            articlesRow = new Tuple();

            if (position == 10) {
                articlesRow.addItem(item, position, Constants.ItemType.HEADER_ROW);
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.SINGLE_ROW);
            }

            tupleList.add(articlesRow);
            position++;
        }

        return tupleList;
    }

    /**
     * Builds the tablet-landscape Politiki section: a section row and one TRIPLE_HEADER_ROW tuple
     * with items 10, 11 and 12. It needs at least thirteen items.
     */
    private List<Tuple> createPolitikiSectionTabletLandscape(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (13 > items.size()) {
            return tupleList;
        }

        int position = 10;

        List<Item> sectionItems = items.subList(10, 13);

        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.politiki_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.politiki_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.politiki_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow = new Tuple();
        int rowCounter = 0;

        for (Item item : sectionItems) {
            // Positions 10 to 12 are all below 13, so the three items fill the triple tuple, which
            // is added when rowCounter reaches 3.
            if (position < 13) {
                articlesRow.addItem(item, position, Constants.ItemType.TRIPLE_HEADER_ROW);
                if (++rowCounter == 3) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                if (++rowCounter == 2) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            }
            position++;
        }

        return tupleList;
    }

    /**
     * Builds the tablet-portrait Politiki section. It emits a section row, item 10 alone as
     * HEADER_ROW, and items 11 and 12 as one DOUBLE_ROW pair. It needs at least thirteen items.
     */
    private List<Tuple> createPolitikiSectionTabletPortrait(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (13 > items.size()) {
            return tupleList;
        }

        List<Item> sectionItems = items.subList(10, 13);

        int position = 10;

        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.politiki_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.politiki_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.politiki_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow = new Tuple();
        int rowCounter = 0;

        for (Item item : sectionItems) {
            // The test uses the absolute index 10, the slice start; the position variable, the
            // subList start and this comparison must move together.
            if (position == 10) {
                articlesRow.addItem(item, position, Constants.ItemType.HEADER_ROW);
                tupleList.add(articlesRow);
                articlesRow = new Tuple();
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                if (++rowCounter == 2) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            }
            position++;
        }

        return tupleList;
    }

    /**
     * Builds the phone Parapolitiki section from the single item at index 19: a section row and
     * one HEADER_ROW tuple. It needs at least twenty items, and createPhoneTuples calls it right
     * after Kosmos, which reads index 18.
     */
    private List<Tuple> createParapolitikiSectionPhone(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        // Twenty items cover indices 0 to 19, the last one this section reads. With 19 items
        // Kosmos still appears, but this section and every later one are empty.
        if (20 > items.size()) {
            return tupleList;
        }

        List<Item> sectionItems = items.subList(19, 20);

        int position = 19;
        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.parapolitika_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.parapolitika_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.parapolitika_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow;

        for (Item item : sectionItems) {
            articlesRow = new Tuple();

            if (position == 19) {
                articlesRow.addItem(item, position, Constants.ItemType.HEADER_ROW);
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.SINGLE_ROW);
            }

            tupleList.add(articlesRow);
            position++;
        }

        return tupleList;
    }

    /**
     * Builds the tablet-landscape Parapolitiki section: a section row and one TRIPLE_HEADER_ROW
     * tuple of items 27, 28 and 29. It needs at least thirty items, the same range the portrait
     * builder reads.
     */
    private List<Tuple> createParapolitikiSectionTabletLandscape(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (30 > items.size()) {
            return tupleList;
        }

        int position = 27;

        List<Item> sectionItems = items.subList(27, 30);

        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.parapolitika_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.parapolitika_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.parapolitika_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow = new Tuple();
        int rowCounter = 0;

        for (Item item : sectionItems) {
            // All three positions are below 30, so they fill the triple tuple and it is added on
            // the third item.
            if (position < 30) {
                articlesRow.addItem(item, position, Constants.ItemType.TRIPLE_HEADER_ROW);
                if (++rowCounter == 3) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                if (++rowCounter == 2) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            }
            position++;
        }

        return tupleList;
    }

    /**
     * Builds the tablet-portrait Parapolitiki section. It emits a section row, item 27 as
     * HEADER_ROW, and items 28 and 29 as one DOUBLE_ROW pair. It needs at least thirty items.
     */
    private List<Tuple> createParapolitikiSectionTabletPortrait(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (30 > items.size()) {
            return tupleList;
        }

        List<Item> sectionItems = items.subList(27, 30);

        int position = 27;

        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.parapolitika_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.parapolitika_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.parapolitika_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow = new Tuple();
        int rowCounter = 0;

        for (Item item : sectionItems) {
            if (position == 27) {
                articlesRow.addItem(item, position, Constants.ItemType.HEADER_ROW);
                tupleList.add(articlesRow);
                articlesRow = new Tuple();
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                if (++rowCounter == 2) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            }
            position++;
        }

        return tupleList;
    }

    /**
     * Builds the phone Athlitika section from items 11 to 15. It emits a section row, item 11 as a
     * lone HEADER_ROW tuple, pairs (12,13) and (14,15), and an ad row keyed from base_ad_2, five
     * tuples in all. With fewer than sixteen items the ad row is dropped along with the articles.
     */
    private List<Tuple> createAthlitikaSectionPhone(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (16 > items.size()) {
            return tupleList;
        }

        List<Item> sectionItems = items.subList(11, 16);

        int position = 11;
        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.athlitika_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.athlitika_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.athlitika_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow = new Tuple();
        int rowCounter = 0;

        for (Item item : sectionItems) {
            if (position == 11) {
                // The header goes into a fresh tuple, and a second fresh tuple after it gives the
                // pairs an empty start; the tuple made before the loop is never added.
                articlesRow = new Tuple();
                articlesRow.addItem(item, position, Constants.ItemType.HEADER_ROW);
                tupleList.add(articlesRow);
                articlesRow = new Tuple();
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                // The four items after the header form exactly two pairs, so both are added inside
                // the loop and nothing remains afterwards.
                if (++rowCounter == 2) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            }
            position++;
        }

        //Create and add ad row
        Tuple adRow = new Tuple();
        // Second ad slot. Its key concatenates base_ad_2, base_device_type_phone and home_key, and
        // its row follows the Athlitika articles.
        adRow.addAd(Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_2) + context.getString(R.string.base_device_type_phone) + context.getString(R.string.home_key)), Constants.ItemType.AD_ROW);
        tupleList.add(adRow);

        return tupleList;
    }

    /**
     * Builds the tablet-landscape Athlitika section from items 13 to 17. It emits a section row,
     * one TRIPLE_HEADER_ROW tuple (13, 14, 15), one DOUBLE_ROW pair (16, 17) and an ad row, four
     * tuples in all. It needs at least eighteen items.
     */
    private List<Tuple> createAthlitikaSectionTabletLandscape(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (18 > items.size()) {
            return tupleList;
        }

        int position = 13;

        List<Item> sectionItems = items.subList(13, 18);

        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.athlitika_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.athlitika_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.athlitika_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow = new Tuple();
        int rowCounter = 0;

        for (Item item : sectionItems) {
            // The cutoff 16 is the slice start plus three: positions 13 to 15 go to the triple and
            // 16 and 17 to the pair, so this five-item slice uses both branches.
            if (position < 16) {
                articlesRow.addItem(item, position, Constants.ItemType.TRIPLE_HEADER_ROW);
                // This reset lets the pair branch reach 2 with items 16 and 17. Without it the
                // count would run 4, 5 and the pair would never be added.
                if (++rowCounter == 3) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                if (++rowCounter == 2) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            }
            position++;
        }

        //Create and add an ad row
        Tuple adRow = new Tuple();
        adRow.addAd(Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_2) + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.home_key)), Constants.ItemType.AD_ROW);
        tupleList.add(adRow);

        return tupleList;
    }

    /**
     * Builds the tablet-portrait Athlitika section from items 13 to 17. It emits a section row,
     * item 13 as HEADER_ROW, pairs (14,15) and (16,17), and the tablet base_ad_2 ad row, five
     * tuples in all. It needs at least eighteen items.
     */
    private List<Tuple> createAthlitikaSectionTabletPortrait(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (18 > items.size()) {
            return tupleList;
        }

        List<Item> sectionItems = items.subList(13, 18);

        int position = 13;

        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.athlitika_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.athlitika_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.athlitika_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow = new Tuple();
        int rowCounter = 0;

        for (Item item : sectionItems) {
            if (position == 13) {
                articlesRow.addItem(item, position, Constants.ItemType.HEADER_ROW);
                tupleList.add(articlesRow);
                articlesRow = new Tuple();
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                if (++rowCounter == 2) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            }
            position++;
        }

        //Create and add the ad row
        Tuple adRow = new Tuple();
        // This key is the same one the landscape Athlitika builder uses, so the second tablet ad
        // is the same in both orientations.
        adRow.addAd(Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_2) + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.home_key)), Constants.ItemType.AD_ROW);
        tupleList.add(adRow);

        return tupleList;
    }

    /**
     * Builds the phone Oikonomia section from the single item at index 16: a section row plus one
     * HEADER_ROW tuple. It needs at least seventeen items.
     */
    private List<Tuple> createOikonomiaSectionPhone(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (17 > items.size()) {
            return tupleList;
        }

        List<Item> sectionItems = items.subList(16, 17);

        int position = 16;
        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.oikonomia_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.oikonomia_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.oikonomia_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow;

        for (Item item : sectionItems) {
            articlesRow = new Tuple();

            if (position == 16) {
                articlesRow.addItem(item, position, Constants.ItemType.HEADER_ROW);
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.SINGLE_ROW);
            }

            tupleList.add(articlesRow);
            position++;
        }

        return tupleList;
    }

    /**
     * Builds the tablet-landscape Oikonomia section: a section row and one TRIPLE_HEADER_ROW tuple
     * of items 18, 19 and 20. It needs at least twenty-one items.
     */
    private List<Tuple> createOikonomiaSectionTabletLandscape(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (21 > items.size()) {
            return tupleList;
        }

        int position = 18;

        List<Item> sectionItems = items.subList(18, 21);

        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.oikonomia_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.oikonomia_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.oikonomia_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow = new Tuple();
        int rowCounter = 0;

        for (Item item : sectionItems) {
            // Positions 18 to 20 are all below 21, so the triple tuple fills and is added on the
            // third item.
            if (position < 21) {
                articlesRow.addItem(item, position, Constants.ItemType.TRIPLE_HEADER_ROW);
                if (++rowCounter == 3) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                if (++rowCounter == 2) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            }
            position++;
        }

        return tupleList;
    }

    /**
     * Builds the tablet-portrait Oikonomia section. It emits a section row, item 18 as HEADER_ROW,
     * and items 19 and 20 as one DOUBLE_ROW pair. It needs at least twenty-one items.
     */
    private List<Tuple> createOikonomiaSectionTabletPortrait(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (21 > items.size()) {
            return tupleList;
        }

        List<Item> sectionItems = items.subList(18, 21);

        int position = 18;

        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.oikonomia_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.oikonomia_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.oikonomia_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow = new Tuple();
        int rowCounter = 0;

        for (Item item : sectionItems) {
            if (position == 18) {
                articlesRow.addItem(item, position, Constants.ItemType.HEADER_ROW);
                tupleList.add(articlesRow);
                articlesRow = new Tuple();
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                if (++rowCounter == 2) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            }
            position++;
        }
        return tupleList;
    }

    /**
     * Builds the phone Ellada section from the single item at index 17: a section row plus one
     * HEADER_ROW tuple. It needs at least eighteen items.
     */
    private List<Tuple> createElladaSectionPhone(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (18 > items.size()) {
            return tupleList;
        }

        List<Item> sectionItems = items.subList(17, 18);

        int position = 17;
        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.ellada_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.ellada_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.ellada_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow;

        for (Item item : sectionItems) {
            articlesRow = new Tuple();

            if (position == 17) {
                articlesRow.addItem(item, position, Constants.ItemType.HEADER_ROW);
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.SINGLE_ROW);
            }

            tupleList.add(articlesRow);
            position++;
        }

        return tupleList;
    }

    /**
     * Builds the tablet-landscape Ellada section: a section row and one TRIPLE_HEADER_ROW tuple of
     * items 21, 22 and 23. It needs at least twenty-four items.
     */
    private List<Tuple> createElladaSectionTabletLandscape(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (24 > items.size()) {
            return tupleList;
        }

        int position = 21;

        List<Item> sectionItems = items.subList(21, 24);

        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.ellada_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.ellada_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.ellada_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow = new Tuple();
        int rowCounter = 0;

        for (Item item : sectionItems) {
            if (position < 24) {
                articlesRow.addItem(item, position, Constants.ItemType.TRIPLE_HEADER_ROW);
                if (++rowCounter == 3) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                if (++rowCounter == 2) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            }
            position++;
        }

        return tupleList;
    }

    /**
     * Builds the tablet-portrait Ellada section. It emits a section row, item 21 as HEADER_ROW,
     * and items 22 and 23 as one DOUBLE_ROW pair. It needs at least twenty-four items.
     */
    private List<Tuple> createElladaSectionTabletPortrait(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (24 > items.size()) {
            return tupleList;
        }

        List<Item> sectionItems = items.subList(21, 24);

        int position = 21;

        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.ellada_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.ellada_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.ellada_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow = new Tuple();
        int rowCounter = 0;

        for (Item item : sectionItems) {
            if (position == 21) {
                articlesRow.addItem(item, position, Constants.ItemType.HEADER_ROW);
                tupleList.add(articlesRow);
                articlesRow = new Tuple();
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                if (++rowCounter == 2) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            }
            position++;
        }

        return tupleList;
    }

    /**
     * Builds the phone Kosmos section from the single item at index 18. It emits a section row,
     * one HEADER_ROW tuple and an ad row keyed from base_ad_3, three tuples in all. It needs at
     * least nineteen items.
     */
    private List<Tuple> createKosmosSectionPhone(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (19 > items.size()) {
            return tupleList;
        }

        List<Item> sectionItems = items.subList(18, 19);

        int position = 18;
        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.kosmos_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.kosmos_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.kosmos_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow;

        for (Item item : sectionItems) {
            articlesRow = new Tuple();

            if (position == 18) {
                articlesRow.addItem(item, position, Constants.ItemType.HEADER_ROW);
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.SINGLE_ROW);
            }

            tupleList.add(articlesRow);
            position++;
        }

        // Third ad slot. Its key concatenates base_ad_3, base_device_type_phone and home_key, and
        // it is added only when the section itself was built.
        Tuple adRow = new Tuple();
        adRow.addAd(Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_3) + context.getString(R.string.base_device_type_phone) + context.getString(R.string.home_key)), Constants.ItemType.AD_ROW);
        tupleList.add(adRow);

        return tupleList;
    }

    /**
     * Builds the tablet-landscape Kosmos section. It emits a section row, one TRIPLE_HEADER_ROW
     * tuple of items 24, 25 and 26, and the tablet base_ad_3 ad row. It needs at least
     * twenty-seven items.
     */
    private List<Tuple> createKosmosSectionTabletLandscape(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (27 > items.size()) {
            return tupleList;
        }

        int position = 24;

        List<Item> sectionItems = items.subList(24, 27);

        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.kosmos_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.kosmos_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.kosmos_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow = new Tuple();
        int rowCounter = 0;

        for (Item item : sectionItems) {
            if (position < 27) {
                articlesRow.addItem(item, position, Constants.ItemType.TRIPLE_HEADER_ROW);
                if (++rowCounter == 3) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                if (++rowCounter == 2) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            }
            position++;
        }

        Tuple adRow = new Tuple();
        adRow.addAd(Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_3) + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.home_key)), Constants.ItemType.AD_ROW);
        tupleList.add(adRow);

        return tupleList;
    }

    /**
     * Builds the tablet-portrait Kosmos section. It emits a section row, item 24 as HEADER_ROW,
     * items 25 and 26 as a DOUBLE_ROW pair, and the tablet base_ad_3 ad row, four tuples in all.
     * It needs at least twenty-seven items.
     */
    private List<Tuple> createKosmosSectionTabletPortrait(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (27 > items.size()) {
            return tupleList;
        }

        List<Item> sectionItems = items.subList(24, 27);

        int position = 24;

        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.kosmos_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.kosmos_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.kosmos_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow = new Tuple();
        int rowCounter = 0;

        for (Item item : sectionItems) {
            if (position == 24) {
                articlesRow.addItem(item, position, Constants.ItemType.HEADER_ROW);
                tupleList.add(articlesRow);
                articlesRow = new Tuple();
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                if (++rowCounter == 2) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            }
            position++;
        }

        Tuple adRow = new Tuple();
        adRow.addAd(Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_3) + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.home_key)), Constants.ItemType.AD_ROW);
        tupleList.add(adRow);

        return tupleList;
    }

    /**
     * Builds the phone InTimes section from items 20 to 22. It emits a section row, item 20 as
     * HEADER_ROW, and items 21 and 22 as one SINGLE_ROW tuple each, four tuples in all. It needs
     * at least twenty-three items.
     */
    private List<Tuple> createInTimesSectionPhone(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (23 > items.size()) {
            return tupleList;
        }

        List<Item> sectionItems = items.subList(20, 23);

        int position = 20;
        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.in_times_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.in_times_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.in_times_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow;

        for (Item item : sectionItems) {
            articlesRow = new Tuple();

            if (position == 20) {
                articlesRow.addItem(item, position, Constants.ItemType.HEADER_ROW);
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.SINGLE_ROW);
            }

            tupleList.add(articlesRow);
            position++;
        }

        return tupleList;
    }

    /**
     * Builds the tablet-landscape InTimes section: a section row and one TRIPLE_HEADER_ROW tuple
     * of items 30, 31 and 32. It needs at least thirty-three items.
     */
    private List<Tuple> createInTimesSectionTabletLandscape(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (33 > items.size()) {
            return tupleList;
        }

        int position = 30;

        List<Item> sectionItems = items.subList(30, 33);

        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.in_times_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.in_times_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.in_times_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow = new Tuple();
        int rowCounter = 0;

        for (Item item : sectionItems) {
            if (position < 33) {
                articlesRow.addItem(item, position, Constants.ItemType.TRIPLE_HEADER_ROW);
                if (++rowCounter == 3) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                if (++rowCounter == 2) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            }
            position++;
        }

        return tupleList;
    }

    /**
     * Builds the tablet-portrait InTimes section. It emits a section row, item 30 as HEADER_ROW,
     * and items 31 and 32 as one DOUBLE_ROW pair. It needs at least thirty-three items.
     */
    private List<Tuple> createInTimesSectionTabletPortrait(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (33 > items.size()) {
            return tupleList;
        }

        List<Item> sectionItems = items.subList(30, 33);

        int position = 30;

        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.in_times_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.in_times_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.in_times_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow = new Tuple();
        int rowCounter = 0;

        for (Item item : sectionItems) {
            if (position == 30) {
                articlesRow.addItem(item, position, Constants.ItemType.HEADER_ROW);
                tupleList.add(articlesRow);
                articlesRow = new Tuple();
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                if (++rowCounter == 2) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            }
            position++;
        }

        return tupleList;
    }

    /**
     * Builds the phone Lifestyle section from items 23 and 24. It emits a section row, both items
     * as one DOUBLE_ROW pair, and an ad row keyed from base_ad_4, three tuples in all. It needs at
     * least twenty-five items.
     */
    private List<Tuple> createLifestyleSectionPhone(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (25 > items.size()) {
            return tupleList;
        }

        int position = 23;
        List<Item> sectionItems = items.subList(23, 25);
        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.lifestyle_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.lifestyle_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.lifestyle_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow = new Tuple();
        int rowCounter = 0;

        for (Item item : sectionItems) {
            // This section has no header: both items go straight into a pair, which is added when
            // the second arrives, so the two-item slice leaves nothing over.
            articlesRow.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
            if (++rowCounter == 2) {
                tupleList.add(articlesRow);
                articlesRow = new Tuple();
                rowCounter = 0;
            }
            position++;
        }

        Tuple adRow = new Tuple();
        adRow.addAd(Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_4) + context.getString(R.string.base_device_type_phone) + context.getString(R.string.home_key)), Constants.ItemType.AD_ROW);
        tupleList.add(adRow);

        return tupleList;
    }

    /**
     * Builds the tablet-landscape Lifestyle section. It emits a section row, one TRIPLE_HEADER_ROW
     * tuple of items 33, 34 and 35, and the tablet base_ad_4 ad row. It needs at least thirty-six
     * items.
     */
    private List<Tuple> createLifestyleSectionTabletLandscape(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (36 > items.size()) {
            return tupleList;
        }

        int position = 33;
        List<Item> sectionItems = items.subList(33, 36);
        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.lifestyle_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.lifestyle_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.lifestyle_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow = new Tuple();
        int rowCounter = 0;

        for (Item item : sectionItems) {
            if (position < 36) {
                articlesRow.addItem(item, position, Constants.ItemType.TRIPLE_HEADER_ROW);
                if (++rowCounter == 3) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                if (++rowCounter == 2) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            }
            position++;
        }

        Tuple adRow = new Tuple();
        adRow.addAd(Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_4) + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.home_key)), Constants.ItemType.AD_ROW);
        tupleList.add(adRow);

        return tupleList;
    }

    /**
     * Builds the tablet-portrait Lifestyle section. It emits a section row, item 33 as HEADER_ROW,
     * items 34 and 35 as a DOUBLE_ROW pair, and the tablet base_ad_4 ad row, four tuples in all.
     * It needs at least thirty-six items.
     */
    private List<Tuple> createLifestyleSectionTabletPortrait(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        if (36 > items.size()) {
            return tupleList;
        }

        List<Item> sectionItems = items.subList(33, 36);


        Tuple sectionRow = new Tuple();
        sectionRow.addSection(context.getString(R.string.lifestyle_key), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_title_key) + context.getString(R.string.lifestyle_key)), Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_url_key) + context.getString(R.string.lifestyle_key)), Constants.ItemType.SECTION_ROW);
        tupleList.add(sectionRow);

        Tuple articlesRow = new Tuple();
        // This value must equal the subList start above for the header test below to match the
        // first item.
        int position = 33;
        int rowCounter = 0;

        for (Item item : sectionItems) {
            if (position == 33) {
                articlesRow.addItem(item, position, Constants.ItemType.HEADER_ROW);
                tupleList.add(articlesRow);
                articlesRow = new Tuple();
            } else {
                articlesRow.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                if (++rowCounter == 2) {
                    tupleList.add(articlesRow);
                    articlesRow = new Tuple();
                    rowCounter = 0;
                }
            }
            position++;
        }

        Tuple adRow = new Tuple();
        adRow.addAd(Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_4) + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.home_key)), Constants.ItemType.AD_ROW);
        tupleList.add(adRow);

        return tupleList;
    }

    /**
     * Concatenates the phone sections over items 0 to 24: featured 0-6, Koinwnia 7-9, Politiki 10,
     * Athlitika 11-15, Oikonomia 16, Ellada 17, Kosmos 18, Parapolitiki 19, InTimes 20-22 and
     * Lifestyle 23-24. Each index is used once and the guards rise in call order, so a short list
     * is cut at the first section that does not fit. Fifteen items give featured, Koinwnia and
     * Politiki, eleven tuples; 25 or more give 32 tuples, ignoring items from index 25 on.
     */
    public List<Tuple> createPhoneTuples(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        // Call order sets the order of rows in the result; reordering these calls moves sections
        // without changing which items each one reads.
        tupleList.addAll(createFeaturedSectionPhone(items));
        tupleList.addAll(createKoinwniaSectionPhone(items));
        tupleList.addAll(createPolitikiSectionPhone(items));
        tupleList.addAll(createAthlitikaSectionPhone(items));
        tupleList.addAll(createOikonomiaSectionPhone(items));
        tupleList.addAll(createElladaSectionPhone(items));
        tupleList.addAll(createKosmosSectionPhone(items));
        tupleList.addAll(createParapolitikiSectionPhone(items));
        tupleList.addAll(createInTimesSectionPhone(items));
        tupleList.addAll(createLifestyleSectionPhone(items));

        return tupleList;
    }

    /**
     * Concatenates the tablet-landscape sections over items 0 to 35: featured 0-6, Koinwnia 7-9,
     * Politiki 10-12, Athlitika 13-17, Oikonomia 18-20, Ellada 21-23, Kosmos 24-26, Parapolitiki
     * 27-29, InTimes 30-32 and Lifestyle 33-35. The guards rise in call order, so the output stops
     * at the first section that does not fit. With 36 items it holds 4+2+2+4+2+2+3+2+2+3, which is
     * 26 tuples.
     */
    public List<Tuple> createTabletLandscapeTuples(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        tupleList.addAll(createFeaturedSectionTabletLandscape(items));
        tupleList.addAll(createKoinwniaSectionTabletLandscape(items));
        tupleList.addAll(createPolitikiSectionTabletLandscape(items));
        tupleList.addAll(createAthlitikaSectionTabletLandscape(items));
        tupleList.addAll(createOikonomiaSectionTabletLandscape(items));
        tupleList.addAll(createElladaSectionTabletLandscape(items));
        tupleList.addAll(createKosmosSectionTabletLandscape(items));
        tupleList.addAll(createParapolitikiSectionTabletLandscape(items));
        tupleList.addAll(createInTimesSectionTabletLandscape(items));
        tupleList.addAll(createLifestyleSectionTabletLandscape(items));

        return tupleList;
    }

    /**
     * Reads exactly the same index ranges as the landscape builder; the two tablet layouts differ
     * only in how each range is grouped. With 36 items the sections give 5+3+3+5+3+3+4+3+3+4,
     * which is 36 tuples.
     */
    public List<Tuple> createTabletPortraitTuples(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        tupleList.addAll(createFeaturedSectionTabletPortrait(items));
        tupleList.addAll(createKoinwniaSectionTabletPortrait(items));
        tupleList.addAll(createPolitikiSectionTabletPortrait(items));
        tupleList.addAll(createAthlitikaSectionTabletPortrait(items));
        tupleList.addAll(createOikonomiaSectionTabletPortrait(items));
        tupleList.addAll(createElladaSectionTabletPortrait(items));
        tupleList.addAll(createKosmosSectionTabletPortrait(items));
        tupleList.addAll(createParapolitikiSectionTabletPortrait(items));
        tupleList.addAll(createInTimesSectionTabletPortrait(items));
        tupleList.addAll(createLifestyleSectionTabletPortrait(items));

        return tupleList;
    }

    /**
     * Delegates to the one landscape category builder, which has no minimum length and counts
     * positions from 0 within the given list.
     */
    public List<Tuple> createTabletLandscapeCategoryTuples(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        tupleList.addAll(createFirstCategorySectionTabletLandscape(items));

        return tupleList;
    }

    /**
     * Delegates to the one portrait category builder; an empty input gives an empty result.
     */
    public List<Tuple> createTabletPortraitCategoryTuples(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        tupleList.addAll(createFirstCategorySectionTabletPortrait(items));

        return tupleList;
    }

    /**
     * Delegates to the favorites builder, which pairs items with no header and keeps an odd last
     * item.
     */
    public List<Tuple> createTabletFavoritesTuples(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        tupleList.addAll(createFirstSectionFavoritesTablet(items));

        return tupleList;
    }

    /**
     * Groups every item into DOUBLE_ROW pairs in input order and adds a final one-item tuple when
     * the count is odd. Five items give (0,1), (2,3) and (4), and an empty list gives an empty
     * result.
     */
    private List<Tuple> createFirstSectionFavoritesTablet(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        Tuple tuple = new Tuple();
        int rowCount = 0;
        int position = 0;

        for (Item item : items) {
            tuple.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
            if (++rowCount == 2) {
                rowCount = 0;
                tupleList.add(tuple);
                tuple = new Tuple();
            }
            position++;
        }

        // This adds the half-filled last tuple. rowCount is reset at each pair, so it is nonzero
        // only when the item count is odd.
        if (rowCount != 0) {
            tupleList.add(tuple);
        }

        return tupleList;
    }

    /**
     * Puts item 0 in a lone HEADER_ROW tuple and the remaining items in DOUBLE_ROW pairs, adding a
     * trailing single when they are odd in number. Four items give the header, (1,2) and (3); one
     * item gives just the header.
     */
    private List<Tuple> createFirstCategorySectionTabletPortrait(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        Tuple tuple = new Tuple();
        int rowCount = 0;
        int position = 0;

        for (Item item : items) {
            if (position == 0) {
                tuple.addItem(item, position, Constants.ItemType.HEADER_ROW);
                tupleList.add(tuple);
                tuple = new Tuple();
            } else {
                tuple.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                if (++rowCount == 2) {
                    rowCount = 0;
                    tupleList.add(tuple);
                    tuple = new Tuple();
                }
            }
            position++;
        }

        // rowCount only counts pair items because the header branch never touches it, so a list of
        // one item adds no empty tuple here.
        if (rowCount != 0) {
            tupleList.add(tuple);
        }

        return tupleList;
    }

    /**
     * Up to the first three items share one TRIPLE_HEADER_ROW tuple, later items go into
     * DOUBLE_ROW pairs, and whatever the current tuple holds is added at the end. Six items give
     * (0,1,2), (3,4) and (5); two items give one tuple holding items 0 and 1, both tagged
     * TRIPLE_HEADER_ROW.
     */
    private List<Tuple> createFirstCategorySectionTabletLandscape(List<Item> items) {
        List<Tuple> tupleList = new ArrayList<>();

        Tuple tuple = new Tuple();
        int rowCount = 0;
        int position = 0;

        for (Item item : items) {
            // The cutoff 3 is counted from the start of this list, not from an absolute
            // home-screen index as in the section builders.
            if (position < 3) {
                tuple.addItem(item, position, Constants.ItemType.TRIPLE_HEADER_ROW);
                if (++rowCount == 3) {
                    rowCount = 0;
                    tupleList.add(tuple);
                    tuple = new Tuple();
                }
            } else {
                tuple.addItem(item, position, Constants.ItemType.DOUBLE_ROW);
                if (++rowCount == 2) {
                    rowCount = 0;
                    tupleList.add(tuple);
                    tuple = new Tuple();
                }
            }
            position++;
        }

        // This covers both a triple cut short by a list of one or two items and an odd item after
        // the triple. rowCount resets at each flush, so it is nonzero exactly when the current
        // tuple holds something.
        if (rowCount != 0) {
            tupleList.add(tuple);
        }

        return tupleList;
    }
}
