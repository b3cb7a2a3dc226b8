/*
 * Holds one stored set of exchange API credentials as read from JSON: the record id under the key
 * "_id", the owner, the exchange name, key, secret, a date and an info string.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

public class PortfolioExchangeApis {

    @SerializedName("_id")
    String id;
    /**
     * userId and date have no getter.
     */
    @SerializedName("userId")
    String userId;
    @SerializedName("exchange")
    String exchange;
    @SerializedName("apiKey")
    String apiKey;
    @SerializedName("apiSecret")
    String apiSecret;
    @SerializedName("date")
    String date;
    @SerializedName("info")
    String info;


    public String getId() {
        return id;
    }


    public String getExchange() {
        return exchange;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public String getInfo() {
        return info;
    }
}
