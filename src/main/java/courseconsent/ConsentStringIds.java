/*
 * Collects the string ids for the two buttons of the consent reset dialog in plain static fields.
 */
package courseconsent;

import syronor.hitpoint.folklorefree.R;

public abstract class ConsentStringIds {
  /**
   * Button labels of the reset dialog (app.consent.ConfirmDialog).
   */
  public static int positiveButtonLabel = R.string.confirm_positive;
  public static int negativeButtonLabel = R.string.confirm_negative;
}
