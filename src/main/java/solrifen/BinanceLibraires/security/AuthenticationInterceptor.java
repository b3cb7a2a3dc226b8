/*
 * Adds exchange credentials to outgoing OkHttp requests that opt in through marker headers. A
 * request carrying APIKEY gets the X-MBX-APIKEY header. A request carrying SIGNED gets that header
 * plus a signature query parameter, which HmacSHA256Signer computes over the query string. The
 * markers are stripped before the request proceeds.
 */
package solrifen.BinanceLibraires.security;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class AuthenticationInterceptor implements Interceptor
{
    private final String apiKey;
    private final String secret;

    public AuthenticationInterceptor(String apiKey, String secret)
    {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request request = chain.request();

        Request.Builder builder = request.newBuilder();

        // Only the presence of each marker header matters; their values are ignored.
        boolean apiKeyRequired = request.header("APIKEY") != null;
        boolean signatureRequired = request.header("SIGNED") != null;

        // Both markers are removed whether or not they were present, so they never reach the
        // server.
        builder.removeHeader("APIKEY").removeHeader("SIGNED");

        if (apiKeyRequired || signatureRequired)
        {
            builder.addHeader("X-MBX-APIKEY", apiKey);
        }

        if (signatureRequired)
        {
            // The query is read before signature is appended, so the signature covers only the
            // original parameters. An empty or absent query leaves the request unsigned even when
            // SIGNED was set.
            String query = request.url().query();
            if (!StringUtils.isEmpty(query))
            {
                String signature = HmacSHA256Signer.sign(query, secret);
                builder.url(request.url().newBuilder().addQueryParameter("signature", signature).build());
            }
        }

        return chain.proceed(builder.build());
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || AuthenticationInterceptor.class != o.getClass()) return false;
        AuthenticationInterceptor that = (AuthenticationInterceptor) o;
        // Two interceptors are equal when key and secret match, consistent with hashCode below.
        return Objects.equals(apiKey, that.apiKey) &&
                Objects.equals(secret, that.secret);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(apiKey, secret);
    }
}
