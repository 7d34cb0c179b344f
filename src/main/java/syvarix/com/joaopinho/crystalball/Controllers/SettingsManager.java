/*
 * Holds the single Settings model, a list of languages with a current flag on each, and keeps it
 * in LocalStorage. At startup it uses a fresh Settings if that already has a language list,
 * otherwise the stored copy, and otherwise generated defaults. A list whose size differs from
 * NR_OF_SUPPORTED_LANGUAGES is regenerated. The class maps language codes to string and drawable
 * resource ids, with English as the fallback, and applies the current language's locale to the app
 * resources.
 */
package syvarix.com.joaopinho.crystalball.Controllers;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import syvarix.com.joaopinho.crystalball.Models.Application;
import syvarix.com.joaopinho.crystalball.Models.Language;
import syvarix.com.joaopinho.crystalball.Models.Settings;
import syvarix.com.joaopinho.crystalball.R;
import syvarix.com.joaopinho.crystalball.Utils.Constants;
import syvarix.com.joaopinho.crystalball.Utils.LocalStorage;

import java.util.List;
import java.util.Locale;

public class SettingsManager {
    private Settings settingsCache;
    private static SettingsManager INSTANCE;

    public static SettingsManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SettingsManager.class) {
                if(INSTANCE == null) {
                    INSTANCE = new SettingsManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The chosen settings are written back at once, so regenerated data is saved at startup.
     */
    private SettingsManager() {
        settingsCache = model();
        refreshStorage();
    }

    private Settings model() {
        Settings settings = new Settings();
        if(settings.getLanguages() != null) {
            if(settings.getLanguages().size() != Constants.NR_OF_SUPPORTED_LANGUAGES) {
                // On API 24 and above, the regenerated data keeps the flagged language. For
                // example, a stored three-entry list with pt flagged becomes
                // generateSettingsData("pt"), and a list with nothing flagged passes "en". Below
                // API 24, the no-argument generator is used and the earlier choice is not passed
                // on.
                settings = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? Settings.generateSettingsData(settings.getLanguages().stream()
                            .filter(lang -> lang.isCurrent())
                            .findFirst()
                            .map(lang -> lang.getLanguageCode())
                            .orElse("en"))
                        : Settings.generateSettingsData();
            }
            return settings;
        }
        // A null result means nothing is stored, and generated defaults are used.
        settings = LocalStorage.readSettings();
        if(settings != null) {
            if(settings.getLanguages().size() != Constants.NR_OF_SUPPORTED_LANGUAGES) {
                settings = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? Settings.generateSettingsData(settings.getLanguages().stream()
                        .filter(lang -> lang.isCurrent())
                        .findFirst()
                        .map(lang -> lang.getLanguageCode())
                        .orElse("en"))
                    : Settings.generateSettingsData();
            }
            return settings;
        }
        return Settings.generateSettingsData();
    }

    public void refreshStorage() {
        LocalStorage.writeSettings(settingsCache);
    }

    public int getNrOfLanguages() {
        return settingsCache.getLanguages().size();
    }

    /**
     * Maps the entry's code to a string resource id, and any unknown code gets the English
     * description.
     */
    public int getLanguageName(final int index) {
        switch(settingsCache.getLanguages().get(index).getLanguageCode())
        {
            case "es":
                return R.string.language_description_es;
            case "pt":
                return R.string.language_description_pt;
            case "fr":
                return R.string.language_description_fr;
            case "en":
            default:
                return R.string.language_description_en;
        }
    }

    public int getDrawableFlag(final int index) {
        switch(settingsCache.getLanguages().get(index).getLanguageCode())
        {
            case "es":
                return R.drawable.flag_es;
            case "pt":
                return R.drawable.flag_pt;
            case "fr":
                return R.drawable.flag_fr;
            case "en":
            default:
                return R.drawable.flag_en;
        }
    }

    /**
     * Returns a drawable resource id, checked or unchecked, rather than a boolean.
     */
    public int getCheckboxState(final int index) {
        if(settingsCache.getLanguages().get(index).isCurrent()) {
            return R.drawable.checkbox_checked;
        }
        return R.drawable.checkbox_unchecked;
    }

    public boolean isCurrentLanguage(final int index) {
        return settingsCache.getLanguages().get(index).isCurrent();
    }

    /**
     * The first flagged entry wins. With no entry flagged, "en" is returned.
     */
    public String getCurrentLanguage() {
        for(int i = 0, size = settingsCache.getLanguages().size(); i < size; i++) {
            if(settingsCache.getLanguages().get(i).isCurrent()) {
                return settingsCache.getLanguages().get(i).getLanguageCode();
            }
        }
        return "en";
    }

    /**
     * -1 means no selection and leaves every flag as it is. Otherwise only the entry at position
     * index is flagged. An index of 7 in a four-entry list clears every flag, and
     * getCurrentLanguage then returns "en".
     */
    public void refreshLanguages(int index) {
        if(index == -1) {
            return;
        }
        for(int i = 0, size = settingsCache.getLanguages().size(); i < size; i++) {
            if(index == i) {
                settingsCache.setIsCurrentLanguage(i, true);
            } else {
                settingsCache.setIsCurrentLanguage(i, false);
            }
        }
    }

    /**
     * Update the locale and the resources according the current language
     */
    public void setLanguage() {
        String textLang = "en";
        List<Language> languages = settingsCache.getLanguages();
        // The loop does not stop at a match, so if several entries were flagged the last one would
        // win, while getCurrentLanguage takes the first. refreshLanguages leaves at most one entry
        // flagged.
        for (int i = 0, n = settingsCache.getLanguages().size(); i < n; i++)
        {
            if (languages.get(i).isCurrent())
            {
                textLang = languages.get(i).getLanguageCode();
            }
        }
        Resources res = Application.instance().getAppContext().getResources();
        Configuration conf = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Builds the Locale from the bare language code, such as "pt", with no country part.
        conf.setLocale(new Locale(textLang));
        // The application's own resources are updated in place on every version, since a new
        // configuration context would have no one to hold it.
        res.updateConfiguration(conf, dm);
    }
}
