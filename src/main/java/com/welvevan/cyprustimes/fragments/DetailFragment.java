/*
 * Shows one article on screen: its header image, title, date and HTML body, a strip of video
 * thumbnails, a row of other recent articles and an ad. The article and feed key arrive as
 * fragment arguments and are read in onActivityCreated, which fills every view found in
 * onCreateView. Images inside the body load through getDrawable, which returns a placeholder at
 * once and fills it when the download ends. The recent-articles row is filled later, when the feed
 * registered under rssKey reports through onRssFinished; the subscription lasts from
 * onActivityCreated until onDestroyView.
 */
package com.welvevan.cyprustimes.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.welvevan.cyprustimes.R;
import com.welvevan.cyprustimes.components.Cache;
import com.welvevan.cyprustimes.components.JsonFetcher;
import com.welvevan.cyprustimes.models.Image;
import com.welvevan.cyprustimes.models.Item;
import com.welvevan.cyprustimes.models.Rss;
import com.welvevan.cyprustimes.models.Video;
import com.welvevan.cyprustimes.utils.Constants;
import com.welvevan.cyprustimes.utils.CustomRecyclerView;
import com.welvevan.cyprustimes.utils.ObservableScrollView;
import com.welvevan.cyprustimes.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DetailFragment extends Fragment implements Html.ImageGetter, JsonFetcher.RssListener {

    private static final String TAG = "DetailFragment";

    private ImageView image;
    private TextView title;
    private TextView pubDate;
    private TextView description;
    private CustomRecyclerView videoList;
    private CustomRecyclerView latestArticleList;
    private RelativeLayout adViewContainer;
    private View latestSeparator;
    private View rootView;

    private ObservableScrollView scrollview;

    private FragmentActivity parentActivity;

    private Item item;
    // The videos listed in the gallery, at the same positions as their thumbnails.
    private ArrayList<Video> videosInRecycler;
    private String rssKey;
    private boolean isNotification = false;
    /**
     * Using the following method, we will handle all text view size.
     */
    private void setTextViewSize() {
        // Applies the "font_size" preference, a string holding a number in sp. Tablets get larger
        // offsets: for "14" a tablet shows the body at 18 and the title at 30, a phone the body at
        // 14 and the title at 18. With no stored preference the layout sizes stay as they are.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(parentActivity.getApplicationContext());
        String size = prefs.getString("font_size", null);
        if (size == null) {
            return;
        }
        if (description == null) {
            return;
        }
        int fontSize = Integer.parseInt(size);
        if (Utils.isTablet(parentActivity)) {
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize+4);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize+16);
        } else {
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize+4);
        }
    }

    /**
     * Builds a fragment whose arguments carry the article and feed key; without the flag,
     * onActivityCreated reads isNotification as false.
     */
    public static DetailFragment newInstance(Item selectedItem, String rssKey) {
        DetailFragment fragment = new DetailFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("item", selectedItem);
        arguments.putString("rssKey", rssKey);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Same as the two-argument form, but a true flag makes the header show the fixed breaking-news
     * image instead of loading the article's picture.
     */
    public static DetailFragment newInstance(Item selectedItem, String rssKey, boolean isNotification) {
        DetailFragment fragment = new DetailFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("item", selectedItem);
        arguments.putString("rssKey", rssKey);
        arguments.putBoolean("isNotification", isNotification);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Only inflates and keeps view references; content is filled in onActivityCreated, once
        // the activity exists.
        rootView = inflater.inflate(R.layout.fragment_details, container,false);

        image = rootView.findViewById(R.id.image);
        title = rootView.findViewById(R.id.title);
        pubDate = rootView.findViewById(R.id.pub_date);
        description = rootView.findViewById(R.id.description);
        videoList = rootView.findViewById(R.id.videoList);
        latestArticleList = rootView.findViewById(R.id.latest_article_list);
        adViewContainer = rootView.findViewById(R.id.adViewContainer);
        scrollview = rootView.findViewById(R.id.scrollview);
        latestSeparator = rootView.findViewById(R.id.latest_separator);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Ends the subscription made in onActivityCreated, so the fetcher no longer calls
        // onRssFinished once the views are gone.
        JsonFetcher.unsubscribe(rssKey, this);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Must run before setTextViewSize and everything below, all of which read parentActivity.
        parentActivity = getActivity();
        item = (Item)getArguments().getSerializable("item");
        rssKey = getArguments().getString("rssKey");
        isNotification = getArguments().getBoolean("isNotification");

        setTextViewSize();

        // Registers for the feed under rssKey; the latest-articles row stays empty until
        // onRssFinished runs.
        JsonFetcher.subscribe(rssKey, this);

        if (isNotification) {
            image.setImageResource(R.drawable.breaking_news_image);

        } else if (item.getEnclosure() != null &&  item.getEnclosure().getUrl() != null) {
            // The image address is built from the enclosure URL together with the article link,
            // the same way the body images and the recent-article thumbnails are built.
            String imageLink = Utils.generateImageLink(item.getEnclosure().getUrl(), item.getLink());

            Glide.with(this)
                    .load(imageLink)
                    .crossFade()
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            image.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            // A failed download still leaves the header visible, showing the
                            // placeholder instead.
                            image.setImageResource(R.drawable.no_image_placeholder);
                        }
                    });

        } else {
            // Without a notification flag or an enclosure URL the header image takes no space at
            // all.
            image.setVisibility(View.GONE);
        }

        if (item.getTitle() != null) {
            title.setText(Html.fromHtml(item.getTitle()));
        }

        if (item.getPubDate() != null) {
            pubDate.setText(Utils.formatPubDate(item.getPubDate()));
        }

        if (item.getDescription() != null) {
            // Video markup is stripped first; the remaining img tags are resolved through this
            // fragment's getDrawable, one call per image.
            description.setText(Html.fromHtml(Utils.htmlVideoStrip(item.getDescription()), this, null));
            // Lets links in the body respond to taps.
            description.setMovementMethod(LinkMovementMethod.getInstance());
        }

        ArrayList<Image> itemsInRecycler = new ArrayList<>();
        videosInRecycler = new ArrayList<>();

        if (item.getVideoGallery() != null) {
            // Keeps only videos whose thumbnail can be derived, adding each to both lists at once
            // so their indices stay aligned.
            for (Video vid : item.getVideoGallery()) {
                Log.d("MBaseDetailFragment", "Video url: " + vid.getLink());
                String thumbnail = Utils.getThumbnailFromVideo(vid.getLink());
                if (thumbnail != null && thumbnail.length() > 0) {
                    Image imgItem = new Image();
                    imgItem.setLink(thumbnail);
                    itemsInRecycler.add(imgItem);
                    videosInRecycler.add(vid);
                }
            }
        }

        // Create video gallery in recyclerView
        if (itemsInRecycler.size() > 1) {

            LinearLayoutManager layoutManagerPhotos = new LinearLayoutManager(parentActivity);

            RecyclerView.Adapter adapterPhotos = new VideoRecyclerAdapter(itemsInRecycler);

            videoList.setHasFixedSize(true);
            layoutManagerPhotos.setOrientation(LinearLayoutManager.HORIZONTAL);
            videoList.setLayoutManager(layoutManagerPhotos);
            videoList.setAdapter(adapterPhotos);

        } else {
            videoList.setVisibility(View.GONE);
        }

        LinearLayoutManager layoutManagerLatest = new LinearLayoutManager(parentActivity);
        layoutManagerLatest.setOrientation(LinearLayoutManager.HORIZONTAL);
        latestArticleList.setLayoutManager(layoutManagerLatest);

        // The favorites feed and a missing key never get a latest-articles row; onRssFinished
        // repeats this check.
        if (rssKey == null || rssKey.equals(parentActivity.getString(R.string.favorites_key))) {
            latestArticleList.setVisibility(View.GONE);
            if (latestSeparator != null) {
                latestSeparator.setVisibility(View.GONE);
            }
        }

        // The tap behavior depends on the video count: one video opens directly, several scroll
        // the page to its bottom, and none leave the header without a listener.
        if (itemsInRecycler.size() == 1) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String link = videosInRecycler.get(0).getLink();
                    // Links that are not recognized as full web URLs get a prefix:
                    // protocol-relative ones starting with "//" receive the short prefix, any
                    // other the full prefix. playVideo applies the same rule.
                    if (!Patterns.WEB_URL.matcher(link).matches()) {
                        if (link.startsWith("//")) {
                            link = getString(R.string.http_prefix_simple) + link;
                        } else {
                            link = getString(R.string.http_prefix) + link;
                        }
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(i);
                }
            });
        } else if (itemsInRecycler.size() > 1) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }

        final PublisherAdView adView = new PublisherAdView(parentActivity);
        // The ad unit comes from remote config under a key joined from the base-ad and
        // single-article strings.
        adView.setAdUnitId(Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_ad) + getString(R.string.single_article_key)));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Centers the ad in its container with 8dp above and below.
        params.setMargins(0, (int) Utils.convertDpToPixel(8, parentActivity), 0, (int) Utils.convertDpToPixel(8, parentActivity));
        adView.setLayoutParams(params);

        adViewContainer.addView(adView);
        // Initiate a generic request to load it with an ad
        adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adViewContainer.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On failure the whole container collapses, so no empty box stays on the page.
                adViewContainer.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
            }
        });
        adView.loadAd(new PublisherAdRequest.Builder().build());
    }

    @Override
    public Drawable getDrawable(String source) {
        final BitmapDrawablePlaceHolder result = new BitmapDrawablePlaceHolder();

        String imageLink = Utils.generateImageLink(source, item.getLink());

        Glide.with(this).load(imageLink).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {

                // Scaled to 800px wide first, so the sizes below work from that width.
                Bitmap bitmap = transform(resource);
                BitmapDrawable drawable = new BitmapDrawable(parentActivity.getResources(), bitmap);

                int width = drawable.getIntrinsicWidth();
                int screenWidth = Utils.getScreenWidth(parentActivity);
                // Height that keeps the aspect ratio when stretched to screen width: with an
                // intrinsic 800x450 and a 1080px screen, 1080/800*450 = 607.
                int height = (int) ((float)screenWidth/(float)width * (float)drawable.getIntrinsicHeight());

                if (Utils.isTablet(parentActivity)) {
                    float padding;
                    if (parentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        padding = Utils.convertDpToPixel(60, parentActivity);
                    } else {
                        padding = Utils.convertDpToPixel(120, parentActivity);
                    }

                    // Tablets keep the image at its own width, centered inside the screen width
                    // minus the side padding (60dp each side in portrait, 120dp in landscape). For
                    // a 1600px screen with 120px padding the target is 1360, so an 800px image
                    // spans 280 to 1080.
                    float targetImageWidth = (float) screenWidth - (padding * 2);

                    int left = ((int) targetImageWidth - width) / 2;
                    int right = left + width;

                    drawable.setBounds(left, 0, right, drawable.getIntrinsicHeight());
                    result.setDrawable(drawable);
                    // The placeholder's bounds must match those of the drawable it wraps, since
                    // the text layout sizes the image span from the placeholder.
                    result.setBounds(left, 0, right, drawable.getIntrinsicHeight());
                } else {
                    drawable.setBounds(0, 0, screenWidth, height);
                    result.setDrawable(drawable);
                    result.setBounds(0, 0, screenWidth, height);
                }

                // Setting the same text again forces the TextView to lay out the spans anew with
                // the updated placeholder bounds.
                description.setText(description.getText());
            }

            /**
             * Resizes the image to a width of 800px, keeping its aspect ratio
             * @param source
             * @return Bitmap
             */
            private Bitmap transform(Bitmap source) {
                // Width is always set to 800 and height follows the ratio: 1600x900 gives 0.5625,
                // so 800x450. Smaller images are scaled up the same way.
                int maxWidth = 800;
                int width = source.getWidth();
                int height = source.getHeight();

                double ratio = height / (double) width;
                int targetHeight = (int) (maxWidth * ratio);
                return Bitmap.createScaledBitmap(source, maxWidth, targetHeight, true);
            }
        });

        return result;
    }

    @Override
    public void onRssFinished(Rss rss, Constants.DataStatus dataAvailability) {

        ArrayList<Item> items = null;
        if (dataAvailability.equals(Constants.DataStatus.ONLINE)) {
            // We have latest data online!
            items = new ArrayList<>(rss.getChannel().getItems());

        } else if (dataAvailability.equals(Constants.DataStatus.OFFLINE)) {
            // We don't have latest data, but we have something in cache
            items = new ArrayList<>(rss.getChannel().getItems());
        } else if (dataAvailability.equals(Constants.DataStatus.UNAVAILABLE)) {
            // We don't have latest data and we don't have anything in cache
        }

        if (items == null || items.size() <= 0 || rssKey == null || rssKey.equals(parentActivity.getString(R.string.favorites_key))) {
            latestArticleList.setVisibility(View.GONE);
            return;
        }

        // Each item records its index in the full feed before the list is trimmed, so the values
        // still refer to feed order after removal.
        for (int i=0;i<items.size();i++) {
            items.get(i).setPosition(i);
        }

        List<Item> displayedItems = null;
        // With six or more items the first six are taken and one removed: the current article if
        // its link is among them, else the sixth, so five remain. If links repeat, the last match
        // is removed. With fewer than six items all are shown and none is removed.
        if (items.size() >= 6) {
            // remove the current item from the list, or the last one if it is not there
            displayedItems = items.subList(0, 6);
            int indexToRemove = displayedItems.size()-1;
            for (int i=0;i<displayedItems.size();i++) {
                if (TextUtils.equals(item.getLink(), displayedItems.get(i).getLink())) {
                    indexToRemove = i;
                }
            }
            displayedItems.remove(indexToRemove);
        } else {
            displayedItems = items.subList(0, items.size());
        }

        // The adapter gets its own copy, separate from the sublist view over the local list.
        ArticleRecyclerAdapter adapter = new ArticleRecyclerAdapter(new ArrayList<>(displayedItems));

        latestArticleList.setHasFixedSize(true);
        latestArticleList.setAdapter(adapter);
    }

    /**
     * Holds the thumbnail and play-button views of one gallery cell.
     */
    public static final class VideoRecyclerViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView videoButton;

        public VideoRecyclerViewHolder(View view) {
            super(view);
            image   = view.findViewById(R.id.thumbnail_in_recycler);
            videoButton   = view.findViewById(R.id.videoButton);
        }
    }

    /**
     * Shows one thumbnail per video; its list has the same order and length as videosInRecycler,
     * which playVideo relies on.
     */
    public class VideoRecyclerAdapter extends RecyclerView.Adapter<VideoRecyclerViewHolder> {

        private ArrayList<Image> itemsPhotos;

        public VideoRecyclerAdapter(ArrayList<Image> itemsPhotos) {
            this.itemsPhotos = itemsPhotos;
        }

        @Override
        public int getItemCount() {
            return itemsPhotos.size();
        }

        /**
         * Opens the listed video at the same index, with the same prefixing rule as the header
         * image.
         */
        private void playVideo(int position) {
            String link = videosInRecycler.get(position).getLink();
            if (!Patterns.WEB_URL.matcher(link).matches()) {
                if (link.startsWith("//")) {
                    link = getString(R.string.http_prefix_simple) + link;
                } else {
                    link = getString(R.string.http_prefix) + link;
                }
            }
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(i);
        }

        @Override
        public void onBindViewHolder(final VideoRecyclerViewHolder videoViewHolder, final int position) {

            // A null link leaves the cell without a new image request.
            String itemPhoto = itemsPhotos.get(position).getLink();

            if (itemPhoto != null) {
                Glide.with(parentActivity)
                        .load(itemPhoto)
                        .crossFade()
                        .error(R.drawable.no_image_placeholder)
                        .into(videoViewHolder.image);
            }

            videoViewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time selects the video.
                    VideoRecyclerAdapter.this.playVideo(position);
                }
            });

        }

        @Override
        public VideoRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.
                    from(viewGroup.getContext()).
                    inflate(R.layout.video_gallery_item, viewGroup, false);

            return new VideoRecyclerViewHolder(itemView);
        }
    }

    /**
     * Holds one recent-article card's image, title and card view.
     */
    public static final class ArticleRecyclerViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public CardView cardView;

        public ArticleRecyclerViewHolder(View view) {
            super(view);
            image   = view.findViewById(R.id.image);
            title   = view.findViewById(R.id.title);
            cardView = view.findViewById(R.id.card_view);
        }
    }

    /**
     * Fills the latest-articles row; each card shows a title and picture and, when tapped, opens
     * the article and closes the hosting activity.
     */
    public class ArticleRecyclerAdapter extends RecyclerView.Adapter<ArticleRecyclerViewHolder> {

        private ArrayList<Item> items;

        public ArticleRecyclerAdapter(ArrayList<Item> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(final ArticleRecyclerViewHolder articleViewHolder, int position) {

            // This local item shadows the fragment's own article field inside this method.
            final Item item = items.get(position);

            if (item != null) {

                if (articleViewHolder.title != null && item.getTitle() != null) {
                    articleViewHolder.title.setText(Html.fromHtml(item.getTitle()));
                }

                // An enclosure counts only with a link present, since both feed the image address.
                if (item != null && item.getEnclosure() != null && item.getLink() != null) {
                    String itemPhoto = Utils.generateImageLink(item.getEnclosure().getUrl(), item.getLink());

                    Glide.with(parentActivity)
                            .load(itemPhoto)
                            .crossFade()
                            .error(R.drawable.no_image_placeholder)
                            .into(articleViewHolder.image);
                } else {
                    // Both branches issue a Glide request with the same error drawable, so a
                    // recycled card gets a fresh request either way.
                    Glide.with(parentActivity)
                            .load("")
                            .crossFade()
                            .error(R.drawable.no_image_placeholder)
                            .into(articleViewHolder.image);
                }
            }

            articleViewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the card's link, or null when the item is missing, then finishes the
                    // current activity.
                    Utils.goToWeb(parentActivity, item != null ? item.getLink() : null);
                    parentActivity.finish();
                }
            });
        }

        @Override
        public ArticleRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.latest_article_item, parent, false);

            return new ArticleRecyclerViewHolder(itemView);
        }
    }

    /**
     * The drawable handed to the body text before its image exists. Html spans keep this object,
     * so setDrawable can later swap in the loaded image without rebuilding the text.
     */
    static class BitmapDrawablePlaceHolder extends BitmapDrawable {

        protected Drawable drawable;

        @Override
        public void draw(final Canvas canvas) {
            // Draws nothing until setDrawable has supplied an image.
            if(drawable != null) {
                drawable.draw(canvas);
            }
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }
    }
}
