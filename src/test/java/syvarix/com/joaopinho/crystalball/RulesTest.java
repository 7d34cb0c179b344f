/*
 * Checks the rules under the jobs: which of the four languages the device locale picks, how stored
 * settings that lack a language are rebuilt, and that each limit event is logged once per process.
 */
package syvarix.com.joaopinho.crystalball;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

import syvarix.com.joaopinho.crystalball.Controllers.SettingsManager;
import syvarix.com.joaopinho.crystalball.Models.Settings;
import syvarix.com.joaopinho.crystalball.Utils.LocalStorage;

import java.util.Locale;

/** The rules that the jobs rest on. */
public class RulesTest extends AppTestCase {

    /**
     * Concatenates the codes of every current language, so none gives an empty string and two give
     * both codes; an exact match proves one.
     */
    private static String currentLanguage(Settings settings) {
        return settings.getLanguages().stream().filter(language -> language.isCurrent())
                .map(language -> language.getLanguageCode()).reduce("", String::concat);
    }

    @Test
    public void theDeviceLanguageChoosesExactlyOneOfTheFour() {
        // pt, br, ao and tl all map to pt, while a code outside the list such as de maps to en;
        // the device code is the failure message.
        String[][] deviceToApp = {{"pt", "pt"}, {"br", "pt"}, {"ao", "pt"}, {"tl", "pt"}, {"es", "es"}, {"fr", "fr"}, {"en", "en"}, {"de", "en"}};
        for (String[] codes : deviceToApp) {
            Locale.setDefault(new Locale(codes[0]));
            assertEquals(codes[0], codes[1], currentLanguage(Settings.generateSettingsData()));
        }
    }

    @Test
    public void storedSettingsWithoutTheFourLanguagesAreRegenerated() throws Exception {
        Settings french = Settings.generateSettingsData("fr");
        // Dropping a language still yields four with French current; dropping French, the current
        // one, yields English.
        french.getLanguages().remove(0);
        LocalStorage.writeSettings(french);
        assertEquals(4, SettingsManager.getInstance().getNrOfLanguages());
        assertEquals("fr", SettingsManager.getInstance().getCurrentLanguage());

        restartProcess();
        Settings noneCurrent = Settings.generateSettingsData("fr");
        noneCurrent.getLanguages().remove(3);
        LocalStorage.writeSettings(noneCurrent);
        assertEquals(4, SettingsManager.getInstance().getNrOfLanguages());
        assertEquals("en", currentLanguage(LocalStorage.readSettings()));
    }

    @Test
    public void eachLimitEventIsLoggedOncePerProcess() throws Exception {
        Activity activity = start();
        // The seventh and eighth taps both meet the free limit, and the fourth and fifth after the
        // video both meet the total limit, yet each event is logged once.
        tapBall(activity, 8);
        tap(activity.findViewById(R.id.video_button));
        tapBall(activity, 5);

        assertEquals(1, events("predictions_free_limit_reached"));
        assertEquals(1, events("predictions_total_limit_reached"));
        assertEquals(9, events("prediction_viewed"));
    }
}
