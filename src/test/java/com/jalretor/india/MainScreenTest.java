/*
 * Checks MainActivity's own views with AppState seeded from AppStartTest.FEED: category rows and
 * More, the drawer rows, home, back, search, exit and the now-playing bar. Tests call open only
 * after arranging state such as saved favourites or a bound MediaPlayerService, because what
 * MainActivity shows depends on it. The helpers pump the main looper, run the drawer's slide to
 * its end, wait for Picasso, and register a service's binder for bindService.
 */
package com.jalretor.india;

import static com.jalretor.india.AppStartTest.FEED;
import static com.jalretor.india.AppStartTest.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalretor.india.service.MediaPlayerService;
import com.jalretor.india.utils.AppState;
import com.kannada.radios.R;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

/** MainActivity as SplashActivity opens it: list, drawer rows, toolbar icons, now-playing bar. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can move MainActivity through pause, stop, restart and resume around the
     * player screen.
     */
    ActivityController<MainActivity> ctl;
    MainActivity main;
    Activity all;
    /**
     * The News category's cat_list from FEED: City News FM, then Talk Radio.
     */
    JSONArray news;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppState.INSTANCE.setCategories(new JSONObject(FEED).getJSONArray("radio_data")); // as SplashActivity sets it
        news = AppState.INSTANCE.getCategories().getJSONObject(0).getJSONArray("cat_list");
        AppState.INSTANCE.setRecent(new JSONArray());
        AppState.INSTANCE.setPosition(0);
    }

    void open() {
        // Not called by setUp, so each test can first arrange AppState, preferences or a bound
        // service.
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        main = ctl.get();
        idle(0);
    }

    static void idle(int ms) {
        // Advances the looper clock by ms and runs whatever falls due; idle(0) runs only what is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void click(int id) {
        main.findViewById(id).performClick();
        idle(0);
    }

    Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    static void assertOpens(Class<?> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
    }

    /**
     * Opens without animation. Closes made by the app still animate, which is why drawerOpen steps
     * the slide.
     */
    void openDrawer() {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
    }

    /** Whether the drawer is open once its slide ends (the frames the phone would draw). */
    boolean drawerOpen() {
        DrawerLayout d = main.findViewById(R.id.drawer_layout);
        // Thirty steps of 20 ms give 600 ms of looper time, and computeScroll after each step
        // advances the drawer's slide.
        for (int k = 0; k < 30; k++) {
            idle(20);
            d.computeScroll();
        }
        return d.isDrawerOpen(Gravity.START);
    }

    static int resOf(View v) {
        // The drawable resource the ImageView currently shows, as Robolectric's shadow recorded
        // it.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /** Whether Picasso (on its own threads) put the loaded image into v within 2 s. */
    static boolean loaded(View v) throws Exception {
        // Each round sleeps 10 ms of real time and then runs 10 ms of looper time. Picasso decodes
        // on its own threads and hands the result back on the main looper, so both are needed.
        for (int k = 0; k < 200 && !((ImageView) v).getDrawable().getClass().getSimpleName().equals("PicassoDrawable"); k++) {
            Thread.sleep(10);
            idle(10);
        }
        return ((ImageView) v).getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    /** Opens the ShowAllActivity the intent names; its title, then the channel names shown. */
    List<String> showAll(Intent i) {
        assertOpens(ShowAllActivity.class, i);
        all = Robolectric.buildActivity(ShowAllActivity.class, i).setup().get();
        idle(0);
        // Title first, then the list, so the result reads as the category name followed by its
        // channels.
        List<String> t = texts(all.findViewById(R.id.custom_toolbar_title));
        t.addAll(texts(all.findViewById(R.id.recyclerView)));
        return t;
    }

    @Test
    public void categoryRowsShowCardsAndMoreOpensShowAll() throws Exception {
        open();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(1);
        // A row's texts come in layout order: the More button, the category name, then its cards.
        assertEquals(List.of("More", "Music", "Film Hits FM", "Classic Songs"), texts(row));
        assertTrue(loaded(row.findViewById(R.id.itemImage)));
        row.findViewById(R.id.btnMore).performClick();
        assertEquals(List.of("Music", "Film Hits FM", "Classic Songs"), showAll(next()));
    }

    @Test
    public void genresRowTogglesListAndGenreOpensShowAll() {
        open();
        RecyclerView genres = main.findViewById(R.id.nav_recyclerView);
        // The genres row toggles its list and indicator; the third click leaves it expanded for
        // the genre tap.
        click(R.id.rl_genres);
        assertEquals(View.VISIBLE, genres.getVisibility());
        assertEquals(R.drawable.ic_indicator_expanded, resOf(main.findViewById(R.id.indicator)));
        assertEquals(List.of("News", "Music"), texts(genres));
        click(R.id.rl_genres);
        assertEquals(View.GONE, genres.getVisibility());
        assertEquals(R.drawable.ic_indicator, resOf(main.findViewById(R.id.indicator)));
        click(R.id.rl_genres);
        openDrawer();
        genres.getChildAt(0).performClick();
        // Tapping a genre must close the drawer and open ShowAllActivity for News.
        assertFalse(drawerOpen());
        assertEquals(List.of("News", "City News FM", "Talk Radio"), showAll(next()));
    }

    @Test
    public void favouritesRowListsSavedFavouritesOrNoFavImage() throws Exception {
        open();
        click(R.id.rl_fav);
        assertEquals(List.of("Favourites"), showAll(next()));
        assertEquals(View.VISIBLE, all.findViewById(R.id.no_fav).getVisibility());
        // saved as the player screen saves them: each channel's Gson form, under the key it uses
        main.getSharedPreferences(AppState.INSTANCE.getPrefsName(), 0).edit().putString(
                AppState.INSTANCE.getFavoritesKey(), new JSONArray().put(news.get(1)).toString()).commit();
        // Clicked again after the save, the screen must list Talk Radio, so favourites are read on
        // every open.
        click(R.id.rl_fav);
        assertEquals(List.of("Favourites", "Talk Radio"), showAll(next()));
    }

    @Test
    public void webPageRowsOpenWebviewWithPage() {
        open();
        int[] rows = {R.id.rl_disclaimer, R.id.rl_help, R.id.rl_privacy};
        // Each row sends its page key in the page extra, and WebviewActivity turns that key into a
        // url.
        String[] pages = {"disc", "help", "privacy"};
        for (int k = 0; k < 3; k++) {
            click(rows[k]);
            Intent i = next();
            assertOpens(WebviewActivity.class, i);
            assertEquals(pages[k], i.getStringExtra("page"));
        }
    }

    @Test
    public void shareAndFeedbackSendChoosers() {
        open();
        click(R.id.rl_share);
        // Each row starts a chooser wrapping an ACTION_SEND; chosen unwraps it and checks both
        // actions.
        Intent send = chosen(next());
        assertEquals("text/plain", send.getType());
        assertEquals(main.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.rl_submit_feedback);
        send = chosen(next());
        assertEquals("message/rfc822", send.getType());
        assertEquals("Kannada Radios V 2.8 Feedback", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[]{"feedback@mail.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void rateUsOpensMarketOrElseWebLink() {
        open();
        // Robolectric plays the phone's part: which apps take a link. First a browser only.
        shadowOf(app).checkActivities(true);
        handles(R.string.google_app_link);
        handles(R.string.google_app_link1);
        rate(R.id.rl_rate_us, R.string.google_app_link);
        rate(R.id.rl_rate_us1, R.string.google_app_link1);
        handles(R.string.market_app_link); // now a market app too
        handles(R.string.market_app_link1);
        rate(R.id.rl_rate_us, R.string.market_app_link);
        rate(R.id.rl_rate_us1, R.string.market_app_link1);
    }

    void handles(int link) {
        // A made-up activity registered for ACTION_VIEW on exactly this link, so only that uri
        // resolves.
        ResolveInfo r = new ResolveInfo();
        r.activityInfo = new ActivityInfo();
        r.activityInfo.packageName = "store";
        r.activityInfo.name = "store.View";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(main.getString(link))), r);
    }

    void rate(int row, int link) {
        openDrawer();
        click(row);
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(main.getString(link), i.getDataString());
        // Exactly one activity per tap; the fallback must not also start the other link.
        assertNull(next());
        assertFalse(drawerOpen());
    }

    @Test
    public void homeAndBackCloseTheDrawer() {
        open();
        openDrawer();
        click(R.id.rl_home);
        assertFalse(drawerOpen());
        openDrawer();
        // The first back only closes the open drawer and keeps the activity; the second back
        // finishes it.
        main.onBackPressed();
        assertFalse(drawerOpen());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void searchIconOpensSearch() {
        open();
        click(R.id.iv_search);
        assertOpens(SearchActivity.class, next());
    }

    /** The service as the phone creates it, its binder handed to bindService (the phone's part). */
    MediaPlayerService service(Intent start) {
        MediaPlayerService s = Robolectric.buildService(MediaPlayerService.class, start).create().get();
        // Robolectric hands this binder to whoever binds MediaPlayerService, so MainActivity talks
        // to the same instance the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), s.onBind(start));
        return s;
    }

    @Test
    public void exitIconBindsThenStopsServiceAndCloses() {
        AppState.INSTANCE.setRecent(news);
        MediaPlayerService s = service(new Intent());
        AppState.INSTANCE.setRecent(new JSONArray()); // nothing played: not bound at launch
        open();
        // The exit icon must still stop the service that was never bound at launch, and finish the
        // activity.
        click(R.id.iv_exit);
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitRowStopsBoundServiceAndCloses() {
        AppState.INSTANCE.setRecent(news);
        MediaPlayerService s = service(new Intent());
        open();
        assertEquals(View.GONE, main.findViewById(R.id.main_bottom_bar).getVisibility()); // bound, idle: no bar
        openDrawer();
        click(R.id.rl_exit);
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertTrue(main.isFinishing());
    }

    @Test
    public void nowPlayingBarFollowsTheService() throws Exception {
        // Robolectric's MediaPlayer plays the phone's part: it knows the two streams.
        for (int k = 0; k < 2; k++) {
            // Registers each News stream with a one-hour duration and a 10 ms preparation delay,
            // so playback can start under the looper clock.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(news.getJSONObject(k).getString("ch_url"))),
                    new ShadowMediaPlayer.MediaInfo(3_600_000, 10));
        }
        open();
        View bar = main.findViewById(R.id.main_bottom_bar);
        ((RecyclerView) main.findViewById(R.id.recycler_view_list)).getChildAt(0).performClick(); // plays City News FM
        Intent player = next();
        // The tap has queued the player screen; MainActivity is paused and stopped as if that
        // screen covered it.
        ctl.pause().stop();
        // Built from the start intent the tap sent; onStartCommand then runs as the system would
        // after creation.
        MediaPlayerService s = service(shadowOf(main).getNextStartedService());
        s.onStartCommand(null, 0, 1);
        ActivityController<RadioStationActivity> radio = Robolectric.buildActivity(RadioStationActivity.class, player).setup();
        // 100 ms of looper time covers the 10 ms preparation, so the stream is playing.
        idle(100);
        assertTrue(s.isPlaying());
        radio.pause().stop().destroy();
        // On return MainActivity restarts, and it must show the bar for the playing station with
        // the pause icon.
        ctl.restart().resume(); // back on the main screen
        idle(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(List.of("City News FM"), texts(bar));
        assertTrue(loaded(main.findViewById(R.id.iv_song_image)));
        ImageView toggle = main.findViewById(R.id.iv_song_info_options_toggle);
        assertEquals(R.drawable.ic_pause, resOf(toggle));
        // Next moves to the second News channel. The bar shows Talk Radio at once, and after
        // preparation the service plays its url.
        click(R.id.iv_next);
        assertEquals(List.of("Talk Radio"), texts(bar));
        idle(100);
        assertEquals(news.getJSONObject(1).getString("ch_url"), s.getCurrentStationUrl());
        assertTrue(s.isPlaying());
        // The toggle pauses and resumes the service and swaps between the play and pause icons.
        click(R.id.iv_song_info_options_toggle);
        assertFalse(s.isPlaying());
        assertEquals(R.drawable.ic_play, resOf(toggle));
        click(R.id.iv_song_info_options_toggle);
        assertTrue(s.isPlaying());
        assertEquals(R.drawable.ic_pause, resOf(toggle));
        // Tapping the bar itself reopens the player screen.
        click(R.id.main_bottom_bar);
        assertOpens(RadioStationActivity.class, next());
    }
}
