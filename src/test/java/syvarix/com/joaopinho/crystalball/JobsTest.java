/*
 * Drives the app from the launcher icon through each user job: ball taps, the rewarded video, the
 * history grid, the language dialog, sharing and restarts. Each test checks screen texts, the
 * Predictions that LocalStorage saved, fragments found by tag, started intents and analytics log
 * lines. Several tests write a Predictions object to storage before start, so the app reads that
 * state at launch instead of making fresh data. Most taps go through tap, which idles the main
 * looper so the ad callbacks that AdView, MobileAds and RewardedAd post can run. Tests about
 * timing use performClick or runOneTask to keep those callbacks queued.
 */
package syvarix.com.joaopinho.crystalball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import syvarix.com.joaopinho.crystalball.Models.Predictions;
import syvarix.com.joaopinho.crystalball.Utils.Advertisement;
import syvarix.com.joaopinho.crystalball.Utils.LocalStorage;
import syvarix.com.joaopinho.crystalball.View.Activities.ViewController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

/** One test a job of the app, each from the launcher icon, as a user runs it. */
public class JobsTest extends AppTestCase {

    /**
     * Reads the string through a context built from a copy of the current configuration, so the
     * text in another language is obtained without changing the locale the app itself uses.
     */
    private String string(String language, int id) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration).getString(id);
    }

    /**
     * Both texts are compared with the strings of the context's current locale, which is English
     * unless a test changes the language.
     */
    private void assertTexts(Activity activity, int text, int info) {
        assertEquals(context.getString(text), text(activity, R.id.predictions_text_view));
        assertEquals(context.getString(info), text(activity, R.id.bottom_info_msg));
    }

    /** Six free predictions, then the rewarded video. */
    private Activity startAndWatchVideo() throws Exception {
        // The first six taps show free predictions and the seventh reaches the free limit that
        // brings up the video button; tap then idles, so the callbacks that RewardedAd.show posted
        // run and the reward is given.
        Activity activity = start();
        tapBall(activity, 7);
        tap(activity.findViewById(R.id.video_button));
        return activity;
    }

    /** Saves state in which the given number of predictions were shown today. */
    private static Predictions writeShownToday(int shown) {
        // Moves the first entries of available into current one at a time, so with shown 6 and the
        // 15 entries that fresh data holds, 9 stay available.
        Predictions today = Predictions.generatePredictionsData();
        for (int i = 0; i < shown; i++) {
            today.addCurrent(today.getAvailable().remove(0));
        }
        // Written before start, so the app reads it as its saved state at launch.
        LocalStorage.writePredictions(today);
        return today;
    }

    private static String shownPrediction(int index) {
        // Looks up the entry saved at that position of today's list and takes its English text,
        // which matches the screen because AppTestCase sets English as the default locale.
        Predictions saved = LocalStorage.readPredictions();
        return saved.getPredictionsBuilder(saved.getCurrent().get(index)).en;
    }

    @Test
    public void startShowsThePredictionsScreenAndLoadsTheAds() throws Exception {
        // start idles the main looper, so the banner and video load callbacks have already run and
        // logged by the time the checks below read the log.
        Activity activity = start();

        assertTrue(activity instanceof ViewController);
        assertTexts(activity, R.string.welcomeTxt, R.string.infoClickTxt);
        for (int id : new int[] {R.id.share_button, R.id.settings_button, R.id.menu_button, R.id.touch_area_frame, R.id.adView}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.video_button).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("BANNER_TOP").stream().anyMatch(log -> log.msg.equals("onAdLoaded")));
        assertTrue(ShadowLog.getLogsForTag("REWARDED_VIDEO").stream().anyMatch(log -> log.msg.equals("Ad was loaded.")));
    }

    @Test
    public void aTapShowsAPredictionThatDoesNotRepeat() throws Exception {
        Activity activity = start();
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 6; i++) {
            tapBall(activity, 1);
            shown.add(text(activity, R.id.predictions_text_view));
            // Each shown text must also equal the saved entry at the same position, so the screen
            // and the stored order agree.
            assertEquals(shownPrediction(i), text(activity, R.id.predictions_text_view));
        }

        // Six distinct texts prove that nothing repeated; 15 entries minus 6 shown leaves 9
        // available, and none of today's may still be among them.
        assertEquals(6, shown.size());
        Predictions saved = LocalStorage.readPredictions();
        assertEquals(9, saved.getAvailable().size());
        assertTrue(saved.getCurrent().stream().noneMatch(saved.getAvailable()::contains));
    }

    @Test
    public void theSeventhFreeTapAsksForTheVideo() throws Exception {
        Activity activity = start();
        // Only six of the seven taps show a prediction; the seventh is refused, so today's saved
        // list stays at six.
        tapBall(activity, 7);

        assertTexts(activity, R.string.freePredictionsLimitTxt, R.string.freePredictionsLimitInfoTxt);
        assertTrue(activity.findViewById(R.id.video_button).isShown());
        assertEquals(6, LocalStorage.readPredictions().getCurrent().size());
    }

    @Test
    public void theRewardedVideoGivesThreeMorePredictions() throws Exception {
        Activity activity = startAndWatchVideo();

        assertTexts(activity, R.string.videoRewardedTxt, R.string.infoVideoRewardedTxt);
        assertTrue(LocalStorage.readPredictions().isVideoSaw());
        // The three rewarded taps show the seventh to ninth predictions of the day, so the last
        // one on screen is the saved entry at index 8.
        tapBall(activity, 3);
        assertEquals(shownPrediction(8), text(activity, R.id.predictions_text_view));
    }

    /** The predictions screen that the launcher opens, with six predictions shown today. */
    private ActivityController<ViewController> buildAfterSixPredictions() throws Exception {
        // The launch activity is created, but the predictions activity it started is only built,
        // so each caller chooses how far to drive its lifecycle.
        writeShownToday(6);
        Activity launchActivity = AppLauncher.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        return Robolectric.buildActivity(ViewController.class, shadowOf(launchActivity).getNextStartedActivity());
    }

    /** Starts the app with six predictions shown today and the consent answer still to come. */
    private Activity startBeforeConsent() throws Exception {
        // start is not used here because it idles the main looper; driving the lifecycle by hand
        // leaves what the app posted still queued.
        return buildAfterSixPredictions().create().start().resume().get();
    }

    @Test
    public void theVideoPressedBeforeItLoadedPlaysOnceLoaded() throws Exception {
        Activity activity = startBeforeConsent();
        // Consent is given and the ads start loading, but the video has not loaded yet.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // performClick does not idle: this tap is the seventh of the day and reaches the free
        // limit, and the video button is pressed while the load callback is still queued.
        activity.findViewById(R.id.touch_area_frame).performClick();
        activity.findViewById(R.id.video_button).performClick();

        assertTexts(activity, R.string.loadingVideoTxt, R.string.infoLoadingVideoTxt);
        // The ball stays tappable while the video loads; idle then runs the load callback, after
        // which the video plays and rewards.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.touch_area_frame).getVisibility());
        idle();
        assertTexts(activity, R.string.videoRewardedTxt, R.string.infoVideoRewardedTxt);
    }

    @Test
    public void theVideoRewardsAfterTheHistoryWasClosedBeforeTheAdsLoaded() throws Exception {
        Activity activity = startBeforeConsent();
        // executePendingTransactions is needed so the HISTORY fragment exists to be found and
        // closed before any queued callback has run.
        activity.findViewById(R.id.menu_button).performClick();
        activity.getFragmentManager().executePendingTransactions();
        activity.getFragmentManager().findFragmentByTag("HISTORY").getView().findViewById(R.id.close_button).performClick();
        // Only now do the queued consent and ad callbacks run, after the history was closed.
        idle();
        tapBall(activity, 1);
        tap(activity.findViewById(R.id.video_button));

        assertTexts(activity, R.string.videoRewardedTxt, R.string.infoVideoRewardedTxt);
    }

    @Test
    public void theVideoRewardsAfterTheScreenWasRotated() throws Exception {
        // Each recreate is followed by idle so that the callbacks posted by the new activity run
        // before the next step.
        ActivityController<ViewController> controller = buildAfterSixPredictions().setup();
        controller.recreate();
        idle();
        tap(controller.get().findViewById(R.id.menu_button));
        // The second recreate happens with the history open; afterwards its view must be hidden
        // while the video still rewards.
        controller.recreate();
        idle();
        Activity activity = controller.get();
        assertFalse(activity.getFragmentManager().findFragmentByTag("HISTORY").getView().isShown());
        tapBall(activity, 1);
        tap(activity.findViewById(R.id.video_button));

        assertTexts(activity, R.string.videoRewardedTxt, R.string.infoVideoRewardedTxt);
    }

    @Test
    public void theVideoClosedWithoutTheRewardOffersItAgain() throws Exception {
        Activity activity = start();
        tapBall(activity, 7);
        // performClick leaves the callbacks that show posted still queued, and nothing idles
        // afterwards, so the reward never runs; calling onVideoClosed on the PREDICTIONS fragment
        // plays out a video closed early.
        activity.findViewById(R.id.video_button).performClick();
        ((Advertisement.AdvertisementListener) activity.getFragmentManager().findFragmentByTag("PREDICTIONS")).onVideoClosed();

        assertTexts(activity, R.string.videoClosedTxt, R.string.infoVideoClosedTxt);
        assertTrue(activity.findViewById(R.id.video_button).isShown());
    }

    @Test
    public void theTenthTapOfTheDayMeetsTheTotalLimit() throws Exception {
        Activity activity = startAndWatchVideo();
        // After the video, three taps use the rewarded predictions and the fourth is the tenth of
        // the day, which meets the total limit and saves nothing more, so nine remain.
        tapBall(activity, 4);

        assertTexts(activity, R.string.totalPredictionsLimitTxt, R.string.totalPredictionsLimitInfoTxt);
        assertEquals(9, LocalStorage.readPredictions().getCurrent().size());
    }

    @Test
    public void aNewDayClearsTodayAndTheVideo() throws Exception {
        // writeShownToday has already written the state, so it is written again after the flag and
        // timestamp change; the timestamp is two days back, 2 × 24 × 60 × 60 × 1000 = 172,800,000
        // ms.
        Predictions earlierDay = writeShownToday(9);
        earlierDay.setVideoSaw(true);
        earlierDay.setTimestamp(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        LocalStorage.writePredictions(earlierDay);

        Activity activity = start();
        tapBall(activity, 1);

        Predictions saved = LocalStorage.readPredictions();
        // The tap on the new day starts today's list anew with one entry and clears the video
        // flag.
        assertEquals(1, saved.getCurrent().size());
        assertFalse(saved.isVideoSaw());
        assertEquals(shownPrediction(0), text(activity, R.id.predictions_text_view));
    }

    @Test
    public void anEmptyAvailableListIsRefilledWithoutTodaysPredictions() throws Exception {
        Predictions today = Predictions.generatePredictionsData();
        // subList is a view of available, so it is copied before available is replaced by an empty
        // list.
        today.setCurrent(new ArrayList<>(today.getAvailable().subList(0, 3)));
        today.setAvailable(new ArrayList<>());
        LocalStorage.writePredictions(today);

        Activity activity = start();
        tapBall(activity, 1);

        Predictions saved = LocalStorage.readPredictions();
        // The refill leaves out today's three and the one just shown: 15 − 3 − 1 = 11.
        assertEquals(11, saved.getAvailable().size());
        assertEquals(new HashSet<>(saved.getCurrent()).size(), saved.getCurrent().size());
        assertTrue(saved.getCurrent().stream().noneMatch(saved.getAvailable()::contains));
    }

    @Test
    public void theHistoryListsTodaysPredictionsAndOpensOne() throws Exception {
        Activity activity = startAndWatchVideo();
        // Six free predictions, the video and one rewarded tap make seven shown today.
        tapBall(activity, 1);
        tap(activity.findViewById(R.id.menu_button));

        View history = activity.getFragmentManager().findFragmentByTag("HISTORY").getView();
        ViewGroup grid = history.findViewById(R.id.predictions_history);
        assertTrue(grid.isShown());
        assertFalse(activity.findViewById(R.id.touch_area_frame).isShown());
        assertEquals(7, grid.getChildCount());
        // colorOf reads a single pixel, so the two ball drawables must differ for the per-cell
        // colour check to tell free from rewarded predictions.
        int free = colorOf(context.getDrawable(R.drawable.crystal_ball_history));
        int rewarded = colorOf(context.getDrawable(R.drawable.crystal_ball_history_rewarded));
        assertNotEquals(free, rewarded);
        for (int i = 0; i < 7; i++) {
            View cell = grid.getChildAt(i);
            assertEquals(String.valueOf(i + 1), ((TextView) cell.findViewById(R.id.prediction_number_text_view)).getText().toString());
            // Cells are numbered from 1, and only the seventh, shown after the video, has the
            // rewarded colour.
            assertEquals(i < 6 ? free : rewarded, colorOf(cell.findViewById(R.id.crystal_ball_history).getBackground()));
        }

        // Tapping the third cell closes the grid and shows that saved prediction again, with the
        // info text for one already seen.
        tap(grid.getChildAt(2));
        assertTrue(activity.findViewById(R.id.touch_area_frame).isShown());
        assertEquals(shownPrediction(2), text(activity, R.id.predictions_text_view));
        assertEquals(context.getString(R.string.infoPredictionSawTxt), text(activity, R.id.bottom_info_msg));

        tap(activity.findViewById(R.id.menu_button));
        // history was found before the grid closed; the menu reopens the same fragment view, whose
        // settings button opens the SETTINGS dialog over it.
        tap(history.findViewById(R.id.settings_button));
        assertTrue(((DialogFragment) activity.getFragmentManager().findFragmentByTag("SETTINGS")).getDialog().isShowing());
        tap(history.findViewById(R.id.close_button));
        assertFalse(grid.isShown());
        assertTrue(activity.findViewById(R.id.touch_area_frame).isShown());
    }

    @Test
    public void aLanguageChosenInTheDialogRestartsTheAppInIt() throws Exception {
        Activity activity = start();
        tap(activity.findViewById(R.id.settings_button));

        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SETTINGS");
        ViewGroup languages = dialog.getView().findViewById(R.id.language_list);
        // Rows come in the order Portuguese, English, Spanish, French; English, at index 1, is the
        // only one checked and the only row with a background.
        assertEquals(4, languages.getChildCount());
        String[] names = {"Português", "English", "Español", "Français"};
        int[] flags = {R.drawable.flag_pt, R.drawable.flag_en, R.drawable.flag_es, R.drawable.flag_fr};
        Set<Integer> flagColors = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            View row = languages.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.country_name)).getText().toString());
            flagColors.add(colorOf(row.findViewById(R.id.country_flag).getBackground()));
            assertEquals(colorOf(context.getDrawable(flags[i])), colorOf(row.findViewById(R.id.country_flag).getBackground()));
            int checkbox = i == 1 ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked;
            assertEquals(colorOf(context.getDrawable(checkbox)), colorOf(row.findViewById(R.id.selected_country).getBackground()));
            assertEquals(i == 1, row.getBackground() != null);
        }
        // Four different flag colours make the per-row flag match a real check rather than one
        // shared colour.
        assertEquals(4, flagColors.size());

        // Choosing Portuguese finishes the activity, saves Portuguese as current and already
        // switches the application's resources, so context.getString returns the Portuguese text.
        tap(languages.getChildAt(0).findViewById(R.id.selected_country));

        assertTrue(activity.isFinishing());
        assertTrue(LocalStorage.readSettings().getLanguages().get(0).isCurrent());
        assertEquals(string("pt", R.string.welcomeTxt), context.getString(R.string.welcomeTxt));
        // The activity that the finished one started is launched by hand, and its first tap must
        // show the Portuguese text of the saved entry.
        Activity restarted = AppLauncher.launch(shadowOf(activity).getNextStartedActivity());
        idle();
        assertEquals(string("pt", R.string.welcomeTxt), text(restarted, R.id.predictions_text_view));
        tapBall(restarted, 1);
        Predictions saved = LocalStorage.readPredictions();
        assertEquals(saved.getPredictionsBuilder(saved.getCurrent().get(0)).pt, text(restarted, R.id.predictions_text_view));
    }

    @Test
    public void theFirstStartFollowsTheDeviceLanguage() throws Exception {
        // Set after newProcess chose English and before start, so the first-run settings are made
        // from it; Spanish is the third language.
        Locale.setDefault(new Locale("es"));
        Activity activity = start();

        assertEquals(string("es", R.string.welcomeTxt), text(activity, R.id.predictions_text_view));
        assertTrue(LocalStorage.readSettings().getLanguages().get(2).isCurrent());
    }

    @Test
    public void shareOffersAScreenshotWithoutTheBannerAndButtons() throws Exception {
        Activity activity = start();
        tap(activity.findViewById(R.id.share_button));

        // Sharing starts a chooser that wraps an ACTION_SEND of an image whose Uri has the app's
        // provider authority.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(context.getPackageName() + ".provider", uri.getAuthority());

        // Exactly one picture is saved in the external pictures folder, and the shared Uri names
        // it.
        File[] screenshots = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, screenshots.length);
        assertTrue(uri.getPath().endsWith(screenshots[0].getName()));
        BufferedImage screenshot = ImageIO.read(screenshots[0]);
        View banner = activity.findViewById(R.id.adView);
        // The pixel at half the banner's width and height must differ from its background colour,
        // and the pixel under the share button's centre must be wallpaper, so both were hidden for
        // the picture and are shown again afterwards.
        assertNotEquals(((ColorDrawable) banner.getBackground()).getColor(), screenshot.getRGB(banner.getWidth() / 2, banner.getHeight() / 2));
        View shareButton = activity.findViewById(R.id.share_button);
        int[] at = new int[2];
        shareButton.getLocationInWindow(at);
        int wallpaper = colorOf(context.getDrawable(R.drawable.dowser_wallpaper));
        assertEquals(wallpaper, screenshot.getRGB(at[0] + shareButton.getWidth() / 2, at[1] + shareButton.getHeight() / 2));
        assertTrue(shareButton.isShown());
        assertTrue(banner.isShown());
    }

    @Test
    public void shareWithNoAppToTakeItSaysSo() throws Exception {
        Activity activity = start();
        // With checkActivities on, Robolectric throws when no activity resolves a started intent,
        // so the chooser cannot open.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(activity.findViewById(R.id.share_button));

        assertEquals("No App Available", ShadowToast.getTextOfLatestToast());
        assertEquals(1, events("share_app_not_available"));
    }

    @Test
    public void eachJobLogsItsAnalyticsEvents() throws Exception {
        // events counts FirebaseAnalytics log lines by prefix, so each job must log its event
        // exactly once: one ball tap, one share and one history cell.
        Activity activity = start();
        tapBall(activity, 1);
        tap(activity.findViewById(R.id.share_button));
        tap(activity.findViewById(R.id.menu_button));
        View history = activity.getFragmentManager().findFragmentByTag("HISTORY").getView();
        tap(((ViewGroup) history.findViewById(R.id.predictions_history)).getChildAt(0));

        assertEquals(1, events("prediction_viewed item_id="));
        // Tapping the first cell logs item_id=1, the history number of that prediction.
        assertEquals(1, events("prediction_history_viewed item_id=1"));
        for (String event : new String[] {"share_started", "share_screenshot_taken", "share_intent_started"}) {
            assertEquals(event, 1, events(event));
        }
    }

    @Test
    public void savedPredictionsAndLanguageAreReadBackOnTheNextStart() throws Exception {
        Activity activity = start();
        // Two predictions are shown, then the fourth row of the dialog's view, French, is checked.
        tapBall(activity, 2);
        tap(activity.findViewById(R.id.settings_button));
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SETTINGS");
        tap(((ViewGroup) dialog.getView()).getChildAt(3).findViewById(R.id.selected_country));

        // Only the statics are reset and storage is kept, so the next start must read French and
        // both predictions from it.
        restartProcess();
        activity = start();
        assertEquals(string("fr", R.string.welcomeTxt), text(activity, R.id.predictions_text_view));
        tap(activity.findViewById(R.id.menu_button));
        View history = activity.getFragmentManager().findFragmentByTag("HISTORY").getView();
        assertEquals(2, ((ViewGroup) history.findViewById(R.id.predictions_history)).getChildCount());
    }

    @Test
    public void storedPredictionsThatCannotBeUsedAreRegenerated() throws Exception {
        Predictions old = Predictions.generatePredictionsData();
        old.addCurrent(old.getAvailable().remove(0));
        // The version field is set by reflection to one the app does not accept; after start the
        // app has saved fresh data of version 5 with nothing shown and all 15 available.
        Field version = Predictions.class.getDeclaredField("version");
        version.setAccessible(true);
        version.set(old, "4");
        LocalStorage.writePredictions(old);
        start();
        Predictions saved = LocalStorage.readPredictions();
        assertEquals("5", saved.getVersion());
        assertEquals(0, saved.getCurrent().size());
        assertEquals(15, saved.getAvailable().size());

        restartProcess();
        // Mode 0 is private; the file is overwritten with bytes that do not read back as an
        // object, and start must again regenerate all 15.
        try (FileOutputStream out = context.openFileOutput("predictions.bin", 0)) {
            out.write("not a saved object".getBytes());
        }
        start();
        assertEquals(15, LocalStorage.readPredictions().getAvailable().size());
    }
}
