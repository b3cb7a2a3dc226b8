// Part of the billing SDK stand-in (see Evvetia): the error a refused call answers with.
package io.evvetia.androidsdk;

public class EvvetiaError {
    private final String debug;

    public EvvetiaError(String debug) {
        this.debug = debug;
    }

    public String getDebug() {
        return debug;
    }
}
