/*
 * Shared constants: limits on prediction counts, the two-letter codes Settings compares with the
 * device locale, and a predictions version string.
 */
package syvarix.com.joaopinho.crystalball.Utils;

public class Constants {
    public static final int NR_OF_FREE_PREDICTIONS = 6;
    public static final int TOTAL_PREDICTIONS = 9;
    /**
     * Matches the four Language entries Settings builds: pt, en, es and fr.
     */
    public static final int NR_OF_SUPPORTED_LANGUAGES = 4;

    /**
     * Every code here other than en, es and fr is folded into pt by Settings.
     */
    public static final String LANGUAGE_CODE_AO = "ao";
    public static final String LANGUAGE_CODE_BR = "br";
    public static final String LANGUAGE_CODE_CV = "cv";
    public static final String LANGUAGE_CODE_EN = "en";
    public static final String LANGUAGE_CODE_ES = "es";
    public static final String LANGUAGE_CODE_FR = "fr";
    public static final String LANGUAGE_CODE_GW = "gw";
    public static final String LANGUAGE_CODE_MO = "mo";
    public static final String LANGUAGE_CODE_MZ = "mz";
    public static final String LANGUAGE_CODE_PT = "pt";
    public static final String LANGUAGE_CODE_ST = "st";
    public static final String LANGUAGE_CODE_TL = "tl";

    public static final String PREDICTIONS_VERSION = "5";
}
