/*
 * Gson model for the order-list reply of the exchange order endpoint: an envelope with a status
 * code, a tag and a list of Data entries, each describing one user order placed from a signal.
 * Each Data holds the request values as sent (symbol, leverage, amount, stop loss, take profits)
 * and the exchange's own order records for the entry, the stop and every take-profit leg. Callers
 * go through getData() to each Data and from there to Order.getStatus().
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BinanceOrder {

    @SerializedName("status")
    int status;
    @SerializedName("tag")
    String tag;
    @SerializedName("data")
    List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * Fields take the JSON keys given in each SerializedName, so renaming a Java field is harmless
     * but changing an annotation value breaks the mapping.
     */
    public class Data {
        @SerializedName("_id")
        String _id;
        @SerializedName("signalId")
        String signalId;
        @SerializedName("position")
        String position;
        @SerializedName("userId")
        String userId;
        @SerializedName("exchange")
        String exchange;
        @SerializedName("symbol")
        String symbol;
        /**
         * Numeric-looking values such as leverage, amount and price are Strings; Gson stores a
         * JSON number here as its text, so callers must parse them before doing arithmetic.
         */
        @SerializedName("leverage")
        String leverage;
        @SerializedName("type")
        String type;
        @SerializedName("amountInUSDT")
        String amountInUSDT;
        @SerializedName("amount")
        String amount;
        @SerializedName("price")
        String price;
        /**
         * Take profits arrive as one String, separate from the structured ordersTakeProfit list
         * below.
         */
        @SerializedName("takeProfits")
        String takeProfits;
        /**
         * The Java name differs in case from its key, stoploss; the annotation, not the field
         * name, decides the mapping.
         */
        @SerializedName("stoploss")
        String stopLoss;
        @SerializedName("state")
        String state;
        @SerializedName("stateInfo")
        String stateInfo;
        @SerializedName("date")
        String date;
        @SerializedName("orderNew")
        Order orderNew;
        @SerializedName("orderStop")
        Order orderStop;
        @SerializedName("ordersTakeProfit")
        List<Order> ordersTakeProfit;

        /**
         * The only setter here; it lets a caller replace state on an already parsed entry without
         * fetching it again.
         */
        public void setState(String state) {
            this.state = state;
        }

        public String get_id() {
            return _id;
        }

        public String getSignalId() {
            return signalId;
        }

        public String getPosition() {
            return position;
        }

        public String getExchange() {
            return exchange;
        }

        public String getLeverage() {
            return leverage;
        }

        public String getType() {
            return type;
        }

        public String getAmountInUSDT() {
            return amountInUSDT;
        }

        public String getAmount() {
            return amount;
        }

        public String getPrice() {
            return price;
        }

        public String getStateInfo() {
            return stateInfo;
        }

        public String getState() {
            return state;
        }

        public String getDate() {
            return date;
        }

        public String getSymbol() {
            return symbol;
        }

        public Order getOrderNew() {
            return orderNew;
        }

        public Order getOrderStop() {
            return orderStop;
        }

        public List<Order> getOrdersTakeProfit() {
            return ordersTakeProfit;
        }

        /**
         * Order record for one leg as the server reports it. Every value, including flags such as
         * reduceOnly, is held as text, and only status has a getter.
         */
        public class Order {
            @SerializedName("orderId")
            String orderId;
            @SerializedName("symbol")
            String symbol;
            @SerializedName("status")
            String status;
            @SerializedName("clientOrderId")
            String clientOrderId;
            @SerializedName("price")
            String price;
            @SerializedName("avgPrice")
            String avgPrice;
            @SerializedName("executedQty")
            String executedQty;
            @SerializedName("cumQuote")
            String cumQuote;
            @SerializedName("timeInForce")
            String timeInForce;
            @SerializedName("type")
            String type;
            @SerializedName("reduceOnly")
            String reduceOnly;
            @SerializedName("closePosition")
            String closePosition;
            @SerializedName("side")
            String side;
            @SerializedName("positionSide")
            String positionSide;
            @SerializedName("stopPrice")
            String stopPrice;
            @SerializedName("workingType")
            String workingType;
            @SerializedName("priceProtect")
            String priceProtect;
            @SerializedName("origType")
            String origType;
            @SerializedName("updateTime")
            String updateTime;
            @SerializedName("origQty")
            String origQty;
            @SerializedName("cumQty")
            String cumQty;

            public String getStatus() {
                return status;
            }
        }

    }
}
