/*
 * Static helpers for navigation, video links, article HTML, dates, pixel sizes, image URLs, theme
 * colours and a database copy. Most are independent. generateImageLink goes through encode, and
 * the two video methods share the same id-extraction steps.
 */
package com.welvevan.cyprustimes.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.welvevan.cyprustimes.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * The target activity has to read the extras under exactly the keys pos and rssKey.
     */
    public static void goToDetails(Context context, Class<?> clazz, int pos, String rssKey) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("pos", pos);
        intent.putExtra("rssKey", rssKey);
        context.startActivity(intent);
    }

    public static void goToWeb(Context context, String url) {
        // A null or empty URL silently does nothing.
        if (url != null && url.length() > 0) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(viewIntent);
        }
    }

    /**
     * A URL containing watch yields its v query parameter; any other URL yields its last path
     * segment. For example, a query of v=abc&t=5 gives abc, and a short link ending in /abc?t=5
     * gives abc?t=5, which is then cut to abc below.
     */
    public static String getIdFromVideo(String url) {
        String id;
        boolean isFullYoutube = url.contains("watch");

        if (isFullYoutube) {
            String query;
            try {
                query = new URL(url).getQuery();
                if (query == null)
                    return null;
            } catch (MalformedURLException e) {
                return null;
            }

            String[] params = query.split("&");
            id = null;
            for (String param : params) {
                String[] keyValue = param.split("=");
                // The length check skips a bare v or v= with no value, since split drops trailing
                // empty strings. If v appears more than once, the last value wins.
                if (keyValue[0].equals("v") && keyValue.length > 1) {
                    id = keyValue[1];
                }
            }

            if (id == null || id.length() == 0)
                return null;
        } else {
            // Because split drops trailing empty strings, a URL ending in a slash gives the
            // segment before that slash.
            String[] segments = url.split("/");
            id = segments[segments.length - 1];
        }

        // The question mark is escaped because split takes a regular expression.
        if (id.contains("?"))
            id = id.split("\\?")[0];

        return id;
    }

    public static int getScreenWidth(Activity act) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     * Runs the same id extraction as getIdFromVideo and builds the thumbnail address from the id.
     * It returns null when a watch-style URL has no usable v parameter.
     */
    public static String getThumbnailFromVideo(String url) {
        String id;
        boolean isFullYoutube = url.contains("watch");

        if (isFullYoutube) {
            String query;
            try {
                query = new URL(url).getQuery();
                if (query == null)
                    return null;
            } catch (MalformedURLException e) {
                return null;
            }

            String[] params = query.split("&");
            id = null;
            for (String param : params) {
                String[] keyValue = param.split("=");
                if (keyValue[0].equals("v") && keyValue.length > 1) {
                    id = keyValue[1];
                }
            }

            if (id == null || id.length() == 0)
                return null;
        } else {
            String[] segments = url.split("/");
            id = segments[segments.length - 1];
        }

        Log.d(TAG, "Video id: " + id);

        if (id.contains("?"))
            id = id.split("\\?")[0];

        return "http://img.youtube.com/vi/" + id + "/0.jpg";
    }

    /**
     * Removes script, iframe, blockquote, style and the matching div elements. The result is
     * Jsoup's full document HTML, so the fragment comes back wrapped in html, head and body tags.
     */
    public static String htmlVideoStrip(String description) {
        if (description == null)
            return null;

        Document document = Jsoup.parse(description);
        document.select("script").remove();
        document.select("iframe").remove();
        document.select("blockquote").remove();
        document.select("div.code-block.code-block-1").remove();
        document.select("style").remove();
        return document.toString();
    }

    /**
     * Reorders a time stamp from year-month-dayThour:minute:second into hour:minute -
     * day.month.year. It returns null when the input is null or does not match. DateFormat.parse
     * reads from the start and ignores any trailing text.
     */
    public static String formatPubDate(String pubDate) {

        if (pubDate == null)
            return null;

        String formattedDate = null;

        // The formatters are created per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat output = new SimpleDateFormat("HH:mm - dd.MM.yyyy", Locale.ENGLISH);

        try {
            formattedDate = output.format(input.parse(pubDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Pixels equal dp times densityDpi divided by 160; for example, 10 dp at 480 dpi gives 30
        // px. The float cast avoids integer division, which would turn 240/160 into 1 instead of
        // 1.5.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Splitting the URL and rebuilding it with the multi-argument URI constructor percent-encodes
     * illegal characters, so a space in the path becomes %20. A malformed input gives null.
     */
    public static String encode(String url) {
        String newUrl = null;
        try {
            URL parsedUrl = new URL(url);
            URI uri = new URI(
                    parsedUrl.getProtocol(),
                    parsedUrl.getUserInfo(),
                    parsedUrl.getHost(),
                    parsedUrl.getPort(),
                    parsedUrl.getPath(),
                    parsedUrl.getQuery(),
                    parsedUrl.getRef());

            newUrl = uri.toURL().toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return newUrl;
    }

    /**
     * A value that contains http and does not start with a slash is treated as absolute. Anything
     * else is appended to the fixed site base; for example, img/a.jpg becomes the base followed by
     * img/a.jpg. Both paths go through encode and can return null.
     */
    public static String generateImageLink(String imageUrl, String articleLink) {
        if (imageUrl == null) {
            return null;
        } else if (!imageUrl.startsWith("/") && imageUrl.contains("http")) {
            return encode(imageUrl);
        } else {
            return encode("http://www.newsportal.example/" + imageUrl);
        }
    }

    /**
     * Reads a boolean resource whose value the resource system picks for the current
     * configuration.
     */
    public static boolean isTablet(Activity activity) {
        boolean isTablet = activity.getResources().getBoolean(R.bool.isTablet);
        if (isTablet)
            return true;
        return false;
    }

    public static int getResourceColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();

        // Resolves one attribute into a TypedArray. The colour falls back to 0 when the attribute
        // does not resolve.
        TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[]{attr});
        int primaryColor = a.getColor(0, 0);
        // The TypedArray must be recycled after use so it returns to the framework's pool.
        a.recycle();
        return primaryColor;
    }

    /**
     * Copies the app's database file into a folder on external storage, creating the folder if it
     * is missing. Nothing happens when the database file does not exist, and any failure during
     * the copy is swallowed.
     */
    public static void backupDb(Context context, String databaseName) {
        String dbPath = context.getDatabasePath(databaseName).getPath();
        File db = new File(dbPath);
        Log.d(TAG, " testing db path " + dbPath);
        Log.d(TAG, " testing db exist " + db.exists());
        if (db.exists()) {
            OutputStream myOutput = null;
            InputStream myInput = null;
            try {
                File dir = new File(Environment.getExternalStorageDirectory()
                        + "/CyprusTimes/data/" + context.getPackageName() + "/TheDB/");

                if (!dir.exists()) {
                    dir.mkdirs();
                }

                myOutput = new FileOutputStream(dir.getAbsolutePath() + "/"
                        + databaseName);

                myInput = new FileInputStream(dbPath);

                byte[] buffer = new byte[1024];
                int length;
                // The copy goes in 1024-byte chunks. read returns -1 at end of stream, which ends
                // the loop.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
            } catch (Exception ignored) {

            } finally {
                // Closing in finally releases both file handles even when the copy fails partway.
                try {
                    if (myOutput != null) {
                        myOutput.close();
                    }
                    if (myInput != null) {
                        myInput.close();
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

}
