/*
 * Exposes public static forwards to package helper methods in m_2, k_2 and l_2, passing every
 * argument through unchanged.
 */
package b4;

public abstract class c_2 extends o_2 {

    public static String A(String text, String first, String second, int mask, Object marker) {
        return m_2.A(text, first, second, mask, marker);
    }

    public static CharSequence B(CharSequence sequence) {
        return m_2.B(sequence);
    }

    /**
     * Parses text as a base-10 long through k_2, returning null instead of throwing for text that
     * is not a valid long.
     */
    public static Long a(final String text) {
        return k_2.a(text);
    }
    /**
     * Replaces each occurrence of oldValue; bit 4 of mask forces a case-sensitive match.
     */
    public static String e(String text, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        return l_2.e(text, oldValue, newValue, ignoreCase, mask, marker);
    }
    /**
     * Prefix test; bit 2 of mask forces a case-sensitive comparison.
     */
    public static boolean g(String text, String prefix, boolean ignoreCase, int mask, Object marker) {
        return l_2.g(text, prefix, ignoreCase, mask, marker);
    }

    public static String u(String text, String first, String second, int mask, Object marker) {
        return m_2.u(text, first, second, mask, marker);
    }

    public static String w(String text, char ch, String other, int mask, Object marker) {
        return m_2.w(text, ch, other, mask, marker);
    }

    public static String z(String text, char
            ch, String other, int mask, Object marker) {
        return m_2.z(text, ch, other, mask, marker);
    }
}
