package org.cymebex.twisterspinner.ext;

import java.util.List;

public class ListExt {

    public static <T> T lastOrNull(final List<T> list) {
        // An empty list has no last element.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
