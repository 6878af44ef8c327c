/*
 * Keeps one integer resource id in a plain, reassignable static field.
 */
package shop;

import syronor.hitpoint.folklorefree.R;

public abstract class IntegerIds {
  /**
   * The daily point limit while the Play Pass item is entitled (0 = no limit).
   */
  public static int configuredLimit = R.integer.shop_play_pass_day_limit;
}
