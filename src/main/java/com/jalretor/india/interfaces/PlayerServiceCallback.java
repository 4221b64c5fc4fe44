/*
 * Single-method contract; ShowAllActivity implements it by starting MediaPlayerService.
 */
package com.jalretor.india.interfaces;

public interface PlayerServiceCallback {

    void startMediaService();
}
