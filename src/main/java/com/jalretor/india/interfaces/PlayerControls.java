/*
 * Contract of seven no-argument playback commands that implementers must supply.
 */
package com.jalretor.india.interfaces;

public interface PlayerControls {

    void next();

    void pause();

    void play();

    void previous();

    void resume();

    void stop();

    void togglePlayback();
}
