/*
 * Builds one Retrofit service per instance, with an OkHttp client that passes every request
 * through AuthenticationInterceptor with the given key and secret. Each public method enqueues one
 * call. BinanceApiCallbackAdapter turns Retrofit's success, error response or failure into one
 * call on the caller's BinanceApiCallback.
 */
package solrifen.BinanceLibraires.impl;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import solrifen.BinanceLibraires.BinanceApiAsyncRestClient;
import solrifen.BinanceLibraires.BinanceApiCallback;
import solrifen.BinanceLibraires.BinanceApiError;
import solrifen.BinanceLibraires.config.BinanceApiConfig;
import solrifen.BinanceLibraires.domain.account.Account;
import solrifen.BinanceLibraires.domain.market.TickerPrice;
import solrifen.BinanceLibraires.exception.BinanceApiException;
import solrifen.BinanceLibraires.security.AuthenticationInterceptor;

/**
 * Calls BinanceApiService through Retrofit; results reach the callback on the main thread.
 */
public class BinanceApiAsyncRestClientImpl implements BinanceApiAsyncRestClient {

    /**
     * Milliseconds a signed request stays valid after its timestamp; getAccount sends it with the
     * current time.
     */
    private static final long RECV_WINDOW = 60_000L;

    private final BinanceApiService service;

    public BinanceApiAsyncRestClientImpl(String apiKey, String secret) {
        // Retrofit hands its callbacks to the executor, here this handler's post, which runs them
        // on the main looper.
        Handler main = new Handler(Looper.getMainLooper());
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new AuthenticationInterceptor(apiKey, secret))
                .build();
        // The base URL is read once, here, so a later change to BinanceApiConfig.baseUrl reaches
        // only clients built after it.
        service = new Retrofit.Builder()
                .baseUrl(BinanceApiConfig.baseUrl)
                .client(client)
                .callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(BinanceApiService.class);
    }

    @Override
    public void getAllPrices(BinanceApiCallback<List<TickerPrice>> callback) {
        service.getLatestPrices().enqueue(new BinanceApiCallbackAdapter<>(callback));
    }

    @Override
    public void getAccount(BinanceApiCallback<Account> callback) {
        // The timestamp is taken when the call is enqueued, so a request delayed beyond
        // RECV_WINDOW can be refused.
        service.getAccount(RECV_WINDOW, System.currentTimeMillis()).enqueue(new BinanceApiCallbackAdapter<>(callback));
    }

    /**
     * Hands a success to the callback; a non-2xx body becomes BinanceApiException with the
     * server's error, a network failure BinanceApiException with its cause.
     */
    private static class BinanceApiCallbackAdapter<T> implements Callback<T> {

        private final BinanceApiCallback<T> callback;

        BinanceApiCallbackAdapter(BinanceApiCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // isSuccessful covers status codes 200 to 299; the parsed body goes to the callback as
            // it is.
            if (response.isSuccessful()) {
                callback.onResponse(response.body());
                return;
            }
            // A failed read throws IOException, and a body that Gson can't parse throws a runtime
            // exception; either is caught and passed on inside a BinanceApiException.
            try {
                BinanceApiError error = new Gson().fromJson(response.errorBody().string(), BinanceApiError.class);
                callback.onFailure(new BinanceApiException(error));
            } catch (IOException | RuntimeException e) {
                callback.onFailure(new BinanceApiException(e));
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            callback.onFailure(new BinanceApiException(t));
        }
    }
}
