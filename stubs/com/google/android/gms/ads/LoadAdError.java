// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad that failed to load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
