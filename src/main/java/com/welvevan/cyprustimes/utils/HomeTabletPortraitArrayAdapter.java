/*
 * Builds the rows of the home news list on a portrait tablet from Tuple entries, choosing one of
 * four layouts from the type of each tuple's first Wrapper. Its header row shows one article, and
 * the two-article row reuses the tablet_landscape_double_row layout. Article views get a Glide
 * image, an HTML-parsed title and a formatted date, and pass their link to Utils.goToWeb on tap.
 * Ad rows load a leaderboard PublisherAdView over a placeholder, and section rows start a
 * JsonFetcher and open CategoryListActivity.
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
 * This class is the adapter for the home list view on tablets in portrait orientation
 */
public class HomeTabletPortraitArrayAdapter extends ArrayAdapter<Tuple> {

    private static final String TAG = "HomeTabletPortraitArrayAdapter";
    /**
     * Shared by Glide, resource lookups, dp conversion and startActivity; getView casts
     * getContext() to Activity, so this must be an Activity.
     */
    private final Context context;
    private String rssKey;

    public HomeTabletPortraitArrayAdapter(Context context, List<Tuple> list, String rssKey) {
        super(context, R.layout.single_row, list);
        this.context = context;
        this.rssKey = rssKey;
    }

    @Override
    public int getCount() {
        // One row per Tuple, whatever number of articles the tuple holds.
        return super.getCount();
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        // Throws ClassCastException when the adapter's context is not an Activity.
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();

        Tuple tuple = getItem(position);
        // The first wrapper alone decides the layout; an empty tuple throws
        // IndexOutOfBoundsException.
        Constants.ItemType itemType = tuple.getItems().get(0).getType();

        // TRIPLE_HEADER_ROW has no case here, so such a tuple returns the incoming rowView
        // unchanged, which may be null or a recycled row.
        switch (itemType) {
            case HEADER_ROW:
                Log.d(TAG, "Header row");
                rowView = inflater.inflate(R.layout.tablet_portrait_header_row, parent, false);
                initHeaderRow(rowView, tuple);
                break;
            case DOUBLE_ROW:
                Log.d(TAG, "Double row");
                // The landscape two-column layout is reused, so its view ids and container types
                // must keep matching what initDoubleRow looks up.
                rowView = inflater.inflate(R.layout.tablet_landscape_double_row, parent, false);
                initDoubleRow(rowView, tuple);
                break;
            case AD_ROW:
                Log.d(TAG, "Ad row");
                rowView = inflater.inflate(R.layout.ad_row, parent, false);
                initAdRow(rowView, tuple);
                break;
            case SECTION_ROW:
                Log.d(TAG, "Section row");
                rowView = inflater.inflate(R.layout.section_row, parent, false);
                initSectionRow(rowView, tuple);
                break;
        }

        return rowView;
    }

    private void initAdRow(View view, Tuple tuple) {

        Wrapper wrapper = tuple.getItems().get(0);

        // A non-ad wrapper leaves the ad layout as inflated, with no ad view and no request.
        if (!(wrapper instanceof AdWrapper)) {
            return;
        }

        final AdWrapper adWrapper = (AdWrapper) wrapper;

        RelativeLayout frame = view.findViewById(R.id.frame);
        final ImageView placeholder = view.findViewById(R.id.placeholder);

        // Create the DFP ad
        PublisherAdView adView = new PublisherAdView(context);
        // The unit id is set before the ad size and well before loadAd, which needs both.
        adView.setAdUnitId(adWrapper.getAdUnitId());

        // Position the ad view on the base layout
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Keeps 8 dp, converted to pixels for the screen's density, between the banner and the
        // row's top and bottom edges.
        params.setMargins(0, (int) Utils.convertDpToPixel(8, context), 0, (int) Utils.convertDpToPixel(8, context));
        adView.setLayoutParams(params);
        frame.addView(adView);

        // LEADERBOARD is 728 by 90 dp, the size of the no_ad_placeholder_728_90 fallback image.
        adView.setAdSizes(AdSize.LEADERBOARD);

        // Registered before loadAd so the load or failure callback always reaches this listener.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Hide placeholder and show the ad.
                placeholder.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The fallback image is set and shown for every failure, whatever errorCode was
                // reported.
                placeholder.setImageResource(R.drawable.no_ad_placeholder_728_90);
                placeholder.setVisibility(View.VISIBLE);
            }
        });

        // Initiate the first network request.
        adView.loadAd(new PublisherAdRequest.Builder().build());
    }

    private void initSectionRow(View view, Tuple tuple) {

        Wrapper wrapper = tuple.getItems().get(0);
        // Any other wrapper type leaves the section title empty and the row not clickable.
        if (!(wrapper instanceof SectionWrapper)) {
            return;
        }
        final SectionWrapper sectionWrapper = (SectionWrapper) wrapper;

        TextView title = view.findViewById(R.id.tv);
        ImageView meridian = view.findViewById(R.id.meridian_logo);

        // The logo view may not exist in section_row, hence the null check before touching it.
        if (meridian != null) {
            // Only the section whose rssKey equals the athlitika_key string shows the logo.
            if(sectionWrapper != null && context != null && sectionWrapper.getRssKey().equals(context.getString(R.string.athlitika_key))) {
                meridian.setVisibility(View.VISIBLE);
            } else {
                meridian.setVisibility(View.GONE);
            }
        }

        RelativeLayout container = view.findViewById(R.id.container);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every tap creates a new JsonFetcher for this section's key and starts a fetch of
                // its URL, before the activity is started.
                JsonFetcher fetcher = new JsonFetcher<>(context, sectionWrapper.getRssKey());
                fetcher.fetch(sectionWrapper.getRssUrl());

                // Started from the Activity context held by the adapter, so the intent needs no
                // new-task flag.
                Intent intent = new Intent(context.getApplicationContext(), CategoryListActivity.class);
                // The title, key and URL travel as extras under these names; a rename must match
                // wherever they are read.
                intent.putExtra("categoryTitle", sectionWrapper.getTitle());
                intent.putExtra("rssKey", sectionWrapper.getRssKey());
                intent.putExtra("rssUrl", sectionWrapper.getRssUrl());
                context.startActivity(intent);
            }
        });

        // Shown as plain text, not parsed as HTML like article titles.
        title.setText(sectionWrapper.getTitle());
    }

    private void initHeaderRow(View view, Tuple tuple) {

        Wrapper wrapper1 = tuple.getItems().get(0);
        // Only the first wrapper is read, so any further entries in the tuple are ignored; a
        // non-item wrapper leaves the header unbound.
        if (!(wrapper1 instanceof ItemWrapper)) {
            return;
        }

        // First Item
        final ItemWrapper itemWrapper = (ItemWrapper) wrapper1;

        ImageView image1 = view.findViewById(R.id.image1);
        TextView title1 = view.findViewById(R.id.title1);
        TextView pub_date1 = view.findViewById(R.id.pub_date1);

        RelativeLayout container1 = view.findViewById(R.id.container1);
        // The link is looked up at tap time, and null is passed to Utils.goToWeb when the wrapper
        // holds no item.
        container1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.goToWeb(context, itemWrapper != null && itemWrapper.getItem() != null ? itemWrapper.getItem().getLink() : null);
            }
        });

        Item item1 = itemWrapper.getItem();

        // A generated image URL is used only when the enclosure and its URL both exist; otherwise
        // the null load in the else branch lets Glide fall back to the placeholder.
        if (item1.getEnclosure() != null && item1.getEnclosure().getUrl() != null) {

            String url1 = Utils.generateImageLink(item1.getEnclosure().getUrl(), item1.getLink());

            //Picture
            Glide.with(context)
                    .load(url1)
                    .crossFade()
                    .error(R.drawable.no_image_placeholder)
                    .into(image1);
        } else {
            // Load a null url because if there is no image from the service, we want the Glide to load the place holder picture
            Glide.with(context)
                    .load((String) null)
                    .crossFade()
                    .error(R.drawable.no_image_placeholder)
                    .into(image1);
        }

        //pub date
        if (item1.getPubDate() != null) {
            // A null date leaves the layout's own text in place.
            pub_date1.setText(Utils.formatPubDate(item1.getPubDate()));
        }

        //Title
        if (item1.getTitle() != null) {
            // Html.fromHtml renders markup and entities in feed titles as styled text.
            title1.setText(Html.fromHtml(item1.getTitle()));
        }
    }

    private void initDoubleRow(View view, Tuple tuple) {

        // The tuple must hold at least two wrappers; fewer throws IndexOutOfBoundsException here.
        Wrapper wrapper1 = tuple.getItems().get(0);
        Wrapper wrapper2 = tuple.getItems().get(1);
        // If either wrapper is not an ItemWrapper, both columns keep their layout defaults and no
        // click handlers are set.
        if (!(wrapper1 instanceof ItemWrapper) || !(wrapper2 instanceof ItemWrapper)) {
            return;
        }

        // First Item
        final ItemWrapper firstItemWrapper = (ItemWrapper) wrapper1;
        // Second Item
        final ItemWrapper secondItemWrapper = (ItemWrapper) wrapper2;

        //First row column

        ImageView image1 = view.findViewById(R.id.image1);
        TextView title1 = view.findViewById(R.id.title1);
        // Both containers are LinearLayouts in tablet_landscape_double_row; a different view type
        // there would throw ClassCastException on assignment.
        LinearLayout container1 = view.findViewById(R.id.container1);
        TextView pub_date1 = view.findViewById(R.id.pub_date1);

        //Second row column

        ImageView image2 = view.findViewById(R.id.image2);
        TextView title2 = view.findViewById(R.id.title2);
        LinearLayout container2 = view.findViewById(R.id.container2);
        TextView pub_date2 = view.findViewById(R.id.pub_date2);

        //OnClickListener for each row item

        container1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.goToWeb(context, firstItemWrapper != null && firstItemWrapper.getItem() != null ? firstItemWrapper.getItem().getLink() : null);
            }
        });
        // Each column gets its own handler holding its own wrapper, so a tap opens only that
        // column's article.
        container2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.goToWeb(context, secondItemWrapper != null && secondItemWrapper.getItem() != null ? secondItemWrapper.getItem().getLink() : null);
            }
        });

        Item item1 = firstItemWrapper.getItem();
        Item item2 = secondItemWrapper.getItem();

        // The left column's image, then date, then title are bound before the right column's; the
        // two columns do not affect each other.
        if (item1.getEnclosure() != null && item1.getEnclosure().getUrl() != null) {
            String url1 = Utils.generateImageLink(item1.getEnclosure().getUrl(), item1.getLink());
            //Picture
            Glide.with(context)
                    .load(url1)
                    .crossFade()
                    .error(R.drawable.no_image_placeholder)
                    .into(image1);
        } else {
            // Load a null url because if there is no image from the service, we want the Glide to load the place holder picture
            Glide.with(context)
                    .load((String) null)
                    .crossFade()
                    .error(R.drawable.no_image_placeholder)
                    .into(image1);
        }

        //pub date
        if (item1.getPubDate() != null) {
            pub_date1.setText(Utils.formatPubDate(item1.getPubDate()));
        }

        //Title
        if (item1.getTitle() != null) {
            title1.setText(Html.fromHtml(item1.getTitle()));
        }

        // The right column repeats the left column's image rule with its own enclosure and link.
        if (item2.getEnclosure() != null && item2.getEnclosure().getUrl() != null) {
            String url2 = Utils.generateImageLink(item2.getEnclosure().getUrl(), item2.getLink());
            //Picture
            Glide.with(context)
                    .load(url2)
                    .crossFade()
                    .error(R.drawable.no_image_placeholder)
                    .into(image2);
        } else {
            // Load a null url because if there is no image from the service, we want the Glide to load the place holder picture
            Glide.with(context)
                    .load((String) null)
                    .crossFade()
                    .error(R.drawable.no_image_placeholder)
                    .into(image2);
        }

        //pub date
        if (item2.getPubDate() != null) {
            // Date and title of the right column are set only when present, keeping the layout
            // defaults otherwise.
            pub_date2.setText(Utils.formatPubDate(item2.getPubDate()));
        }

        //Title
        if (item2.getTitle() != null) {
            title2.setText(Html.fromHtml(item2.getTitle()));
        }
    }
}
