// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a full screen ad's events.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError adError) {}

    public void onAdDismissedFullScreenContent() {}

    public void onAdImpression() {}

    public void onAdClicked() {}
}
