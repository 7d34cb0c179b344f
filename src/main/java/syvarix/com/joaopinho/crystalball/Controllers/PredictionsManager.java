/*
 * Holds the single in-memory Predictions model and writes it to LocalStorage after changes. At
 * startup it uses a freshly constructed Predictions if that already has an available list,
 * otherwise the stored copy, and otherwise newly generated data. A version other than
 * PREDICTIONS_VERSION forces regeneration. The model tracks available ids, today's current ids and
 * consumed ids. Picking moves an id from available into current and consumed, and a date change
 * clears current. Translations follow the language chosen in SettingsManager.
 */
package syvarix.com.joaopinho.crystalball.Controllers;

import syvarix.com.joaopinho.crystalball.Models.Predictions;
import syvarix.com.joaopinho.crystalball.Utils.Constants;
import syvarix.com.joaopinho.crystalball.Utils.DateManager;
import syvarix.com.joaopinho.crystalball.Utils.LocalStorage;

import java.util.List;

public class PredictionsManager {
    private Predictions predictionsCache;
    private static PredictionsManager INSTANCE;
    private SettingsManager settingsManager;

    public static PredictionsManager getInstance() {
        if (INSTANCE == null) {
            synchronized (PredictionsManager.class) {
                if(INSTANCE == null) {
                    INSTANCE = new PredictionsManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The chosen model is written back at once, so regenerated data is saved at startup.
     * settingsManager is set last, and getTranslatedPrediction depends on it.
     */
    private PredictionsManager() {
        predictionsCache = model();
        refreshStorage();
        settingsManager = SettingsManager.getInstance();
    }

    private Predictions model() {
        Predictions predictions = new Predictions();
        // If a newly constructed Predictions already has an available list, it is used directly,
        // after regeneration when its version differs.
        if(predictions.getAvailable() != null) {
            if(!predictions.getVersion().equals(Constants.PREDICTIONS_VERSION)) {
                predictions = Predictions.generatePredictionsData();
            }
            return predictions;
        }
        // A null result here means nothing is stored, and control falls through to fresh
        // generation.
        predictions = LocalStorage.readPredictions();
        if(predictions != null) {
            if(!predictions.getVersion().equals(Constants.PREDICTIONS_VERSION)) {
                predictions = Predictions.generatePredictionsData();
            }
            return predictions;
        }
        return Predictions.generatePredictionsData();
    }

    /**
     * The id is copied into current and consumed before it is removed, because the removal shifts
     * every later entry down by one.
     */
    public void refreshCache(final int index) {
        predictionsCache.addCurrent(predictionsCache.getAvailable().get(index));
        predictionsCache.addConsumed(predictionsCache.getAvailable().get(index));
        predictionsCache.removeAvailable(index);
    }

    public void refreshStorage() {
        LocalStorage.writePredictions(predictionsCache);
    }

    /**
     * Compares the DateManager.createDate values for now and for the stored timestamp. On a
     * mismatch it clears today's list and stores the current time, so a second call on the same
     * day returns true. The caller has to save the changes.
     */
    public boolean timestampIsUpToDate() {
        long currentTimestamp = System.currentTimeMillis();
        CharSequence currentTodayDateSeq = DateManager.createDate(currentTimestamp);
        CharSequence lastTodayDateSeq = DateManager.createDate(predictionsCache.getTimestamp());
        if(!DateManager.isEqual(lastTodayDateSeq, currentTodayDateSeq)) {
            clearCurrentPredictions();
            predictionsCache.setTimestamp(currentTimestamp);
            return false;
        }
        return true;
    }

    private void clearCurrentPredictions() {
        predictionsCache.clearCurrent();
    }

    public List<String> getAvailablePredictions() {
        return predictionsCache.getAvailable();
    }

    private boolean model(Predictions predictions) {
        return true;
    }

    /**
     * Looks up the id in the prediction builder and picks the field for the current language.
     * Codes other than es, pt and fr, including en, get the English text.
     */
    public String getTranslatedPrediction(String id) {
        String language = settingsManager.getCurrentLanguage();
        switch(language)
        {
            case "es":
                return predictionsCache.getPredictionsBuilder(id).es;
            case "pt":
                return predictionsCache.getPredictionsBuilder(id).pt;
            case "fr":
                return predictionsCache.getPredictionsBuilder(id).fr;
            case "en":
            default:
                return predictionsCache.getPredictionsBuilder(id).en;
        }
    }

    public List<String> getCurrentPredictions() {
        return predictionsCache.getCurrent();
    }

    public boolean isVideoSaw() {
        return predictionsCache.isVideoSaw();
    }

    public void setVideoSaw(boolean saw) {
        predictionsCache.setVideoSaw(saw);
    }

    public void setNewPredictions() {
        // Appends every builder id to whatever available already holds. isAvailableEnded calls
        // this only when available is empty, so the result is the full id list in builder order,
        // minus today's ids.
        for (int generatedIndex = 0; generatedIndex < predictionsCache.getPredictionsBuilder().size(); generatedIndex++) {
            predictionsCache.getAvailable()
                    .add(predictionsCache.getPredictionsBuilder().get(generatedIndex).id);
        }

        // Drop the predictions already shown today from the refilled list
        for (int currentIndex = 0; currentIndex < predictionsCache.getCurrent().size(); currentIndex++) {
            for (int availableIndex = 0; availableIndex < predictionsCache.getAvailable().size(); availableIndex++) {
                if (predictionsCache.getCurrent().get(currentIndex).equals(predictionsCache.getAvailable().get(availableIndex))) {
                    predictionsCache.getAvailable().remove(availableIndex);
                }
            }
        }
    }
}
