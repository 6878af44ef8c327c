/*
 * Exposes the ad holder layout resource id as a reassignable static.
 */
package app.ads;

public abstract class LayoutIds {
  public static int adLayoutId = app.example.staff.R.layout.type_ad_holder;
}
