/*
 * Lists the view ids the shop looks up: the toolbar, container and list on the screen, the name,
 * price, points and icon in each item row, and the age-check dialog's message, list and row texts.
 */
package shop;

import syronor.hitpoint.folklorefree.R;

public abstract class ViewIds {
  public static int toolbar = R.id.shop_toolbar;
  public static int container = R.id.shop_container;
  public static int list = R.id.shop_list;
  public static int name = R.id.shop_item_name;
  public static int price = R.id.shop_item_price;
  public static int points = R.id.shop_item_points;
  public static int icon = R.id.shop_item_icon;
  public static int ageCheckMessage = R.id.shop_age_check_message;
  public static int ageCheckList = R.id.shop_age_check_list;
  public static int ageText = R.id.shop_age_text;
  public static int limitText = R.id.shop_limit_text;
}
