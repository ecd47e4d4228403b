/*
 * Holds what a message dialog displays and who hears its buttons; title and text are fixed at
 * construction, while buttons and listener can be set afterwards.
 */
package app.main.fragments;

import app.core.model.MessageButton;
import app.core.util.StringUtils;

import java.util.EnumSet;

/**
 * What a message dialog shows: title, text, buttons, and the listener of its buttons.
 */
public class Message {
  private final String title;
  private final String text;
  /**
   * Starts as OK alone; getButtons returns this same set, so a change made through it alters the
   * message.
   */
  private EnumSet<MessageButton> buttons = EnumSet.of(MessageButton.OK);
  private MessageListener listener;

  public Message(String titleIn, String textIn) {
    title = titleIn;
    text = textIn;
  }

  public String getTitle() {
    return title;
  }

  /**
   * Uses StringUtils.isNotEmpty, so an empty title counts as no title.
   */
  public boolean hasTitle() {
    return StringUtils.isNotEmpty(title);
  }

  public String getText() {
    return text;
  }

  /**
   * A message with text is written to the log.
   */
  public boolean isLoggable() {
    return text != null;
  }

  public EnumSet<MessageButton> getButtons() {
    return buttons;
  }

  public void setButtons(EnumSet<MessageButton> buttonsIn) {
    buttons = buttonsIn;
  }

  public MessageListener getListener() {
    return listener;
  }

  public void setListener(MessageListener listenerIn) {
    listener = listenerIn;
  }
}
