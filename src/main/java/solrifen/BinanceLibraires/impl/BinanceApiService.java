/*
 * Retrofit endpoint declarations: one signed account request that takes a receive window and a
 * timestamp as query parameters, and one unsigned request for the latest prices of all tickers.
 */
package solrifen.BinanceLibraires.impl;

import solrifen.BinanceLibraires.domain.account.Account;
import solrifen.BinanceLibraires.domain.market.TickerPrice;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface BinanceApiService {

    @Headers({"SIGNED: #"})
    @GET("/api/v3/account")
    Call<Account> getAccount(@Query("recvWindow") Long recvWindow,
                             @Query("timestamp") Long timestamp);

    @GET("/api/v1/ticker/allPrices")
    Call<List<TickerPrice>> getLatestPrices();

}
