/*
 * Provides string replacement and prefix tests with optional case folding. d walks the matches of
 * oldValue that m_2.j finds and rebuilds the string. e and g clear ignoreCase when their mask bit
 * is set, then delegate to d and f.
 */
package b4;

abstract class l_2  extends k_2 {

    public static final boolean c(String text, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase) {
        v3.g_2.e(text,"<this>");
        v3.g_2.e(other,"other");
        if (!ignoreCase) {
            return text.regionMatches(thisOffset,other,otherOffset,length);
        }
        return text.regionMatches(ignoreCase,thisOffset,other,otherOffset,length);
    }

    public static final String d(String text, String oldValue, String newValue, boolean ignoreCase) {
        v3.g_2.e(text,"<this>");
        v3.g_2.e(oldValue,"oldValue");
        v3.g_2.e(newValue,"newValue");
        int index = 0;
        int idx = m_2.j(text,oldValue,0,ignoreCase);
        if (idx < 0) {
            return text;
        }
        int oldValueLength = oldValue.length();
        int searchStep = y3.d_2.a(oldValueLength, 1);
        // The initial capacity assumes a single replacement; a negative sum means int overflow and
        // is reported as OutOfMemoryError.
        int newLength = text.length() - oldValueLength + newValue.length();
        if(newLength < 0)
            throw new OutOfMemoryError();
        StringBuilder stringBuilder = new StringBuilder(newLength);
        do {
            // Copies the text from the end of the previous match up to this match, then the
            // replacement. Replacing "a" with "b" in "cat" appends "c" then "b", and the final
            // append adds "t".
            stringBuilder.append((CharSequence)text, index, idx).append(newValue);
            index = idx + oldValueLength;
            if (idx < text.length()) continue;
            break;
        } while ((idx = m_2.j(text,oldValue,idx + searchStep,ignoreCase)) > 0);
        stringBuilder.append((CharSequence)text,index,text.length());

        newValue = stringBuilder.toString();
        v3.g_2.d((Object)newValue,"stringBuilder.append(this, i, length).toString()");
        return newValue;
    }

    public static String e(String text, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        // Bit 4 of mask resets ignoreCase to false, giving a case-sensitive default; marker is not
        // read.
        if ((mask & 4) != 0) {
            ignoreCase = false;
        }
        return d(text, oldValue, newValue, ignoreCase);
    }

    public static final boolean f(String text, String prefix, boolean ignoreCase) {
        v3.g_2.e(text,"<this>");
        v3.g_2.e(prefix,"prefix");
        if (!ignoreCase) {
            return text.startsWith(prefix);
        }
        return l_2.c(text,0,prefix,0,prefix.length(),ignoreCase);
    }

    public static boolean g(String text, String prefix, boolean ignoreCase, int mask, Object marker) {
        // Bit 2 of mask resets ignoreCase to false before the prefix test.
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        return l_2.f(text,prefix,ignoreCase);
    }
}
