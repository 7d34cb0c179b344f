/*
 * Holds the language choices and an animation flag, and LocalStorage saves the object by
 * serialization. Both factories build the same four languages in the order pt, en, es, fr and
 * start with animation off. They differ only in how the current language is picked: the
 * no-argument form follows the device locale and the other follows a given code.
 */
package syvarix.com.joaopinho.crystalball.Models;

import syvarix.com.joaopinho.crystalball.Utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Settings implements Serializable {
    private List<Language> languages;
    private boolean isAnimated;

    public List<Language> getLanguages(){
        return languages;
    }

    /**
     * The index follows the factory order, so 0 is pt and 3 is fr. Only that one entry changes, so
     * selecting a new language leaves the old one current unless it is also set to false.
     */
    public void setIsCurrentLanguage(int index, boolean value) {
        languages.get(index).setCurrent(value);
    }

    public static Settings generateSettingsData() {
        Settings settings = new Settings();
        settings.languages = new ArrayList<>();
        settings.languages.add(new Language(Constants.LANGUAGE_CODE_PT, checkIfCanBeCurrentLanguage(Constants.LANGUAGE_CODE_PT)));
        settings.languages.add(new Language(Constants.LANGUAGE_CODE_EN, checkIfCanBeCurrentLanguage(Constants.LANGUAGE_CODE_EN)));
        settings.languages.add(new Language(Constants.LANGUAGE_CODE_ES, checkIfCanBeCurrentLanguage(Constants.LANGUAGE_CODE_ES)));
        settings.languages.add(new Language(Constants.LANGUAGE_CODE_FR, checkIfCanBeCurrentLanguage(Constants.LANGUAGE_CODE_FR)));

        settings.isAnimated = false;

        return settings;
    }

    /**
     * Matches exactly. A code outside pt, en, es and fr leaves no language current, and so does
     * null, since equals returns false for it.
     */
    public static Settings generateSettingsData(String languageCode) {
        Settings settings = new Settings();
        settings.languages = new ArrayList<>();
        settings.languages.add(new Language(Constants.LANGUAGE_CODE_PT, Constants.LANGUAGE_CODE_PT.equals(languageCode)));
        settings.languages.add(new Language(Constants.LANGUAGE_CODE_EN, Constants.LANGUAGE_CODE_EN.equals(languageCode)));
        settings.languages.add(new Language(Constants.LANGUAGE_CODE_ES, Constants.LANGUAGE_CODE_ES.equals(languageCode)));
        settings.languages.add(new Language(Constants.LANGUAGE_CODE_FR, Constants.LANGUAGE_CODE_FR.equals(languageCode)));

        settings.isAnimated = false;

        return settings;
    }

    /**
     * Maps the device language to the one supported code it falls under. For example, device
     * language br takes the Portuguese branch, so only pt returns true, while an unlisted language
     * such as de falls to default and selects en. The no-argument factory therefore always ends
     * with exactly one current language.
     */
    private static boolean checkIfCanBeCurrentLanguage(String languageCode) {
        String userDefaultLang = Locale.getDefault().getLanguage();

        switch (userDefaultLang) {
            case Constants.LANGUAGE_CODE_ES:
                if (languageCode.equals(Constants.LANGUAGE_CODE_ES)) return true;
                return false;
            case Constants.LANGUAGE_CODE_FR:
                if (languageCode.equals(Constants.LANGUAGE_CODE_FR)) return true;
                return false;
            case Constants.LANGUAGE_CODE_AO:
            case Constants.LANGUAGE_CODE_BR:
            case Constants.LANGUAGE_CODE_CV:
            case Constants.LANGUAGE_CODE_GW:
            case Constants.LANGUAGE_CODE_PT:
            case Constants.LANGUAGE_CODE_MO:
            case Constants.LANGUAGE_CODE_MZ:
            case Constants.LANGUAGE_CODE_ST:
            case Constants.LANGUAGE_CODE_TL:
                if (languageCode.equals(Constants.LANGUAGE_CODE_PT)) return true;
                return false;
            case Constants.LANGUAGE_CODE_EN:
            default:
                if (languageCode.equals(Constants.LANGUAGE_CODE_EN)) return true;
                return false;
        }
    }
}
