/*
 * Shows a dialog with one row for each language SettingsController offers, each with its flag, its
 * name and a check-state drawable, with the current language's row highlighted. Tapping a row's
 * button saves that language, closes the dialog and restarts the host activity from its own
 * intent. An activity that reads the language when attaching its context, as ViewController does,
 * then comes back in that language.
 */
package syvarix.com.joaopinho.crystalball.View.Dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import syvarix.com.joaopinho.crystalball.Controllers.SettingsController;
import syvarix.com.joaopinho.crystalball.Models.Application;
import syvarix.com.joaopinho.crystalball.R;

public class SettingsDialog extends DialogFragment {

    private View root;
    /**
     * The data source for every row, and the store the chosen language is written to.
     */
    private SettingsController settingsController = new SettingsController();

    public static SettingsDialog newInstance() {
        return new SettingsDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        root = view;

        // The window can be null, so title removal and the background drawable are applied only
        // when it exists.
        if(getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        }

        setupLanguageList();
    }

    private void setupLanguageList() {
        LinearLayout languageList = root.findViewById(R.id.language_list);
        // Clearing first keeps a rebuilt list from holding duplicate rows.
        languageList.removeAllViews();

        // One row per language index, from 0 up to the count minus one; a count of zero leaves the
        // list empty.
        int nrOfLanguages = settingsController.getNrOfLanguages();

        for(int i = 0; i < nrOfLanguages; i++) {
            languageList.addView(createRowElementsView(languageList, i));
        }
    }

    private View createRowElementsView(LinearLayout languageList, int index) {
        LayoutInflater inflater = LayoutInflater.from(Application.instance().getAppContext());
        // Not attached here, so the list's layout params apply while setupLanguageList adds the
        // row itself.
        View languageOption = inflater.inflate(R.layout.language_option, languageList, false);

        ImageView countryFlag = languageOption.findViewById(R.id.country_flag);
        int drawableFlag = settingsController.getDrawableFlag(index);
        countryFlag.setBackgroundResource(drawableFlag);

        TextView countryName = languageOption.findViewById(R.id.country_name);
        String languageName = getString(settingsController.getLanguageName(index));
        countryName.setText(languageName);

        Button selectedCountry = languageOption.findViewById(R.id.selected_country);
        // The check state comes back as a drawable resource id and is used as the button's
        // background.
        int checkboxState = settingsController.getCheckboxState(index);
        selectedCountry.setBackgroundResource(checkboxState);

        if(settingsController.isCurrentLanguage(index)) {
            languageOption.setBackgroundResource(R.drawable.selected_language_background);
        }

        selectedCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language is saved before the activity restarts, so the new instance reads
                // the new choice.
                settingsController.setLanguage(index);
                dismiss();

                getActivity().finish();
                getActivity().startActivity(getActivity().getIntent());
            }
        });

        return languageOption;
    }
}
