/*
 * Drives the whole playback path: a card tapped on MainActivity starts MediaPlayerService, the
 * test runs that service itself and hands its binder over, then opens RadioStationActivity from
 * the intent the main screen started. Checks look at three places at once: the newest
 * ShadowMediaPlayer (mp), the player screen's views and the first posted notification. Controls
 * reach the service through screen clicks, broadcasts, focus callbacks or intents delivered by
 * press. Every step is followed by settle, so queued main-thread work and image loading finish
 * before the asserts. Each test calls tap first, because sc and player are only set there.
 */
package com.jalretor.india;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.time.Duration;

/** Playback: a tapped card plays through MediaPlayerService; screen, notification and media controls drive it. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Always the shadow of the most recently created MediaPlayer, set by the create listener in
     * setUp; static, so it keeps the previous test's player until a new one is created.
     */
    static ShadowMediaPlayer mp;
    Application app;
    /**
     * Controller of the service run in tap; press reuses it to deliver later start commands to the
     * same instance.
     */
    ServiceController<MediaPlayerService> sc;
    RadioStationActivity player;

    @Before
    public void setUp() throws Exception {
        // Picasso.get() needs the context this provider captures; without it the screens' image
        // loads have no Picasso instance.
        Robolectric.setupContentProvider(PicassoProvider.class);
        app = RuntimeEnvironment.getApplication();
        // Categories come from the shared feed; recent is emptied and position reset so no state
        // in the AppState singleton carries over from another test.
        AppState.INSTANCE.setCategories(new JSONObject(AppStartTest.FEED).getJSONArray("radio_data"));
        AppState.INSTANCE.setRecent(new JSONArray());
        AppState.INSTANCE.setPosition(0);
        // Robolectric plays the phone's part: its MediaPlayer knows the stream URLs (ready after 0.5 s)
        for (char c = 'a'; c <= 'd'; c++) {
            // MediaInfo(3_600_000, 500) is an hour-long stream that takes 500 ms of clock to
            // prepare, so one 600 ms round of settle is enough to prepare it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url(c))), new ShadowMediaPlayer.MediaInfo(3_600_000, 500));
        }
        // Runs for every MediaPlayer created, so mp always points at the newest one.
        ShadowMediaPlayer.setCreateListener((p, s) -> mp = s);
    }

    /**
     * The same string keys both the registered media info and the source that playing asserts, so
     * the two must stay built the same way.
     */
    static String url(char c) {
        return "http://127.0.0.1/" + c;
    }

    /** Taps a card on the main screen and plays the phone's part in what the app starts. */
    void tap(int row, int card) throws Exception {
        // As the asserts show, (row, card) maps to stations: (0,0) a City News FM, (0,1) b Talk
        // Radio, (1,0) c Film Hits FM, (1,1) d Classic Songs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The rows must be bound and laid out first; getChildAt returns null for a child that
        // doesn't exist yet.
        settle();
        RecyclerView rows = main.findViewById(ViewIds.recyclerView);
        ((RecyclerView) rows.getChildAt(row).findViewById(R.id.recycler_view_list)).getChildAt(card).performClick();
        // Phone's part: run the service the app started and hand its binder to bindService.
        Intent started = shadowOf(app).getNextStartedService();
        // startCommand(0, 1): no flags and start id 1, the first start of this service.
        sc = Robolectric.buildService(MediaPlayerService.class, started).create().startCommand(0, 1);
        // Registered before the player screen is set up, so its bindService call receives this
        // service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(started.getComponent(), sc.get().onBind(started));
        // Opened with exactly the intent MainActivity started, so the screen gets the same extras
        // the app sent.
        player = Robolectric.buildActivity(RadioStationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
    }

    /** Runs the main looper (0.6 s of clock a round) while Picasso decodes on its own threads. */
    void settle() throws Exception {
        // 15 rounds of 600 ms move the clock 9 s; the 20 ms of real sleep in each round lets
        // Picasso's threads post results, which the next round then runs.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Thread.sleep(20);
        }
    }

    Notification note() {
        // The first of all posted notifications; get(0) throws when none is showing, so a missing
        // notification fails the check instead of passing it.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    }

    int icon(int id) {
        // The resource id the ImageView's drawable was made from, so icons compare as R.drawable
        // ids.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    String name() {
        return ((TextView) player.findViewById(R.id.tv_radio_name)).getText().toString();
    }

    String bar() {
        return ((TextView) player.findViewById(R.id.tv_no_internet)).getText().toString();
    }

    Intent button(int i) {
        // The intent held by the PendingIntent of notification action i, which is what a tap on
        // that button sends.
        return shadowOf(note().actions[i].actionIntent).getSavedIntent();
    }

    /** The action of the notification's button i (0 previous, 1 play/pause, 2 next). */
    String action(int i) {
        String a = button(i).getAction();
        // Keeps the text after the last underscore: an action ending in _NEXT gives NEXT.
        return a.substring(a.lastIndexOf('_') + 1);
    }

    /** Delivers an intent to the running service, as a fired PendingIntent does; checks the transport control it sends. */
    void press(Intent in, long sent) throws Exception {
        // Start id 2 marks a later command to the already running service; the intent reaches
        // onStartCommand as a fired PendingIntent would deliver it.
        sc.withIntent(in).startCommand(0, 2);
        // Private field read by reflection; the assert checks that the service turned the intent
        // into this transport control, for example PlaybackState.ACTION_PAUSE.
        MediaSessionCompat s = ReflectionHelpers.getField(sc.get(), "mediaSession");
        assertEquals(sent, shadowOf(((MediaController) s.getController().getMediaController()).getTransportControls()).getLastPerformedAction());
        // System's part: its media-session service relays the command to the session's callback binder.
        String a = in.getAction().substring(in.getAction().lastIndexOf('_') + 1);
        // The callback method name is built from the action's suffix: PAUSE gives onPause and
        // PREVIOUS gives onPrevious. The arguments are the caller package, pid 1 and uid 1000.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(s.getMediaSession(), "mCbStub"), "on" + a.charAt(0) + a.substring(1).toLowerCase(),
                ClassParameter.from(String.class, "com.android.systemui"), ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 1000));
        settle();
    }

    void click(int id) throws Exception {
        player.findViewById(id).performClick();
        settle();
    }

    void playing(char c, String title) {
        // mp is the newest player, so this checks the current source and not an earlier one.
        assertEquals(Uri.parse(url(c)), mp.getSourceUri());
        assertTrue(mp.isReallyPlaying());
        assertEquals(title, name());
        // Screen and notification must show the same title.
        assertEquals(title, note().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void tappedCardPlaysTheStation() throws Exception {
        tap(1, 1);
        // Row 1, card 1 is station d.
        playing('d', "Classic Songs");
        // While a stream plays, the play button shows the pause icon.
        assertEquals(R.drawable.ic_pause, icon(R.id.play));
        // Hidden once the 500 ms preparation has finished.
        assertEquals(View.GONE, player.findViewById(R.id.smoothProgressBar).getVisibility());
        assertEquals("previous", note().actions[0].title);
        // The middle button offers the opposite of the current state, so it is PAUSE while
        // playing.
        assertEquals("PREVIOUS PAUSE NEXT", action(0) + " " + action(1) + " " + action(2));
    }

    @Test
    public void pauseAndResumeFromPlayButton() throws Exception {
        tap(0, 0);
        click(R.id.play);
        assertFalse(mp.isReallyPlaying());
        assertEquals(R.drawable.ic_play, icon(R.id.play));
        // Now paused, so the middle notification button sends PLAY.
        assertEquals("PLAY", action(1));
        click(R.id.play);
        assertTrue(mp.isReallyPlaying());
        assertEquals(R.drawable.ic_pause, icon(R.id.play));
        assertEquals("PAUSE", action(1));
    }

    @Test
    public void nextAndPreviousWrapAround() throws Exception {
        tap(1, 1);
        // Station d is at position 1 of a two-station row, so next wraps to position 0 (c) and
        // previous wraps back to 1.
        click(R.id.next);
        playing('c', "Film Hits FM");
        click(R.id.prev);
        playing('d', "Classic Songs");
        assertEquals(1, AppState.INSTANCE.getPosition());
    }

    @Test
    public void powerButtonStopsServiceAndClosesScreens() throws Exception {
        tap(0, 1);
        click(R.id.power);
        // The power button makes the service call stopSelf and finishes the screen.
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        assertTrue(player.isFinishing());
        // Phone's part: a stopped service whose screens are gone is destroyed.
        sc.destroy();
        // The notification is removed and the player stopped only after destroy.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertFalse(mp.isReallyPlaying());
    }

    @Test
    public void interruptionsPauseResumeAndSwitch() throws Exception {
        tap(0, 1);
        // Headphones unplugged: the noisy broadcast pauses playback.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        settle();
        assertFalse(mp.isReallyPlaying());
        click(R.id.play);
        // The listener of the newest audio-focus request is called directly, as the system would
        // call it on a focus change.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // A short loss pauses, and regaining focus resumes playback without any tap.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(mp.isReallyPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(mp.isReallyPlaying());
        // Another player takes focus for good: the radio pauses and stays paused.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        settle();
        assertFalse(mp.isReallyPlaying());
        assertEquals(R.drawable.ic_play, icon(R.id.play));
        // Position 0 of the row tapped in tap(0, 1) is station a; on this broadcast the service
        // plays whatever position AppState now holds.
        AppState.INSTANCE.setPosition(0);
        app.sendBroadcast(new Intent(AppState.INSTANCE.getPlayNewAudioAction()));
        settle();
        assertEquals(Uri.parse(url('a')), mp.getSourceUri());
        assertTrue(mp.isReallyPlaying());
        assertEquals("City News FM", note().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void notificationActionsDriveTheService() throws Exception {
        tap(1, 1);
        // The notification's pause intent must come out as ACTION_PAUSE on the session.
        press(button(1), PlaybackState.ACTION_PAUSE);
        assertFalse(mp.isReallyPlaying());
        assertEquals(R.drawable.ic_play, icon(R.id.play));
        assertEquals("PLAY", action(1));
        press(button(1), PlaybackState.ACTION_PLAY);
        assertTrue(mp.isReallyPlaying());
        assertEquals("PAUSE", action(1));
        press(button(2), PlaybackState.ACTION_SKIP_TO_NEXT);
        playing('c', "Film Hits FM");
        press(button(0), PlaybackState.ACTION_SKIP_TO_PREVIOUS);
        playing('d', "Classic Songs");
        // The notification has no stop button: another controller on the phone sends the service's ACTION_STOP.
        press(new Intent(app, MediaPlayerService.class).setAction(ReflectionHelpers.getStaticField(MediaPlayerService.class, "ACTION_STOP")), PlaybackState.ACTION_STOP);
        // ACTION_STOP makes the service stop itself and take its notification away.
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void positionOutsideListStopsService() throws Exception {
        tap(0, 1);
        // Still running after the tap.
        assertFalse(shadowOf(sc.get()).isStoppedBySelf());
        // Row 0 has two stations, so the valid positions are 0 and 1; 2 is one past the end, and
        // the service stops itself instead of playing.
        AppState.INSTANCE.setPosition(2);
        app.sendBroadcast(new Intent(AppState.INSTANCE.getPlayNewAudioAction()));
        settle();
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
    }

    @Test
    public void failingStreamShowsBars() throws Exception {
        // Both stations of row 1 fail, so next from c also lands on a failing stream.
        for (char c = 'c'; c <= 'd'; c++) {
            // Phone's part: these streams can't be opened.
            ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(url(c))), new IOException("unreachable"));
        }
        tap(1, 0);
        // With a network present, a failed stream is reported as the channel being unavailable.
        assertEquals(View.VISIBLE, player.findViewById(R.id.no_internet_bar).getVisibility());
        assertEquals(player.getString(R.string.current_channel_is_not_available), bar());
        // With no active network, the same kind of failure shows the no-network text instead.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(R.id.next);
        assertEquals(player.getString(R.string.no_network_bar_text), bar());
    }

    @Test
    public void backFromNotificationGoesToMain() throws Exception {
        tap(0, 0);
        // The notification opens a stack of activities; the last intent is the screen on top.
        Intent[] stack = shadowOf(note().contentIntent).getSavedIntents();
        player = Robolectric.buildActivity(RadioStationActivity.class, stack[stack.length - 1]).setup().get();
        settle();
        // fromService marks the screen as opened from the notification; the stream keeps playing
        // with no new tap.
        assertTrue(player.getIntent().getBooleanExtra("fromService", false));
        assertTrue(mp.isReallyPlaying());
        // Back starts MainActivity rather than only closing the screen.
        player.onBackPressed();
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
