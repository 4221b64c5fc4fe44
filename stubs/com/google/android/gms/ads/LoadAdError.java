// Stand-in for the Google Mobile Ads SDK's LoadAdError: every load fails with no fill.
package com.google.android.gms.ads;

/**
 * Unlike the SDK's LoadAdError, this one has no code or message.
 */
public class LoadAdError {
}
