/*
 * Provides one stateless callback for the ads SDK's initialization result, and the callback
 * ignores that result.
 */
package com.jalretor.india;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

final class InitializationListener implements OnInitializationCompleteListener {

    /**
     * One shared instance is enough because the listener holds no state.
     */
    public static final InitializationListener INSTANCE = new InitializationListener();

    // The initialization status is not used.
    @Override
    public final void onInitializationComplete(InitializationStatus status) {
    }
}
