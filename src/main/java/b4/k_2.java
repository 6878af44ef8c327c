/*
 * Parses a string as a signed long in a given radix, returning null instead of throwing for empty
 * text, a lone sign, a bad digit or overflow.
 */
package b4;

abstract class k_2 extends j_2
{

    public static Long a(final String text) {
        v3.g_2.e(text, "<this>");
        return b(text, 10);
    }

    public static final Long b(final String text, int radix) {
        v3.g_2.e(text, "<this>");
        a_2.a(radix);
        int length = text.length();
        if (length == 0)
        {
            return null;
        }
        int index = 0;
        char firstChar = text.charAt(0);
        int compared = v3.g_2.f(firstChar, 48);
        // Digits are gathered as a negative number bounded by limit. Long.MIN_VALUE is therefore
        // reachable only after a leading minus; otherwise the bound is -Long.MAX_VALUE.
        long limit = -9223372036854775807L;
        int negative;
        if (compared < 0) {
            negative = 1;
            if (length == 1) {
                return null;
            }
            if (firstChar == '-') {
                limit = Long.MIN_VALUE;
                index = 1;
            } else {
                if (firstChar != '+') {
                    return null;
                }
                negative = 0;
                index = 1;
            }
        } else {
            negative = 0;
        }

        long result = 0L;
        // Long.MIN_VALUE / 36, narrowed to limit / radix on first overflow risk
        long limitBeforeMul = -256204778801521550L;

        for (; index < length; index++) {
            int digit = a_2.b(text.charAt(index), radix);

            if (digit < 0) {
                return null;
            }
            // The first bound, Long.MIN_VALUE / 36, is a coarse check. It is narrowed once to
            // limit / radix, and a result still below that would overflow when multiplied.
            if (result < limitBeforeMul) {
                if (limitBeforeMul != -256204778801521550L) {
                    return null;
                }
                limitBeforeMul = limit / radix;
                if (result < limitBeforeMul) {
                    return null;
                }
            }

            long multiplied = result * radix;
            long digitValue = digit;

            // This equals multiplied - digit < limit, written so the check itself cannot overflow.
            // For "123" the result goes 0, -1, -12, -123 and is then negated to 123.
            if (multiplied < limit + digitValue) {
                return null;
            }

            result = multiplied - digitValue;
        }
        return negative != 0 ? Long.valueOf(result) : Long.valueOf(-result);
    }
}
