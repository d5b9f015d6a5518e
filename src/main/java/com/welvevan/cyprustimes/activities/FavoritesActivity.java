/*
 * Lists the favourited items read from the database on every resume. On a phone,
 * FavoritesArrayAdapter shows one item per list row. On a tablet, TupleFactory groups the
 * favourites into tuples and the inner FavoritesTabletArrayAdapter draws each tuple as a row of up
 * to two cards. Tapping any entry first broadcasts the current favourites as an Rss under the
 * favourites key with ONLINE status, then opens the item's link through Utils.goToWeb. The screen
 * name and toolbar title come from a remote-config value keyed by the base title key plus the
 * favourites key.
 */
package com.welvevan.cyprustimes.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.welvevan.cyprustimes.R;
import com.welvevan.cyprustimes.components.Cache;
import com.welvevan.cyprustimes.components.JsonFetcher;
import com.welvevan.cyprustimes.models.Channel;
import com.welvevan.cyprustimes.models.Item;
import com.welvevan.cyprustimes.models.Rss;
import com.welvevan.cyprustimes.utils.Constants;
import com.welvevan.cyprustimes.utils.FavoritesArrayAdapter;
import com.welvevan.cyprustimes.utils.ItemWrapper;
import com.welvevan.cyprustimes.utils.Tuple;
import com.welvevan.cyprustimes.utils.TupleFactory;
import com.welvevan.cyprustimes.utils.Utils;
import com.welvevan.cyprustimes.utils.Wrapper;

import java.util.ArrayList;
import java.util.List;

public class FavoritesActivity extends BaseActivity {
    /**
     * Reloaded in onResume and read by broadcast and by every click listener, so taps act on the
     * list loaded at the last resume.
     */
    private ArrayList<Item> favorites;
    private ListView listView;
    private ArrayAdapter adapter;
    private LinearLayout errorView;

    private void loadItems() {
        // Phones get a list-level item click listener, while tablets set click listeners on each
        // card inside the row views instead.
        if (Utils.isTablet(FavoritesActivity.this)) {
            TupleFactory tupleFactory = new TupleFactory(FavoritesActivity.this);
            // Each tuple becomes one row; initDoubleRow draws its first two wrappers, or only the
            // first when it holds fewer than two.
            List<Tuple> tuples = tupleFactory.createTabletFavoritesTuples(favorites);
            adapter = new FavoritesTabletArrayAdapter(FavoritesActivity.this, tuples);
            listView.setAdapter(adapter);
            listView.setDivider(null);
        } else {
            adapter = new FavoritesArrayAdapter(this, favorites);
            listView.setDivider(null);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The broadcast goes out before the link is opened, so subscribers to the
                    // favourites key get the list at the moment of the tap.
                    broadcast();
                    // A null list or a null entry at the tapped position passes a null link on to
                    // goToWeb.
                    Utils.goToWeb(FavoritesActivity.this, favorites != null && favorites.get(position) != null ? favorites.get(position).getLink() : null);
                }
            });
        }
    }

    private void broadcast() {
        // The favourites are wrapped in a new Channel and Rss so they can go through the same
        // broadcast path as fetched feeds.
        Rss favoritesRss = new Rss();
        Channel channel = new Channel();
        channel.setItems(favorites);
        favoritesRss.setChannel(channel);
        JsonFetcher.broadcast(getString(R.string.favorites_key), favoritesRss, Constants.DataStatus.ONLINE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so favourites added or removed elsewhere show up on return. An
        // empty list shows the error view and hides the list; a later non-empty one shows it again.
        favorites = Cache.getDbClient().getAllFavorites();
        // An empty list shows the error view and hides the list; a non-empty one reverses this and
        // rebuilds the adapter.
        if (favorites.size() > 0) {
            errorView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            loadItems();
        } else {
            errorView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        listView = findViewById(R.id.list);
        errorView = findViewById(R.id.errorView);
        // The screen name is the remote-config string stored under the base title key joined with
        // the favourites key.
        super.sendScreenView(Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.favorites_key)));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getSupportActionBar().setTitle(Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_title_key) + getString(R.string.favorites_key)));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class FavoritesTabletArrayAdapter extends ArrayAdapter<Tuple> {
        private String rssKey;
        private Context context;

        public FavoritesTabletArrayAdapter(Context context, List<Tuple> tuples) {
            // The layout passed here is not used for rows; getView inflates its own.
            super(context, R.layout.tablet_landscape_double_row, tuples);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast expects the adapter to have been built with an Activity context, as
            // loadItems does with FavoritesActivity.this.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            Tuple tuple = getItem(position);
            // A fresh row is inflated on every call, so nothing from an earlier row carries over,
            // such as a hidden second card.
            View view = inflater.inflate(R.layout.tablet_landscape_double_row, parent, false);
            initDoubleRow(view, tuple);
            return view;
        }

        private void initDoubleRow(View view, Tuple rowItems) {
            // With two or more wrappers only the first two are drawn; with fewer, the second card
            // is hidden and the tuple is expected to hold at least one wrapper.
            if (rowItems.getItems().size() >= 2) {
                Wrapper wrapper = rowItems.getItems().get(0);
                Wrapper wrapper2 = rowItems.getItems().get(1);

                // If either wrapper is not an ItemWrapper, the row stays as it was inflated, with
                // no data and no click listeners.
                if (wrapper instanceof ItemWrapper && wrapper2 instanceof ItemWrapper) {
                    final ItemWrapper firstItemWrapper = (ItemWrapper) wrapper;
                    final ItemWrapper secondItemWrapper = (ItemWrapper) wrapper2;

                    ImageView featuredImage1 = view.findViewById(R.id.image1);
                    TextView featuredTitle1 = view.findViewById(R.id.title1);
                    TextView featuredPubDate1 = view.findViewById(R.id.pub_date1);
                    LinearLayout firstContainer = view.findViewById(R.id.container1);

                    ImageView featuredImage2 = view.findViewById(R.id.image2);
                    TextView featuredTitle2 = view.findViewById(R.id.title2);
                    TextView featuredPubDate2 = view.findViewById(R.id.pub_date2);
                    LinearLayout secondContainer = view.findViewById(R.id.container2);

                    // Each card opens its own item's link after the same favourites broadcast used
                    // on phones.
                    firstContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            broadcast();
                            Utils.goToWeb(FavoritesActivity.this, firstItemWrapper != null && firstItemWrapper.getItem() != null ? firstItemWrapper.getItem().getLink() : null);
                        }
                    });

                    secondContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            broadcast();
                            Utils.goToWeb(FavoritesActivity.this, secondItemWrapper != null && secondItemWrapper.getItem() != null ? secondItemWrapper.getItem().getLink() : null);
                        }
                    });

                    final Item item1 = firstItemWrapper.getItem();
                    final Item item2 = secondItemWrapper.getItem();

                    // The image URL is built from the enclosure URL and the item link; with no
                    // enclosure, a null model is loaded with the same error drawable, so the
                    // placeholder shows instead.
                    if (item1.getEnclosure() != null && item1.getEnclosure().getUrl() != null) {
                        String url = Utils.generateImageLink(item1.getEnclosure().getUrl(), item1.getLink());
                        Glide.with(context).load(url)
                                .crossFade()
                                .error(R.drawable.no_image_placeholder)
                                .into(featuredImage1);
                    } else {
                        Glide.with(context).load((String) null)
                                .crossFade()
                                .error(R.drawable.no_image_placeholder)
                                .into(featuredImage1);
                    }
                    // A missing date or title leaves the text view as it was inflated.
                    if (item1.getPubDate() != null)
                        featuredPubDate1.setText(Utils.formatPubDate(item1.getPubDate()));
                    if (item1.getTitle() != null)
                        featuredTitle1.setText(Html.fromHtml(item1.getTitle()));

                    if (item2.getEnclosure() != null && item2.getEnclosure().getUrl() != null) {
                        String url = Utils.generateImageLink(item2.getEnclosure().getUrl(), item2.getLink());
                        Glide.with(context).load(url)
                                .crossFade()
                                .error(R.drawable.no_image_placeholder)
                                .into(featuredImage2);
                    } else {
                        Glide.with(context).load((String) null)
                                .crossFade()
                                .error(R.drawable.no_image_placeholder)
                                .into(featuredImage2);
                    }
                    if (item2.getPubDate() != null)
                        featuredPubDate2.setText(Utils.formatPubDate(item2.getPubDate()));
                    if (item2.getTitle() != null)
                        featuredTitle2.setText(Html.fromHtml(item2.getTitle()));
                }
            } else {
                // A tuple with a single item hides the second card and fills only the first, in
                // the same way as above.
                CardView cardView2 = view.findViewById(R.id.card_view2);
                cardView2.setVisibility(View.GONE);
                Wrapper wrapper = rowItems.getItems().get(0);
                if (wrapper instanceof ItemWrapper) {
                    final ItemWrapper itemWrapper = (ItemWrapper) wrapper;

                    ImageView featuredImage1 = view.findViewById(R.id.image1);
                    TextView featuredTitle1 = view.findViewById(R.id.title1);
                    TextView featuredPubDate1 = view.findViewById(R.id.pub_date1);
                    LinearLayout container = view.findViewById(R.id.container1);

                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            broadcast();
                            // The click opens this single item's link, or passes null when the
                            // wrapper holds no item.
                            Utils.goToWeb(FavoritesActivity.this, itemWrapper != null && itemWrapper.getItem() != null ? itemWrapper.getItem().getLink() : null);
                        }
                    });

                    final Item item = itemWrapper.getItem();

                    if (item.getEnclosure() != null && item.getEnclosure().getUrl() != null) {
                        String url = Utils.generateImageLink(item.getEnclosure().getUrl(), item.getLink());
                        Glide.with(context).load(url)
                                .crossFade()
                                .error(R.drawable.no_image_placeholder)
                                .into(featuredImage1);
                    } else {
                        Glide.with(context).load((String) null)
                                .crossFade()
                                .error(R.drawable.no_image_placeholder)
                                .into(featuredImage1);
                    }
                    if (item.getPubDate() != null)
                        featuredPubDate1.setText(Utils.formatPubDate(item.getPubDate()));
                    if (item.getTitle() != null)
                        featuredTitle1.setText(Html.fromHtml(item.getTitle()));
                }
            }
        }
    }
}
