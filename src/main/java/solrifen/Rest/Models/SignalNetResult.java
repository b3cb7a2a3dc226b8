/*
 * Holds four int net profit figures read from the keys netProfit1d, netProfit1w, netProfit1M and
 * netProfitTotal; because the fields are primitives, an absent key yields 0, not null.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

public class SignalNetResult {
    @SerializedName("netProfit1d")
    int netProfit1d;
    @SerializedName("netProfit1w")
    int netProfit1w;
    @SerializedName("netProfit1M")
    int netProfit1M;
    @SerializedName("netProfitTotal")
    int netProfitTotal;

    public int getNetProfit1d() {
        return netProfit1d;
    }

    public int getNetProfit1M() {
        return netProfit1M;
    }

    public int getNetProfit1w() {
        return netProfit1w;
    }

    public int getNetProfitTotal() {
        return netProfitTotal;
    }
}
