package syvarix.com.joaopinho.crystalball;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import syvarix.com.joaopinho.crystalball.Controllers.AnalyticsController;
import syvarix.com.joaopinho.crystalball.Controllers.PredictionsManager;
import syvarix.com.joaopinho.crystalball.Controllers.SettingsManager;
import syvarix.com.joaopinho.crystalball.View.Fragments.PredictionsFragment;

import java.util.Locale;

/**
 * Starts the app as the phone does and taps its views. The app keeps its managers in static
 * fields, which Robolectric keeps between tests, so each test starts them anew as a new process
 * would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {
    protected Context context;

    @Before
    public void newProcess() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Locale.setDefault(Locale.ENGLISH);
        restartProcess();
    }

    protected static void restartProcess() throws Exception {
        for (Class<?> singleton : new Class<?>[] {PredictionsManager.class, SettingsManager.class, AnalyticsController.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // FileProvider keeps the paths it read for each authority, and Robolectric gives each test
        // other folders.
        java.lang.reflect.Field fileProviderPaths = FileProvider.class.getDeclaredField("sCache");
        fileProviderPaths.setAccessible(true);
        ((java.util.Map<?, ?>) fileProviderPaths.get(null)).clear();
        PredictionsFragment.predictionsHistoryIndex = -1;
        ShadowLog.clear();
    }

    /** Taps the launcher icon and returns the activity that LaunchActivity opens. */
    protected Activity start() throws Exception {
        return AppLauncher.startApp(context);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tap(View view) {
        view.performClick();
        idle();
    }

    protected static void tapBall(Activity activity, int times) {
        for (int i = 0; i < times; i++) {
            tap(activity.findViewById(R.id.touch_area_frame));
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The colour of a drawable that one of the app's solid-colour images made. */
    protected static int colorOf(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
    }

    protected static long events(String event) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(log -> log.msg.startsWith(event)).count();
    }
}
