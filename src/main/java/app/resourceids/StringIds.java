package app.resourceids;

/**
 * Holds twenty string resource identifiers as public static, non-final ints named consentText1 to
 * consentText20, read by field name.
 */
public abstract class StringIds {
	public static int consentText1 = 2131624101;
	public static int consentText2 = 2131624102;
	public static int consentText3 = 2131624103;
	public static int consentText4 = 2131624104;
	public static int consentText5 = 2131624105;
	public static int consentText6 = 2131624106;
	/**
	 * The values are not consecutive across all fields, so an identifier cannot be computed from
	 * consentText1 plus an offset.
	 */
	public static int consentText7 = 2131624108;
	public static int consentText8 = 2131624109;
	public static int consentText9 = 2131624110;
	public static int consentText10 = 2131624111;
	public static int consentText11 = 2131624112;
	public static int consentText12 = 2131624113;
	public static int consentText13 = 2131624114;
	public static int consentText14 = 2131624115;
	public static int consentText15 = 2131624116;
	public static int consentText16 = 2131624117;
	public static int consentText17 = 2131624118;
	public static int consentText18 = 2131624119;
	public static int consentText19 = 2131624120;
	public static int consentText20 = 2131624134;
}
