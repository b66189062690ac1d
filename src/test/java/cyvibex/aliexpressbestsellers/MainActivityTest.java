/*
 * Runs the app through Start.start() against a local FeedServer and checks what reaches
 * System.out: the server's request lines, the printed rows and the tapped link. It also counts ad
 * requests from Robolectric's log. One server is started for the whole class and serves every
 * test. Each start call first swaps System.out for a fresh buffer, so the server's own prints land
 * in that test's buffer as well.
 */
package cyvibex.aliexpressbestsellers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String FEED = "http://127.0.0.1:8089";
    /**
     * Expected output of Start, one line per item as title | price | picture size; the quoted
     * title checks that quotes survive the JSON escaping in FeedServer.
     */
    static final String ROWS = "Earbuds | US $12.99 | 40x40\nWatch \"Pro\" | US $24.50 - 30.00 | 40x40\nCase | US $1.05 | 40x40\n";
    final Start start = new Start();

    @BeforeClass
    public static void startFeed() throws Exception {
        // FeedServer sits in the default package and is loaded by name; its main returns once the
        // server is listening, and the port given here must match FEED.
        Class.forName("FeedServer").getMethod("main", String[].class).invoke(null, (Object) new String[]{"stubs/items.tsv", "8089"});
    }

    String start(String feedHost) {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        System.setProperty("feed.host", feedHost);
        start.start();
        return printed.toString();
    }

    long adRequests() {
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.equals("Starting ad request.")).count();
    }

    @Test
    public void startShowsListAndBannerAndRequestsAds() {
        start(FEED);
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        assertTrue(start.activity.findViewById(R.id.listView).isShown());
        assertTrue(start.activity.findViewById(R.id.adView).isShown());
        assertEquals(2, adRequests());
    }

    @Test
    public void englishFeedFillsRowsInOrder() {
        String printed = start(FEED);
        assertTrue(printed.contains("GET /home/recommendEntry.do"));
        assertTrue(printed.endsWith(ROWS));
    }

    /**
     * With the ru qualifier the app must ask for the other feed path, yet still print the same
     * rows, because FeedServer builds both feeds from one item file.
     */
    @Test
    @Config(qualifiers = "ru")
    public void russianDeviceReadsRussianFeed() {
        String printed = start(FEED);
        assertTrue(printed.contains("GET /aliexpress/data/doQuery.jsonp"));
        assertTrue(printed.endsWith(ROWS));
    }

    @Test
    public void tapOpensTheItemInTheBrowser() {
        System.setProperty("tap", "2");
        String printed = start(FEED);
        System.clearProperty("tap");
        assertTrue(printed.endsWith(ROWS + "https://example.com/3\n"));
    }

    @Test
    public void unreachableFeedPrintsTheErrorAndShowsNoRows() {
        // Nothing listens on port 1, so the connection is refused, and the missing " | " shows
        // that no row was printed.
        String printed = start("http://127.0.0.1:1");
        assertTrue(printed.contains("java.net.ConnectException: Connection refused"));
        assertFalse(printed.contains(" | "));
    }

    @Test
    public void closedInterstitialRequestsAnother() {
        start(FEED);
        // Waiting for the interstitial to finish loading keeps its first request out of the count
        // taken next.
        Start.idle(() -> !start.activity.mInterstitialAd.isLoading());
        long before = adRequests();
        start.activity.mInterstitialAd.getAdListener().onAdClosed();
        assertEquals(before + 1, adRequests());
    }
}
