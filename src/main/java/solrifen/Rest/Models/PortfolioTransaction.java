/*
 * Holds one recorded buy in a portfolio, read from JSON by Gson. Setters for id, symbol, pair,
 * amount and buy price let the same object also be filled in code.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

public class PortfolioTransaction
{
    @SerializedName("id")
    String id;
    @SerializedName("exchange")
    String exchange;
    @SerializedName("coinName")
    String coinName;
    @SerializedName("symbol")
    String symbol;
    @SerializedName("pair")
    String pair;
    @SerializedName("amount")
    double amount;
    /**
     * The JSON key is "buyPrice" but the field, getter and setter use the name buyAt; renaming the
     * field keeps the mapping only as long as this annotation stays.
     */
    @SerializedName("buyPrice")
    double buyAt;
    /**
     * portfolioType and exchange have neither getter nor setter.
     */
    @SerializedName("portfolioType")
    String portfolioType;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSymbol() {
        return symbol;
    }


    public String getPair() {
        return pair;
    }

    public double getAmount() {
        return amount;
    }

    public double getBuyAt() {
        return buyAt;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setPair(String pair) {
        this.pair = pair;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setBuyAt(double buyAt) {
        this.buyAt = buyAt;
    }

    public String getCoinName() {
        return coinName;
    }
}
