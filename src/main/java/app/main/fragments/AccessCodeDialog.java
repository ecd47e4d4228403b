/*
 * A non-cancelable dialog for a numeric access code, driven by its Listener: the listener supplies
 * the device id shown in the message, validates each entry and receives the result. setListener
 * must be called before the dialog is shown, because onCreateDialog and the button handlers use
 * the listener. The handlers set in onStart replace the builder's null handlers, so a wrong code
 * keeps the dialog open.
 */
package app.main.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import app.core.util.Localizer;
import app.core.util.StringUtils;

/**
 * Asks for the access code of this device. A code the listener accepts is handed on and the
 * dialog closes; a wrong or empty one is refused and the dialog stays. Cancel calls onCancel.
 */
public class AccessCodeDialog extends DialogFragment {
  /** The access check behind the dialog. */
  public interface Listener {
    boolean isValidAccessCode(String code);

    String getDeviceId();

    void onAccessCodeEntered(String code);

    void onCancel();
  }

  private Listener listener;
  /**
   * Created anew in onCreateDialog; the OK handler reads it.
   */
  private EditText codeField;

  /**
   * The dialog sits at the top of the screen, below the status bar.
   */
  public static AccessCodeDialog newInstance(int statusBarHeight) {
    AccessCodeDialog dialog = new AccessCodeDialog();
    Bundle args = new Bundle();
    args.putInt("top", statusBarHeight);
    dialog.setArguments(args);
    // Back and touches outside the dialog do not close it; only the two buttons do.
    dialog.setCancelable(false);
    return dialog;
  }

  public void setListener(Listener listenerIn) {
    listener = listenerIn;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    codeField = new EditText(getActivity());
    codeField.setInputType(InputType.TYPE_CLASS_NUMBER);

    // For example, the device id "a1b2c3" appears as "a1 b2 c3" in place of %device-id%.
    String text = Localizer.INSTANCE.getString("Access_Code")
        .replace("%device-id%", StringUtils.formatGroups(listener.getDeviceId(), 2));
    final AlertDialog dialog = new AlertDialog.Builder(getActivity())
        .setMessage(text)
        .setView(codeField)
        .setPositiveButton(android.R.string.ok, null)
        .setNegativeButton(android.R.string.cancel, null)
        .create();

    WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
    attributes.gravity = Gravity.TOP;
    // With gravity TOP, y is a pixel offset down from the top edge.
    attributes.y = getArguments().getInt("top");
    return dialog;
  }

  @Override
  public void onStart() {
    super.onStart();
    AlertDialog dialog = (AlertDialog) getDialog();

    // The buttons exist only once the dialog is shown, so their handlers are set here and not in
    // onCreateDialog.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String code = codeField.getText().toString();
        if (listener.isValidAccessCode(code)) {
          dismiss();
          listener.onAccessCodeEntered(code);
        } else {
          codeField.setError(Localizer.INSTANCE.getString("Wrong_Code"));
        }
      }
    });
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
        listener.onCancel();
      }
    });
  }
}
