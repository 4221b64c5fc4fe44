/*
 * Tests the player screen on its own. setUp runs MediaPlayerService directly, with recent set to
 * the first category's stations and position 1 (Talk Radio), and registers the service's binder
 * for bindService. open builds RadioStationActivity and runs the main looper for 1 s so the
 * binding and first updates land. The tests check the favourite heart against SharedPreferences,
 * the sleep-timer dialog and its countdown on the looper clock, binding across a recreate, and the
 * circular volume ring against AudioManager's music stream.
 */
package com.jalretor.india;

import static android.media.AudioManager.STREAM_MUSIC;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalretor.india.service.MediaPlayerService;
import com.jalretor.india.utils.AppState;
import com.jalretor.india.view.CircularSeekBar;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** RadioStationActivity opened on a tapped station ("Talk Radio"), the player service bound and playing. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    private Application app;
    /**
     * The app's preferences file; favourites and sleepTime are read from it directly.
     */
    private SharedPreferences prefs;
    private MediaPlayerService service;
    private AudioManager audio;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        app = RuntimeEnvironment.getApplication();
        audio = app.getSystemService(AudioManager.class);
        prefs = app.getSharedPreferences(AppState.INSTANCE.getPrefsName(), 0);
        JSONArray news = new JSONObject(AppStartTest.FEED).getJSONArray("radio_data").getJSONObject(0).getJSONArray("cat_list");
        // The phone's part: Robolectric's MediaPlayer knows the streams (an hour long, prepared in 10 ms).
        for (int i = 0; i < news.length(); i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(news.getJSONObject(i).getString("ch_url"))),
                    new ShadowMediaPlayer.MediaInfo(3_600_000, 10));
        }
        // recent is the list both service and screen take, and position 1 picks Talk Radio from
        // it.
        AppState.INSTANCE.setRecent(news);
        AppState.INSTANCE.setPosition(1);
        // A tapped card starts the service; handing its binder to bindService is the phone's part.
        service = Robolectric.buildService(MediaPlayerService.class).create().startCommand(0, 1).get();
        // The binder is keyed by component only, so every screen opened later, including a
        // recreated one, binds to this same service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.onBind(new Intent()));
    }

    private RadioStationActivity open() {
        RadioStationActivity a = Robolectric.buildActivity(RadioStationActivity.class).setup().get();
        // One second of clock lets the binding callback and the 10 ms preparation run before any
        // check.
        ShadowLooper.idleMainLooper(1, SECONDS);
        return a;
    }

    private static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Dialog timerDialog(Activity a) {
        // Tapping the timer icon opens the dialog, which is taken to be the newest dialog.
        a.findViewById(R.id.sleep_timer).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Sets the timer to 5 minutes: a key press on the seek bar (fromUser), then "set". */
    private void setFiveMinutes(Activity a) {
        Dialog d = timerDialog(a);
        ((SeekBar) d.findViewById(R.id.seek_bar)).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // One key step shows 5 both on the value label and on the set button.
        assertEquals("5", ((TextView) d.findViewById(R.id.tv_sleepValue)).getText().toString());
        assertEquals("Sleep After 5 Mins", ((TextView) d.findViewById(R.id.but_setSleepTime)).getText().toString());
        d.findViewById(R.id.but_setSleepTime).performClick();
        assertFalse(d.isShowing());
        // Stored in milliseconds: 5 × 60 000 = 300 000.
        assertEquals(300_000, prefs.getInt("sleepTime", 0));
        assertEquals(R.drawable.ic_sleep_timer_on, icon(a, R.id.sleep_timer));
    }

    private void assertSleptAndClosed(Activity a) {
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(a.isFinishing());
        // The -1 default proves sleepTime was written as 0 once the timer fired, and not simply
        // left absent.
        assertEquals(0, prefs.getInt("sleepTime", -1));
    }

    @Test
    public void heartSavesStationShownOnReopenAndInDrawerFavourites() throws Exception {
        RadioStationActivity a = open();
        // The heart stores the whole station object in a JSON array under the favourites key.
        a.findViewById(R.id.fav).performClick();
        assertEquals(R.drawable.ic_mark_fav_selected, icon(a, R.id.fav));
        JSONArray saved = new JSONArray(prefs.getString(AppState.INSTANCE.getFavoritesKey(), "[]"));
        assertEquals(1, saved.length());
        assertEquals("Talk Radio", saved.getJSONObject(0).getString("ch_name"));
        assertEquals("http://127.0.0.1/b", saved.getJSONObject(0).getString("ch_url"));

        // A new screen on the same station reads the saved favourites and shows the filled heart.
        RadioStationActivity again = open();
        assertEquals(R.drawable.ic_mark_fav_selected, icon(again, R.id.fav));

        // MainActivity needs categories to build; its favourites tile opens ShowAllActivity.
        AppState.INSTANCE.setCategories(new JSONObject(AppStartTest.FEED).getJSONArray("radio_data"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_fav).performClick();
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowAllActivity.class.getName(), shown.getComponent().getClassName());
        ShowAllActivity all = Robolectric.buildActivity(ShowAllActivity.class, shown).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppStartTest.texts(all.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList(app.getString(R.string.favourites), "Talk Radio")));

        // Tapping again removes the entry and leaves an empty array.
        again.findViewById(R.id.fav).performClick();
        assertEquals(R.drawable.ic_mark_fav, icon(again, R.id.fav));
        assertEquals(0, new JSONArray(prefs.getString(AppState.INSTANCE.getFavoritesKey(), "[]")).length());
    }

    @Test
    public void sleepTimerPausesStopsAndClosesWhenDueAndCancelKeepsIt() {
        RadioStationActivity a = open();
        assertTrue(service.isPlaying());
        setFiveMinutes(a);
        Dialog d = timerDialog(a);
        // Cancel only closes the dialog; the timer set before keeps running, as the icon still
        // shows.
        d.findViewById(R.id.but_cancelSleepTime).performClick();
        assertFalse(d.isShowing());
        assertEquals(R.drawable.ic_sleep_timer_on, icon(a, R.id.sleep_timer));
        // After 4 of the 5 minutes nothing has happened. The last minute fires the timer, which
        // pauses, stops the service, finishes the screen and clears sleepTime.
        ShadowLooper.idleMainLooper(4, MINUTES);
        assertTrue(service.isPlaying());
        assertFalse(shadowOf(service).isStoppedBySelf());
        ShadowLooper.idleMainLooper(1, MINUTES);
        assertEquals(R.drawable.ic_play, icon(a, R.id.play));
        assertEquals(R.drawable.ic_sleep_timer, icon(a, R.id.sleep_timer));
        assertSleptAndClosed(a);
    }

    @Test
    public void resetCancelsTimerAndAStoredDelayRestartsOnOpen() {
        RadioStationActivity a = open();
        setFiveMinutes(a);
        Dialog d = timerDialog(a);
        assertEquals("5", ((TextView) d.findViewById(R.id.tv_sleepValue)).getText().toString());
        // Reset cancels the pending timer and stores 0.
        d.findViewById(R.id.but_reset).performClick();
        assertFalse(d.isShowing());
        assertEquals(0, prefs.getInt("sleepTime", -1));
        assertEquals(R.drawable.ic_sleep_timer, icon(a, R.id.sleep_timer));
        // Six minutes pass, beyond the 5 that were set, and playback is untouched.
        ShadowLooper.idleMainLooper(6, MINUTES);
        assertTrue(service.isPlaying());
        assertFalse(a.isFinishing());

        // commit writes synchronously, so the screen opened next finds this 60 000 ms delay and
        // starts it again; it fires within the next minute.
        prefs.edit().putInt("sleepTime", 60_000).commit();
        RadioStationActivity b = open();
        assertEquals(R.drawable.ic_sleep_timer_on, icon(b, R.id.sleep_timer));
        ShadowLooper.idleMainLooper(1, MINUTES);
        assertSleptAndClosed(b);
    }

    @Test
    public void playBeforeBindingIsIgnoredAndRecreatingUnbindsAndKeepsOneTimer() {
        // The service's binder has not arrived yet: a tap on play does nothing.
        ActivityController<RadioStationActivity> c = Robolectric.buildActivity(RadioStationActivity.class).create();
        // The screen is only created, not started, so nothing is bound yet; the tap must neither
        // throw nor change playback.
        c.get().findViewById(R.id.play).performClick();
        c.start().resume().visible();
        ShadowLooper.idleMainLooper(1, SECONDS);
        // The service was already playing from setUp and still plays once the screen binds.
        assertTrue(service.isPlaying());
        setFiveMinutes(c.get());
        // Two of the 5 minutes pass before the recreate.
        ShadowLooper.idleMainLooper(2, MINUTES);
        // Rotating: the old screen lets go of its binding and its timer; the new one starts 5 minutes again.
        c.recreate();
        ShadowLooper.idleMainLooper(1, SECONDS);
        // Exactly one connection is unbound: the old screen's.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // The old timer would be due 3 minutes after the recreate. Playing after 4 minutes shows
        // it was cancelled, and the new timer, restarted from the stored 5 minutes, fires in the
        // fifth.
        ShadowLooper.idleMainLooper(4, MINUTES);
        assertTrue(service.isPlaying());
        ShadowLooper.idleMainLooper(1, MINUTES);
        assertSleptAndClosed(c.get());
    }

    /** A touch on the ring at the given angle, clockwise from 12 o'clock. */
    private static void touch(View ring, int action, double degrees) {
        // Radius is 8 dp inside the ring's edge, in pixels. x adds r·sin and y subtracts r·cos
        // because screen y grows downward, so 0° is the top and 90° the right.
        float r = Math.min(ring.getWidth(), ring.getHeight()) / 2f - 8 * ring.getResources().getDisplayMetrics().density;
        double a = Math.toRadians(degrees);
        // Down time and event time 0, meta state 0.
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                ring.getWidth() / 2f + r * (float) Math.sin(a), ring.getHeight() / 2f - r * (float) Math.cos(a), 0));
    }

    @Test
    public void volumeRingStartsAtMusicVolumeAndOnlyDragsSetIt() {
        // Set before the screen opens, so the ring starts from it.
        audio.setStreamVolume(STREAM_MUSIC, 5, 0);
        CircularSeekBar ring = open().findViewById(R.id.circularSeekBar);
        assertEquals(15, audio.getStreamMaxVolume(STREAM_MUSIC));
        assertEquals(15, ring.getMax());
        assertEquals(5, ring.getProgress());
        // A drag from the top to 180° covers half the ring: 7.5 of 15, which ends up as volume 8.
        touch(ring, MotionEvent.ACTION_DOWN, 0);
        touch(ring, MotionEvent.ACTION_MOVE, 180);
        assertEquals(8, audio.getStreamVolume(STREAM_MUSIC));
        // Progress set from code doesn't reach the volume; only a drag does.
        ring.setProgress(2);
        assertEquals(8, audio.getStreamVolume(STREAM_MUSIC));
    }

    @Test
    public void lockedRingDragStopsAtTheEndsInsteadOfWrapping() {
        audio.setStreamVolume(STREAM_MUSIC, 14, 0);
        CircularSeekBar ring = open().findViewById(R.id.circularSeekBar);
        // At 330° (13.75 of 15, near the 14 set), a drag clockwise across the top stops at 15
        // instead of wrapping to a low value.
        touch(ring, MotionEvent.ACTION_DOWN, 330);
        touch(ring, MotionEvent.ACTION_MOVE, 30);
        assertEquals(15, audio.getStreamVolume(STREAM_MUSIC));
        // 180° brings the thumb back to the middle; 30° is then 1.25 of 15, which gives 1.
        touch(ring, MotionEvent.ACTION_MOVE, 180);
        touch(ring, MotionEvent.ACTION_MOVE, 30);
        assertEquals(1, audio.getStreamVolume(STREAM_MUSIC));
        // Going on counter-clockwise across the top to 330° holds at 0 instead of jumping to about
        // 14.
        touch(ring, MotionEvent.ACTION_MOVE, 330);
        assertEquals(0, audio.getStreamVolume(STREAM_MUSIC));
    }
}
