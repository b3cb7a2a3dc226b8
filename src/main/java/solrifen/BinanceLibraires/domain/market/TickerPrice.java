package solrifen.BinanceLibraires.domain.market;

/**
 * The latest price of a symbol, as a decimal string.
 */
public class TickerPrice {

    private String symbol;

    private String price;

    public String getSymbol() {
        return symbol;
    }

    public String getPrice() {
        return price;
    }
}
