/*
 * Exposes a single constant cache duration, in milliseconds, through a static getter.
 */
package com.jalretor.india;

public final class CacheConfig {

    // Four days.
    private static final int durationMillis = 345600000;

    public static final int getDurationMillis() {
        return durationMillis;
    }
}
