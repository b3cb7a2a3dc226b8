/*
 * Holds one auto-join record read from JSON: a Telegram username, a last seen id, a record id, a
 * state and a date. Only the last seen id and the username have getters.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

public class TelegramAutoJoin {
    @SerializedName("telegramUsername")
    String telegramUsername;
    @SerializedName("lastSeenId")
    int lastSeenId;
    @SerializedName("_id")
    String _id;
    @SerializedName("state")
    String state;
    @SerializedName("date")
    String date;

    public int getLastSeenId() {
        return lastSeenId;
    }

    public String getTelegramUsername() {
        return telegramUsername;
    }
}
