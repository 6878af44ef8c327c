/*
 * Exposes the consent dialog's layout id through a plain static field.
 */
package courseconsent;

import syronor.hitpoint.folklorefree.R;

public abstract class ConsentLayoutIds {
  /**
   * Layout of the privacy menu (app.consent.EulaDialog).
   */
  public static int eulaDialog = R.layout.eula_dialog;
}
