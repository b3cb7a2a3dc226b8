/*
 * Gson model of a crypto payment invoice, returned singly when paying for a package and as a list
 * of past payments. Getters expose the payment id, description, status, address, price and
 * creation time.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

public class CryptoInvoice {

    @SerializedName("sku")
    String sku;
    /**
     * Java names are camelCase while the JSON keys are snake_case, so each SerializedName carries
     * the real key.
     */
    @SerializedName("payment_id")
    String paymentId;
    @SerializedName("description")
    String description;
    @SerializedName("network")
    String network;
    @SerializedName("order_id")
    String orderId;
    /**
     * Amounts are Strings, so Gson keeps JSON numbers as their text.
     */
    @SerializedName("price_amount")
    String priceAmount;
    @SerializedName("price_currency")
    String priceCurrency;
    @SerializedName("pay_amount")
    String payAmount;
    @SerializedName("actually_paid")
    String actuallyPaid;
    @SerializedName("pay_currency")
    String payCurrency;
    @SerializedName("pay_address")
    String payAddress;
    @SerializedName("purchase_id")
    String purchaseId;
    @SerializedName("created_at")
    String createdAt;
    @SerializedName("payment_status")
    String paymentStatus;

    public String getPaymentId() {
        return paymentId;
    }

    public String getDescription() {
        return description;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getPayAddress() {
        return payAddress;
    }

    public String getPriceAmount() {
        return priceAmount;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
