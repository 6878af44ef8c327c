/*
 * Gathers the view ids the privacy menu looks up for its buttons, held in non-final static fields.
 */
package courseconsent;

import syronor.hitpoint.folklorefree.R;

public abstract class ConsentViewIds {
  /**
   * The privacy menu's three buttons.
   */
  public static int privacyPolicyButton = R.id.eula_dialog_privacy_policy;
  public static int consentButton = R.id.eula_dialog_consent;
  public static int closeButton = R.id.eula_dialog_close;
}
