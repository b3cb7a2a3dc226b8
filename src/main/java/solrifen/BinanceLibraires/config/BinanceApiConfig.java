package solrifen.BinanceLibraires.config;

/**
 * Where the clients send their requests.
 */
public class BinanceApiConfig {

    /**
     * The REST API's address; the app sets it from its settings at start.
     */
    public static String baseUrl = "https://api.binance.com";

    public static boolean useTestnet;

    public static boolean useTestnetStreaming;
}
