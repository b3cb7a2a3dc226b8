package solrifen.BinanceLibraires.domain.account;

import java.util.List;

/**
 * An account's balances, one per asset.
 */
public class Account {

    private List<AssetBalance> balances;

    public List<AssetBalance> getBalances() {
        return balances;
    }
}
