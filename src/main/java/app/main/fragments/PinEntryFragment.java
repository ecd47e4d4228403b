/*
 * Shows a numeric password field and an OK button. On each press the typed text is compared with
 * the PIN read from the definition at that moment, so a changed PIN applies without rebuilding the
 * page. A match goes to the host activity, which must implement Listener, or the cast throws
 * ClassCastException.
 */
package app.main.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.core.util.StringUtils;

/**
 * Asks for the admin PIN (the security settings' "admin-pin"). The right PIN calls the activity's
 * onPinAccepted with this page's id; a wrong or empty one is refused.
 */
public class PinEntryFragment extends BaseFragment {
  /** Told that the PIN was accepted on the page with the given id. */
  public interface Listener {
    void onPinAccepted(int requestCode);
  }

  public static PinEntryFragment newInstance(int pageId) {
    return withPageId(new PinEntryFragment(), pageId);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LinearLayout page = createPage();
    final EditText pinField = new EditText(getActivity());
    pinField.setHint(localize("PIN"));
    pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    page.addView(pinField);

    Button button = new Button(getActivity());
    button.setText(android.R.string.ok);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String pin = getProject().getAppDefinition().getSecuritySettings().getProperties().getValue("admin-pin");
        // An unset or empty PIN matches nothing, so then no entry unlocks the page; the page id
        // goes back as the request code so the host knows which page asked.
        if (StringUtils.isNotEmpty(pin) && pin.equals(pinField.getText().toString())) {
          ((Listener) requireActivity()).onPinAccepted(getPageId());
        } else {
          pinField.setError(localize("Wrong_Code"));
        }
      }
    });
    page.addView(button);
    return page;
  }
}
