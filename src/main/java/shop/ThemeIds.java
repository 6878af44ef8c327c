/*
 * Holds one style resource id, Billing_Theme, in a plain static field.
 */
package shop;

import syronor.hitpoint.folklorefree.R;

public abstract class ThemeIds {
  public static int Billing_Theme = R.style.Theme_Shop;
}
