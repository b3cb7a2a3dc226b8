package solrifen.BinanceLibraires.exception;

import solrifen.BinanceLibraires.BinanceApiError;

/**
 * An exception which can occur while invoking methods of the Binance API.
 */
public class BinanceApiException extends RuntimeException {
    private BinanceApiError error; // optional: not always present

    public BinanceApiException(BinanceApiError error) {
        super();
        this.error = error;
    }

    /**
     * No error object is kept here, so the message comes from the cause.
     */
    public BinanceApiException(Throwable e) {
        super(e);
    }

    @Override
    public String getMessage() {
        // The API error text takes precedence whenever an error was supplied.
        return error != null ? error.getMsg() : super.getMessage();
    }
}
