/*
 * Runs radio-station streaming as an Android service: an exomedia AudioPlayer plays the selected
 * Channel's URL, while a MediaSessionCompat, audio-focus callbacks and two broadcast receivers
 * feed play, pause, skip and new-station requests into the same private helpers. The station list
 * and index come from AppState (parsed from AppState.recent as JSON in onCreate and
 * restorePlaylist), and skipping writes the new index back to AppState.position. onStartCommand
 * requests focus, builds the session and player once, then routes the intent's action through the
 * session's transport controls to the session callback. Each station change goes stopMedia, reset,
 * initMedia, after which the prepared listener starts playback and a notification built around a
 * Picasso-loaded image is posted and made foreground. UI updates go to a static PlayerControls set
 * through the companion object, and its callers use !!, so setRadioInterface must run before
 * playback events arrive.
 */
package com.jalretor.india.service

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.session.MediaSessionManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.RemoteException
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.devbrackets.android.exomedia.AudioPlayer
import com.devbrackets.android.exomedia.listener.OnErrorListener
import com.devbrackets.android.exomedia.listener.OnPreparedListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.kannada.radios.R
import com.jalretor.india.MainActivity
import com.jalretor.india.RadioStationActivity
import com.jalretor.india.interfaces.PlaybackState
import com.jalretor.india.interfaces.PlayerControls
import com.jalretor.india.models.Channel
import com.jalretor.india.utils.AppState
import com.jalretor.india.utils.Logger
import com.jalretor.india.utils.NotificationHelper
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.util.ArrayList

class MediaPlayerService : Service(), MediaPlayer.OnCompletionListener,
	MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
	MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener,
	MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener,
	OnErrorListener {
	/**
	 * Created lazily in initMedia and set back to null when pauseMedia, stopMedia or resumeMedia
	 * throw, so that initMedia builds a fresh player; most methods dereference it with !!.
	 */
	private var player: AudioPlayer? = null
	private var mediaSession: MediaSessionCompat? = null
	/**
	 * Taken from the session's own controller, so the commands handleIntentAction sends loop back
	 * into the callback installed in initMediaSession.
	 */
	private var transportControls: MediaControllerCompat.TransportControls? = null
	private var audioManager: AudioManager? = null

	/**
	 * Mirrors AppState.stationList; playNewAudio and restorePlaylist replace it, while
	 * newAudioReceiver keeps the list already held.
	 */
	private var playlist: ArrayList<Channel>? = null
	/**
	 * Mirrors AppState.position; -1 means no selection, and the usable range is 0 to playlist size
	 * minus 1.
	 */
	private var currentIndex: Int = -1
	private var currentStation: Channel? = null
	//Used to pause/resume MediaPlayer
	private var resumeOnFocus = false
	/**
	 * Created in onCreate; showNotification posts through it and removeNotification cancels
	 * through it.
	 */
	private var notificationHelper: NotificationHelper? = null
	private val logTag = "MediaPlayerService"

	/**
	 * Playback is stopped before release() is called on the player. Both receivers are always registered
	 * in onCreate, even when it calls stopSelf, so these unregister calls have a registration to
	 * match.
	 */
	override fun onDestroy() {
		super.onDestroy()
		if (player != null) {
			stopMedia()
			player!!.release()
		}
		// abandonAudioFocus dereferences audioManager, which only requestAudioFocus sets, so the
		// try keeps a service that never reached onStartCommand from failing here.
		try {
			abandonAudioFocus()
		} catch (ex: Exception) {
			ex.printStackTrace()
		}
		removeNotification()

		//unregister BroadcastReceivers
		unregisterReceiver(noisyReceiver)
		unregisterReceiver(newAudioReceiver)

	}

	/**
	 * Installed as the exomedia error listener in initMedia; it tells the UI playback paused and
	 * prints the error.
	 */
	override fun onError(e: Exception?): Boolean {
		radioInterface!!.pause()
		e!!.printStackTrace()
		return false
	}


	/**
	 * Lets a client bound in the same process get the service instance directly and call
	 * isPlaying, pause, resume, next or previous on it.
	 */
	inner class LocalBinder : Binder() {
		fun getService(): MediaPlayerService = this@MediaPlayerService
	}

	override fun onBind(intent: Intent): IBinder {
		return binder
	}

	override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
		radioInterface!!.previous()
	}


	override fun onAudioFocusChange(focusChange: Int) {
		//Invoked when the audio focus of the system is updated.
		when (focusChange) {
			AudioManager.AUDIOFOCUS_GAIN -> {
				// resume playback
				if (player == null && resumeOnFocus) {
					// resumeOnFocus is only set by a transient loss while playing, so a permanent
					// loss followed by a gain does not restart playback.
					initMedia()
					resumeOnFocus = false
				} else if (!player!!.isPlaying() && resumeOnFocus) {
					player!!.start()
					resumeOnFocus = false
				}
				// The duck branch lowers volume to 0.1, and this restores full volume on every
				// gain, so the two must stay paired.
				player!!.setVolume(1.0f, 1.0f)
			}
			AudioManager.AUDIOFOCUS_LOSS -> {
				// Lost focus for an unbounded amount of time, for example to another player:
				// pause, and leave it to the user to resume
				pauseMedia()
			}
			AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
				// Lost focus for a short time, but we have to stop
				// playback. We don't release the media player because playback
				// is likely to resume
				if (player!!.isPlaying()) {
					// Setting the flag here is what lets the GAIN branch restart playback; a
					// permanent LOSS goes through pauseMedia and leaves it false.
					player!!.pause()
					resumeOnFocus = true
				}
			}
			AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
				// Lost focus for a short time, but it's ok to keep playing
				// at an attenuated level
				if (!player!!.isPlaying()) return
				player!!.setVolume(0.1f, 0.1f)
			}
		}
	}


	override fun onCompletion(mp: MediaPlayer) {
		stopMedia()
		removeNotification()
		stopSelf()
	}

	/**
	 * On a bad index or null list stopSelf is called, but execution continues so both receivers
	 * still get registered, which onDestroy relies on. Example: position 5 with 3 stations fails 5
	 * < 3, so stopSelf runs.
	 */
	override fun onCreate() {
		super.onCreate()
		notificationHelper = NotificationHelper(this)
		try {
			AppState.stationList = loadPlaylist()
			playlist = AppState.stationList
			currentIndex = AppState.position
			if (currentIndex != -1 && currentIndex < playlist!!.size) {
				//index is in a valid range
				currentStation = playlist!![currentIndex]
			} else stopSelf()
		} catch (e: NullPointerException) {
			stopSelf()
		}

		//Pause when the audio output becomes noisy -- BroadcastReceiver
		registerNoisyReceiver()
		//Listen for new Audio to play -- BroadcastReceiver
		registerNewAudioReceiver()
	}

	override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
		when (what) {
			MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK -> Log.d(
				"MediaPlayer Error",
				"MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra
			)
			MediaPlayer.MEDIA_ERROR_SERVER_DIED -> Log.d(
				"MediaPlayer Error",
				"MEDIA ERROR SERVER DIED " + extra
			)
			MediaPlayer.MEDIA_ERROR_UNKNOWN -> Log.d(
				"MediaPlayer Error",
				"MEDIA ERROR UNKNOWN " + extra
			)
		}
		return false
	}

	override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
		return false
	}

	override fun onPrepared(mp: MediaPlayer) {
		//Invoked when the media source is ready for playback.
		playMedia()
		radioInterface!!.togglePlayback()
		showNotification(PlaybackState.PLAYING)
	}

	override fun onSeekComplete(mp: MediaPlayer) {
	}

	/**
	 * START_STICKY lets the system restart the service with a null intent, which
	 * handleIntentAction ignores.
	 */
	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		//Request audio focus
		try {
			// stopSelf does not return, so the rest of this method still runs even when focus was
			// refused.
			if (!requestAudioFocus()) {
				//Could not gain focus
				stopSelf()
			}
			// The session doubles as a first-start marker: session, player and first notification
			// are created once, and later starts only dispatch the intent's action.
			if (mediaSession == null) {
				try {
					initMediaSession()
					initMedia()
				} catch (ex: RemoteException) {
					ex.printStackTrace()
					stopSelf()
				}
				// showNotification dereferences currentStation, so with no station the exception
				// lands in the outer catch.
				showNotification(PlaybackState.PLAYING)
			}
			handleIntentAction(intent)
		} catch (ex: Exception) {
			ex.printStackTrace()
		}
		return START_STICKY
	}

	/**
	 * Releases the session when all clients have unbound; the try absorbs the case where no
	 * session was ever created.
	 */
	override fun onUnbind(intent: Intent): Boolean {
		try {
			mediaSession!!.release()
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return super.onUnbind(intent)
	}

	/**
	 * Null-safe, so clients may call it before the player exists or after it was dropped.
	 */
	fun isPlaying(): Boolean {
		return player != null && player!!.isPlaying()
	}

	fun pause() {
		pauseMedia()
	}

	fun resume() {
		resumeMedia()
	}

	/**
	 * Bound-client counterpart of the session's onSkipToNext: moves the index with wrap-around,
	 * restarts the player, then refreshes metadata and notification.
	 */
	fun next() {
		radioInterface!!.previous()
		skipToNext()
		updateMetadata()
		showNotification(PlaybackState.PLAYING)
	}

	/**
	 * Bound-client counterpart of the session's onSkipToPrevious, with the same restart sequence
	 * as next.
	 */
	fun previous() {
		radioInterface!!.previous()
		skipToPrevious()
		updateMetadata()
		showNotification(PlaybackState.PLAYING)
	}

	/**
	 * This reads the list and position from AppState, not from loadPlaylist.
	 */
	fun playNewAudio() {
		try {
			playlist = AppState.stationList
			currentIndex = AppState.position
			if (currentIndex == -1 || currentIndex >= playlist!!.size) {
				stopSelf()
			} else {
				currentStation = playlist!![currentIndex]
				// Stopping and resetting first keeps the old stream from playing while the new
				// source prepares.
				stopMedia()
				player!!.reset()
				radioInterface!!.previous()
				initMedia()
				updateMetadata()
				showNotification(PlaybackState.PLAYING)
			}
		} catch (ex: Exception) {
			Logger.instance.log(logTag, "playNewAudio error", ex)
			stopSelf()
		}
	}

	/**
	 * Wraps around at the end. Example with 3 stations: index 2 becomes 0, index 0 becomes 1.
	 * Errors such as an empty or null list are logged and playback is left as it was.
	 */
	fun skipToNext() {
		try {
			if (currentIndex == playlist!!.size - 1) {
				//if last in playlist
				currentIndex = 0
				currentStation = playlist!![currentIndex]
			} else {
				//get next in playlist
				currentStation = playlist!![++currentIndex]
			}
			// Written back so other code reading AppState.position sees the station now playing.
			AppState.position = currentIndex
			stopMedia()
			player!!.reset()
			initMedia()
		} catch (ex: Exception) {
			Logger.instance.log(logTag, "skipTonext error", ex)
		}

	}

	/**
	 * Same loading steps as onCreate, rereading the stored JSON list and stopping the service when
	 * the saved index is out of range.
	 */
	fun restorePlaylist() {
		try {
			AppState.stationList = loadPlaylist()
			playlist = AppState.stationList
			currentIndex = AppState.position
			if (currentIndex != -1 && currentIndex < playlist!!.size) {
				//index is in a valid range
				currentStation = playlist!!.get(currentIndex)
			} else stopSelf()
		} catch (e: NullPointerException) {
			stopSelf()
		}
	}

	/**
	 * Throws when no station has been selected.
	 */
	fun getCurrentStationUrl(): String = currentStation!!.url

	fun getNotificationHelper(): NotificationHelper? {
		return notificationHelper
	}

	private val binder = LocalBinder()
	private val noisyReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			pauseMedia()
		}
	}

	/**
	 * Reads only the index from AppState; broadcasters are expected to set AppState.position
	 * before sending AppState.playNewAudioAction.
	 */
	private val newAudioReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			currentIndex = AppState.position
			if (currentIndex == -1 || currentIndex >= playlist!!.size) {
				stopSelf()
			} else {
				currentStation = playlist!!.get(currentIndex)
			}
			// A PLAY_NEW_AUDIO action received
			// Resetting media player to play the new Station
			stopMedia()
			player!!.reset()
			initMedia()
			updateMetadata()
			showNotification(PlaybackState.PLAYING)
		}
	}

	/**
	 * Reuses an existing player, reinstalls both listeners, resets it and starts asynchronous
	 * preparation of the current station's URL; when no station is set it returns after the reset
	 * with no source, leaving the player idle.
	 */
	private fun initMedia() {
		try {
			if (player == null) {
				player = AudioPlayer(applicationContext)
			}
			player!!.setOnPreparedListener(object : OnPreparedListener {
				override fun onPrepared() {
					player!!.start()
					radioInterface!!.togglePlayback()
					showNotification(PlaybackState.PLAYING)
				}
			})
			player!!.setOnErrorListener(this)
			player!!.reset()
			player!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
			if (currentStation == null) {
				return
			}
			player!!.setDataSource(Uri.parse(currentStation!!.url))
			// Returns at once; playback actually starts in the OnPreparedListener above, which
			// also updates the UI and notification.
			player!!.prepareAsync()

		} catch (ex: Exception) {
			Logger.instance.log(logTag, "initMedia error", ex)
		}
	}

	/**
	 * Publishes the station name as artist and the app name as title with a fixed drawable as art;
	 * it needs mediaSession to exist whenever a station is set.
	 */
	private fun updateMetadata() {
		if (currentStation == null) return
		val albumArt = BitmapFactory.decodeResource(
			resources,
			R.drawable.category_bg
		)

		// Update the current metadata
		mediaSession!!.setMetadata(MediaMetadataCompat.Builder()
			.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
			.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentStation!!.name)
			.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "")
			.putString(MediaMetadataCompat.METADATA_KEY_TITLE, getString(R.string.app_name))
			.build())
	}

	/**
	 * Parses AppState.recent's string form as a JSON array of Channel; the anonymous TypeToken
	 * keeps the generic element type for Gson.
	 */
	private fun loadPlaylist(): ArrayList<Channel> {
		val gson = Gson()
		val type = object : TypeToken<ArrayList<Channel>>() {

		}.type

		// Parse the stored station list
		return gson.fromJson(
			AppState.recent.toString(),
			type
		) as ArrayList<Channel>
	}

	/**
	 * Uses the stream-based focus request on STREAM_MUSIC and reports success only for
	 * AUDIOFOCUS_REQUEST_GRANTED; it also stores audioManager for abandonAudioFocus.
	 */
	private fun requestAudioFocus(): Boolean {
		audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
		val res: Int = audioManager!!.requestAudioFocus(
			this, AudioManager.STREAM_MUSIC,
			AudioManager.AUDIOFOCUS_GAIN
		)
		return res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
	}

	private fun abandonAudioFocus(): Boolean {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager!!.abandonAudioFocus(this)
	}

	/**
	 * Builds a PendingIntent that starts this service with one of the action strings, which
	 * handleIntentAction then dispatches. Numbers map 0 play, 1 pause, 2 next, 3 previous; the
	 * number is also the request code, keeping the four intents distinct, and any other number
	 * gives null.
	 */
	private fun playbackAction(actionNumber: Int): PendingIntent? {
		val playbackAction = Intent(this, MediaPlayerService::class.java)
		when (actionNumber) {
			0 -> {
				// Play
				playbackAction.action = ACTION_PLAY
				radioInterface!!.stop()
			}
			1 -> {
				// Pause
				playbackAction.action = ACTION_PAUSE
				radioInterface!!.play()
			}
			2 -> {
				// Next track
				playbackAction.action = ACTION_NEXT
				radioInterface!!.next()
			}
			3 -> {
				// Previous track
				playbackAction.action = ACTION_PREVIOUS
				radioInterface!!.resume()
			}
			else -> {
				return null
			}
		}
		return PendingIntent.getService(this, actionNumber, playbackAction, 0)
	}

	/**
	 * Creates the session once and maps its callback onto the private helpers; handleIntentAction
	 * reaches these callbacks through transportControls.
	 */
	private fun initMediaSession() {

		if (mediaSession != null) return //mediaSession is already initialized
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			val mediaManager =
				getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
		}
		// Create a MediaSessionCompat
		mediaSession =
			MediaSessionCompat(applicationContext, "AudioPlayer")

		// Get MediaSessions transport controls
		transportControls = mediaSession!!.controller.transportControls
		// MediaSession is ready to receive media commands
		mediaSession!!.setActive(true)
		// Tells the session to receive transport controls, which the callback below handles.
		mediaSession!!.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)

		//Set mediaSession's MetaData
		updateMetadata()

		// Attach Callback to receive MediaSession updates
		mediaSession!!.setCallback(object : MediaSessionCompat.Callback() {

			override fun onPrepare() {
				super.onPrepare()
				radioInterface!!.togglePlayback()
				showNotification(PlaybackState.PLAYING)
			}

			override fun onSkipToNext() {
				super.onSkipToNext()
				radioInterface!!.previous()
				skipToNext()
				updateMetadata()
				showNotification(PlaybackState.PLAYING)
			}

			override fun onSkipToPrevious() {
				super.onSkipToPrevious()
				radioInterface!!.previous()
				skipToPrevious()
				updateMetadata()
				showNotification(PlaybackState.PLAYING)
			}

			override fun onPause() {
				super.onPause()
				pauseMedia()
			}

			override fun onPlay() {
				super.onPlay()
				resumeMedia()
			}

			// stopSelf leads to onDestroy, which stops and releases the player and unregisters
			// both receivers.
			override fun onStop() {
				super.onStop()
				removeNotification()
				//when stop is called stop the service
				stopSelf()
			}

		})
	}

	/**
	 * ACTION_AUDIO_BECOMING_NOISY fires when audio output changes, for example headphones being
	 * unplugged, and the receiver pauses playback.
	 */
	private fun registerNoisyReceiver() {
		//unregister noisyReceiver when AudioPlayerService is killed
		val audioFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
		registerReceiver(noisyReceiver, audioFilter)
	}

	/**
	 * Filters on AppState.playNewAudioAction, so only broadcasts using that action reach
	 * newAudioReceiver.
	 */
	private fun registerNewAudioReceiver() {
		//Listen for new Audio to play -- BroadcastReceiver
		// Unregister on destroy method
		val filter = IntentFilter(AppState.playNewAudioAction)
		registerReceiver(newAudioReceiver, filter)
	}

	/**
	 * Compares case-insensitively against the companion's action strings and ignores any unmatched
	 * action.
	 */
	private fun handleIntentAction(intent: Intent?) {
		if (intent == null || intent.action == null) return
		val action = intent.action
		if (action.equals(ACTION_PLAY, ignoreCase = true)) {
			transportControls!!.play()
		} else if (action.equals(ACTION_PAUSE, ignoreCase = true)) {
			transportControls!!.pause()
		} else if (action.equals(ACTION_NEXT, ignoreCase = true)) {
			transportControls!!.skipToNext()
		} else if (action.equals(ACTION_PREVIOUS, ignoreCase = true)) {
			transportControls!!.skipToPrevious()
		} else if (action.equals(ACTION_STOP, ignoreCase = true)) {
			transportControls!!.stop()
		}
	}

	/**
	 * Wraps around at the start. Example with 3 stations: index 0 becomes 2, index 2 becomes 1.
	 */
	private fun skipToPrevious() {
		try {
			if (currentIndex == 0) {
				//if first in playlist
				//set index to the last of playlist
				currentIndex = playlist!!.size - 1
				currentStation = playlist!![currentIndex]
			} else {
				//get previous in playlist
				currentStation = playlist!![--currentIndex]
			}
			AppState.position = currentIndex
			stopMedia()
			//reset mediaPlayer
			player!!.reset()
			initMedia()
		} catch (ex: Exception) {
			Logger.instance.log(logTag, "skipToPrevious error", ex)
		}

	}

	/**
	 * Pauses only when playing; on an exception the player is dropped and rebuilt, and the rebuilt
	 * player's prepared listener starts playback again.
	 */
	private fun pauseMedia() {
		try {
			if (player!!.isPlaying()) {
				player!!.pause()
				showNotification(PlaybackState.PAUSED)
			}
		} catch (ex: Exception) {
			Logger.instance.log(logTag, "pauseMedia error", ex)
			player = null
			initMedia()
		}
	}

	/**
	 * A null player is a no-op, and stopPlayback runs only while playing; on failure the player is
	 * rebuilt like in pauseMedia.
	 */
	private fun stopMedia() {
		try {
			if (player == null) return
			if (player!!.isPlaying()) {
				player!!.stopPlayback()
			}
		} catch (ex: Exception) {
			Logger.instance.log(logTag, "stopMedia error", ex)
			player = null
			initMedia()
		}
	}

	/**
	 * Unlike resumeMedia, it leaves the notification and player unchanged on failure.
	 */
	private fun playMedia() {
		try {
			if (!player!!.isPlaying()) {
				player!!.start()
			}
		} catch (ex: Exception) {
			Logger.instance.log(logTag, "playMedia error", ex)

		}
	}

	/**
	 * Starts only when not already playing and then shows the PLAYING notification; failures
	 * rebuild the player.
	 */
	private fun resumeMedia() {
		try {
			if (!player!!.isPlaying()) {
				player!!.start()
				showNotification(PlaybackState.PLAYING)
			}
		} catch (ex: Exception) {
			Logger.instance.log(logTag, "resumeMedia error", ex)
			player = null
			initMedia()
		}
	}

	/**
	 * From Android O stopForeground(true) also removes the notification; before that it is kept
	 * and the helper's cancel removes it.
	 */
	private fun removeNotification() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				stopForeground(true)
			} else {
				stopForeground(false)
			}
			notificationHelper?.let {
				it.cancel(NOTIFICATION_ID)
			}
		} catch (ex: Exception) {
			Logger.instance.log(logTag, "removeNotification error", ex)
		}
	}

	/**
	 * Builds a back stack of MainActivity then RadioStationActivity with a fromService extra, then
	 * loads the station image with Picasso; the notification is built and posted only in
	 * onBitmapLoaded, so when the image fails nothing is posted.
	 */
	private fun showNotification(state: PlaybackState) {
		val builder: TaskStackBuilder = TaskStackBuilder.create(this)
		val callIntent = Intent(this@MediaPlayerService, RadioStationActivity::class.java)
		callIntent.putExtra(
			"fromService",
			true
		)
		builder.addNextIntent(
			Intent(
				this@MediaPlayerService,
				MainActivity::class.java
			)
		)
		builder.addNextIntent(callIntent)

		Picasso.get()
			.load(currentStation!!.image)
			.placeholder(R.drawable.rescueimg6)
			.error(R.drawable.rescueimg6)
			.into(object : Target {
				override fun onPrepareLoad(placeHolderDrawable: Drawable) {
				}

				override fun onBitmapFailed(e: Exception, errorDrawable: Drawable) {
				}

				override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
					val resultPendingIntent: PendingIntent? = builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
					var playPauseIntent: PendingIntent? = null
					var playPauseIcon = android.R.drawable.ic_media_pause
					when (state) {
						PlaybackState.PLAYING -> {
							// While playing, the middle button carries the pause action, and while
							// paused, the play action with a play icon.
							playPauseIntent = playbackAction(1)
							playPauseIcon = android.R.drawable.ic_media_pause
						}
						PlaybackState.PAUSED -> {
							playPauseIntent = playbackAction(0)
							playPauseIcon = android.R.drawable.ic_media_play
						}
						else -> {
						}
					}
					val builder = NotificationCompat.Builder(applicationContext, getString(R.string.default_notification_channel_id))
						.setShowWhen(false)
						.setAutoCancel(false)
						.setColor(ContextCompat.getColor(applicationContext, R.color.colorAccent))
						.setLargeIcon(bitmap)
						.setSmallIcon(R.drawable.ic_launcher_ticker_2)
						.setContentIntent(resultPendingIntent)
						.setContentTitle(currentStation!!.name)
						.setChannelId(getString(R.string.default_notification_channel_id))
						.addAction(
							android.R.drawable.ic_media_previous, "previous", playbackAction(3)
						) // #0
						.addAction(playPauseIcon, "pause", playPauseIntent)  // #1
						.addAction(
							android.R.drawable.ic_media_next, "next", playbackAction(2)
						)     // #2

					// Take advantage of MediaStyle features
					builder.setStyle(
						androidx.media.app.NotificationCompat.MediaStyle()
							.setShowActionsInCompactView(0, 1, 2)
					)

					val newNotification = builder.build()

					// Keep the notification from being cleared by the user
					newNotification.flags = newNotification.flags or Notification.FLAG_NO_CLEAR

					getNotificationHelper()?.let {
						it.notify(NOTIFICATION_ID, newNotification)
					}

					try {
						// Uses the same ID as the notify call above, so the foreground
						// notification replaces it; failures are printed.
						startForeground(NOTIFICATION_ID, newNotification)
					} catch (e: Exception) {
						e.printStackTrace()
					}
				}

			})
	}

	companion object{
		/**
		 * Static, so it is shared by every instance and outlives the service; it stays null until
		 * setRadioInterface is called.
		 */
		private var radioInterface: PlayerControls? = null

		fun setRadioInterface(radioInterface1: PlayerControls) {
			radioInterface = radioInterface1
		}

		/**
		 * Shared by notify, startForeground and cancel so all three address the same notification.
		 */
		private const val NOTIFICATION_ID = 101
		/**
		 * These strings only need to match between playbackAction and handleIntentAction.
		 */
		private const val ACTION_PLAY = "com.example.player.audioplayer.ACTION_PLAY"
		private const val ACTION_PAUSE = "com.example.player.audioplayer.ACTION_PAUSE"
		private const val ACTION_STOP = "com.example.player.audioplayer.ACTION_STOP"
		private const val ACTION_NEXT = "com.example.player.audioplayer.ACTION_NEXT"
		private const val ACTION_PREVIOUS = "com.example.player.audioplayer.ACTION_PREVIOUS"
	}
}
