/*
 * Linear search helpers over int arrays: indexOf returns the first matching position or -1, and
 * contains tests that result.
 */
package org.cymebex.twisterspinner.ext;

public class ArrayExt {
    
    public static int indexOf(final int[] array, final int value) {
        for (int i = 0; i < array.length; ++i) {
            if (value == array[i]) {
                return i;
            }
        }
        return -1;
    }

    public static boolean contains(final int[] array, final int value) {
        return indexOf(array, value) >= 0;
    }
}
