package syvarix.com.joaopinho.crystalball;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import syvarix.com.joaopinho.crystalball.Utils.Screenshot;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Robolectric stands in for the phone. It opens the activity that the manifest names
 * MAIN/LAUNCHER, follows the activity that one starts, and saves what the screen shows to
 * target/screen.png. Left out of the test suite; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Activity activity = startApp(RuntimeEnvironment.getApplication());

        Bitmap bitmap = Screenshot.take(activity.getWindow().getDecorView());
        File file = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The screen is saved to " + file);
    }

    /** Taps the launcher icon and returns the activity on screen once the main looper is idle. */
    static Activity startApp(Context context) throws ClassNotFoundException {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = launch(intent);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = launch(next);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }
}
