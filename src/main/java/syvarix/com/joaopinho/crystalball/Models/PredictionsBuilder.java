/*
 * One prediction entry: an id plus its text for each supported language code.
 */
package syvarix.com.joaopinho.crystalball.Models;

import java.io.Serializable;

public class PredictionsBuilder implements Serializable {
    public String id;

    public String pt;
    public String en;
    public String es;
    public String fr;
}
