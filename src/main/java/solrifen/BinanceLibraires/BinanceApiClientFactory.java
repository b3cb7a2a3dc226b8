package solrifen.BinanceLibraires;

import solrifen.BinanceLibraires.config.BinanceApiConfig;
import solrifen.BinanceLibraires.impl.BinanceApiAsyncRestClientImpl;

/**
 * Factory class for creating {@link BinanceApiAsyncRestClient} instances.
 */
public class BinanceApiClientFactory {

    private String apiKey;

    private String secret;

    /**
     * These flags are static, so creating any factory switches every client to non-testnet
     * endpoints.
     */
    private BinanceApiClientFactory(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
        BinanceApiConfig.useTestnet = false;
        BinanceApiConfig.useTestnetStreaming = false;
    }

    /**
     * New instance binance api client factory.
     *
     * @param apiKey Api Key.
     * @param secret Api Secret.
     * @return the binance api client factory
     */
    public static BinanceApiClientFactory newInstance(String apiKey, String secret) {
        return new BinanceApiClientFactory(apiKey, secret);
    }

    /**
     * New instance binance api client factory without api key and secret.
     *
     * @return the binance api client factory
     */
    public static BinanceApiClientFactory newInstance() {
        // Null key and secret are passed on to every client this factory creates.
        return new BinanceApiClientFactory(null, null);
    }


    /**
     * @return a new {@link BinanceApiAsyncRestClient} instance which provides asynchronous/non-blocking access to the RESTful API
     */
    public BinanceApiAsyncRestClient newAsyncRestClient() {
        // Each call builds a separate client holding this factory's key and secret.
        return new BinanceApiAsyncRestClientImpl(apiKey, secret);
    }

}
