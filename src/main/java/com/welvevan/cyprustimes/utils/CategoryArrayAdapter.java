/*
 * Backs a category news list with RSS items, showing the first item as a large header row and
 * placing an ad row at every fifth list position. The list has more positions than there are
 * items. getCount adds the ad rows, getItemViewType picks a layout for each position, and
 * getPosition maps a list position back to an item index so that getItem skips ads. getView
 * inflates the chosen layout and fills it. For ad rows, it looks up an ad unit id in remote config
 * by section key and slot, then loads a banner that replaces a placeholder image.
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

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.welvevan.cyprustimes.R;
import com.welvevan.cyprustimes.components.Cache;
import com.welvevan.cyprustimes.models.Item;

import java.util.List;

public class CategoryArrayAdapter extends ArrayAdapter<Item> {

    private static final String TAG = "CategoryArrayAdapter";

    /**
     * Must equal the number of distinct values getItemViewType returns (SINGLE_ROW, HEADER_ROW,
     * AD_ROW), because the list keeps one pool of recycled views per type index.
     */
    private static final int LAYOUT_TYPE_COUNT = 3;

    private static final int SINGLE_ROW = 0;
    private static final int HEADER_ROW = 1;
    private static final int AD_ROW = 2;

    /**
     * Ad period in list positions: positions 5, 10, 15 and so on are ads. The first ad follows
     * five item rows (the header and positions 1 to 4), and each later ad follows four.
     */
    private static final int MULTIPLIER = 5;

    /**
     * Used for string resources, Glide loads, building ad views and opening links.
     */
    private final Context context;
    /**
     * Section key, compared case-insensitively with the sports and economy keys to choose ad unit
     * ids. It must not be null, because getAdUnitId calls equalsIgnoreCase on it.
     */
    private final String rssKey;

    public CategoryArrayAdapter(Context context, List<Item> objects, String rssKey) {
        super(context, R.layout.single_row, objects);
        this.context = context;
        this.rssKey = rssKey;
    }

    /**
     * True only for positive multiples of MULTIPLIER; position 0 is excluded because it is always
     * the header row.
     */
    private boolean isAd(int position) {
        return position % MULTIPLIER == 0 && position > 0;
    }

    @Override
    public int getCount() {
        int count = super.getCount();

        // Item rows plus ad rows. For 8 items, ceil(40 / 4) - 1 = 9 rows: 8 items and one ad at 5.
        // For 9 items, ceil(11.25) - 1 = 11 rows, with ads at 5 and 10. No items give 0 rows.
        return Math.max(0, (int) Math.ceil((count * MULTIPLIER) / (double) (MULTIPLIER - 1)) - 1);
    }

    @Override
    public int getViewTypeCount() {
        return LAYOUT_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        int type = SINGLE_ROW;

        if (position == 0) {
            type = HEADER_ROW;
        } else if (isAd(position)) {
            type = AD_ROW;
        }

        return type;
    }

    /**
     * Maps a list position to an index in the backing list by subtracting the ads before it, which
     * number ceil(p / 5) - 1. Example: 6 gives 6 - 1 = 5, 9 gives 8, and 11 gives 11 - 2 = 9,
     * while positions 1 to 4 map to themselves. Ad positions also map to an index (5 gives 5), but
     * getView never asks for the item of an ad row.
     */
    private int getPosition(int position) {
        int realPosition = 0;

        // Position 0 is special-cased because the formula would give 0 - (0 - 1) = 1 and skip the
        // first item.
        if (position != 0) {
            realPosition = position - ((int) Math.ceil(position / (double) MULTIPLIER) - 1);
        }

        return realPosition;
    }

    @Override
    public Item getItem(int position) {
        // Translates the list position first, so callers get the item that position shows rather
        // than the item at the raw index.
        return super.getItem(getPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list consult isEnabled for each position, which is how ad rows
        // become non-clickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Ad rows report themselves as disabled, so taps on them are not delivered as list item
        // clicks.
        return !isAd(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        int type = getItemViewType(position);
        // The cast requires the adapter's context to be an Activity; any other Context throws
        // ClassCastException here.
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();

        // A fresh layout is inflated on every call and convertView is not reused, so each
        // displayed ad row gets a new ad view and a new ad request.
        switch (type) {

            case HEADER_ROW:
                Log.d(TAG, "Header row");
                rowView = inflater.inflate(R.layout.header_row, parent, false);
                initHeaderRow(rowView, getItem(position), position);
                break;
            case SINGLE_ROW:
                Log.d(TAG, "Single row");
                rowView = inflater.inflate(R.layout.single_row, parent, false);
                initSingleRow(rowView, getItem(position), position);
                break;
            case AD_ROW:
                Log.d(TAG, "Ad row");
                rowView = inflater.inflate(R.layout.ad_row, parent, false);
                initAdRow(rowView, getAdUnitId(position));
                break;
        }

        return rowView;
    }

    /**
     * Builds a remote config key from the slot's base ad string, the phone device type and the
     * section key (or the literal CATEGORY for other sections), then returns that config value.
     * adSlot is position / 5: position 5 is slot 1, 10 is slot 2 and 15 is slot 3. Positions 20
     * and later fall to the else branch and reuse the slot 1 key.
     */
    private String getAdUnitId(int position) {

        String adUnitId = "";

        int adSlot = position / MULTIPLIER;

        // Check specific section
        if (rssKey.equalsIgnoreCase(context.getString(R.string.athlitika_key))) {

            if (adSlot == 1) {
                adUnitId = Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_1) + context.getString(R.string.base_device_type_phone) + context.getString(R.string.athlitika_key));
                Log.d(TAG, "getAdUnitId sports_ad_unit_id_1");
            } else if (adSlot == 2) {
                adUnitId = Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_2) + context.getString(R.string.base_device_type_phone) + context.getString(R.string.athlitika_key));
                Log.d(TAG, "getAdUnitId sports_ad_unit_id_2");
            } else if (adSlot == 3) {
                adUnitId = Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_3) + context.getString(R.string.base_device_type_phone) + context.getString(R.string.athlitika_key));
                Log.d(TAG, "getAdUnitId sports_ad_unit_id_3");
            } else {
                adUnitId = Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_1) + context.getString(R.string.base_device_type_phone) + context.getString(R.string.athlitika_key));
                Log.d(TAG, "getAdUnitId sports_ad_unit_id_1");
            }

        } else if (rssKey.equalsIgnoreCase(context.getString(R.string.oikonomia_key))) {

            if (adSlot == 1) {
                adUnitId = Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_1) + context.getString(R.string.base_device_type_phone) + context.getString(R.string.oikonomia_key));
                Log.d(TAG, "getAdUnitId economy_ad_unit_id_1");
            } else if (adSlot == 2) {
                adUnitId = Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_2) + context.getString(R.string.base_device_type_phone) + context.getString(R.string.oikonomia_key));
                Log.d(TAG, "getAdUnitId economy_ad_unit_id_2");
            } else if (adSlot == 3) {
                adUnitId = Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_3) + context.getString(R.string.base_device_type_phone) + context.getString(R.string.oikonomia_key));
                Log.d(TAG, "getAdUnitId economy_ad_unit_id_3");
            } else {
                adUnitId = Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_1) + context.getString(R.string.base_device_type_phone) + context.getString(R.string.oikonomia_key));
                Log.d(TAG, "getAdUnitId economy_ad_unit_id_1");
            }

        } else {

            // Any section other than sports or economy shares the CATEGORY keys.
            if (adSlot == 1) {
                adUnitId = Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_1) + context.getString(R.string.base_device_type_phone) + "CATEGORY");
                Log.d(TAG, "getAdUnitId category_ad_unit_id_1");
            } else if (adSlot == 2) {
                adUnitId = Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_2) + context.getString(R.string.base_device_type_phone) + "CATEGORY");
                Log.d(TAG, "getAdUnitId category_ad_unit_id_2");
            } else if (adSlot == 3) {
                adUnitId = Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_3) + context.getString(R.string.base_device_type_phone) + "CATEGORY");
                Log.d(TAG, "getAdUnitId category_ad_unit_id_3");
            } else {
                adUnitId = Cache.getFirebaseRemoteConfig().getString(context.getString(R.string.base_ad_1) + context.getString(R.string.base_device_type_phone) + "CATEGORY");
                Log.d(TAG, "getAdUnitId category_ad_unit_id_1");
            }

        }

        return adUnitId;

    }

    /**
     * Fills the large first-row layout with the same steps as initSingleRow, except that its
     * container is a RelativeLayout. Tapping anywhere in the container opens the item's link
     * through Utils.goToWeb.
     */
    private void initHeaderRow(View rowView, final Item item, int position) {
        ImageView imageView = rowView.findViewById(R.id.image);
        TextView textViewTitle = rowView.findViewById(R.id.title);
        TextView textViewPubDate = rowView.findViewById(R.id.pub_date);

        RelativeLayout container = rowView.findViewById(R.id.container);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goToWeb(context, item != null ? item.getLink() : null);
            }
        });

        // The image link is built by Utils.generateImageLink from the enclosure URL and the item
        // link. Without an enclosure URL, a null model is loaded so Glide shows the error
        // placeholder.
        if (item.getEnclosure() != null && item.getEnclosure().getUrl() != null) {
            String image = Utils.generateImageLink(item.getEnclosure().getUrl(), item.getLink());

            Glide.with(context)
                    .load(image)
                    .crossFade()
                    .error(R.drawable.no_image_placeholder)
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load((String) null)
                    .crossFade()
                    .error(R.drawable.no_image_placeholder)
                    .into(imageView);
        }

        // When the publication date or the title is missing, its text view keeps whatever text the
        // layout defines.
        if (item.getPubDate() != null) {
            textViewPubDate.setText(Utils.formatPubDate(item.getPubDate()));
        }

        if (item.getTitle() != null) {
            // Titles pass through Html.fromHtml so that markup and entities in feed titles display
            // as formatted text.
            textViewTitle.setText(Html.fromHtml(item.getTitle()));
        }
    }

    /**
     * Fills an ordinary item row: a tap opens the link, the image loads through Glide with the
     * same null fallback as the header, then the date and title are set.
     */
    private void initSingleRow(View rowView, final Item item, int position) {
        ImageView imageView = rowView.findViewById(R.id.image);
        TextView textViewTitle = rowView.findViewById(R.id.title);
        TextView textViewPubDate = rowView.findViewById(R.id.pub_date);

        LinearLayout container = rowView.findViewById(R.id.container);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goToWeb(context, item != null ? item.getLink() : null);
            }
        });

        if (item.getEnclosure() != null && item.getEnclosure().getUrl() != null) {
            String image = Utils.generateImageLink(item.getEnclosure().getUrl(), item.getLink());

            Glide.with(context)
                    .load(image)
                    .crossFade()
                    .error(R.drawable.no_image_placeholder)
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load((String) null)
                    .crossFade()
                    .error(R.drawable.no_image_placeholder)
                    .into(imageView);
        }

        if (item.getPubDate() != null) {
            textViewPubDate.setText(Utils.formatPubDate(item.getPubDate()));
        }

        if (item.getTitle() != null) {
            textViewTitle.setText(Html.fromHtml(item.getTitle()));
        }
    }

    /**
     * Builds the ad view in code, adds it to the row's frame, and shows or hides the frame's
     * placeholder image from the ad load callbacks.
     */
    private void initAdRow(View rowView, String adUnitId) {

        final RelativeLayout adFrame = rowView.findViewById(R.id.frame);
        final ImageView placeholder = rowView.findViewById(R.id.placeholder);

        PublisherAdView publisherAdView = new PublisherAdView(context);
        publisherAdView.setAdUnitId(adUnitId);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The 8 dp top and bottom margins are converted to pixels for the current screen density.
        layoutParams.setMargins(0, (int) Utils.convertDpToPixel(8, context), 0, (int) Utils.convertDpToPixel(8, context));
        publisherAdView.setLayoutParams(layoutParams);

        adFrame.addView(publisherAdView);

        // The ad size (300 by 250 dp) and the unit id are both set before loadAd is called below,
        // because the ad view needs them before it can request an ad.
        publisherAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);

        publisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // A loaded ad hides the placeholder so that only the ad shows.
                placeholder.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // On failure, the placeholder switches to the no-ad image and is made visible.
                placeholder.setImageResource(R.drawable.no_ad_placeholder_300_250);
                placeholder.setVisibility(View.VISIBLE);
            }
        });
        publisherAdView.loadAd(new PublisherAdRequest.Builder().build());
    }

}
