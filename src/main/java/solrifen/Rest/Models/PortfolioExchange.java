/*
 * Maps one portfolio response in which a status code and tag wrap a Data object. Data holds the
 * selected exchange, the exchanges on offer, separate futures and spot lists of PortfolioCoin with
 * a PortfolioBalance for each, a total balance and two info strings. Callers reach all of it
 * through getData() and then the Data getters.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PortfolioExchange {
    @SerializedName("status")
    int status;
    @SerializedName("tag")
    String tag;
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
     * Gson fills the lists and balances here only when their keys appear; an absent key leaves
     * them null, so a caller must check before iterating futuresPortfolio or spotPortfolio.
     */
    public class Data {
        @SerializedName("exchange")
        String exchange;
        @SerializedName("availableExchanges")
        List<String> availableExchanges;
        @SerializedName("futuresPortfolio")
        List<PortfolioCoin> futuresPortfolio;
        @SerializedName("futureBalance")
        PortfolioBalance futureBalance;
        @SerializedName("spotPortfolio")
        List<PortfolioCoin> spotPortfolio;
        /**
         * spotBalance has no getter, unlike futureBalance and totalBalance, so it can be read only
         * from within this package.
         */
        @SerializedName("spotBalance")
        PortfolioBalance spotBalance;
        @SerializedName("totalBalance")
        PortfolioBalance totalBalance;
        @SerializedName("futureInfo")
        String futureInfo;
        @SerializedName("spotInfo")
        String spotInfo;

        public String getExchange() {
            return exchange;
        }

        public List<String> getAvailableExchanges() {
            return availableExchanges;
        }

        public List<PortfolioCoin> getFuturesPortfolio() {
            return futuresPortfolio;
        }

        public PortfolioBalance getFutureBalance() {
            return futureBalance;
        }

        public List<PortfolioCoin> getSpotPortfolio() {
            return spotPortfolio;
        }

        public PortfolioBalance getTotalBalance() {
            return totalBalance;
        }

        public String getFutureInfo() {
            return futureInfo;
        }

        public String getSpotInfo() {
            return spotInfo;
        }
    }


}
