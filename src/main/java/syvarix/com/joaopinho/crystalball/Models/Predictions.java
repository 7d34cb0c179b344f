/*
 * Tracks which prediction ids are still available, already consumed or currently shown, together
 * with the loaded prediction texts, a version and a creation timestamp. generatePredictionsData
 * builds a fresh instance from the bundled JSON read by LocalStorage.getAllPredictions and puts
 * every id into available. LocalStorage serializes the whole object, so each field type must stay
 * Serializable.
 */
package syvarix.com.joaopinho.crystalball.Models;

import syvarix.com.joaopinho.crystalball.Utils.LocalStorage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Predictions implements Serializable {
    private String version;
    private List<String> available;
    private List<String> consumed;
    private List<String> current;
    private boolean videoSaw;
    private long timestamp;
    private List<PredictionsBuilder> predictionsBuilder;
    private boolean mock = false;

    public String getVersion() {
        return version;
    }

    public void setAvailable(List<String> available){
        this.available = available;
    }
    public List<String> getAvailable(){
        return available;
    }
    /**
     * Removes by position, not by value. These mutators need the lists built by
     * generatePredictionsData or passed to the setters; on an instance made with new, the lists
     * are null.
     */
    public void removeAvailable(int index) { available.remove(index); }

    public void setConsumed(List<String> consumed){
        this.consumed = consumed;
    }
    public List<String> getConsumed(){
        return consumed;
    }
    public void addConsumed(String prediction) { consumed.add(prediction); }

    public void setCurrent(List<String> current){
        this.current = current;
    }
    public List<String> getCurrent(){
        return current;
    }
    public void addCurrent(String prediction) { current.add(prediction); }

    public List<PredictionsBuilder> getPredictionsBuilder() {
        return predictionsBuilder;
    }

    /**
     * Replaces the list rather than clearing it, so a list fetched earlier through getCurrent
     * keeps its old contents.
     */
    public void clearCurrent() {
        this.current = new ArrayList<>();
    }

    public boolean isVideoSaw(){
        return videoSaw;
    }
    public void setVideoSaw(boolean videoSaw){
        this.videoSaw = videoSaw;
    }

    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }
    public long getTimestamp(){
        return timestamp;
    }

    /**
     * Linear scan by id that returns null when no entry matches, so callers must handle a missing
     * id.
     */
    public PredictionsBuilder getPredictionsBuilder(String id) {
        for (int i = 0; i < predictionsBuilder.size(); i++) {
            if (predictionsBuilder.get(i).id.equals(id)) {
                return predictionsBuilder.get(i);
            }
        }

        return null;
    }

    public static Predictions generatePredictionsData() {
        Predictions predictions = new Predictions();
        predictions.available = new ArrayList<>();
        predictions.consumed = new ArrayList<>();
        predictions.current = new ArrayList<>();
        predictions.timestamp = System.currentTimeMillis();

        PredictionsBuilderList predictionsList = LocalStorage.getAllPredictions();
        predictions.version = predictionsList.getVersion();
        predictions.predictionsBuilder = predictionsList.getPredictionsBuilderArrayList();

        // Ids are copied in list order, so entries a, b and c give available [a, b, c], while
        // consumed and current start empty.
        for (int i = 0; i < predictions.predictionsBuilder.size(); i++) {
            predictions.available.add(predictions.predictionsBuilder.get(i).id);
        }

        return predictions;
    }
}
