/*
 * Gson model of a portfolio balance in USDT and BTC, both total and free; balanceInBTCFree is
 * parsed but has no getter.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

public class PortfolioBalance {

    /**
     * Missing keys leave these primitives at 0.0, not null.
     */
    @SerializedName("balanceInUSDT")
    double balanceInUSDT;
    @SerializedName("balanceInBTC")
    double balanceInBTC;
    @SerializedName("balanceInUSDTFree")
    double balanceInUSDTFree;
    @SerializedName("balanceInBTCFree")
    double balanceInBTCFree;

    public double getBalanceInBTC() {
        return balanceInBTC;
    }

    public double getBalanceInUSDT() {
        return balanceInUSDT;
    }

    public double getBalanceInUSDTFree() {
        return balanceInUSDTFree;
    }


}
