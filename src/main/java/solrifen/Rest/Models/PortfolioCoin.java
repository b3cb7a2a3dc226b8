/*
 * Holds one coin entry of a portfolio as Gson fills it from JSON, each field taken from the key
 * named in its annotation; a key missing from the JSON leaves the field at null or 0.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

public class PortfolioCoin {
    /**
     * symbol, balanceInBTC and profitInBTC have no getter, so outside this package only the name,
     * USDT figures, coin balance, profit percent and logo can be read.
     */
    @SerializedName("symbol")
    String symbol;
    @SerializedName("name")
    String name;
    @SerializedName("priceInUSDT")
    double priceInUSDT;
    @SerializedName("balanceInCoin")
    double balanceInCoin;
    @SerializedName("balanceInUSDT")
    double balanceInUSDT;
    @SerializedName("balanceInBTC")
    double balanceInBTC;
    @SerializedName("profitInBTC")
    double profitInBTC;
    @SerializedName("profitInUSDT")
    double profitInUSDT;
    @SerializedName("profitPercent")
    double profitPercent;
    @SerializedName("logo")
    String logo;

    public String getName() {

        return name;
    }

    public double getPriceInUSDT() {
        return priceInUSDT;
    }

    public double getBalanceInCoin() {
        return balanceInCoin;
    }

    public double getBalanceInUSDT() {
        return balanceInUSDT;
    }

    public double getProfitInUSDT() {
        return profitInUSDT;
    }

    public double getProfitPercent() {
        return profitPercent;
    }

    public String getLogo() {
        return logo;
    }


}
