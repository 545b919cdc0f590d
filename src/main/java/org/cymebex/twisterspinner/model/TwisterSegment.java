/*
 * Describes one segment by id, title, color and whether it has a task. equals and hashCode compare
 * only title and color, ignoring id and hasTask. softEquals is a looser test that matches on any
 * single shared attribute.
 */
package org.cymebex.twisterspinner.model;

public class TwisterSegment {
    public final int id;
    public final CharSequence title;
    public final PaletteColor color;
    public final boolean hasTask;

    public TwisterSegment(int id, CharSequence title, PaletteColor color, boolean hasTask) {
        this.id = id;
        this.title = title;
        this.color = color;
        this.hasTask = hasTask;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TwisterSegment segment = (TwisterSegment) o;

        if (!title.equals(segment.title)) return false;
        return color.equals(segment.color);
    }

    /**
     * Returns true if the title, the color value or the color name matches. For example, two
     * segments titled alike but colored red and blue are soft-equal, but not equal.
     */
    public boolean softEquals(TwisterSegment o) {
        if (o == null) return false;
        return title.equals(o.title) || color.value == o.color.value || color.name.equals(o.color.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, keeping the two consistent.
        int result = 17;
        result = 31 * result + title.hashCode();
        result = 31 * result + color.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "TwisterSegment{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", color=" + color +
                ", hasTask=" + hasTask +
                '}';
    }
}
