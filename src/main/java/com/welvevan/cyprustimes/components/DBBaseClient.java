/*
 * Stores RSS channels, their items and each item's image and video galleries in a local SQLite
 * database, and rebuilds the model objects from those rows. Items point to their channel through a
 * channelLink column, and Image and Video rows point to an item through itemLink. The Item,
 * Favorite and History tables all share those gallery rows, so each delete path checks the other
 * tables before it removes an item's images or videos. History is held to historyThreshold rows
 * and SearchHistory to 50 rows: before each insert, the row with the lowest ROWID is evicted.
 * Every method works through the single db handle opened in the constructor, and destroy closes
 * it.
 */
package com.welvevan.cyprustimes.components;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvevan.cyprustimes.models.Channel;
import com.welvevan.cyprustimes.models.Enclosure;
import com.welvevan.cyprustimes.models.Image;
import com.welvevan.cyprustimes.models.Item;
import com.welvevan.cyprustimes.models.Video;

import java.io.IOException;
import java.util.ArrayList;

/**
 * One instance owns one open database handle, shared by every method through the db field.
 */
public class DBBaseClient {

  /**
   * Log tag for the error paths. Most read methods catch any exception, log it here and return
   * what they have built so far.
   */
  private static final String TAG = DBBaseClient.class.getSimpleName();
  private DBHelper mDbHelper = null;
  private Context mContext = null;
  /**
   * Opened once in the constructor, after the helper has run InitializeDB. Subclasses can issue
   * their own queries through it.
   */
  protected SQLiteDatabase db;
  /**
   * Largest number of History rows markAsRead keeps. setNewThreshold resets it to the same
   * starting value of 20.
   */
  private int historyThreshold = 20;

  /**
   * The order matters here: the helper is built, then InitializeDB runs, and only then is db
   * fetched from the helper. Any failure during initialisation escapes the constructor, so no
   * half-built client is returned.
   */
  public DBBaseClient(Context context) {

    mContext = context;
    // Passes the database file name and a number to the helper. The constructor does not inspect
    // either value.
    mDbHelper = new DBHelper(mContext, "newsdb.sqlite", 3);

    InitializeDatabase();

    db = mDbHelper.getReadableDatabase();
  }

  /**
   * Wraps the helper's checked IOException in an unchecked Error. It returns this, but the
   * constructor ignores that return value.
   */
  private DBBaseClient InitializeDatabase() throws SQLException {

    try {
      mDbHelper.InitializeDB();
    } catch (IOException e) {
      // java.lang.Error is not caught by the catch (Exception) blocks elsewhere, so it reaches
      // whoever created the client.
      throw new Error("Unable To CreateDatabase");
    }

    return this;
  }

  /**
   * After this call the instance must not be used again, because SQLiteDatabase throws
   * IllegalStateException when an operation runs on a closed handle.
   */
  public void destroy() {
    db.close();
  }

  /**
   * The caller's rssKey, not the channel's own title, is stored in the title column.
   * getChannelByTitle must therefore be called with that same key.
   */
  public void insertChannel(Channel channel, String rssKey) {

    ContentValues initialValues;

    initialValues = new ContentValues();
    initialValues.put("title", rssKey);
    initialValues.put("link", channel.getLink());
    initialValues.put("description", channel.getDescription());
    initialValues.put("language", channel.getLanguage());
    initialValues.put("lastBuildDate", channel.getLastBuildDate());
    initialValues.put("image", channel.getImage());
    initialValues.put("copyright", channel.getCopyright());
    initialValues.put("pubDate", channel.getPubDate());
    initialValues.put("category", channel.getCategory());
    initialValues.put("generator", channel.getGenerator());
    initialValues.put("atom", channel.getAtom());
    initialValues.put("atom10", channel.getAtom10());

    // CONFLICT_REPLACE deletes any row that breaks a unique constraint on Channel and then inserts
    // the new row. Storing the same feed again therefore overwrites it only if such a constraint
    // covers the conflicting column.
    db.insertWithOnConflict("Channel", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);

    // Items are tied to the channel's link, not to the rssKey. channel.getItems() must not be
    // null, because the loop iterates it directly.
    for (Item item : channel.getItems()) {
      insertItem(item, channel.getLink());
    }
  }

  /**
   * The channel row and its items are both matched by link. This is the same value insertChannel
   * passed to insertItem as channelLink.
   */
  public void deleteChannel(String link) {
    db.delete("Channel", "link= ?", new String[] { link });

    // Removing the items also removes their galleries, except for galleries whose item link is
    // still in Favorite or History.
    deleteItemsByChannel(link);
  }

  /**
   * The reads are nested: one query for channels, one per channel for items, and two per item for
   * images and videos. For example, 2 channels with 10 items each run 1 + 2 + 2×20 = 43 queries.
   */
  public ArrayList<Channel> getAllChannels() {

    ArrayList<Channel> channels = new ArrayList<Channel>();
    Cursor cursor = null;

    try {

      cursor = db.rawQuery("SELECT * FROM Channel", null);
      if (cursor.moveToFirst()) {
        do {

          Channel c = new Channel();
          c.setTitle(cursor.getString(cursor.getColumnIndex("title")));
          c.setLink(cursor.getString(cursor.getColumnIndex("link")));
          c.setDescription(cursor.getString(cursor.getColumnIndex("description")));
          c.setLanguage(cursor.getString(cursor.getColumnIndex("language")));
          c.setLastBuildDate(cursor.getString(cursor.getColumnIndex("lastBuildDate")));
          c.setImage(cursor.getString(cursor.getColumnIndex("image")));
          c.setCopyright(cursor.getString(cursor.getColumnIndex("copyright")));
          c.setPubDate(cursor.getString(cursor.getColumnIndex("pubDate")));
          c.setCategory(cursor.getString(cursor.getColumnIndex("category")));
          c.setGenerator(cursor.getString(cursor.getColumnIndex("generator")));
          c.setAtom(cursor.getString(cursor.getColumnIndex("atom")));
          c.setAtom10(cursor.getString(cursor.getColumnIndex("atom10")));

          // The items are looked up by the channel's link, which matches the channelLink
          // insertChannel wrote.
          c.setItems(getAllItemsByChannel(c.getLink()));

          channels.add(c);

        } while (cursor.moveToNext());
      }

    } catch (Exception e) {
      // If any row throws, the loop stops. The channels already added are still returned, and the
      // cursor is closed in finally.
      Log.e(TAG, e.getMessage());
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return channels;
  }

  /**
   * Matches the title column, which insertChannel filled with the rssKey. Only the first matching
   * row is read. It returns null when nothing matches. There is no catch block, so a query error
   * reaches the caller, although the cursor is still closed.
   */
  public Channel getChannelByTitle(String title) {

    Channel channel = null;
    Cursor cursor = null;

    try {

      cursor = db.rawQuery("SELECT * FROM Channel WHERE title= ?", new String[] { title });
      if (cursor.moveToFirst()) {

        Channel c = new Channel();
        c.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        c.setLink(cursor.getString(cursor.getColumnIndex("link")));
        c.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        c.setLanguage(cursor.getString(cursor.getColumnIndex("language")));
        c.setLastBuildDate(cursor.getString(cursor.getColumnIndex("lastBuildDate")));
        c.setImage(cursor.getString(cursor.getColumnIndex("image")));
        c.setCopyright(cursor.getString(cursor.getColumnIndex("copyright")));
        c.setPubDate(cursor.getString(cursor.getColumnIndex("pubDate")));
        c.setCategory(cursor.getString(cursor.getColumnIndex("category")));
        c.setGenerator(cursor.getString(cursor.getColumnIndex("generator")));
        c.setAtom(cursor.getString(cursor.getColumnIndex("atom")));
        c.setAtom10(cursor.getString(cursor.getColumnIndex("atom10")));
        c.setItems(getAllItemsByChannel(c.getLink()));

        channel = c;

      }

    } finally {
      if (cursor != null)
        cursor.close();
    }

    return channel;
  }

  /**
   * Writes one Item row linked to channelLink, plus an Image or Video row for each gallery entry,
   * keyed by the item's link.
   */
  public void insertItem(Item itm, String channelLink) {

    // A null item or an item with a null title is skipped silently. No row is written and no
    // gallery is stored.
    if (itm == null)
      return;

    if (itm.getTitle() == null)
      return;

    ContentValues initialValues = null;
    initialValues = new ContentValues();

    initialValues.put("title", itm.getTitle());
    initialValues.put("link", itm.getLink());
    initialValues.put("description", itm.getDescription());
    initialValues.put("pubDate", itm.getPubDate());
    initialValues.put("guid", itm.getGuid());

    // When the item has no enclosure, the enclosure key is left out of the ContentValues, so the
    // column takes whatever default the table gives it.
    if (itm.getEnclosure() != null)
      initialValues.put("enclosure", itm.getEnclosure().getUrl());

    initialValues.put("creator", itm.getCreator());
    initialValues.put("thumbnail", itm.getThumbnail());
    initialValues.put("origLink", itm.getOrigLink());
    initialValues.put("author", itm.getAuthor());
    initialValues.put("category", itm.getCategory());
    initialValues.put("comments", itm.getComments());
    initialValues.put("content", itm.getContent());
    initialValues.put("live", itm.getLive());
    initialValues.put("id", itm.getId());

    // The gallery rows are written before the Item row. They are keyed by itm.getLink(), so items
    // sharing a link also share one gallery.
    if (itm.getImageGallery() != null)
      for (Image img : itm.getImageGallery()) {
        insertImage(img, itm.getLink());
      }

    if (itm.getVideoGallery() != null)
      for (Video video : itm.getVideoGallery()) {
        insertVideo(video, itm.getLink());
      }

    // This link is what getAllItemsByChannel and deleteItemsByChannel filter on.
    initialValues.put("channelLink", channelLink);

    // With a unique constraint on Item, re-saving a feed replaces existing rows instead of adding
    // duplicates.
    db.insertWithOnConflict("Item", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
  }

  /**
   * The links must be read before the Item rows are deleted, because afterwards nothing in Item
   * remains to find them.
   */
  public void deleteItemsByChannel(String channelLink) {

    ArrayList<Item> allItems = new ArrayList<Item>();

    // getAllItemsByChannel also loads each item's galleries, although only the links are used
    // here.
    allItems = getAllItemsByChannel(channelLink);

    db.delete("Item", "channelLink= ?", new String[] { channelLink });

    // Each item's images and videos are removed unless that link also appears in Favorite or
    // History.
    for (Item item : allItems) {
      deleteItemImages(item.getLink());
      deleteItemVideos(item.getLink());
    }

  }

  /**
   * Returns every item across all channels. Each one carries its galleries, and the order is
   * whatever SQLite yields, since there is no ORDER BY.
   */
  public ArrayList<Item> getAllItems() {

    ArrayList<Item> items = new ArrayList<Item>();
    Cursor cursor = null;

    try {

      cursor = db.rawQuery("SELECT * FROM Item", null);
      if (cursor.moveToFirst()) {
        do {

          Item itm = new Item();
          itm.setTitle(cursor.getString(cursor.getColumnIndex("title")));
          itm.setLink(cursor.getString(cursor.getColumnIndex("link")));
          itm.setDescription(cursor.getString(cursor.getColumnIndex("description")));
          itm.setPubDate(cursor.getString(cursor.getColumnIndex("pubDate")));
          itm.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
          // The returned item always gets an Enclosure object, even when the stored URL is null,
          // so callers test getUrl() rather than getEnclosure() for null.
          Enclosure enc = new Enclosure();
          enc.setUrl(cursor.getString(cursor.getColumnIndex("enclosure")));
          itm.setEnclosure(enc);
          itm.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
          itm.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
          itm.setOrigLink(cursor.getString(cursor.getColumnIndex("origLink")));
          itm.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
          itm.setCategory(cursor.getString(cursor.getColumnIndex("category")));
          itm.setComments(cursor.getString(cursor.getColumnIndex("comments")));
          itm.setContent(cursor.getString(cursor.getColumnIndex("content")));
          itm.setLive(cursor.getInt(cursor.getColumnIndex("live")));
          itm.setId(cursor.getString(cursor.getColumnIndex("id")));

          itm.setImageGallery(getAllImagesForItem(itm.getLink()));
          itm.setVideoGallery(getAllVideosForItem(itm.getLink()));

          items.add(itm);

        } while (cursor.moveToNext());
      }

    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return items;
  }

  /**
   * Substring match on title or description. For example, "vote" becomes "%vote%". A % or _ inside
   * the search text acts as a LIKE wildcard, and a null search becomes the literal text "%null%".
   */
  public ArrayList<Item> searchItems(String search) {

    ArrayList<Item> items = new ArrayList<Item>();
    Cursor cursor = null;

    try {
      // SQLite's LIKE ignores case only for ASCII letters by default.
      cursor = db.rawQuery("SELECT * FROM Item WHERE title LIKE ? OR description LIKE ?", new String[] { "%" + search + "%",
        "%" + search + "%" });

      if (cursor.moveToFirst()) {
        do {

          Item itm = new Item();
          itm.setTitle(cursor.getString(cursor.getColumnIndex("title")));
          itm.setLink(cursor.getString(cursor.getColumnIndex("link")));
          itm.setDescription(cursor.getString(cursor.getColumnIndex("description")));
          itm.setPubDate(cursor.getString(cursor.getColumnIndex("pubDate")));
          itm.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
          Enclosure enc = new Enclosure();
          enc.setUrl(cursor.getString(cursor.getColumnIndex("enclosure")));
          itm.setEnclosure(enc);
          itm.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
          itm.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
          itm.setOrigLink(cursor.getString(cursor.getColumnIndex("origLink")));
          itm.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
          itm.setCategory(cursor.getString(cursor.getColumnIndex("category")));
          itm.setComments(cursor.getString(cursor.getColumnIndex("comments")));
          itm.setContent(cursor.getString(cursor.getColumnIndex("content")));
          itm.setLive(cursor.getInt(cursor.getColumnIndex("live")));
          itm.setId(cursor.getString(cursor.getColumnIndex("id")));

          itm.setImageGallery(getAllImagesForItem(itm.getLink()));
          itm.setVideoGallery(getAllVideosForItem(itm.getLink()));

          items.add(itm);

        } while (cursor.moveToNext());
      }

    } catch (Exception e) {
      // Errors here go to the "SearchActivity" tag instead of TAG.
      Log.d("SearchActivity", e.getMessage());
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return items;
  }

  /**
   * Looks up rows by the channel link written in insertItem. It returns an empty list for an
   * unknown link or when the query fails.
   */
  public ArrayList<Item> getAllItemsByChannel(String channelLink) {

    ArrayList<Item> items = new ArrayList<Item>();
    Cursor cursor = null;

    try {
      cursor = db.rawQuery("SELECT * FROM Item WHERE channelLink= ?", new String[] { channelLink });
      if (cursor.moveToFirst()) {
        do {

          Item itm = new Item();
          itm.setTitle(cursor.getString(cursor.getColumnIndex("title")));
          itm.setLink(cursor.getString(cursor.getColumnIndex("link")));
          itm.setDescription(cursor.getString(cursor.getColumnIndex("description")));
          itm.setPubDate(cursor.getString(cursor.getColumnIndex("pubDate")));
          itm.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
          Enclosure enc = new Enclosure();
          enc.setUrl(cursor.getString(cursor.getColumnIndex("enclosure")));
          itm.setEnclosure(enc);
          itm.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
          itm.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
          itm.setOrigLink(cursor.getString(cursor.getColumnIndex("origLink")));
          itm.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
          itm.setCategory(cursor.getString(cursor.getColumnIndex("category")));
          itm.setComments(cursor.getString(cursor.getColumnIndex("comments")));
          itm.setContent(cursor.getString(cursor.getColumnIndex("content")));
          itm.setLive(cursor.getInt(cursor.getColumnIndex("live")));
          itm.setId(cursor.getString(cursor.getColumnIndex("id")));
          itm.setImageGallery(getAllImagesForItem(itm.getLink()));
          itm.setVideoGallery(getAllVideosForItem(itm.getLink()));

          items.add(itm);

        } while (cursor.moveToNext());
      }

    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return items;
  }

  /**
   * Searches the Item table, not History, for rows matching both link and pubDate. It returns null
   * when no row matches.
   */
  public Item getItemByHistory(String link, String pubDate) {

    Item result = null;
    Cursor cursor = null;
    ArrayList<Item> items = new ArrayList<Item>();
    try {
      cursor = db.rawQuery("SELECT * FROM Item WHERE link= ? AND pubDate= ?", new String[] { link, pubDate });
      if (cursor.moveToFirst()) {
        do {

          Item itm = new Item();
          // The last item read is the one returned
          result = itm;
          itm.setTitle(cursor.getString(cursor.getColumnIndex("title")));
          itm.setLink(cursor.getString(cursor.getColumnIndex("link")));
          itm.setDescription(cursor.getString(cursor.getColumnIndex("description")));
          itm.setPubDate(cursor.getString(cursor.getColumnIndex("pubDate")));
          itm.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
          Enclosure enc = new Enclosure();
          enc.setUrl(cursor.getString(cursor.getColumnIndex("enclosure")));
          itm.setEnclosure(enc);
          itm.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
          itm.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
          itm.setOrigLink(cursor.getString(cursor.getColumnIndex("origLink")));
          itm.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
          itm.setCategory(cursor.getString(cursor.getColumnIndex("category")));
          itm.setComments(cursor.getString(cursor.getColumnIndex("comments")));
          itm.setContent(cursor.getString(cursor.getColumnIndex("content")));
          itm.setLive(cursor.getInt(cursor.getColumnIndex("live")));
          itm.setId(cursor.getString(cursor.getColumnIndex("id")));
          itm.setImageGallery(getAllImagesForItem(itm.getLink()));
          itm.setVideoGallery(getAllVideosForItem(itm.getLink()));

          items.add(itm);

        } while (cursor.moveToNext());
      }

    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return result;
  }

  /**
   * Runs a union of Item joined with History. The item's images are deleted only when that query
   * returns no rows at all.
   */
  public void deleteImage(String link) {
    Cursor cursor = null;

    try {

      cursor = db.rawQuery("SELECT * FROM Item LEFT OUTER JOIN History ON History.link=Item.link "
        + "UNION SELECT * FROM History LEFT OUTER JOIN Item ON History.link=Item.link WHERE History.link=? OR History.link= ?",
        new String[] { link, link });

      // Any returned row keeps the images in place. An exception is logged and also deletes
      // nothing.
      if (!cursor.moveToFirst()) {
        db.delete("Image", "itemLink= ?", new String[] { link });
      }

    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    } finally {
      if (cursor != null)
        cursor.close();
    }

  }

  /**
   * Removes every image whose itemLink is in neither Item nor History, so these are images no feed
   * or history entry still needs.
   */
  public void deleteAllFavoriteImages() {
    db.delete("Image", "itemLink NOT IN (SELECT link FROM Item) AND itemLink NOT IN (SELECT link FROM History)", null);
  }

  /**
   * Deletes one item's images unless the link is favourited or in history. Those rows are shared
   * with the Favorite and History entries.
   */
  public void deleteItemImages(String itemLink) {
    db.delete("Image", "itemLink= ? AND itemLink NOT IN (SELECT link FROM Favorite) AND itemLink NOT IN (SELECT link FROM History)",
      new String[] { itemLink });
  }

  /**
   * One gallery image linked to its item by itemLink. With a unique constraint on Image, REPLACE
   * overwrites a duplicate instead of adding one.
   */
  public void insertImage(Image img, String itemLink) {

    ContentValues initialValues = new ContentValues();

    initialValues.put("title", img.getTitle());
    initialValues.put("link", img.getLink());
    initialValues.put("caption", img.getCaption());
    initialValues.put("itemLink", itemLink);

    db.insertWithOnConflict("Image", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
  }

  /**
   * Returns an empty list when the item has no images or the query fails. It never returns null.
   */
  public ArrayList<Image> getAllImagesForItem(String itemLink) {

    ArrayList<Image> images = new ArrayList<Image>();
    Cursor cursor = null;

    try {
      cursor = db.rawQuery("SELECT * FROM Image WHERE itemLink= ?", new String[] { itemLink });
      if (cursor.moveToFirst()) {
        do {

          Image img = new Image();
          img.setTitle(cursor.getString(cursor.getColumnIndex("title")));
          img.setLink(cursor.getString(cursor.getColumnIndex("link")));
          img.setCaption(cursor.getString(cursor.getColumnIndex("caption")));

          images.add(img);

        } while (cursor.moveToNext());
      }

    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return images;
  }

  /**
   * Mirrors insertImage for the Video table.
   */
  public void insertVideo(Video video, String itemLink) {

    ContentValues initialValues = new ContentValues();

    initialValues.put("title", video.getTitle());
    initialValues.put("link", video.getLink());
    initialValues.put("caption", video.getCaption());
    initialValues.put("itemLink", itemLink);

    db.insertWithOnConflict("Video", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
  }

  /**
   * Mirrors getAllImagesForItem: an empty list on no rows or on error.
   */
  public ArrayList<Video> getAllVideosForItem(String itemLink) {

    ArrayList<Video> videos = new ArrayList<Video>();
    Cursor cursor = null;

    try {
      cursor = db.rawQuery("SELECT * FROM Video WHERE itemLink= ?", new String[] { itemLink });
      if (cursor.moveToFirst()) {
        do {

          Video video = new Video();
          video.setTitle(cursor.getString(cursor.getColumnIndex("title")));
          video.setLink(cursor.getString(cursor.getColumnIndex("link")));
          video.setCaption(cursor.getString(cursor.getColumnIndex("caption")));

          videos.add(video);

        } while (cursor.moveToNext());
      }

    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return videos;
  }

  /**
   * Same union check as deleteImage. The videos for the link are deleted only when the query
   * returns no rows.
   */
  public void deleteVideo(String link) {
    Cursor cursor = null;

    try {

      cursor = db.rawQuery("SELECT * FROM Item LEFT OUTER JOIN History ON History.link=Item.link "
        + "UNION SELECT * FROM History LEFT OUTER JOIN Item ON History.link=Item.link WHERE History.link=? OR History.link= ?",
        new String[] { link, link });

      if (!cursor.moveToFirst()) {
        db.delete("Video", "itemLink= ?", new String[] { link });
      }

    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    } finally {
      if (cursor != null)
        cursor.close();
    }

  }

  /**
   * Removes every video whose itemLink is in neither Item nor History.
   */
  public void deleteAllFavoriteVideos() {
    db.delete("Video", "itemLink NOT IN (SELECT link FROM Item) AND itemLink NOT IN (SELECT link FROM History)", null);
  }

  /**
   * Deletes one item's videos unless the link is in Favorite or History.
   */
  public void deleteItemVideos(String itemLink) {
    db.delete("Video", "itemLink= ? AND itemLink NOT IN (SELECT link FROM Favorite) AND itemLink NOT IN (SELECT link FROM History)",
      new String[] { itemLink });
  }

  /**
   * Copies the item into Favorite, including its rssKey, which Item and History rows do not store.
   * No gallery rows are written here; the favourite reuses the Image and Video rows insertItem
   * already stored under the same link.
   */
  public void insertFavorite(Item itm) {

    ContentValues initialValues = new ContentValues();

    initialValues.put("title", itm.getTitle());
    initialValues.put("link", itm.getLink());
    initialValues.put("description", itm.getDescription());
    initialValues.put("pubDate", itm.getPubDate());
    initialValues.put("guid", itm.getGuid());

    if (itm.getEnclosure() != null)
      initialValues.put("enclosure", itm.getEnclosure().getUrl());

    initialValues.put("creator", itm.getCreator());
    initialValues.put("thumbnail", itm.getThumbnail());
    initialValues.put("origLink", itm.getOrigLink());
    initialValues.put("author", itm.getAuthor());
    initialValues.put("category", itm.getCategory());
    initialValues.put("comments", itm.getComments());
    initialValues.put("content", itm.getContent());
    initialValues.put("id", itm.getId());
    initialValues.put("live", itm.getLive());
    initialValues.put("rssKey", itm.getRssKey());

    // If a unique constraint matches, favouriting the same item again replaces its row and gives
    // it a new ROWID, so it moves to the top of getAllFavorites.
    db.insertWithOnConflict("Favorite", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
  }

  /**
   * The Favorite row is removed first, then deleteImage and deleteVideo decide whether the gallery
   * rows go as well.
   */
  public void deleteFavorite(String link) {
    db.delete("Favorite", "link= ?", new String[] { link });

    deleteImage(link);

    deleteVideo(link);

  }

  /**
   * ORDER BY ROWID DESC lists the most recently inserted favourites first.
   */
  public ArrayList<Item> getAllFavorites() {

    ArrayList<Item> favorites = new ArrayList<Item>();
    Cursor cursor = null;

    try {

      cursor = db.rawQuery("SELECT * FROM Favorite ORDER BY ROWID DESC", null);
      if (cursor.moveToFirst()) {
        do {

          Item itm = new Item();
          itm.setTitle(cursor.getString(cursor.getColumnIndex("title")));
          itm.setLink(cursor.getString(cursor.getColumnIndex("link")));
          itm.setDescription(cursor.getString(cursor.getColumnIndex("description")));
          itm.setPubDate(cursor.getString(cursor.getColumnIndex("pubDate")));
          itm.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
          Enclosure enc = new Enclosure();
          enc.setUrl(cursor.getString(cursor.getColumnIndex("enclosure")));
          itm.setEnclosure(enc);
          itm.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
          itm.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
          itm.setOrigLink(cursor.getString(cursor.getColumnIndex("origLink")));
          itm.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
          itm.setCategory(cursor.getString(cursor.getColumnIndex("category")));
          itm.setComments(cursor.getString(cursor.getColumnIndex("comments")));
          itm.setContent(cursor.getString(cursor.getColumnIndex("content")));
          itm.setLive(cursor.getInt(cursor.getColumnIndex("live")));
          itm.setId(cursor.getString(cursor.getColumnIndex("id")));
          // rssKey is read only for favourites, since insertFavorite is the only writer of that
          // column.
          itm.setRssKey(cursor.getString(cursor.getColumnIndex("rssKey")));

          itm.setImageGallery(getAllImagesForItem(itm.getLink()));
          itm.setVideoGallery(getAllVideosForItem(itm.getLink()));

          favorites.add(itm);

        } while (cursor.moveToNext());
      }

    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    } finally {

      if (cursor != null) {
        cursor.close();
      }
    }

    return favorites;
  }

  /**
   * Returns true when at least one Favorite row has this link.
   */
  public boolean isFavorite(String link) {

    Cursor cursor = null;

    try {
      cursor = db.rawQuery("SELECT * FROM Favorite WHERE link= ?", new String[] { link });
      if (!cursor.moveToFirst())
        return false;
      else
        return true;

    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    } finally {
      if (cursor != null)
        cursor.close();
    }

    // Reached only when the query throws, so an error is reported as not favourite.
    return false;
  }

  /**
   * Matches History on the item's id, not its link, so callers must pass the id that markAsRead
   * stored.
   */
  public boolean isRead(String id) {

    Cursor cursor = null;

    try {
      cursor = db.rawQuery("SELECT * FROM History WHERE id= ?", new String[] { id });
      if (!cursor.moveToFirst()) {
        if (cursor != null)
          cursor.close();
        return false;
      } else {
        if (cursor != null)
          cursor.close();
        return true;

      }

    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return false;
  }

  /**
   * Newest first, by ROWID. An entry that was replaced by a later markAsRead moves to the front.
   */
  public ArrayList<Item> getAllHistory() {

    ArrayList<Item> history = new ArrayList<Item>();
    Cursor cursor = null;

    try {

      cursor = db.rawQuery("SELECT * FROM History ORDER BY ROWID DESC", null);
      if (cursor.moveToFirst()) {
        do {

          Item itm = new Item();
          itm.setTitle(cursor.getString(cursor.getColumnIndex("title")));
          itm.setLink(cursor.getString(cursor.getColumnIndex("link")));
          itm.setDescription(cursor.getString(cursor.getColumnIndex("description")));
          itm.setPubDate(cursor.getString(cursor.getColumnIndex("pubDate")));
          itm.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
          Enclosure enc = new Enclosure();
          enc.setUrl(cursor.getString(cursor.getColumnIndex("enclosure")));
          itm.setEnclosure(enc);
          itm.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
          itm.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
          itm.setOrigLink(cursor.getString(cursor.getColumnIndex("origLink")));
          itm.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
          itm.setCategory(cursor.getString(cursor.getColumnIndex("category")));
          itm.setComments(cursor.getString(cursor.getColumnIndex("comments")));
          itm.setContent(cursor.getString(cursor.getColumnIndex("content")));
          itm.setLive(cursor.getInt(cursor.getColumnIndex("live")));
          itm.setId(cursor.getString(cursor.getColumnIndex("id")));

          itm.setImageGallery(getAllImagesForItem(itm.getLink()));
          itm.setVideoGallery(getAllVideosForItem(itm.getLink()));

          history.add(itm);

        } while (cursor.moveToNext());
      }

    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return history;
  }

  /**
   * Puts the limit back to 20, the same value the field starts with.
   */
  public void setNewThreshold() {
    this.historyThreshold = 20;
  }

  /**
   * Evicts the oldest History row when the table is full, then stores the item. This keeps History
   * at or below historyThreshold rows.
   */
  public void markAsRead(Item item) {

    // For example, with 20 rows and a limit of 20, one row is deleted (leaving 19) and the insert
    // brings it back to 20. If the insert replaces an existing row, the count ends at 19.
    if (this.getHistoryCount() >= historyThreshold)
      this.deleteOldestHistoryItem();

    ContentValues initialValues = new ContentValues();

    initialValues.put("title", item.getTitle());
    initialValues.put("link", item.getLink());
    initialValues.put("description", item.getDescription());
    initialValues.put("pubDate", item.getPubDate());
    initialValues.put("guid", item.getGuid());

    if (item.getEnclosure() != null)
      initialValues.put("enclosure", item.getEnclosure().getUrl());

    initialValues.put("creator", item.getCreator());
    initialValues.put("thumbnail", item.getThumbnail());
    initialValues.put("origLink", item.getOrigLink());
    initialValues.put("author", item.getAuthor());
    initialValues.put("category", item.getCategory());
    initialValues.put("comments", item.getComments());
    initialValues.put("content", item.getContent());
    initialValues.put("id", item.getId());
    initialValues.put("live", item.getLive());

    // With a unique constraint on History, marking an already read item again replaces its row and
    // moves it to the newest position.
    db.insertWithOnConflict("History", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
  }

  /**
   * Empties History, then removes gallery rows whose link is in neither Item nor Favorite.
   * Galleries still used by a feed item or a favourite are kept.
   */
  public void clearHistory() {
    db.delete("History", null, null);

    db.delete("Image", "itemLink NOT IN (SELECT link FROM Item) AND itemLink NOT IN (SELECT link FROM Favorite)", null);

    db.delete("Video", "itemLink NOT IN (SELECT link FROM Item) AND itemLink NOT IN (SELECT link FROM Favorite)", null);
  }

  /**
   * Counts rows by loading a SELECT * cursor. It returns 0 if the query fails, which lets
   * markAsRead insert without evicting.
   */
  private int getHistoryCount() {
    Cursor cursor = null;
    int historyCount = 0;

    try {

      cursor = db.rawQuery("SELECT * FROM History", null);
      historyCount = cursor.getCount();

    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return historyCount;
  }

  /**
   * The oldest row's link is read before that row is deleted, because the gallery cleanup needs
   * the link and the row is gone afterwards.
   */
  private void deleteOldestHistoryItem() {
    String oldestHistoryLink = null;
    Cursor cursor = null;

    try {
      // The subquery picks the single lowest ROWID, which is the earliest inserted row still
      // present.
      cursor = db.rawQuery("SELECT link FROM History WHERE ROWID IN (SELECT ROWID FROM History ORDER BY ROWID ASC LIMIT 1)", null);

      if (cursor.moveToFirst()) {
        oldestHistoryLink = cursor.getString(cursor.getColumnIndex("link"));
      }

    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    } finally {
      if (cursor != null)
        cursor.close();
    }

    // On an empty table this deletes nothing, oldestHistoryLink stays null, and no gallery cleanup
    // happens.
    db.delete("History", "ROWID IN (SELECT ROWID FROM History ORDER BY ROWID ASC LIMIT 1)", null);

    // Delete the fetched history item's images
    if (oldestHistoryLink != null) {
      deleteHistoryImage(oldestHistoryLink);

      // Delete the video that was connected to the deleted history item
      deleteHistoryVideo(oldestHistoryLink);
    }
  }

  /**
   * Runs a union of Item joined with Favorite. The images for the link are deleted only when the
   * query returns no rows.
   */
  public void deleteHistoryImage(String link) {
    Cursor cursor = null;

    try {

      cursor = db.rawQuery("SELECT * FROM Item LEFT OUTER JOIN Favorite ON Favorite.link=Item.link "
        + "UNION SELECT * FROM Favorite LEFT OUTER JOIN Item ON Favorite.link=Item.link WHERE Favorite.link=? OR Favorite.link= ?",
        new String[] { link, link });

      if (!cursor.moveToFirst()) {
        db.delete("Image", "itemLink= ?", new String[] { link });
      }

    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    } finally {
      if (cursor != null)
        cursor.close();
    }

  }

  /**
   * Same check as deleteHistoryImage, applied to the Video table.
   */
  public void deleteHistoryVideo(String link) {
    Cursor cursor = null;

    try {

      cursor = db.rawQuery("SELECT * FROM Item LEFT OUTER JOIN Favorite ON Favorite.link=Item.link "
        + "UNION SELECT * FROM Favorite LEFT OUTER JOIN Item ON Favorite.link=Item.link WHERE Favorite.link=? OR Favorite.link= ?",
        new String[] { link, link });

      if (!cursor.moveToFirst()) {
        db.delete("Video", "itemLink= ?", new String[] { link });
      }

    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    } finally {
      if (cursor != null)
        cursor.close();
    }

  }

  /**
   * Clears Favorite, then drops gallery rows that neither Item nor History refers to.
   */
  public void deleteAllFavorites() {
    db.delete("Favorite", null, null);

    deleteAllFavoriteImages();

    deleteAllFavoriteVideos();
  }

  /**
   * Deletes the search entry with the lowest ROWID. On an empty table it deletes nothing.
   */
  private void deleteOldestSearchHistoryItm() {
    db.delete("SearchHistory", "ROWID IN (SELECT ROWID FROM SearchHistory ORDER BY ROWID ASC LIMIT 1)", null);
  }

  /**
   * Returns 0 when the query fails, so addToSearchHistory then inserts without evicting.
   */
  private int getSearchHistoryCount() {
    Cursor cursor = null;
    int searchHistoryCount = 0;

    try {

      cursor = db.rawQuery("SELECT * FROM SearchHistory", null);
      searchHistoryCount = cursor.getCount();

    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return searchHistoryCount;
  }

  /**
   * Returns the stored query strings in the order SQLite yields, since there is no ORDER BY.
   */
  public ArrayList<String> getSearchHistory() {

    ArrayList<String> searches = new ArrayList<String>();
    Cursor cursor = null;

    try {

      cursor = db.rawQuery("SELECT * FROM SearchHistory", null);
      if (cursor.moveToFirst()) {
        do {
          searches.add(cursor.getString(cursor.getColumnIndex("searchQuery")));
        } while (cursor.moveToNext());
      }

    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return searches;

  }

  /**
   * Keeps at most 50 saved searches by evicting the oldest before each insert.
   */
  public void addToSearchHistory(String searchQuery) {
    int MAX_HISTORY_ITEMS = 50;

    // For example, with 50 rows, one is evicted (leaving 49) and the new query brings the count
    // back to 50.
    if (this.getSearchHistoryCount() >= MAX_HISTORY_ITEMS)
      this.deleteOldestSearchHistoryItm();

    ContentValues initialValues = new ContentValues();

    initialValues.put("searchQuery", searchQuery);

    // If searchQuery is unique in the table, repeating a search replaces its row rather than
    // adding a second one.
    db.insertWithOnConflict("SearchHistory", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
  }

  public void deleteSearchHistory() {
    db.delete("SearchHistory", null, null);
  }

  /**
   * Total number of Image rows across all items. It returns 0 if the query fails.
   */
  public int getImageTableSize() {
    Cursor cursor = null;
    int count = 0;

    try {

      cursor = db.rawQuery("SELECT * FROM Image", null);
      count = cursor.getCount();

    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return count;
  }

}
