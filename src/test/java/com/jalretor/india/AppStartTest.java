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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/** Starts the app the way the phone does: the launcher's SplashActivity, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    static final String FEED = "{\"radio_data\":["
            + "{\"cat_id\":1,\"cat_name\":\"News\",\"cat_list\":["
            + "{\"ch_name\":\"City News FM\",\"ch_image\":\"android.resource://com.kannada.radios/drawable/category_bg\",\"ch_url\":\"http://127.0.0.1/a\"},"
            + "{\"ch_name\":\"Talk Radio\",\"ch_image\":\"android.resource://com.kannada.radios/drawable/category_bg\",\"ch_url\":\"http://127.0.0.1/b\"}]},"
            + "{\"cat_id\":2,\"cat_name\":\"Music\",\"cat_list\":["
            + "{\"ch_name\":\"Film Hits FM\",\"ch_image\":\"android.resource://com.kannada.radios/drawable/category_bg\",\"ch_url\":\"http://127.0.0.1/c\"},"
            + "{\"ch_name\":\"Classic Songs\",\"ch_image\":\"android.resource://com.kannada.radios/drawable/category_bg\",\"ch_url\":\"http://127.0.0.1/d\"}]}]}";

    @Test
    public void splashOpensMainListingTheCachedStations() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        write(new File(cache, "music.txt"), FEED);
        write(new File(cache, "time.txt"), String.valueOf(System.currentTimeMillis() - 60_000));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = texts(main.findViewById(ViewIds.recyclerView));
        for (String s : new String[]{"News", "Music", "City News FM", "Talk Radio", "Film Hits FM", "Classic Songs"}) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }
    }

    static void write(File file, String text) throws Exception {
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    /** Every text shown under the view, depth first. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
