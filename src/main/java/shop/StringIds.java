/*
 * Maps every text the shop shows to its string resource id through plain static fields. Several
 * fields are aliases of one resource, so editing that string changes every text that shares it.
 */
package shop;

import syronor.hitpoint.folklorefree.R;

public abstract class StringIds {
  /**
   * Texts of the shop screen, its dialogs, the wallet and the legal-notice overlay.
   */
  public static int loading = R.string.shop_loading;
  public static int connection_error = R.string.shop_connection_error;
  public static int billing_error_prefix = R.string.shop_billing_error_prefix;
  public static int billing_error_suffix = R.string.shop_billing_error_suffix;
  public static int status_none = R.string.shop_status_none;
  public static int status_play_pass_limit = R.string.shop_status_play_pass_limit;
  public static int status_monthly_limit = R.string.shop_status_monthly_limit;
  public static int status_point_limit = R.string.shop_status_point_limit;
  public static int status_purchased_one = R.string.shop_status_purchased_one;
  public static int status_purchased_many = R.string.shop_status_purchased_many;
  /**
   * Despite the field name, this reads the shop_status_none_enabled string, not a separate
   * all-owned text.
   */
  public static int status_all_owned = R.string.shop_status_none_enabled;
  public static int timeout_message = R.string.shop_timeout_message;
  public static int confirm_purchase = R.string.shop_confirm_purchase;
  public static int not_access = R.string.shop_not_access;
  public static int timeout = R.string.shop_timeout;
  public static int access_error = R.string.shop_access_error;
  public static int suspension = R.string.shop_suspension;
  public static int error = R.string.shop_error;
  public static int billing_not_supported = R.string.shop_billing_not_supported;
  public static int service_unavailable = R.string.shop_service_unavailable;
  public static int billing_unavailable = R.string.shop_billing_unavailable;
  public static int item_unavailable = R.string.shop_item_unavailable;
  public static int developer_error = R.string.shop_developer_error;
  public static int server_error = R.string.shop_server_error;
  public static int result_error = R.string.shop_result_error;
  public static int not_request = R.string.shop_not_request;
  /**
   * Shares its resource with status_purchased_one, so both show the same text.
   */
  public static int item_already_owned = R.string.shop_status_purchased_one;
  public static int item_not_owned = R.string.shop_item_not_owned;
  public static int verification_failed = R.string.shop_verification_failed;
  public static int not_paid = R.string.shop_not_paid;
  public static int overlay_title = R.string.shop_legal_notice;
  public static int price_prefix = R.string.shop_price_prefix;
  public static int price_suffix = R.string.shop_price_suffix;
  public static int points_prefix = R.string.shop_points_prefix;
  public static int points_suffix = R.string.shop_points_suffix;
  /**
   * unit_prefix and unit_suffix reuse the points prefix and suffix strings; giving units their own
   * wording needs new resources.
   */
  public static int unit_prefix = R.string.shop_points_prefix;
  public static int unit_suffix = R.string.shop_points_suffix;
  /**
   * purchaseComplete and purchaseCompleted are two names for one string, as are pointAddedSuffix
   * and pointsAdded below.
   */
  public static int purchaseComplete = R.string.shop_purchase_completed;
  public static int purchaseCompleted = R.string.shop_purchase_completed;
  public static int pointAddedSuffix = R.string.shop_points_added;
  public static int pointsAdded = R.string.shop_points_added;
  public static int itemListError = R.string.shop_item_list_error;
  public static int dialogYes = R.string.shop_yes;
  public static int dialogNo = R.string.shop_no;
  /**
   * noNetwork, connectionError and connection_error all read the same string.
   */
  public static int noNetwork = R.string.shop_connection_error;
  public static int ageCheckFailed = R.string.shop_age_check_failed;
  public static int close = R.string.shop_close;
  public static int connectionError = R.string.shop_connection_error;
  public static int playPassItemId = R.string.shop_play_pass_item_id;
}
