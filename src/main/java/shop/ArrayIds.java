/*
 * Names the parallel array resources that describe the shop's items. Code reading them indexes all
 * six arrays alike, so their lengths and orders have to agree.
 */
package shop;

import syronor.hitpoint.folklorefree.R;

public abstract class ArrayIds {
  /**
   * The items of the shop, one entry per item and index in each array; the labels may stay empty.
   */
  public static int ITEM_IDS = R.array.shop_item_ids;
  public static int ITEM_NAMES = R.array.shop_item_names;
  public static int ITEM_LABELS = R.array.shop_item_labels;
  public static int ITEM_DESCRIPTIONS = R.array.shop_item_descriptions;
  public static int ITEM_POINTS = R.array.shop_item_points;
  public static int ITEM_ICONS = R.array.shop_item_icons;
}
