/*
 * Parses the digits in a character sequence into a non-negative int, with base 10 as the default;
 * a null or empty input yields 0.
 */
package org.cymebex.twisterspinner.ext;

public class CharSequenceExt {

    public static int toUnsignedInt(final CharSequence s) {
        return toUnsignedInt(s, 10);
    }

    public static int toUnsignedInt(final CharSequence s, final int radix) {
        if (s == null) {
            return 0;
        }
        final int len = s.length();
        int res = 0;
        if (len > 0) {
            final int limit = Integer.MAX_VALUE / radix;
            for (int i = 0; i < len; ) {
                // Characters that are not digits in the radix are skipped, so "1a-2" in base 10
                // gives 12; once res exceeds MAX_VALUE / radix, any remaining digits are dropped.
                int digit = Character.digit(s.charAt(i++), radix);
                if (digit < 0) {
                    continue;
                }
                if (res > limit) {
                    continue;
                }
                res *= radix;
                if (res > Integer.MAX_VALUE - digit) {
                    continue;
                }
                res += digit;
            }
        }
        return res;
    }
}
