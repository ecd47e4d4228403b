/*
 * Gates the app's content behind configurable device-access checks, hosts a navigation drawer, and
 * shows pages and dialogs as tagged fragments. checkAccess reads the project's security settings
 * and, depending on the access mode, does one of five things: lets the content through, denies the
 * device, asks for an access code derived from the device id, shows a registration page, or shows
 * a calculator whose secret result unlocks the app. clearFragments then removes the gate pages and
 * calls the onAccessReset hook. Navigation replaces the container fragment with a numbered
 * back-stack entry and records the page's request code. Permission results that arrive while the
 * activity is hidden are parked on the application object and replayed in onResume.
 */
package app.main;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.AppDefinition;
import app.core.Project;
import app.core.language.Language;
import app.core.model.AccessMode;
import app.core.model.Device;
import app.core.model.ExpirySettings;
import app.core.model.ImageInfo;
import app.core.model.LayoutDirectionMode;
import app.core.model.MessageButton;
import app.core.model.SecuritySettings;
import app.core.model.menu.MenuEntry;
import app.core.model.settings.Setting;
import app.core.util.Localizer;
import app.core.util.StringUtils;
import app.drawable.DrawableRes;
import app.main.fragments.AccessCodeDialog;
import app.main.fragments.BaseFragment;
import app.main.fragments.CalculatorFragment;
import app.main.fragments.Message;
import app.main.fragments.MessageFragment;
import app.main.fragments.MessageListener;
import app.main.fragments.PinEntryFragment;
import app.main.fragments.SettingsFragment;
import app.main.fragments.SettingsListDialog;
import app.main.fragments.SettingsTimeDialog;
import app.main.fragments.ShareFragment;
import app.main.fragments.UsersFragment;
import app.main.fragments.UsersListFragment;
import app.main.update.UpdateChecker;
import app.main.util.Encryptor;
import app.main.util.UiUtils;

import com.google.android.material.navigation.NavigationView;

import org.sil.app.android.common.components.AccessListener;
import org.sil.app.android.common.components.CustomTypefaceSpan;
import org.sil.app.android.common.components.LoadingDialog;
import org.sil.app.android.common.components.OkListener;
import org.sil.app.android.common.components.SettingChangeListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;

/**
 * Acts as the listener for setting dialogs, PIN entry and the calculator gate, so those fragments
 * report back through onSettingChanged, onPinAccepted, onCalculatorResult and onCalculatorExit.
 * Subclasses supply the layout and storage by overriding createContentView, getContainerId,
 * getPreferences and createSyncHelper, whose versions here return null or 0.
 */
public abstract class BaseDrawerActivity extends AppCompatActivity implements SettingChangeListener,
    PinEntryFragment.Listener, CalculatorFragment.Listener {
  /**
   * Assigned only by initDrawer; methods that touch the drawer check drawerLayout or drawerToggle
   * for null first, so they do nothing before initDrawer runs.
   */
  private NavigationView navigationView;
  private DrawerLayout drawerLayout;
  private ActionBarDrawerToggle drawerToggle;
  private LoadingDialog progressDialog;
  /**
   * Remembered by checkAccess so that a granted permission with request code 200 can rerun the
   * same check with the same listener.
   */
  private AccessListener callback;
  private Project project = null;
  private boolean graphiteLoaded = false;
  /**
   * Incremented by nextTransactionTag, so back-stack entries are named "tr-1", "tr-2" and so on;
   * getTransactionTag reads the current value without changing it.
   */
  private int transactionCounter = 0;
  /**
   * Id of the page currently shown, such as 5 for the calculator, 22 for adding a user, 24 for
   * registration or 4 for sharing; updated by the show methods, replaceFragment and
   * syncRequestCode.
   */
  private int requestCode = 0;
  /**
   * Makes ensureContentView call setContentView at most once per activity instance.
   */
  private boolean contentViewSet = false;

  /**
   * Spaces are stripped from the input, and the result is compared with the code computed for each
   * stored device id; the first match ends the loop. The assignment inside the if condition keeps
   * the last comparison, so valid is true only on a match. Empty input or no stored device ids
   * gives false.
   */
  private boolean isAccessCodeValid(String input) {
    boolean valid = false;
    AccessStore accessStore = getAccessStore();

    if (StringUtils.isNotEmpty(input) && accessStore.hasDeviceIds()) {
      for (String deviceId : accessStore.getDeviceIds()) {
        String accessCode = computeAccessCode(deviceId);
        if (valid = input.replace(" ", "").equals(accessCode)) {
          break;
        }
      }
    }

    return valid;
  }

  /**
   * Starts from whether the configured Graphite API levels include the running SDK. It is then
   * forced to false on Lollipop and later, and also when both brand and manufacturer are exactly
   * "chromium". With no config it returns false.
   */
  private boolean isGraphiteNeeded() {
    boolean isNeeded = false;
    AppDefinition config = getAppConfig();
    String brand = "";
    String manufacturer = "";

    if (config != null) {
      isNeeded = config.getRenderingSettings().getGraphiteApiLevels().includes(Build.VERSION.SDK_INT);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        isNeeded = false;
      }

      if (StringUtils.isNotEmpty(Build.BRAND)) {
        brand = Build.BRAND;
      }

      if (StringUtils.isNotEmpty(Build.MANUFACTURER)) {
        manufacturer = Build.MANUFACTURER;
      }

      if (brand.equals("chromium") && manufacturer.equals("chromium")) {
        isNeeded = false;
      }
    }

    return isNeeded;
  }

  /**
   * Walks the stored device tokens in order and stops at the first one found in the configured
   * device list. Only then is the session user name set to that device's name. With no tokens, or
   * no match, device stays null and the session is left unchanged.
   */
  private boolean isDeviceAllowed(SecuritySettings deviceSettings) {
    List<String> deviceTokens = getAccessStore().getDeviceIds();
    Device device = null;
    boolean isDeviceAllowed = false;

    if (deviceTokens != null && !deviceTokens.isEmpty()) {
      for (String deviceToken : deviceTokens) {
        device = deviceSettings.getDevices().findById(deviceToken);
        if (device != null) {
          isDeviceAllowed = true;
          break;
        }
      }
    }

    if (device != null) {
      getAppInstance().getSession().setUserName(device.getName());
    }

    return isDeviceAllowed;
  }

  private void showAccessDenied() {
    // Fills the translated denial text for the interface language, replacing the "%device-id%"
    // placeholder with the first device id formatted by getGroupedDeviceId; the OK button then
    // finishes the activity.
    String message = getDeviceSettings().getTranslations().get("Access_Permission_Denied")
        .getText(getLanguage().getCode()).replaceAll("%device-id%", getGroupedDeviceId());

    showMessageAndExit(message);
  }

  /**
   * Removes both gate pages (calculator and registration) in one transaction, unlocks the drawer
   * and calls onAccessReset so the subclass can show its real content. It also shows a loading
   * dialog, held in progressDialog until dismissProgress is called. The commit allows state loss
   * because it can run from a delayed handler.
   */
  private void clearFragments() {
    initProgressDialog();
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    Fragment page = getSupportFragmentManager().findFragmentByTag("Fragment-Calculator");

    if (page != null) {
      transaction.remove(page);
    }

    page = getSupportFragmentManager().findFragmentByTag("Fragment-Users-Register");
    if (page != null) {
      transaction.remove(page);
    }

    transaction.commitAllowingStateLoss();
    unlockDrawer();
    onAccessReset();
  }

  @SuppressLint("NewApi")
  private void showNativeLibError() {
    // SUPPORTED_ABIS is only available from Lollipop, so older devices read CPU_ABI; the first
    // entry is the preferred ABI.
    String abi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;

    // A warning is shown only on API 17 and 18, with a separate message for x86 ABIs; on any other
    // version the failure is silent here.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1
        || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
      String messageId = "Grandroid_Load_Fail_42_43_Other";
      if (abi.contains("x86")) {
        messageId = "Grandroid_Load_Fail_42_43_Intel";
      }

      showWarning("", localize(messageId));
    }
  }

  /**
   * The device id is encrypted with the configured key. The encrypted string is read backwards,
   * keeping each code point modulo 10 as a digit, and modeValue ends up as the code point at index
   * 0. The digit string is extended to the code length, cut to exactly that length, and each digit
   * is shifted by modeValue modulo 10. Example: code points [66, 51] give "16" with modeValue 66;
   * for length 2 the result is (66+1)%10, (66+6)%10 = "72".
   */
  private String generateCodeAlgorithmA(String deviceId, SecuritySettings settings) {
    String encryptedValue = new Encryptor(settings.getKey()).encrypt(deviceId);
    StringBuilder builder = new StringBuilder();
    int modeValue = 0;

    for (int i = encryptedValue.length() - 1; i >= 0; i--) {
      builder.append(Integer.toString(encryptedValue.codePointAt(i) % 10));
      modeValue = encryptedValue.codePointAt(i);
    }

    String weightedDecimal = StringUtils.extendToLength(builder.toString(), settings.getCodeLength());
    int securityCodeLength = settings.getCodeLength();

    weightedDecimal = weightedDecimal.substring(0, securityCodeLength);
    builder.setLength(0);

    for (int i = 0; i < weightedDecimal.length(); i++) {
      builder.append(Integer.toString(
          (modeValue + Integer.parseInt(weightedDecimal.substring(i, i + 1)))
              % 10));
    }

    return builder.toString();
  }

  private String generateCodeAlgorithmB(String deviceId, SecuritySettings accessConfig) {
    String txnPin = generateCodeAlgorithmA(deviceId, accessConfig);
    String pin = "";
    StringBuilder builder = new StringBuilder();

    // Codes of four digits or fewer are returned unchanged from algorithm A. Longer ones are
    // reordered: last, third-last, the middle from index 2 to length-3, index 1, second-last, then
    // index 0. This keeps the length. Example: "123456" becomes "643251".
    if (accessConfig.getCodeLength() > 4) {
      builder.append(txnPin.charAt(txnPin.length() - 1));
      builder.append(txnPin.charAt(txnPin.length() - 3));
      builder.append(txnPin.substring(0 + 2, txnPin.length() - 3));
      builder.append(txnPin.charAt(1));
      builder.append(txnPin.charAt(txnPin.length() - 2));
      builder.append(txnPin.charAt(0));
      String reordered = builder.toString();
      // The product of the first two reordered digits offsets every digit, together with the
      // digit's position. For "643251", modeValue is 6*4 = 24, and digit i becomes (24 + d + i) %
      // 10, giving "099930".
      int modeValue = Integer
          .parseInt(reordered.substring(0, 1))
          * Integer
          .parseInt(reordered.substring(1, 2));

      builder.setLength(0);

      for (int i = 0; i < reordered.length(); i++) {
        builder.append(Integer
            .toString((modeValue + Integer
                .parseInt(reordered
                    .substring(i, i + 1)) + i)
                % 10));
      }
    } else {
      builder.append(txnPin);
    }

    pin = builder.toString();

    return pin;
  }

  private Class<?> loadClass(String className) {
    return getAppInstance().getActivityClass(className);
  }

  private AppDefinition getAppConfig() {
    return project != null ? project.getAppDefinition() : null;
  }

  private void openFacebookLink(MenuEntry entry) {
    String link = entry.getLink(getLanguage().getCode());
    String fbPageId = entry.getFacebookPageId(getLanguage().getCode());
    boolean hasId = StringUtils.isNotEmpty(fbPageId);

    if (!hasId || !openUrl("fb://page/" + fbPageId)) {
      openUrl(link);
    }
  }

  private void openPlayStore() {
    // The market: URI targets an installed store app. If no activity handles it, the web details
    // page for the same package id is opened. The flags keep the store out of this task's history
    // and open it as a separate document.
    Uri uri = Uri.parse(
        "market://details?id=" + getProjectConfig().getPackageId());
    Intent goToPlayStore = new Intent(Intent.ACTION_VIEW, uri);
    goToPlayStore.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

    try {
      startActivity(goToPlayStore);
    } catch (ActivityNotFoundException e) {
      Intent intent = new Intent(Intent.ACTION_VIEW,
          Uri.parse("http://play.google.com/store/apps/details?id="
              + getProjectConfig().getPackageId()));

      startActivity(intent);
    }
  }

  private String getGroupedDeviceId() {
    String deviceId = "";
    List<String> deviceTokens = getAccessStore().getDeviceIds();

    if (deviceTokens != null && !deviceTokens.isEmpty()) {
      // Only the first stored device id is shown, passed through StringUtils.formatGroups with 2;
      // an empty string is returned when there are none.
      deviceId = StringUtils.formatGroups(deviceTokens.get(0), 2);
    }

    return deviceId;
  }

  private AccessStore getAccessStore() {
    return getAppInstance().getAccessStore();
  }

  /**
   * Stored under "access-code" with apply(), which writes asynchronously; checkAccess reads it
   * back through getSavedAccessCode on the next check.
   */
  private void saveAccessCode(String code) {
    SharedPreferences.Editor editor = getPreferences().edit();

    editor.putString("access-code", code);
    editor.apply();
  }

  private String getTransactionTag() {
    return "tr-" + transactionCounter;
  }

  /**
   * Any earlier access-code dialog is removed in the same transaction before the new one is shown,
   * so only one exists under this tag. The status bar height is passed in for the dialog's layout.
   */
  private void showAccessCodeDialog() {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    Fragment prevDialog = getSupportFragmentManager().findFragmentByTag(
        "Fragment-Users-Input-Access-Code");

    if (prevDialog != null) {
      transaction.remove(prevDialog);
    }

    AccessCodeDialog dialog = AccessCodeDialog.newInstance(getStatusBarHeight());
    dialog.setListener(new AccessCodeDialog.Listener() {
      @Override
      public boolean isValidAccessCode(String code) {
        return isAccessCodeValid(code);
      }

      @Override
      public String getDeviceId() {

        String deviceId = "";
        List<String> deviceTokens = getAccessStore().getDeviceIds();

        if (deviceTokens != null && !deviceTokens.isEmpty()) {
          deviceId = deviceTokens.get(0);
        }

        return deviceId;
      }

      @Override
      public void onAccessCodeEntered(String code) {
        // Saves the accepted code so later launches pass checkAccess without the dialog, then lets
        // the subclass rebuild through onAccessReset.
        saveAccessCode(code);
        onAccessReset();
      }

      @Override
      public void onCancel() {
        finish();
      }
    });
    dialog.show(transaction, "Fragment-Users-Input-Access-Code");
  }

  private void showAddUser() {
    // Runs only in code-required mode on an allowed device. The page gets id 22, which is also
    // recorded as the request code, and it computes access codes for other device ids through
    // computeAccessCode.
    if (requiresAccessCheck()) {
      UsersFragment page = UsersFragment.newInstance(22);

      page.setListener(new UsersFragment.Listener() {
        @Override
        public void onComplete() {
        }

        @Override
        public String getAccessCode(String deviceId) {
          return computeAccessCode(deviceId);
        }
      });

      replaceFragment(page, "Fragment-Users-Add");
      setRequestCode(22);
      onPageChanged();
    }
  }

  /**
   * Pre-increments the counter, so the first tag handed out is "tr-1" and every replaceFragment
   * call gets a distinct back-stack name.
   */
  private String nextTransactionTag() {
    transactionCounter++;

    return getTransactionTag();
  }

  /**
   * ensureContentView comes first because the gate can be shown before the subclass has set its
   * layout. The calculator is added, not replaced, over the container without a back-stack entry,
   * and the drawer is locked so the gate cannot be bypassed through the menu.
   */
  private void showCalculator() {
    ensureContentView();

    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    Fragment prevPage = getSupportFragmentManager().findFragmentByTag("Fragment-Calculator");

    if (prevPage != null) {
      transaction.remove(prevPage);
    }

    dismissProgress();

    CalculatorFragment fragment = CalculatorFragment.newInstance();
    fragment.setListener(this);

    transaction.add(getContainerId(), fragment, "Fragment-Calculator");
    transaction.commitAllowingStateLoss();
    setRequestCode(5);
    onAfterNavigation();
    lockDrawer();
  }

  private PermissionChecker createPermissionChecker() {
    return new PermissionChecker(this);
  }

  private String getSavedAccessCode() {
    return getPreferences().getString("access-code", "");
  }

  /**
   * The dialog cannot be treated as an error (isError false), and its only button closes the
   * activity.
   */
  private void showMessageAndExit(String message) {

    OkListener listener = new OkListener() {
      @Override
      public void onOk() {
        finish();
      }
    };

    showDialog(getProjectConfig().getAppName(), message, listener, false);
  }

  private SettingsFragment getSettingsFragment() {
    SettingsFragment settings = null;
    Fragment page = getSupportFragmentManager().findFragmentByTag("Fragment-Settings");

    if (page != null) {
      settings = (SettingsFragment) page;
    }

    return settings;
  }

  /**
   * Works like showCalculator but with registration page 24. The action bar is also hidden. This
   * page's listener returns no access codes, and on completion it clears the gate through
   * clearFragments.
   */
  private void showRegister() {
    ensureContentView();

    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    Fragment prevPage = getSupportFragmentManager().findFragmentByTag("Fragment-Users-Register");

    if (prevPage != null) {
      transaction.remove(prevPage);
    }

    dismissProgress();

    UsersFragment page = UsersFragment.newInstance(24);
    page.setListener(new UsersFragment.Listener() {
      @Override
      public void onComplete() {
        clearFragments();
      }

      @Override
      public String getAccessCode(String deviceId) {
        return null;
      }
    });

    transaction.add(getContainerId(), page, "Fragment-Users-Register");
    transaction.commitAllowingStateLoss();
    setRequestCode(24);
    onAfterNavigation();
    hideActionBar();
    lockDrawer();
  }

  /**
   * Returns true only if startActivity did not throw ActivityNotFoundException; callers use the
   * false case to fall back to another URI.
   */
  private boolean tryStartActivity(String url, String action) {
    boolean success = false;

    try {
      Intent i = new Intent(action);
      i.setData(Uri.parse(url));
      startActivity(i);
      success = true;
    } catch (ActivityNotFoundException e) { /* ignored */ }

    return success;
  }

  private boolean openUrl(String url) {
    return tryStartActivity(url, Intent.ACTION_VIEW);
  }

  private void applyMenuItemFont(MenuItem item, Typeface typeface, float size) {
    // With neither a typeface nor a positive size, the title is set back to itself with no span.
    // Otherwise one span covering the whole title applies the typeface and the size; a size of 0
    // leaves the size alone.
    if (typeface == null && !(size > 0)) {
      item.setTitle(item.getTitle());
    } else {
      SpannableString menuTitle = new SpannableString(item.getTitle());
      menuTitle.setSpan(
          new CustomTypefaceSpan(typeface, this, size), 0, menuTitle.length(),
          Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      item.setTitle(menuTitle);
    }
  }

  private boolean isUserRegistered() {
    final String REGISTERED_USER = "registered-user-id";
    boolean registered = false;

    registered = StringUtils.isNotEmpty(getPreferences().getString(REGISTERED_USER, ""));
    if (registered) {
      Log.i("Register", "User already registered");
    }

    return registered;
  }

  @android.annotation.SuppressLint("SimpleDateFormat")
  protected void checkTrialExpiry() {
    AppDefinition config = getAppConfig();
    ExpirySettings trialConfig = config != null ? config.getExpirySettings() : null;

    // On the first run with expiry enabled, today's date is stored as "start-date" in yyyy-MM-dd
    // form. Later runs parse that date back; if parsing fails, the start stays at the current
    // moment. The HOUR field of both calendars is set to 0 before hasExpired compares them.
    if (trialConfig != null && trialConfig.isEnabled()) {
      Calendar initialDate = Calendar.getInstance();
      initialDate.set(Calendar.HOUR, 0);
      SharedPreferences preferences = getPreferences();
      String startDate = preferences.getString("start-date", "");
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

      if (StringUtils.isNotEmpty(startDate)) {
        try {
          initialDate.setTime(sdf.parse(startDate));
        } catch (ParseException e) {
          e.printStackTrace();
        }
      } else {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("start-date", sdf.format(initialDate.getTime()));
        editor.apply();
      }

      Calendar currentDate = Calendar.getInstance();
      currentDate.set(Calendar.HOUR, 0);

      if (trialConfig.hasExpired(initialDate, currentDate)) {
        // The sync helper comes from createSyncHelper, which subclasses override; here it is told
        // that the trial expired before any message is shown.
        SyncHelper sync = createSyncHelper();
        sync.onTrialExpired();

        OkListener listener = new OkListener() {
          @Override
          public void onOk() {
            AppDefinition config = getAppConfig();
            ExpirySettings trialConfig = config.getExpirySettings();

            if (trialConfig.shouldCloseApp()) {
              finish();
            }
          }
        };

        // The expiry message is shown only once, tracked by a flag on the app definition. Later
        // checks skip the dialog and just close the app when the settings ask for it; after the
        // dialog, closing happens in its OK handler.
        if (!config.isExpiryMessageShown()) {
          config.setExpiryMessageShown(true);
          showDialog("", trialConfig.getMessage(), listener, false);
        } else if (trialConfig.shouldCloseApp()) {
          finish();
        }
      }
    }
  }

  protected boolean isRightToLeft() {
    return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
  }

  /**
   * Reads colours from the "ui.drawer" style properties, defaulting to a white background and
   * black text and icons. Each colour list repeats one colour for unchecked, checked and the empty
   * catch-all state, so checked items look the same as the others. The font is applied last.
   */
  protected void applyDrawerColors() {
    AppDefinition config = getAppConfig();

    if (config != null) {
      int defaultColor = Color.WHITE;
      String colorValue = config.getStylePropertyValue("ui.drawer", "background-color");
      int bgColor = UiUtils.parseColor(colorValue, defaultColor);

      getNavigationView().setBackgroundColor(bgColor);

      int[][] states = new int[][]{
          new int[]{-android.R.attr.state_checked}, // unchecked
          new int[]{android.R.attr.state_checked}, // checked
          new int[]{}
      };

      defaultColor = Color.BLACK;
      colorValue = config.getStylePropertyValue("ui.drawer.item.text", "color");
      int textColor = UiUtils.parseColor(colorValue, defaultColor);
      int[] textColors = new int[]{textColor, textColor, textColor};

      colorValue = config.getStylePropertyValue("ui.drawer.item.icon", "color");
      int iconColor = UiUtils.parseColor(colorValue, defaultColor);
      int[] iconColors = new int[]{iconColor, iconColor, iconColor};

      ColorStateList colorStateList = new ColorStateList(states, textColors);

      getNavigationView().setItemTextColor(colorStateList);
      colorStateList = new ColorStateList(states, iconColors);
      getNavigationView().setItemIconTintList(colorStateList);
      applyDrawerFont();
    }
  }

  protected void checkAccess(AccessListener listener) {
    AppDefinition appConfig = getAppConfig();
    callback = listener;

    if (appConfig != null) {
      boolean showPage = false;
      SecuritySettings deviceSettings = appConfig.getSecuritySettings();
      AccessMode accessMode = deviceSettings.getAccessMode();
      AccessStore access = getAccessStore();
      PermissionChecker permissionChecker = createPermissionChecker();

      // When the device-id permission is required and not yet held, only an explanation dialog is
      // shown; pressing OK requests the permission. The listener is not called on this path. A
      // grant with code 200 later reruns checkAccess with the saved callback.
      if (deviceSettings.isDeviceIdPermissionRequired() && access.isPermissionRequired()
          && !access.hasPermission(permissionChecker)) {

        OkListener listener2 = new OkListener() {
          @Override
          public void onOk() {
            AccessStore access = getAccessStore();
            PermissionChecker permissionChecker = createPermissionChecker();
            access.requestPermission(permissionChecker);
          }
        };

        String message = deviceSettings.getTranslations().getDefaultText("Access_Explain_Permission");
        showDialog(getProjectConfig().getAppName(), message, listener2, false);
      } else {
        switch (accessMode) {
          case ANY_DEVICE: {
            showPage = true;
            break;
          }
          case RESTRICTED_DEVICES: {
            showPage = isDeviceAllowed(deviceSettings);
            if (!showPage) {
              showAccessDenied();
            }
            break;
          }
          case CODE_REQUIRED: {
            // An allowed device passes without a code. Otherwise a device with no ids is shut out,
            // a saved access code that still matches passes, and anything else opens the code
            // dialog while showPage stays false.
            showPage = requiresAccessCheck();

            if (!showPage) {
              if (!access.hasDeviceIds()) {
                showMessageAndExit("Device ID not found");
              } else {
                showPage = isAccessCodeValid(getSavedAccessCode());
                if (!showPage) {
                  showAccessCodeDialog();
                }
              }
            }
            break;
          }
          case REGISTER: {
            showPage = isUserRegistered();

            if (!showPage) {
              showRegister();
            }
            break;
          }
          // The calculator mode always reports false to the listener; access is granted later,
          // when onCalculatorResult sees the secret code and clears the gate.
          case CALCULATOR: {
            showCalculator();
            break;
          }
        }

        if (listener != null) {
          listener.onAccessChecked(showPage);
        }
      }
    }
  }

  protected void applyDrawerFont() {

    if (getAppConfig() != null) {
      Typeface typeface = getTypeface("ui.drawer.item.text");
      Language language = getAppConfig().getInterfaceLanguage();
      float size = 0;

      // The drawer text scales from 14 relative to the interface language's percent. For example,
      // 120% gives 14 * 120 / 100 = 16.8. At exactly 100% the size stays 0, so only the typeface
      // is applied.
      if (language.getFontSizePercent() != 100) {
        size = (float) ((14 * language.getFontSizePercent()) / 100.0);
      }

      Menu menu = getNavigationView().getMenu();

      for (int i = 0; i < menu.size(); i++) {
        MenuItem menuItem = menu.getItem(i);
        SubMenu subMenu = menuItem.getSubMenu();

        // Items inside submenus are styled before their parent item; only one level of submenu is
        // visited.
        if (subMenu != null && subMenu.size() > 0) {
          for (int j = 0; j < subMenu.size(); j++) {
            MenuItem subMenuItem = subMenu.getItem(j);
            applyMenuItemFont(subMenuItem, typeface, size);
          }
        }

        applyMenuItemFont(menuItem, typeface, size);
      }
    }
  }

  protected void clearTransactionPin() {
    AppDefinition config = getAppConfig();
    if (config != null) {
      config.getProperties().remove("transaction-pin");
    }
  }

  protected boolean hasFragment(String tag) {
    Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
    return frag != null;
  }

  /**
   * Reads the fragment currently in the container. It takes the page id if the fragment is a
   * BaseFragment, otherwise 0, and always stores the result, even 0, unlike updateRequestCode.
   */
  protected int syncRequestCode() {
    Fragment page = getSupportFragmentManager().findFragmentById(getContainerId());
    int requestCode = 0;

    if (page != null && page instanceof BaseFragment) {
      requestCode = ((BaseFragment) page).getPageId();
    }

    setRequestCode(requestCode);

    return requestCode;
  }

  protected void closeDrawer() {
    if (drawerLayout != null) {
      drawerLayout.closeDrawer(Gravity.START);
    }
  }

  /**
   * A page id of 0 leaves the previous request code in place.
   */
  protected void updateRequestCode(Fragment page) {
    if (page instanceof BaseFragment) {
      int requestCode = ((BaseFragment) page).getPageId();
      if (requestCode != 0) {
        setRequestCode(requestCode);
      }
    }
  }

  protected void onAccessReset() {
  }

  public void setMessageProgress(int progress) {
    MessageFragment messageFragment = getMessageFragment();
    if (messageFragment != null) {
      messageFragment.setProgress(progress);
    }
  }

  protected boolean isDrawerClosed() {
    return !isDrawerOpen();
  }

  protected void applyStatusBarColor() {
    AppDefinition config = getAppConfig();

    if (config != null) {
      int defaultColor = Color.BLACK;
      String colorValue = config.getStylePropertyValue("ui.bar.status", "background-color");

      // The status bar background changes only when a colour is configured. drawerLayout is
      // dereferenced directly, so initDrawer must have run before this.
      if (StringUtils.isNotEmpty(colorValue)) {
        ColorDrawable drawable = UiUtils.toColorDrawable(colorValue, defaultColor);
        drawerLayout.setStatusBarBackground(drawable);
      }
    }
  }

  protected boolean isDrawerOpen() {
    return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
  }

  protected void updateHomeIndicator() {
    // A right-to-left layout gets the forward arrow, so the up indicator points toward the start
    // edge; the arrow is tinted white like the one set in initDrawer.
    if (drawerToggle != null) {
      int arrowDrawableId = isRightToLeft()
          ? DrawableRes.ic_arrow_forward_black_24dp
          : DrawableRes.ic_arrow_back_black_24dp;

      Drawable iconDrawable = getTintedDrawable(arrowDrawableId, Color.WHITE);
      drawerToggle.setHomeAsUpIndicator(iconDrawable);
    }
  }

  protected int toPixels(int numDp) {
    return UiUtils.dpToPx(this, numDp);
  }

  protected boolean isAboutShown() {
    return hasFragment("Fragment-About");
  }

  protected boolean isSettingsShown() {
    return hasFragment("Fragment-Settings");
  }

  protected boolean isShareShown() {
    return hasFragment("Fragment-Share");
  }

  public int getActionBarHeight() {
    // Before the action bar is laid out its height is 0, so the height is resolved from the
    // theme's actionBarSize attribute instead.
    int actionBarHeight = getSupportActionBar().getHeight();
    if (actionBarHeight == 0) {
      TypedValue tv = new TypedValue();
      if (getTheme().resolveAttribute(AttrRes.actionBarSize, tv, true)) {
        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
            getResources().getDisplayMetrics());
      }
    }

    return actionBarHeight;
  }

  /**
   * Returns false only when Graphite is needed (not yet loaded, and isGraphiteNeeded) and
   * loading it fails. In every other case, including no project or no config, it returns true.
   */
  protected boolean loadProjectIfNeeded() {
    // Graphite status is cached from the config first, so a library already loaded for this
    // project is not loaded again.
    if (project != null) {
      AppDefinition config = getAppConfig();
      if (config != null) {
        graphiteLoaded = config.isGraphiteLoaded();

        if (!graphiteLoaded && isGraphiteNeeded()) {
          graphiteLoaded = getFontHelper().loadGraphite(this, project);
          if (!graphiteLoaded) {
            showNativeLibError();
          }
          return graphiteLoaded;
        }
      }
    }

    return true;
  }

  protected void setHeaderImage(int imageId, int imageResId) {
    NavigationView navView = getNavigationView();
    // Only the first header view is searched; with no header or no matching image view, nothing
    // changes.
    if (navView != null && navView.getHeaderCount() > 0) {
      View header = navView.getHeaderView(0);
      ImageView headerImage = header.findViewById(imageId);
      if (headerImage != null) {
        headerImage.setImageResource(imageResId);
      }
    }
  }

  protected AppInstance getAppInstance() {
    return (AppInstance) getApplicationContext();
  }

  protected void lockDrawer() {
    if (drawerLayout != null) {
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
  }

  protected void onTitleChanged(String title) {
  }

  protected Project getProjectConfig() {
    return project;
  }

  protected void handleMenuItem(MenuEntry entry) {
    switch (entry.getType()) {
      case APP_RATING: {
        openPlayStore();
        break;
      }

      case FACEBOOK: {
        openFacebookLink(entry);
        break;
      }

      default: {
        String link = entry.getLink(getLanguage().getCode());
        Log.i("MenuItem", "Link: " + link);
        String lowerCaseLink = link.toLowerCase();
        if (lowerCaseLink.startsWith("tel:")) {
          tryStartActivity(link, Intent.ACTION_DIAL);
        } else {
          if (!lowerCaseLink.contains(":")) {
            link = "http://" + link;
          }

          openUrl(link);
        }
        break;
      }
    }
  }

  protected int getLayoutDirection() {
    int layoutDir = View.LAYOUT_DIRECTION_LTR;
    AppDefinition config = getAppConfig();
    if (config != null) {
      // Below API 17 the direction stays left-to-right. FROM_TEXT defers to getDefaultDirection,
      // which subclasses can override. The chosen value is also written to the "layout-direction"
      // property as a side effect of every call with a config.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        LayoutDirectionMode direction = config.getLayoutDirectionMode();
        if (direction != null) {
          switch (direction) {
            case FROM_TEXT: {
              layoutDir = getDefaultDirection();
              break;
            }

            case FROM_INTERFACE_LANGUAGE: {
              Language language = config.getInterfaceLanguage();
              if (language != null && language.getDirection().isRightToLeft()) {
                layoutDir = View.LAYOUT_DIRECTION_RTL;
              }
              break;
            }

            case RIGHT_TO_LEFT: {
              layoutDir = View.LAYOUT_DIRECTION_RTL;
              break;
            }
          }
        }
      }

      config.getProperties().setInt("layout-direction", layoutDir);
    }

    return layoutDir;
  }

  protected void handlePermissionResult(int requestCode) {
    switch (requestCode) {
      // 200 is the device-id permission asked for by checkAccess, so the access check is rerun.
      // 203 is forwarded to the share page if it is still present. Other codes are ignored.
      case 200: {
        checkAccess(callback);
        break;
      }

      case 203: {

        Fragment page = getSupportFragmentManager().findFragmentByTag("Fragment-Share");

        if (page != null) {
          ((ShareFragment) page).onPermissionGranted();
        }

        break;
      }
    }
  }

  protected int getContainerId() {
    return 0;
  }

  protected Language getLanguage() {
    Language language = null;
    AppDefinition config = getAppConfig();

    if (config != null) {
      language = config.getInterfaceLanguage();
    }

    return language;
  }

  protected void openDrawer() {
    if (drawerLayout != null) {
      drawerLayout.openDrawer(Gravity.START);
    }
  }

  protected int getDefaultDirection() {
    return View.LAYOUT_DIRECTION_LTR;
  }

  public void dismissMessage() {
    FragmentManager fm = getSupportFragmentManager();
    // Pending transactions are executed first, so a message shown through a commit that has not
    // run yet can still be found by tag and dismissed.
    fm.executePendingTransactions();

    DialogFragment dialog = getMessageFragment();
    if (dialog != null) {
      dialog.dismissAllowingStateLoss();
    }
  }

  protected Drawable getTintedDrawable(int iconResId, int tintColor) {

    Drawable icon = ContextCompat.getDrawable(this, iconResId);
    // A new drawable from the constant state, mutated, keeps the colour filter from leaking into
    // other users of the same resource drawable. SRC_ATOP tints only the icon's opaque pixels.
    Drawable newIcon = icon.getConstantState().newDrawable();
    newIcon.mutate();
    newIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

    return newIcon;
  }

  protected void clearSettingsList() {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    Fragment dialog = getSupportFragmentManager().findFragmentByTag("Fragment-Settings-List");

    if (dialog != null) {
      transaction.remove(dialog);
    }

    transaction.commit();
  }

  protected SyncHelper createSyncHelper() {
    return null;
  }

  /**
   * Every replacement goes on the back stack under a new "tr-N" name, so Back returns to the
   * previous page. The request code follows the new page when it has a nonzero page id.
   */
  protected void replaceFragment(Fragment page, String tag) {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();

    transaction.replace(getContainerId(), page, tag);
    transaction.addToBackStack(nextTransactionTag());
    transaction.commit();
    updateRequestCode(page);
  }

  protected FontHelper getFontHelper() {
    return FontHelper.INSTANCE;
  }

  protected void showPinEntry(int pageId) {
    PinEntryFragment pinPage = PinEntryFragment.newInstance(pageId);

    // replaceFragment has already advanced the counter, so the stored "transaction-pin" equals the
    // back-stack name of the PIN entry transaction; hasTransactionPin and clearTransactionPin work
    // on this property.
    replaceFragment(pinPage, "Fragment-PIN-Entry");
    AppDefinition config = getAppConfig();
    config.getProperties().setString("transaction-pin", getTransactionTag());
  }

  protected Class<?> getIntroClass() {
    return loadClass("Intro");
  }

  protected void onActionBarVisibility(boolean showBar) {
  }

  protected void setProject(Project projectIn) {
    project = projectIn;
  }

  @Override
  public void onPinAccepted(int requestCode) {
    // 1 and 2 are the page ids that showPinSetup and showPinChange pass to showPinEntry; an
    // accepted PIN leads to adding a user or to the user list respectively.
    switch (requestCode) {
      case 1: {
        showAddUser();
        break;
      }

      case 2: {
        showUsersList();
        break;
      }

      default: {
        break;
      }
    }
  }

  protected Class<?> getMainClass() {
    return getAppInstance().getMainActivityClass();
  }

  protected void ensureContentView() {
    if (!contentViewSet) {
      setContentView(createContentView());
      contentViewSet = true;
    }
  }

  public View createContentView() {
    return null;
  }

  protected void setRequestCode(int requestCodeIn) {
    requestCode = requestCodeIn;
  }

  protected MessageFragment getMessageFragment() {
    MessageFragment messageFragment = null;
    Fragment page = getSupportFragmentManager().findFragmentByTag("Fragment-Message");

    if (page != null) {
      messageFragment = (MessageFragment) page;
    }

    return messageFragment;
  }

  protected NavigationView getNavigationView() {
    return navigationView;
  }

  protected void showPinSetup() {
    if (requiresAccessCheck()) {
      showPinEntry(1);
      onPageChanged();
    }

  }

  protected ActionBarDrawerToggle getDrawerToggle() {
    return drawerToggle;
  }

  @Override
  public void onCalculatorExit() {
    finish();
  }

  protected int getRequestCode() {
    return requestCode;
  }

  protected void enableDrawerIndicator() {
    if (drawerToggle != null) {
      drawerToggle.setDrawerIndicatorEnabled(true);
    }
  }

  @Override
  public void onCalculatorResult(String result) {
    SecuritySettings deviceSettings = getDeviceSettings();

    // Only an exact match with the configured calculator code unlocks the app. The gate is cleared
    // 400 ms later through a Handler on the current thread's looper; any other result leaves the
    // calculator in place.
    if (deviceSettings != null && deviceSettings.getCalculatorCode().equals(result)) {
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          clearFragments();
        }
      }, 400);
    }
  }

  protected void showPinChange() {
    showPinEntry(2);
    onPageChanged();
  }

  protected String computeAccessCode(String deviceId) {
    // The id is trimmed before encryption. When no key is configured, one is written into the
    // settings object itself, so later calls reuse it. An algorithm property of "A" selects
    // algorithm A; any other value selects B.
    String code = deviceId.trim();
    SecuritySettings deviceSettings = getDeviceSettings();

    if (!deviceSettings.hasKey()) {
      deviceSettings.setKey("YOUR_DEFAULT_KEY");
    }

    String algorithm = deviceSettings.getProperties().getValue("access-code-algorithm");
    if (algorithm.equals("A")) {
      code = generateCodeAlgorithmA(code, deviceSettings);
    } else {
      code = generateCodeAlgorithmB(code, deviceSettings);
    }

    return code;
  }

  protected void showUsersList() {
    if (requiresAccessCheck()) {
      replaceFragment(UsersListFragment.newInstance(), "Fragment-Users-List");
      onPageChanged();
    }
  }

  protected SecuritySettings getDeviceSettings() {
    return getAppConfig().getSecuritySettings();
  }

  public void showMessage(Message message) {
    // Messages are dropped entirely while the application reports the activity as not visible,
    // including any listener attached to them.
    if (!getAppInstance().isActivityVisible()) {
      return;
    }

    if (message.isLoggable()) {
      String messageText = message.getText();
      if (message.hasTitle()) {
        messageText = message.getTitle() + ": " + messageText;
      }

      Log.i("Message", messageText);
    }

    // The old message is removed in the same transaction that shows the new one, so at most one
    // "Fragment-Message" dialog exists at a time.
    MessageFragment prevMessageDialog = getMessageFragment();
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();

    if (prevMessageDialog != null) {
      transaction.remove(prevMessageDialog);
    }

    MessageFragment messageFragment = MessageFragment.newInstance(message);
    messageFragment.show(transaction, "Fragment-Message");
  }

  public void showMessageNow(Message message) {
    showMessage(message);
  }

  /**
   * Only a change of "interface-language" triggers onPageChanged(), so that the page can be
   * redrawn in the new language. The window keeps the screen on as the setting now says.
   */
  @Override
  public void onSettingChanged(Setting setting) {
    // Any open list dialog is closed first. The settings page refreshes its row only if it is
    // currently present, and the keep-screen-on flag is reapplied from the config on every change.
    clearSettingsList();
    SettingsFragment fragment = getSettingsFragment();

    if (fragment != null) {
      fragment.updateSetting(setting);
      updateKeepScreenOn();
      String key = setting.getId();
      if (key != null && key.equals("interface-language")) {
        onPageChanged();
      }
    }
  }

  protected SharedPreferences getPreferences() {
    return null;
  }

  protected void initProgressDialog() {
    progressDialog = LoadingDialog.show(this);
  }

  public int getStatusBarHeight() {
    int result = 0;
    Rect displayRect = new Rect();
    Window window = getWindow();

    window.getDecorView().getWindowVisibleDisplayFrame(displayRect);

    // The top of the visible display frame is the status bar height once the window is laid out.
    // When it is 0, the platform's "status_bar_height" dimension is used; if neither is available,
    // the result is 0.
    result = Math.max(displayRect.top, 0);
    if (result == 0) {
      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
      if (resourceId > 0) {
        result = getResources().getDimensionPixelSize(resourceId);
      }
    }

    return result;
  }

  protected String localize(String msgId) {
    return Localizer.INSTANCE.getString(msgId);
  }

  public void showSettingsList(Setting item, SettingChangeListener listener) {
    clearSettingsList();

    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();

    // The dialog gets the item's position in the project's settings list rather than the item
    // itself; an item that is not in the list gives -1.
    SettingsListDialog dialog = SettingsListDialog.newInstance(getProjectConfig().getSettings().indexOf(item));

    dialog.setListener(listener);
    dialog.show(transaction, "Fragment-Settings-List");
  }

  @SuppressLint("NewApi")
  @Override
  public View onCreateView(View view, @NonNull String name, @NonNull Context context,
      @NonNull AttributeSet attrs) {

    return super.onCreateView(view, name, context, attrs);
  }

  @Override
  protected void onPause() {
    super.onPause();
    getAppInstance().onActivityPaused();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      @NonNull String[] permissions, @NonNull int[] grantResults) {

    boolean permitted = false;

    // Only the first grant result is considered, and a denial does nothing. A grant that arrives
    // while the activity is hidden is stored on the application and replayed by onResume.
    if (grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

      permitted = true;
    }

    if (permitted) {
      if (getAppInstance().isActivityVisible()) {
        handlePermissionResult(requestCode);
      } else {
        getAppInstance().setPendingPermissionRequest(requestCode);
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    AppInstance app = getAppInstance();

    // The resumed state is recorded before any pending permission is replayed. The pending request
    // is cleared before handling, so it runs only once.
    app.onActivityResumed();

    if (app.hasPendingPermissionRequest()) {
      int requestCode = app.getPendingPermissionRequest();
      app.clearPendingPermissionRequest();
      handlePermissionResult(requestCode);
    }
  }

  protected String getTransactionPin() {
    AppDefinition config = getAppConfig();
    return config.getProperties().getString("transaction-pin", "");
  }

  public void showTimeSettings(Setting item, SettingChangeListener listener) {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();

    SettingsTimeDialog dialog = SettingsTimeDialog.newInstance(getProjectConfig().getSettings().indexOf(item));

    dialog.setListener(listener);
    dialog.show(transaction, "Fragment-Settings-Time");
  }

  protected Typeface getTypeface(String tag) {
    return getFontHelper().getTypeface(getProjectConfig(), tag, this);
  }

  protected void showShare() {
    ShareFragment share = new ShareFragment();
    replaceFragment(share, "Fragment-Share");
    setRequestCode(4);
    onPageChanged();
  }

  public boolean isMessageShown() {
    return getMessageFragment() != null;
  }

  @SuppressLint("NewApi")
  public void disableFullScreen() {
    // Full-screen flags are changed only on Jelly Bean and later. This method and enableFullScreen
    // set opposite states of the same three flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
      window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }

  protected boolean hasTransactionPin() {
    return StringUtils.isNotEmpty(getTransactionPin());
  }

  protected void disableDrawerIndicator() {
    if (drawerToggle != null) {
      drawerToggle.setDrawerIndicatorEnabled(false);
    }
  }

  protected void populateMenu(Menu menu, int groupId) {
    AppDefinition appConfig = getAppConfig();

    if (appConfig != null) {
      // Item ids and ordering start at 1000 and follow the entries' order, so the first entry gets
      // 1000 and the second 1001. Icons use the closest match to 24 dp in pixels, falling back to
      // the default icon.
      int index = 0;
      for (MenuEntry entry : appConfig.getMenuEntries()) {
        String title = entry.getTitle(getLanguage().getCode());
        int itemIndex = index + 1000;
        MenuItem item = menu.add(groupId, itemIndex, itemIndex, title);

        if (entry.hasIcon()) {
          int iconSize = toPixels(24);
          ImageInfo icon = entry.getIcons().getBestMatch(iconSize, iconSize);

          if (icon == null) {
            icon = entry.getIcons().getDefault();
          }

          Bitmap bitmap = UiUtils.loadBitmap(getAssets(), icon.getFilename());
          item.setIcon(new BitmapDrawable(getResources(), bitmap));
        }

        index++;
      }
    }
  }

  public void hideActionBar() {
    ActionBar bar = getSupportActionBar();
    if (bar != null) {
      bar.hide();
    }

    // The visibility hook is called even when there is no action bar to hide.
    onActionBarVisibility(false);
  }

  protected void initDrawer(int drawerLayoutId, int navigationViewId) {
    drawerLayout = createContentView().findViewById(drawerLayoutId);
    navigationView = createContentView().findViewById(navigationViewId);
    drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, StringRes.drawer_open,
        StringRes.drawer_close) {
      /** Called when a drawer has settled in a completely closed state. */
      @Override
      public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
      }

      /** Called when a drawer has settled in a completely open state. */
      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
      }
    };

    // The toggle starts with a white back arrow as its up indicator; updateHomeIndicator swaps in
    // the forward arrow for right-to-left layouts.
    Drawable iconDrawable = getTintedDrawable(DrawableRes.ic_arrow_back_black_24dp, Color.WHITE);
    drawerToggle.setHomeAsUpIndicator(iconDrawable);

    drawerLayout.addDrawerListener(drawerToggle);
  }

  protected void dismissProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  public void showError(String title, String message) {
    showDialog(title, message, null, true);
  }

  @SuppressLint("NewApi")
  public void enableFullScreen() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
  }

  protected void unlockDrawer() {
    if (drawerLayout != null) {
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
  }

  public void showInfo(String message) {
    String title = "";
    showDialog(title, message, null, false);
  }

  protected void initUpdateCheck() {

    AppDefinition config = getAppConfig();

    if (config != null && config.isUpdateCheckEnabled()) {
      UpdateChecker updater = getAppInstance().getUpdateChecker();
      updater.init(this, getProjectConfig());
      updater.checkForUpdates();
    }

  }

  protected void onPageChanged() {
  }

  public void showWarning(String title, String message) {
    showDialog(title, message, null, false);
  }

  protected void onAfterNavigation() {
  }

  protected void applyLayoutDirection() {
    // Below API 17 the window keeps its default direction. Otherwise the decor view takes the
    // computed direction and the up arrow is flipped to match.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      int layoutDirection = getLayoutDirection();

      Window window = getWindow();
      window.getDecorView().setLayoutDirection(layoutDirection);
      updateHomeIndicator();
    }
  }

  public void showDialog(String title, String message, OkListener listener,
      boolean isError) {

    // Every dialog has a single OK button. The caller's listener, if any, runs on any button
    // click; the isError flag is not used in building the message.
    if (message != null) {
      Log.i(title, message);
    }

    Message msgObject = new Message(title, message);

    msgObject.setButtons(EnumSet.of(MessageButton.OK));

    msgObject.setListener(new MessageListener() {

      @Override
      public void onCheckChanged(MessageFragment messageFragment, int id, boolean isChecked) {
      }

      @Override
      public void onButtonClicked(MessageFragment fragment, MessageButton buttonType) {
        if (listener != null) {
          listener.onOk();
        }
      }
    });

    showMessage(msgObject);
  }

  /**
   * Returns true only in CODE_REQUIRED mode when a stored device id is in the configured device
   * list, which also sets the session user name. It guards showAddUser, showPinSetup and
   * showUsersList.
   */
  protected boolean requiresAccessCheck() {

    AppDefinition config = getAppConfig();
    SecuritySettings settings = null;
    boolean result = false;

    if (config != null) {
      settings = config.getSecuritySettings();

      if (settings.getAccessMode() == AccessMode.CODE_REQUIRED) {
        result = isDeviceAllowed(settings);
      }
    }

    return result;
  }

  protected void updateKeepScreenOn() {
    // The keep-screen-on flag is set or cleared to match the "keep-screen-on" property, which
    // defaults to false when missing.
    boolean isOn = getAppConfig().getProperties().getBoolean("keep-screen-on", false);

    if (isOn) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  protected void setMenuItemText(MenuItem item, String textKey, Typeface typeface) {
    if (item != null) {
      String text = localize(textKey);

      // With a typeface, the title gets a span over the whole text and the condensed title keeps
      // the plain text; a null text becomes an empty title. Without a typeface the localized text
      // is set as it is.
      if (typeface != null) {
        if (text != null) {
          SpannableString title = new SpannableString(text);
          title.setSpan(new CustomTypefaceSpan(typeface), 0, title.length(), 0);
          item.setTitle(title);
          item.setTitleCondensed(text);
          return;
        } else {
          text = "";
        }
      }

      item.setTitle(text);
    }
  }
}
