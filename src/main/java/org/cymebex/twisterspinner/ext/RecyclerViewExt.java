package org.cymebex.twisterspinner.ext;

import androidx.recyclerview.widget.RecyclerView;

import org.cymebex.twisterspinner.views.SlowSmoothScroller;

public class RecyclerViewExt {

    public static void slowSmoothScrollToTop(final RecyclerView recyclerView) {
        // The list is null while its fragment has no view; there is nothing to scroll then.
        final RecyclerView.LayoutManager layoutManager = recyclerView != null ? recyclerView.getLayoutManager() : null;
        if (layoutManager == null) {
            return;
        }
        final SlowSmoothScroller scroller = new SlowSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(0);
        layoutManager.startSmoothScroll(scroller);
    }
}
