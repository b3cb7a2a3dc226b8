/*
 * Maps a response whose data is a list of entries. Each entry names an exchange and a coin, gives
 * that coin's total, free and locked balance, and lists its PortfolioTransaction records. On the
 * outer object only getData() is public; status and tag are read but have no getter.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PortfolioTransactionBody {
    @SerializedName("status")
    int status;
    @SerializedName("tag")
    String tag;
    /**
     * A missing "data" key leaves this null, and a missing "transactions" key leaves an entry's
     * list null, so both need a check before looping.
     */
    @SerializedName("data")
    List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public class Data {
        @SerializedName("exchange")
        String exchange;
        @SerializedName("coinName")
        String coinName;
        @SerializedName("coinTotalBalance")
        double coinTotalBalance;
        @SerializedName("coinTotalBalanceFree")
        double coinTotalBalanceFree;
        @SerializedName("coinTotalBalanceLock")
        double coinTotalBalanceLock;
        @SerializedName("transactions")
        List<PortfolioTransaction> transactions;

        public String getExchange() {
            return exchange;
        }

        public String getCoinName() {
            return coinName;
        }

        public List<PortfolioTransaction> getTransactions() {
            return transactions;
        }

        public double getCoinTotalBalance() {
            return coinTotalBalance;
        }

        public double getCoinTotalBalanceFree() {
            return coinTotalBalanceFree;
        }

        public double getCoinTotalBalanceLock() {
            return coinTotalBalanceLock;
        }
    }
}
