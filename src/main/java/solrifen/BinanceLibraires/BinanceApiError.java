package solrifen.BinanceLibraires;

/**
 * The error body Binance answers with: a numeric code and a message.
 */
public class BinanceApiError {

    private int code;

    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
