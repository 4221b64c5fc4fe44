/*
 * Runs SplashActivity through AppStartTest's helpers against a local FeedServer and checks which
 * stations end up on the main screen. A server is created per test and stopped after it; the cache
 * test starts without one, so the app must read only its cache files.
 */
package com.jalretor.india;

import static com.jalretor.india.AppStartTest.FEED;
import static com.jalretor.india.AppStartTest.STATIONS;
import static com.jalretor.india.AppStartTest.assertShown;
import static com.jalretor.india.AppStartTest.read;
import static com.jalretor.india.AppStartTest.start;
import static com.jalretor.india.AppStartTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalretor.india.utils.AppState;

import feed.FeedServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** SplashActivity's feed jobs past the plain first start (AppStartTest): the backup feed, a feed that is not JSON, the cache. */
@RunWith(RobolectricTestRunner.class)
public class SplashFeedTest {

    private FeedServer feed;

    @After
    public void stopFeed() {
        // Null when the test never started a server.
        if (feed != null) feed.stop();
    }

    @Test
    public void primaryFailingShowsTheBackupFeed() throws Exception {
        feed = new FeedServer();
        // Only the primary feed fails; the stations still arrive from the backup.
        feed.failPrimary = true;
        assertShown(start(), STATIONS);
    }

    @Test
    public void feedAnsweringWithTextThatIsNotJsonStillOpensMain() throws Exception {
        feed = new FeedServer();
        // The categories are emptied first, so only what this start loads can show; with a body
        // that isn't JSON, start returns no texts, yet the main screen opens.
        feed.body = "<html>Service Unavailable</html>";
        AppState.INSTANCE.setCategories(new JSONArray());
        assertTrue(start().isEmpty());
    }

    @Test
    public void cacheIsUsedBetween10sAnd4DaysOldAndRefetchedAfter() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        File music = new File(cache, "music.txt");
        write(music, FEED);
        // The cache was written 60 s ago, between the 10 s and 4-day limits, so it is shown with
        // no server running.
        write(new File(cache, "time.txt"), String.valueOf(System.currentTimeMillis() - 60_000));
        List<String> texts = start(); // the feed stand-in is not running
        assertShown(texts, "News", "Music", "City News FM", "Talk Radio", "Film Hits FM", "Classic Songs");

        // Five days old is past 4 days, so the app fetches again; the fresh feed replaces
        // music.txt, which then matches FeedServer.STATIONS.
        write(new File(cache, "time.txt"), String.valueOf(System.currentTimeMillis() - 5 * 24 * 3600_000L));
        feed = new FeedServer();
        texts = start();
        assertShown(texts, STATIONS);
        assertFalse(texts.contains("News"));
        assertEquals(read(new File(FeedServer.STATIONS)), read(music));
    }
}
