/*
 * Lists the devices in the definition's security settings as two-line rows, name over id, inside a
 * scroll view for lists longer than the screen.
 */
package app.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.model.Device;

/**
 * The devices that the definition allows: each user's name and device id.
 */
public class UsersListFragment extends BaseFragment {
  public static UsersListFragment newInstance() {
    return withPageId(new UsersListFragment(), 23);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LinearLayout page = createPage();

    for (Device device : getProject().getAppDefinition().getSecuritySettings().getDevices()) {
      TextView row = new TextView(getActivity());
      row.setText(device.getName() + "\n" + device.getId());
      row.setPadding(0, 0, 0, 24);
      page.addView(row);
    }

    ScrollView scroll = new ScrollView(getActivity());
    // A ScrollView holds a single child, so all rows go into the one LinearLayout, which is
    // wrapped as a whole.
    scroll.addView(page);
    return scroll;
  }
}
