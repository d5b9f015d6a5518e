package com.welvevan.cyprustimes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvevan.stubs.FeedServer;

import java.util.function.BooleanSupplier;

/**
 * Points the app at the stand-in feed server of stubs/ (through the JVM's HTTP proxy setting, so
 * the feed URLs keep the site's own host) and runs the main looper until a fetch has come back.
 */
public final class FeedTestSupport {
    private static FeedServer server;

    private FeedTestSupport() {
    }

    public static synchronized void startServer() throws Exception {
        if (server == null) {
            server = FeedServer.start(0);
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /** Sends the feed requests to a port where nothing listens, so every fetch fails. */
    public static void stopServing() {
        System.setProperty("http.proxyPort", "1");
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
