/*
 * Covers Utils' string helpers and its database backup. It checks that YouTube ids are taken from
 * watch, short and embed links and turned into thumbnail URLs, that publish dates become time then
 * date (or null), that image links are percent-encoded, and that a database file is copied byte
 * for byte to external storage.
 */
package com.welvevan.cyprustimes.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void videoIdAndThumbnailFromWatchAndShortLinks() {
        // The v parameter is found even when another query parameter comes before it.
        assertEquals("W10453ytR2m", Utils.getIdFromVideo("https://www.youtube.com/watch?feature=share&v=W10453ytR2m"));
        // On a short link the id ends at the query string, so ?t=5 is dropped.
        assertEquals("E10463ytQ7k", Utils.getIdFromVideo("https://youtu.be/E10463ytQ7k?t=5"));
        assertEquals("http://img.youtube.com/vi/W10453ytR2m/0.jpg",
                Utils.getThumbnailFromVideo("https://www.youtube.com/watch?v=W10453ytR2m&t=5"));
        assertEquals("http://img.youtube.com/vi/E10463ytQ7k/0.jpg",
                Utils.getThumbnailFromVideo("https://www.youtube.com/embed/E10463ytQ7k?rel=0"));
    }

    @Test
    public void formatPubDateShowsTimeThenDateOrNull() {
        assertEquals("18:45 - 20.05.2024", Utils.formatPubDate("2024-05-20T18:45:00"));
        // A date in any other format yields null rather than an exception or the raw text.
        assertNull(Utils.formatPubDate("20.05.2024"));
    }

    @Test
    public void generateImageLinkEncodesAbsoluteAndPrefixesRelativePaths() {
        assertEquals("http://cdn.example/a%20b.jpg", Utils.generateImageLink("http://cdn.example/a b.jpg", null));
        // A relative path gets the site's address as its prefix, and its space is encoded just as
        // in an absolute link.
        assertEquals("http://www.newsportal.example/wp-content/uploads/a%20b.jpg",
                Utils.generateImageLink("wp-content/uploads/a b.jpg", null));
    }

    // Job 17: Utils.backupDb.
    @Test
    public void backupDbCopiesTheDatabaseToExternalStorage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Utils.backupDb(context, "newsdb.sqlite");
        File copy = new File(Environment.getExternalStorageDirectory(),
                "CyprusTimes/data/" + context.getPackageName() + "/TheDB/newsdb.sqlite");
        // The copy must match the database file the context resolves for that name, byte for byte.
        assertArrayEquals(Files.readAllBytes(context.getDatabasePath("newsdb.sqlite").toPath()), Files.readAllBytes(copy.toPath()));
    }
}
