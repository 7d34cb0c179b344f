/*
 * Runs the app's advertising. The constructor starts the Mobile Ads SDK, loads the top banner and
 * begins loading a rewarded video. showVideo shows the video if one is loaded, or else marks it to
 * be shown when the load finishes. Load, reward and close events reach the fragment given to
 * setFragmentContext through AdvertisementListener. After a failed show the video is always
 * reloaded, and after a dismissal it is reloaded only if no reward was earned.
 */
package syvarix.com.joaopinho.crystalball.Utils;

import android.app.Activity;
import android.app.Fragment;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import syvarix.com.joaopinho.crystalball.Controllers.AnalyticsController;
import syvarix.com.joaopinho.crystalball.R;

public class Advertisement {
    /**
     * Callbacks the hosting fragment must implement; each one is delivered by casting
     * fragmentContext.
     */
    public interface AdvertisementListener {
        void onVideoLoaded();
        void onRewardedVideo();
        void onVideoClosed();
    }

    private final String BANNER_TAG = "BANNER_TOP";
    private final String VIDEO_TAG = "REWARDED_VIDEO";

    private Activity activityContext;
    private Fragment fragmentContext;
    /**
     * Set when showVideo finds no video ready, so the next successful load shows it at once.
     */
    private boolean shouldPresentVideoAfterLoaded = false;
    /**
     * Cleared once a reward is earned; while it is cleared, dismissing the video does not start
     * another load.
     */
    private boolean shouldLoadVideoAfterClose = true;

    private AdView topBannerView;
    private RewardedAd rewardedVideoAd;
    private AnalyticsController analyticsController;

    public Advertisement(Activity activityContext, AdView topBannerView) {
        this.topBannerView = topBannerView;
        this.activityContext = activityContext;

        analyticsController = AnalyticsController.getInstance();

        // Init Google MobileAds SDK
        MobileAds.initialize(activityContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        // Load top banner ad
        this.topBannerView.loadAd(new AdRequest.Builder().build());

        // Loads the video into memory and sets the banner listener
        loadRewardedVideoAd();
        setTopBannerAdListener();
    }

    private void loadRewardedVideoAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // The ad unit id comes from string resources. The callback runs asynchronously, so
        // rewardedVideoAd stays null until it arrives.
        RewardedAd.load(activityContext, activityContext.getResources().getString(R.string.video_rewarded_id), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(VIDEO_TAG, loadAdError.toString());
                rewardedVideoAd = null;
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                rewardedVideoAd = rewardedAd;
                // setFragmentContext must already hold a fragment that implements
                // AdvertisementListener when a load completes, or the cast and call that follow
                // throw.
                Log.d(VIDEO_TAG, "Ad was loaded.");

                ((AdvertisementListener)fragmentContext).onVideoLoaded();

                if (shouldPresentVideoAfterLoaded) {
                    showVideo();
                    // Reset after showing, so one deferred request produces one automatic show.
                    shouldPresentVideoAfterLoaded = false;
                }
            }
        });
    }

    public void showVideo() {
        if (rewardedVideoAd != null) {
            // The full-screen callback is attached before show so that dismissal and failure
            // events reach the reload logic.
            setVideoAdListener();

            rewardedVideoAd.show(activityContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Handle the reward.
                    Log.d(VIDEO_TAG, "The user earned the reward.");
                    // Cleared before the fragment hears of the reward, so the dismissal that
                    // follows skips reloading.
                    shouldLoadVideoAfterClose = false;

                    ((AdvertisementListener)fragmentContext).onRewardedVideo();
                }
            });
        } else {
            // No video is ready, so the request is remembered and carried out by onAdLoaded.
            shouldPresentVideoAfterLoaded = true;
            Log.d(VIDEO_TAG, "The rewarded ad wasn't ready yet.");
        }
    }

    /**
     * Only the first non-null fragment is kept; later calls are ignored while one is set.
     */
    public void setFragmentContext(Fragment fragmentContext) {
        if (this.fragmentContext == null) {
            this.fragmentContext = fragmentContext;
        }
    }

    private void setTopBannerAdListener() {
        topBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i(BANNER_TAG, "onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                Log.i(BANNER_TAG, "onAdOpened");
                // Banner opens are recorded in analytics as clicks.
                analyticsController.logTopBannerAdClicked();
            }

            @Override
            public void onAdClosed() {
                Log.i(BANNER_TAG, "onAdClosed");
            }
        });
    }

    private void setVideoAdListener() {
        rewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(VIDEO_TAG, "Ad showed fullscreen content.");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.e(VIDEO_TAG, "Ad failed to show fullscreen content.");
                rewardedVideoAd = null;
                // Reloads right away, whatever the reward flag says.
                loadRewardedVideoAd();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d(VIDEO_TAG, "Ad dismissed fullscreen content.");
                // Drops the used ad so showVideo cannot show it again.
                rewardedVideoAd = null;
                if(shouldLoadVideoAfterClose) {
                    loadRewardedVideoAd();
                }

                ((AdvertisementListener)fragmentContext).onVideoClosed();
            }

            @Override
            public void onAdImpression() {
                Log.d(VIDEO_TAG, "Ad recorded an impression.");
            }

            @Override
            public void onAdClicked() {
                Log.d(VIDEO_TAG, "Ad was clicked.");
                analyticsController.logRewardedVideoAdClicked();
            }
        });
    }
}
