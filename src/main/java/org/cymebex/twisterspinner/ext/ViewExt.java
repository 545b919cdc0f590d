package org.cymebex.twisterspinner.ext;

import android.view.View;

public class ViewExt {

    public static boolean isVisible(final View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    public static void setIsVisible(final View view, final boolean visible) {
        // A hidden view is GONE, so it takes no room in the layout.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
