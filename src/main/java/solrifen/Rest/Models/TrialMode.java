/*
 * Wraps a response with status, tag and a data string; only getData() is exposed, and it returns
 * null if "data" is absent.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

public class TrialMode {
    @SerializedName("status")
    int status;
    @SerializedName("tag")
    SignalNetResult tag;
    @SerializedName("data")
    String data;

    public String getData() {
        return data;
    }
}
