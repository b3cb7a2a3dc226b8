// A small stand-in for the library materialiconlib (MaterialDrawableBuilder), which no reachable
// registry serves, written from the app's callers: they use only its IconValue names.
package net.steamcrafted.materialiconlib;

public final class MaterialDrawableBuilder {
    private MaterialDrawableBuilder() {
    }

    /** The icons the app's code names. */
    public enum IconValue {
        ARROW_DOWN_THICK, ARROW_UP_THICK, CLOSE, PLUS
    }
}
