/*
 * Checks how TupleFactory groups a flat item list into display rows for phone and tablet layouts,
 * and how CategoryArrayAdapter places ad rows. render turns each tuple into one word, so a whole
 * layout becomes a single comparable string. While doing so it asserts that each section's title
 * and URL come from the remote config keys built from its RSS key, and it maps each ad's unit id
 * back to its home slot. Item titles are their indices, so the expected strings show which item
 * lands in which row.
 */
package com.welvevan.cyprustimes.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welvevan.cyprustimes.components.Cache;
import com.welvevan.cyprustimes.models.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TupleFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TupleFactory factory = new TupleFactory(context);

    /** Items titled by their index. */
    private static List<Item> items(int count) {
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Item item = new Item();
            item.setTitle(String.valueOf(i));
            items.add(item);
        }
        return items;
    }

    /**
     * One word a tuple: H, T, S, D and the item index per item; #key per section, whose title and
     * URL must be that key's remote config values; A and the slot per home ad of the device.
     */
    private static String render(List<Tuple> tuples, String device) {
        FirebaseRemoteConfig config = Cache.getFirebaseRemoteConfig();
        StringBuilder out = new StringBuilder();
        for (Tuple tuple : tuples) {
            out.append(out.length() > 0 ? " " : "");
            for (Wrapper wrapper : tuple.getItems()) {
                if (wrapper instanceof ItemWrapper) {
                    // The first letter of the wrapper type's name followed by the item's title,
                    // which is its index, so item 7 in a header row renders as H7.
                    out.append(wrapper.getType().name().charAt(0)).append(((ItemWrapper) wrapper).getItem().getTitle());
                } else if (wrapper instanceof SectionWrapper) {
                    SectionWrapper section = (SectionWrapper) wrapper;
                    // For key koinwnia the title must equal getString("title_koinwnia") and the
                    // URL getString("url_koinwnia").
                    assertEquals(config.getString("title_" + section.getRssKey()), section.getTitle());
                    assertEquals(config.getString("url_" + section.getRssKey()), section.getRssUrl());
                    out.append('#').append(section.getRssKey());
                } else {
                    // Any wrapper that is neither an item nor a section is cast to AdWrapper, so a
                    // new wrapper kind would fail here with a ClassCastException.
                    String adUnitId = ((AdWrapper) wrapper).getAdUnitId();
                    assertFalse(adUnitId.isEmpty());
                    // Tries ad_1_phone_home through ad_4_phone_home; an id matching no slot adds
                    // nothing after the tuple's space, and one matching two slots adds both.
                    for (int slot = 1; slot <= 4; slot++) {
                        if (adUnitId.equals(config.getString("ad_" + slot + "_" + device + "_home"))) out.append('A').append(slot);
                    }
                }
            }
        }
        return out.toString();
    }

    @Test
    public void phoneSectionsTakeTheirRanges() {
        // 25 items fill every phone section exactly: an opening block of items 0 to 6 and ad 1,
        // then nine sections, with the last, lifestyle, ending on item 24.
        assertEquals("H0 D1D2 D3D4 D5D6 A1 #koinwnia H7 S8 S9 #politiki H10 #athlitika H11 D12D13 D14D15 A2"
                        + " #oikonomia H16 #ellada H17 #kosmos H18 A3 #parapolitika H19 #in_times H20 S21 S22 #lifestyle D23D24 A4",
                render(factory.createPhoneTuples(items(25)), "phone"));
    }

    @Test
    public void tabletSectionsTakeTheirRangesPerOrientation() {
        // In portrait each tablet section is a header and one pair, and athlitika takes a second
        // pair; 36 items end on 35.
        assertEquals("H0 D1D2 D3D4 D5D6 A1 #koinwnia H7 D8D9 #politiki H10 D11D12 #athlitika H13 D14D15 D16D17 A2"
                        + " #oikonomia H18 D19D20 #ellada H21 D22D23 #kosmos H24 D25D26 A3 #parapolitika H27 D28D29"
                        + " #in_times H30 D31D32 #lifestyle H33 D34D35 A4",
                render(factory.createTabletPortraitTuples(items(36)), "tablet"));
        // Landscape replaces each header and its pair with a triple of three wide items, so the
        // same 36 items fall into the same sections.
        assertEquals("T0T1T2 D3D4 D5D6 A1 #koinwnia T7T8T9 #politiki T10T11T12 #athlitika T13T14T15 D16D17 A2"
                        + " #oikonomia T18T19T20 #ellada T21T22T23 #kosmos T24T25T26 A3 #parapolitika T27T28T29"
                        + " #in_times T30T31T32 #lifestyle T33T34T35 A4",
                render(factory.createTabletLandscapeTuples(items(36)), "tablet"));
    }

    /** A section that lacks items is dropped whole; the earlier ones stay. */
    @Test
    public void shortListDropsTheLaterSections() {
        // Six items cannot fill the opening block, which needs items 0 to 6, so nothing is built.
        // With 15 items athlitika needs items 11 to 15, and item 15 is missing, so it and every
        // later section are dropped. With 12 items, politiki's triple needs 10 to 12 and is
        // dropped in the same way.
        assertEquals("", render(factory.createPhoneTuples(items(6)), "phone"));
        assertEquals("H0 D1D2 D3D4 D5D6 A1 #koinwnia H7 S8 S9 #politiki H10", render(factory.createPhoneTuples(items(15)), "phone"));
        assertEquals("T0T1T2 D3D4 D5D6 A1 #koinwnia T7T8T9",
                render(factory.createTabletLandscapeTuples(items(12)), "tablet"));
    }

    /** Category lists use every item: a header (or triple), then pairs, a lone last item kept. */
    @Test
    public void categoryTuplesPairTheWholeList() {
        // Four items give a header, one pair and a single leftover item rather than dropping item
        // 3.
        assertEquals("H0 D1D2 D3", render(factory.createTabletPortraitCategoryTuples(items(4)), "tablet"));
        assertEquals("T0T1T2 D3D4 D5", render(factory.createTabletLandscapeCategoryTuples(items(6)), "tablet"));
        // Two items still form the leading triple, short by one, rather than producing nothing.
        assertEquals("T0T1", render(factory.createTabletLandscapeCategoryTuples(items(2)), "tablet"));
    }

    /** Phone category rows: items in order, an ad at every fifth row after the first. */
    @Test
    public void categoryAdapterPutsAnAdAtEveryFifthRow() {
        assertEquals(4, new CategoryArrayAdapter(context, items(4), "koinwnia").getCount());
        // After five items an ad row follows even with no item after it, so the count is 5 + 1.
        assertEquals(6, new CategoryArrayAdapter(context, items(5), "koinwnia").getCount()); // ends on an ad
        CategoryArrayAdapter adapter = new CategoryArrayAdapter(context, items(13), "koinwnia");
        StringBuilder rows = new StringBuilder();
        for (int position = 0; position < adapter.getCount(); position++) {
            // View type 2 marks an ad row; the loop checks that exactly these rows are disabled
            // and so cannot be selected.
            boolean ad = adapter.getItemViewType(position) == 2;
            assertEquals(ad, !adapter.isEnabled(position));
            rows.append(ad ? "A" : adapter.getItem(position).getTitle()).append(' ');
        }
        // 13 items give 16 rows, with ads at positions 5, 10 and 15: after the first five items,
        // then after every four.
        assertEquals("0 1 2 3 4 A 5 6 7 8 A 9 10 11 12 A ", rows.toString());
        assertEquals(1, adapter.getItemViewType(0)); // the header row
    }
}
