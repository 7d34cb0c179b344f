/*
 * Runs the main prediction screen. Each tap on the touch area asks the controller for the next
 * prediction unless the free limit (which needs a rewarded video) or the total limit is reached,
 * and writes the matching message pair into the main and bottom text views. The rewarded video is
 * started through the host activity, and the Advertisement callbacks onVideoLoaded,
 * onRewardedVideo and onVideoClosed move the screen between the video button and the touch area. A
 * history selection arrives through the static predictionsHistoryIndex, which onHiddenChanged
 * reads and clears. The host activity must implement VideoRewardedListener and
 * PredictionsFragmentListener.
 */
package syvarix.com.joaopinho.crystalball.View.Fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import syvarix.com.joaopinho.crystalball.Controllers.PredictionsController;
import syvarix.com.joaopinho.crystalball.R;
import syvarix.com.joaopinho.crystalball.Utils.Advertisement;
import syvarix.com.joaopinho.crystalball.View.Dialogs.SettingsDialog;

public class PredictionsFragment extends Fragment implements Advertisement.AdvertisementListener{

    private static String TAG = "ACTION";

    private View root;
    private TextView predictionsTextView;
    private TextView bottomInfoTextView;
    private Button shareButton;
    private Button settingsButton;
    private Button menuButton;
    private FrameLayout touchAreaView;
    private Button videoButton;
    /**
     * Set true only by onVideoLoaded and never reset here; videoButtonAction reads it to decide
     * whether a tap can show anything.
     */
    private boolean rewardedVideoLoaded = false;

    // -1 means no history prediction selected
    public static int predictionsHistoryIndex = -1;

    private final PredictionsController predictionsController = new PredictionsController();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.predictions_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.root = view;
        setupUIBindings();
    }

    private void setupUIBindings(){
        // Bind predictions text view
        this.predictionsTextView = this.root.findViewById(R.id.predictions_text_view);
        // ScrollingMovementMethod lets long predictions scroll inside the TextView;
        // touchAreaAction scrolls back to the top after each new prediction.
        this.predictionsTextView.setMovementMethod(new ScrollingMovementMethod());
        this.predictionsTextView.setText(predictionsController.getWelcomeMsg());

        // Bind share button & click listener
        this.shareButton = this.root.findViewById(R.id.share_button);
        shareButtonAction();

        // Bind settings button & click listener
        this.settingsButton = this.root.findViewById(R.id.settings_button);
        settingsButtonAction();

        // Bind menu buttton & click listener
        this.menuButton = this.root.findViewById(R.id.menu_button);
        menuButtonAction();

        //Touch area view
        this.touchAreaView = this.root.findViewById(R.id.touch_area_frame);
        touchAreaAction();

        // Bind video rewarded button and click listener
        this.videoButton = this.root.findViewById(R.id.video_button);
        videoButtonAction();
        // The video button starts hidden; only onFreeLimit, onVideoClosed or a video-button tap
        // change it later.
        this.videoButton.setVisibility(View.GONE);

        // Bind info text view
        this.bottomInfoTextView = this.root.findViewById(R.id.bottom_info_msg);
        this.bottomInfoTextView.setText(predictionsController.getInfoClickMsg());
    }



    private void settingsButtonAction(){
        this.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Instance new settings dialog
                Fragment prev = getFragmentManager().findFragmentByTag("SETTINGS");
                if (prev != null) {
                    transaction.remove(prev);
                }
                transaction.addToBackStack(null);
                // Create and show the dialog.
                SettingsDialog dialogFragment = SettingsDialog.newInstance();

                dialogFragment.setTargetFragment(PredictionsFragment.this, 300);
                dialogFragment.show(transaction, "SETTINGS");
                Log.d(TAG,"Opening Settings dialog from Predictions");
            }
        });
    }

    private void shareButtonAction(){
        // The buttons come back as soon as onShare() returns, so they are hidden only during
        // whatever the activity does synchronously inside that call; anything it defers will see
        // them visible.
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide these buttons while sharing
                shareButton.setVisibility(View.INVISIBLE);
                settingsButton.setVisibility(View.INVISIBLE);
                menuButton.setVisibility(View.INVISIBLE);
                // Open share flow
                ((PredictionsFragmentListener) getActivity()).onShare();
                // Set again visibility needed
                shareButton.setVisibility(View.VISIBLE);
                settingsButton.setVisibility(View.VISIBLE);
                menuButton.setVisibility(View.VISIBLE);
                Log.d(TAG, "Opening share flow");
            }
        });
    }

    private void menuButtonAction(){
        // The cast throws ClassCastException on tap if the host activity does not implement
        // PredictionsFragmentListener.
        this.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PredictionsFragmentListener) getActivity()).onMenuOpened();
                Log.d(TAG, "Opening menu fragment");
            }
        });
    }

    private void touchAreaAction(){
        this.touchAreaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set Info message
                bottomInfoTextView.setText(predictionsController.getInfoClickMsg());
                // The info text is reset on every tap and then overwritten by the limit handlers
                // when a limit applies; refreshTimestamp runs on every tap, including taps that
                // end in a limit message.
                predictionsController.refreshTimestamp();
                // Check the free and total prediction limits
                if (predictionsController.shouldSeeVideo()){
                    // The video check comes first, so when both conditions hold the free-limit
                    // path wins and the total-limit message is not shown.
                    onFreeLimit();
                } else if(predictionsController.isLimitReached()){
                    onTotalLimit();
                } else {
                    //Otherwise, retrieve next prediction
                    String nextPrediction = predictionsController.nextPrediction();
                    // A null prediction leaves the previous text on screen with no message.
                    if (nextPrediction != null) {
                        predictionsTextView.setText(nextPrediction);
                        // Back to the top, since the view may still be scrolled from a longer
                        // earlier prediction.
                        predictionsTextView.scrollTo(0, 0);
                    }
                }
            }
        });
    }

    private void videoButtonAction(){
        this.videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Opening ad video");
                // Both views stay hidden while the video is up. Only onRewardedVideo or
                // onVideoClosed brings the touch area back, unless no video has loaded yet.
                videoButton.setVisibility(View.GONE);
                touchAreaView.setVisibility(View.GONE);
                ((VideoRewardedListener) getActivity()).showVideo();
                // If nothing has loaded, the video button stays GONE; a later tap on the touch
                // area, while shouldSeeVideo() still holds, goes through onFreeLimit and shows it
                // again.
                if (!rewardedVideoLoaded){
                    // Nothing may ever load, so tapping stays possible meanwhile
                    touchAreaView.setVisibility(View.VISIBLE);
                    // Display ad notLoaded text & info
                    predictionsTextView.setText(predictionsController.getVideoRewardedNotLoadedMsg());
                    bottomInfoTextView.setText(predictionsController.getInfoVideoRewardedNotLoadedMsg());
                }
            }
        });
    }

    /**
     * The touch area stays visible, so each further tap while the video is required repeats this
     * same message.
     */
    private void onFreeLimit(){
        // Set visibility of Video Button
        videoButton.setVisibility(View.VISIBLE);
        // Set texts
        predictionsTextView.setText(predictionsController.reachedFreePredictionsLimitMsg());
        bottomInfoTextView.setText(predictionsController.getInfoReachedFreeLimitMsg());
    }

    /**
     * No video button here; further taps land on this message as long as isLimitReached() holds
     * and shouldSeeVideo() does not.
     */
    private void onTotalLimit(){
        // Set texts
        predictionsTextView.setText(predictionsController.reachedTotalPredictionsLimitMsg());
        bottomInfoTextView.setText(predictionsController.getInfoReachedTotalLimitMsg());
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        // Runs on both hide and show. Any index other than -1 is used once and reset, so a later
        // visibility change does not reload the same entry. It also hides the video button and
        // restores the touch area, whatever the limit state.
        super.onHiddenChanged(hidden);
        // If a prediction was selected in HistoryFragment
        if (PredictionsFragment.predictionsHistoryIndex != -1){
            // Update texts
            videoButton.setVisibility(View.GONE);
            touchAreaView.setVisibility(View.VISIBLE);
            predictionsTextView.setText(predictionsController.getPredictionIn(PredictionsFragment.predictionsHistoryIndex));
            bottomInfoTextView.setText(predictionsController.getInfoPredictionObtained());
            PredictionsFragment.predictionsHistoryIndex = -1;
        }
    }

    /*
    PredictionsFragment ADVERTISEMENT LISTENER
     */

    @Override
    public void onRewardedVideo(){
        // Brings back the touch area that videoButtonAction hid, and records the reward in the
        // controller with setVideoSaw(true) before updating the texts.
        touchAreaView.setVisibility(View.VISIBLE);
        predictionsController.setVideoSaw(true);
        predictionsTextView.setText(predictionsController.getVideoRewardedMsg());
        bottomInfoTextView.setText(predictionsController.getInfoVideoRewardedMsg());
    }

    @Override
    public void onVideoClosed(){
        // If the video is still required
        if (predictionsController.shouldSeeVideo()){
            // The touch area stays GONE as set in videoButtonAction, so predictions resume only
            // through another video attempt or through onHiddenChanged with a history selection.
            videoButton.setVisibility(View.VISIBLE);
            predictionsTextView.setText(predictionsController.getVideoClosedMsg());
            bottomInfoTextView.setText(predictionsController.getInfoVideoClosedMsg());
        }else{
            this.touchAreaView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onVideoLoaded(){
        rewardedVideoLoaded = true;
    }


    /**
     * The host activity must implement this; the fragment casts getActivity() to it on each
     * video-button tap.
     */
    public interface VideoRewardedListener {
        void showVideo();
    }

    /**
     * Also cast from getActivity() on tap; onShare is called while the share, settings and menu
     * buttons are invisible.
     */
    public interface PredictionsFragmentListener {
        void onShare();
        void onMenuOpened();
    }

}
