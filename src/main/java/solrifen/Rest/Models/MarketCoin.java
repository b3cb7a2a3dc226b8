/*
 * Gson model of a market list reply: an envelope whose data holds one Data entry per trading pair,
 * with price, change, volume, precision and favorite fields. Data adds helpers that turn these
 * numbers into display strings through CcOptions, choosing the pattern by whether the base is USDT
 * or BUSD and by pricingDecimal. Setters on the price, change, volume and color fields let a
 * caller update an entry in place. Each of the four formatters returns an empty string if any step
 * throws.
 */
package solrifen.Rest.Models;

import com.google.gson.annotations.SerializedName;

import solrifen.Utilites.CcOptions;

import java.util.ArrayList;
import java.util.List;

public class MarketCoin {
    @SerializedName("status")
    int status;
    /**
     * tag is read as a SignalNetResult, so Gson expects a JSON object under that key.
     */
    @SerializedName("tag")
    SignalNetResult tag;
    @SerializedName("data")
    ArrayList<Data> data;

    public class Data {
        @SerializedName("close")
        double close;
        @SerializedName("open")
        double open;
        @SerializedName("volume")
        double volume;
        @SerializedName("volumeBase")
        double volumeBase;
        @SerializedName("priceStateColor")
        String priceStateColor;
        @SerializedName("position")
        int position;
        @SerializedName("high")
        double high;
        @SerializedName("low")
        double low;
        @SerializedName("basePrice")
        double basePrice;
        @SerializedName("priceChange")
        double priceChange;
        @SerializedName("exchange")
        String exchange;
        @SerializedName("_id")
        String id;
        @SerializedName("priceChangePercent")
        double priceChangePercent;
        @SerializedName("name")
        String name;
        @SerializedName("base")
        String base;
        @SerializedName("symbol")
        String symbol;
        @SerializedName("minAmount")
        double minAmount;
        /**
         * Both values are doubles; getFormatPrice uses pricingDecimal as the number of fraction
         * places.
         */
        @SerializedName("tradingDecimal")
        double tradingDecimal;
        @SerializedName("pricingDecimal")
        double pricingDecimal;
        /**
         * A boxed Boolean, so getFav returns null when the key is absent, and unboxing it then
         * throws NullPointerException.
         */
        @SerializedName("isFav")
        Boolean isFav;
        @SerializedName("signals")
        List<Signal> signals;

        public double getClose() {
            return close;
        }

        public double getHigh() {
            return high;
        }

        public double getLow() {
            return low;
        }

        public String getExchange() {
            return exchange;
        }

        public double getPriceChange() {
            return priceChange;
        }

        public String getId() {
            return id;
        }

        public double getPriceChangePercent() {
            return priceChangePercent;
        }

        public double getBasePrice() {
            return basePrice;
        }

        public void setBasePrice(double basePrice) {
            this.basePrice = basePrice;
        }

        public double getVolume() {
            return volume;
        }

        public double getVolumeBase() {
            return volumeBase;
        }

        public String getBase() {
            return base;
        }

        public String getName() {
            return name;
        }

        public String getSymbol() {
            return symbol;
        }

        public int getPosition() {
            return position;
        }

        public Boolean getFav() {
            return isFav;
        }

        public void setFav(Boolean fav) {
            isFav = fav;
        }

        public double getPricingDecimal() {
            return pricingDecimal;
        }

        /**
         * Positive percents get a leading plus; zero and negatives do not, and a negative sign is
         * left to the formatter. For example, 1.5 gives "+" before the formatted 1.5 and then "%",
         * while -1.5 gives only the formatted value and "%".
         */
        public String getPriceChangeFormat() {
            try {
                if (getPriceChangePercent() > 0) {
                    return "+" + CcOptions.decimalFormat(getPriceChangePercent(), "###,###,###.##") + "%";
                }
                return CcOptions.decimalFormat(getPriceChangePercent(), "###,###,###.##") + "%";
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * USDT and BUSD bases use the compact prettyCount form; any other base uses the pattern
         * ###,###,###.##. A null base throws inside the try, so the result is an empty string.
         */
        public String getShortBaseVolume() {
            try {
                if (getBase().equals("USDT") || getBase().equals("BUSD")) {
                    return CcOptions.prettyCount(getVolumeBase());
                }
                return CcOptions.decimalFormat(getVolumeBase(), "###,###,###.##");
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * Same rule as getShortBaseVolume, applied to volume instead of volumeBase.
         */
        public String getShortVolume() {
            try {
                if (getBase().equals("USDT") || getBase().equals("BUSD")) {
                    return CcOptions.prettyCount(getVolume());
                }
                return CcOptions.decimalFormat(getVolume(), "###,###,###.##");
            } catch (Exception e) {
                return "";
            }
        }

        public String getPriceStateColor() {
            return priceStateColor;
        }

        public void setPriceStateColor(String priceStateColor) {
            this.priceStateColor = priceStateColor;
        }

        /**
         * Builds a pattern with one '#' for each unit of pricingDecimal. The loop compares an int
         * counter with the double, so a fractional value rounds up; for example, 2.5 gives three
         * '#'.
         */
        public String getFormatPrice(double number, boolean dollarSigned) {
            try {
                double pricing = getPricingDecimal();
                // USDT and BUSD bases keep grouping, so pricingDecimal 4 gives ###,###,###.####,
                // and 0 falls back to two places; dollarSigned adds a leading "$". Any exception,
                // such as from a null base, returns an empty string.
                if (getBase().equals("USDT") || getBase().equals("BUSD")) {
                    StringBuilder pricingFormat = new StringBuilder();
                    for (int i = 0; i < pricing; i++) {
                        pricingFormat.append("#");
                    }

                    String format = pricingFormat.length() == 0 ? "###,###,###.##" : "###,###,###." + pricingFormat;

                    CcOptions.showTag("PAAAAAAAAA", format);
                    return dollarSigned ? "$" + CcOptions.decimalFormat(number, format) : CcOptions.decimalFormat(number, format);
                }

                // Other bases drop grouping and never get a dollar sign, whatever dollarSigned is.
                // pricingDecimal 3 gives #.###, and 0 or less falls back to #.########.
                StringBuilder pricingFormat = new StringBuilder();
                for (int i = 0; i < pricing; i++) {
                    pricingFormat.append("#");
                }

                String format = pricingFormat.length() == 0 ? "#.########" : "#." + pricingFormat;

                CcOptions.showTag("PAAAAAAAAA", format);
                return CcOptions.decimalFormat(number, format);
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * The setters from here on let a caller overwrite market figures on an existing entry
         * without rebuilding it.
         */
        public void setPriceChangePercent(double priceChangePercent) {
            this.priceChangePercent = priceChangePercent;
        }

        public void setHigh(double high) {
            this.high = high;
        }

        public void setLow(double low) {
            this.low = low;
        }

        public void setClose(double close) {
            this.close = close;
        }

        public void setVolume(double volume) {
            this.volume = volume;
        }

        public void setVolumeBase(double volumeBase) {
            this.volumeBase = volumeBase;
        }
    }

    /**
     * Null when the reply has no data key.
     */
    public ArrayList<Data> getData() {
        return data;
    }

}
