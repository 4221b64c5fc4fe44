/*
 * Contract with a single no-argument close method that implementers supply.
 */
package com.jalretor.india.interfaces;

public interface PlaybackResource {

    void close();
}
