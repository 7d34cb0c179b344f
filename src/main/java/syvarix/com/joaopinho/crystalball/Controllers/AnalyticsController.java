/*
 * Sends app events to Firebase Analytics from one shared instance. Each public log method fills a
 * Bundle, posts a fixed event name and writes a debug log line. configure must run before any log
 * method, because every log call uses the FirebaseAnalytics handle that only configure sets.
 * Prediction indexes are shifted by one before they are sent. The two limit events are sent at
 * most once per instance, guarded by boolean flags.
 */
package syvarix.com.joaopinho.crystalball.Controllers;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsController {
    private static String TAG = "ANALYTICS";
    private Activity context;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AnalyticsController INSTANCE;
    /**
     * Once set by the matching log method, nothing in this class clears these flags, so each limit
     * event is sent at most once while this instance lives.
     */
    private boolean alreadyLoggedPredictionFreeLimitReached = false;
    private boolean alreadyLoggedPredictionTotalLimitReached = false;

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from building two instances.
     */
    public static AnalyticsController getInstance() {
        if (INSTANCE == null) {
            synchronized (AnalyticsController.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AnalyticsController();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private AnalyticsController() {}

    /**
     * Keeps the activity and fetches the Firebase handle. Any log method called before this
     * dereferences a null handle.
     */
    public void configure(Activity context) {
        this.context = context;
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Log.d(TAG, "Configuring Analytics!");
    }

    /**
     * Sends the shifted index as the ITEM_ID parameter: an index of 0 is reported as "1".
     */
    public void logPredictionViewed(int contentId) {
        String id = normalizePredictionID(contentId);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        firebaseAnalytics.logEvent("prediction_viewed", bundle);
        Log.d(TAG, "Logging 'prediction_viewed' event with id '" + id + "'!");
    }

    public void logReachedFreePredictionsLimit() {
        // After the first successful call, later calls return here without sending anything.
        if(alreadyLoggedPredictionFreeLimitReached) return;
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("predictions_free_limit_reached", bundle);
        Log.d(TAG, "Logging 'predictions_free_limit_reached' event!");
        // The flag is set only after logEvent returns, so if that call throws, the next call tries
        // again.
        alreadyLoggedPredictionFreeLimitReached = true;
    }

    public void logReachedTotalPredictionsLimit() {
        if(alreadyLoggedPredictionTotalLimitReached) return;
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("predictions_total_limit_reached", bundle);
        Log.d(TAG, "Logging 'predictions_total_limit_reached' event!");
        alreadyLoggedPredictionTotalLimitReached = true;
    }

    /**
     * Same shape as logPredictionViewed, under a separate event name used for the history view.
     */
    public void logPredictionHistoryViewed(int contentId) {
        String id = normalizePredictionID(contentId);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        firebaseAnalytics.logEvent("prediction_history_viewed", bundle);
        Log.d(TAG, "Logging 'prediction_history_viewed' event with id '" + id + "'!");
    }

    public void logSharePredictionStarted() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("share_started", bundle);
        Log.d(TAG, "Logging 'share_started' event!");
    }

    public void logSharePredictionPermissionsRequired() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("share_permissions_required", bundle);
        Log.d(TAG, "Logging 'share_permissions_required' event!");
    }

    public void logSharePredictionNoPermissionsRequired() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("share_no_permissions_required", bundle);
        Log.d(TAG, "Logging 'share_no_permissions_required' event!");
    }

    public void logSharePermissionsAllowed() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("share_permissions_allowed", bundle);
        Log.d(TAG, "Logging 'share_permissions_allowed' event!");
    }

    public void logSharePermissionsDenied() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("share_permissions_denied", bundle);
        Log.d(TAG, "Logging 'share_permissions_denied' event!");
    }

    public void logShareScreenshotTaken() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("share_screenshot_taken", bundle);
        Log.d(TAG, "Logging 'share_screenshot_taken' event!");
    }

    public void logShareIntentStarted() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("share_intent_started", bundle);
        Log.d(TAG, "Logging 'share_intent_started' event!");
    }

    public void logNoShareAppAvailable() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("share_app_not_available", bundle);
        Log.d(TAG, "Logging 'share_app_not_available' event!");
    }

    public void logShareSomethingWentWrong() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("share_sww", bundle);
        Log.d(TAG, "Logging 'share_sww' event!");
    }

    public void logTopBannerAdClicked() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("ad_top_banner_clicked", bundle);
        Log.d(TAG, "Logging 'ad_top_banner_clicked' event!");
    }

    public void logRewardedVideoAdClicked() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("ad_rewarded_video_clicked", bundle);
        Log.d(TAG, "Logging 'ad_rewarded_video_clicked' event!");
    }

    /**
     * Adds one and turns the result into a decimal string: 0 becomes "1" and 41 becomes "42".
     * Because this is int arithmetic, Integer.MAX_VALUE wraps to "-2147483648".
     */
    private String normalizePredictionID(int contentId) {
        contentId = contentId + 1;
        return "" + contentId;
    }
}
