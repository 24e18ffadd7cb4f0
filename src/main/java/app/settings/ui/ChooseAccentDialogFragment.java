/*
 * Shows a single-choice dialog of nine English accents, checks the button that matches the country
 * given to newInstance, and reports a new pick to the host activity. The country travels in the
 * fragment arguments and is read back in onCreateDialog to check one button. Only after that is
 * the change listener attached. The host is captured as an AccentListener in onAttach and released
 * in onDetach, so a pick reaches it only while the fragment is attached.
 */
package app.settings.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lanrizo.theorytest.adi.R;
import com.lanrizo.theorytest.startscreen.settings.VoiceOverSettingsActivity;

public class ChooseAccentDialogFragment extends DialogFragment {
  private static final String CHOSEN_COUNTRY_KEY = "chosen_country_arg";
  private AccentListener listener;

  /**
   * Keeping the country in the arguments bundle, not in a field, lets the framework restore it
   * when it recreates the fragment. A null country is stored as null and later read back as the
   * empty default.
   */
  public static ChooseAccentDialogFragment newInstance(String country) {

    Bundle args = new Bundle();
    args.putString(CHOSEN_COUNTRY_KEY, country);

    ChooseAccentDialogFragment fragment = new ChooseAccentDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    LayoutInflater inflater = LayoutInflater.from(getActivity());
    View view =
        inflater.inflate(R.layout.fragment_dialog_choose_english_accent, null);

    // Init chosen country
    RadioGroup radioGroup = view
        .findViewById(R.id.choose_english_accent_radiogroup);
    // A missing, null or unrecognised country, including the empty default, matches no case below,
    // so the dialog opens with no button checked.
    String countryArg = getArguments().getString(CHOSEN_COUNTRY_KEY, "");
    // The initial button is checked before the change listener is attached, so this pre-selection
    // neither calls setAccent nor dismisses the dialog.
    switch (countryArg) {
      case "United Kingdom" :
        ((RadioButton) radioGroup
            .findViewById(R.id.united_kingdom_radiobutton)).setChecked(true);
        break;
      case "Ireland" :
        ((RadioButton) radioGroup.findViewById(R.id.ireland_radiobutton))
            .setChecked(true);
        break;
      case "U.S." :
        ((RadioButton) radioGroup.findViewById(R.id.us_radiobutton))
            .setChecked(true);
        break;
      case "Canada" :
        ((RadioButton) radioGroup.findViewById(R.id.canada_radiobutton))
            .setChecked(true);
        break;
      case "Austrailia" :
        ((RadioButton) radioGroup.findViewById(R.id.austrailia_radiobutton))
            .setChecked(true);
        break;
      case "India" :
        ((RadioButton) radioGroup.findViewById(R.id.india_radiobutton))
            .setChecked(true);
        break;
      case "Singapore" :
        ((RadioButton) radioGroup.findViewById(R.id.singapore_radiobutton))
            .setChecked(true);
        break;
      case "New Zealand" :
        ((RadioButton) radioGroup.findViewById(R.id.new_zealand_radiobutton))
            .setChecked(true);
        break;
      case "South Africa" :
        ((RadioButton) radioGroup.findViewById(R.id.south_africa_radiobutton))
            .setChecked(true);
        break;
    }

    // Set listener
    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The callback can arrive when no dialog is attached; returning here skips both the
        // listener call and the dismiss.
        if (getDialog() == null) { return; }
        // Each button maps to a fixed index into VoiceOverSettingsActivity.accents, from 0 for the
        // United Kingdom button to 8 for South Africa, so that array's order must follow this
        // chain. An id outside the chain sets no accent but still closes the dialog.
        if (checkedId == R.id.united_kingdom_radiobutton) {
          listener.setAccent(VoiceOverSettingsActivity.accents[0]);
        }
        else if (checkedId == R.id.ireland_radiobutton) {
          listener.setAccent(VoiceOverSettingsActivity.accents[1]);
        }
        else if (checkedId == R.id.us_radiobutton) {
          listener.setAccent(VoiceOverSettingsActivity.accents[2]);
        }
        else if (checkedId == R.id.canada_radiobutton) {
          listener.setAccent(VoiceOverSettingsActivity.accents[3]);
        }
        else if (checkedId == R.id.austrailia_radiobutton) {
          listener.setAccent(VoiceOverSettingsActivity.accents[4]);
        }
        else if (checkedId == R.id.india_radiobutton) {
          listener.setAccent(VoiceOverSettingsActivity.accents[5]);
        }
        else if (checkedId == R.id.singapore_radiobutton) {
          listener.setAccent(VoiceOverSettingsActivity.accents[6]);
        }
        else if (checkedId == R.id.new_zealand_radiobutton) {
          listener.setAccent(VoiceOverSettingsActivity.accents[7]);
        }
        else if (checkedId == R.id.south_africa_radiobutton) {
          listener.setAccent(VoiceOverSettingsActivity.accents[8]);
        }
        getDialog().dismiss();
      }
    });

    return new AlertDialog.Builder(getActivity()).setView(view)
        .setTitle("Choose english accent").create();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof Activity) {
      // The host activity must implement AccentListener or this cast throws. For a context that is
      // not an Activity the listener stays unset.
      listener = (AccentListener) context;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Dropping the reference keeps a detached fragment from holding on to the activity.
    listener = null;
  }
}
