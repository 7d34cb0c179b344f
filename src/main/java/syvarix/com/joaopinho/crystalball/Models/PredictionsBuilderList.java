package syvarix.com.joaopinho.crystalball.Models;

import java.util.ArrayList;

/**
 * The bundled predictions resource as Gson reads it: its version and every entry in the file's
 * order.
 */
public class PredictionsBuilderList {
    private String version;
    private ArrayList<PredictionsBuilder> predictions;

    public String getVersion() {
        return version;
    }

    public ArrayList<PredictionsBuilder> getPredictionsBuilderArrayList() {
        return predictions;
    }
}
