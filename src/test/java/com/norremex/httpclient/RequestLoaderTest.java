/*
 * Tests RequestLoader and XmlRequestLoader against an HttpServer started on the loopback address
 * before each test. setUp points the JVM's http.proxyHost and http.proxyPort at that server, so
 * requests to SITE reach it while keeping that URL, and tearDown stops the server and clears both
 * properties. answer picks a reply from the request path. load starts one request through a given
 * call and polls until the Recorder notes a callback.
 */
package com.norremex.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welvevan.cyprustimes.FeedTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Requests keep a site URL and reach a small local server as their HTTP proxy, as the feed
 * requests reach the stand-in feed server.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestLoaderTest {
    private static final String SITE = "http://www.newsportal.example";
    private HttpServer server;
    /**
     * A cached pool runs each exchange on its own thread, so a sleeping /slow reply does not hold
     * up other requests.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /** Remembers which callback ran, and with what. */
    private static class Recorder implements RequestCallbacks<Object> {
        String kind;
        Object value;

        /**
         * value is set before kind, because load waits only for kind to be non-null and then reads
         * value.
         */
        public void onSuccess(Object response) { value = response; kind = "success"; }
        public void onServerError(String message) { kind = "server"; }
        public void onNetworkError(String message) { kind = "network"; }
        public void onTimeoutError(String message) { kind = "timeout"; }
        public void onUnknownError(String message) { kind = "unknown"; }
    }

    /**
     * strict = false lets the reply's item element, which Feed does not map, pass without a parse
     * error.
     */
    @Root(name = "feed", strict = false)
    public static class Feed {
        @Element(name = "title")
        public String title;
    }

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(executor);
        server.createContext("/", this::answer);
        server.start();
        // These properties route requests for SITE to this server; FeedTestSupport.stopServing
        // later points the port elsewhere.
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void tearDown() {
        server.stop(0);
        // shutdownNow interrupts a /slow handler that is still sleeping, and clearing the
        // properties keeps later tests from being routed to a stopped server.
        executor.shutdownNow();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** /missing: 404; /slow: 200 after 2 s; /feed.xml: an XML feed; /json: the request body; else method and body. */
    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // A GET carries no body, so its reply is GET followed by one space, which is the value the
        // first assertions expect.
        String reply = path.equals("/json") ? body : exchange.getRequestMethod() + " " + body;
        if (path.equals("/feed.xml"))
            reply = "<feed><title>Ειδήσεις</title><item/></feed>";
        if (path.equals("/slow"))
            try { Thread.sleep(2000); } catch (InterruptedException ignored) { }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Recorder load(String url, Consumer<RequestLoader> start) throws InterruptedException {
        Recorder recorder = new Recorder();
        start.accept(new RequestLoader(RuntimeEnvironment.getApplication(), url, recorder));
        // waitFor runs the main looper, where Volley delivers its callbacks, and fails the test if
        // no callback has come after 20 seconds.
        FeedTestSupport.waitFor(() -> recorder.kind != null);
        return recorder;
    }

    // Job 18: GET and POST variants hand the reply body to onSuccess.
    @Test
    public void getAndPostVariantsReportTheBody() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("q", "larnaca");
        Map<String, String> headers = new HashMap<>();
        String json = "{\"q\":\"larnaca\"}";
        assertEquals("GET ", load(SITE + "/page", l -> l.startGetRequest()).value);
        assertEquals("GET ", load(SITE + "/page", l -> l.startGetRequest(5000, Request.Priority.HIGH, headers)).value);
        assertTrue(((String) load(SITE + "/page", l -> l.startPostRequest(params)).value).startsWith("POST q=larnaca"));
        assertEquals(json, load(SITE + "/json", l -> l.startPostRequest(json, headers, 5000, Request.Priority.NORMAL)).value);
        // The JSON-object variant hands over the parsed reply turned back into a string.
        assertEquals(json, load(SITE + "/json", l -> l.startPostRequest(false, json, headers, 5000, Request.Priority.NORMAL)).value);
        // with no handler, the reply is dropped on the main thread without a crash
        new RequestLoader(RuntimeEnvironment.getApplication(), SITE + "/json", null).startPostRequest(false, json, headers, 5000, Request.Priority.NORMAL);
        // This request only gives the queue time. After it ends, the sleep and the looper idle let
        // the reply of the handler-less request above be delivered, and any exception there fails
        // the test.
        load(SITE + "/json", l -> l.startPostRequest(false, json, headers, 5000, Request.Priority.NORMAL));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void errorsAreClassifiedAsServerTimeoutOtherOrNetwork() throws Exception {
        assertEquals("server", load(SITE + "/missing", l -> l.startGetRequest(5000)).kind);
        // A 300 ms limit against a reply delayed by 2 s ends in a timeout.
        assertEquals("timeout", load(SITE + "/slow", l -> l.startGetRequest(300)).kind);
        // A URL with no scheme cannot be sent at all and is reported as unknown.
        assertEquals("unknown", load("no-scheme/page", l -> l.startGetRequest(5000)).kind);
        // With the proxy port set to 1, where nothing listens, the connection fails and is
        // reported as a network error.
        FeedTestSupport.stopServing();
        assertEquals("network", load(SITE + "/page", l -> l.startGetRequest(5000)).kind);
    }

    @Test
    public void xmlLoaderDeliversTheParsedObject() throws Exception {
        Recorder recorder = new Recorder();
        new XmlRequestLoader<>(RuntimeEnvironment.getApplication(), SITE + "/feed.xml", Feed.class, recorder).startGetRequest();
        FeedTestSupport.waitFor(() -> recorder.kind != null);
        // The server sends the title as UTF-8 bytes without a charset header, so this holds only
        // if the reply is decoded as UTF-8.
        assertEquals("Ειδήσεις", ((Feed) recorder.value).title);
    }
}
