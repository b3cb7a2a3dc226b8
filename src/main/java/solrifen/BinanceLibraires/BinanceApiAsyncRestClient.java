/*
 * Declares two asynchronous REST calls, the latest prices for all symbols and the account, each
 * reporting its result through a callback.
 */
package solrifen.BinanceLibraires;

import solrifen.BinanceLibraires.domain.account.Account;
import solrifen.BinanceLibraires.domain.market.TickerPrice;

import java.util.List;

public interface BinanceApiAsyncRestClient {
    void getAllPrices(BinanceApiCallback<List<TickerPrice>> callback);

    void getAccount(BinanceApiCallback<Account> callback);
}
