// Stand-in for the Google Mobile Ads SDK (play-services-ads), which is not served here.
// Only the members the app calls.
package com.google.android.gms.ads;

/** The error handed to a load callback when an ad could not be loaded. */
public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
