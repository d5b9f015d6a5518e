/*
 * Feeds news tuples to a tablet-portrait list as rows: a header row at position 0, rows of one or
 * two items elsewhere, and a banner ad row at every fifth position after the start. getCount and
 * getPosition translate between list positions and tuple indexes, so ads take positions without
 * using up tuples. getItemViewType picks the row kind, and getView inflates the matching layout
 * and passes it to an init method. Item rows open their link on tap and load images with Glide. Ad
 * rows read an ad unit id from Firebase Remote Config, keyed by the rssKey section and a slot
 * number, then load a publisher banner.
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

public class CategoryTabletPortraitArrayAdapter extends ArrayAdapter<Tuple> {
    /**
     * Log output appears under CategoryArrayAdapter's simple name rather than this class's, so
     * filter logcat by that tag.
     */
    private static final String TAG = CategoryArrayAdapter.class.getSimpleName();

    /**
     * Row type values returned by getItemViewType; they must stay within 0 to LAYOUT_TYPE_COUNT -
     * 1 because the list view uses them to index its recycled-view bins.
     */
    private static final int DOUBLE_ROW = 0;
    private static final int HEADER_ROW = 1;
    private static final int AD_ROW = 2;
    private static final int LAYOUT_TYPE_COUNT = 3;

    /**
     * Spacing of ad rows: isAd, getCount, getPosition and getAdUnitId all derive from this one
     * number, so changing it moves all of them together.
     */
    private static final int MULTIPLIER = 5;

    private final Context context;
    /**
     * Section key that picks the ad unit family in getAdUnitId; it is compared with
     * equalsIgnoreCase, so it must not be null.
     */
    private final String rssKey;

    /**
     * data holds tuples, not rows; getCount adds the ad rows on top, so the list shows more rows
     * than data has entries.
     */
    public CategoryTabletPortraitArrayAdapter(Context context, List<Tuple> data, String rssKey) {
        super(context, R.layout.single_row, data);
        this.context = context;
        this.rssKey = rssKey;
    }

    private boolean isAd(int position) {
        // Position 0 is excluded because it is always the header, so ads fall at 5, 10, 15 and so
        // on.
        return (position % MULTIPLIER == 0 && position > 0);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false tells the list that some rows, the ads, are disabled, so it asks
        // isEnabled for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Ad rows cannot be selected or clicked as list items; header and item rows stay enabled
        // and handle taps through their own click listeners.
        return !isAd(position);
    }

    @Override
    public int getCount() {
        // Each ad replaces one slot in every run of five after the first five tuples, so the row
        // count is n * 5 / 4 rounded up, minus one. For example, 10 tuples give ceil(12.5) - 1 =
        // 12 rows, with ads at positions 5 and 10. No tuples give 0 rows.
        double count = super.getCount() * 1d;
        // The arithmetic runs in double so that 5 / 4 is not truncated; 5 tuples give ceil(6.25) -
        // 1 = 6 rows, the last being the ad at position 5.
        return Math.max(0, (int) Math.ceil(count * MULTIPLIER / (MULTIPLIER - 1)) - 1);
    }

    @Override
    public int getViewTypeCount() {
        return LAYOUT_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first so the header never counts as an ad.
        if (position == 0) {
            return HEADER_ROW;
        } else if (isAd(position)) {
            return AD_ROW;
        } else {
            return DOUBLE_ROW;
        }
    }

    /**
     * Maps a list position to a tuple index by subtracting the ads above it, which number
     * ceil(position / 5) - 1. Position 4 stays 4, 6 gives 6 - 1 = 5, 9 gives 8 and 11 gives 11 - 2
     * = 9. getView never passes an ad position here, since only header and item rows call getItem.
     */
    private int getPosition(int position) {
        return position != 0 ? position - ((int) Math.ceil(position * 1d / MULTIPLIER) - 1) : 0;
    }

    @Override
    public Tuple getItem(int position) {
        // Overriding getItem makes every caller, getView included, read the tuple for a list
        // position rather than for a raw data index.
        return super.getItem(getPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        View view = convertView;
        // The adapter's context must be an Activity, otherwise this cast throws
        // ClassCastException.
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();

        // Every branch inflates a new layout, so convertView is never reused and nothing from an
        // earlier row carries over; that is why the init methods can leave a field untouched when
        // its value is null.
        switch (type) {
            case HEADER_ROW:
                Log.d(TAG, "Header row");
                view = inflater.inflate(R.layout.tablet_portrait_header_row, parent, false);
                initHeaderRow(view, getItem(position), position);
                break;
            case AD_ROW:
                Log.d(TAG, "Ad row");
                view = inflater.inflate(R.layout.ad_row, parent, false);
                initAdRow(view, getAdUnitId(position));
                break;
            case DOUBLE_ROW:
                Log.d(TAG, "Single row");
                view = inflater.inflate(R.layout.tablet_landscape_double_row, parent, false);
                initDoubleRow(view, getItem(position), position);
                break;
        }

        return view;
    }

    /**
     * Builds a Remote Config key from the slot's base_ad string, the tablet device type string and
     * either the athlitika_key string, the oikonomia_key string or the literal CATEGORY, then
     * returns the value stored under that key.
     */
    private String getAdUnitId(int position) {
        // Only ad rows call this, so position is at least 5 and the ad slot is at least 1. Position
        // 5 gives 1, 10 gives 2 and 15 gives 3. Position 20 and every later ad fall to the default
        // and reuse the first ad unit.
        int adSlot = position / MULTIPLIER;

        // Matching is case-insensitive against the resource strings, and any other rssKey falls
        // through to the CATEGORY branch.
        if (rssKey.equalsIgnoreCase(context.getString(R.string.athlitika_key))) {
            switch (adSlot) {
                case 1:
                    Log.d(TAG, "getAdUnitId sports_tablet_ad_unit_id_1");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_1)
                            + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.athlitika_key));
                case 2:
                    Log.d(TAG, "getAdUnitId sports_tablet_ad_unit_id_2");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_2)
                            + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.athlitika_key));
                case 3:
                    Log.d(TAG, "getAdUnitId sports_tablet_ad_unit_id_3");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_3)
                            + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.athlitika_key));
                case 0:
                default:
                    Log.d(TAG, "getAdUnitId sports_tablet_ad_unit_id_1");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_1)
                            + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.athlitika_key));
            }
        } else if (rssKey.equalsIgnoreCase(context.getString(R.string.oikonomia_key))) {
            switch (adSlot) {
                case 1:
                    Log.d(TAG, "getAdUnitId economy_tablet_ad_unit_id_1");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_1)
                            + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.oikonomia_key));
                case 2:
                    Log.d(TAG, "getAdUnitId economy_tablet_ad_unit_id_2");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_2)
                            + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.oikonomia_key));
                case 3:
                    Log.d(TAG, "getAdUnitId economy_tablet_ad_unit_id_3");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_3)
                            + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.oikonomia_key));
                case 0:
                default:
                    Log.d(TAG, "getAdUnitId economy_tablet_ad_unit_id_1");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_1)
                            + context.getString(R.string.base_device_type_tablet) + context.getString(R.string.oikonomia_key));
            }
        } else {
            switch (adSlot) {
                case 1:
                    Log.d(TAG, "getAdUnitId category_tablet_ad_unit_id_1");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_1)
                            + context.getString(R.string.base_device_type_tablet) + "CATEGORY");
                case 2:
                    Log.d(TAG, "getAdUnitId category_tablet_ad_unit_id_2");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_2)
                            + context.getString(R.string.base_device_type_tablet) + "CATEGORY");
                case 3:
                    Log.d(TAG, "getAdUnitId category_tablet_ad_unit_id_3");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_3)
                            + context.getString(R.string.base_device_type_tablet) + "CATEGORY");
                case 0:
                default:
                    Log.d(TAG, "getAdUnitId category_tablet_ad_unit_id_1");
                    return Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_1)
                            + context.getString(R.string.base_device_type_tablet) + "CATEGORY");
            }
        }
    }

    /**
     * Fills the header layout from the tuple's first wrapper. The tuple must hold at least one
     * wrapper or get(0) throws; a first wrapper that is not an ItemWrapper leaves the layout with
     * no content and no click listener.
     */
    private void initHeaderRow(View view, Tuple tuple, int position) {
        Wrapper wrapper = tuple.getItems().get(0);
        if (wrapper instanceof ItemWrapper) {
            final ItemWrapper itemWrapper = (ItemWrapper) wrapper;

            ImageView image1 = view.findViewById(R.id.image1);
            TextView title1 = view.findViewById(R.id.title1);
            TextView pubDate1 = view.findViewById(R.id.pub_date1);

            RelativeLayout container1 = view.findViewById(R.id.container1);
            container1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The null checks run at tap time, so a missing item passes a null link to
                    // Utils.goToWeb rather than throwing inside the listener.
                    Utils.goToWeb(context, itemWrapper != null && itemWrapper.getItem() != null
                            ? itemWrapper.getItem().getLink() : null);
                }
            });

            Item item = itemWrapper.getItem();

            if (item.getEnclosure() != null && item.getEnclosure().getUrl() != null) {
                // The image URL comes from Utils.generateImageLink, which takes both the enclosure
                // URL and the article link.
                String imageUrl = Utils.generateImageLink(item.getEnclosure().getUrl(), item.getLink());
                Glide.with(context).load(imageUrl).crossFade().error(R.drawable.no_image_placeholder).into(image1);
            } else {
                // Loading a null model makes Glide fail the request and show the error drawable,
                // so items without an enclosure still get the no-image placeholder.
                Glide.with(context).load((String) null).crossFade().error(R.drawable.no_image_placeholder).into(image1);
            }

            if (item.getPubDate() != null) {
                pubDate1.setText(Utils.formatPubDate(item.getPubDate()));
            }

            if (item.getTitle() != null) {
                // Titles go through Html.fromHtml so entities and inline markup in the feed text
                // render as formatted text rather than raw tags.
                title1.setText(Html.fromHtml(item.getTitle()));
            }
        }
    }

    /**
     * Fills one or two item cards from a tuple. With two or more wrappers, only the first two are
     * shown, and both must be ItemWrappers or neither card is filled. With a single wrapper, the
     * second card is hidden and only the first is filled. An empty tuple makes get(0) throw.
     */
    private void initDoubleRow(View view, Tuple tuple, int position) {
        if (tuple.getItems().size() >= 2) {
            Wrapper wrapper1 = tuple.getItems().get(0);
            Wrapper wrapper2 = tuple.getItems().get(1);

            if (wrapper1 instanceof ItemWrapper && wrapper2 instanceof ItemWrapper) {
                final ItemWrapper itemWrapper1 = (ItemWrapper) wrapper1;
                final ItemWrapper itemWrapper2 = (ItemWrapper) wrapper2;

                ImageView image1 = view.findViewById(R.id.image1);
                TextView title1 = view.findViewById(R.id.title1);
                LinearLayout container1 = view.findViewById(R.id.container1);
                TextView pubDate1 = view.findViewById(R.id.pub_date1);

                ImageView image2 = view.findViewById(R.id.image2);
                TextView title2 = view.findViewById(R.id.title2);
                LinearLayout container2 = view.findViewById(R.id.container2);
                TextView pubDate2 = view.findViewById(R.id.pub_date2);

                container1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.goToWeb(context, itemWrapper1 != null && itemWrapper1.getItem() != null
                                ? itemWrapper1.getItem().getLink() : null);
                    }
                });

                container2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.goToWeb(context, itemWrapper2 != null && itemWrapper2.getItem() != null
                                ? itemWrapper2.getItem().getLink() : null);
                    }
                });

                Item item1 = itemWrapper1.getItem();
                Item item2 = itemWrapper2.getItem();

                if (item1.getEnclosure() != null && item1.getEnclosure().getUrl() != null) {
                    String imageUrl = Utils.generateImageLink(item1.getEnclosure().getUrl(), item1.getLink());
                    Glide.with(context).load(imageUrl).crossFade().error(R.drawable.no_image_placeholder).into(image1);
                } else {
                    Glide.with(context).load((String) null).crossFade().error(R.drawable.no_image_placeholder).into(image1);
                }

                if (item1.getPubDate() != null) {
                    pubDate1.setText(Utils.formatPubDate(item1.getPubDate()));
                }

                if (item1.getTitle() != null) {
                    title1.setText(Html.fromHtml(item1.getTitle()));
                }

                if (item2.getEnclosure() != null && item2.getEnclosure().getUrl() != null) {
                    String imageUrl = Utils.generateImageLink(item2.getEnclosure().getUrl(), item2.getLink());
                    Glide.with(context).load(imageUrl).crossFade().error(R.drawable.no_image_placeholder).into(image2);
                } else {
                    Glide.with(context).load((String) null).crossFade().error(R.drawable.no_image_placeholder).into(image2);
                }

                if (item2.getPubDate() != null) {
                    pubDate2.setText(Utils.formatPubDate(item2.getPubDate()));
                }

                if (item2.getTitle() != null) {
                    title2.setText(Html.fromHtml(item2.getTitle()));
                }
            }
        } else {
            // GONE removes the second card's space as well as hiding it, so a tuple holding one
            // item shows a single card instead of an empty second slot.
            CardView doubleRowCard = view.findViewById(R.id.card_view2);
            doubleRowCard.setVisibility(View.GONE);

            Wrapper wrapper1 = tuple.getItems().get(0);
            if (wrapper1 instanceof ItemWrapper) {
                final ItemWrapper itemWrapper1 = (ItemWrapper) wrapper1;

                ImageView image1 = view.findViewById(R.id.image1);
                TextView title1 = view.findViewById(R.id.title1);
                LinearLayout container1 = view.findViewById(R.id.container1);
                TextView pubDate1 = view.findViewById(R.id.pub_date1);

                container1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.goToWeb(context, itemWrapper1 != null && itemWrapper1.getItem() != null
                                ? itemWrapper1.getItem().getLink() : null);
                    }
                });

                Item item1 = itemWrapper1.getItem();

                if (item1.getEnclosure() != null && item1.getEnclosure().getUrl() != null) {
                    String imageUrl = Utils.generateImageLink(item1.getEnclosure().getUrl(), item1.getLink());
                    Glide.with(context).load(imageUrl).crossFade().error(R.drawable.no_image_placeholder).into(image1);
                } else {
                    Glide.with(context).load((String) null).crossFade().error(R.drawable.no_image_placeholder).into(image1);
                }

                if (item1.getPubDate() != null) {
                    pubDate1.setText(Utils.formatPubDate(item1.getPubDate()));
                }

                if (item1.getTitle() != null) {
                    title1.setText(Html.fromHtml(item1.getTitle()));
                }
            }
        }
    }

    /**
     * Builds a new banner view for each ad row bound, so every ad row sends its own ad request.
     */
    private void initAdRow(View view, String adId) {
        final RelativeLayout frame = view.findViewById(R.id.frame);
        final ImageView placeholder = view.findViewById(R.id.placeholder);

        PublisherAdView adView = new PublisherAdView(context);
        // The unit id is whatever Remote Config returned for the key, and it must be set before
        // loadAd, since a publisher ad view needs its unit id and sizes before the first request.
        adView.setAdUnitId(adId);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Utils.convertDpToPixel turns the 8 dp top and bottom margins into pixels, because layout
        // params take pixel values.
        layoutParams.setMargins(0, (int) Utils.convertDpToPixel(8, context), 0, (int) Utils.convertDpToPixel(8, context));
        adView.setLayoutParams(layoutParams);

        frame.addView(adView);

        // LEADERBOARD is the 728 by 90 banner size, the same size as the no_ad_placeholder_728_90
        // image shown when loading fails.
        adView.setAdSizes(AdSize.LEADERBOARD);
        // The listener swaps the placeholder: it is hidden once an ad loads, and on failure it is
        // set to the no-ad image and shown again.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                placeholder.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                placeholder.setImageResource(R.drawable.no_ad_placeholder_728_90);
                placeholder.setVisibility(View.VISIBLE);
            }
        });

        // The request is sent last, after the unit id, sizes and listener are in place, so the
        // callbacks above receive its outcome.
        adView.loadAd(new PublisherAdRequest.Builder().build());
    }
}
