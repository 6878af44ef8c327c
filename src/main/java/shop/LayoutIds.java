/*
 * Lists the layout ids the shop inflates: the screen, its header, each item row, the footer, and
 * the age-check dialog with its rows.
 */
package shop;

import syronor.hitpoint.folklorefree.R;

public abstract class LayoutIds {
  /**
   * Layouts of the shop screen and its age-check dialog.
   */
  public static int activity = R.layout.shop_activity;
  public static int activity_header = R.layout.shop_header;
  public static int item = R.layout.shop_item;
  public static int footer = R.layout.shop_footer;
  public static int ageCheckDialog = R.layout.shop_age_check;
  public static int ageCheckRow = R.layout.shop_age_check_row;
}
