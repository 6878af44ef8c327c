/*
 * Holds one boolean resource id in a plain static field.
 */
package shop;

import syronor.hitpoint.folklorefree.R;

public abstract class BillingConfig {
  /**
   * True: a purchase of named items starts with the age check.
   */
  public static int AUTO_PURCHASE = R.bool.shop_age_check;
}
