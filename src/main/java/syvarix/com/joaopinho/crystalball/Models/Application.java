/*
 * Keeps a static handle to the running Application, set in onCreate and cleared in onTerminate, so
 * code with no Context of its own, such as LocalStorage, can still reach the app context.
 */
package syvarix.com.joaopinho.crystalball.Models;

import android.content.Context;

public class Application extends android.app.Application{
    private static Application INSTANCE;
    private static Context context;

    public static Application instance(){
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
    }

    public Context getAppContext(){
        return getApplicationContext();
    }

    @Override
    public void onTerminate() {
        INSTANCE = null;
        super.onTerminate();
    }
}
