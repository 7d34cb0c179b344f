/*
 * Drives the prediction screen through the shared PredictionsManager. It hands out random
 * predictions and applies a free quota and a total quota, with the total quota gated by the
 * rewarded-video flag. It also returns string resource ids for the screen's messages. Each
 * nextPrediction call starts a new day when the date has changed, refills the available list when
 * it is empty, picks a random entry, translates it, moves it into today's list and saves the
 * model. Limit checks compare the size of today's list with constants.
 */
package syvarix.com.joaopinho.crystalball.Controllers;

import syvarix.com.joaopinho.crystalball.R;
import syvarix.com.joaopinho.crystalball.Utils.Constants;

import java.util.List;
import java.util.Random;

public class PredictionsController {
    PredictionsManager manager;
    private AnalyticsController analyticsController;

    /**
     * refreshTimestamp runs here, so building a controller on a new day clears today's predictions
     * and the video flag before anything else reads them.
     */
    public PredictionsController() {
      manager = PredictionsManager.getInstance();
      refreshTimestamp();
      analyticsController = AnalyticsController.getInstance();
    }

    /**
     * True only when the video has not been watched and today's count is exactly
     * NR_OF_FREE_PREDICTIONS. A count that is one more or one less returns false and logs nothing.
     */
    public boolean shouldSeeVideo() {
        if (manager.isVideoSaw() || getCurrentPredictionsSize() != Constants.NR_OF_FREE_PREDICTIONS) {
            return false;
        }
        analyticsController.logReachedFreePredictionsLimit();
        return true;
    }

    public int reachedFreePredictionsLimitMsg() {
        return R.string.freePredictionsLimitTxt;
    }

    /**
     * True only after the video has been watched and today's count equals TOTAL_PREDICTIONS
     * exactly.
     */
    public boolean isLimitReached() {
        if (!manager.isVideoSaw() || getCurrentPredictionsSize() != Constants.TOTAL_PREDICTIONS) {
            return false;
        }
        analyticsController.logReachedTotalPredictionsLimit();
        return true;
    }

    public int reachedTotalPredictionsLimitMsg() {
        return R.string.totalPredictionsLimitTxt;
    }

    /**
     * Refills the available list and saves it, but only when the list is empty.
     */
    public void isAvailableEnded() {
        if (manager.getAvailablePredictions().size() <= 0) {
            manager.setNewPredictions();
            manager.refreshStorage();
        }
    }

    /**
     * timestampIsUpToDate returns false on a date change and has already cleared today's list and
     * stored the new time by then. This method then resets the video flag and saves all of it
     * together.
     */
    public void refreshTimestamp() {
        if (!manager.timestampIsUpToDate()) {
            manager.setVideoSaw(false);
            manager.refreshStorage();
        }
    }

    /**
     * The day is reset first so that yesterday's predictions don't count, and the list is refilled
     * before picking so it is non-empty. The method returns null if the list is still empty or the
     * translation is null, and in that case the model is not changed.
     */
    public String nextPrediction() {
        refreshTimestamp();
        isAvailableEnded();
        List<String> availablePredictions = manager.getAvailablePredictions();
        int randomValue = availablePredictions.size();
        if(randomValue > 0) {
            // nextInt(n) yields 0 to n-1. With 5 entries available, the index is one of 0 to 4.
            randomValue = new Random().nextInt(randomValue);
            String value = manager.getTranslatedPrediction(availablePredictions.get(randomValue));
            // What is logged is the position in the available list, not the prediction id.
            analyticsController.logPredictionViewed(randomValue);
            if (value != null) {
                // refreshCache removes by this same position, so the list must not change between
                // the pick and this call.
                manager.refreshCache(randomValue);
                manager.refreshStorage();
                return value;
            }
        }
        return null;
    }

    public void setVideoSaw(boolean videoSaw) {
        manager.setVideoSaw(videoSaw);
        manager.refreshStorage();
    }

    public int getVideoRewardedMsg() {
        return R.string.videoRewardedTxt;
    }

    public int getCurrentPredictionsSize() {
        return manager.getCurrentPredictions().size();
    }

    /**
     * Returns 0 whatever the state.
     */
    public int consumed() {
        return 0;
    }

    /**
     * The index is a position in today's list. The event is logged before the lookup, so an
     * out-of-range index is logged and then List.get throws IndexOutOfBoundsException.
     */
    public String getPredictionIn(int index) {
        analyticsController.logPredictionHistoryViewed(index);
        return manager.getTranslatedPrediction(manager.getCurrentPredictions().get(index));
    }

    public int getWelcomeMsg() {
        return R.string.welcomeTxt;
    }

    public int getVideoRewardedNotLoadedMsg() {
        return R.string.loadingVideoTxt;
    }

    public int getVideoClosedMsg() {
        return R.string.videoClosedTxt;
    }

    public int getInfoClickMsg() {
        return R.string.infoClickTxt;
    }

    public int getInfoPredictionObtained() {
        return R.string.infoPredictionSawTxt;
    }

    public int getInfoReachedFreeLimitMsg() {
        return R.string.freePredictionsLimitInfoTxt;
    }

    public int getInfoReachedTotalLimitMsg() {
        return R.string.totalPredictionsLimitInfoTxt;
    }

    public int getInfoVideoRewardedMsg() {
        return R.string.infoVideoRewardedTxt;
    }

    public int getInfoVideoRewardedNotLoadedMsg() {
        return R.string.infoLoadingVideoTxt;
    }

    public int getInfoVideoClosedMsg() { return R.string.infoVideoClosedTxt; }
}
