/*
 * Feeds a list on landscape tablets with news rows built from Tuple groups of feed items, and puts
 * an ad row at every fifth list row after the first. getCount, getItemViewType, isAd and
 * getPosition share the MULTIPLIER arithmetic, so list rows line up with tuples and ad rows are
 * skipped. getView picks a layout by row type and fills it through initHeaderRow (three items),
 * initDoubleRow (one or two items) or initAdRow. Tapping an item container opens that item's link
 * through Utils.goToWeb, and ad rows are disabled. Each ad row's unit id is read from the remote
 * config object in Cache, under a key built from string resources, the ad slot and the feed key.
 */
package com.welvevan.cyprustimes.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.welvevan.cyprustimes.R;
import com.welvevan.cyprustimes.components.Cache;
import com.welvevan.cyprustimes.models.Item;

import java.util.List;

/**
 * The backing list holds tuples, not list rows, so super.getCount and super.getItem count in tuple
 * indexes. The overrides below turn list positions into those indexes.
 */
public class CategoryTabletLandscapeArrayAdapter extends ArrayAdapter<Tuple> {
    private static final String TAG = CategoryArrayAdapter.class.getSimpleName();

    /**
     * Must equal the number of distinct values getItemViewType can return, which are the three row
     * constants below. Android needs every view type to lie in the range 0 to count minus 1.
     */
    private static final int LAYOUT_TYPE_COUNT = 3;

    private static final int DOUBLE_ROW = 0;
    private static final int HEADER_ROW = 1;
    private static final int AD_ROW = 2;

    /**
     * Sets how often ads appear. getCount, isAd, getPosition and getAdUnitId all divide by it, so
     * changing it changes all four together.
     */
    private static final int MULTIPLIER = 5;

    /**
     * Used for Glide, string resources, remote config lookups, ad views and click navigation.
     * getView separately casts getContext() to Activity, so the adapter must be built with an
     * Activity.
     */
    private final Context context;
    /**
     * Feed key that chooses the ad unit family in getAdUnitId. It is compared against the sports
     * and economy keys without regard to case.
     */
    private final String rssKey;

    public CategoryTabletLandscapeArrayAdapter(Context context, List<Tuple> items, String rssKey) {
        // The single_row layout passed here is never inflated, because getView inflates its own
        // layout for each row type.
        super(context, R.layout.single_row, items);
        this.context = context;
        this.rssKey = rssKey;
    }

    // Every MULTIPLIER-th row (except the first) is an ad
    private boolean isAd(int position) {
        return position % MULTIPLIER == 0 && position > 0;
    }

    // Number of rows including the interleaved ad rows
    @Override
    public int getCount() {
        // Row count is ceil(5n / 4) - 1 for n tuples. Rows 0 to 4 hold five tuples, and each ad at
        // row 5, 10, 15 and so on is followed by four more. For n = 8 this gives ceil(10) - 1 = 9
        // rows, with one ad at row 5. For n = 5 it gives ceil(6.25) - 1 = 6 rows, so the list ends
        // on the ad at row 5. No tuples give 0 rows.
        double count = super.getCount();
        // Doubles keep the division from truncating before ceil. For n = 6, 30 / 4 = 7.5 rounds up
        // to 8, giving 7 rows: tuples at rows 0 to 4, the ad at row 5 and the last tuple at row 6.
        double multiplier = MULTIPLIER;
        double rowsWithAds = (count * multiplier) / (multiplier - 1);
        return Math.max(0, (int) Math.ceil(rowsWithAds) - 1);
    }

    @Override
    public int getViewTypeCount() {
        return LAYOUT_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 gets the three-item header layout. The ad test comes next, so rows 5, 10 and so on
        // never fall through to the double layout.
        if (position == 0) {
            return HEADER_ROW;
        } else if (isAd(position)) {
            return AD_ROW;
        }
        return DOUBLE_ROW;
    }

    // Maps a list row to the underlying tuple index by skipping the ad rows before it
    private int getPosition(int position) {
        // Row 0 is handled on its own because the formula below would give ceil(0) - 1 = -1 ads
        // for it.
        if (position == 0) {
            return 0;
        } else {
            double adIntervals = position / (double) MULTIPLIER;
            // Counts the ads above a content row. Row 6 gives ceil(1.2) - 1 = 1 ad, so it maps to
            // tuple 5. Row 11 gives ceil(2.2) - 1 = 2 ads, so it maps to tuple 9. Rows 1 to 4 give
            // 0 ads and map to themselves. The index is only meaningful for content rows, since
            // getView never asks for an item at an ad position.
            int numberOfAds = (int) Math.ceil(adIntervals) - 1;
            return position - numberOfAds;
        }
    }

    @Override
    public Tuple getItem(int position) {
        // Ad rows have no tuple of their own, so callers should only ask for items at non-ad
        // positions.
        return super.getItem(getPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list call isEnabled for each row, which is how ad rows stop
        // responding to taps.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isAd(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row and ignores convertView, so an ad row builds a new ad
        // view and sends a new ad request every time it is bound.
        int viewType = getItemViewType(position);
        View row;
        // Throws a ClassCastException if the adapter's context is not an Activity.
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
        switch (viewType) {
            case HEADER_ROW:
                Log.d(TAG, "Header row");
                row = inflater.inflate(R.layout.tablet_landscape_triple_header_row, parent, false);
                initHeaderRow(row, getItem(position), position);
                break;
            case DOUBLE_ROW:
                Log.d(TAG, "Single row");
                row = inflater.inflate(R.layout.tablet_landscape_double_row, parent, false);
                initDoubleRow(row, getItem(position), position);
                break;
            case AD_ROW:
                Log.d(TAG, "Ad row");
                row = inflater.inflate(R.layout.ad_row, parent, false);
                initAdRow(row, getAdUnitId(position));
                break;
            default:
                // Only reached if getItemViewType returns a value outside the three constants.
                row = convertView;
        }
        return row;
    }

    private String getAdUnitId(int position) {
        // Ads sit at rows 5, 10, 15, 20 and so on, so the ad slot is 1, 2, 3, 4 and so on. The first
        // ad uses unit 1, the second unit 2 and the third unit 3. Every later ad falls back to
        // unit 1.
        int adSlot = (position / MULTIPLIER);

        // The sports and economy feeds use remote config keys that end in their own feed key.
        // Every other feed shares keys that end in the literal CATEGORY.
        if (rssKey.equalsIgnoreCase(context.getString(R.string.athlitika_key))) {

            // The remote config key joins the ad base string, the tablet device type and the feed
            // key. Only the ad base string changes with the slot.
            switch (adSlot) {
                case 0:
                case 1:
                    Log.d(TAG, "getAdUnitId sports_tablet_ad_unit_id_1");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_1) + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.athlitika_key));
                case 2:
                    Log.d(TAG, "getAdUnitId sports_tablet_ad_unit_id_2");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_2) + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.athlitika_key));
                case 3:
                    Log.d(TAG, "getAdUnitId sports_tablet_ad_unit_id_3");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_3) + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.athlitika_key));
                default:
                    Log.d(TAG, "getAdUnitId sports_tablet_ad_unit_id_1");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_1) + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.athlitika_key));
            }
        } else if (rssKey.equalsIgnoreCase(context.getString(R.string.oikonomia_key))) {
            switch (adSlot) {
                case 0:
                case 1:
                    Log.d(TAG, "getAdUnitId economy_tablet_ad_unit_id_1");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_1) + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.oikonomia_key));
                case 2:
                    Log.d(TAG, "getAdUnitId economy_tablet_ad_unit_id_2");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_2) + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.oikonomia_key));
                case 3:
                    Log.d(TAG, "getAdUnitId economy_tablet_ad_unit_id_3");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_3) + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.oikonomia_key));
                default:
                    Log.d(TAG, "getAdUnitId economy_tablet_ad_unit_id_1");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_1) + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.oikonomia_key));
            }
        } else {
            switch (adSlot) {
                case 0:
                case 1:
                    Log.d(TAG, "getAdUnitId category_tablet_ad_unit_id_1");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_1) + context.getString(R.string.base_device_type_tablet) + "CATEGORY");
                case 2:
                    Log.d(TAG, "getAdUnitId category_tablet_ad_unit_id_2");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_2) + context.getString(R.string.base_device_type_tablet) + "CATEGORY");
                case 3:
                    Log.d(TAG, "getAdUnitId category_tablet_ad_unit_id_3");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_3) + context.getString(R.string.base_device_type_tablet) + "CATEGORY");
                default:
                    Log.d(TAG, "getAdUnitId category_tablet_ad_unit_id_1");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_1) + context.getString(R.string.base_device_type_tablet) + "CATEGORY");
            }
        }
    }

    /**
     * Reads the first three wrappers, so the tuple at row 0 must hold at least three, or get
     * throws. If any of them is not an ItemWrapper, the method returns and leaves the inflated
     * layout unfilled.
     */
    private void initHeaderRow(View view, Tuple tuple, int position) {
        final Wrapper wrapper1 = tuple.getItems().get(0);
        final Wrapper wrapper2 = tuple.getItems().get(1);
        final Wrapper wrapper3 = tuple.getItems().get(2);
        if (!(wrapper1 instanceof ItemWrapper && wrapper2 instanceof ItemWrapper && wrapper3 instanceof ItemWrapper)) {
            return;
        }
        final ItemWrapper itemWrapper1 = ((ItemWrapper) wrapper1);
        final ItemWrapper itemWrapper2 = ((ItemWrapper) wrapper2);
        final ItemWrapper itemWrapper3 = ((ItemWrapper) wrapper3);

        Item item1 = itemWrapper1.getItem();
        Item item2 = itemWrapper2.getItem();
        Item item3 = itemWrapper3.getItem();

        ImageView imageView1 = view.findViewById(R.id.image1);
        TextView title1 = view.findViewById(R.id.title1);
        TextView pubDate1 = view.findViewById(R.id.pub_date1);
        RelativeLayout container1 = view.findViewById(R.id.container1);
        // The click handler resolves the link when tapped, not when the row is bound, and passes
        // null to Utils.goToWeb when there is no item.
        container1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                if (itemWrapper1 == null || itemWrapper1.getItem() == null) {
                    url = null;
                } else {
                    url = itemWrapper1.getItem().getLink();
                }
                Utils.goToWeb(context, url);
            }
        });

        ImageView imageView2 = view.findViewById(R.id.image2);
        TextView title2 = view.findViewById(R.id.title2);
        TextView pubDate2 = view.findViewById(R.id.pub_date2);
        LinearLayout container2 = view.findViewById(R.id.container2);
        container2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                if (itemWrapper2 == null || itemWrapper2.getItem() == null) {
                    url = null;
                } else {
                    url = itemWrapper2.getItem().getLink();
                }
                Utils.goToWeb(context, url);
            }
        });

        ImageView imageView3 = view.findViewById(R.id.image3);
        TextView title3 = view.findViewById(R.id.title3);
        TextView pubDate3 = view.findViewById(R.id.pub_date3);
        LinearLayout container3 = view.findViewById(R.id.container3);
        container3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                if (itemWrapper3 == null || itemWrapper3.getItem() == null) {
                    url = null;
                } else {
                    url = itemWrapper3.getItem().getLink();
                }
                Utils.goToWeb(context, url);
            }
        });

        // An image URL is built only when the item has an enclosure URL. Utils.generateImageLink
        // receives it together with the article link.
        if (item1.getEnclosure() != null && item1.getEnclosure().getUrl() != null) {
            String url = Utils.generateImageLink(item1.getEnclosure().getUrl(), item1.getLink());
            Glide.with(context)
                    .load(url)
                    .crossFade()
                    .error(R.drawable.no_image_placeholder)
                    .into(imageView1);
        } else {
            // Glide still loads a null model so the view receives the placeholder as its error
            // drawable, rather than staying empty.
            Glide.with(context)
                    .load((String) null)
                    .crossFade()
                    .error(R.drawable.no_image_placeholder)
                    .into(imageView1);
        }
        if (item1.getTitle() != null) {
            // Titles may contain HTML markup or entities, so they are rendered through
            // Html.fromHtml rather than set as raw text.
            title1.setText(Html.fromHtml(item1.getTitle()));
        }
        // A null date leaves whatever text the layout defines, and the same holds for a null
        // title.
        if (item1.getPubDate() != null) {
            pubDate1.setText(Utils.formatPubDate(item1.getPubDate()));
        }

        if (item2.getEnclosure() != null && item2.getEnclosure().getUrl() != null) {
            String url = Utils.generateImageLink(item2.getEnclosure().getUrl(), item2.getLink());
            Glide.with(context)
                    .load(url)
                    .crossFade()
                    .error(R.drawable.no_image_placeholder)
                    .into(imageView2);
        } else {
            Glide.with(context)
                    .load((String) null)
                    .crossFade()
                    .error(R.drawable.no_image_placeholder)
                    .into(imageView2);
        }
        if (item2.getTitle() != null) {
            title2.setText(Html.fromHtml(item2.getTitle()));
        }
        if (item2.getPubDate() != null) {
            pubDate2.setText(Utils.formatPubDate(item2.getPubDate()));
        }

        if (item3.getEnclosure() != null && item3.getEnclosure().getUrl() != null) {
            String url = Utils.generateImageLink(item3.getEnclosure().getUrl(), item3.getLink());
            Glide.with(context)
                    .load(url)
                    .crossFade()
                    .error(R.drawable.no_image_placeholder)
                    .into(imageView3);
        } else {
            Glide.with(context)
                    .load((String) null)
                    .crossFade()
                    .error(R.drawable.no_image_placeholder)
                    .into(imageView3);
        }
        if (item3.getTitle() != null) {
            title3.setText(Html.fromHtml(item3.getTitle()));
        }
        if (item3.getPubDate() != null) {
            pubDate3.setText(Utils.formatPubDate(item3.getPubDate()));
        }
    }

    /**
     * Assumes the tuple has at least one wrapper. With two or more, only the first two are shown.
     * With exactly one, the second card is hidden.
     */
    private void initDoubleRow(View view, Tuple tuple, int position) {
        if (tuple.getItems().size() >= 2) {
            final Wrapper wrapper1 = tuple.getItems().get(0);
            final Wrapper wrapper2 = tuple.getItems().get(1);
            // If either wrapper is not an ItemWrapper, the row stays as inflated with nothing
            // bound, including no click listeners.
            if (!(wrapper1 instanceof ItemWrapper && wrapper2 instanceof ItemWrapper)) {
                return;
            }
            final ItemWrapper itemWrapper1 = ((ItemWrapper) wrapper1);
            final ItemWrapper itemWrapper2 = ((ItemWrapper) wrapper2);

            ImageView imageView1 = view.findViewById(R.id.image1);
            TextView title1 = view.findViewById(R.id.title1);
            LinearLayout container1 = view.findViewById(R.id.container1);
            TextView pubDate1 = view.findViewById(R.id.pub_date1);

            ImageView imageView2 = view.findViewById(R.id.image2);
            TextView title2 = view.findViewById(R.id.title2);
            LinearLayout container2 = view.findViewById(R.id.container2);
            TextView pubDate2 = view.findViewById(R.id.pub_date2);

            // Listeners are attached before the items are read, so a tapped card still passes its
            // link, or null, to Utils.goToWeb.
            container1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url;
                    if (itemWrapper1 == null || itemWrapper1.getItem() == null) {
                        url = null;
                    } else {
                        url = itemWrapper1.getItem().getLink();
                    }
                    Utils.goToWeb(context, url);
                }
            });
            container2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url;
                    if (itemWrapper2 == null || itemWrapper2.getItem() == null) {
                        url = null;
                    } else {
                        url = itemWrapper2.getItem().getLink();
                    }
                    Utils.goToWeb(context, url);
                }
            });

            Item item1 = itemWrapper1.getItem();
            Item item2 = itemWrapper2.getItem();

            if (item1.getEnclosure() != null && item1.getEnclosure().getUrl() != null) {
                String url = Utils.generateImageLink(item1.getEnclosure().getUrl(), item1.getLink());
                Glide.with(context)
                        .load(url)
                        .crossFade()
                        .error(R.drawable.no_image_placeholder)
                        .into(imageView1);
            } else {
                Glide.with(context)
                        .load((String) null)
                        .crossFade()
                        .error(R.drawable.no_image_placeholder)
                        .into(imageView1);
            }
            // This layout sets the date before the title, while the header row does the reverse.
            // The order has no effect because the views are independent.
            if (item1.getPubDate() != null) {
                pubDate1.setText(Utils.formatPubDate(item1.getPubDate()));
            }
            if (item1.getTitle() != null) {
                title1.setText(Html.fromHtml(item1.getTitle()));
            }

            if (item2.getEnclosure() != null && item2.getEnclosure().getUrl() != null) {
                String url = Utils.generateImageLink(item2.getEnclosure().getUrl(), item2.getLink());
                Glide.with(context)
                        .load(url)
                        .crossFade()
                        .error(R.drawable.no_image_placeholder)
                        .into(imageView2);
            } else {
                Glide.with(context)
                        .load((String) null)
                        .crossFade()
                        .error(R.drawable.no_image_placeholder)
                        .into(imageView2);
            }
            if (item2.getPubDate() != null) {
                pubDate2.setText(Utils.formatPubDate(item2.getPubDate()));
            }
            if (item2.getTitle() != null) {
                title2.setText(Html.fromHtml(item2.getTitle()));
            }
        } else {
            // A tuple with a single item appears as a half-filled double row. Hiding card_view2
            // removes the empty second card from view.
            CardView cardView2 = view.findViewById(R.id.card_view2);
            cardView2.setVisibility(View.GONE);

            final Wrapper wrapper1 = tuple.getItems().get(0);
            // When the single wrapper is not an ItemWrapper, the second card is already hidden and
            // the first card keeps its layout defaults.
            if (!(wrapper1 instanceof ItemWrapper)) {
                return;
            }
            final ItemWrapper itemWrapper1 = ((ItemWrapper) wrapper1);
            ImageView imageView1 = view.findViewById(R.id.image1);
            TextView title1 = view.findViewById(R.id.title1);
            LinearLayout container1 = view.findViewById(R.id.container1);
            TextView pubDate1 = view.findViewById(R.id.pub_date1);

            container1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url;
                    if (itemWrapper1 == null || itemWrapper1.getItem() == null) {
                        url = null;
                    } else {
                        url = itemWrapper1.getItem().getLink();
                    }
                    Utils.goToWeb(context, url);
                }
            });

            Item item1 = itemWrapper1.getItem();

            if (item1.getEnclosure() != null && item1.getEnclosure().getUrl() != null) {
                String url = Utils.generateImageLink(item1.getEnclosure().getUrl(), item1.getLink());
                Glide.with(context)
                        .load(url)
                        .crossFade()
                        .error(R.drawable.no_image_placeholder)
                        .into(imageView1);
            } else {
                Glide.with(context)
                        .load((String) null)
                        .crossFade()
                        .error(R.drawable.no_image_placeholder)
                        .into(imageView1);
            }
            if (item1.getPubDate() != null) {
                pubDate1.setText(Utils.formatPubDate(item1.getPubDate()));
            }
            if (item1.getTitle() != null) {
                title1.setText(Html.fromHtml(item1.getTitle()));
            }
        }
    }

    /**
     * Builds the ad view in code and places it inside the ad_row frame, with the placeholder image
     * showing until the request resolves.
     */
    private void initAdRow(View view, String adUnitId) {
        RelativeLayout adLayout = view.findViewById(R.id.frame);
        final ImageView placeholderView = view.findViewById(R.id.placeholder);

        PublisherAdView publisherAdView = new PublisherAdView(context);
        // An empty or missing remote config value still reaches setAdUnitId. What happens then is
        // left to the ads SDK.
        publisherAdView.setAdUnitId(adUnitId);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Adds 8 dp above and below the ad, converted to pixels for the current screen density.
        layoutParams.setMargins(0, (int) Utils.convertDpToPixel(8, context), 0, (int) Utils.convertDpToPixel(8, context));
        publisherAdView.setLayoutParams(layoutParams);
        adLayout.addView(publisherAdView);

        // AdSize.LEADERBOARD is the 728 by 90 banner, which matches the no_ad_placeholder_728_90
        // drawable shown on failure.
        publisherAdView.setAdSizes(AdSize.LEADERBOARD);
        // The listener is set before loadAd so neither outcome is missed. A loaded ad hides the
        // placeholder. A failed load swaps in the no-ad image and makes sure it is visible.
        publisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                placeholderView.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                placeholderView.setImageResource(R.drawable.no_ad_placeholder_728_90);
                placeholderView.setVisibility(View.VISIBLE);
            }
        });
        // Sends a request with default targeting each time the row is bound, because getView never
        // reuses a row that already holds an ad.
        publisherAdView.loadAd(new PublisherAdRequest.Builder().build());
    }
}
