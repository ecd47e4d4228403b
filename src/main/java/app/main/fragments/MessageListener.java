/*
 * Callbacks by which a MessageFragment passes itself with the clicked button, or a checked item's
 * id and state, to its owner.
 */
package app.main.fragments;

import app.core.model.MessageButton;

/**
 * Told of the clicks in a message dialog.
 */
public interface MessageListener {
  void onCheckChanged(MessageFragment messageFragment, int id, boolean isChecked);

  void onButtonClicked(MessageFragment fragment, MessageButton buttonType);
}
