/*
 * Declares an empty final class with no fields or methods.
 */
package org.cymebex.twisterspinner;

public final /* synthetic */ class Speaker$$ExternalSyntheticApiModelOutline0 {
}
