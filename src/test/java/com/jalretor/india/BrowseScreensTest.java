/*
 * Exercises the screens reached from MainActivity, with AppState preloaded from AppStartTest.FEED
 * instead of a download. Each test clicks a real view on the main screen, takes the intent it
 * started and builds that activity from it. It then drives the screen with clicks, text changes or
 * the callbacks the platform would make. A shared assertion checks that tapping a channel stores
 * the played list and position in AppState, starts MediaPlayerService and opens
 * RadioStationActivity.
 */
package com.jalretor.india;

import static com.jalretor.india.AppStartTest.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.RemoteMessage;
import com.jalretor.india.fcm.MyFirebaseMessagingService;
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
import org.robolectric.fakes.RoboMenuItem;

import java.util.Collections;
import java.util.List;

/** Search, show-all, web pages and push notifications, each opened as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreensTest {
    /**
     * Built fresh for each test in setUp; open reads the intents it starts.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Needed before any screen that loads images with Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // As SplashActivity leaves it: the feed's radio_data, nothing played yet.
        AppState.INSTANCE.setCategories(new JSONObject(AppStartTest.FEED).getJSONArray("radio_data"));
        AppState.INSTANCE.setRecent(new JSONArray());
        // An empty recent list and position 0 keep an earlier test's playback from leaking in
        // through the shared AppState.
        AppState.INSTANCE.setPosition(0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view on the main screen and opens the activity it starts, as the phone would. */
    private <T extends Activity> T open(Class<T> type, View view) {
        view.performClick();
        // Taking the intent removes it from the queue, so each call sees only what that click
        // launched.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Built from the same intent, so extras chosen by the click, such as a category or page,
        // reach the new screen.
        T screen = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return screen;
    }

    private View drawerRow(int id) {
        // Looked up through nav_view so the row clicked is the one inside the drawer.
        return main.findViewById(ViewIds.nav_view).findViewById(id);
    }

    /** A tap on a row plays it as a tapped card does: list and position stored, service, player. */
    private void assertTapPlays(Activity screen, RecyclerView list, int row, JSONArray expected, String name) throws Exception {
        // The expected array is the whole list the tap must store, not just the tapped channel,
        // and the stored position must equal the row index.
        list.getChildAt(row).performClick();
        assertEquals(expected.toString(), AppState.INSTANCE.getRecent().toString());
        assertEquals(row, AppState.INSTANCE.getPosition());
        assertEquals(name, AppState.INSTANCE.getRecent().getJSONObject(row).getString("ch_name"));
        // Both the service start and the activity start are taken from their queues, so each check
        // also shows the tap started them.
        assertEquals(MediaPlayerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(RadioStationActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchFiltersAcrossCategoriesClearsAndPlays() throws Exception {
        SearchActivity search = open(SearchActivity.class, main.findViewById(ViewIds.iv_search));
        EditText input = search.findViewById(ViewIds.searchInput);
        View clear = search.findViewById(ViewIds.clearButton);
        RecyclerView list = search.findViewById(ViewIds.recyclerView);
        assertEquals(View.GONE, clear.getVisibility());
        AdView banner = search.findViewById(R.id.adView);
        // The banner stays hidden until an ad loads; calling onAdLoaded by hand plays the ad SDK's
        // part and must reveal it.
        assertEquals(View.GONE, banner.getVisibility());
        banner.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Matching ignores case, so fM finds City News FM and Film Hits FM. Each result row shows
        // the channel and then its category, so the texts alternate between names and categories.
        input.setText("fM");
        idle();
        assertEquals(List.of("City News FM", "News", "Film Hits FM", "Music"), texts(list));
        assertEquals(View.VISIBLE, clear.getVisibility());

        // Each change rebuilds the results: the first query's matches are gone.
        input.setText("TALK");
        idle();
        assertEquals(List.of("Talk Radio", "News"), texts(list));

        // Clearing empties the field, hides the clear button again and leaves no results instead
        // of listing everything.
        clear.performClick();
        idle();
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());

        input.setText("songs");
        idle();
        // Only Classic Songs matches, so the stored list must be a one-element array holding that
        // feed entry, with position 0.
        JSONArray results = new JSONArray().put(AppState.INSTANCE.getCategories().getJSONObject(1).getJSONArray("cat_list").get(1));
        assertTapPlays(search, list, 0, results, "Classic Songs");
    }

    @Test
    public void moreShowsCategoryInThreeColumnGridAndPlaysTappedCell() throws Exception {
        RecyclerView rows = main.findViewById(ViewIds.recyclerView);
        // Row 1 of the main list is the Music category; its More button opens the grid for that
        // category.
        ShowAllActivity all = open(ShowAllActivity.class, rows.getChildAt(1).findViewById(R.id.btnMore));
        assertEquals("Music", texts(all.findViewById(ViewIds.custom_toolbar_title)).get(0));
        RecyclerView grid = all.findViewById(ViewIds.recyclerView);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Both Music channels appear in feed order, and no_fav stays hidden because the list is
        // not empty.
        assertEquals(List.of("Film Hits FM", "Classic Songs"), texts(grid));
        assertEquals(View.GONE, all.findViewById(ViewIds.no_fav).getVisibility());
        // Tapping cell 1 must store the whole Music cat_list with position 1.
        assertTapPlays(all, grid, 1, AppState.INSTANCE.getCategories().getJSONObject(1).getJSONArray("cat_list"), "Classic Songs");
    }

    @Test
    public void favouritesWithNothingSavedShowsOnlyNoFavAndBackAndUpLeave() {
        // The favourites row also opens ShowAllActivity, titled with the favourites string.
        // Nothing is saved in this test, so the empty view replaces the list.
        ShowAllActivity all = open(ShowAllActivity.class, drawerRow(R.id.rl_fav));
        assertEquals(main.getString(R.string.favourites), texts(all.findViewById(ViewIds.custom_toolbar_title)).get(0));
        assertEquals(View.VISIBLE, all.findViewById(ViewIds.no_fav).getVisibility());
        assertEquals(View.GONE, all.findViewById(ViewIds.recyclerView).getVisibility());

        // The ad stand-in never fills: back leaves the screen and opens nothing else.
        all.onBackPressed();
        assertTrue(all.isFinishing());
        assertNull(shadowOf(all).getNextStartedActivity());

        ShowAllActivity again = open(ShowAllActivity.class, drawerRow(R.id.rl_fav));
        // android.R.id.home is the toolbar's up arrow; it must close the screen just as back does.
        again.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void drawerPagesSetTitleLoadUrlAndShowProgressWhileLoading() {
        // Each entry holds the drawer row id as a string, the expected toolbar title and the
        // expected url. Only the disclaimer title comes from resources.
        String[][] pages = {
                {"" + R.id.rl_disclaimer, main.getString(R.string.disclaimer), "https://stations.example/kannada/disclaimer.html"},
                {"" + R.id.rl_help, "Help / FAQ", "https://stations.example/kannada/help.html"},
                {"" + R.id.rl_privacy, "Privacy Policy", "https://stations.example/kannada/privacypolicy.html"}};
        for (String[] page : pages) {
            WebviewActivity web = open(WebviewActivity.class, drawerRow(Integer.parseInt(page[0])));
            assertEquals(page[1], web.getSupportActionBar().getTitle().toString());
            WebView view = web.findViewById(R.id.webView);
            assertEquals(page[2], shadowOf(view).getLastLoadedUrl());

            // The phone's part: the WebView reports the page starting and finishing.
            View progress = web.findViewById(R.id.progress);
            // Robolectric loads no pages, so the activity's WebViewClient is called directly to
            // see the progress view shown on start and hidden on finish.
            shadowOf(view).getWebViewClient().onPageStarted(view, page[2], null);
            assertEquals(View.VISIBLE, progress.getVisibility());
            shadowOf(view).getWebViewClient().onPageFinished(view, page[2]);
            assertEquals(View.GONE, progress.getVisibility());

            web.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            assertTrue(web.isFinishing());
        }
    }

    @Test
    public void unknownPageLoadsNothing() {
        // A page key the activity does not know must still build the screen, and must load no url.
        Intent intent = new Intent(main, WebviewActivity.class).putExtra("page", "other");
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        assertNull(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void pushWithNotificationPartPostsOneOpeningMainAndDataOnlyPostsNone() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Created but not started; onMessageReceived is then called directly, as the messaging
        // library would.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // The host delivering messages: first data only, then one with a notification part.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("k", "v"), null));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        service.onMessageReceived(new RemoteMessage(Collections.emptyMap(), new RemoteMessage.Notification("New stations added")));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        // The title is the app name rather than anything in the message; the body is the
        // notification part's text.
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New stations added", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Android 8+ shows a notification only on a channel the app has created.
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        // Tapping the notification must lead to MainActivity, read from the PendingIntent's saved
        // intent.
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
