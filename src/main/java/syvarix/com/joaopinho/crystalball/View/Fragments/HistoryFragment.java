/*
 * Shows a grid of past predictions, each cell a square one third of the grid's width, numbered
 * from 1, with one ball image for free entries and another for rewarded ones. The grid is filled
 * once after the first layout pass, because cell size depends on the grid's measured width. It is
 * rebuilt whenever the fragment is hidden or shown. Taps on a cell or on the close button go to
 * the host activity through OpenHistoryPredictionListener, which that activity must implement; the
 * settings button opens a SettingsDialog.
 */
package syvarix.com.joaopinho.crystalball.View.Fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import syvarix.com.joaopinho.crystalball.Controllers.PredictionsController;
import syvarix.com.joaopinho.crystalball.Models.Application;
import syvarix.com.joaopinho.crystalball.R;
import syvarix.com.joaopinho.crystalball.Utils.Constants;
import syvarix.com.joaopinho.crystalball.View.Dialogs.SettingsDialog;

public class HistoryFragment extends Fragment {
    private View root;
    private GridLayout gridLayout;
    private Button settingsButton;
    private Button closeButton;

    /**
     * Each fragment creates its own controller, and every grid build asks it for
     * getCurrentPredictionsSize() to decide how many cells to add.
     */
    private PredictionsController predictionsController = new PredictionsController();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.history_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.root = view;
        setupLayout();
    }

    private void setupLayout(){
        // Cells are sized from gridLayout.getWidth(), which is 0 before the view is laid out, so
        // filling waits for the first global layout callback; building in onViewCreated would give
        // 0-by-0 cells.
        this.root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                gridLayout = root.findViewById(R.id.predictions_history);
                for (int i = 0; i < predictionsController.getCurrentPredictionsSize(); i++){
                    gridLayout.addView(createHistoryView(i, gridLayout));
                }
                try {
                    // The listener removes itself after one pass; left in place it would append
                    // another full set of cells on every later layout. getView() is null if the
                    // view was destroyed before the callback, so that exception is only logged.
                    getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }catch (NullPointerException ex){
                    Log.d("HistoryFragment", ex.getLocalizedMessage());
                }catch (Exception ex){
                    Log.d("HistoryFragment", ex.getLocalizedMessage());
                }
            }
        });

        // The buttons are bound right away, without waiting for layout, since they need no
        // measured size.
        this.settingsButton = root.findViewById(R.id.settings_button);
        settingsButtonAction();

        this.closeButton = root.findViewById(R.id.close_button);
        closeButtonAction();
    }

    private View createHistoryView(int index, ViewGroup parent){
        // Integer division: a 1000 px wide grid gives 333 px square cells and drops the remainder.
        final int partSize = parent.getWidth() / 3;
        // Inflating against the parent with attachToRoot false gives the view layout params of the
        // parent's type without adding it, so getLayoutParams() below is non-null and the caller
        // does the adding.
        View view = LayoutInflater
                .from(Application.instance().getAppContext())
                .inflate(R.layout.prediction_history_view,
                        parent,
                        false);
        // Update View size
        view.getLayoutParams().width = partSize;
        view.getLayoutParams().height = partSize;
        // Set View image
        setHistoryImage(index, view.findViewById(R.id.crystal_ball_history));
        // Set predictionNumberText
        ((TextView) view.findViewById(R.id.prediction_number_text_view)).setText(String.valueOf(index + 1));
        // The number shown above is 1-based (index 0 reads "1"), while the click passes the
        // 0-based index to the activity.
        setOpenHistoryPredictionAction(view, index);
        return view;
    }

    /**
     * Indexes below Constants.NR_OF_FREE_PREDICTIONS get the free image and all later ones the
     * rewarded image, so a cell's look depends only on its position.
     */
    private void setHistoryImage(int index, ImageView view){
        // The first 6 predictions are free, the rest were rewarded
        if (index < Constants.NR_OF_FREE_PREDICTIONS){
            view.setBackgroundResource(R.drawable.crystal_ball_history);
        }else{
            view.setBackgroundResource(R.drawable.crystal_ball_history_rewarded);
        }
    }

    private void setOpenHistoryPredictionAction(View view, final int index){
        // The cast throws ClassCastException at tap time if the host activity does not implement
        // OpenHistoryPredictionListener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OpenHistoryPredictionListener) getActivity()).onHistoryPredictionOpened(index);
            }
        });
    }

    private void settingsButtonAction(){
        this.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Instance new settings dialog
                Fragment prev = getFragmentManager().findFragmentByTag("SETTINGS");
                // Any earlier SETTINGS dialog is removed in the same transaction, so at most one
                // is shown; addToBackStack lets Back undo the transaction.
                if (prev != null) {
                    transaction.remove(prev);
                }
                transaction.addToBackStack(null);
                // Create and show the dialog.
                SettingsDialog dialogFragment = SettingsDialog.newInstance();

                // Request code 300 is what the dialog gets from getTargetRequestCode() when it
                // reports back to this fragment.
                dialogFragment.setTargetFragment(HistoryFragment.this, 300);

                dialogFragment.show(transaction, "SETTINGS");
                Log.d("HistoryFragment","Opening Settings dialog from History");
            }
        });
    }

    private void closeButtonAction() {
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ((OpenHistoryPredictionListener) getActivity()).onHistoryClose();
            }
        });
    }


    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        // Layout not built yet
        if (this.gridLayout == null) return;

        // Clean and update the layout
        this.gridLayout.removeAllViews();
        // Runs on both hiding and showing. Clearing first stops each visibility change from
        // appending a duplicate set, and the rebuild picks up predictions added while hidden and
        // the grid's current width.
        for (int i = 0; i < predictionsController.getCurrentPredictionsSize(); i++){
            this.gridLayout.addView(createHistoryView(i, gridLayout));
        }
    }


    /**
     * The host activity implements this; index is the 0-based position, matching the loop counter
     * that built the grid.
     */
    public interface OpenHistoryPredictionListener {
        void onHistoryPredictionOpened(int index);
        void onHistoryClose();
    }
}
