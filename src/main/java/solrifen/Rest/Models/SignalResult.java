/*
 * Pairs the list of Signal entries with one SignalNetResult of totals, read from the keys
 * "signals" and "totalResults"; either is null when its key is absent.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SignalResult {

    @SerializedName("totalResults")
    SignalNetResult totalResults;
    @SerializedName("signals")
    List<Signal> signals;

    public List<Signal> getSignals() {
        return signals;
    }

    public SignalNetResult getTotalResults() {
        return totalResults;
    }
}
