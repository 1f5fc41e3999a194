// Stand-in for the Google Mobile Ads SDK (play-services-ads), which is not served here.
// Only the members the app calls (none are read).
package com.google.android.gms.ads.initialization;

/** Result handed to OnInitializationCompleteListener; the app reads nothing from it. */
public class InitializationStatus {
}
