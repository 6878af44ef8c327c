package y0;

/** Stand-in for Play licensing's response data; the refusing checker never hands one out. */
public class LicenseResponse {
	public long license;
}
