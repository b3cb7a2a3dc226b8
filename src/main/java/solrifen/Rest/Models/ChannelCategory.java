/*
 * Gson model of a channel category whose name is the only value read out.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

public class ChannelCategory {

    @SerializedName("_id")
    String _id;
    @SerializedName("name")
    String name;

    public String getName() {
        return name;
    }
}
