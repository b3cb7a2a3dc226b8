/*
 * Holds a user account as Gson reads it from JSON: record id, access token, Telegram user id, name
 * parts, phone, country, state, and VIP and trial status with their expiry values, all kept as
 * strings.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Only the id, VIP and trial fields have getters. The rest, including tokenAccess, can be read only
 * within this package.
 */
public class User {
    @SerializedName("_id")
    String _id;
    @SerializedName("tokenAccess")
    String tokenAccess;
    @SerializedName("tgUserId")
    String tgUserId;
    @SerializedName("userName")
    String userName;
    @SerializedName("firstname")
    String firstname;
    @SerializedName("lastname")
    String lastname;
    @SerializedName("phone")
    String phone;
    @SerializedName("phoneCode")
    String phoneCode;
    @SerializedName("country")
    String country;
    @SerializedName("state")
    String state;
    /**
     * The VIP and trial expiry values stay as raw strings; any date parsing or comparison with the
     * current time has to happen in the caller.
     */
    @SerializedName("vipState")
    String vipState;
    @SerializedName("vipExpiration")
    String vipExpiration;
    @SerializedName("trialState")
    String trialState;
    @SerializedName("trialExpiration")
    String trialExpiration;

    public String getVipState() {
        return vipState;
    }

    public String get_id() {
        return _id;
    }

    public String getVipExpiration() {
        return vipExpiration;
    }

    public String getTrialState() {
        return trialState;
    }

    public String getTrialExpiration() {
        return trialExpiration;
    }
}
