/*
 * Reads the user's demo-mode flag from the JSON key "isDemo"; an absent key yields false.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

public class Preference {
    @SerializedName("isDemo")
    boolean isDemo;

    public boolean isDemo() {
        return isDemo;
    }
}
