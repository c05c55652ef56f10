/*
 * Supplies one contact both as a content Uri and as a parsed vCard.
 */
package compose.ui;

import android.net.Uri;

import ezvcard.VCard;

public interface ContactSource {
  public Uri getContactUri();

  public VCard getVCard();
}
