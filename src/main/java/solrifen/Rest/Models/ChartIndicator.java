/*
 * Gson model of a chart indicator, holding only its name.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

public class ChartIndicator {
    @SerializedName("name")
    String name;

    public String getName() {
        return name;
    }
}
