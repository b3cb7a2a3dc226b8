/*
 * Tests request signing and the async REST client against a local com.sun HttpServer on a loopback
 * port that the OS chooses. A single handler stores the raw query, the X-MBX-APIKEY header and any
 * SIGNED header of each request in atomic references, which the tests read after a call. It
 * answers the price path with one fixed ticker. Any other path gets an account body when the key
 * is "good" and a 401 error body otherwise. startServer writes the server's address into
 * BinanceApiConfig.baseUrl before each test, and stopServer shuts the server down afterwards.
 */
package solrifen.BinanceLibraires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import solrifen.BinanceLibraires.config.BinanceApiConfig;
import solrifen.BinanceLibraires.domain.account.Account;
import solrifen.BinanceLibraires.domain.market.TickerPrice;
import solrifen.BinanceLibraires.security.AuthenticationInterceptor;
import solrifen.BinanceLibraires.security.HmacSHA256Signer;
import solrifen.Wait;

/**
 * Signing and the async client, against a local HTTP server that plays Binance.
 */
@RunWith(RobolectricTestRunner.class)
public class BinanceClientTest {

    private HttpServer server;
    /**
     * AtomicReference is used because the handler runs on the server's thread while the assertions
     * run on the test thread.
     */
    private final AtomicReference<String> lastQuery = new AtomicReference<>();
    private final AtomicReference<String> lastKey = new AtomicReference<>();
    /**
     * Holds the SIGNED header as the server received it, or null when none arrived.
     */
    private final AtomicReference<String> lastMarker = new AtomicReference<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS pick a free port, which is read back later through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastQuery.set(exchange.getRequestURI().getRawQuery());
            // getFirst returns null when the header is absent, and the tests assert on that null.
            lastKey.set(exchange.getRequestHeaders().getFirst("X-MBX-APIKEY"));
            lastMarker.set(exchange.getRequestHeaders().getFirst("SIGNED"));
            String path = exchange.getRequestURI().getPath();
            String body;
            int status = 200;
            // The price path is served whatever the key, so public calls without a signature
            // succeed.
            if (path.equals("/api/v1/ticker/allPrices")) {
                body = "[{\"symbol\":\"BTCUSDT\",\"price\":\"64000.5\"}]";
            } else if ("good".equals(lastKey.get())) {
                body = "{\"balances\":[{\"asset\":\"BTC\",\"free\":\"0.5\",\"locked\":\"0.1\"}]}";
            } else {
                status = 401;
                body = "{\"code\":-2015,\"msg\":\"Invalid API-key.\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length sent must be the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The tests and the clients reach the server through this static field.
        BinanceApiConfig.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void signerGivesTheHexHmacOfTheQuery() {
        // The expected value is a fixed uppercase hex string, so sign is checked for both the
        // digest and the letter case.
        assertEquals("C8DB56825AE71D6D79447849E617115F4A920FA2ACDCAB2B053C4B2838BD6B71",
                HmacSHA256Signer.sign("symbol=LTCBTC&side=BUY&type=LIMIT&timeInForce=GTC&quantity=1&price=0.1&recvWindow=5000&timestamp=1499827319559",
                        "NhqPtmdSJYdKjVHjA7PZj4Mge3R5YNiP1e3UZjInClVN65XAbvqqM6A7H5fATj0j"));
    }

    @Test
    public void interceptorSignsOnlyMarkedRequests() throws IOException {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new AuthenticationInterceptor("key", "secret")).build();
        // A request without the SIGNED header passes through unchanged: the query is as sent and
        // no key header is added.
        client.newCall(new Request.Builder().url(BinanceApiConfig.baseUrl + "/x?a=1&b=2").build()).execute().close();
        assertEquals("a=1&b=2", lastQuery.get());
        assertNull(lastKey.get());

        client.newCall(new Request.Builder().url(BinanceApiConfig.baseUrl + "/x?a=1&b=2").header("SIGNED", "#").build()).execute().close();
        // A marked request gets the HMAC of its original query appended as a final signature
        // parameter and the API key in a header. The marker header itself is removed before the
        // request is sent.
        assertEquals("a=1&b=2&signature=" + HmacSHA256Signer.sign("a=1&b=2", "secret"), lastQuery.get());
        assertEquals("key", lastKey.get());
        assertNull(lastMarker.get());
    }

    @Test
    public void asyncClientGetsPricesAndTheSignedAccount() {
        BinanceApiAsyncRestClient client = BinanceApiClientFactory.newInstance("good", "secret").newAsyncRestClient();
        AtomicReference<List<TickerPrice>> prices = new AtomicReference<>();
        // getAllPrices delivers its result to a callback; prices::set stores the list from the
        // client's thread.
        client.getAllPrices(prices::set);
        Wait.until(() -> prices.get() != null);
        assertEquals("BTCUSDT", prices.get().get(0).getSymbol());
        assertEquals("64000.5", prices.get().get(0).getPrice());

        AtomicReference<Account> account = new AtomicReference<>();
        client.getAccount(account::set);
        Wait.until(() -> account.get() != null);
        // The key "good" gets the account body, so the first balance parses with locked equal to
        // "0.1".
        assertEquals("0.1", account.get().getBalances().get(0).getLocked());
        String query = lastQuery.get();
        // Splits the recorded query at "&signature=", which is 11 characters long. For example, in
        // "a=1&signature=XY" the index is 3, the part before is "a=1" and substring(14) is "XY".
        // The part before must sign to the part after.
        int signature = query.indexOf("&signature=");
        assertEquals(HmacSHA256Signer.sign(query.substring(0, signature), "secret"), query.substring(signature + 11));
    }

    @Test
    public void errorBodyBecomesAnExceptionWithTheServersMessage() {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // The key "bad" hits the 401 branch; onResponse is left empty because only a failure is
        // expected.
        BinanceApiClientFactory.newInstance("bad", "secret").newAsyncRestClient().getAccount(new BinanceApiCallback<Account>() {
            @Override
            public void onResponse(Account response) {
            }

            @Override
            public void onFailure(Throwable f) {
                failure.set(f);
            }
        });
        Wait.until(() -> failure.get() != null);
        // The exception's message is the msg field of the error JSON, not the HTTP status text.
        assertEquals("Invalid API-key.", failure.get().getMessage());
    }
}
