/*
 * Sets up the HTTP stack for Binance requests and keeps the resulting Retrofit proxy in api. The
 * OkHttp client gets 30-second read and connect timeouts and one interceptor that adds the API key
 * header to every request. For requests marked with a SIGNED header, the interceptor also appends
 * an HMAC-SHA256 signature of the query string. Retrofit then joins that client with a Gson
 * converter and the fixed base URL.
 */
package solrifen.RestBinance;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import solrifen.BinanceLibraires.security.HmacSHA256Signer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClientBinance {

    /**
     * Assigned once, at the end of the constructor.
     */
    private RestApiBinance api;

    public RestClientBinance(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.connectTimeout(30, TimeUnit.SECONDS);

        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                boolean signed;

                Request.Builder requestBuilder = original.newBuilder();

                // Only the presence of SIGNED matters, not its value, and it is removed next so
                // the server never receives it.
                signed = (original.header("SIGNED") != null);
                // addHeader appends rather than replaces, so any key header the caller set is
                // removed first to leave exactly one.
                requestBuilder.removeHeader("X-MBX-APIKEY").removeHeader("SIGNED");
                requestBuilder.addHeader("X-MBX-APIKEY", "YOUR_BINANCE_API_KEY");

                if (signed) {
                    // Only a non-empty query is signed; a SIGNED request with no query goes out
                    // with the key header alone.
                    String query = original.url().query();
                    if (!StringUtils.isEmpty(query)) {
                        String signature = HmacSHA256Signer.sign(query, "YOUR_BINANCE_SECRET_KEY");//SIGNATURE
                        // The signature covers the query as it stood before this step and is added
                        // as the last parameter, so it never signs itself.
                        HttpUrl url = original.url().newBuilder().addQueryParameter("signature", signature).build();
                        requestBuilder.url(url);
                    }
                }

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        // Dates in responses are parsed with this pattern, for example a value like
        // 2000-01-01T00:00:00+0000.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        String baseUrl = "https://fapi.binance.com";

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(builder.build())
                .build();

        api = retrofit.create(RestApiBinance.class);
    }

}
