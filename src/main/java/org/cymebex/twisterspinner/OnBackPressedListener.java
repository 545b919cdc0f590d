/*
 * Lets a screen consume a back press by returning true.
 */
package org.cymebex.twisterspinner;

public interface OnBackPressedListener {
    boolean onBackPressed();
}
