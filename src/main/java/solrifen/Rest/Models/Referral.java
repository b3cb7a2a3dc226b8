/*
 * Gson model filled from the JSON keys "_id", "name" and "date"; the date stays a string until the
 * adapter formats it.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

/**
 * A user who named this user as referrer.
 */
public class Referral {
    @SerializedName("_id")
    String _id;
    @SerializedName("name")
    String name;
    @SerializedName("date")
    String date;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }
}
