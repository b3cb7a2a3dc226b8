/*
 * Retrofit interface for the backend endpoints: user registration and preferences, channels and
 * posts, updates, VIP and crypto subscriptions, referrals, signals, market data, portfolio
 * tracking and exchange orders. Each method returns an unstarted Call typed with its model, which
 * sends nothing until execute or enqueue is called on it, as CcRequests does with enqueue. Only
 * the CPF integration and adding an exchange API are form-encoded POSTs; every other endpoint is a
 * GET that carries its inputs as query parameters.
 */
package solrifen.Rest;

import solrifen.Rest.Models.BinanceOrder;
import solrifen.Rest.Models.Channel;
import solrifen.Rest.Models.ChannelPost;
import solrifen.Rest.Models.ClubChannel;
import solrifen.Rest.Models.CryptoInvoice;
import solrifen.Rest.Models.EchoMessage;
import solrifen.Rest.Models.MarketCoin;
import solrifen.Rest.Models.PortfolioExchange;
import solrifen.Rest.Models.PortfolioExchangeApis;
import solrifen.Rest.Models.PortfolioTransactionBody;
import solrifen.Rest.Models.Preference;
import solrifen.Rest.Models.Referral;
import solrifen.Rest.Models.Signal;
import solrifen.Rest.Models.SignalResult;
import solrifen.Rest.Models.TelegramAutoJoin;
import solrifen.Rest.Models.TrialMode;
import solrifen.Rest.Models.Update;
import solrifen.Rest.Models.User;
import solrifen.Rest.Models.UserCpf;
import solrifen.Rest.Models.VipPackage;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RestApi {

    /**
     * Each path starts with a slash, so Retrofit resolves it against the host of the base URL and
     * drops any path segments the base URL has.
     */
    @GET("/user/register")
    Call<User> userRegister();

    @GET("/preferences")
    Call<Preference> getRestPreferences();

    @GET("/channels/addToFavorites")
    Call<List<Channel>> addToFavoritesChannel(@Query("_id") String channelId);

    @GET("/channels/addVisit")
    Call<Channel> addVisitChannel(@Query("channelId") String channelId);

    @GET("/channels")
    Call<ClubChannel> getClubsHome();

    @GET("/channels/lastPosts")
    Call<List<ChannelPost>> getChannelsPosts(@Query("page") int page);

    @GET("/channels/getChannels")
    Call<List<Channel>> getClubsChannels(@Query("page") int page, @Query("categories") String categories);

    @GET("/channels/socialActivity")
    Call<List<ChannelPost>> getChannelSocialActivity(@Query("symbol") String symbol, @Query("page") int page);

    @GET("/channels/socialActivityCount")
    Call<EchoMessage> getChannelSocialActivityCount(@Query("symbol") String symbol);

    @GET("/channels/rate")
    Call<Channel> rateChannel(@Query("channelId") String channelId, @Query("rate") float rate);

    @GET("/update/check")
    Call<Update> getVersion();

    @GET("/vipPackages")
    Call<VipPackage> getVipPackages();

    @GET("/subscription/cryptoPayments")
    Call<List<CryptoInvoice>> getCryptoPayments();

    @GET("/subscription/crypto")
    Call<CryptoInvoice> payViaCrypto(@Query("sku") String packageId);

    @GET("/subscription/trial")
    Call<TrialMode> useTrialAccess();

    @GET("/referrer/set")
    Call<String> setReferrer(@Query("data") String referrer);

    @GET("/referrer/get")
    Call<List<Referral>> getReferrer();

    /**
     * FormUrlEncoded puts email and password in the request body rather than the URL.
     */
    @FormUrlEncoded
    @POST("/subscription/cpf")
    Call<UserCpf> cpfIntegration(@Field("email") String email, @Field("password") String password);

    @GET("/signal/getLatest")
    Call<List<Signal>> getSignals(@Query("exchanges") String exchanges, @Query("bases") String bases, @Query("signalTypes") String signalTypes, @Query("page") int page);

    @GET("/signal/results")
    Call<SignalResult> getSignalsResults(@Query("page") int page);

    @GET("/signal/single")
    Call<Signal> getSignalSingle(@Query("signalId") String signalId);

    @GET("/market/getFavorites")
    Call<MarketCoin> getFavoritesMarket(@Query("pair") String pair);

    @GET("/market/getLatest")
    Call<MarketCoin> getLatestMarket(@Query("base") String base, @Query("exchange") String exchange);

    @GET("/market/search")
    Call<MarketCoin> getLatestSearch(@Query("exchange") String exchange, @Query("symbol") String symbol);

    @GET("/market/addToFavorites")
    Call<EchoMessage> addToFavoritesMarket(@Query("exchange") String exchange, @Query("symbol") String symbol);

    @GET("/telegramAutoJoin/ads")
    Call<List<TelegramAutoJoin>> telegramAutoJoin(@Query("lastSeenId") int lastSeenId);

    @GET("/portfolio/getPortfolio")
    Call<PortfolioExchange> getPortfolio(@Query("exchange") String exchange);

    @GET("/portfolio/getTransactions")
    Call<PortfolioTransactionBody> getPortfolioTransactions(@Query("exchange") String exchange);

    @GET("/portfolio/getApis")
    Call<List<PortfolioExchangeApis>> getPortfolioApis();

    @GET("/portfolio/removeApi")
    Call<EchoMessage> removePortfolioExchangeApi(@Query("eid") String eid);

    /**
     * buyPrice and amount go out through Double's string form, so a very small value such as
     * 0.00001 is sent as 1.0E-5.
     */
    @GET("/portfolio/addTransaction")
    Call<EchoMessage> addPortfolioTransaction(@Query("exchange") String exchange, @Query("coinName") String coinName, @Query("pair") String pair, @Query("portfolioType") String portfolioType, @Query("buyPrice") double buyPrice, @Query("amount") double amount);

    @GET("/portfolio/removeTransaction")
    Call<EchoMessage> removePortfolioTransaction(@Query("txid") String txid);

    /**
     * Seven form fields go in the POST body: key, secret and password for spot and again for
     * futures. A null field is left out of the body.
     */
    @FormUrlEncoded
    @POST("/portfolio/addApi")
    Call<EchoMessage> addExchangeApi(@Field("exchange") String exchange, @Field("apiKey") String apiKey, @Field("apiSecret") String apiSecret, @Field("apiPassword") String apiPassword, @Field("futureApiKey") String futureApiKey, @Field("futureApiSecret") String futureApiSecret, @Field("futureApiPassword") String futureApiPassword);

    /**
     * Several Java parameter names differ from the query names sent: exchangeId goes as exchange,
     * typeMargin as type, amount as amountInUSDT and singleTP as takeProfitSingle.
     */
    @GET("/exchangeUserOrderV2/newOrder")
    Call<EchoMessage> addExchangeOrder(@Query("exchange") String exchangeId, @Query("signalId") String signalId, @Query("position") String position, @Query("leverage") int leverage, @Query("type") String typeMargin, @Query("amountInUSDT") String amount, @Query("price") String price, @Query("stoploss") String stoploss, @Query("takeProfits") String takeProfits, @Query("takeProfitType") String takeProfitType, @Query("takeProfitSingle") int singleTP);

    @GET("/exchangeUserOrderV2/closeOrder")
    Call<EchoMessage> closeExchangeOrder(@Query("orderId") String orderId);

    /**
     * The result is the BinanceOrder envelope, whose data list holds the order entries.
     */
    @GET("/exchangeUserOrderV2/getOrders")
    Call<BinanceOrder> getExchangeOrders(@Query("orderId") String orderId);

    /**
     * Same request shape and reply model as getPortfolio, sent to the demo path.
     */
    @GET("/portfolio/demo")
    Call<PortfolioExchange> getPortfolioDemo(@Query("exchange") String exchange);

}
