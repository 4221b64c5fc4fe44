/*
 * Two-value enum, PLAYING or PAUSED, for a playback status.
 */
package com.jalretor.india.interfaces;

public enum PlaybackState {
    PLAYING,
    PAUSED,
}
