/*
 * Collects string resource ids for the ad loading, failure, reward and close messages as
 * reassignable statics, plus a string resource for the ad settings layout id.
 */
package app.ads;

import app.example.staff.R;

public abstract class ResourceIds {
  public static int adLoadingMessageId = R.string.type_ad_message_initial;
  public static int adFailedMessageId = R.string.type_ad_message_fail;
  public static int adRewardMessageId = R.string.type_ad_message_success;
  public static int adClosedMessageId = R.string.type_ad_message_close;
  public static int adSettingsLayoutId = R.string.type_ad_settings_layout_id;
}
