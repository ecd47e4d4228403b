/*
 * Runs the drawer-based main screen on top of BaseDrawerActivity. onCreate wires the project,
 * drawer, menu and window settings; onResume starts a single access check; and a granted or reset
 * access leads to showMainPage. onPageChanged rebuilds the drawer menu from the app definition
 * plus four fixed entries, and onNavigationItemSelected tells the two kinds apart by id range.
 */
package common.app.android.base.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import app.drawable.DrawableRes;
import app.main.BaseDrawerActivity;
import app.main.SyncHelper;
import app.main.fragments.SettingsFragment;

import com.google.android.material.navigation.NavigationView;

import org.aldavio.bf.moore.dictionary.R;
import org.sil.app.android.common.components.AccessListener;

/**
 * The main screen: action bar, navigation drawer and page container. The access check starts on
 * the first resume, when messages can show; once access is granted the main page shows and the
 * trial and update checks run.
 */
public class BaseMainActivity extends BaseDrawerActivity implements NavigationView.OnNavigationItemSelectedListener {
  /**
   * The fixed drawer ids stay below 1000, the range that onNavigationItemSelected keeps for the
   * definition's menu entries.
   */
  private static final int ITEM_SETTINGS = 1;
  private static final int ITEM_SHARE = 2;
  private static final int ITEM_ADD_USER = 3;
  private static final int ITEM_USERS = 4;
  private View contentView;
  /**
   * Makes onResume start the access check once per activity instance, not on every return to the
   * screen.
   */
  private boolean accessCheckStarted = false;

  /**
   * Saved pages are not restored: their listeners are gone and the content view is set only once
   * access is granted, so the access check on resume shows the gate or the main page anew.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(null);
    setProject(getAppInstance().getProject());
    clearTransactionPin();
    initDrawer(R.id.drawer_layout, R.id.nav_view);
    getNavigationView().setNavigationItemSelectedListener(this);
    setHeaderImage(R.id.nav_header_image, DrawableRes.nav_drawer);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    onPageChanged();
    applyStatusBarColor();
    updateKeepScreenOn();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Syncing after restore makes the toggle icon match whether the drawer is open.
    getDrawerToggle().syncState();
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (!accessCheckStarted) {
      accessCheckStarted = true;
      // A granted check shows the main page; a refusal leaves the screen as it is here.
      if (loadProjectIfNeeded()) {
        checkAccess(new AccessListener() {
          @Override
          public void onAccessChecked(boolean granted) {
            if (granted) {
              showMainPage();
            }
          }
        });
      }
    }
  }

  @Override
  protected void onAccessReset() {
    showMainPage();
  }

  /**
   * The main page once access is granted; then the trial check and, unless the trial is over, the
   * update check.
   */
  private void showMainPage() {
    ensureContentView();
    dismissProgress();
    getSupportActionBar().show();
    onActionBarVisibility(true);
    unlockDrawer();
    setTitle(getProjectConfig().getAppName());
    checkTrialExpiry();

    if (!getProjectConfig().getAppDefinition().isExpiryMessageShown()) {
      initUpdateCheck();
    }
  }

  /**
   * Redraws the drawer, in the interface language: the definition's menu entries, then the pages
   * that only the drawer opens.
   */
  @Override
  protected void onPageChanged() {
    Menu menu = getNavigationView().getMenu();
    // Cleared first, so each call rebuilds the menu instead of appending to it.
    menu.clear();
    populateMenu(menu, 0);
    addMenuItem(menu, ITEM_SETTINGS, "Menu_Settings", DrawableRes.ic_settings_black_24dp);
    addMenuItem(menu, ITEM_SHARE, "Menu_Share", DrawableRes.ic_share_black_24dp);

    // The add-user and users entries appear only when the app requires an access check.
    if (requiresAccessCheck()) {
      addMenuItem(menu, ITEM_ADD_USER, "Menu_Add_User", DrawableRes.ic_person_add_black_24dp);
      addMenuItem(menu, ITEM_USERS, "Menu_Users", DrawableRes.ic_group_black_24dp);
    }

    applyDrawerColors();
    applyLayoutDirection();
  }

  private void addMenuItem(Menu menu, int id, String textKey, int iconId) {
    // Order 2000 + id gives the fixed items 2001 to 2004 in id order, after any item with a lower
    // order; setMenuItemText then replaces the empty title with the localized text for textKey.
    MenuItem item = menu.add(0, id, 2000 + id, "");
    item.setIcon(iconId);
    setMenuItemText(item, textKey, null);
  }

  @Override
  public boolean onNavigationItemSelected(@NonNull MenuItem item) {
    int id = item.getItemId();

    if (id >= 1000) {
      // An id of 1000 or more indexes the definition's menu entries: 1002 gives index 2.
      handleMenuItem(getProjectConfig().getAppDefinition().getMenuEntries().get(id - 1000));
    } else {
      switch (id) {
        case ITEM_SETTINGS: {
          replaceFragment(new SettingsFragment(), "Fragment-Settings");
          // Redraws the drawer after switching to the settings page.
          onPageChanged();
          break;
        }
        case ITEM_SHARE: {
          showShare();
          break;
        }
        case ITEM_ADD_USER: {
          showPinSetup();
          break;
        }
        case ITEM_USERS: {
          showPinChange();
          break;
        }
        default: {
          break;
        }
      }
    }

    closeDrawer();
    // Returning true marks the item as selected; the drawer closes for every item.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The drawer toggle handles the home button first, opening or closing the drawer.
    return getDrawerToggle().onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
  }

  /**
   * Back from a page opened by the PIN page also leaves the PIN page.
   */
  @Override
  public void onBackPressed() {
    if (hasTransactionPin()) {
      // Pops every back-stack entry down to and including the one named by the pin, then clears
      // the pin so the next Back pops normally.
      getSupportFragmentManager().popBackStack(getTransactionPin(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
      clearTransactionPin();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public View createContentView() {
    if (contentView == null) {
      // Cached so every call returns the same view; with a null parent, the root gets no layout
      // params from a parent.
      contentView = getLayoutInflater().inflate(R.layout.activity_main, null);
    }
    return contentView;
  }

  @Override
  protected int getContainerId() {
    return R.id.container;
  }

  @Override
  protected SharedPreferences getPreferences() {
    return getAppInstance().getPreferences();
  }

  @Override
  protected SyncHelper createSyncHelper() {
    // The sync helper uses the same preferences as the rest of the activity.
    return new SyncHelper(getPreferences());
  }
}
