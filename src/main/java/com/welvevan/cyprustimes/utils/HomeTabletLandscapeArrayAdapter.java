/*
 * Turns a list of Tuple entries into the rows of the home news list on a landscape tablet. getView
 * reads the type of the first Wrapper in each tuple, inflates one of four layouts (three-article
 * header, two-article row, ad banner, section heading) and passes the new view to the matching
 * init method. Article rows bind each ItemWrapper's Item to a Glide-loaded image, an HTML-parsed
 * title and a formatted date, and hand the item's link to Utils.goToWeb on tap. Ad rows build a
 * PublisherAdView at run time and show or hide a placeholder from its load callbacks. Section rows
 * create and start a JsonFetcher for the section feed, then open CategoryListActivity.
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
 * This class is the adapter for the home list view on tablets in landscape orientation
 */
public class HomeTabletLandscapeArrayAdapter extends ArrayAdapter<Tuple> {

    private static final String TAG = "HomeTabletLandscapeArrayAdapter";
    /**
     * Used for Glide requests, string lookups, dp conversion and starting activities; because
     * getView casts getContext() to Activity, the context passed in must be an Activity.
     */
    private final Context context;
    private String rssKey;

    public HomeTabletLandscapeArrayAdapter(Context context, List<Tuple> list, String rssKey) {
        super(context, R.layout.single_row, list);
        this.context = context;
        this.rssKey = rssKey;
    }

    @Override
    public int getCount() {
        // One list row per Tuple, so a tuple holding three articles still counts as a single row.
        return super.getCount();
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        // The cast throws ClassCastException if the adapter was built with a non-Activity context.
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();

        Tuple tuple = getItem(position);
        // Only the first wrapper's type picks the layout, so every tuple needs at least one
        // wrapper; an empty tuple throws IndexOutOfBoundsException here.
        Constants.ItemType itemType = tuple.getItems().get(0).getType();

        // Each handled case inflates a fresh view and ignores the recycled rowView; a type with no
        // case here, such as HEADER_ROW, returns rowView unchanged.
        switch (itemType) {

            case TRIPLE_HEADER_ROW:
                Log.d(TAG, "Triple Header row");
                // Passing parent with attachToRoot false gives the row layout params from the list
                // without adding it, since the ListView attaches returned views itself.
                rowView = inflater.inflate(R.layout.tablet_landscape_triple_header_row, parent, false);
                initTripleHeaderRow(rowView, tuple);
                break;
            case DOUBLE_ROW:
                Log.d(TAG, "Double row");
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

        // Ad rows use a single wrapper; any other type leaves the inflated ad layout as it is,
        // with no ad view added.
        Wrapper wrapper = tuple.getItems().get(0);

        if (!(wrapper instanceof AdWrapper)) {
            return;
        }

        final AdWrapper adWrapper = (AdWrapper) wrapper;

        RelativeLayout frame = view.findViewById(R.id.frame);
        final ImageView placeholder = view.findViewById(R.id.placeholder);

        // Create the DFP ad
        PublisherAdView adView = new PublisherAdView(context);
        // The unit id and ad size are both set before loadAd at the end, which the ad view needs
        // before it can make a request.
        adView.setAdUnitId(adWrapper.getAdUnitId());

        // Position the ad view on the base layout
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // 8 dp of space above and below the banner, converted to pixels so the gap scales with
        // screen density.
        params.setMargins(0, (int) Utils.convertDpToPixel(8, context), 0, (int) Utils.convertDpToPixel(8, context));
        adView.setLayoutParams(params);
        // The frame was just inflated for this row, so it holds only this one ad view.
        frame.addView(adView);

        // LEADERBOARD is a 728 by 90 dp banner, the same shape as the no_ad_placeholder_728_90
        // image shown on failure.
        adView.setAdSizes(AdSize.LEADERBOARD);

        // The listener is attached before loadAd so neither callback can be missed.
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
                // On failure the placeholder is switched to the fallback banner and made visible,
                // whatever errorCode was reported.
                placeholder.setImageResource(R.drawable.no_ad_placeholder_728_90);
                placeholder.setVisibility(View.VISIBLE);

            }
        });

        // Initiate the first network request.
        adView.loadAd(new PublisherAdRequest.Builder().build());
    }

    private void initSectionRow(View view, Tuple tuple) {

        Wrapper wrapper = tuple.getItems().get(0);
        // Section rows also use a single wrapper; a wrong type leaves the title and click handler
        // unset.
        if (!(wrapper instanceof SectionWrapper)) {
            return;
        }
        final SectionWrapper sectionWrapper = (SectionWrapper) wrapper;

        TextView title = view.findViewById(R.id.tv);
        ImageView meridian = view.findViewById(R.id.meridian_logo);

        // The logo view is optional in section_row, so a layout without it is skipped.
        if (meridian != null) {
            // The logo shows only for the section whose rssKey equals the athlitika_key string
            // resource; every other section hides it.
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

                // A JsonFetcher for the section's key and feed URL is created and started on every
                // tap, before the category screen is launched.
                JsonFetcher fetcher = new JsonFetcher<>(context, sectionWrapper.getRssKey());
                fetcher.fetch(sectionWrapper.getRssUrl());

                // The intent names CategoryListActivity through the application context but is
                // started from the adapter's Activity context, so no new-task flag is needed.
                Intent intent = new Intent(context.getApplicationContext(), CategoryListActivity.class);
                // These three extras are the only data handed to the category screen; renaming a
                // key here means renaming it wherever the extras are read.
                intent.putExtra("categoryTitle", sectionWrapper.getTitle());
                intent.putExtra("rssKey", sectionWrapper.getRssKey());
                intent.putExtra("rssUrl", sectionWrapper.getRssUrl());
                context.startActivity(intent);
            }
        });

        // The section title is set as plain text, unlike article titles, which go through
        // Html.fromHtml.
        title.setText(sectionWrapper.getTitle());
    }

    private void initTripleHeaderRow(View view, Tuple tuple) {

        // The tuple must hold at least three wrappers; a shorter one throws
        // IndexOutOfBoundsException in these lookups.
        Wrapper wrapper1 = tuple.getItems().get(0);
        Wrapper wrapper2 = tuple.getItems().get(1);
        Wrapper wrapper3 = tuple.getItems().get(2);
        // All three must be ItemWrapper or the whole row stays unbound; entries after the third
        // are ignored.
        if (!(wrapper1 instanceof ItemWrapper) || !(wrapper2 instanceof ItemWrapper) || !(wrapper3 instanceof ItemWrapper)) {
            return;
        }

        // First Item
        final ItemWrapper firstItemWrapper = (ItemWrapper) wrapper1;
        // Second Item
        final ItemWrapper secondItemWrapper = (ItemWrapper) wrapper2;
        // Third Item
        final ItemWrapper thirdItemWrapper = (ItemWrapper) wrapper3;

        Item item1 = firstItemWrapper.getItem();
        Item item2 = secondItemWrapper.getItem();
        Item item3 = thirdItemWrapper.getItem();

        ImageView image1 = view.findViewById(R.id.image1);
        TextView title1 = view.findViewById(R.id.title1);
        TextView pub_date1 = view.findViewById(R.id.pub_date1);

        RelativeLayout container1 = view.findViewById(R.id.container1);
        // The link is read when the tap happens; a wrapper with no item passes null to
        // Utils.goToWeb.
        container1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.goToWeb(context, firstItemWrapper != null && firstItemWrapper.getItem() != null ? firstItemWrapper.getItem().getLink() : null);
            }
        });

        // An image URL is built from the enclosure URL and the article link only when both the
        // enclosure and its URL exist; otherwise the branch below lets Glide fall back to the
        // placeholder.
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

        //Title
        if (item1.getTitle() != null) {
            // Parsing as HTML turns entities and inline tags in feed titles into text and styling
            // instead of raw markup.
            title1.setText(Html.fromHtml(item1.getTitle()));
        }

        // pub date
        if (item1.getPubDate() != null) {
            // A missing date leaves the view with whatever text the layout gives it.
            pub_date1.setText(Utils.formatPubDate(item1.getPubDate()));
        }

        /**
         * Mid Item
         */

        ImageView image2 = view.findViewById(R.id.image2);
        TextView title2 = view.findViewById(R.id.title2);
        TextView pub_date2 = view.findViewById(R.id.pub_date2);

        // container1 is a RelativeLayout but the other two are LinearLayouts; each declared type
        // must match the view in tablet_landscape_triple_header_row or the assignment throws
        // ClassCastException.
        LinearLayout container2 = view.findViewById(R.id.container2);
        container2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.goToWeb(context, secondItemWrapper != null && secondItemWrapper.getItem() != null ? secondItemWrapper.getItem().getLink() : null);
            }
        });

        // The middle article follows the same rule as the first: a generated URL when the
        // enclosure has one, else the placeholder.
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

        //Title
        if (item2.getTitle() != null) {
            title2.setText(Html.fromHtml(item2.getTitle()));
        }

        //pub date
        if (item2.getPubDate() != null) {
            pub_date2.setText(Utils.formatPubDate(item2.getPubDate()));
        }

        /**
         * Third Item
         */

        ImageView image3 = view.findViewById(R.id.image3);
        TextView title3 = view.findViewById(R.id.title3);
        TextView pub_date3 = view.findViewById(R.id.pub_date3);

        LinearLayout container3 = view.findViewById(R.id.container3);
        container3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.goToWeb(context, thirdItemWrapper != null && thirdItemWrapper.getItem() != null ? thirdItemWrapper.getItem().getLink() : null);
            }
        });

        // The third article repeats the image, title and date binding of the first two, so a
        // change to one column's binding needs the same change in all three.
        if (item3.getEnclosure() != null && item3.getEnclosure().getUrl() != null) {

            String url3 = Utils.generateImageLink(item3.getEnclosure().getUrl(), item3.getLink());

            //Picture
            Glide.with(context)
                    .load(url3)
                    .crossFade()
                    .error(R.drawable.no_image_placeholder)
                    .into(image3);
        } else {
            // Load a null url because if there is no image from the service, we want the Glide to load the place holder picture
            Glide.with(context)
                    .load((String) null)
                    .crossFade()
                    .error(R.drawable.no_image_placeholder)
                    .into(image3);
        }

        //Title
        if (item3.getTitle() != null) {
            title3.setText(Html.fromHtml(item3.getTitle()));
        }

        //pub date
        if (item3.getPubDate() != null) {
            pub_date3.setText(Utils.formatPubDate(item3.getPubDate()));
        }
    }

    private void initDoubleRow(View view, Tuple tuple) {

        // The tuple must hold at least two wrappers; the first one's DOUBLE_ROW type chose this
        // layout.
        Wrapper wrapper1 = tuple.getItems().get(0);
        Wrapper wrapper2 = tuple.getItems().get(1);
        // Both must be ItemWrapper, otherwise neither column is bound and the row shows its layout
        // defaults.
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
        // Here both containers are LinearLayouts, matching the views in
        // tablet_landscape_double_row.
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
        // Like the first column, the second reads its link at tap time and passes null when its
        // wrapper holds no item.
        container2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.goToWeb(context, secondItemWrapper != null && secondItemWrapper.getItem() != null ? secondItemWrapper.getItem().getLink() : null);
            }
        });

        Item item1 = firstItemWrapper.getItem();
        Item item2 = secondItemWrapper.getItem();

        // The left column's image, date and title are bound first, then the right column's;
        // neither column's binding depends on the other.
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
            pub_date2.setText(Utils.formatPubDate(item2.getPubDate()));
        }

        //Title
        if (item2.getTitle() != null) {
            title2.setText(Html.fromHtml(item2.getTitle()));
        }
    }
}
