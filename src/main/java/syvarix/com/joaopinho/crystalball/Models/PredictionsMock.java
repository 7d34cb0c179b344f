/*
 * A self-contained sample of prediction state that seeds fifteen available ids and leaves consumed
 * and current empty and the video flag false, without reading any stored or bundled data.
 */
package syvarix.com.joaopinho.crystalball.Models;

import java.util.ArrayList;
import java.util.List;

public class PredictionsMock {
    private List<String> available;
    private List<String> consumed;
    private List<String> current;
    private boolean videoSaw;
    private long timestamp;

    public PredictionsMock() {
        available = new ArrayList<>();
        consumed = new ArrayList<>();
        current = new ArrayList<>();

        // Ids run from 001 to 015 in order, zero-padded to three digits, so index 0 holds 001 and
        // index 14 holds 015.
        available.add("001");
        available.add("002");
        available.add("003");
        available.add("004");
        available.add("005");
        available.add("006");
        available.add("007");
        available.add("008");
        available.add("009");
        available.add("010");
        available.add("011");
        available.add("012");
        available.add("013");
        available.add("014");
        available.add("015");

        videoSaw = false;
    }

    /**
     * The setters replace the lists outright, so the list the constructor seeded is dropped, not
     * merged.
     */
    public void setAvailable(List<String> available){
        this.available = available;
    }
    public List<String> getAvailable(){
        return available;
    }

    public void setConsumed(List<String> consumed){
        this.consumed = consumed;
    }
    public List<String> getConsumed(){
        return consumed;
    }

    public void setCurrent(List<String> current){
        this.current = current;
    }
    public List<String> getCurrent(){
        return current;
    }

    public boolean isVideoSaw(){
        return videoSaw;
    }
}
