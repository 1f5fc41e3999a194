// Stand-in for the Google Mobile Ads SDK (play-services-ads), which is not served here.
// Only the members the app calls; no ad is requested from any network.
package com.google.android.gms.ads;

/** An ad request; the app only builds an empty one. */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
