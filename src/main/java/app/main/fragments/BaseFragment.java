/*
 * The base of the app's pages. It gives subclasses the shared application, the project, the
 * hosting drawer activity and the interface texts. The page id travels in the fragment arguments,
 * so it survives the fragment being recreated, and a page without arguments reports 0.
 */
package app.main.fragments;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.core.Project;
import app.core.util.Localizer;
import app.main.AppInstance;
import app.main.BaseDrawerActivity;

/**
 * A page of the app. Its page id, from newInstance, is the request code while it is shown.
 */
public class BaseFragment extends Fragment {
  /**
   * setArguments replaces the whole bundle, so this must run before the fragment is added.
   */
  protected static <T extends BaseFragment> T withPageId(T page, int pageId) {
    Bundle args = new Bundle();
    args.putInt("page-id", pageId);
    page.setArguments(args);
    return page;
  }

  public int getPageId() {
    return getArguments() != null ? getArguments().getInt("page-id", 0) : 0;
  }

  protected AppInstance getAppInstance() {
    return (AppInstance) requireActivity().getApplication();
  }

  protected Project getProject() {
    return getAppInstance().getProject();
  }

  protected BaseDrawerActivity getDrawerActivity() {
    // Casts the host, so a page may only live in a BaseDrawerActivity.
    return (BaseDrawerActivity) requireActivity();
  }

  protected String getLanguageCode() {
    return getProject().getAppDefinition().getInterfaceLanguage().getCode();
  }

  protected static String localize(String id) {
    return Localizer.INSTANCE.getString(id);
  }

  /**
   * An empty vertical page with a margin.
   */
  protected LinearLayout createPage() {
    LinearLayout page = new LinearLayout(getActivity());
    // 16 dp in pixels, rounded: 32 px at density 2.0.
    int margin = Math.round(16 * getResources().getDisplayMetrics().density);
    page.setOrientation(LinearLayout.VERTICAL);
    page.setPadding(margin, margin, margin, margin);
    return page;
  }
}
