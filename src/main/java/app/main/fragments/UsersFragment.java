/*
 * Serves two pages from one layout of text field, OK button and result line, and picks the mode by
 * page id when the view is built. On OK the trimmed text is checked, then either stored and
 * reported, or turned into an access code by the listener, which setListener must supply
 * beforehand.
 */
package app.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Page 22, add user: type a device id and see its access code. Page 24, register: type your name;
 * it is kept as "registered-user-id" and the listener's onComplete runs. An empty field is refused.
 */
public class UsersFragment extends BaseFragment {
  /** Gives access codes and is told when registering is complete. */
  public interface Listener {
    void onComplete();

    String getAccessCode(String deviceId);
  }

  private Listener listener;

  public static UsersFragment newInstance(int pageId) {
    return withPageId(new UsersFragment(), pageId);
  }

  public void setListener(Listener listenerIn) {
    listener = listenerIn;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Any page id other than 24 gives the add-user mode.
    final boolean register = getPageId() == 24;
    LinearLayout page = createPage();
    final EditText field = new EditText(getActivity());
    field.setHint(localize(register ? "Register" : "Device_Id"));
    page.addView(field);

    final TextView result = new TextView(getActivity());
    result.setTextSize(24);
    Button button = new Button(getActivity());
    button.setText(android.R.string.ok);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Trimmed first, so a field holding only spaces counts as empty.
        String text = field.getText().toString().trim();

        if (text.isEmpty()) {
          field.setError(localize("Required"));
        } else if (register) {
          // apply writes to disk in the background, but the value can be read from the preferences
          // at once.
          getAppInstance().getPreferences().edit().putString("registered-user-id", text).apply();
          listener.onComplete();
        } else {
          // The field keeps its text, so another lookup needs no retyping.
          result.setText(listener.getAccessCode(text));
        }
      }
    });
    page.addView(button);
    page.addView(result);
    return page;
  }
}
