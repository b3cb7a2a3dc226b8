/*
 * Each instance makes its own OkHttp client and Retrofit service for backend_url, with 30-second
 * connect and read timeouts; getApi returns that service. The interceptor reads the stored user id
 * for every request rather than once. So calls made once an id is stored carry the header, and
 * earlier ones go without it.
 */
package solrifen.Rest;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.telegram.messenger.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import solrifen.Database.CcPreferences;

/**
 * Builds the Retrofit client of the app's server; each request carries the registered user's id.
 */
public class RestClient {

    private RestApi api;

    public RestClient(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.connectTimeout(30, TimeUnit.SECONDS);

        builder.addInterceptor(chain -> {
            Request.Builder requestBuilder = chain.request().newBuilder();
            String userId = CcPreferences.getInstance(context).getUserId();
            if (userId != null) {
                requestBuilder.header("X-User-Id", userId);
            }
            return chain.proceed(requestBuilder.build());
        });

        // Lenient parsing accepts JSON that strict Gson rejects, such as unquoted names or
        // strings.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.backend_url))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(builder.build())
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .build();

        api = retrofit.create(RestApi.class);
    }

    public RestApi getApi() {
        return api;
    }
}
