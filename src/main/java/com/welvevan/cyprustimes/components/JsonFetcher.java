/*
 * Downloads a JSON list of posts, or a single post, over HTTP and turns it into an Rss object
 * holding one Channel of Items. It pushes that result to listeners registered per key in a static
 * map. fetch starts the request, and the RequestLoader then calls back either onSuccess or one of
 * the error methods. onSuccess maps each post, pulls image and video links out of its HTML with
 * Jsoup, and broadcasts the result as ONLINE. Unless fetchOnly is set, it then replaces the stored
 * channel on a background task. Every failure path falls back to the channel stored in the
 * database and broadcasts OFFLINE or UNAVAILABLE.
 */
package com.welvevan.cyprustimes.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.norremex.httpclient.RequestCallbacks;
import com.norremex.httpclient.RequestLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvevan.cyprustimes.R;
import com.welvevan.cyprustimes.models.Channel;
import com.welvevan.cyprustimes.models.Enclosure;
import com.welvevan.cyprustimes.models.Gallery;
import com.welvevan.cyprustimes.models.GalleryItem;
import com.welvevan.cyprustimes.models.Image;
import com.welvevan.cyprustimes.models.Item;
import com.welvevan.cyprustimes.models.ItemViewModel;
import com.welvevan.cyprustimes.models.Rss;
import com.welvevan.cyprustimes.models.Video;
import com.welvevan.cyprustimes.utils.Constants;
import com.welvevan.cyprustimes.utils.RssWrapper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JsonFetcher<T> implements RequestCallbacks {
    private static final String TAG = JsonFetcher.class.getSimpleName();
    /**
     * Shared by all instances, this map holds one RssWrapper per key, carrying the last result,
     * its status and the registered listeners; an entry stays until clearRss removes it.
     */
    private static HashMap<String, RssWrapper> cache = new HashMap<>();
    private static final String altAttr = "alt";
    private static final String srcAttr = "src";
    private static final String imageTag = "img";
    private static final String iframeTag = "iframe";
    private String videoTag = "video";
    private String blockquoteTag = "blockquote";
    private Context context;
    private String rssKey;
    /**
     * When true, onSuccess still broadcasts the result but skips the database write.
     */
    private boolean fetchOnly = false;

    public JsonFetcher(Context context, String rssKey) {
        this.context = context;
        this.rssKey = rssKey;
    }

    public void setFetchOnly(boolean fetchOnly) {
        this.fetchOnly = fetchOnly;
    }

    public interface RssListener {
        void onRssFinished(Rss rss, Constants.DataStatus status);
    }

    /**
     * Reads the channel stored under the key; listeners get it as OFFLINE when one exists, and
     * otherwise get an Rss whose channel is null, marked UNAVAILABLE.
     */
    private void handleFailedDownload(String rssKey) {
        Log.d(TAG, "onFail");
        Channel channel = Cache.getDbClient().getChannelByTitle(rssKey);
        Rss rss = new Rss();
        rss.setChannel(channel);
        if (channel != null)
            broadcast(rssKey, rss, Constants.DataStatus.OFFLINE);
        else
            broadcast(rssKey, rss, Constants.DataStatus.UNAVAILABLE);
    }

    /**
     * Saving is skipped unless the first item has an image gallery; since onSuccess sets that
     * gallery only for items with a description, a feed whose first post has no content is never
     * stored.
     */
    private void saveToDBAsync(final Rss rss, final String rssKey) {
        if (rss == null
                || rss.getChannel() == null
                || rss.getChannel().getItems() == null
                || rss.getChannel().getItems().size() == 0
                || rss.getChannel().getItems().get(0).getImageGallery() == null) {
            Log.e(TAG, "saveToDBAsync Returning");
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Runs off the main thread, deleting the old channel for the key before inserting
                // the new one.
                DBBaseClient dbClient = Cache.getDbClient();
                // delete on DB
                Cache.getDbClient().deleteChannel(rssKey);
                // insert on DB
                Channel channel = rss.getChannel();
                // The key overwrites the channel link before insertion.
                channel.setLink(rssKey);
                dbClient.insertChannel(channel, rssKey);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        }.execute();
    }

    /**
     * A late subscriber gets the last result at once. It also stays registered for later
     * broadcasts until unsubscribe. Subscribing the same listener twice means it is called twice.
     */
    public static void subscribe(String rssKey, RssListener listener) {
        RssWrapper wrapper = cache.get(rssKey);
        if (wrapper == null) {
            wrapper = new RssWrapper();
            cache.put(rssKey, wrapper);
        }
        wrapper.getListeners().add(listener);
        // If has result return immediately
        Rss rss = wrapper.getRss();
        // The stored result and its stored status are replayed only after a broadcast has
        // happened; a wrapper created by subscribe alone has no Rss yet, so nothing is called.
        if (rss != null) {
            listener.onRssFinished(rss, wrapper.getStatus());
        }
    }

    /**
     * Removes one registration of the listener, as a screen does when it is destroyed.
     */
    public static void unsubscribe(String rssKey, RssListener listener) {
        RssWrapper wrapper = cache.get(rssKey);
        if (wrapper != null) {
            // ArrayList.remove(Object) drops only the first equal entry, so a listener subscribed
            // twice must unsubscribe twice.
            wrapper.getListeners().remove(listener);
        }
    }

    /**
     * Stores the result and status before notifying, so a later subscribe replays them. Then calls
     * each non-null listener in registration order, directly on the calling thread.
     */
    public static void broadcast(String rssKey, Rss rss, Constants.DataStatus status) {
        RssWrapper wrapper = cache.get(rssKey);
        if (wrapper == null) {
            wrapper = new RssWrapper();
            cache.put(rssKey, wrapper);
        }
        wrapper.setRss(rss);
        wrapper.setStatus(status);
        cache.put(rssKey, wrapper);

        ArrayList<RssListener> listeners = cache.get(rssKey).getListeners();
        for (int i = 0; i < listeners.size(); i++) {
            RssListener listener = listeners.get(i);
            if (listener != null) {
                listener.onRssFinished(rss, status);
            }
        }
    }

    /**
     * Returns true as soon as a subscribe or broadcast has created an entry for the key, even if
     * no result has arrived yet.
     */
    public static boolean isRssAvailable(String rssKey) {
        return cache.get(rssKey) != null;
    }

    /**
     * Drops both the stored result and every listener for the key; returns whether an entry
     * existed.
     */
    public static boolean clearRss(String rssKey) {
        return cache.remove(rssKey) != null;
    }

    private boolean isConnectionAcceptable() {
        // Determine if only Wifi n/w results are required
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // With the wifi preference off, which is its default, any connection is accepted; with it
        // on, only a connected Wi-Fi network is.
        boolean wifiOnly = sharedPref.getBoolean("wifi", false);
        if (wifiOnly) {
            // Get network info
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return wifiInfo.isConnected();
        } else
            return true;
    }

    /**
     * If the connection is not acceptable, no request is made and listeners get the database
     * fallback at once.
     */
    public void fetch(String dataUrl) {
        // Determine if only Wifi n/w results are required
        if (!isConnectionAcceptable())
            handleFailedDownload(rssKey);
        else {
            RequestLoader requestLoader = new RequestLoader(context, dataUrl, this);
            // Uses a 25000 ms timeout at high priority; the loader reports back through this
            // object's callback methods.
            requestLoader.startGetRequest(25000, Request.Priority.HIGH);
        }
    }

    @Override
    public void onSuccess(Object data) {
        Log.d(TAG, "onSuccess");

        Gson gson = new Gson();

        String json = (String) data;
        try {
            // Recovers UTF-8 text that was decoded as ISO-8859-1. For example, é arrives as the
            // two characters Ã©, whose Latin-1 bytes C3 A9 decode as UTF-8 back to é. The catch
            // can stay empty because Java guarantees both charsets.
            json = new String(json.getBytes("ISO-8859-1"), "UTF-8"); // Encode ISO-8859-1, decode UTF-8
        } catch (UnsupportedEncodingException e) {
        }

        ArrayList<ItemViewModel> items = new ArrayList<>();
        String singleArticleKey = context.getString(R.string.single_article_key);
        // Check which view model to use
        if (rssKey != null && singleArticleKey != null && rssKey.equals(singleArticleKey)) {
            ItemViewModel itemViewModel = gson.fromJson(json, ItemViewModel.class);
            if (itemViewModel != null) {
                items.add(itemViewModel);
            }
        } else {
            items = gson.fromJson(json, new TypeToken<ArrayList<ItemViewModel>>() {
            }.getType());
        }

        Rss rss = new Rss();
        Channel channel = new Channel();

        ArrayList<Item> itemList = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (ItemViewModel itemViewModel : items) {
                Item item = new Item();
                // A null array entry becomes an empty model, so an item is still added for it.
                if (itemViewModel == null) itemViewModel = new ItemViewModel();
                if (itemViewModel.getTitle() != null && itemViewModel.getTitle().getRendered() != null)
                    item.setTitle(itemViewModel.getTitle().getRendered());
                item.setId(String.valueOf(itemViewModel.getId()));
                item.setLink(itemViewModel.getLink());
                if (itemViewModel.getContent() != null && itemViewModel.getContent().getRendered() != null)
                    item.setDescription(itemViewModel.getContent().getRendered());
                item.setPubDate(itemViewModel.getDate());
                if (itemViewModel.getGuid() != null && itemViewModel.getGuid().getRendered() != null)
                    item.setGuid(itemViewModel.getGuid().getRendered());
                // The creator is the first embedded author whose id equals the post's author id;
                // with no match the creator stays unset.
                if (itemViewModel.get_embedded() != null && itemViewModel.get_embedded().getAuthor() != null && itemViewModel.get_embedded().getAuthor().size() > 0) {
                    for (ItemViewModel.AuthorViewModel authorViewModel : itemViewModel.get_embedded().getAuthor()) {
                        if (authorViewModel.getId() == itemViewModel.getAuthor() && authorViewModel.getName() != null) {
                            item.setCreator(authorViewModel.getName());
                            break;
                        }
                    }
                }
                // The enclosure comes from the embedded media whose id matches featured_media; a
                // match without a source URL still gets an enclosure, with no URL.
                if (itemViewModel.get_embedded() != null && itemViewModel.get_embedded().getWp_featuredmedia() != null && itemViewModel.get_embedded().getWp_featuredmedia().size() > 0) {
                    for (ItemViewModel.FeaturedMediaViewModel featuredMedia : itemViewModel.get_embedded().getWp_featuredmedia()) {
                        if (featuredMedia.getId() == itemViewModel.getFeatured_media()) {
                            Enclosure enclosure = new Enclosure();
                            if (featuredMedia.getSource_url() != null)
                                enclosure.setUrl(featuredMedia.getSource_url());
                            item.setEnclosure(enclosure);
                            break;
                        }
                    }
                }
                // Set Image Gallery and Video Gallery from description
                if (item.getDescription() != null) {
                    ArrayList<Image> imageGallery = filterImages(item.getDescription());
                    ArrayList<Video> videoGallery = filterVideos(item.getDescription());
                    item.setImageGallery(imageGallery);
                    item.setVideoGallery(videoGallery);
                    appendGalleryToImageGallery(item);
                }
                itemList.add(item);
            }
        }

        channel.setItems(itemList);
        rss.setChannel(channel);
        // Listeners hear the ONLINE result before the database write is even started.
        broadcast(rssKey, rss, Constants.DataStatus.ONLINE);
        if (!fetchOnly) {
            // save result in db
            saveToDBAsync(rss, rssKey);
        }
    }

    /**
     * Each error callback falls back to the stored channel, so subscribers receive some result on
     * every outcome of a request.
     */
    @Override
    public void onNetworkError(String error) {
        handleFailedDownload(rssKey);
        Log.d(TAG, "onNetworkError: " + error);
    }

    @Override
    public void onServerError(String error) {
        handleFailedDownload(rssKey);
        Log.d(TAG, "onServerError: " + error);
    }

    @Override
    public void onTimeoutError(String error) {
        handleFailedDownload(rssKey);
        Log.d(TAG, "onTimeoutError: " + error);
    }

    @Override
    public void onUnknownError(String error) {
        handleFailedDownload(rssKey);
        Log.d(TAG, "onUnknownError: " + error);
    }

    /**
     * Each img element becomes an Image with its src as the link and its alt as the title; Jsoup's
     * attr gives an empty string for a missing attribute.
     */
    private ArrayList<Image> filterImages(String html) {
        ArrayList<Image> images = new ArrayList<>();
        Document doc = Jsoup.parse(html);
        Elements elements = doc.select(imageTag);
        for (Element img : elements) {
            Image image = new Image();
            image.setLink(img.attr(srcAttr));
            image.setTitle(img.attr(altAttr));
            images.add(image);
        }
        return images;
    }

    /**
     * Collects video links in order: each iframe src, then each source src inside video elements,
     * then at most one link from the first blockquote.
     */
    private ArrayList<Video> filterVideos(String html) {
        ArrayList<Video> videos = new ArrayList<>();
        Document doc = Jsoup.parse(html);

        // Extract video
        Elements iframes = doc.select(iframeTag);
        for (Element iframe : iframes) {
            Video video = new Video();
            video.setLink(iframe.attr(srcAttr));
            videos.add(video);
        }
        Elements videoElements = doc.select(videoTag);
        for (Element videoElement : videoElements) {
            Elements sources = videoElement.select("source");
            if (sources != null) {
                for (Element source : sources) {
                    Video video = new Video();
                    video.setLink(source.attr(srcAttr));
                    videos.add(video);
                }
            }
        }
        // Only the first blockquote's first paragraph is read, and the href of its last anchor is
        // taken; for a paragraph linking to a and then b, only b is added.
        Elements blockquotes = doc.select(blockquoteTag);
        if (blockquotes != null && blockquotes.size() > 0) {
            Elements paragraphs = blockquotes.get(0).select("p");
            if (paragraphs != null && paragraphs.size() > 0) {
                Elements links = paragraphs.get(0).select("a");
                if (links != null && links.size() > 0) {
                    Video video = new Video();
                    video.setLink(links.get(links.size() - 1).attr("href"));
                    videos.add(video);
                }
            }
        }

        return videos;
    }

    /**
     * Turns each gallery entry into an Image, using its enclosure URL as the link and its
     * description as the caption, and adds it to the item's image gallery list.
     */
    private void appendGalleryToImageGallery(Item item) {
        Gallery gallery = item.getGallery();
        if (gallery != null && gallery.getImages() != null) {
            for (GalleryItem galleryItem : gallery.getImages()) {
                Image image = new Image();
                if (galleryItem.getEnclosure() != null && galleryItem.getEnclosure().getUrl() != null)
                    image.setLink(galleryItem.getEnclosure().getUrl());
                image.setCaption(galleryItem.getDescription());
                ArrayList<Image> imageGallery = item.getImageGallery();
                if (imageGallery == null) imageGallery = new ArrayList<>();
                imageGallery.add(image);
            }
        }
    }
}
