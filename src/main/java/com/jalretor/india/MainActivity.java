/*
 * Drives the app's main screen, which lists radio stations by category, offers a navigation drawer
 * and shows a bottom player bar. onCreate wires the drawer rows to other activities or to external
 * intents, and fills the drawer's genre list and the main list from the category JSON held in
 * AppState. It binds to MediaPlayerService at startup only when AppState has recent entries, and
 * otherwise on restart or on exit. Once connected, the ServiceConnection either stops the service
 * (when an exit was requested) or shows the bar and wires its controls. The service then calls
 * back through play, stop, next, previous and togglePlayback to update the bar. All view lookups
 * go through findCachedView, which keeps each view found by id.
 */
package com.jalretor.india;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.kannada.radios.R;
import com.jalretor.india.adapters.GenresAdapter;
import com.jalretor.india.adapters.MainListAdapter;
import com.jalretor.india.interfaces.PlaybackResource;
import com.jalretor.india.interfaces.PlayerControls;
import com.jalretor.india.interfaces.PlayerServiceCallback;
import com.jalretor.india.models.Channel;
import com.jalretor.india.models.ChannelList;
import com.jalretor.india.service.MediaPlayerService;
import com.jalretor.india.utils.AppState;
import com.jalretor.india.utils.Logger;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, PlaybackResource, PlayerControls, PlayerServiceCallback {
    /**
     * Set only in onServiceConnected, so it is null until the first connection;
     * onServiceDisconnected leaves it holding the last instance.
     */
    private MediaPlayerService playerService;
    /**
     * True from onServiceConnected until onServiceDisconnected; it decides whether
     * bindPlayerService binds, whether onDestroy unbinds and which exit branch runs.
     */
    private boolean bound;
    /**
     * Set by both exit handlers just before binding, so the connection callback stops the service
     * instead of wiring the player bar.
     */
    private boolean exitRequested;
    /**
     * Mirrors whether the drawer's genre RecyclerView is visible; only the rl_genres click flips
     * it.
     */
    private boolean genresExpanded;
    /**
     * Station shown in the bottom bar, re-read from AppState's station list at AppState's position
     * on each updateSongInfo.
     */
    private Channel currentSong;
    /**
     * Used only as the Logger tag when building the lists in onCreate fails.
     */
    private final String serviceTag = "MediaPlayerService";
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast succeeds only if the service hands back its LocalBinder, which requires the
            // service to run in this process.
            com.jalretor.india.service.MediaPlayerService.LocalBinder binder = (com.jalretor.india.service.MediaPlayerService.LocalBinder) service;
            MainActivity.this.playerService = binder.getService();

            // Marked bound before the exit branch, so even an exit-only connection leaves bound
            // true and onDestroy later unbinds it.
            MainActivity.this.setBound(true);
            // On an exit request, the bind existed only to reach the service; stopSelf ends its
            // started state instead of showing controls.
            if (MainActivity.this.isExitRequested()) {
                MediaPlayerService player = MainActivity.this.playerService;
                player.stopSelf();
            } else {
                MediaPlayerService player = MainActivity.this.playerService;
                // The bottom bar is visible only while the service reports that it is playing, and
                // gone otherwise.
                if (player.isPlaying()) {
                    View view = MainActivity.this.findCachedView(ViewIds.main_bottom_bar);
                    view.setVisibility(View.VISIBLE);
                } else {
                    View view = MainActivity.this.findCachedView(ViewIds.main_bottom_bar);
                    view.setVisibility(View.GONE);
                }
                // Failures while wiring controls are printed and swallowed, so the connection
                // callback always returns normally.
                try {
                    MainActivity.this.initPlayerControls();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service's process is lost, not on unbindService;
            // playerService is not cleared here.
            MainActivity.this.setBound(false);
        }
    };

    /**
     * Raw map keyed by boxed view id, created on first lookup and kept for the activity's
     * lifetime.
     */
    private HashMap viewCache;

    /**
     * Filled by loadCategories; the same list instance is handed to both adapters in onCreate.
     */
    private ArrayList<ChannelList> categories = new ArrayList<>();

    /**
     * Holds the intent most recently built by a drawer or search handler; each handler replaces it
     * before starting the activity.
     */
    private Intent pendingIntent = new Intent();

    public final boolean isExitRequested() {
        return this.exitRequested;
    }

    public final void setExitRequested(boolean exitRequested) {
        this.exitRequested = exitRequested;
    }

    public final boolean isGenresExpanded() {
        return this.genresExpanded;
    }

    public final void setGenresExpanded(boolean genresExpanded) {
        this.genresExpanded = genresExpanded;
    }

    public final Intent getPendingIntent() {
        return this.pendingIntent;
    }

    public final void setPendingIntent(Intent intent) {
        this.pendingIntent = intent;
    }

    @Override
    public void startMediaService() {
        // A started service keeps running after this activity unbinds, unlike one created only
        // through BIND_AUTO_CREATE.
        this.startService(new Intent(this, MediaPlayerService.class));
    }

    /**
     * Skipped while bound. BIND_AUTO_CREATE makes binding create the service if it is not
     * running.
     */
    private final void bindPlayerService() {
        if (!this.bound) {
            Intent playerIntent = new Intent(this, MediaPlayerService.class);
            this.bindService(playerIntent, this.serviceConnection, BIND_AUTO_CREATE);
        }

    }

    /**
     * Builds the bar from AppState: it picks the station at the current position, loads its image,
     * sets its name and swaps the spinner back to the toggle. Any exception is printed and
     * swallowed, for example a position outside the station list, so the bar can end up only
     * partly updated.
     */
    private final void updateSongInfo() {
        try {
            currentSong = AppState.INSTANCE.getStationList().get(AppState.INSTANCE.getPosition());
            final Transformation transformation = new RoundedTransformationBuilder()
                    .borderColor(Color.parseColor("#8c8c8c"))
                    .borderWidthDp(1.0f)
                    .cornerRadiusDp(10.0f)
                    .oval(false)
                    .build();
            // fit() waits for the ImageView to be measured and scales to its size; the same
            // drawable serves as placeholder while loading and as the fallback on error.
            final Picasso picasso = Picasso.get();
            final RequestCreator picassoUrl = picasso.load(currentSong.getImage());
            picassoUrl.placeholder(R.drawable.rescueimg6);
            picassoUrl.error(R.drawable.rescueimg6);
            picassoUrl.fit();
            picassoUrl.transform(transformation);
            picassoUrl.into((ImageView) findCachedView(ViewIds.iv_song_image));
            TextView textView = (TextView) this.findCachedView(ViewIds.tv_song_name);
            textView.setText(currentSong.getName());
            ProgressBar progressBar = (ProgressBar) this.findCachedView(ViewIds.iv_loading);
            // Hiding the spinner and showing the toggle undoes the loading state that previous()
            // sets.
            progressBar.setVisibility(ProgressBar.GONE);
            ImageView imageView = (ImageView) this.findCachedView(ViewIds.iv_song_info_options_toggle);
            imageView.setVisibility(ImageView.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers this activity for service callbacks, refreshes song info when there is history,
     * and attaches the next and toggle click handlers. It is called again on every connection and
     * on restarts while playing, and each call replaces the listeners.
     */
    private final void initPlayerControls() {
        // A static registration on the service's companion, so service events reach this
        // activity's PlaybackResource/PlayerControls methods.
        MediaPlayerService.Companion.setRadioInterface(this);
        // Song info is refreshed only when AppState's recent history is non-empty; with none, the
        // bar keeps its layout defaults.
        if (AppState.INSTANCE.getRecent().length() > 0) {
            updateSongInfo();
        }

        ((ImageView) this.findCachedView(ViewIds.iv_next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Clicks before the first connection do nothing. After service.next returns, the
                // bar is redrawn from whatever position AppState then holds.
                if (MainActivity.this.playerService != null) {
                    MediaPlayerService service = MainActivity.this.playerService;
                    service.next();
                    MainActivity.this.updateSongInfo();
                }

            }
        });
        // The initial icon reflects state at wiring time: pause while playing, and play when
        // paused or when no service is connected yet.
        if (this.playerService != null) {
            MediaPlayerService service = this.playerService;
            if (service.isPlaying()) {
                ((ImageView) this.findCachedView(ViewIds.iv_song_info_options_toggle)).setImageResource(R.drawable.ic_pause);
            } else {
                ((ImageView) this.findCachedView(ViewIds.iv_song_info_options_toggle)).setImageResource(R.drawable.ic_play);
            }
        } else {
            ((ImageView) this.findCachedView(ViewIds.iv_song_info_options_toggle)).setImageResource(R.drawable.ic_play);
        }

        ((ImageView) this.findCachedView(ViewIds.iv_song_info_options_toggle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MediaPlayerService service = MainActivity.this.playerService;
                // Reads playerService at click time, then flips playback and the icon together so
                // the icon always shows the action the next click will take.
                if (service.isPlaying()) {
                    service = MainActivity.this.playerService;
                    service.pause();
                    ((ImageView) MainActivity.this.findCachedView(ViewIds.iv_song_info_options_toggle)).setImageResource(R.drawable.ic_play);
                } else {
                    service = MainActivity.this.playerService;
                    service.resume();
                    ((ImageView) MainActivity.this.findCachedView(ViewIds.iv_song_info_options_toggle)).setImageResource(R.drawable.ic_pause);
                }

            }
        });
    }

    /**
     * Service callback when playback starts, so the toggle now offers pause.
     */
    @Override
    public void play() {
        ((ImageView) this.findCachedView(ViewIds.iv_song_info_options_toggle)).setImageResource(R.drawable.ic_pause);
    }

    /**
     * Intentionally empty; the toggle click handler already sets the play icon when it pauses.
     */
    @Override
    public void pause() {
    }

    /**
     * After a stop, the toggle offers play again.
     */
    @Override
    public void stop() {
        ((ImageView) this.findCachedView(ViewIds.iv_song_info_options_toggle)).setImageResource(R.drawable.ic_play);
    }

    @Override
    public void resume() {
        // Both resume and next redraw the bar from AppState's current position.
        this.updateSongInfo();
    }

    @Override
    public void next() {
        this.updateSongInfo();
    }

    @Override
    public void previous() {
        // Loading state: the spinner replaces the play/pause toggle until togglePlayback or
        // updateSongInfo swaps them back.
        ProgressBar progressBar = (ProgressBar) this.findCachedView(ViewIds.iv_loading);
        progressBar.setVisibility(ProgressBar.VISIBLE);
        ImageView imageView = (ImageView) this.findCachedView(ViewIds.iv_song_info_options_toggle);
        imageView.setVisibility(ImageView.GONE);
    }

    @Override
    public void togglePlayback() {
        // Ends the loading state that previous() began, restoring the toggle in place of the
        // spinner.
        ProgressBar progressBar = (ProgressBar) this.findCachedView(ViewIds.iv_loading);
        progressBar.setVisibility(ProgressBar.GONE);
        ImageView imageView = (ImageView) this.findCachedView(ViewIds.iv_song_info_options_toggle);
        imageView.setVisibility(ImageView.VISIBLE);
    }

    public final boolean isBound() {
        return this.bound;
    }

    public final void setBound(boolean bound) {
        this.bound = bound;
    }

    /**
     * Closes the drawer from its start edge; the adapters receive this activity and can reach this
     * method through the interfaces it implements.
     */
    @Override
    public void close() {
        ((DrawerLayout) this.findCachedView(ViewIds.drawer_layout)).closeDrawer(Gravity.START);
    }

    // Looks a view up once and caches it by id.
    public View findCachedView(int id) {
        if (viewCache == null)
            viewCache = new HashMap();

        // A null lookup is stored, but get then returns null again, so a missing view is looked up
        // afresh on every call rather than cached.
        View view = (View)viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before any findCachedView call, or lookups return null.
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findCachedView(ViewIds.toolbar));
        // Reset on each creation; onBackPressed sets it to true when leaving the screen.
        AppState.INSTANCE.setPlaying(false);

        // Links the drawer to the toolbar's navigation icon; syncState makes the icon match the
        // drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, (DrawerLayout) this.findCachedView(ViewIds.drawer_layout), (Toolbar) this.findCachedView(ViewIds.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        ((DrawerLayout) this.findCachedView(ViewIds.drawer_layout)).addDrawerListener(toggle);
        toggle.syncState();
        ((NavigationView) this.findCachedView(ViewIds.nav_view)).setNavigationItemSelectedListener(this);
        ((RelativeLayout) ((NavigationView) this.findCachedView(ViewIds.nav_view)).findViewById(R.id.rl_rate_us)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                try {
                    // Tries the store's market link first; if no app can handle it,
                    // ActivityNotFoundException leads to the web link instead.
                    MainActivity.this.pendingIntent = new Intent("android.intent.action.VIEW", Uri.parse(MainActivity.this.getString(R.string.market_app_link)));
                    MainActivity.this.startActivity(MainActivity.this.pendingIntent);
                } catch (ActivityNotFoundException e) {
                    MainActivity.this.pendingIntent = new Intent("android.intent.action.VIEW", Uri.parse(MainActivity.this.getString(R.string.google_app_link)));
                    MainActivity.this.startActivity(MainActivity.this.pendingIntent);
                }

                ((DrawerLayout) MainActivity.this.findCachedView(ViewIds.drawer_layout)).closeDrawer(Gravity.START);
            }
        });
        ((NavigationView) this.findCachedView(ViewIds.nav_view)).setNavigationItemSelectedListener(this);
        ((RelativeLayout) ((NavigationView) this.findCachedView(ViewIds.nav_view)).findViewById(R.id.rl_rate_us1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                try {
                    // Same market-then-web fallback, using the second pair of links.
                    MainActivity.this.pendingIntent = new Intent("android.intent.action.VIEW", Uri.parse(MainActivity.this.getString(R.string.market_app_link1)));
                    MainActivity.this.startActivity(MainActivity.this.pendingIntent);
                } catch (ActivityNotFoundException e) {
                    MainActivity.this.pendingIntent = new Intent("android.intent.action.VIEW", Uri.parse(MainActivity.this.getString(R.string.google_app_link1)));
                    MainActivity.this.startActivity(MainActivity.this.pendingIntent);
                }

                ((DrawerLayout) MainActivity.this.findCachedView(ViewIds.drawer_layout)).closeDrawer(Gravity.START);
            }
        });
        ((RelativeLayout) ((NavigationView) this.findCachedView(ViewIds.nav_view)).findViewById(R.id.rl_share)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Plain-text send through a chooser, so the user picks the sharing app each time.
                MainActivity.this.pendingIntent = new Intent("android.intent.action.SEND");
                MainActivity.this.pendingIntent.setType("text/plain");
                MainActivity.this.pendingIntent.putExtra("android.intent.extra.TEXT", MainActivity.this.getString(R.string.share_text));
                MainActivity.this.startActivity(Intent.createChooser(MainActivity.this.pendingIntent, MainActivity.this.getString(R.string.share_via)));
                ((DrawerLayout) MainActivity.this.findCachedView(ViewIds.drawer_layout)).closeDrawer(Gravity.START);
            }
        });
        ((RelativeLayout) ((NavigationView) this.findCachedView(ViewIds.nav_view)).findViewById(R.id.rl_submit_feedback)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MainActivity.this.pendingIntent = new Intent("android.intent.action.SEND");
                // The message/rfc822 type limits the chooser to apps that handle email; subject
                // and recipient are prefilled.
                MainActivity.this.pendingIntent.setType("message/rfc822");
                MainActivity.this.pendingIntent.putExtra("android.intent.extra.SUBJECT", "Kannada Radios V 2.8 Feedback");
                MainActivity.this.pendingIntent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@mail.example"});
                Intent emailIntent = Intent.createChooser(MainActivity.this.pendingIntent, "Send Feedback via:");
                MainActivity.this.startActivity(emailIntent);
                ((DrawerLayout) MainActivity.this.findCachedView(ViewIds.drawer_layout)).closeDrawer(Gravity.START);
            }
        });
        ((RelativeLayout) ((NavigationView) this.findCachedView(ViewIds.nav_view)).findViewById(R.id.rl_home)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ((DrawerLayout) MainActivity.this.findCachedView(ViewIds.drawer_layout)).closeDrawer(Gravity.START);
            }
        });
        ((RelativeLayout) ((NavigationView) this.findCachedView(ViewIds.nav_view)).findViewById(R.id.rl_fav)).setOnClickListener(new View.OnClickListener() {
            // Opens favourites by reading a JSON array string from SharedPreferences. When the key
            // is absent, the default is an empty array's text. The parsed array and the title are
            // passed on through AppState, not through intent extras, before ShowAllActivity
            // starts.
            @Override
            public final void onClick(View it) {
                try {
                    JSONArray json = new JSONArray();
                    Activity activity = MainActivity.this;
                    String prefsName = AppState.INSTANCE.getPrefsName();
                    SharedPreferences prefs = activity.getSharedPreferences(prefsName, MODE_PRIVATE);
                    String defValue = json.toString();
                    String saved = prefs.getString(AppState.INSTANCE.getFavoritesKey(), defValue);
                    JSONArray jsonArray1 = new JSONArray(saved);
                    AppState.INSTANCE.setPending(jsonArray1);
                    String title = MainActivity.this.getString(R.string.favourites);
                    AppState.INSTANCE.setCurrentTitle(title);
                    MainActivity.this.pendingIntent = new Intent(MainActivity.this, ShowAllActivity.class);
                    MainActivity.this.startActivity(MainActivity.this.pendingIntent);
                    ((DrawerLayout) MainActivity.this.findCachedView(ViewIds.drawer_layout)).closeDrawer(Gravity.START);
                } catch (JSONException e) {
                    // onClick cannot declare JSONException, so malformed stored favourites escape
                    // as the original checked exception, unwrapped.
                    throw rethrow(e);
                }
            }

            // Rethrows the checked exception unchanged, without wrapping it.
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // T is erased at run time, so this cast never fails and the original throwable is
                // thrown; the RuntimeException return type only lets the caller write throw.
                throw (T) thrown;
            }
        });
        ((RelativeLayout)((NavigationView)this.findCachedView(ViewIds.nav_view)).findViewById(R.id.rl_disclaimer)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // WebviewActivity picks its page from the "page" extra: "disc" here, "help" and
                // "privacy" in the next two handlers.
                MainActivity.this.pendingIntent = new Intent(MainActivity.this, WebviewActivity.class);
                Intent intent = MainActivity.this.pendingIntent;
                String key = "page";
                String value = "disc";
                intent.putExtra(key, value);
                MainActivity.this.startActivity(MainActivity.this.pendingIntent);
                ((DrawerLayout)MainActivity.this.findCachedView(ViewIds.drawer_layout)).closeDrawer(Gravity.START);
            }
        });
        ((RelativeLayout)((NavigationView)this.findCachedView(ViewIds.nav_view)).findViewById(R.id.rl_help)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MainActivity.this.pendingIntent = new Intent(MainActivity.this, WebviewActivity.class);
                Intent intent = MainActivity.this.pendingIntent;
                String key = "page";
                intent.putExtra(key, "help");
                MainActivity.this.startActivity(MainActivity.this.pendingIntent);
                ((DrawerLayout)MainActivity.this.findCachedView(ViewIds.drawer_layout)).closeDrawer(Gravity.START);
            }
        });
        ((RelativeLayout)((NavigationView)this.findCachedView(ViewIds.nav_view)).findViewById(R.id.rl_privacy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MainActivity.this.pendingIntent = new Intent(MainActivity.this, WebviewActivity.class);
                Intent intent = MainActivity.this.pendingIntent;
                String key = "page";
                intent.putExtra(key, "privacy");
                MainActivity.this.startActivity(MainActivity.this.pendingIntent);
                ((DrawerLayout)MainActivity.this.findCachedView(ViewIds.drawer_layout)).closeDrawer(Gravity.START);
            }
        });

        // At startup the service is bound only if there is recent history; otherwise the first
        // bind happens in onRestart or on exit.
        try {
            if (AppState.INSTANCE.getRecent().length() > 0) {
                bindPlayerService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((RelativeLayout) ((NavigationView) this.findCachedView(ViewIds.nav_view)).findViewById(R.id.rl_exit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ((DrawerLayout) MainActivity.this.findCachedView(ViewIds.drawer_layout)).closeDrawer(Gravity.START);
                try {
                    // Unbound: the exit flag is set and a bind is started, so onServiceConnected
                    // stops the service. Bound: the service is stopped at once. finish runs
                    // immediately in both cases, without waiting for the asynchronous connection.
                    if (!MainActivity.this.isBound()) {
                        MainActivity.this.setExitRequested(true);
                        MainActivity.this.bindPlayerService();
                    } else {
                        MediaPlayerService service = MainActivity.this.playerService;
                        if (service != null) {
                            service.stopSelf();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MainActivity.this.finish();
            }
        });
        RecyclerView recyclerView = (RecyclerView) this.findCachedView(ViewIds.nav_recyclerView);
        // With nested scrolling off, the genre list passes scroll gestures to its parent instead
        // of scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);
        ((RelativeLayout) ((NavigationView) this.findCachedView(ViewIds.nav_view)).findViewById(R.id.rl_genres)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ImageView indicator = (ImageView) ((NavigationView) MainActivity.this.findCachedView(ViewIds.nav_view)).findViewById(R.id.indicator);
                // Each click flips expansion: it shows or hides the genre list and swaps the
                // indicator between its expanded and collapsed drawables.
                if (!MainActivity.this.isGenresExpanded()) {
                    MainActivity.this.setGenresExpanded(true);
                    RecyclerView genresList = (RecyclerView) MainActivity.this.findCachedView(ViewIds.nav_recyclerView);
                    genresList.setVisibility(RecyclerView.VISIBLE);
                    indicator.setImageResource(R.drawable.ic_indicator_expanded);
                } else {
                    MainActivity.this.setGenresExpanded(false);
                    RecyclerView genresList = (RecyclerView) MainActivity.this.findCachedView(ViewIds.nav_recyclerView);
                    genresList.setVisibility(RecyclerView.GONE);
                    indicator.setImageResource(R.drawable.ic_indicator);
                }

            }
        });
        ((ImageView)this.findCachedView(ViewIds.iv_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MainActivity.this.pendingIntent = new Intent(MainActivity.this, SearchActivity.class);
                MainActivity.this.startActivity(MainActivity.this.pendingIntent);
                // Replaces the default transition for this one launch with the slide-and-fade
                // pair.
                MainActivity.this.overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade);
            }
        });
        ((ImageView)this.findCachedView(ViewIds.iv_exit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                try {
                    // Same exit flow as the drawer's exit row, but from the toolbar icon.
                    if (!MainActivity.this.isBound()) {
                        MainActivity.this.setExitRequested(true);
                        MainActivity.this.bindPlayerService();
                    } else {
                        MediaPlayerService service = MainActivity.this.playerService;
                        service.stopSelf();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MainActivity.this.finish();
            }
        });
        View bottomBar = this.findCachedView(ViewIds.main_bottom_bar);
        // The bar's click listener is attached only when the layout contains it.
        if (bottomBar != null) {
            this.findCachedView(ViewIds.main_bottom_bar).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    Intent intent = new Intent(MainActivity.this, RadioStationActivity.class);
                    MainActivity.this.startActivity(intent);
                    MainActivity.this.overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade);
                }
            });
        }

        Gson gson = new Gson();
        // Diagnostic output only, logged at error level; nothing reads these strings.
        Log.e("str: ", gson.toJson(AppState.INSTANCE.getCategories()));

        try {
            Log.e("jsonObject: ", AppState.INSTANCE.getCategories().toString());
            // Categories must be loaded before the adapters are built, since both share the list.
            // Any exception skips the remaining setup and is logged instead.
            loadCategories();
            GenresAdapter mAdapter = new GenresAdapter(this, categories, this);
            ((RecyclerView) this.findCachedView(ViewIds.nav_recyclerView)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            ((RecyclerView) this.findCachedView(ViewIds.nav_recyclerView)).setAdapter(mAdapter);
            ((RecyclerView) this.findCachedView(ViewIds.recyclerView)).setHasFixedSize(true);
            MainListAdapter adapter = new MainListAdapter(this, categories, this);
            RecyclerView recyclerView1 = (RecyclerView) this.findCachedView(ViewIds.recyclerView);
            recyclerView1.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            RecyclerView recyclerView2 = (RecyclerView) this.findCachedView(ViewIds.recyclerView);
            recyclerView2.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.instance.logError(this.serviceTag, "addValueEventListener", e);
        }

    }
    /**
     * Appends one ChannelList per entry of AppState's categories array. The list is never cleared,
     * so a second call adds duplicates. Each entry needs "cat_id" (stored via setCount),
     * "cat_name" and "cat_list". A missing or mistyped key throws and stops the loop, and the
     * entries added so far stay.
     */
    public final void loadCategories() throws JSONException {
        // The count is read once before the loop. For example, three entries give j = 0..2, each
        // re-fetching the array from AppState.
        int i = AppState.INSTANCE.getCategories().length();

        ChannelList channelList;
        for (int j = 0; j < i; ++j) {
            channelList = new ChannelList();
            JSONObject jsonObject = AppState.INSTANCE.getCategories().getJSONObject(j);
            // cat_id goes into the count field through setCount.
            channelList.setCount(jsonObject.getInt("cat_id"));
            channelList.setCategory(jsonObject.getString("cat_name"));
            channelList.setChannels(jsonObject.getJSONArray("cat_list"));
            this.categories.add(channelList);
        }

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The item id is read and ignored: every drawer menu item simply closes the drawer.
        item.getItemId();
        ((DrawerLayout) this.findCachedView(ViewIds.drawer_layout)).closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating a menu leaves the options menu with no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action; any other item falls through to the
        // default handling.
        if (id == R.id.action_settings) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Only with the drawer closed does it leave the screen
        // and set AppState's playing flag to true.
        if (((DrawerLayout) this.findCachedView(ViewIds.drawer_layout)).isDrawerOpen(Gravity.START)) {
            ((DrawerLayout) this.findCachedView(ViewIds.drawer_layout)).closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
            AppState.INSTANCE.setPlaying(true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a live binding is released. The "sleepTime" preference is then reset to 0 each time
        // this activity is destroyed.
        if (this.bound) {
            this.unbindService(this.serviceConnection);
        }
        SharedPreferences sharedPreferences = this.getSharedPreferences(AppState.INSTANCE.getPrefsName(), MODE_PRIVATE);
        sharedPreferences.edit().putInt("sleepTime", 0).apply();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When unbound, rebinding lets onServiceConnected refresh the bar and controls. When
        // bound, this branch refreshes them itself.
        if (!this.bound) {
            this.bindPlayerService();
        } else {
            try {
                if (this.playerService != null) {
                    MediaPlayerService service = this.playerService;
                    if (service.isPlaying()) {
                        View bottomBar = this.findCachedView(ViewIds.main_bottom_bar);
                        // RecyclerView.VISIBLE and GONE are the inherited View constants, so this
                        // is the same as View.VISIBLE.
                        bottomBar.setVisibility(RecyclerView.VISIBLE);
                        this.initPlayerControls();
                        return;
                    }
                }

                // Reached when no service is set or it is not playing; the bar is hidden and the
                // controls are left as they were.
                View bottomBar = this.findCachedView(ViewIds.main_bottom_bar);
                bottomBar.setVisibility(RecyclerView.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
