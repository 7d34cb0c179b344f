/*
 * Thin layer over the shared SettingsManager for the language settings screen, where every index
 * is a position in the stored language list. Reads pass straight through. setLanguage marks the
 * selection, applies it to the app resources and then saves it.
 */
package syvarix.com.joaopinho.crystalball.Controllers;

public class SettingsController {
    private SettingsManager settingsManager;

    public SettingsController() {
        settingsManager = SettingsManager.getInstance();
    }

    public int getNrOfLanguages() {
        return  settingsManager.getNrOfLanguages();
    }

    public int getLanguageName(final int index) {
        return settingsManager.getLanguageName(index);
    }

    public int getDrawableFlag(final int index) {
        return settingsManager.getDrawableFlag(index);
    }

    public int getCheckboxState(final int index) {
        return settingsManager.getCheckboxState(index);
    }

    public boolean isCurrentLanguage(final int index) {
        return settingsManager.isCurrentLanguage(index);
    }

    public String getCurrentLanguage() {
        return settingsManager.getCurrentLanguage();
    }

    /**
     * The flags are updated first, so that setLanguage reads the new choice. An index of -1 leaves
     * the flags as they are but still re-applies the locale and saves.
     */
    public void setLanguage(final int index) {
        settingsManager.refreshLanguages(index);
        settingsManager.setLanguage();
        settingsManager.refreshStorage();
    }
}
