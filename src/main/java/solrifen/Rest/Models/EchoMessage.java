/*
 * General status, data and tag reply used by many write endpoints; data is a single String, not a
 * structured body.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

public class EchoMessage {
    @SerializedName("status")
    int status;
    @SerializedName("data")
    String data;
    @SerializedName("tag")
    String tag;

    public String getTag() {
        return tag;
    }

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }

}
