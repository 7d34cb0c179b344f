/*
 * A serializable pair of a language code and a flag marking it as the selected language; Settings
 * keeps four of these and they are saved inside its serialized form.
 */
package syvarix.com.joaopinho.crystalball.Models;

import java.io.Serializable;

public class Language implements Serializable {
    private String languageCode;
    private boolean isCurrent;

    public Language(String languageCode, boolean isCurrent) {
        this.languageCode = languageCode;
        this.isCurrent = isCurrent;
    }

    public String getLanguageCode() {
        return this.languageCode;
    }

    public boolean isCurrent() {
        return this.isCurrent;
    }

    public void setCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }
}
