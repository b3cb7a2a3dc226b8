/*
 * Wraps a user record in a response with a status code and tag; the inner Data reads the same JSON
 * keys as User.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

public class UserCpf {
    @SerializedName("status")
    int status;
    @SerializedName("tag")
    String tag;
    /**
     * Left null when the response has no "data" key.
     */
    @SerializedName("data")
    Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Data declares no getters, so its fields, including tokenAccess, can be read only from within
     * this package; code elsewhere gets just the Data reference from getData().
     */
    public class Data {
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
        @SerializedName("vipState")
        String vipState;
        @SerializedName("vipExpiration")
        String vipExpiration;
        @SerializedName("trialState")
        String trialState;
        @SerializedName("trialExpiration")
        String trialExpiration;
    }
}
