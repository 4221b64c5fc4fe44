/*
 * Runs the whole launch path under Robolectric. A FeedServer answers SplashActivity's download,
 * and the main looper is pumped until MainActivity is started. The texts in MainActivity's list
 * are then compared with the expected stations, and the test checks what the download leaves in
 * the cache directory. The static helpers and FEED are shared with the other screen tests.
 */
package com.jalretor.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import feed.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Starts the app the way the phone does, freshly installed: the launcher's SplashActivity fetches
 *  the station feed (the stand-in in stubs/feed), then MainActivity lists it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * A small radio_data feed of two categories with two channels each, which other tests load
     * straight into AppState instead of downloading. Its images are local drawable resources and
     * its stream urls point at the loopback address.
     */
    static final String FEED = "{\"radio_data\":["
            + "{\"cat_id\":1,\"cat_name\":\"News\",\"cat_list\":["
            + "{\"ch_name\":\"City News FM\",\"ch_image\":\"android.resource://com.kannada.radios/drawable/category_bg\",\"ch_url\":\"http://127.0.0.1/a\"},"
            + "{\"ch_name\":\"Talk Radio\",\"ch_image\":\"android.resource://com.kannada.radios/drawable/category_bg\",\"ch_url\":\"http://127.0.0.1/b\"}]},"
            + "{\"cat_id\":2,\"cat_name\":\"Music\",\"cat_list\":["
            + "{\"ch_name\":\"Film Hits FM\",\"ch_image\":\"android.resource://com.kannada.radios/drawable/category_bg\",\"ch_url\":\"http://127.0.0.1/c\"},"
            + "{\"ch_name\":\"Classic Songs\",\"ch_image\":\"android.resource://com.kannada.radios/drawable/category_bg\",\"ch_url\":\"http://127.0.0.1/d\"}]}]}";

    /** The stand-in's categories and channels (stubs/feed/stations.json). */
    static final String[] STATIONS = {"Kannada Hits", "Devotional", "Namma Radio", "Bengaluru Hits FM", "Bhakti Radio", "Temple Bells"};

    @Test
    public void firstStartListsTheFeedsStationsAndCachesThem() throws Exception {
        // Started before the activity so the first fetch finds it; the finally stops it even when
        // an assertion fails.
        FeedServer feed = new FeedServer();
        try {
            assertShown(start(), STATIONS);
        } finally {
            feed.stop();
        }
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // The cached feed must equal the served file exactly, and time.txt must hold a millisecond
        // timestamp within a minute of now.
        assertEquals(read(new File(FeedServer.STATIONS)), read(new File(cache, "music.txt")));
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(read(new File(cache, "time.txt")))) < 60_000);
    }

    /** Launches SplashActivity as the phone's launcher does, waits (10 s at most) for it to open
     *  MainActivity, opens that and returns the texts of its station list. */
    static List<String> start() throws Exception {
        // Registers Picasso's content provider by hand so Picasso can initialise when the list
        // loads images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            // Each pass runs queued main-thread work and then checks for a started activity. The
            // sleep gives work done outside the main looper time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) Thread.sleep(50);
        }
        // Comparing class names, with null when nothing started, reports a timeout as a readable
        // mismatch instead of a NullPointerException.
        assertEquals(MainActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return texts(main.findViewById(ViewIds.recyclerView));
    }

    static void assertShown(List<String> texts, String... names) {
        for (String s : names) assertTrue(s + " in " + texts, texts.contains(s));
    }

    static String read(File file) throws Exception {
        // Decodes with the platform default charset; both compared files pass through it, so the
        // equality check is unaffected.
        return new String(Files.readAllBytes(file.toPath()));
    }

    static void write(File file, String text) throws Exception {
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    /** Every text shown under the view, depth first. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Texts are collected parent first and then children in order, so assertion lists follow
        // layout order; other kinds of view add nothing.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
