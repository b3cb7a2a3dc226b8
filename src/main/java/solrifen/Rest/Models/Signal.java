/*
 * Holds one trading signal as Gson reads it from JSON: entry prices, target prices with a count of
 * those reached, a stop loss and whether it was hit, leverage, profit figures, state text and a
 * nested coin record. Two helpers turn the price and a target into display text.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

import solrifen.Utilites.CcOptions;

public class Signal {
    @SerializedName("_id")
    String _id;
    @SerializedName("coinId")
    String coinId;
    /**
     * buys and targets become float arrays from JSON arrays; an absent key leaves them null, not
     * empty, so callers must check before reading their length.
     */
    @SerializedName("buys")
    float[] buys;
    @SerializedName("ago")
    String ago;
    @SerializedName("logo")
    String logo;
    @SerializedName("price")
    double price;
    @SerializedName("profitRealTime")
    float profitRealTime;
    @SerializedName("profitMax")
    float profitMax;
    @SerializedName("date")
    String date;
    @SerializedName("base")
    String base;
    @SerializedName("dateUpdate")
    String dateUpdate;
    @SerializedName("name")
    String name;
    @SerializedName("exchange")
    String exchange;
    @SerializedName("targets")
    float[] targets;
    /**
     * Nothing here ties this count to the length of targets, so a caller using it as an index must
     * bound it first.
     */
    @SerializedName("targetReachedNumber")
    int targetReachedNumber;
    @SerializedName("stopLoss")
    float stopLoss;
    @SerializedName("stopLossReached")
    boolean stopLossReached;
    @SerializedName("signalType")
    String signalType;
    @SerializedName("leverage")
    int leverage;
    @SerializedName("state")
    String state;
    /**
     * coinId, date, dateUpdate, capital and buyAchieved are read but have no getter.
     */
    @SerializedName("capital")
    float capital;
    @SerializedName("stateInfo")
    String stateInfo;
    @SerializedName("profitTarget")
    float profitTarget;
    @SerializedName("buyAchieved")
    boolean buyAchieved;
    @SerializedName("coin")
    MarketCoin.Data coin;
    @SerializedName("userAccess")
    boolean userAccess;

    public String get_id() {
        return _id;
    }

    public MarketCoin.Data getCoin() {
        return coin;
    }

    public boolean isUserAccess() {
        return userAccess;
    }

    public String getBase() {
        return base;
    }

    public double getPrice() {
        return price;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getExchange() {
        return exchange;
    }

    public float getProfitRealTime() {
        return profitRealTime;
    }

    public float getProfitMax() {
        return profitMax;
    }

    public float[] getBuys() {
        return buys;
    }

    public String getAgo() {
        return ago;
    }

    public float[] getTargets() {
        return targets;
    }

    public int getTargetReachedNumber() {
        return targetReachedNumber;
    }

    public float getStopLoss() {
        return stopLoss;
    }

    public boolean isStopLossReached() {
        return stopLossReached;
    }

    public String getSignalType() {
        return signalType;
    }

    public int getLeverage() {
        return leverage;
    }

    public String getState() {
        return state;
    }

    public String getStateInfo() {
        return stateInfo;
    }

    public float getProfitTarget() {
        return profitTarget;
    }

    /**
     * Formats the price through CcOptions.decimalFormat with a grouped pattern allowing up to
     * eight fraction digits, and prefixes "$" when isDollarPrefix is true; any exception returns
     * an empty string, with no "$" even if one was asked for.
     */
    public String getFormatPrice(boolean isDollarPrefix) {
        try {
            return isDollarPrefix? "$"+ CcOptions.decimalFormat(getPrice(),"###,###,###.########") : CcOptions.decimalFormat(getPrice(),"###,###,###.########");
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * Returns Java's default text for the float, e.g. 2.5f gives "2.5"; symbol is not read, and
     * the catch returns the same value as the normal path.
     */
    public String getFormatTarget(float target, String symbol) {
        try {
            return String.valueOf(target);
        } catch (Exception e) {
            return String.valueOf(target);
        }
    }


}
