/*
 * A plain mutable holder with public fields and no behaviour. selected and enabled start true,
 * while the numbers stay zero and the strings stay null until they are filled in.
 */
package shop;

import android.graphics.drawable.Drawable;

/**
 * One item of the shop: read from the item arrays, priced by the store, shown by the shop screen.
 */
public class ShopItem {
    public String id;
    public String name;
    public String labelOverride;
    public int points;
    public Drawable icon;
    public boolean selected = true;
    public boolean enabled = true;
    public double price;
    public int priceMicro;
    public String priceOverride;
    public String pointsOverride;
    public String title;
    public String currencyCode;
}
