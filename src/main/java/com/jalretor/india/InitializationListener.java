package com.jalretor.india;

final class InitializationListener implements com.google.android.gms.ads.initialization.OnInitializationCompleteListener {

    /**
     * The listener holds no state, so one shared instance serves every caller.
     */
    public static final InitializationListener INSTANCE = new InitializationListener();

    // The initialization status is not used.
    @Override
    public final void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus status) {
    }
}
