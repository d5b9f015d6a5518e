/*
 * Builds the home screen list, where each entry is a Tuple whose first Wrapper's type picks one of
 * five row layouts: header, single item, item pair, ad or section link. getView inflates a new
 * view for each call rather than reusing the convertView passed in. It then hands the view to a
 * matching init method, which casts the wrapper or wrappers to the subclass it expects and returns
 * early, leaving the layout unfilled, when they don't match. Item rows open the item link through
 * Utils.goToWeb, section rows start a JsonFetcher and open CategoryListActivity, and ad rows build
 * a PublisherAdView in code. The stored context serves Glide, ads and intents, while getView casts
 * getContext() to Activity, so the adapter must be built with an Activity.
 */
package com.welvevan.cyprustimes.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.welvevan.cyprustimes.activities.CategoryListActivity;
import com.welvevan.cyprustimes.components.JsonFetcher;
import com.welvevan.cyprustimes.models.Item;

import java.util.List;

/**
 * The single_row layout given to the superclass only matters to ArrayAdapter's own getView, which
 * this class replaces, so every row's real layout comes from the switch below.
 */
public class HomeArrayAdapter extends ArrayAdapter<Tuple> {

    private static final String TAG = "HomeArrayAdapter";

    private final Context context;
    private String rssKey;

    public HomeArrayAdapter(Context context, List<Tuple> tuples, String rssKey) {
        super(context, R.layout.single_row, tuples);
        this.context = context;
        this.rssKey = rssKey;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The cast throws ClassCastException if the adapter was created with a non-Activity
        // context such as the application context.
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();

        Tuple tuple = getItem(position);
        // Only the first wrapper decides the row type; a Tuple with an empty item list throws
        // IndexOutOfBoundsException here before any layout is chosen.
        final Wrapper wrapper = tuple.getItems().get(0);

        Constants.ItemType type = wrapper.getType();

        // An item type not listed here falls to default, which returns the convertView passed in,
        // untouched.
        switch (type) {
            case HEADER_ROW:
                Log.d(TAG, "Header row");
                // attachToRoot is false so the parent's layout params apply while the ListView
                // itself attaches the row.
                convertView = inflater.inflate(R.layout.header_row, parent, false);
                initHeaderRow(convertView, tuple);
                break;

            case SINGLE_ROW:
                Log.d(TAG, "Single row");
                convertView = inflater.inflate(R.layout.single_row, parent, false);
                initSingleRow(convertView, tuple);
                break;

            case DOUBLE_ROW:
                Log.d(TAG, "Double row");
                convertView = inflater.inflate(R.layout.double_row, parent, false);
                initDoubleRow(convertView, tuple);
                break;

            case AD_ROW:
                Log.d(TAG, "Ad row");
                convertView = inflater.inflate(R.layout.ad_row, parent, false);
                initAdRow(convertView, tuple);
                break;

            case SECTION_ROW:
                Log.d(TAG, "Section row");
                convertView = inflater.inflate(R.layout.section_row, parent, false);
                initSectionRow(convertView, tuple);
                break;

            default:
                break;
        }

        return convertView;
    }

    /**
     * Adds a fresh ad view into the frame for each call and shows the placeholder image until the
     * ad either loads or fails.
     */
    @SuppressWarnings("ConstantConditions")
    private void initAdRow(View convertView, Tuple tuple) {

        final AdWrapper adWrapper;

        // getView has already chosen AD_ROW from this wrapper, so the instanceof check only guards
        // against a type that disagrees with its class.
        final Wrapper wrapper = tuple.getItems().get(0);
        if (wrapper instanceof AdWrapper) {
            adWrapper = (AdWrapper) wrapper;
        } else {
            return;
        }

        final RelativeLayout frameRelativeLayout = convertView.findViewById(R.id.frame);
        final ImageView placeholderImageView = convertView.findViewById(R.id.placeholder);

        // Adding adView
        final PublisherAdView adView = new PublisherAdView(context);
        adView.setAdUnitId(adWrapper.getAdUnitId());
        // The ad is centred in the frame with 8dp above and below, converted to pixels for the
        // current screen.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(0, (int) Utils.convertDpToPixel(8, context), 0, (int) Utils.convertDpToPixel(8, context));
        adView.setLayoutParams(layoutParams);
        frameRelativeLayout.addView(adView);

        // Adding adSize
        adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        // The callbacks run after loadAd below, so the placeholder set in the layout stays visible
        // until one of them fires.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Hiding placeholder
                placeholderImageView.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Changing the placeholder and showing
                placeholderImageView.setImageResource(R.drawable.no_ad_placeholder_300_250);
                // Visibility is set explicitly because the failure placeholder must show even if
                // the layout's placeholder was hidden.
                placeholderImageView.setVisibility(View.VISIBLE);
            }
        });

        // Loading ad
        adView.loadAd(new PublisherAdRequest.Builder().build());
    }

    /**
     * Fills a section header row: shows its title, toggles the logo and makes the row open that
     * section's category list.
     */
    private void initSectionRow(View convertView, Tuple tuple) {

        final SectionWrapper sectionWrapper;

        final Wrapper wrapper = tuple.getItems().get(0);
        if (wrapper instanceof SectionWrapper) {
            sectionWrapper = (SectionWrapper) wrapper;
        } else {
            return;
        }

        final TextView titleTV = convertView.findViewById(R.id.tv);

        ImageView logoIV = convertView.findViewById(R.id.meridian_logo);
        if (logoIV != null) {
            // The logo is shown only when the section key equals the athlitika_key string
            // resource; a section with a null key would throw here.
            if (sectionWrapper != null &&
                    context != null &&
                    sectionWrapper.getRssKey().equals(context.getString(R.string.athlitika_key))) {
                logoIV.setVisibility(View.VISIBLE);
            } else {
                logoIV.setVisibility(View.GONE);
            }
        }

        RelativeLayout containerLayout = convertView.findViewById(R.id.container);
        // On click the JsonFetcher is started for the section before the activity launches, so
        // fetching and the screen change overlap.
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fetching items when clicking on it
                JsonFetcher<?> jsonFetcher = new JsonFetcher<>(context, sectionWrapper.getRssKey());
                jsonFetcher.fetch(sectionWrapper.getRssUrl());

                // Redirecting
                Intent categoryListIntent = new Intent(context.getApplicationContext(), CategoryListActivity.class);
                // CategoryListActivity must read these extras under the same names: categoryTitle,
                // rssKey and rssUrl.
                categoryListIntent.putExtra("categoryTitle", sectionWrapper.getTitle());
                categoryListIntent.putExtra("rssKey", sectionWrapper.getRssKey());
                categoryListIntent.putExtra("rssUrl", sectionWrapper.getRssUrl());
                // The intent is started from the adapter's context, which getView requires to be
                // an Activity, so no new-task flag is set.
                context.startActivity(categoryListIntent);

            }
        });

        titleTV.setText(sectionWrapper.getTitle());
    }

    /**
     * Fills the large top item row; apart from its RelativeLayout container it binds exactly like
     * initSingleRow.
     */
    private void initHeaderRow(View convertView, final Tuple tuple) {

        final ItemWrapper itemWrapper;

        final Wrapper wrapper = tuple.getItems().get(0);
        if (wrapper instanceof ItemWrapper) {
            itemWrapper = (ItemWrapper) wrapper;
        } else {
            return;
        }

        final ImageView imageIV;
        TextView titleTV;
        TextView pubDateTV;

        imageIV = convertView.findViewById(R.id.image);
        titleTV = convertView.findViewById(R.id.title);
        pubDateTV = convertView.findViewById(R.id.pub_date);

        RelativeLayout containerLayout = convertView.findViewById(R.id.container);
        // The click passes a null link when the wrapper holds no item; what goToWeb does with null
        // depends on Utils.
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the link
                Utils.goToWeb(context, (itemWrapper != null && itemWrapper.getItem() != null) ? itemWrapper.getItem().getLink() : null);
            }
        });

        // The item is read without a null check, so an ItemWrapper holding no item throws below
        // even though the click handler tolerates it.
        final Item item = itemWrapper.getItem();

        // Setting the image using Glide
        String image = null;
        // Both branches call Glide; in the else branch the model is null, which Glide treats as a
        // failed load and answers with the error drawable.
        if (item.getEnclosure() != null && item.getEnclosure().getUrl() != null) {
            // The URL comes from Utils.generateImageLink, built from the enclosure URL together
            // with the item link.
            image = Utils.generateImageLink(item.getEnclosure().getUrl(), item.getLink());
            Glide.with(context).load(image).crossFade().error(R.drawable.no_image_placeholder).into(imageIV);
        } else {
            Glide.with(context).load(image).crossFade().error(R.drawable.no_image_placeholder).into(imageIV);
        }

        // A null date or title leaves whatever text the inflated layout already holds.
        if (item.getPubDate() != null) {
            pubDateTV.setText(Utils.formatPubDate(item.getPubDate()));
        }
        if (item.getTitle() != null) {
            // Titles go through Html.fromHtml so markup and entities in the feed text render
            // rather than showing raw.
            titleTV.setText(Html.fromHtml(item.getTitle()));
        }

    }

    /**
     * Fills a standard item row with image, title and date, and opens the item link when its
     * LinearLayout container is tapped.
     */
    private void initSingleRow(View convertView, final Tuple tuple) {

        final ItemWrapper itemWrapper;

        final Wrapper wrapper = tuple.getItems().get(0);
        if (wrapper instanceof ItemWrapper) {
            itemWrapper = (ItemWrapper) wrapper;
        } else {
            return;
        }

        final ImageView imageIV;
        TextView titleTV;
        TextView pubDateTV;

        imageIV = convertView.findViewById(R.id.image);
        titleTV = convertView.findViewById(R.id.title);
        pubDateTV = convertView.findViewById(R.id.pub_date);

        LinearLayout containerLayout = convertView.findViewById(R.id.container);
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goToWeb(context, (itemWrapper != null && itemWrapper.getItem() != null) ? itemWrapper.getItem().getLink() : null);
            }
        });

        final Item item = itemWrapper.getItem();

        // Setting the image using Glide
        String image = null;
        if (item.getEnclosure() != null && item.getEnclosure().getUrl() != null) {
            image = Utils.generateImageLink(item.getEnclosure().getUrl(), item.getLink());
            Glide.with(context).load(image).crossFade().error(R.drawable.no_image_placeholder).into(imageIV);
        } else {
            Glide.with(context).load(image).crossFade().error(R.drawable.no_image_placeholder).into(imageIV);
        }

        if (item.getPubDate() != null) {
            pubDateTV.setText(Utils.formatPubDate(item.getPubDate()));
        }
        if (item.getTitle() != null) {
            titleTV.setText(Html.fromHtml(item.getTitle()));
        }

    }

    /**
     * Fills a row of two items side by side; the Tuple must hold at least two wrappers, both
     * ItemWrapper, or get(1) throws or the row is left blank.
     */
    private void initDoubleRow(View convertView, final Tuple tuple) {

        final ItemWrapper firstItemWrapper;
        final ItemWrapper secondItemWrapper;

        final Wrapper firstWrapper = tuple.getItems().get(0);
        final Wrapper secondWrapper = tuple.getItems().get(1);
        // Both halves must be items; a Tuple pairing an item with any other wrapper leaves the
        // whole inflated row unbound.
        if (firstWrapper instanceof ItemWrapper && secondWrapper instanceof ItemWrapper) {
            firstItemWrapper = (ItemWrapper) firstWrapper;
            secondItemWrapper = (ItemWrapper) secondWrapper;
        } else {
            return;
        }

        ImageView image1IV;
        TextView title1TV;
        TextView pubDate1TV;

        // Each half has its own layout and click target, so a tap opens only the item under it.
        final RelativeLayout itemLayout1 = convertView.findViewById(R.id.itemLayout1);

        image1IV = convertView.findViewById(R.id.image1);
        title1TV = convertView.findViewById(R.id.title1);
        pubDate1TV = convertView.findViewById(R.id.pub_date1);

        ImageView image2IV;
        TextView title2TV;
        TextView pubDate2TV;

        final RelativeLayout itemLayout2 = convertView.findViewById(R.id.itemLayout2);

        image2IV = convertView.findViewById(R.id.image2);
        title2TV = convertView.findViewById(R.id.title2);
        pubDate2TV = convertView.findViewById(R.id.pub_date2);

        // Both wrappers were proven non-null by the instanceof check above, so the null tests here
        // only matter for a missing item.
        itemLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goToWeb(context, (firstItemWrapper != null && firstItemWrapper.getItem() != null) ? firstItemWrapper.getItem().getLink() : null);
            }
        });

        itemLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goToWeb(context, (secondItemWrapper != null && secondItemWrapper.getItem() != null) ? secondItemWrapper.getItem().getLink() : null);
            }
        });

        // Either item being null throws NullPointerException in the bindings that follow.
        final Item firstItem = firstItemWrapper.getItem();
        final Item secondItem = secondItemWrapper.getItem();

        // Setting the image using Glide
        String image;
        if (firstItem.getEnclosure() != null && firstItem.getEnclosure().getUrl() != null) {
            image = Utils.generateImageLink(firstItem.getEnclosure().getUrl(), firstItem.getLink());
            Glide.with(context).load(image).crossFade().error(R.drawable.no_image_placeholder).into(image1IV);
        } else {
            // The String cast picks Glide's load(String) overload, since a bare null would match
            // several load overloads and not compile.
            Glide.with(context).load((String) null).crossFade().error(R.drawable.no_image_placeholder).into(image1IV);
        }

        if (firstItem.getPubDate() != null) {
            pubDate1TV.setText(Utils.formatPubDate(firstItem.getPubDate()));
        }
        if (firstItem.getTitle() != null) {
            title1TV.setText(Html.fromHtml(firstItem.getTitle()));
        }

        // Setting the image using Glide
        if (secondItem.getEnclosure() != null && secondItem.getEnclosure().getUrl() != null) {
            // Same image rule as the first item: enclosure URL and link go through
            // Utils.generateImageLink, else a null load shows the placeholder.
            image = Utils.generateImageLink(secondItem.getEnclosure().getUrl(), secondItem.getLink());
            Glide.with(context).load(image).crossFade().error(R.drawable.no_image_placeholder).into(image2IV);
        } else {
            Glide.with(context).load((String) null).crossFade().error(R.drawable.no_image_placeholder).into(image2IV);
        }

        // As with the first item, a missing date or title keeps the layout's default text in the
        // second column.
        if (secondItem.getPubDate() != null) {
            pubDate2TV.setText(Utils.formatPubDate(secondItem.getPubDate()));
        }
        if (secondItem.getTitle() != null) {
            title2TV.setText(Html.fromHtml(secondItem.getTitle()));
        }
    }

}
