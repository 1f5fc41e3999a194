// Stand-in for the Google Mobile Ads SDK (play-services-ads), which is not served here.
// Only the members the app calls.
package com.google.android.gms.ads;

/** An error reported by an ad; the app reads only its message. */
public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
