/*
 * Shows a Message as an alert dialog whose OK button forwards to the message's listener, and holds
 * a horizontal progress bar that callers reveal with setProgress. The Message is kept in a field,
 * not in the arguments; setRetainInstance keeps this instance, and so the field, across
 * configuration changes.
 */
package app.main.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import app.core.model.MessageButton;

/**
 * A message dialog: title, text, an OK button that runs the message's listener, and a progress
 * bar shown once a progress is set.
 */
public class MessageFragment extends DialogFragment {
  private Message message;
  private ProgressBar progressBar;

  public static MessageFragment newInstance(Message message) {
    MessageFragment fragment = new MessageFragment();
    fragment.message = message;
    fragment.setRetainInstance(true);
    // Back and outside touches do not close it, so when OK is not in the button set only code can
    // close it.
    fragment.setCancelable(false);
    return fragment;
  }

  public Message getMessage() {
    return message;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // A new bar is built each time the dialog is, so it starts hidden again, and setProgress
    // before onCreateDialog does nothing.
    progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
    progressBar.setVisibility(View.GONE);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
        .setTitle(message.getTitle())
        .setMessage(message.getText())
        .setView(progressBar);

    // Only OK is handled here; other buttons in the set add nothing to the dialog.
    if (message.getButtons().contains(MessageButton.OK)) {
      builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (message.getListener() != null) {
            message.getListener().onButtonClicked(MessageFragment.this, MessageButton.OK);
          }
        }
      });
    }

    return builder.create();
  }

  public void setProgress(int progress) {
    if (progressBar != null) {
      progressBar.setVisibility(View.VISIBLE);
      progressBar.setProgress(progress);
    }
  }

  public int getProgress() {
    // -1 means no progress has been shown yet.
    return progressBar != null && progressBar.getVisibility() == View.VISIBLE ? progressBar.getProgress() : -1;
  }
}
