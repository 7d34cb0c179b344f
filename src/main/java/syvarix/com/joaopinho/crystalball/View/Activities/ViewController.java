/*
 * Hosts the app's two screens, predictions and history, as fragments inside one activity,
 * switching by hiding and showing fragments looked up by tag instead of replacing them. Before
 * onCreate, the base context is wrapped with the language chosen in settings. onCreate configures
 * analytics and asks the consent platform whether ads may be requested. Only then is an
 * Advertisement built and bound to the predictions fragment, whichever of consent or fragment
 * creation happens last. Fragment callbacks drive navigation and sharing, where the ad is hidden,
 * the layout captured, saved and sent through a FileProvider URI.
 */
package syvarix.com.joaopinho.crystalball.View.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import syvarix.com.joaopinho.crystalball.Controllers.AnalyticsController;
import syvarix.com.joaopinho.crystalball.Controllers.SettingsController;
import syvarix.com.joaopinho.crystalball.R;
import syvarix.com.joaopinho.crystalball.Utils.Advertisement;
import syvarix.com.joaopinho.crystalball.Utils.LocalStorage;
import syvarix.com.joaopinho.crystalball.Utils.Permissions;
import syvarix.com.joaopinho.crystalball.Utils.Screenshot;
import syvarix.com.joaopinho.crystalball.View.Fragments.HistoryFragment;
import syvarix.com.joaopinho.crystalball.View.Fragments.PredictionsFragment;

import java.io.File;
import java.util.Locale;

public class ViewController extends Activity implements PredictionsFragment.PredictionsFragmentListener,
        HistoryFragment.OpenHistoryPredictionListener, PredictionsFragment.VideoRewardedListener {
    /**
     * Matched in onRequestPermissionsResult so that only this request's result can start a share.
     */
    private final int SHARE_PERMISSION_REQUEST_CODE = 100;
    private final String CONSENT_INFORMATION_TAG = "CONSENT_INFORMATION";
    /**
     * The fragment now shown; pushFragment compares it with the tagged fragment to skip a repeat
     * push and hides it when another is shown.
     */
    private Fragment currentFragment;
    /**
     * Kept so the advertisement can be bound to it whether consent or fragment creation finishes
     * first; null until selectFragment(0) runs.
     */
    private PredictionsFragment predictionsFragment;
    private RelativeLayout rootLayout;
    private AnalyticsController analyticsController;
    private AdView mAdView;

    private ConsentInformation consentInformation;

    /**
     * Stays null until consent lets loadAds run, which is why isUsingAdvertisement checks it
     * before use.
     */
    private Advertisement advertisement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The singleton must be configured with this activity before any of the log calls below.
        analyticsController = AnalyticsController.getInstance();
        analyticsController.configure(this);

        setContentView(R.layout.main_activity);
        rootLayout = findViewById(R.id.main_activity);

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // The update runs asynchronously and its listeners are called later, so onCreate continues
        // to selectFragment(0) without waiting.
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    Log.i(CONSENT_INFORMATION_TAG, "Consent info update success listener");
                    // When consent stored from an earlier session already allows ads, they load
                    // now instead of waiting for the form.
                    if(consentInformation.canRequestAds()) {
                        Log.w(CONSENT_INFORMATION_TAG, "It can show ads before showing consent form!");
                        loadAds();
                    }
                    else {
                        Log.w(CONSENT_INFORMATION_TAG, "Not possible to show ads before showing consent form!");
                    }
                    // The form is shown only when the platform requires it; this callback runs
                    // once it is dismissed or not needed, with a null formError on success.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this,
                            formError -> {
                                if (formError != null) {
                                    Log.w(CONSENT_INFORMATION_TAG, String.format("%s: %s",
                                        formError.getErrorCode(),
                                        formError.getMessage()));
                                }
                                Log.w(CONSENT_INFORMATION_TAG, "Consent has been gathered.");
                                if(consentInformation.canRequestAds()) {
                                    Log.w(CONSENT_INFORMATION_TAG, "It can show ads after showing consent form!");
                                    // loadAds builds a new Advertisement over the same AdView, so
                                    // it replaces any instance created in the success listener
                                    // above.
                                    loadAds();
                                    advertisement.setFragmentContext(predictionsFragment);
                                }
                                else {
                                    Log.w(CONSENT_INFORMATION_TAG, "Not possible to show ads after showing consent form!");
                                }
                            }
                    );
        }, formError -> {
            // Handle the error.
            Log.w(CONSENT_INFORMATION_TAG, String.format("%s: %s", formError.getErrorCode(),
                formError.getMessage()));
        });

        // A recreated activity gets its fragments back, and the history one is hidden by the push
        // below.
        currentFragment = getFragmentManager().findFragmentByTag("HISTORY");
        // Starts on the predictions screen with no history entry selected.
        selectFragment(0);
    }

    /**
     * Looks up the ad banner and wraps it. If the predictions fragment is not created yet,
     * selectFragment binds it later through isUsingAdvertisement.
     */
    private void loadAds() {
        mAdView = findViewById(R.id.adView);
        advertisement = new Advertisement(this, mAdView);

        if(predictionsFragment != null) {
            Log.w(CONSENT_INFORMATION_TAG, "Will set advertisement fragment context when loading ads!");
            advertisement.setFragmentContext(predictionsFragment);
        }
        else {
            Log.w(CONSENT_INFORMATION_TAG, "Not possible to set advertisement fragment context when loading ads!");
        }
    }

    /**
     * Runs before onCreate, so every resource this activity loads is resolved in the chosen
     * language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Builds a Locale from the stored language code, for example "pt" gives new Locale("pt"), and
     * makes it the JVM default as well. It then applies it the way the running API level supports.
     */
    private Context updateBaseContextLocale(Context context) {
        SettingsController settingsController = new SettingsController();
        String currentLanguage = settingsController.getCurrentLanguage();
        Locale locale = new Locale(currentLanguage);
        Locale.setDefault(locale);

        // Android N is API 24; createConfigurationContext is used from there on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }

        return updateResourcesLocaleLegacy(context, locale);
    }

    /**
     * Returns a new context carrying the locale instead of the one passed in.
     */
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Older APIs change the existing Resources in place and keep the same context.
     */
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }

    /**
     * Passes -1 as the history index, the value used whenever no history entry was picked.
     */
    private void selectFragment(int selectedIndex) {
        selectFragment(selectedIndex, -1);
    }

    /**
     * Index 0 shows predictions and 1 shows history; any other index does nothing.
     */
    private void selectFragment(int selectedIndex, int predictionsHistoryIndex) {
        switch(selectedIndex) {
            case 0:
                // The fragment added first, or restored with the activity, stays the one shown, so
                // a new one is created only when there is none.
                predictionsFragment = (PredictionsFragment) getFragmentManager().findFragmentByTag("PREDICTIONS");
                if(predictionsFragment == null) {
                    predictionsFragment = new PredictionsFragment();
                }
                pushFragment(predictionsFragment, "PREDICTIONS");
                // Static, so the predictions fragment reads it in onHiddenChanged when it is shown
                // again.
                PredictionsFragment.predictionsHistoryIndex = predictionsHistoryIndex;
                // Binds only when loadAds has already run and consent still allows ads; otherwise
                // the consent callbacks do the binding later.
                if(isUsingAdvertisement()) {
                    Log.w(CONSENT_INFORMATION_TAG, "Will set advertisement fragment context when creating fragment!");
                    advertisement.setFragmentContext(predictionsFragment);
                }
                else {
                    Log.w(CONSENT_INFORMATION_TAG, "Not possible to set advertisement fragment context when creating fragment!");
                }
                // Each screen sets its own wallpaper on the shared root layout.
                rootLayout.setBackgroundResource(R.drawable.dowser_wallpaper);
                break;
            case 1:
                // A fresh instance is passed each time, but pushFragment uses it only when no
                // HISTORY fragment exists yet; otherwise the existing one is shown and this one is
                // dropped.
                pushFragment(new HistoryFragment(), "HISTORY");
                rootLayout.setBackgroundResource(R.drawable.background);
                break;
        }
    }

    /**
     * Ignores a null fragment. Of the tagged fragment, it adds it on first use, shows it again if
     * it exists but is hidden, and does nothing if it is already current. Trace: launch adds
     * PREDICTIONS, the menu adds HISTORY, closing history shows PREDICTIONS again, and a second
     * menu open shows the same HISTORY fragment.
     */
    protected void pushFragment(Fragment fragment, String tag) {
        if(fragment == null) {
            return;
        }

        FragmentManager mgr = getFragmentManager();
        if(mgr != null) {
            Fragment existingFragment = mgr.findFragmentByTag(tag);

            // Requiring currentFragment to be non-null stops the case where both are null from
            // counting as already shown.
            if(existingFragment == currentFragment && currentFragment != null) {
                return;
            }

            FragmentTransaction trans = mgr.beginTransaction();

            if(existingFragment == null) {
                if(trans != null) {
                    trans.add(R.id.rootLayout, fragment, tag);
                    trans.commit();

                    if(currentFragment != null) {
                        trans.hide(currentFragment);
                    }

                    currentFragment = fragment;
                }
            }
            else {
                //Alternative to hide fragment apart from adding and commiting again
                if(trans != null) {
                    // None is current yet when the activity is recreated with its fragments restored.
                    if(currentFragment != null) {
                        trans.hide(currentFragment);
                    }
                    trans.show(existingFragment);
                    trans.commit();
                    currentFragment = existingFragment;
                }
            }
        }
    }

    @Override
    public void onMenuOpened() {
        selectFragment(1);
    }

    @Override
    public void onShare() {
        // The ad view only exists once ads have been loaded
        if(mAdView != null) {
            mAdView.setVisibility(View.INVISIBLE);
        }
        // Sharing starts straight away here; the permission request path below also ends in
        // startShare.
        analyticsController.logSharePredictionStarted();
        startShare();
    }

    @Override
    public void onHistoryPredictionOpened(int predictionsHistoryIndex) {
        selectFragment(0, predictionsHistoryIndex);
    }

    @Override
    public void onHistoryClose() {
        selectFragment(0);
    }

    private void checkPermissions() {
        String[] requestedPermissions = new String[1];
        requestedPermissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        Permissions.requestPermissions(this, requestedPermissions, SHARE_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == SHARE_PERMISSION_REQUEST_CODE) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                analyticsController.logSharePermissionsAllowed();
                startShare();
            }
            else {
                analyticsController.logSharePermissionsDenied();
                Log.d("Permissions", "Permission Denied");
                Toast.makeText(getApplicationContext(), "Allow permissions in settings!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startShare() {
        // The millisecond timestamp gives each screenshot a distinct file name.
        String screenshotName = "CrystalBall_" + System.currentTimeMillis();
        // The ad view was made invisible in onShare, so it is left out of the capture; it is made
        // visible again right after, whether or not saving succeeded.
        Bitmap bitmap = Screenshot.take(getWindow().getDecorView().findViewById(R.id.main_activity));
        File file = LocalStorage.saveScreenshot(bitmap, screenshotName);

        if(mAdView != null) {
            mAdView.setVisibility(View.VISIBLE);
        }

        analyticsController.logShareScreenshotTaken();
        // A null file means the save did not succeed; the share is then skipped without a message,
        // after the screenshot event is already logged.
        if(file != null) {
            shareImage(file);
        }
    }

    private void shareImage(File screenshotFile) {
        // The authority is the package name plus ".provider" and must match the FileProvider the
        // app declares, or no URI is returned.
        Uri screenshotURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", screenshotFile);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");

        // Lets the receiving app read the content URI without any storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_STREAM, screenshotURI);

        try {
            startActivity(Intent.createChooser(intent, "Share Screenshot"));
            // Logged only when the chooser started without throwing.
            analyticsController.logShareIntentStarted();
        }
        catch(ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "No App Available", Toast.LENGTH_SHORT).show();
            analyticsController.logNoShareAppAvailable();
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            analyticsController.logShareSomethingWentWrong();
        }
    }

    @Override
    public void showVideo() {
        if(isUsingAdvertisement()) {
            advertisement.showVideo();
        }
    }

    /**
     * Both parts are needed: advertisement exists only after loadAds, and consent is checked again
     * at the moment of use.
     */
    private boolean isUsingAdvertisement() {
        return advertisement != null && consentInformation.canRequestAds();
    }
}
