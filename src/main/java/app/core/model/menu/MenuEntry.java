/*
 * Parses one item of the "menu" array. The title, link and page id are each a Translation, so each
 * may be a single string or a map by language code, and each getter picks the text for the
 * language it is given. An absent field gives an empty Translation, whose text is "".
 */
package app.core.model.menu;

import app.core.model.ImageInfo;
import app.core.model.ImageInfoList;
import app.core.model.Translation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An item of the drawer: its kind, title, link and icon sizes.
 */
public class MenuEntry {
  /** What a menu entry does: open its link (web or tel:), a Facebook page, or rate the app. */
  public enum Type {
    LINK, FACEBOOK, APP_RATING
  }

  private final Type type;
  private final Translation title;
  private final Translation link;
  private final Translation facebookPageId;
  private final ImageInfoList icons = new ImageInfoList();

  public MenuEntry(JSONObject json) {
    // An absent type gives LINK; an unknown name throws IllegalArgumentException.
    type = Type.valueOf(json.optString("type", "LINK"));
    title = new Translation(json.opt("title"));
    link = new Translation(json.opt("link"));
    facebookPageId = new Translation(json.opt("facebook-page-id"));
    JSONArray items = json.optJSONArray("icons");
    for (int i = 0; items != null && i < items.length(); i++) {
      // Icons keep their array order, so getIcons().getDefault() returns the first size listed.
      icons.add(new ImageInfo(items.optJSONObject(i)));
    }
  }

  public Type getType() {
    return type;
  }

  public String getTitle(String languageCode) {
    return title.getText(languageCode);
  }

  public String getLink(String languageCode) {
    return link.getText(languageCode);
  }

  public String getFacebookPageId(String languageCode) {
    return facebookPageId.getText(languageCode);
  }

  public boolean hasIcon() {
    return !icons.isEmpty();
  }

  public ImageInfoList getIcons() {
    return icons;
  }
}
